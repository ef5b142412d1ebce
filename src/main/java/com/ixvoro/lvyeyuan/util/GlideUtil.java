/*
 * Lazily created singleton that loads images into an ImageView through Glide, with a stub
 * placeholder and an error drawable. A null or empty-string path is ignored. withNo skips Glide's
 * memory and disk caches, and with keeps Glide's default caching.
 */
package com.ixvoro.lvyeyuan.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvoro.lvyeyuan.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * description: glide图片加载
 *
 */

public class GlideUtil {
    //设置单例模式
    private static GlideUtil Instance;
    private static Context mcontext;

    public static GlideUtil getInstance(Context tcontext) {
        // The context is replaced on every call, so loads use whichever context the most recent
        // getInstance call passed.
        mcontext=tcontext;
        if (Instance == null) {
            synchronized (GlideUtil.class) {
                if (Instance == null) {
                    Instance = new GlideUtil();
                }
            }
        }
        return Instance;
    }

    /**
     * Fetches fresh each time, because the request bypasses both the memory cache and the disk
     * cache.
     */
    public <T> void withNo(T path, ImageView imageView) {
        // Returns without touching the view, so the view keeps whatever image it already showed.
        if (path == null) {
            return;
        }
        if (path instanceof String) {
            String s  = (String) path;
            if (TextUtils.isEmpty(s)) {
                return;
            }
        }

        //不使用内存缓存和磁盘缓存
        Glide.with(mcontext)
                .load(path)
                .placeholder(R.drawable.icon_stub)
                .error(R.drawable.icon_error)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    public <T> void with(T path, ImageView imageView) {
        if (path == null) {
            return;
        }
        if (path instanceof String) {
            String s  = (String) path;
            if (TextUtils.isEmpty(s)) {
                return;
            }
        }

        // Same request as withNo, but with Glide's default memory and disk caching.
        Glide.with(mcontext)
                .load(path)
                .placeholder(R.drawable.icon_stub)
                .error(R.drawable.icon_error)
                .into(imageView);
    }


}
