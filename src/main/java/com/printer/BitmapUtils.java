/*
 * Turns an image file into packed one-bit data for the printer's logo command, through three calls
 * that BluetoothPrinter.printImage makes in order. loadLogoBitmap decodes the file and scales it
 * to at most 240 pixels wide, with both sides cut to multiples of 8 and the height shortened until
 * the packed size fits. applyThreshold then rewrites every pixel in place, first to gray and then
 * to pure black or white. bitmapToBytes packs the result eight pixels to a byte and keeps only
 * every other row. The static fields are shared by all callers, and threshold keeps the last
 * cut-off computed from a histogram.
 */
package com.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;

// Bitmap Utils
public class BitmapUtils {

    /**
     * Holds 127 until applyThreshold computes a cut-off from the histogram, and then holds that
     * value; getThreshold reads it.
     */
    private static int threshold = 127;
    private static boolean useThreshold = true;
    private static boolean autoContrast = false;
    /**
     * Source dimensions taken from the bounds-only decode in loadLogoBitmap; each call overwrites
     * them.
     */
    private static int imageHeight = 0;
    private static int imageWidth = 0;
    private static int printWidth = 384;

    public static int getThreshold() {
        return BitmapUtils.threshold;
    }

    // converts to grayscale and then to black and white; a threshold <= 0 is computed from the histogram,
    // auto inverts the output
    public static Bitmap applyThreshold(Bitmap bitmap, boolean use_transparency, boolean auto, int thresh) {
        DebugLog.trace();

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int rgb, a, r, g, b;

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {

                rgb = bitmap.getPixel(x, y);
                r = Color.red(rgb);
                g = Color.green(rgb);
                b = Color.blue(rgb);
                a = Color.alpha(rgb);
                // Weighted sum of the channels; for example (200, 100, 50) gives 42 + 71 + 3.5 =
                // 116.5, which is stored as 116 in all three channels while alpha is kept.
                double luminance = (0.21 * r) + (0.71 * g) + (0.07 * b);
                rgb = (int) luminance;

                bitmap.setPixel(x, y, Color.argb(a, rgb, rgb, rgb));
            }
        }

        // The cut-off is computed from the pixels already turned gray, so the red-channel
        // histogram is the gray-level histogram; the result is also kept in the static field for
        // getThreshold.
        if (thresh <= 0) {
            DebugLog.trace();
            threshold = getWekaImageSeg(bitmap, auto);
            thresh = threshold;
        }

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {

                // bitmap mutation consumes the runtime
                rgb = bitmap.getPixel(x, y);
                r = Color.red(rgb);
                a = Color.alpha(rgb);

                // The alpha is compared against the same cut-off as the gray level, so with 127
                // any pixel whose alpha is below 127 prints white, whatever its color.
                if (use_transparency) {
                    if (a < thresh) {
                        bitmap.setPixel(x, y, 0xFFFFFFFF);
                        continue;
                    }
                }

                // With thresh 127 the gray 116 above becomes black, or white when auto is set; a
                // level equal to the threshold counts as dark.
                if (r > thresh) {
                    if (!auto) {
                        bitmap.setPixel(x, y, 0xFFFFFFFF);
                    } else {
                        bitmap.setPixel(x, y, 0xFF000000);
                    }
                } else {
                    if (auto) {
                        bitmap.setPixel(x, y, 0xFFFFFFFF);
                    } else {
                        bitmap.setPixel(x, y, 0xFF000000);
                    }
                }
            }
        }

        return bitmap;
    }

    public static Bitmap loadLogoBitmap(String pathName) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the size
        // check and the sample size cost no bitmap memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;

        boolean validImage = true;

        // An image under 8 pixels on either side leaves newBitmap null, and printImage then prints
        // nothing and returns false.
        if (imageHeight < 8 || imageWidth < 8) {
            validImage = false;
        }

        Bitmap newBitmap = null;

        if (validImage) {

            // Get lowerSide
            int lowerSide = 240;

            int sampleSize = 1;

            // The sample size comes from one side only: a 1000 x 800 landscape image gives
            // round(800 / 528) = 2, and a 600 x 1200 portrait one gives round(600 / 240) = 3;
            // fitDimensions then makes the exact fit.
            if (imageHeight > 2 * 264 || imageWidth > lowerSide) {

                if (imageWidth > imageHeight) // Landscape Mode
                {
                    sampleSize = Math.round((float) imageHeight / (float) (2 * 264));
                } else // Portrait Mode
                {
                    sampleSize = Math.round((float) imageWidth / (float) lowerSide);
                }
            }

            BitmapFactory.Options outOptions = new BitmapFactory.Options();
            outOptions.inSampleSize = sampleSize;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                outOptions.inMutable = true; // making this True, as this avoids modifying immutable constraint of bitmap in Honeycomb.
            }

            Bitmap temp = BitmapFactory.decodeFile(pathName, outOptions);

            final Point necessaryDimension = fitDimensions(temp.getWidth(), temp.getHeight());
            // With filtering off, scaled pixels are picked rather than blended before
            // thresholding.
            newBitmap = Bitmap.createScaledBitmap(temp, necessaryDimension.x, necessaryDimension.y, false); // we need to scale after it.
        }

        return newBitmap;
    }

    // Otsu threshold from the red channel histogram
    private static int getWekaImageSeg(Bitmap bitmap, boolean com_white) {

        DebugLog.trace();

        int[] histData = new int[256];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int bytevalue = 0;

        // Calculate histogram ; reset back to 0's
        for (int i = 0; i < histData.length; i++) {
            histData[i] = 0;
        }

        //Calculate the histogram based on the chosen ColorChannel;
        for (int y = 0; y < width; y++) {
            // The outer index walks columns and the inner one rows, matching getPixel(y, x), so
            // each pixel is counted once.
            for (int x = 0; x < height; x++) {
                bytevalue = Color.red(bitmap.getPixel(y, x));
                histData[bytevalue]++;
            }
        }

        int total = bitmap.getHeight() * bitmap.getWidth();

        float sum = 0;
        int i;
        int th = 0;

        for (i = 0; i < 256; i++) {
            sum += histData[i] * i;
        }

        //third Loop
        float sumB = 0;
        float varMax = 0;

        int wB = 0;
        int wF = 0;

        // Otsu's method: for each candidate level, the pixels at or below it form the background,
        // and the level that maximizes wB * wF * (mB - mF)^2 wins.
        for (i = 0; i < 256; i++) {
            wB += histData[i];
            if (wB != 0) {
                wF = total - wB;
                // Once every pixel is in the background there is no foreground to compare, so the
                // scan stops; an image with a single gray level therefore returns 0.
                if (wF == 0) {
                    break;
                }

                sumB += histData[i] * i;
                float mB = sumB / wB;
                float mF = (sum - sumB) / wF;
                float varBetween = (mB - mF) * ((float) wF * wB * (mB - mF));

                if (varBetween > varMax) {
                    varMax = varBetween;
                    th = i;
                }
            }
        }

        return th;
    }

    private static Point fitDimensions(int x, int y) {

        int right = 240;
        int btm = 264 * 2;

        Point size = new Point();

        float ratio = (float) x / (float) y;
        DebugLog.log(" x : " + x + " y : " + y);

        // Width is capped first and the height follows the ratio, then the height is capped and
        // the width recomputed; for example 480 x 640 becomes 240 x 320 and needs no height cut.
        if (x > right) {
            DebugLog.log("into fix  width");
            x = right;
            y = (int) (x / ratio);
        }
        if (y > btm) {
            DebugLog.log("into fix height");
            y = btm;
            x = (int) (y * ratio);
        }

        // Both sides are rounded down to multiples of 8, for example 250 becomes 248, so each row
        // packs into whole bytes.
        size.x = x % 8 > 0 ? x / 8 * 8 : x;
        size.y = y % 8 > 0 ? y / 8 * 8 : y;

        DebugLog.log(" af f  x : " + x + " y : " + y);

        // edit logo img. size s.t correct imge is printed
        int logo_img_size = size.x * size.y / 16;

        DebugLog.log("logo img size : " + logo_img_size + "  x : " + size.x + " y : " + size.y);

        // shrink the height until the logo size is at most 4032 and a multiple of 8
        while (logo_img_size > (3 * 1344) || (logo_img_size % 8) != 0) {
            size.y -= 1;
            logo_img_size = size.x * size.y / 16;
        }
        DebugLog.log("logo img size : " + logo_img_size + "  x : " + size.x + " y : " + size.y);
        return size;
    }

    protected static byte[] bitmapToBytes(Bitmap bitmap) {
        DebugLog.trace();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Half the rows at one bit per pixel, evaluated left to right: 240 x 264 gives 132 * 240 /
        // 8 = 3960 bytes.
        int size = height / 2 * width / 8;

        DebugLog.log("Logo w : " + width);
        DebugLog.log("Logo h : " + height + " h/2 : " + (height / 2));
        DebugLog.log("Logo size : " + size);

        // global constraints set
        int maxWidth = 240;
        int maxHeight = 500;

        // Any width outside 8 to 240 or height outside 8 to 500 throws before packing; printImage
        // does not catch this, so the exception reaches its caller.
        if (width <= maxWidth && width >= 8) {
        } else
            throw new IllegalArgumentException("Image Width out of bounds, should be within 8 and " + maxWidth + " pixels");

        if (height <= (maxHeight) && height >= 8) {
        } else
            throw new IllegalArgumentException("Image Height out of bounds, should be within 8 and 255 pixels");

        if (size % 8 != 0) {
            throw new IllegalArgumentException("Image size should be a multiple of 8");
        }

        byte[] bitmapData = new byte[size];
        int idx = 0;
        // Bits fill from the most significant end, so the leftmost of eight pixels lands in bit 7;
        // the counter carries on across rows, so each row starts on a new byte only when the width
        // is a multiple of 8.
        int counter = 7;
        int bytevalue = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                int d = Color.red(bitmap.getPixel(x, y));

                // Any nonzero red sets the bit, so after applyThreshold white pixels become 1 and
                // black pixels 0.
                if (d > 0) {
                    bytevalue = bytevalue | (1 << counter);
                }

                if (counter == 0) {

                    // only bytes of even rows are stored
                    if (y % 2 == 0) {
                        bitmapData[idx] = (byte) bytevalue;
                        idx++;
                    }
                    counter = 7;
                    bytevalue = 0;
                } else
                    counter--;
            }
        }

        return bitmapData;
    }

}
