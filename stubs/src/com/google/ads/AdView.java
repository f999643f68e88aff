/*
 * Stand-in for the ads library's AdView, placed in a layout XML. There is no ad service here, so
 * loadAd answers every request with a NETWORK_ERROR failure, posted to the main looper when a
 * listener is set.
 */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
  private AdListener listener;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    final AdListener target = this.listener;
    if (target == null)
      return;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        target.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NETWORK_ERROR);
      }
    });
  }
}
