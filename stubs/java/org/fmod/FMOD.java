// Stands in for the FMOD engine's Java class, which hands the app context to the native engine.
package org.fmod;

import android.content.Context;

public class FMOD {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void close() {
        context = null;
    }
}
