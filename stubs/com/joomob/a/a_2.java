/*
 * Stand-in for the joomob ad library's feed ad (outside code): the type LooadFeed.a_2 hands
 * over; the bundle uses none of its members.
 */
package com.joomob.a;

public class a_2 {
}
