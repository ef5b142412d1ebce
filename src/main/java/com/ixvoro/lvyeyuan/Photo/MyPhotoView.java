/*
 * Lays out a grid of square photo slots in rows of max_item, where a trailing slot with no path
 * acts as the add button. childList and the child views are kept index-aligned: initAddImg appends
 * a blank holder and its view together, and removeChild drops both at one index. Tapping a blank
 * slot opens PhotoDialog, or TakePhotoCallBack if one is set, and the returned paths fill the last
 * slot through setChildHoler; filling a slot appends a new blank one while below max_count.
 * Tapping a filled slot opens it, the delete icon removes it, and DynamicCallBack hears of fills
 * and removals.
 */
package com.ixvoro.lvyeyuan.Photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoro.lvyeyuan.ActivityBase;
import com.ixvoro.lvyeyuan.R;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.util.GlideUtil;
import com.ixvoro.lvyeyuan.util.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyPhotoView extends ViewGroup {

    private Context context;

    /**
     * Gap in pixels between slots in a row and between the two rows.
     */
    private int SINGLESPACE = 10;

    /**
     * max_count bounds the number of holders, blank add slot included; max_item is how many slots
     * fit in one row.
     */
    private int max_count = 10;
    private int max_item = 5;
    /**
     * Slot edge in pixels; 0 means onMeasure derives it from the width and then stores it here.
     */
    private int imgWidth = 0;
    private boolean IsDelimg;
    private boolean AddImg = true;
    private boolean HideTakePicture;
    private boolean HidePhotoElection;
    private boolean HideRemoveDialog;

    private DynamicCallBack dynamicCallBack;
    private OpenImgCallBack openImgCallBack;
    private TakePhotoCallBack takePhotoCallBack;

    /**
     * One slot: an empty path means the add slot, a GUID marks an image set through
     * setHttpChildHoler with a non-empty guid, and object carries caller data.
     */
    public class ChildHolder {
        public String path;
        public ImageView img_photo;
        public ImageView img_del;
        public String uuid = "";
        public String GUID = "";
        public Object object;

        /**
         * Equality is by uuid alone, which childList.remove and indexOf rely on; the argument is
         * cast, so it must be a ChildHolder.
         */
        @Override
        public boolean equals(Object obj) {
            ChildHolder guid = (ChildHolder) obj;
            if (this.uuid.equals(guid.uuid)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private List<ChildHolder> childList = new ArrayList<ChildHolder>();

    /**
     * Returns only filled holders, so the trailing add slot is left out; the list is new but the
     * holders are shared.
     */
    public List<ChildHolder> getChildList() {
        List<ChildHolder> childHolderList = new ArrayList<>();
        for (ChildHolder childHolder : childList) {
            if (!TextUtils.isEmpty(childHolder.path)) {
                childHolderList.add(childHolder);
            }
        }
        return childHolderList;
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by index within the myphotolist styleable: 3 max_count, 1 imgWidth,
        // 2 max_item, 4 SINGLESPACE, 0 IsDelimg.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.myphotolist);
        max_count = typeArray.getInt(3, 10);
        imgWidth = typeArray.getInt(1, 0);
        max_item = typeArray.getInt(2, 5);
        SINGLESPACE = typeArray.getInt(4, 10);
        IsDelimg = typeArray.getBoolean(0, true);
        typeArray.recycle();
        // A new view gets its first blank add slot here, provided max_count is above 0.
        initAddImg();

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Children are placed left to right; the first max_item go in the top row and the rest
        // start a second row. With padding 0, imgWidth 100 and SINGLESPACE 10, child 4 sits at
        // x=440 and child 5 wraps to x=0, y=110. Children past 2*max_item keep extending the
        // second row to the right.
        int Layerwidth = getPaddingLeft();
        int LayerHeight = getPaddingTop();

        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            if (j < max_item) {
                child.layout(Layerwidth, LayerHeight, Layerwidth + imgWidth, LayerHeight + imgWidth);
            } else {
                if (j == max_item) {
                    LayerHeight = getPaddingTop() + imgWidth + SINGLESPACE;
                    Layerwidth = getPaddingLeft();
                }
                child.layout(Layerwidth, LayerHeight, Layerwidth + imgWidth, LayerHeight + imgWidth);
            }
            Layerwidth = imgWidth + Layerwidth + SINGLESPACE;
        }

        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is the given size; the slots share what is left after both paddings.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int imgsize = 0;
        // With no fixed size, the free width is shared by max_item slots and max_item-1 gaps:
        // width 560, no padding, gap 10 and 5 per row give (560-40)/5 = 104.
        if (imgWidth == 0) {
            imgsize = (width - getPaddingLeft() - getPaddingRight() - SINGLESPACE * (max_item - 1)) / max_item;
        } else {
            imgsize = imgWidth;
        }
        int height = 0;
        // Height allows for two rows as soon as there are more children than fit in one row,
        // otherwise for one.
        if (getChildCount() > max_item) {
            height = imgsize * 2 + getPaddingTop() + getPaddingBottom() + SINGLESPACE;
        } else {
            height = imgsize + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);

        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(imgsize, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(imgsize, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }

        // The first computed size is cached in imgWidth, so later passes and onLayout reuse it
        // even if the width changes.
        if (imgWidth <= 0) {
            imgWidth = imgsize;
        }

    }

    private void initAddImg() {
        // No blank slot is added once max_count holders exist or when AddImg is off; otherwise a
        // blank holder with a fresh uuid and its view are appended at the same index.
        if (childList.size() < max_count) {
            if (AddImg) {
                View view = LayoutInflater.from(context).inflate(R.layout.base_myphotoview_item, null);
                LinearLayout lin_photo = view.findViewById(R.id.lin_photo);
                // Without delete icons the item's inner padding is removed.
                if (!IsDelimg) {
                    lin_photo.setPadding(0, 0, 0, 0);
                }
                ImageView img_photo = view.findViewById(R.id.img_photo);
                ImageView img_del = view.findViewById(R.id.img_del);
                img_photo.setOnClickListener(onImgclk);
                img_del.setOnClickListener(onImgclk);
                ChildHolder childHolder = new ChildHolder();
                childHolder.img_photo = img_photo;
                childHolder.img_del = img_del;
                childHolder.uuid = UUID.randomUUID().toString();
                childList.add(childHolder);
                addView(view);
            }
        }
    }

    /**
     * Shared by every slot's photo and delete icons; the loop finds the holder whose view was
     * clicked.
     */
    OnClickListener onImgclk = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < childList.size(); i++) {
                final ChildHolder holder = childList.get(i);
                if (holder.img_photo == v) {
                    // A blank slot starts adding: TakePhotoCallBack takes over if set, otherwise
                    // PhotoDialog asks for images.
                    if (TextUtils.isEmpty(holder.path)) {
                        if (takePhotoCallBack != null) {
                            takePhotoCallBack.takePhoto(getId(), holder, i);
                        } else {
                            PhotoDialog photoDialog = new PhotoDialog(context) {
                                @Override
                                protected void onPaths(List<String> paths) {
                                    // Each path goes into whatever is last in childList at that
                                    // moment. A successful fill appends a new blank slot, so the
                                    // next path lands there, while a rejected path leaves the same
                                    // slot for the next one.
                                    for (String path : paths) {
                                        setChildHoler(path, getChildHolder());
                                    }
                                }
                            };
                            photoDialog.setHideTakePicture(HideTakePicture);
                            photoDialog.setHidePhotoElection(HidePhotoElection);
                            // Limits the gallery to the free slots: max_count 10 with 3 filled
                            // allows 7.
                            photoDialog.setSelectNumber(max_count - getChildList().size());
                            photoDialog.show();
                        }
                    } else {
                        if (openImgCallBack != null) {
                            openImgCallBack.openImg(getId(), holder, i);
                        } else {
                            Bundle bundle = new Bundle();
                            // Only paths without a GUID are passed, serialised to JSON under
                            // pathlist.
                            bundle.putString("pathlist", GsonUtil.GsonString(getImages()));
                            ActivityBase.startActivityForResult(PhotoLookActivity.class, bundle, false);
                        }
                    }
                }
                if (holder.img_del == v) {
                    if (HideRemoveDialog) {
                        // The index is looked up again rather than taking i, because the holder's
                        // position can shift, for instance before the confirm dialog is answered.
                        removeChild(holder, childList.indexOf(holder));
                        return;
                    } else {
                        ShowDialog.showTwoBtn(context, "删除图片", "确定删除图片吗？", "确定", "取消", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickpos() {
                                removeChild(holder, childList.indexOf(holder));
                            }

                            @Override
                            public void Clickneg() {

                            }
                        });
                    }
                }
            }
        }
    };

    public void setHideTakePicture(boolean hideTakePicture) {
        HideTakePicture = hideTakePicture;
    }

    public void setHidePhotoElection(boolean hidePhotoElection) {
        HidePhotoElection = hidePhotoElection;
    }

    public void setHideRemoveDialog(boolean hideRemoveDialog) {
        HideRemoveDialog = hideRemoveDialog;
    }

    public int getViewId() {
        return getId();
    }

    public void clear() {
        // Remove from the end so that shifting indices do not skip entries
        for (int i = childList.size() - 1; i >= 0; i--) {
            final ChildHolder holder = childList.get(i);
            removeChild(holder, i);
        }
    }

    /**
     * The view is removed only if the holder was in the list, which keeps the two aligned, but
     * DynamicCallBack is told either way. Afterwards a blank slot is appended if the list became
     * empty, or if the last holder is filled and room remains, as after deleting from a full grid.
     */
    private void removeChild(ChildHolder holder, int index) {
        if (childList.remove(holder)) {
            removeViewAt(index);
        }
        if (dynamicCallBack != null) {
            dynamicCallBack.removeImg(holder);
        }
        if (childList.size() == 0) {
            initAddImg();
        } else {
            if (childList.size() < max_count) {
                if (!TextUtils.isEmpty(childList.get(childList.size() - 1).path)) {
                    initAddImg();
                }
            }
        }
    }

    /**
     * Returns the last holder, normally the blank add slot, and creates one if the list is empty.
     * If no holder can be made, as with AddImg off, the lookup at index -1 throws and null is
     * returned.
     */
    public ChildHolder getChildHolder() {
        try {
            if (childList.size() == 0) {
                initAddImg();
            }
            return childList.get(childList.size() - 1);
        } catch (Exception e) {
            return null;
        }
    }

    public void setImgmax_count(int max_count) {
        this.max_count = max_count;
    }

    public void setDelimg(boolean delimg) {
        IsDelimg = delimg;
    }

    public void setAddImg(boolean addImg) {
        AddImg = addImg;
    }

    /**
     * When is is false, max_count shrinks to the number of images, so no blank add slot follows
     * once they are set. Three images fill the first slot and two appended ones, and a size of 3
     * is then no longer below 3.
     */
    public void setHttpImage(List<String> images, boolean is) {
        if (!is) {
            setImgmax_count(images.size());
        }
        for (String path : images) {
            setHttpChildHoler(path, "");
        }
    }

    /**
     * Fills the current last slot with an image loaded through GlideUtil, records guid and object,
     * and appends a new blank slot if room remains; the path is not checked as a local file.
     */
    public void setHttpChildHoler(String path, String guid, Object object) {
        ChildHolder holder = getChildHolder();
        holder.path = path;
        holder.GUID = guid;
        holder.object = object;
        GlideUtil.getInstance(context).withNo(path, holder.img_photo);
        if (IsDelimg) {
            holder.img_del.setVisibility(View.VISIBLE);
        } else {
            holder.img_del.setVisibility(View.GONE);
        }
        if (dynamicCallBack != null) {
            dynamicCallBack.addImg(holder);
        }
        if (childList.size() < max_count) {
            if (!TextUtils.isEmpty(childList.get(childList.size() - 1).path)) {
                initAddImg();
            }
        }
    }

    /**
     * Same as the three-argument form, but leaves object untouched.
     */
    public void setHttpChildHoler(String path, String guid) {
        ChildHolder holder = getChildHolder();
        holder.path = path;
        holder.GUID = guid;
        GlideUtil.getInstance(context).withNo(path, holder.img_photo);
        if (IsDelimg) {
            holder.img_del.setVisibility(View.VISIBLE);
        } else {
            holder.img_del.setVisibility(View.GONE);
        }
        if (dynamicCallBack != null) {
            dynamicCallBack.addImg(holder);
        }
        if (childList.size() < max_count) {
            if (!TextUtils.isEmpty(childList.get(childList.size() - 1).path)) {
                initAddImg();
            }
        }
    }

    public void setImagePath(String path) {
        setChildHoler(path, getChildHolder());
    }


    /**
     * Accepts only a non-empty path to an existing file. A rejected path shows a toast, leaves the
     * holder blank and does not notify DynamicCallBack.
     */
    public void setChildHoler(String path, ChildHolder holder) {
        if (TextUtils.isEmpty(path)) {
            ShowDialog.showToast(context, "图片地址错误，请重新添加！");
            return;
        } else {
            if (!new File(path).exists()) {
                ShowDialog.showToast(context, "图片不存在，请重新添加！");
                return;
            }
            holder.path = path;
            setImgsrc(holder);
            if (dynamicCallBack != null) {
                dynamicCallBack.addImg(holder);
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, which calculateInSampleSize
     * turns into a subsampling factor, and the second decodes the reduced bitmap for the slot.
     */
    private void setImgsrc(ChildHolder holder) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(holder.path, options);
        options.inSampleSize = calculateInSampleSize(options, imgWidth, imgWidth);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(holder.path, options);
        holder.img_photo.setImageBitmap(bitmap);
        if (IsDelimg) {
            holder.img_del.setVisibility(View.VISIBLE);
        } else {
            holder.img_del.setVisibility(View.GONE);
        }
        if (childList.size() < max_count) {
            if (!TextUtils.isEmpty(childList.get(childList.size() - 1).path)) {
                initAddImg();
            }
        }
    }

    /**
     * Collects the paths of filled slots that have no GUID, in slot order; getGuid below returns
     * the GUIDs of the other filled slots.
     */
    public List<String> getImages() {
        List<String> list = new ArrayList<>();
        for (ChildHolder childHolder : childList) {
            if (!TextUtils.isEmpty(childHolder.path)) {
                if (TextUtils.isEmpty(childHolder.GUID)) {
                    list.add(childHolder.path);
                }
            }
        }
        return list;
    }

    public List<String> getGuid() {
        List<String> list = new ArrayList<>();
        for (ChildHolder childHolder : childList) {
            if (!TextUtils.isEmpty(childHolder.path)) {
                if (!TextUtils.isEmpty(childHolder.GUID)) {
                    list.add(childHolder.GUID);
                }
            }
        }
        return list;
    }

    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image fits. A
     * 4000x3000 image for a 104-pixel slot gives round(28.8)=29 and round(38.5)=38, so 29.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中较小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public void setOpenImgCallBack(OpenImgCallBack openImgCallBack) {
        this.openImgCallBack = openImgCallBack;
    }

    public void setTakePhotoCallBack(TakePhotoCallBack takePhotoCallBack) {
        this.takePhotoCallBack = takePhotoCallBack;
    }

    public void setDynamicCallBack(DynamicCallBack dynamicCallBack) {
        this.dynamicCallBack = dynamicCallBack;
    }

    /**
     * Told of each slot filled by setChildHoler or setHttpChildHoler and of each removal,
     * including removal of a blank add slot during clear.
     */
    public interface DynamicCallBack {
        void addImg(MyPhotoView.ChildHolder holder);

        void removeImg(MyPhotoView.ChildHolder holder);
    }

    public interface OpenImgCallBack {
        void openImg(int MyPhotoViewId, MyPhotoView.ChildHolder holder, int index);
    }

    public interface TakePhotoCallBack {
        void takePhoto(int MyPhotoViewId, MyPhotoView.ChildHolder holder, int index);
    }
}
