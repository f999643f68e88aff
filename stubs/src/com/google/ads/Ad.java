/*
 * Stand-in for the ads library's Ad marker interface. Here it only types the ad passed to
 * AdListener callbacks.
 */
package com.google.ads;

public interface Ad {
}
