/*
 * Marker interface that adds no members beyond those Parcelable requires.
 */
package parcel;

import android.os.Parcelable;

public interface ParcelableItem extends Parcelable {
}
