/*
 * Parcelable creator that rebuilds MediaMetadataCompat objects from a Parcel and allocates typed
 * arrays of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

public final class MediaMetadataCreator implements Parcelable.Creator {

  public final Object createFromParcel(Parcel parcel) {
    return new MediaMetadataCompat(parcel);
  }

  public final Object[] newArray(int i) {
    return new MediaMetadataCompat[i];
  }
}
