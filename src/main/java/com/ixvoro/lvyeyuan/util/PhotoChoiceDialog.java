/*
 * Full-screen dialog that cannot be cancelled and previews a photo file. onCreate reads the EXIF
 * rotation on the main thread. A background thread then decodes a downsampled bitmap, rotates it
 * upright, and messages a Handler that hides the loading text and shows the image. The bitmap and
 * degree fields are shared between the worker thread and the handler callback. Both buttons only
 * dismiss the dialog.
 */
package com.ixvoro.lvyeyuan.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.R;

import java.io.IOException;

/**
 * 图片选择对话框
 *
 */

public class PhotoChoiceDialog extends Dialog {

    private Activity activity;
    private Button btn_cancle, btn_ok;
    private ImageView iv_photo;
    private TextView tv_load;
    private String photoPath;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there, where the views can be
     * updated.
     */
    Handler handler;
    Thread loadThread;

    Bitmap bitmap;
    int degree;

    public PhotoChoiceDialog(Activity activity,String photoPath) {
        super(activity, R.style.Dialog_Fullscreen);
        this.activity = activity;
        this.photoPath=photoPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_choice_dialog);

        // Back and outside touches do not close the dialog; only the two buttons do.
        setCancelable(false);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        tv_load = (TextView) findViewById(R.id.tv_load);
        tv_load.setVisibility(View.VISIBLE);
        // Read before the worker starts, so the worker only uses the stored degree.
        degree=readPictureDegree(photoPath);
        loadThread= new Thread(new Runnable(){
            @Override
            public void run() {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
                // This first pass fills outWidth and outHeight without allocating pixel memory.
                BitmapFactory.decodeFile(photoPath, opts);
                // 压缩图片
                float sample = 1.0f;
                float max = 0.0f;
                try {
                    max = opts.outHeight < opts.outWidth ? opts.outHeight : opts.outWidth;
                    // Example: for a 3000x4000 photo, the shorter side 3000 divided by 640 is
                    // 4.69, truncated to 4, so the image decodes at about 750x1000. A shorter side
                    // under 640 gives 0, which is raised to 1 below.
                    sample = (int) (max / 640f);
                } catch (Exception e) {
                    e.printStackTrace();
                    sample = 1;
                }
                //缩放的比例
                opts.inSampleSize = (int) (sample < 1.0f ? 1.0f : sample);
                opts.inJustDecodeBounds = false;
                //注意这次要把options.inJustDecodeBounds 设为 false,这次图片是要读取出来的。
                bitmap = BitmapFactory.decodeFile(photoPath, opts);


                Matrix matrix = new Matrix();
                if (degree!= 0){
                    matrix.postRotate(degree);
                }
                if (bitmap != null) {
                    // Rotates by the EXIF degree with filtering. A null decode result skips this
                    // step, and the view is then set to null.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                // handler is assigned below but before loadThread.start(), so that order must stay
                // for this call to find it.
                handler.sendEmptyMessage(0);
            }});

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                tv_load.setVisibility(View.GONE);
                iv_photo.setImageBitmap(bitmap);
                return false;
            }
        });

        loadThread.start();

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    /**
     * Maps the EXIF orientation to clockwise degrees 90, 180 or 270. Any other value, and any
     * unreadable file, gives 0.
     */
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
