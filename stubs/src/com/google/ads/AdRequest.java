/*
 * Stand-in for the ads library's AdRequest. Here it carries nothing; it only names the error codes
 * reported to AdListener.onFailedToReceiveAd.
 */
package com.google.ads;

public class AdRequest {
  public AdRequest() {
  }

  public enum ErrorCode {
    INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
  }
}
