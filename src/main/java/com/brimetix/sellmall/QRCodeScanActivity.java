/*
 * Reuses the zxing capture screen unchanged, under this app's own class.
 */
package com.brimetix.sellmall;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QRCodeScanActivity extends CaptureActivity {
}
