/*
 * Turns two kinds of picker result into plain path strings for a SelectCallBack. setSelectImage
 * opens the RxGalleryFinal multi-select image gallery and collects the original path of each
 * chosen item. setSelectFile launches the intent from CommonClass.getFileIntent through
 * ActivityBase.startIntentForResult and resolves the returned Uri with FileUtils.getPath. Both
 * deliver their list later, after the picker returns, and both skip the callback when it is null.
 */
package com.ixvoro.lvyeyuan.Photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.ixvoro.lvyeyuan.ActivityBase;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FuJianUtil {

    /**
     * selectNum caps how many images the gallery lets the user tick; PhotoDialog passes the slots
     * still free in a MyPhotoView.
     */
    public static void setSelectImage(Activity activity, int selectNum, final SelectCallBack selectCallBack) {
        RxGalleryFinal.with(activity)
                .image()
                .multiple()
                .maxSize(selectNum)
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        List<MediaBean> list = imageMultipleResultEvent.getResult();
                        List<String> paths = new ArrayList<>();
                        // Paths keep the order of the gallery's result list, and an empty result
                        // still reaches the callback as an empty list.
                        for (MediaBean bean : list) {
                            paths.add(bean.getOriginalPath());
                        }
                        if (selectCallBack != null) {
                            selectCallBack.onSelect(paths);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                })
                .openGallery();

    }

    /**
     * Only the SystemManager branch starts a picker; with false nothing is launched and the
     * callback is never called.
     */
    public static void setSelectFile(final Activity activity, boolean SystemManager, final SelectCallBack selectCallBack) {
        if (SystemManager) {
            ActivityBase.startIntentForResult(CommonClass.getFileIntent(), new ActivityBase.ActivityResultCallback() {
                @Override
                public void onSuccess(Intent intent) {
                    List<String> paths = new ArrayList<>();
                    // With no data Uri the callback still runs and receives an empty list.
                    if (intent.getData() != null) {
                        Uri uri = intent.getData();
                        String path = FileUtils.getPath(activity, uri);
                        File file = null;
                        // new File throws NullPointerException for a null path, which lands here:
                        // a toast is shown and the callback is skipped.
                        try {
                            file = new File(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ShowDialog.showToast(activity, "文件地址异常");
                            return;
                        }
                        // An empty but non-null path passes the File constructor, so it is caught
                        // here instead, again without calling back.
                        if (TextUtils.isEmpty(path)) {
                            ShowDialog.showToast(activity, "文件选择失败");
                            return;
                        }
                        paths.add(path);
                    }
                    if (selectCallBack != null) {
                        selectCallBack.onSelect(paths);
                    }
                }

                @Override
                public void onError() {

                }
            });

        }
    }

    /**
     * Receives the chosen paths; for the file chooser the list holds at most one entry.
     */
    public interface SelectCallBack {
        void onSelect(List<String> paths);
    }
}
