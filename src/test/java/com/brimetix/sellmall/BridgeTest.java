/*
 * Robolectric tests of the page bridge that the launcher activity exposes as IRWebView. Each test
 * calls its Java methods directly, with parameters encoded the way the page encodes them. They
 * cover push aliases, sharing, location, scanning, printing receipts on a bonded Bluetooth
 * printer, opening a mini program and home-screen shortcuts. Answers are read as the javascript:
 * URL last loaded into the web view; where the bridge answers later, the tests idle the main
 * looper or poll with waitFor.
 */
package com.brimetix.sellmall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.brimetix.widget.JSObject;
import com.google.zxing.client.android.Intents;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BridgeTest extends ShopTestBase {

    @Test
    public void pushAliasReturnsTheDeviceToken() {
        // The uid changes but the token does not: the answer is the device's registration id, so
        // both calls return the same value.
        String token = bridge.addPushAlias("u1001");
        assertFalse(token.isEmpty());
        assertEquals(token, bridge.addPushAlias("u1002"));
    }

    @Test
    public void sharesALinkOrAnImage() throws Exception {
        String tea = pageParam("{\"title\":\"Tea\",\"content\":\"Green tea\",\"image\":\"https://m.shop.example/t.png\",\"url\":\"https://m.shop.example/p/9\"}");
        // Calls the bridge from another thread, as a WebView does for JavaScript interface
        // methods, to check that the share board is posted to the main thread rather than started
        // inline.
        Thread javaBridge = new Thread(() -> bridge.shareUrlencodeBase64(tea));
        javaBridge.start();
        javaBridge.join();
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction()); // the share board waits for the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper starts a chooser whose EXTRA_INTENT is the share; with a url, the
        // shared text ends with that url.
        Intent link = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tea", link.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://m.shop.example/p/9"));

        bridge.shareUrlencodeBase64(pageParam("{\"title\":\"Cup\",\"image\":\"https://m.shop.example/c.png\"}"));
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        assertEquals(Uri.parse("https://m.shop.example/c.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void currentPositionIsJsonOrNull() throws Exception {
        // Before the permission is granted, the bridge answers the JSON literal null as a string,
        // not a Java null.
        assertEquals("null", bridge.getCurrentPosition());

        // Granting the permission first lets a second MainActivity register for updates in
        // onResume; the simulated GPS fix reaches its listener once the looper is idled.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity located = Robolectric.setupActivity(MainActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge of the located activity is used, because the first activity started without
        // the grant.
        JSObject page = (JSObject) shadowOf((WebView) located.findViewById(R.id.webview)).getJavascriptInterface("IRWebView");
        JSONObject json = new JSONObject(page.getCurrentPosition());
        assertEquals(22.54, json.getDouble("latitude"), 1e-9);
        assertEquals("gps", json.getString("provider"));
    }

    @Test
    public void scanAnswersWithTheTextOrNull() {
        // The argument names the page function to call back; the scanned text is passed as a JSON
        // string, so the quote in A"1 arrives escaped.
        bridge.scanCode("onScan");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "A\"1"));
        assertEquals("javascript:onScan(\"A\\\"1\")", lastUrl());

        // A cancel with no data answers the literal null.
        bridge.scanCode("onScan");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:onScan(null)", lastUrl());
    }

    @Test
    public void scanScreenOpens() {
        // Inflating the scanner checks that the zxing layout and its barcode view can be found.
        QRCodeScanActivity scanner = Robolectric.setupActivity(QRCodeScanActivity.class);
        assertNotNull(scanner.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
    }

    /**
     * Makes a single device with the given name the adapter's only bonded device, with Bluetooth
     * on or off.
     */
    private BluetoothDevice printer(boolean enabled, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(enabled);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    @Test
    public void printsTheReceiptOnTheBondedPrinter() throws Exception {
        BluetoothDevice device = printer(true, "Printer_58");
        // The receipt is written as markup lines (center, big, barcode, qrcode, then plain text);
        // the byte table below is compared whole, so a change to any tag's output must update it.
        bridge.blePrint("onPrint", pageParam("<center></center>\n<big></big>\n<barcode>2024</barcode>\n<qrcode>Q1</qrcode>\nThanks"));
        // No immediate null answer: printing runs off the main thread and answers true once the
        // bytes are sent, which waitFor polls for.
        assertNotEquals("javascript:onPrint(null)", shadowOf(web).getLastLoadedUrl());
        waitFor(() -> "javascript:onPrint(true)".equals(lastUrl()));
        assertEquals("javascript:onPrint(true)", lastUrl());

        // Reads back, through the shadow's sink, what the bridge wrote to the device's RFCOMM
        // socket.
        InputStream sink = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0x1b, '@', 0x1b, 'a', 1, 0x1b, '!', 0x30,
                0x1d, 'H', 2, 0x1d, 'h', 60, 0x1d, 'w', 1, 0x1d, 'k', 73, 6, '{', 'B', '2', '0', '2', '4', '\n',
                0x1d, '(', 'k', 3, 0, 49, 69, 0x31, 0x1d, '(', 'k', 3, 0, 49, 67, 8,
                0x1d, '(', 'k', 5, 0, 49, 80, 48, 'Q', '1', 0x1d, '(', 'k', 3, 0, 49, 81, 48, '\n'});
        expected.write("Thanks\n".getBytes());
        assertArrayEquals(expected.toByteArray(), sent);
    }

    @Test
    public void printFailsWithoutPrinterOrBluetooth() throws Exception {
        // With only a device named Headset bonded, the bridge answers null and shows an alert.
        printer(true, "Headset");
        bridge.blePrint("onPrint", pageParam("Thanks"));
        assertEquals("javascript:onPrint(null)", lastUrl());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With Bluetooth off, the bridge asks the user to turn it on instead of printing.
        printer(false, "Printer_58");
        bridge.blePrint("onPrint", pageParam("Thanks"));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void miniProgramAnswersFalseWithoutWeChatAndNullOnBadInput() throws Exception {
        // WeChat is not installed here, so a well-formed request answers false; a parameter that
        // does not decode answers null.
        bridge.startWXAPage("onWxa", pageParam("{\"appid\":\"gh_0000\",\"path\":\"pages/index\"}"));
        assertEquals("javascript:onWxa(false)", lastUrl());
        bridge.startWXAPage("onWxa", "not base64 json");
        assertEquals("javascript:onWxa(null)", lastUrl());
    }

    @Test
    public void shortcutsAreSetAndOpenTheirPage() throws Exception {
        // Serves the launcher icon over local HTTP so the first shortcut's icon is downloaded as a
        // bitmap; the second shortcut has no icon and gets a resource icon.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String icon = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            bridge.setShortcuts("onShortcuts", pageParam("{\"items\":[{\"title\":\"Orders\",\"intro\":\"My orders\",\"url\":\"https://m.shop.example/orders\",\"icon\":\"" + icon
                    + "\"},{\"title\":\"Cart\",\"url\":\"https://m.shop.example/cart\"}]}"));
            // Shortcuts are set off the main thread; the callback receives how many were set, here
            // 2.
            waitFor(() -> "javascript:onShortcuts(2)".equals(lastUrl()));
        } finally {
            server.stop(0);
        }
        assertEquals("javascript:onShortcuts(2)", lastUrl());
        List<ShortcutInfo> shortcuts = activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals("Orders", shortcuts.get(0).getShortLabel());
        assertEquals(Icon.TYPE_BITMAP, shortcuts.get(0).getIcon().getType());
        assertEquals(Icon.TYPE_RESOURCE, shortcuts.get(1).getIcon().getType());

        // Starting MainActivity with a shortcut's intent loads that shortcut's url through the url
        // extra read in onCreate.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shortcuts.get(1).getIntent()).setup().get();
        assertEquals("https://m.shop.example/cart", shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
