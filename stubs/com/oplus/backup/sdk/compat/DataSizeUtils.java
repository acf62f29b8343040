// Stand-in for the vendor backup framework's size estimate (com.oplus.backup.sdk.compat.DataSizeUtils):
// bytes per record times records.
package com.oplus.backup.sdk.compat;

public final class DataSizeUtils {
    private DataSizeUtils() {
    }

    public static long estimateSize(int bytesPerItem, int count) {
        return (long) bytesPerItem * count;
    }
}
