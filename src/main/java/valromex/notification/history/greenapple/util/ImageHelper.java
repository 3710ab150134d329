/*
 * Makes a bitmap round by drawing an opaque disc and then painting the source only where the disc
 * is.
 */
package valromex.notification.history.greenapple.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bitmap shaping.
 */
public class ImageHelper {

    /**
     * The bitmap cropped to the largest circle centred in it; outside the circle is transparent.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // ARGB_8888 has an alpha channel, so the corners outside the disc stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The radius is half the shorter side. A 40x30 bitmap gets a disc of radius 15 at (20,15),
        // so it keeps its size but loses its left and right edges.
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
        // SRC_IN keeps source pixels only where the destination, the disc, is already painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
