/*
 * Plain mutable holder for one media entry: display texts, an icon as a bitmap or a URI, extras
 * and an identifier.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public final class MediaItem
{
  public MediaItem() {}

  public CharSequence title;
  public CharSequence subtitle;
  public CharSequence description;
  public Bitmap icon;
  public Uri iconUri;
  public Bundle extras;
  public String mediaId;
}
