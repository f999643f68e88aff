/*
 * Stand-in for the licensing library's Base64 helper. It deliberately holds no decoder: decode
 * always throws, so values the callers keep encoded stay hidden (the callers catch Exception).
 */
package com.google.android.vending.licensing.util;

public class Base64 {
  public static byte[] decode(String s) {
    throw new IllegalStateException("no Base64 decoder in this stand-in");
  }
}
