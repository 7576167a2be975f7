/*
 * Process-wide singleton that answers connectivity questions from the system ConnectivityManager:
 * whether the active network, the Wi-Fi network or the mobile network is connected. Each check
 * returns false when the manager is unavailable or no network info is reported.
 */
package com.prilador.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus
{
	private static NetworkStatus instance;
	private ConnectivityManager connectivityManager;
	private Context appContext;

	public static NetworkStatus getInstance(Context context)
	{
		// The first caller's context builds the instance; contexts passed on later calls are
		// ignored.
		if (instance == null)
		{
			instance = new NetworkStatus(context);
		}
		return instance;
	}

	private NetworkStatus(Context context)
	{
		// The application context is kept instead of the caller's, so the singleton does not hold
		// on to a passed-in activity.
		this.appContext = context.getApplicationContext();
		connectivityManager = (ConnectivityManager)appContext
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isConnected()
	{
		if (connectivityManager != null)
		{
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork != null)
			{
				return activeNetwork.isConnected();
			}
			return false;
		}
		return false;
	}

	public boolean isWifiConnected()
	{
		if (connectivityManager != null)
		{
			NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifiNetwork != null && wifiNetwork.isConnected();
		}
		return false;
	}

	public boolean isMobileConnected()
	{
		if (connectivityManager != null)
		{
			// devices without a mobile radio report no network info for this type
			NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			return mobileNetwork != null && mobileNetwork.isConnected();
		}
		return false;
	}
}
