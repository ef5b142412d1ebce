/*
 * Previews images in one of three modes chosen by the "tag" extra: "file", "http" or "list". The
 * mode decides whether the pager, the checkbox and the right title button are shown. The right
 * button's current label decides what a click does. The Picasso helpers store their target in
 * imageview before loading, and the shared transformation reads that field to scale images down to
 * the view's width. In list mode, the pager adapter serves the views in listview and the page
 * listener records the selected index in posin.
 */
package com.ixvoro.lvyeyuan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.util.CommonClass;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends ActivityBase {
    /**
     * The intent must carry a "tag" extra, because initData calls equals on tag directly.
     */
    private String path = "", tag = "";
    private ViewPager viewPager;
    private List<ImageView> listview = new ArrayList<>();
    private Button btn_left, btn_right;
    private TextView title;
    /**
     * Index of the page currently selected in the pager, updated by MyPageChangeListener.
     */
    private int posin = 0;
    private CheckBox box_img;
    private ImageView imageview;
    private String activityname;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // is set after it, as Android's window API requires.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题栏
        setContentView(R.layout.activity_photo_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        title.setText("预览");

        final String flag = getIntent().getStringExtra("flag");
        if (!TextUtils.isEmpty(flag)) {
            // A "flag" extra relabels the right button; initData runs afterwards, so in "http"
            // mode this label is replaced.
            if (flag.equals("flag")) {
                btn_right.setText("删除");
            }
        }
        btn_right.setOnClickListener(onclick);
        path = getIntent().getStringExtra("path");
        tag = getIntent().getStringExtra("tag");
        activityname = getIntent().getStringExtra("act");

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears each drawable's callback so the drawables no longer point back to their views
        // after the activity is destroyed.
        if (listview.size() > 0) {
            for (int i = 0; i < listview.size(); i++) {
                Drawable drawable = listview.get(i).getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        }
    }


    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        box_img = (CheckBox) findViewById(R.id.box_img);
        box_img.setChecked(true);
        box_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });
    }


    private void initData() {
        // Tags other than these three leave every view in its layout default.
        if (tag.equals("file")) {
            viewPager.setVisibility(View.GONE);
            box_img.setVisibility(View.GONE);
            btn_right.setVisibility(View.GONE);
        } else if (tag.equals("http")) {
            box_img.setVisibility(View.GONE);
            btn_right.setText("保存到本地");
            btn_right.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);

        } else if (tag.equals("list")) {
            btn_right.setVisibility(View.VISIBLE);
            box_img.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setFocusable(true);
            viewPager.setAdapter(new MyPagerAdapter(listview));
            viewPager.setOnPageChangeListener(new MyPageChangeListener());
            // The title starts at the first page and shows "1/N", where N is the number of views
            // in listview.
            title.setText("1" + "/" + listview.size());
        }

    }

    /**
     * 右侧按钮的点击事件
     */
    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The button's label chooses the action; any other label resolves the "act" extra with
            // Class.forName, sets RESULT_OK and finishes, and a class name that cannot be found is
            // logged while the activity stays open.
            if (v == btn_right) {
                try {
                    if (btn_right.getText().toString().equals("保存到本地")) {
                        String sdpath = CommonClass.getTuPianPath() + File.separator + CommonClass.getDateTime2();
                    } else {
                        if (btn_right.getText().toString().equals("删除")) {
                        } else {
                            Intent intent = new Intent(PhotoViewActivity.this, Class.forName(activityname));
                            PhotoViewActivity.this.setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * 按ImageView宽度等比缩放图片
     */
    private Transformation transformation = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {

            // Uses the ImageView most recently passed to withhttp or withpath.
            int targetWidth = imageview.getWidth();


            // A zero-width source is returned unchanged, so the aspect ratio below never divides
            // by zero.
            if (source.getWidth() == 0) {
                return source;
            }

            if (source.getWidth() < targetWidth) {
                //if image width is smaller than ImageView width, don't resize
                return source;
            } else {
                //if image width is not smaller than ImageView width, resize image
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                // A view that has not been laid out reports width 0, and createScaledBitmap
                // rejects zero sizes, so the source is kept.
                if (targetHeight != 0 && targetWidth != 0) {
                    Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                    // Picasso requires the source to be recycled when a different bitmap is
                    // returned, and not otherwise.
                    if (result != source) {
                        // Same bitmap is returned if sizes are the same
                        source.recycle();
                    }
                    return result;
                } else {
                    return source;
                }
            }
        }

        @Override
        public String key() {
            // Fixed key that identifies this transformation in Picasso's request keys.
            return "transformation" + " desiredWidth";
        }
    };

    /**
     * http状态下的加载图片
     *
     * @param context
     * @param path
     * @param image
     */
    private void withhttp(Context context, String path, ImageView image) {
        imageview = image;
        // RGB_565 uses 2 bytes per pixel instead of 4, and the memory policies bypass Picasso's
        // memory cache for both reads and writes; the request is tagged with the mode string.
        Picasso.with(context)
                .load(path)
                .transform(transformation)
                .tag(tag)
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .placeholder(R.drawable.icon_stub)
                .error(R.drawable.icon_error)
                .into(image);
    }

    private void withpath(Context context, String path, ImageView image) {
        imageview = image;
        // Same pipeline as withhttp but from a local file and without a request tag.
        final File temp = new File(path);
        Picasso.with(context)
                .load(temp)
                .transform(transformation)
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .placeholder(R.drawable.icon_stub)
                .error(R.drawable.icon_error)
                .into(image);
    }

    class MyPagerAdapter extends PagerAdapter {

        private List<ImageView> mList;

        public MyPagerAdapter(List<ImageView> mViewList) {
            this.mList = mViewList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            // Returns the entry from listview, which is the same list this adapter was built with,
            // so isViewFromObject's identity check matches the added view.
            return listview.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The net effect is posin = arg0 whenever arg0 is a valid index, e.g. selecting page 2
            // of 5 sets posin to 2.
            for (int i = 0; i < listview.size(); i++) {
                if (i == arg0) {
                    posin = arg0;
                }
            }

        }

    }

}
