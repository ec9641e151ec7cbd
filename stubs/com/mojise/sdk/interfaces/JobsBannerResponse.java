// Stand-in for the mojise ad SDK's banner callback (an ad service that is not served here).
package com.mojise.sdk.interfaces;

import android.webkit.WebView;

import java.util.HashMap;

public interface JobsBannerResponse {
    void onShowBannerResult(WebView webView);

    void onCloseBannerResult(WebView webView);

    void processFail(String failMsg);

    void processSuccess(HashMap<String, String> resultMap);
}
