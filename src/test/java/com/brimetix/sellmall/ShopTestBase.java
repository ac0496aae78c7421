package com.brimetix.sellmall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.brimetix.widget.JSObject;
import com.brimetix.widget.ProgressWebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/** Starts the launcher activity as the app does and reaches its page's bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected MainActivity activity;
    protected ProgressWebView web;
    protected JSObject bridge;

    @Before
    public void startShop() {
        activity = Robolectric.setupActivity(MainActivity.class);
        web = activity.findViewById(R.id.webview);
        bridge = (JSObject) shadowOf(web).getJavascriptInterface("IRWebView");
    }

    protected String lastUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    /** the page's encoding of a bridge parameter: Base64 of the url-encoded text */
    protected static String pageParam(String text) throws Exception {
        return Base64.encodeToString(URLEncoder.encode(text, "utf-8").getBytes(), Base64.NO_WRAP);
    }

    /** runs the main looper until done holds, for work that the app does off it */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
