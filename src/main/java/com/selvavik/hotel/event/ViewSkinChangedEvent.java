/*
 * Empty marker type with no fields; the instance itself is the signal.
 */
package com.selvavik.hotel.event;

public class ViewSkinChangedEvent {
}
