package in.seldafen.gpstrackingwale.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Bitmap helpers for the vehicle marker images, and the address lookup of the map screens.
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

    /** What lookUpAddress hands on: the first address line, or null when there is none. */
    public interface AddressListener {
        void onAddress(String line);
    }

    /**
     * Looks up the address of a point. The Geocoder can block on the network, so it runs on a
     * thread of its own, and the listener is called on the main thread afterwards, with null
     * when nothing is found or the lookup fails.
     */
    public static void lookUpAddress(Context context, final double latitude, final double longitude,
                                     final AddressListener listener) {
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String found = null;
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        found = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String line = found;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAddress(line);
                    }
                });
            }
        }).start();
    }
}
