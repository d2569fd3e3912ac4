package com.mellario.download;

/**
 * Where a download is stored; kept as its ordinal in appdownlog.downlocation.
 */
enum StorageType {
    SDCARD, PHONE;

    static StorageType valueOf(int location) {
        // A stored location outside 0..1 throws ArrayIndexOutOfBoundsException.
        return values()[location];
    }
}
