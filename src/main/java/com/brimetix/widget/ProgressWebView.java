/*
 * A WebView subclass for pages that run inside the app. It shows a thin progress bar and a loading
 * dialog, sets the page title on an optional title view, supports pull-to-refresh and reports
 * scrolling. Pages are opened with loadUrlByMyWebView, which stores the URL whose host decides
 * which later links stay in this view. Link clicks go through shouldOverrideUrlLoading: a custom
 * hook first, then same-host loading, then wxapppay: links, then the system. A wxapppay: link is
 * decoded into a WxPrePay and sent to WeChat, and the payment result comes back through an
 * ACT_WX_PAY broadcast to the page's JavaScript function whenWxAppPayResult.
 */
package com.brimetix.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brimetix.sellmall.Config;
import com.brimetix.sellmall.R;
import com.brimetix.sellmall.model.WxPrePay;
import com.sin.android.sinlibs.activities.BaseActivity;
import com.sin.android.sinlibs.exutils.StrUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 带Progress，能处理交给自己处理的请求的WebView
 *
 */
public class ProgressWebView extends WebView {

    /**
     * Checked first for every link the page tries to open. Returning true means the hook handled
     * the URL, and the built-in routing is skipped.
     */
    public interface ShouldOverrideUrlImpl {
        public boolean result(WebView view, String url);
    }

    public boolean isResult = true;

    private static final String TAG = "ProgressWebView";

    /**
     * Added as a child view at the top-left corner, 3 pixels high. The chrome client hides it at
     * 100% progress and shows it again for any lower value.
     */
    private ProgressBar progressbar;
    TextView titleView;    // 标题栏


    ShouldOverrideUrlImpl shouldOverrideUrl;
    Context context;
    String loadUrl;


    public void setShouldOverrideUrl(ShouldOverrideUrlImpl shouldOverrideUrl) {
        this.shouldOverrideUrl = shouldOverrideUrl;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void scrollTop() {
        scrollTo(0, 0);
    }

    //获取自定义SwipeRefreshLayout
    private ScrollSwipeRL swipeRL;

    /**
     * Pull-to-refresh reloads the current page. The spinner is only stopped by
     * WebChromeClient.onProgressChanged at 100%, and that client is installed only when the
     * context is an Activity.
     */
    public void setRefreshLayout(ScrollSwipeRL swipeRL) {
        this.swipeRL = swipeRL;
        this.swipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor all setup is skipped, so progressbar and the clients stay unset.
        if (isInEditMode())
            return;

        this.context = context;

        // 设置ProgressBar
        {
            progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.barcolor));
            progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3, 0, 0));
            addView(progressbar);
        }

        WebSettings settings = getSettings();
        // Adds an app marker and Config.Ver to the default user agent, so pages can tell they are
        // running in this app.
        String ua = settings.getUserAgentString() + " BrimeTix Android AppWebView/" + Config.Ver;
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(ua);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // setMixedContentMode 需要 API 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, secure pages are not allowed to load insecure sub-resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // 设置WebCrome
        if (getContext() instanceof Activity) {
            // Installed only when hosted in an Activity. This subclass also feeds progress into
            // the loading dialog, on top of the progress bar updated by the inner class.
            clientEx = new WebChromeClient((Activity) getContext(), this) {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (loaddingdlg != null)
                        loaddingdlg.setProgress(newProgress);
                }
            };
            setWebChromeClient(clientEx);
        }

        // 设置Cookie
        {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieSyncManager.getInstance().sync();
        }

        // 设置WEbViewClient
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (shouldOverrideUrl != null && shouldOverrideUrl.result(view, url))
                    return true;
                // The host check uses loadUrl, which only loadUrlByMyWebView sets, so routing
                // assumes a page was opened that way. A link on the same host as that start URL
                // loads here; any other http or https link falls through to the system intent.
                if ((url.startsWith("http:") || url.startsWith("https:"))
                        && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(loadUrl).getHost())) {
                    view.loadUrl(url);
                } else if (url.startsWith("wxapppay:")) {
                    try {
                        // The text after the scheme is Base64 of a string parsed into WxPrePay.
                        // Decode or parse failures are only printed, and the link is still
                        // consumed.
                        String content64 = url.replace("wxapppay:", "").trim();
                        byte[] content = Base64.decode(content64, Base64.DEFAULT);
                        WxPrePay wxPrePay = StrUtils.Str2Obj(new String(content), WxPrePay.class);
                        handleWxAppPay(wxPrePay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // 如果url不是本站的http:或https:，则交给系统处理：
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }

                // Every path returns true, so WebView never loads the URL by itself. Same-host
                // pages load through view.loadUrl above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CookieManager.getInstance().setAcceptCookie(true);
                super.onPageStarted(view, url, favicon);
                // The dialog is created on the first page start and then reused. Each start resets
                // it to 0 and shows it, and onPageFinished sets it to 100 and dismisses it.
                if (loaddingdlg == null) {
                    loaddingdlg = new LoaddingDialog(getContext(), R.style.LoaddingDialog);
                }
                loaddingdlg.setProgress(0);
                loaddingdlg.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "finish:" + url);
                CookieSyncManager.getInstance().sync();// 同步状态
                // Turns image loading back on for API levels where the constructor disabled it.
                if (!getSettings().getLoadsImagesAutomatically()) {
                    getSettings().setLoadsImagesAutomatically(true);
                }
                if (loaddingdlg != null) {
                    loaddingdlg.setProgress(100);
                    loaddingdlg.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported error replaces the content with the bundled empty page.
                view.loadUrl("file:///android_asset/empty.html");
            }

        });

        // 低版本先不自动加载图片，页面加载完成后再开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSettings().setLoadsImagesAutomatically(true);
        } else {
            getSettings().setLoadsImagesAutomatically(false);
        }

    }

    ProgressDialog loaddingdlg = null;
    private JSObject jsObject = null;

    /**
     * Records url as the host reference for link routing and exposes a new JSObject to page
     * scripts as IRWebView. The cast requires the context to be a BaseActivity, or a
     * ClassCastException is thrown.
     */
    public void loadUrlByMyWebView(String url) {
        super.loadUrl(url);
        loadUrl = url;
        jsObject = new JSObject((BaseActivity) context, this, loadUrl);
        addJavascriptInterface(jsObject, "IRWebView");

    }

    /**
     * 自己继承以复写功能的WebChromeClient
     *
     */
    public class WebChromeClient extends WebChromeClientEx {
        public WebChromeClient(Activity ac, ProgressWebView v) {
            super(ac, v);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden and any refresh spinner is stopped. Any other value shows
            // the bar again if it was hidden, so a new load after completion brings it back.
            if (newProgress == 100) {
                if (swipeRL != null)
                    swipeRL.setRefreshing(false);

                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Titles containing "html", "/" or "com" are ignored and the previous title is kept,
            // which filters out titles that are really addresses or file names.
            if (titleView != null && !title.contains("html")
                    && !title.contains("/") && !title.contains("com"))
                titleView.setText(title);
            super.onReceivedTitle(view, title);
        }
    }

    public static interface onScrollListener {
        public void onScroll(int scrollY);
    }

    onScrollListener scrollListener;

    public void setScrollListener(onScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset is reported; horizontal scrolling is not passed on.
        if (scrollListener != null)
            scrollListener.onScroll(t);
    }

    WebChromeClientEx clientEx = null;

    BroadcastReceiver wxAppPayreceiver = null;

    private void handleWxAppPay(WxPrePay wxPrePay) {
        // If the app id does not match Config.WXPAYAPPID, a toast is shown and the method returns
        // without calling back the page's JavaScript.
        if (!Config.WXPAYAPPID.equals(wxPrePay.appid)) {
            Toast.makeText(getContext(), "\u5fae\u4fe1APP\u652f\u4ed8APPID\u8bbe\u7f6e\u9519\u8bef\uff01", Toast.LENGTH_LONG).show();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), wxPrePay.appid);
        api.registerApp(wxPrePay.appid);

        final PayReq req = new PayReq();
        req.appId = wxPrePay.appid;
        req.partnerId = wxPrePay.partnerid;
        req.prepayId = wxPrePay.prepayid;
        req.nonceStr = wxPrePay.noncestr;
        // timestamp is turned into a string by concatenation, because PayReq holds it as text.
        req.timeStamp = wxPrePay.timestamp + "";
        req.packageValue = wxPrePay.xpackage;
        req.sign = wxPrePay.sign;
        boolean isOk = api.sendReq(req);
        Log.i("WXPAY", "sendReq " + (isOk ? "ok" : "fail"));
        if (isOk) {
            // One receiver is created and reused. It unregisters itself on the first broadcast, so
            // each successful sendReq registers it again for exactly one result.
            if (wxAppPayreceiver == null) {
                wxAppPayreceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The result comes from the TAG_PARAM extra and defaults to 0 when that
                        // extra is missing. It is passed to the page's whenWxAppPayResult.
                        int result = intent.getIntExtra("TAG_PARAM", 0);
                        getContext().unregisterReceiver(this);
                        loadUrl("javascript:whenWxAppPayResult(" + result + ")");
                    }
                };
            }
            IntentFilter intentFilter = new IntentFilter("ACT_WX_PAY");
            getContext().registerReceiver(wxAppPayreceiver, intentFilter);
        } else {
            // If WeChat could not be opened, the page is told at once with result -1 and no
            // receiver is registered.
            Toast.makeText(getContext(), "\u6253\u5f00\u5fae\u4fe1\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
            loadUrl("javascript:whenWxAppPayResult(-1)");
        }
    }

    // 是否是返回前一个页面
    public boolean isJsBack() {
        // True when the current URL contains "jsback".
        return getUrl().contains("jsback");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity has to forward its results here. They go to the chrome client and to
        // the JavaScript bridge, skipping whichever one was never created.
        if (clientEx != null)
            clientEx.onActivityResult(requestCode, resultCode, data);
        if (jsObject != null) {
            jsObject.onActivityResult(requestCode, resultCode, data);
        }
    }

}
