/*
 * Stand-in for the ads library's AdRequest. Here it carries nothing; it only names the error code
 * reported to AdListener.onFailedToReceiveAd.
 */
package com.google.ads;

public class AdRequest {
  public AdRequest() {
  }

  public enum ErrorCode {
    NETWORK_ERROR
  }
}
