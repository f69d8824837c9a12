/* Stand-in for AgentWeb's DefaultWebClient (library not served): keeps http(s) pages in the WebView
 * and hands other schemes to an app that handles them. */
package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DefaultWebClient extends WebViewClient {

    /**
     * Only ASK exists in this stub; AgentWeb also has DERECT, which opens the other app at once,
     * and DISALLOW, which does not open it.
     */
    public enum OpenOtherPageWays {
        /** Asks the user before opening another app. */
        ASK
    }

    private final Activity activity;
    private final OpenOtherPageWays ways;
    private final boolean interceptUnknownUrl;

    DefaultWebClient(Activity activity, OpenOtherPageWays ways, boolean interceptUnknownUrl) {
        this.activity = activity;
        this.ways = ways;
        this.interceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) == null) return interceptUnknownUrl;
        if (ways == OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(activity)
                    .setMessage("是否打开其他应用？")
                    .setPositiveButton("打开", (d, w) -> activity.startActivity(intent))
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            activity.startActivity(intent);
        }
        return true;
    }
}
