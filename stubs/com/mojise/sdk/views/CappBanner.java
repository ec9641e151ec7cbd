// Stand-in for the mojise ad SDK's banner (an ad service that is not served here): a WebView holding a plain
// placeholder banner, handed to onShowBannerResult.
package com.mojise.sdk.views;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mojise.sdk.interfaces.JobsBannerResponse;

public class CappBanner {
    private static final String BANNER = "<html><body style=\"margin:0\"><div style=\"background:#ffcc33;height:50px;"
            + "line-height:50px;text-align:center;font:bold 24px sans-serif\">AD</div></body></html>";

    private final Activity activity;
    private final JobsBannerResponse response;

    public CappBanner(Activity activity, JobsBannerResponse response) {
        this.activity = activity;
        this.response = response;
    }

    public void startWebView() {
        WebView webView = new WebView(activity);
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        webView.loadData(BANNER, "text/html", "utf-8");
        response.onShowBannerResult(webView);
    }
}
