/*
 * Feed listener whose success and failure callbacks both ignore their results.
 */
package com.prilador.sdk.utils;

import com.joomob.feed.LooadFeed;

import java.util.List;

final class NoOpFeedListener implements LooadFeed.a_2
{
	public void onFail(String reason)
	{ 
	}
	public void onSuccess(List<com.joomob.a.a_2> ads)
	{ 
	}
}
