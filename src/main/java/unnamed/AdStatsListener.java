/*
 * Handles ad lifecycle callbacks by switching between the ad view and a fallback image and by
 * counting each event in the AdStatsTable component. Each count is updated by reading the current
 * AdStats, setting one counter to one more and writing it back. Until an ad has arrived, a failure
 * shows the fallback, makes it clickable through RetryClickListener and schedules retryTask after
 * 30 seconds. cancelRetry drops that pending task.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ellevik.whois.NetworkToolboxApplication;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public final class AdStatsListener implements AdListener {
  NetworkToolboxApplication app;
  
  private AdView adView;
  Runnable retryTask;
  private boolean adReceived;
  private Handler handler;
  private ImageView fallbackView;
  
  public AdStatsListener(NetworkToolboxApplication app, AdView adView, ImageView fallbackView, Handler handler, Runnable retryTask) {
    this.app = app;
    this.adView = adView;
    this.fallbackView = fallbackView;
    this.handler = handler;
    this.retryTask = retryTask;
  }

  public final void cancelRetry() {
    this.handler.removeCallbacks(this.retryTask);
  }

  @Override
  public final void onDismissScreen(Ad ad) {
    AdStats stats = statsHolder().getStat();
    statsHolder().update(stats.setDismissCount(1 + stats.getDismissCount()));
  }

  @Override
  public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    if (!this.adReceived)
    {
      // Removing before posting keeps at most one retry pending.
      this.fallbackView.setVisibility(View.VISIBLE);
      this.adView.setVisibility(View.GONE);
      this.fallbackView.setOnClickListener(new RetryClickListener(this));
      this.handler.removeCallbacks(this.retryTask);
      this.handler.postDelayed(this.retryTask, 30000L);
    }
    // Failures are counted even after an ad has been received.
    AdStats stats = statsHolder().getStat();
    statsHolder().update(stats.setFailureCount(1 + stats.getFailureCount()));
  }

  @Override
  public final void onLeaveApplication(Ad ad) {
    AdStats stats = statsHolder().getStat();
    statsHolder().update(stats.setLeaveCount(1 + stats.getLeaveCount()));
  }

  @Override
  public final void onPresentScreen(Ad ad) {
    AdStats stats = statsHolder().getStat();
    statsHolder().update(stats.setPresentCount(1 + stats.getPresentCount()));
  }

  @Override
  public final void onReceiveAd(Ad ad) {
    this.fallbackView.setVisibility(View.GONE);
    this.adView.setVisibility(View.VISIBLE);
    AdStats stats = statsHolder().getStat();
    statsHolder().update(stats.setSuccessCount(1 + stats.getSuccessCount()));
    // Once set, later failures leave the ad view shown and schedule no retries.
    this.adReceived = true;
  }

  /**
   * Looks up the component again on every call.
   */
  private AdStatsTable statsHolder() { return this.app.getComponent(AdStatsTable.class); }
}
