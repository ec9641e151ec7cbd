/*
 * Opens the terms row in ConfigActivity and replays the intent it starts into WebViewActivity. The
 * test checks the toolbar title and the URL the WebView loads. It also checks that the back arrow
 * closes the page. It runs directly under RobolectricTestRunner rather than the shared test base.
 */
package com.renrilia.android.tvfood.common;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.config.ConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void termsRowOpensItsPageUnderItsTitle() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.findViewById(R.id.config_agreeLayout).performClick();
        Intent intent = shadowOf(config).getNextStartedActivity();

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("서비스 이용약관", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = page.findViewById(R.id.webView);
        // getLastLoadedUrl returns the URL most recently passed to the WebView's load, which comes
        // from the replayed intent.
        assertEquals("http://appservice.example/provision/TVfood_use_infomation.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.toolbar_arrowLayout).performClick();
        assertTrue(page.isFinishing());
    }
}
