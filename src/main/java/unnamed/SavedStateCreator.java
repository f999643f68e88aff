/*
 * Parcelable creator for ProgressButton.SavedState: it rebuilds a state from a Parcel and
 * allocates typed arrays when the platform restores views.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevik.droid.framework.view.ProgressButton;

public final class SavedStateCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return new ProgressButton.SavedState(parcel);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new ProgressButton.SavedState[size];
  }
}
