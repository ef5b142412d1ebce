// Stand-in for RxGalleryFinal's cn.finalteam.rxgalleryfinal.RxGalleryFinal (a library no registry
// serves), the photo-picker screen. The picker is device UI and there is none here: openGallery()
// only records the request as the open picker. It delivers a result only when one is handed in through
// the static deliverSelection(String...) (e.g. by a test), which plays the user picking those files:
// the open picker's subscriber gets an ImageMultipleResultEvent with them (at most maxSize), then
// onComplete. Nothing is delivered otherwise.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import java.util.ArrayList;
import java.util.List;

public class RxGalleryFinal {

    /** The picker opened last and not yet answered. */
    private static RxGalleryFinal openPicker;

    private final Context context;
    private boolean image;
    private boolean multiple;
    private int maxSize;
    private ImageLoaderType imageLoaderType;
    private RxBusResultDisposable<ImageMultipleResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** Pick images. */
    public RxGalleryFinal image() {
        this.image = true;
        return this;
    }

    /** Allow picking several files. */
    public RxGalleryFinal multiple() {
        this.multiple = true;
        return this;
    }

    /** Most files one pick may return (0 or less: no limit). */
    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        this.imageLoaderType = type;
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    /** Opens the picker: it waits for a pick (see deliverSelection). */
    public void openGallery() {
        synchronized (RxGalleryFinal.class) {
            openPicker = this;
        }
    }

    /**
     * Plays the user picking these files in the open picker, which then closes. Runs on the main
     * thread (directly when called on it, otherwise posted). Returns false when no picker is open.
     */
    public static boolean deliverSelection(String... paths) {
        final RxGalleryFinal picker;
        synchronized (RxGalleryFinal.class) {
            picker = openPicker;
            openPicker = null;
        }
        if (picker == null) {
            return false;
        }
        final List<MediaBean> beans = new ArrayList<MediaBean>();
        if (paths != null) {
            for (String p : paths) {
                if (picker.maxSize > 0 && beans.size() >= picker.maxSize) {
                    break;
                }
                if (!picker.multiple && beans.size() >= 1) {
                    break;
                }
                MediaBean bean = new MediaBean();
                bean.setOriginalPath(p);
                beans.add(bean);
            }
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (picker.subscriber != null) {
                    picker.subscriber.onNext(new ImageMultipleResultEvent(beans));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
        return true;
    }
}
