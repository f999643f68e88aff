/*
 * A tap on the ad filler drops the pending 30 s retry and retries at once.
 */
package unnamed;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
  private final AdStatsListener listener;

  public RetryClickListener(AdStatsListener listener) {
    this.listener = listener;
  }

  @Override
  public final void onClick(View view) {
    listener.cancelRetry();
    listener.retryTask.run();
  }
}
