/*
 * Starts the app inside Robolectric the way a device launcher would, and prints what came up. It
 * resolves this package's launcher activity from the manifest instead of naming MainActivity, and
 * passes the url system property on as the intent's url extra. setup runs the activity through
 * onCreate and onResume. The printed lines name the application class and the launcher activity,
 * the first URL the web view loaded, and the class behind the IRWebView bridge.
 */
package com.brimetix.sellmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, as the host, creates SMApplication and the manifest's
 * launcher activity (with -Durl=... as its "url" extra). Not a test: surefire's patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        if (System.getProperty("url") != null)
            main.putExtra("url", System.getProperty("url"));
        ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        System.out.println(app.getClass().getSimpleName() + " started " + launcher.name);
        System.out.println("WebView loads " + shadowOf(web).getLastLoadedUrl());
        System.out.println("bridge IRWebView: " + shadowOf(web).getJavascriptInterface("IRWebView").getClass().getName());
    }
}
