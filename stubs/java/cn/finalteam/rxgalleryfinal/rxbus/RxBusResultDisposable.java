// Stand-in for RxGalleryFinal's cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable (a library no
// registry serves). The subscriber a caller hands to RxGalleryFinal.subscribe: onEvent gets the pick
// result, then onComplete. An exception thrown by onEvent is caught and logged, as a subscriber's
// error would be, and onComplete is not called.
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

public abstract class RxBusResultDisposable<T> {

    public RxBusResultDisposable() {
    }

    protected abstract void onEvent(T t) throws Exception;

    public void onComplete() {
    }

    /** Delivers one result: onEvent, then onComplete (used by RxGalleryFinal). */
    public final void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            Log.w("RxGalleryFinal", "result subscriber failed", e);
            return;
        }
        onComplete();
    }
}
