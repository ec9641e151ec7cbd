/*
 * Binds the toolbar and WebView through setContentView(..., true), titles the toolbar from the
 * intent, closes on the back arrow and loads the given address.
 */
package com.renrilia.android.tvfood.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;

/**
 * Shows the page of extra "url" under a toolbar titled with extra "title" (terms, notices).
 */
public class WebViewActivity extends BaseActivity {

    @DeclareView(id = R.id.toolbar_arrowLayout)
    ConstraintLayout toolbar_arrowLayout;
    @DeclareView(id = R.id.toolbar_title)
    TextView toolbar_title;
    @DeclareView(id = R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview, true);

        toolbar_title.setText(getIntent().getStringExtra("title"));
        toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // JavaScript is turned on because the WebView disables it by default.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, tapped links load inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
