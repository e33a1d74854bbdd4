package in.seldafen.gpstrackingwale.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the vehicle marker images.
 */
public class CommonMethods {
    /** Draws the drawable into a new mutable bitmap: its bounds when set, else its intrinsic size. */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        Rect bounds = drawable.copyBounds();
        int width = bounds.isEmpty() ? drawable.getIntrinsicWidth() : bounds.width();
        int height = bounds.isEmpty() ? drawable.getIntrinsicHeight() : bounds.height();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    /** A copy of the bitmap in which every pixel exactly equal to fromColor becomes toColor. */
    public static Bitmap replaceColor(Bitmap src, int fromColor, int toColor) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == fromColor) {
                pixels[i] = toColor;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
