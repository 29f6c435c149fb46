package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads drawables tinted with one colour, as a drawable or drawn into a bitmap.
 */
public class DrawableUtils {

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) return null;
        // mutate keeps the tint off the other users of the same resource.
        drawable = drawable.mutate();
        drawable.setTint(color);
        return drawable;
    }

    public static Bitmap createTintedBitmap(Context context, int resId, int color) {
        Drawable drawable = getTintedDrawable(context, resId, color);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
