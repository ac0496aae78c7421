// Stand-in for the gprinter SDK (not served by any registry): the ESC/POS commands this app
// sends, written from its calls; the printer itself is a device.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class EscCommand {
    public enum HRI_POSITION {NO_PRINT, ABOVE, BELOW, ABOVE_AND_BELOW}

    public enum JUSTIFICATION {LEFT, CENTER, RIGHT}

    public enum FONT {FONTA}

    public enum ENABLE {OFF, ON}

    private static final Charset GB18030 = Charset.forName("GB18030");
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();

    private void add(int... bytes) {
        for (int b : bytes) command.write(b);
    }

    private void add(byte[] bytes) {
        command.write(bytes, 0, bytes.length);
    }

    public void addInitializePrinter() {
        add(0x1b, '@');
    }

    public void addText(String text) {
        add(text.getBytes(GB18030));
    }

    public void addPrintAndLineFeed() {
        add('\n');
    }

    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1b, 'a', justification.ordinal());
    }

    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        add(0x1b, '!', font.ordinal() | emphasized.ordinal() << 3 | doubleHeight.ordinal() << 4
                | doubleWidth.ordinal() << 5 | underline.ordinal() << 7);
    }

    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1d, 'H', position.ordinal());
    }

    public void addSetBarcodeHeight(byte height) {
        add(0x1d, 'h', height & 0xff);
    }

    public void addSetBarcodeWidth(byte width) {
        add(0x1d, 'w', width & 0xff);
    }

    /** CODE128 data starting in code set B */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    public void addCODE128(String data) {
        byte[] bytes = data.getBytes(GB18030);
        add(0x1d, 'k', 73, bytes.length);
        add(bytes);
    }

    public void addSelectErrorCorrectionLevelForQRCode(byte level) {
        add(0x1d, '(', 'k', 3, 0, 49, 69, level & 0xff);
    }

    public void addSelectSizeOfModuleForQRCode(byte size) {
        add(0x1d, '(', 'k', 3, 0, 49, 67, size & 0xff);
    }

    public void addStoreQRCodeData(String content) {
        byte[] bytes = content.getBytes(GB18030);
        int len = bytes.length + 3;
        add(0x1d, '(', 'k', len & 0xff, len >> 8, 49, 80, 48);
        add(bytes);
    }

    public void addPrintQRCode() {
        add(0x1d, '(', 'k', 3, 0, 49, 81, 48);
    }

    /** GS v 0: the bitmap scaled to width dots, dark pixels printed */
    public void addOriginRastBitImage(Bitmap bitmap, int width, int mode) {
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int rowBytes = (width + 7) / 8;
        add(0x1d, 'v', '0', mode, rowBytes & 0xff, rowBytes >> 8, height & 0xff, height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < rowBytes * 8; x += 8) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int c = x + bit < width ? scaled.getPixel(x + bit, y) : Color.WHITE;
                    if (Color.red(c) + Color.green(c) + Color.blue(c) < 384) b |= 0x80 >> bit;
                }
                add(b);
            }
        }
    }

    public byte[] getCommand() {
        return command.toByteArray();
    }
}
