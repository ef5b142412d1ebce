/*
 * Dialog shown at the bottom of the screen that offers three sources of images: camera, gallery
 * and a file chooser. It hands whatever paths the chosen source returns to the abstract onPaths
 * that a subclass supplies. The Hide flags must be set before the first show, because onCreate
 * runs inside that show and reads them to set each row's visibility. Each option dismisses the
 * dialog, checks a runtime permission and then starts its picker, whose result arrives later
 * through a callback.
 */
package com.ixvoro.lvyeyuan.Photo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.ActivityBase;
import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotoDialog extends Dialog implements View.OnClickListener {


    private LinearLayout mLinManager;
    private TextView mTvOpen;
    private TextView mTvFile;
    private TextView mTvManager;
    /**
     * Used for resources and permission checks, and cast to Activity for the permission requests
     * and pickers, so it must be an Activity.
     */
    private Context context;
    private boolean HideTakePicture = false;
    private boolean HidePhotoElection = false;
    /**
     * The file-chooser row stays hidden unless this is cleared, and SystemManager must also be set
     * for that row to launch anything.
     */
    private boolean HideManagerElection = true;
    private boolean SystemManager =false ;
    /**
     * Upper bound handed to the gallery; MyPhotoView sets it to its free slot count.
     */
    private int SelectNumber = 10;

    public PhotoDialog(Context context) {
        super(context, R.style.bottom_dialog);
        this.context = context;
    }

    @Override
    public void show() {
        // super.show comes first so that onCreate has run and the row views exist before
        // performClick or the window settings below.
        super.show();

        try {
            // With exactly one of the two main rows visible, the dialog is skipped: it is closed
            // at once and that row's action runs as if tapped.
            if (!HideTakePicture && HidePhotoElection){
                dismiss();
                mTvOpen.performClick();
                return;
            }
            if (HideTakePicture && !HidePhotoElection){
                dismiss();
                mTvFile.performClick();
                return;
            }
            int height;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            height = dm.heightPixels;
            // Otherwise the window is stretched to full width and pinned to the bottom of the
            // screen.
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_photo_dialog);
        mTvOpen = (TextView) findViewById(R.id.tv_open);
        mTvFile = (TextView) findViewById(R.id.tv_file);
        mLinManager = (LinearLayout) findViewById(R.id.lin_manager);
        mTvManager = (TextView) findViewById(R.id.tv_manager);
        mTvOpen.setOnClickListener(this);
        mTvFile.setOnClickListener(this);
        mTvManager.setOnClickListener(this);

        mTvOpen.setVisibility(HideTakePicture ? View.GONE : View.VISIBLE);
        mTvFile.setVisibility(HidePhotoElection ? View.GONE : View.VISIBLE);
        mLinManager.setVisibility(HideManagerElection ? View.GONE : View.VISIBLE);
    }


    public void setHideTakePicture(boolean hideTakePicture) {
        HideTakePicture = hideTakePicture;
    }

    public void setHidePhotoElection(boolean hidePhotoElection) {
        HidePhotoElection = hidePhotoElection;
    }

    public void setSelectNumber(int selectNumber) {
        SelectNumber = selectNumber;
    }

    public void setHideManagerElection(boolean hideManagerElection) {
        HideManagerElection = hideManagerElection;
    }

    public void setSystemManager(boolean systemManager) {
        SystemManager = systemManager;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before any branch runs, so it never stays open over the camera or
        // the pickers.
        dismiss();
        if (v == mTvOpen) {
            // A denied permission is only requested, with request code 0, and this branch then
            // ends without starting the camera.
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 0);
            } else {
                // The target path is fixed before launching, and on success it is passed to
                // onPaths as is, without reading the returned intent.
                final String path = CommonClass.getPhotoPath() + "/" + CommonClass.getDateTime2() + ".jpg";
                ActivityBase.startIntentForResult(CommonClass.getPhotoIntent(context, path), new ActivityBase.ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent intent) {
                        List<String> paths = new ArrayList<>();
                        paths.add(path);
                        onPaths(paths);
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }
        if (v == mTvFile) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                // Gallery selection returns up to SelectNumber paths in one onPaths call.
                FuJianUtil.setSelectImage((Activity) context, SelectNumber, new FuJianUtil.SelectCallBack() {
                    @Override
                    public void onSelect(List<String> paths) {
                        onPaths(paths);
                    }
                });
            }
        }
        if (v == mTvManager) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                // The file chooser yields at most one path, and only when SystemManager is true.
                FuJianUtil.setSelectFile((Activity) context, SystemManager, new FuJianUtil.SelectCallBack() {
                    @Override
                    public void onSelect(List<String> paths) {
                        onPaths(paths);
                    }
                });
            }
        }
    }

    /**
     * Receives the paths from whichever source ran; it is called on the picker's result, after the
     * dialog has been dismissed.
     */
    protected abstract void onPaths(List<String> paths);

}
