// Stand-in for taptwo's org.taptwo.android.widget.AsyncImageLoader (a library no registry serves).
// Loads an image from a URL (http/https/file, or a plain file path) on a background thread, decodes it
// with BitmapFactory and hands it to the callback on the main thread; loaded images are kept in a
// small in-memory cache, and a cached image is returned at once (no callback). A failed load calls
// nothing.
package org.taptwo.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AsyncImageLoader {

    private static final int CACHE_SIZE = 32;
    private static final int TIMEOUT_MS = 15000;

    private final Map<String, Drawable> cache = new LinkedHashMap<String, Drawable>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
            return size() > CACHE_SIZE;
        }
    };
    /** URLs being loaded now, so one URL is fetched once at a time. */
    private final Set<String> loading = new HashSet<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader() {
    }

    /**
     * Returns the image at once if it is cached; otherwise returns null and loads it in the
     * background, then calls callback.imageLoaded(drawable, imageView, imageUrl) on the main thread.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback callback) {
        if (imageUrl == null || imageUrl.length() == 0) {
            return null;
        }
        synchronized (cache) {
            Drawable cached = cache.get(imageUrl);
            if (cached != null) {
                return cached;
            }
            if (!loading.add(imageUrl)) {
                return null;
            }
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = fetch(imageUrl, imageView);
                synchronized (cache) {
                    loading.remove(imageUrl);
                    if (drawable != null) {
                        cache.put(imageUrl, drawable);
                    }
                }
                if (drawable != null && callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.imageLoaded(drawable, imageView, imageUrl);
                        }
                    });
                }
            }
        }, "AsyncImageLoader");
        t.setDaemon(true);
        t.start();
        return null;
    }

    private static Drawable fetch(String imageUrl, ImageView imageView) {
        InputStream in = null;
        HttpURLConnection http = null;
        try {
            if (imageUrl.contains("://")) {
                URLConnection conn = new URL(imageUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                if (conn instanceof HttpURLConnection) {
                    http = (HttpURLConnection) conn;
                    if (http.getResponseCode() / 100 != 2) {
                        return null;
                    }
                }
                in = conn.getInputStream();
            } else {
                in = new FileInputStream(new File(imageUrl));
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            return imageView != null
                    ? new BitmapDrawable(imageView.getResources(), bitmap)
                    : new BitmapDrawable(android.content.res.Resources.getSystem(), bitmap);
        } catch (Exception e) {
            Log.w("AsyncImageLoader", "cannot load " + imageUrl + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
            if (http != null) {
                http.disconnect();
            }
        }
    }
}
