/*
 * Bridges a page's file input to a picker activity. onShowFileChooser keeps the page's callback
 * and starts the intent that the WebView built. The host activity must forward its results to
 * onActivityResult, which answers the callback once and then clears it.
 */
package com.brimetix.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 处理页面里选择文件(input type=file)的WebChromeClient
 */
public class WebChromeClientEx extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 0x0f11;

    protected Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public WebChromeClientEx(Activity activity, ProgressWebView webView) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        this.filePathCallback = filePathCallback;
        activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            // A cancel, a missing data intent or data without a Uri all answer null, meaning no
            // file; otherwise one Uri is returned.
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            // Clearing the callback makes a second result with the same code a no-op.
            filePathCallback = null;
        }
    }
}
