package ch.clientcard.android.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws data as a square barcode (QR code) of the given size in pixels.
 */
public class QRCodeEncoder {

    private final String mData;
    private final BarcodeFormat mFormat;
    private final int mSize;

    /**
     * type names what data is ("TEXT_TYPE": plain text, encoded as it is); bundle carries the
     * fields of other types and may be null for text.
     */
    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int size) {
        mData = data;
        mFormat = BarcodeFormat.valueOf(format);
        mSize = size;
    }

    /**
     * Set modules in the given colour on white.
     */
    public Bitmap encodeAsBitmap(int colour) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(mData, mFormat, mSize, mSize);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? colour : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
