/*
 * Hosts the shop page in a ProgressWebView and keeps the freshest known device location for the
 * page to query. onCreate connects the title view and the swipe layout to the web view. It then
 * loads the "url" extra when a shortcut started the activity, or Constants.SerUrl otherwise, and
 * asks for fine location permission if it is not yet granted. While the activity is resumed, every
 * enabled provider seeds lastLocation and is asked for updates; onPause removes them, so
 * lastLocation only changes between those two calls.
 */
package com.brimetix.sellmall;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.brimetix.sellmall.net.Constants;
import com.brimetix.widget.ProgressWebView;
import com.sin.android.sinlibs.activities.BaseActivity;

public class MainActivity extends BaseActivity {

    private ProgressWebView webView;
    private LocationManager locationManager;
    private Location lastLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each update replaces the stored fix outright, with no time comparison, unlike the
            // seeding in onResume.
            lastLocation = location;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webview);
        webView.setTitleView(findViewById(R.id.title));
        webView.setRefreshLayout(findViewById(R.id.swipe));

        // 快捷方式带url启动
        String url = getIntent().getStringExtra("url");
        webView.loadUrlByMyWebView(url != null ? url : Constants.SerUrl);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the grant, the location calls in onResume throw SecurityException, which is
        // caught there, so lastLocation stays null.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest cached fix by timestamp: a fix at time 5000 replaces one at
                // 3000, and a provider with no cached fix (null) is skipped.
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
                    lastLocation = location;
                // 10000 ms and 10 m are the minimum time and distance between updates; one
                // listener serves all providers.
                locationManager.requestLocationUpdates(provider, 10000, 10, locationListener);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Null until some provider has supplied a fix.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code, so the web view decides which
        // requests are its own.
        webView.onActivityResult(requestCode, resultCode, data);
    }
}
