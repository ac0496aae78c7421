package com.brimetix.sellmall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.brimetix.widget.JSObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        WebView w = a.findViewById(R.id.webview);
        System.out.println("URL " + shadowOf(w).getLastLoadedUrl() + " " + w.getSettings().getUserAgentString());
        assertTrue(shadowOf(w).getJavascriptInterface("IRWebView") instanceof JSObject);
    }
}
