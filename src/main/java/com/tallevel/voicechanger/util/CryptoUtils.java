/*
 * decrypt never returns, because every call throws UnsupportedOperationException whatever its
 * arguments.
 */
package com.tallevel.voicechanger.util;

import android.content.Context;

public class CryptoUtils {
    // Stands for the decoder of a hidden string; no decoder is written here.
    public static String decrypt(Context context, String encrypted, String cipherKey, int mode) throws Exception {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
