package giftapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads gift apps' icons in the background and keeps the loaded ones in memory.
 */
public class ImageLoader {
    private static final Map<String, Bitmap> icons = new ConcurrentHashMap<>();

    public interface Callback {
        void onLoaded(String url, Bitmap bitmap);
    }

    /**
     * Returns the icon when it is already loaded. Otherwise returns null, loads it and calls back
     * on the main thread, with null when it could not be loaded.
     */
    public Bitmap loadIcon(String iconPath, GiftApp app, Callback callback) {
        String url = iconPath + app.getPackageName() + ".png";
        Bitmap bitmap = icons.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        new Thread(() -> {
            Bitmap loaded = null;
            try (InputStream in = new URL(url).openStream()) {
                loaded = BitmapFactory.decodeStream(in);
            } catch (IOException ignored) {
            }
            if (loaded != null) {
                icons.put(url, loaded);
            }
            Bitmap result = loaded;
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(url, result));
        }).start();
        return null;
    }
}
