/*
 * Stand-in for the joomob ad library's feed loader (outside code): only its result listener,
 * which the bundle's NoOpFeedListener implements.
 */
package com.joomob.feed;

import java.util.List;

public class LooadFeed {
    /** Gets the loaded feed ads, or why none came. */
    public interface a_2 {
        void onFail(String reason);

        void onSuccess(List<com.joomob.a.a_2> ads);
    }
}
