/*
 * Robolectric tests of the main screen's web view, each starting from the activity that
 * ShopTestBase sets up. They cover the first load, the user agent and mixed-content settings, the
 * title and progress display, pull to refresh, link routing, the retry page, clipboard and close,
 * file input, scroll events and the jsback flag. Web view callbacks are called directly on the
 * clients that the view registered, so no real page is loaded.
 */
package com.brimetix.sellmall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimetix.sellmall.net.Constants;
import com.brimetix.widget.LoaddingDialog;
import com.brimetix.widget.ScrollSwipeRL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

public class MainActivityTest extends ShopTestBase {

    @Test
    public void opensTheShopWithTitleAndProgress() {
        assertEquals(Constants.SerUrl, lastUrl());
        // endsWith allows the system's own user agent in front of the appended app marker.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" BrimeTix Android AppWebView/" + Config.Ver));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onReceivedTitle(web, "Spring sale");
        assertEquals("Spring sale", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // The dialog appears only after a load has started; progress 40 then reaches both the
        // dialog and the bar, which is the web view's first child.
        shadowOf(web).getWebViewClient().onPageStarted(web, Constants.SerUrl, null);
        chrome.onProgressChanged(web, 40);
        LoaddingDialog dialog = (LoaddingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(40, dialog.getProgress());
        assertEquals(40, ((ProgressBar) web.getChildAt(0)).getProgress());
        // Progress 100 followed by onPageFinished dismisses the dialog and sets the bar to GONE.
        chrome.onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, Constants.SerUrl);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, web.getChildAt(0).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsUntilTheLoadEnds() throws Exception {
        ScrollSwipeRL swipe = activity.findViewById(R.id.swipe);
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads it to fire
        // a refresh the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Reaching 100 percent clears the refresh indicator, so the spinner stops when the reload
        // ends.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void linksStayInTheViewOrGoToTheSystem() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links on the shop's own host load in the view and are reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.shop.example/cart"));
        assertEquals("https://m.shop.example/cart", lastUrl());

        // A tel link goes to the system as an ACTION_VIEW intent for that Uri.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());

        // A link to another host is opened by the system too, and the view keeps its current page.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals("https://m.shop.example/cart", lastUrl());
        assertEquals(Uri.parse("https://other.example/"), shadowOf(activity).getNextStartedActivity().getData());

        // When a custom predicate claims the url, the client reports it handled but does not load
        // it.
        web.setShouldOverrideUrl((view, url) -> url.endsWith("/host"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.shop.example/host"));
        assertEquals("https://m.shop.example/cart", lastUrl());
    }

    @Test
    public void loadErrorShowsTheRetryPage() throws Exception {
        // A load error replaces the page with the bundled retry page, whose buttons call back into
        // the bridge.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", Constants.SerUrl);
        assertEquals("file:///android_asset/empty.html", lastUrl());
        try (InputStream in = activity.getAssets().open("empty.html")) {
            String page = new Scanner(in, "utf-8").useDelimiter("\\A").next();
            assertTrue(page.contains("IRWebView.onReadWebView()") && page.contains("IRWebView.netSetting()"));
        }

        // onReadWebView loads the start url again; netSetting opens the wireless settings.
        bridge.onReadWebView();
        assertEquals(Constants.SerUrl, lastUrl());
        bridge.netSetting();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pageClosesItsScreenAndCopiesText() {
        assertTrue(bridge.copyToClipboard("ORDER-1024"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ORDER-1024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.close();
        // lastUrl is called only to idle the main looper, so a close posted there runs before
        // isFinishing is checked.
        lastUrl();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileInputGetsThePickedFile() {
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // The client starts the intent these params build, unchanged, for a result.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri photo = Uri.parse("content://media/external/images/1");
        // The result goes through MainActivity.onActivityResult to the web view, and the picked
        // Uri reaches the callback as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    public void scrollReachesTheListenerAndJsBackFollowsTheUrl() {
        int[] scrolled = {-1};
        // The listener receives the new vertical offset, 120 here.
        web.setScrollListener(y -> scrolled[0] = y);
        web.scrollTo(0, 120);
        assertEquals(120, scrolled[0]);

        assertFalse(web.isJsBack());
        // A jsback flag in the loaded url's query turns isJsBack on.
        web.loadUrl("https://m.shop.example/order?jsback=1");
        assertTrue(web.isJsBack());
    }
}
