/*
 * Stand-in for the support library's MediaMetadataCompat. Here it only carries its metadata
 * Bundle through a Parcel.
 */
package android.support.v4.media;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class MediaMetadataCompat implements Parcelable {
  private final Bundle bundle;

  public MediaMetadataCompat(Parcel in) {
    this.bundle = in.readBundle();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(bundle);
  }
}
