// Stand-in for the maker's base library com.yc.basis (not served here): entrance.MyApplication.
package com.yc.basis.entrance;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

/**
 * Holds the application context for the static helpers in com.yc.basis.utils.
 */
public class MyApplication {
    public static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
        // Files kept in the app's own folders are shared as file Uris when the media store has
        // no entry for them; the default policy would kill such a share on Android 7+.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
