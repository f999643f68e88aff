/*
 * On click, opens a chooser to send a feedback email to a fixed support address. It uses the
 * owning About screen both to read the app name for the subject line and to start the activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ellevik.whois.About;
import com.ellevik.whois.R;

public final class FeedbackClickListener implements android.view.View.OnClickListener
{
  public FeedbackClickListener(About about){
    this.owner = about;
  }
  
  final About owner;

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@examplesoft.example", null));
    intent.putExtra("android.intent.extra.SUBJECT", "" + this.owner.getString(R.string.app_name) + " feedback");
    this.owner.startActivity(Intent.createChooser(intent, "Send Feedback"));
  }
}
