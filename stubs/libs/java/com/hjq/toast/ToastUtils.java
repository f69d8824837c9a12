/* Stand-in for ToastUtils of com.hjq.toast (library not served): shows text in an Android Toast on
 * the main thread. */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    /** Null or empty text shows nothing. */
    public static void show(CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        if (application == null) throw new IllegalStateException("ToastUtils.init(Application) was not called");
        Runnable show = () -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else new Handler(Looper.getMainLooper()).post(show);
    }
}
