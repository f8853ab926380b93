/*
 * Stand-in for Google Play services' SafeParcelableSerializer: a Parcelable carried in an Intent
 * extra as the bytes of a marshalled Parcel.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelableSerializer {
    private SafeParcelableSerializer() {
    }

    /** The object stored in extra {@code name}, or null when the intent has no such bytes. */
    public static <T extends Parcelable> T deserializeFromIntentExtra(
            Intent intent, String name, Parcelable.Creator<T> creator) {
        byte[] bytes = intent.getByteArrayExtra(name);
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
