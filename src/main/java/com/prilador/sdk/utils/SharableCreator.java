/*
 * Parcelable creator that rebuilds a Sharable through its Parcel constructor and allocates arrays
 * of the requested size.
 */
package com.prilador.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class SharableCreator implements Parcelable.Creator<Sharable>
{
	public Sharable createFromParcel(Parcel source)
	{
		return new Sharable(source);
	}

	public Sharable[] newArray(int size)
	{
		return new Sharable[size];
	}
}
