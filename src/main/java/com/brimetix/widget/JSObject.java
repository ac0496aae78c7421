/*
 * Exposes device features to page script in a WebView through @JavascriptInterface methods. Those
 * methods are invoked off the UI thread, so anything touching views or starting activities is
 * posted with runOnUiThread, and slow work goes to the activity's asynCall helpers. Structured
 * arguments arrive as Base64 of URL-encoded UTF-8 JSON and are decoded in that order. Results that
 * can't be returned directly go back through runWebViewCallback, which calls a page function whose
 * name the script supplied. Scan results wait in scanCodeCbk until the hosting activity forwards
 * onActivityResult here.
 */
package com.brimetix.widget;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gprinter.command.EscCommand;
import com.gprinter.io.BluetoothPort;
import com.brimetix.sellmall.Config;
import com.brimetix.sellmall.MainActivity;
import com.brimetix.sellmall.QRCodeScanActivity;
import com.brimetix.sellmall.R;
import com.brimetix.sellmall.SMApplication;
import com.brimetix.sellmall.model.Share;
import com.brimetix.sellmall.model.Shortcut;
import com.brimetix.sellmall.model.Shortcuts;
import com.sin.android.sinlibs.activities.BaseActivity;
import com.sin.android.sinlibs.base.Callable;
import com.sin.android.sinlibs.exutils.ImgUtils;
import com.sin.android.sinlibs.exutils.StrUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSObject {

    /**
     * Hosting activity, used for UI-thread posting, dialogs, system services and the safeCall and
     * asynCall helpers.
     */
    BaseActivity mContext;
    WebView webView;
    /**
     * Name of the page function waiting for a scan result. scanCode sets it, and onActivityResult
     * reads and clears it. Only one pending scan is tracked, so a later scan replaces the name.
     */
    private String scanCodeCbk = null;
    /**
     * URL loaded into the WebView when the page calls onReadWebView.
     */
    String loadUrl;

    public JSObject(BaseActivity c, WebView wv, String loadUrl) {
        this.webView = wv;
        this.mContext = c;
        this.loadUrl = loadUrl;
    }

    @JavascriptInterface
    public void onReadWebView() {
        // WebView methods must run on the UI thread, so the load is posted there rather than run
        // on the bridge thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(loadUrl);
            }
        });
    }

    @JavascriptInterface
    public void netSetting() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // Above API 10 the generic wireless settings action is used; older systems get the
                // settings component named explicitly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                }
                // If no settings screen can be started, the error is swallowed and the page hears
                // nothing.
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    // ignore
                }
            }

        });
    }

    @JavascriptInterface
    public void close() {
        // Finishing must happen on the UI thread; after this the page and this bridge are gone
        // with the activity.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.finish();
            }
        });
    }

    @JavascriptInterface
    public String addPushAlias(String uid) {
        // Returns the application's result to the script synchronously, on the bridge thread.
        return ((SMApplication) mContext.getApplication()).addPushAlias(uid);
    }

    @JavascriptInterface
    public boolean copyToClipboard(String content) {
        // Stores content as plain text under the label 'text' and reports true once the clip is
        // set.
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", content);
        clipboard.setPrimaryClip(clip);
        return true;
    }

    @JavascriptInterface
    public boolean shareUrlencodeBase64(String urlencodebase64) {
        urlencodebase64 = urlencodebase64.trim();
        // The argument is Base64 of URL-encoded Share JSON. It is trimmed, Base64-decoded with the
        // platform default charset, then URL-decoded as UTF-8 and parsed.
        String sharestring = new String(Base64.decode(urlencodebase64, Base64.DEFAULT));
        try {
            sharestring = URLDecoder.decode(sharestring, "utf-8");
            Share share = StrUtils.Str2Obj(sharestring, Share.class);
            // Offers the four targets listed in the share panel.
            ShareAction shareAction = new ShareAction(mContext).setDisplayList(SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
            UMImage image = new UMImage(mContext, share.image);
            // With a link, a web card is shared with the image as its thumbnail. Without one, the
            // image itself is shared, with the title and content set on it.
            if (!StrUtils.isNullOrEmpty(share.url)) {
                UMWeb web = new UMWeb(share.url);
                web.setTitle(share.title);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(share.content);//描述
                shareAction.withMedia(web);
            } else {
                image.setDescription(share.content);
                image.setThumb(image);
                image.setTitle(share.title);//标题
                shareAction.withMedia(image);
            }
            // The listener only reports outcomes as toasts; nothing is sent back to the page.
            shareAction.setCallback(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    Toast.makeText(mContext, "onResult", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    Toast.makeText(mContext, "onError" + throwable.toString(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    Toast.makeText(mContext, "onCancel", Toast.LENGTH_LONG).show();
                }
            });
            // The panel is built on the bridge thread but opened on the UI thread, so this method
            // returns before the user picks a target.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareAction.open();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // true comes back whether or not the share later succeeds, and also after an
        // UnsupportedEncodingException.
        return true;
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        // The string 'null' is returned when the host is not MainActivity or it has no last
        // location, so the script can parse it either way.
        Location location = null;
        String json = "null";
        if (mContext instanceof MainActivity) {
            MainActivity activity = (MainActivity) mContext;
            location = activity.getLastLocation();
        }
        if (location != null) {
            // Built by concatenation: numbers use Java's default formatting and only provider is
            // quoted, e.g. {"longitude":116.4,"latitude":39.9,...,"provider":"gps","bearing":0.0}.
            json = "{\"longitude\":" + location.getLongitude() + ",";
            json += ("\"latitude\":" + location.getLatitude() + ",");
            json += ("\"time\":" + location.getTime() + ",");
            json += ("\"accuracy\":" + location.getAccuracy() + ",");
            json += ("\"speed\":" + location.getSpeed() + ",");
            json += ("\"provider\":\"" + location.getProvider() + "\",");
            json += ("\"bearing\":" + location.getBearing());
            json += ("}");
        }
        return json;
    }

    @JavascriptInterface
    public void scanCode(String cbkname) {
        // Opens the scanner activity and records which page function gets the result; that result
        // arrives later through onActivityResult.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntentIntegrator integrator = new IntentIntegrator(mContext);
                integrator.setCaptureActivity(QRCodeScanActivity.class);
                integrator.setOrientationLocked(true);
                integrator.setPrompt("请对准二维码");
                integrator.setBeepEnabled(true);
                integrator.setPrompt("");
                integrator.initiateScan();
                // Set in the same UI-thread task that starts the scan, so the name is in place
                // before onActivityResult can run.
                scanCodeCbk = cbkname;
            }
        });
    }

    private void safeMessage(final String title, final String msg) {
        // Shows the title and message in a dialog with one confirm button, run through the
        // activity's safeCall.
        mContext.safeCall(new Callable() {
            @Override
            public void call(Object... args) {
                mContext.createMessageDialog(title, msg, null, "确定", null, null, null).show();
            }
        });
    }

    @JavascriptInterface
    public void blePrint(String cbkname, String contentbase64) {
        // Finds the first bonded device whose name starts with 'Printer_', turns the decoded lines
        // into printer commands and writes them over a Bluetooth port in a background task. The
        // page callback gets true only after a successful write, and null on the other paths.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any decoding or lookup exception lands in the catch, after which the page
                // callback gets null.
                try {
                    String trimmed = contentbase64.trim();
                    String raw = new String(Base64.decode(trimmed, Base64.DEFAULT));
                    final String content = URLDecoder.decode(raw, "utf-8");
                    Log.i("JSObject", content);
                    BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A device without Bluetooth gets only a log line, then the null callback at
                    // the end.
                    if (bleAdapter == null) {
                        Log.e(getTag(), "Bluetooth is not supported by the device");
                    } else {
                        if (bleAdapter.isEnabled()) {
                            Set<BluetoothDevice> bluetoothDeviceSet = bleAdapter.getBondedDevices();
                            Log.i(getTag(), bluetoothDeviceSet.toString());
                            BluetoothDevice device = null;
                            // The bonded set's iteration order decides which printer is used when
                            // several names start with 'Printer_'.
                            for (BluetoothDevice _device : bluetoothDeviceSet) {
                                String name = _device.getName();
                                Log.i(getTag(), name);
                                if (name != null && name.startsWith("Printer_")) {

                                    device = _device;
                                    break;
                                }
                            }
                            if (device != null) {
                                // Printing runs behind a progress dialog showing the printer name;
                                // the device address reaches the task as args[0].
                                mContext.asynCallAndShowProcessDlg("正在使用"+device.getName()+"打印...", new Callable() {
                                            @Override
                                            public void call(Object... args) {
                                                String address = (String) args[0];
                                                BluetoothPort bluetoothPort = new BluetoothPort(address);
                                                // Matches a whole line of the form <tag>value</tag>,
                                                // where value has no whitespace; the closing tag
                                                // name is not compared with the opening one.
                                                // '<barcode>A123</barcode>' gives label 'barcode'
                                                // and value 'A123', while '<b>a b</b>' does not
                                                // match and prints literally.
                                                Pattern p = Pattern.compile("^<([^>]+)>(\\S*)<\\/([^>]+)>$");

                                                EscCommand esc = new EscCommand();
                                                // Every job starts with printer initialization,
                                                // before any command built from the lines.
                                                esc.addInitializePrinter();
                                                String[] lines = content.split("\n");
                                                for (String line : lines) {
                                                    Matcher matcher = p.matcher(line);
                                                    if (matcher.find()) {
                                                        String label = matcher.group(1);
                                                        String gc = matcher.group(2);
                                                        // Barcode lines print CODE128 with the
                                                        // human-readable text below, at height 60 and width
                                                        // 1, followed by a line feed.
                                                        if ("barcode".equals(label)) {
                                                            esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                                                            esc.addSetBarcodeHeight((byte) 60);
                                                            esc.addSetBarcodeWidth((byte) 1);
                                                            esc.addCODE128(esc.genCodeB(gc));
                                                            esc.addPrintAndLineFeed();
                                                        } else if ("largetext".equals(label)) {
                                                            // Renders the value as an image: it is measured at
                                                            // text size 60, drawn centered on a white bitmap 160
                                                            // pixels wide and twice the text height tall, then
                                                            // sent as a raster image.
                                                            Paint mPaint = new Paint();
                                                            mPaint.setTextSize(60f);

                                                            Rect rect = new Rect();
                                                            mPaint.getTextBounds(gc, 0, gc.length(), rect);
                                                            int width = rect.right - rect.left;
                                                            float height = rect.bottom - rect.top;
                                                            // Example: bounds with top -44 and bottom 0 give
                                                            // height 44 and a 160x88 bitmap. The baseline is 22
                                                            // - (-44) = 66, so the text spans rows 22 to 66,
                                                            // centered vertically. Text wider than 160 pixels
                                                            // falls outside both edges.
                                                            Bitmap tBitmap = Bitmap.createBitmap(160, (int) (height * 2), Bitmap.Config.ARGB_8888);
                                                            Canvas canvas = new Canvas(tBitmap);
                                                            mPaint.setColor(Color.WHITE);
                                                            canvas.drawRect(0, 0, 160, 2 * height, mPaint);
                                                            mPaint.setTextAlign(Paint.Align.CENTER);
                                                            mPaint.setColor(Color.BLACK);
                                                            canvas.drawText(gc, 80, (2 * height - height) / 2 - rect.top, mPaint);//canvas画出
                                                            canvas.save(Canvas.ALL_SAVE_FLAG);
                                                            canvas.restore();

                                                            esc.addOriginRastBitImage(tBitmap, 320, 0);
                                                        } else if ("center".equals(label)) {
                                                            // The alignment tags and the big and normal tags
                                                            // only change printer state for the following lines;
                                                            // their value is not printed.
                                                            esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                                                        } else if ("left".equals(label)) {
                                                            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                                                        } else if ("right".equals(label)) {
                                                            esc.addSelectJustification(EscCommand.JUSTIFICATION.RIGHT);
                                                        } else if ("big".equals(label)) {
                                                            // big turns on the third and fourth ENABLE flags and
                                                            // normal turns all four off; both keep FONTA.
                                                            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                                                                    EscCommand.ENABLE.OFF,
                                                                    EscCommand.ENABLE.ON,
                                                                    EscCommand.ENABLE.ON,
                                                                    EscCommand.ENABLE.OFF);
                                                        } else if ("normal".equals(label)) {
                                                            esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                                                                    EscCommand.ENABLE.OFF,
                                                                    EscCommand.ENABLE.OFF,
                                                                    EscCommand.ENABLE.OFF,
                                                                    EscCommand.ENABLE.OFF);
                                                        } else if ("qrcode".equals(label)) {
                                                            // QR lines store the value, print it with the given
                                                            // error-correction and module-size bytes, then feed
                                                            // a line.
                                                            esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31);
                                                            esc.addSelectSizeOfModuleForQRCode((byte) 8);
                                                            esc.addStoreQRCodeData(gc);
                                                            esc.addPrintQRCode();
                                                            esc.addPrintAndLineFeed();
                                                        } else {
                                                            // An unknown tag prints only its value, so
                                                            // '<b>x</b>' prints 'x'.
                                                            esc.addText(gc + "\n");
                                                        }
                                                    } else {
                                                        // Lines that don't match print verbatim, with the
                                                        // newline that split removed added back.
                                                        esc.addText(line + "\n");
                                                    }
                                                }
                                                // The port is opened only after all commands are
                                                // built. On success the buffer is written at once
                                                // and the port closed before true is reported.
                                                if (bluetoothPort.openPort()) {
                                                    bluetoothPort.writeDataImmediately(esc.getCommand());
                                                    bluetoothPort.closePort();
                                                    runWebViewCallback(cbkname, "true");
                                                    return;
                                                } else {
                                                    // A failed connection shows a dialog, then the page
                                                    // gets null.
                                                    safeMessage("错误", "连接打印机失败，请确保手机和打印机在通讯距离范围内!");
                                                }
                                                runWebViewCallback(cbkname, null);
                                            }
                                        }, device.getAddress())
                                ;
                                // Returning here keeps the null callback at the end from firing,
                                // since the background task reports instead.
                                return;
                            } else {
                                // No bonded name matches: show a message, then fall through to the
                                // null callback.
                                safeMessage("错误", "未找到打印机，请现在蓝牙管理里面找到并配对打印机!");
                            }
                        } else {
                            //提示用户去开启蓝牙
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Asks the system to turn Bluetooth on; the page still gets null and
                            // must call again once it is on.
                            mContext.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every path except a started print job, so the page hears back with
                // null.
                runWebViewCallback(cbkname, null);
            }
        });
    }

    static String getTag() {
        return "JSObject";
    }

    @JavascriptInterface
    public void startWXAPage(final String cbk, final String para) {
        // para is Base64 of URL-encoded JSON with required appid and path and an optional integer
        // type, which defaults to the release type. The callback receives sendReq's result as true
        // or false, or null when decoding, parsing or a missing key throws.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String _para = new String(Base64.decode(para, Base64.DEFAULT));
                    _para = URLDecoder.decode(_para, "utf-8");
                    JsonParser parser = new JsonParser();
                    JsonElement json = parser.parse(_para);
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, Config.WXPAYAPPID);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    // A missing appid or path makes get return null, and getAsString then throws
                    // into the catch.
                    req.userName = json.getAsJsonObject().get("appid").getAsString();

                    req.path = json.getAsJsonObject().get("path").getAsString();
                    if (json.getAsJsonObject().has("type")) {
                        req.miniprogramType = json.getAsJsonObject().get("type").getAsInt();
                    } else {
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                    }
                    boolean result = wxapi.sendReq(req);
                    runWebViewCallback(cbk, result + "");
                } catch (Exception e) {
                    runWebViewCallback(cbk, null);
                }
            }
        });
    }

    @JavascriptInterface
    public void setShortcuts(final String cbkname, String shortcutsstr) {
        // Replaces the app's dynamic launcher shortcuts from Shortcuts JSON encoded like the other
        // arguments. Systems below Android 7.1 and decode failures answer 0; otherwise the
        // callback gets the number of shortcuts built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) // android 7.1
        {
            try {
                shortcutsstr = URLDecoder.decode(new String(Base64.decode(shortcutsstr, Base64.DEFAULT)), "utf-8");
                // Parsing happens on the bridge thread; icon loading and shortcut building run in
                // asynCall.
                final Shortcuts shortcuts = StrUtils.Str2Obj(shortcutsstr, Shortcuts.class);
                mContext.asynCall(new Callable() {
                    @Override
                    public void call(Object... args) {
                        try {
                            // Locking on the ShortcutManager class object keeps concurrent
                            // setShortcuts tasks from building at the same time.
                            synchronized (ShortcutManager.class) {
                                ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
                                final List<ShortcutInfo> shortcutInfos = new ArrayList<>();
                                // A null list or null items leave shortcutInfos empty, so
                                // setDynamicShortcuts removes all dynamic shortcuts and the
                                // callback gets 0.
                                if (shortcuts != null && shortcuts.items != null) {

                                    // Items beyond the system's per-activity limit are dropped.
                                    // Example: with a limit of 4 and 6 items, only the first four
                                    // are built.
                                    int sc_count = Math.min(shortcutManager.getMaxShortcutCountPerActivity(), shortcuts.items.size());
                                    for (int i = 0; i < sc_count; i++) {
                                        Shortcut sc = shortcuts.items.get(i);
                                        // If the icon can't be loaded, the launcher icon is used
                                        // instead.
                                        Bitmap bitmap = ImgUtils.getBitmap(mContext, sc.icon);

                                        Intent action = new Intent(Intent.ACTION_MAIN, Uri.EMPTY, mContext, MainActivity.class);
                                        // Each shortcut starts MainActivity with the item's url in
                                        // the 'url' extra.
                                        action.putExtra("url", sc.url);
                                        action.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        // Ids are positional, sc_0 upward, so a later call reuses
                                        // ids by index rather than by content.
                                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(mContext, "sc_" + i)
                                                .setShortLabel(sc.title)
                                                .setIcon(bitmap != null ? Icon.createWithBitmap(bitmap) : Icon.createWithResource(mContext, R.mipmap.ic_launcher))
                                                .setIntent(action);
                                        // The long label is set only when intro has text;
                                        // otherwise only the short title shows.
                                        if (!StrUtils.isNullOrEmpty(sc.intro)) {
                                            builder.setLongLabel(sc.intro);
                                        }
                                        shortcutInfos.add(builder.build());
                                    }
                                }
                                mContext.safeCall(new Callable() {
                                    @Override
                                    public void call(Object... args) {
                                        try {
                                            // If this throws, the error is only logged, and the
                                            // callback still reports how many shortcuts were
                                            // built.
                                            shortcutManager.setDynamicShortcuts(shortcutInfos);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        runWebViewCallback(cbkname, shortcutInfos.size() + "");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A failure while building reports 0.
                            e.printStackTrace();
                            runWebViewCallback(cbkname, "0");
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                runWebViewCallback(cbkname, "0");
            }
        } else {
            //不支持
            runWebViewCallback(cbkname, "0");
        }
    }

    public void runWebViewCallback(final String cbkname, final String para) {
        // Calls the page function named cbkname with para pasted in as raw JavaScript through a
        // javascript: URL. A null para becomes the literal null, '3' becomes the number 3, and
        // strings must already be quoted, as onActivityResult does. Example: ('done', 'true') runs
        // done(true).
        mContext.safeCall(new Callable() {
            @Override
            public void call(Object... args) {
                webView.loadUrl("javascript:" + cbkname + "(" + para + ")");
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The hosting activity must forward its onActivityResult here for scan results to reach
        // the page. parseActivityResult returns null for other request codes, which are ignored,
        // and a cancelled scan sends null to the page.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            if (scanCodeCbk != null) {
                // scanned text is passed as an escaped JS string literal
                runWebViewCallback(scanCodeCbk, contents != null ? new Gson().toJson(contents) : contents);
                // Clearing the name means a further result without a new scanCode call is dropped.
                scanCodeCbk = null;
            }
        }
    }
}
