/*
 * Shows a form pre-filled from Intent extras for an existing retailer record and posts the edited
 * record to the SaveRetailer service with IsAdd set to "0". initView copies the extras into
 * fields, checkboxes and photo previews. The shared onClick listener then routes every tap, and
 * each checkbox tap keeps one string field in step with that box. Photos return through
 * onActivityResult: the shop photo is encoded locally, while the business-licence and ID-card
 * photos are uploaded and checked by initPhoto before they count. initSave validates the form,
 * joins the checkbox strings into comma lists, builds jsonInfo and runs the XiuGaiLss task, which
 * closes the screen with RESULT_OK on success.
 */
package com.ixvoro.lvyeyuan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ChoicePhotoDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FuZeUser;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.FileUtils;
import com.ixvoro.lvyeyuan.util.GlideUtil;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.ZdyEditText;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 零售商修改
 */
public class XiuGaiLssActivity extends ActivityBase {
    /**
     * Tapping this field opens a picker screen. Its text is the chosen name and its tag the chosen
     * ID, which initSave sends as MyManagerID, or "0" when the tag is null.
     */
    private EditText mEtFzywy;
    /**
     * The three view buttons keep, in their tag, the path or URL of the photo now shown. A
     * non-null tag is what marks a photo as present for both the viewer and the long-click delete.
     */
    private Button btn_left, btn_right, btn_ck, btn_xglss_yyzz, btn_xglss_sfz;
    private TextView tv_saletype, title, tv_lastUpdateTime;

    private EditText et_dh, et_xglss_bydh, et_dp, et_name, et_xe, et_fgmj, et_saleprice, et_birthday, et_qt;
    private ZdyEditText zet_wz;
    Gson gson;

    private ImageView iv_dpzp, iv_xglss_yyzz, iv_xglss_sfzzp;

    /**
     * Filled from the launching Intent in initView. initSave later overwrites xiugaiLocation with
     * the address field's text, and updateTime is sent back unchanged as LastUpdateTime.
     */
    private String lssID, xiugaiName, xiugaiPhone, byxiugaiPhone, xiugaiDp, xiugaiLocation, updateTime,
            xiugaiZycp, xiugaiFgmj, xiugaiXe, xiugaiMainZw, location;
    private String dp, name, xe, phone, fgmj;
    /**
     * These start as empty strings, but initView replaces them with Intent extras, which may be
     * null. ProductUnit then falls back to 袋装, and salePrice falls back to "0" in initSave.
     */
    private String wdID = "", ProductUnit = "", salePrice = "";

    private CheckBox cb_dd, cb_gs, cb_hs, cb_qt, cb_sc, cb_sd, cb_xm, cb_ym, cb_td,
            cb_ds, cb_yls, cb_bml, cb_ylm, cb_ylb, cb_ktl, cb_BR, cb_bj, cb_ccj, cb_zyj;

    /**
     * One string per checkbox: it holds the matching resource string while the box is checked and
     * is empty otherwise. initSave concatenates these fields with no separator, so their order in
     * those expressions sets the order of the lists sent.
     */
    private String xm = "", sd = "", ym = "", hs = "", dd = "", sc = "", gs = "", qt = "",
            td = "", ds = "", yls = "", bml = "", BR = "", bj = "", ccj = "", zyj = "",
            ylm = "", ylb = "", ktl = "", birthday = "";
    /**
     * Joined lists built by initSave, each with its last character removed.
     */
    private String newZycp, newMainZW;
    /**
     * Filled once in initView by splitting the comma-separated extras; they are used only to set
     * the starting checkbox states.
     */
    private List<String> mainZwList = new ArrayList<String>();
    private List<String> zycpList = new ArrayList<String>();
    /**
     * Created in initVariable and shown only by XiuGaiLss while a save is running.
     */
    private LoadingDialog progressDialog;

    /**
     * Links each photo ImageView to the button that opens the viewer for that photo.
     */
    private Map<ImageView, Button> view_map = new HashMap<ImageView, Button>();
    /**
     * Request codes 101, 102 and 103 are used when starting the picker or camera, and again in
     * onActivityResult to find the target ImageView. They must stay distinct from each other and
     * from 1111, the location request.
     */
    private Map<ImageView, Integer> code_map = new HashMap<ImageView, Integer>();
    /**
     * Value sent for each photo. It is "" until a new photo is accepted, then the encoded image
     * for the shop photo, or the first '@' part of the upload reply for the other two. Deleting a
     * photo removes its entry, so get returns null.
     */
    private Map<ImageView, String> view_photo = new HashMap<ImageView, String>();

    /**
     * The date format and the calendar are shared by the birthday picker. The calendar keeps the
     * last parsed or picked date, so the dialog reopens on it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Calendar calendar = Calendar.getInstance();

    //修改零售商
    XiuGaiLss xiugaiLss;
    /**
     * xzLocationDu starts as the latAndLonLocation extra. It is replaced by "longitude,latitude"
     * only when the location screen returns both parts.
     */
    private String xzLocationDu, xzLatitude, xzLongitude;
    /**
     * Path of the photo being handled. It is set before the camera starts, or from the gallery
     * result's Uri, and read again when the image is shown and stored.
     */
    private String openPhoto = "";
    /**
     * Numbers returned by the verification calls. Each is reset to empty before a new check and
     * stays empty if that check fails.
     */
    private String YYZZNumber = "";
    private String SFZNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and setFeatureInt after it;
        // otherwise the custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_xiu_gai_lss);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        title.setText("修改零售商");
        btn_right.setText("完成");

        // Both title buttons share the onClick listener: btn_left closes the screen and btn_right
        // starts initSave.
        btn_left.setOnClickListener(onClick);
        btn_right.setOnClickListener(onClick);

        initVariable();
        initView();
    }

    /**
     * Creates the Gson instance and the loading dialog that XiuGaiLss shows during a save.
     */
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);

    }


    /**
     * Binds views, registers listeners and copies the Intent extras into fields and widgets. The
     * three photo maps must be filled before the preview loop further down, because that loop
     * walks view_map to show photos whose URL came in.
     */
    private void initView() {
        this.mEtFzywy = findViewById(R.id.et_fzywy);
        iv_dpzp = (ImageView) findViewById(R.id.iv_xglss_dpzp);    //店铺照片
        iv_xglss_yyzz = (ImageView) findViewById(R.id.iv_xglss_yyzz);//营业执照照片
        iv_xglss_sfzzp = (ImageView) findViewById(R.id.iv_xglss_sfzzp);//身份证照片
        btn_ck = (Button) findViewById(R.id.btn_xglss_ck);
        btn_xglss_yyzz = (Button) findViewById(R.id.btn_xglss_yyzz);
        btn_xglss_sfz = (Button) findViewById(R.id.btn_xglss_sfz);
        iv_xglss_yyzz.setOnClickListener(onClick);
        iv_xglss_sfzzp.setOnClickListener(onClick);
        btn_xglss_yyzz.setOnClickListener(onClick);
        btn_xglss_sfz.setOnClickListener(onClick);
        // A long click on any of the three images offers to delete the photo shown there.
        iv_dpzp.setOnLongClickListener(onLongClickListener);
        iv_xglss_yyzz.setOnLongClickListener(onLongClickListener);
        iv_xglss_sfzzp.setOnLongClickListener(onLongClickListener);

        view_map.put(iv_dpzp, btn_ck);
        view_map.put(iv_xglss_yyzz, btn_xglss_yyzz);
        view_map.put(iv_xglss_sfzzp, btn_xglss_sfz);

        code_map.put(iv_dpzp, 101);
        code_map.put(iv_xglss_yyzz, 102);
        code_map.put(iv_xglss_sfzzp, 103);

        // Each photo starts with an empty value, and that value is what initSave sends when the
        // user leaves the photo untouched.
        view_photo.put(iv_dpzp, "");
        view_photo.put(iv_xglss_yyzz, "");
        view_photo.put(iv_xglss_sfzzp, "");

        et_dh = (EditText) findViewById(R.id.et_xglss_dh);
        et_xglss_bydh = (EditText) findViewById(R.id.et_xglss_bydh);
        et_dp = (EditText) findViewById(R.id.et_xglss_dp);
        et_fgmj = (EditText) findViewById(R.id.et_xglss_fgmj);
        et_name = (EditText) findViewById(R.id.et_xglss_name);
        et_xe = (EditText) findViewById(R.id.et_xglss_xe);
        et_saleprice = (EditText) findViewById(R.id.et_xglss_saleprice);
        tv_saletype = (TextView) findViewById(R.id.tv_xglss_type);

        zet_wz = (ZdyEditText) findViewById(R.id.et_xglss_wz);
        cb_dd = (CheckBox) findViewById(R.id.cb_xglss_dd);
        cb_gs = (CheckBox) findViewById(R.id.cb_xglss_gs);
        cb_hs = (CheckBox) findViewById(R.id.cb_xglss_hs);
        cb_qt = (CheckBox) findViewById(R.id.cb_xglss_qt);
        cb_sc = (CheckBox) findViewById(R.id.cb_xglss_sc);
        cb_sd = (CheckBox) findViewById(R.id.cb_xglss_sd);
        cb_xm = (CheckBox) findViewById(R.id.cb_xglss_xm);
        cb_ym = (CheckBox) findViewById(R.id.cb_xglss_ym);
        cb_td = (CheckBox) findViewById(R.id.cb_xglss_td);
        cb_ds = (CheckBox) findViewById(R.id.cb_xglss_ds);
        cb_yls = (CheckBox) findViewById(R.id.cb_xglss_yls);
        cb_bml = (CheckBox) findViewById(R.id.cb_xglss_bml);
        cb_ylm = (CheckBox) findViewById(R.id.cb_xglss_ylm);
        cb_ylb = (CheckBox) findViewById(R.id.cb_xglss_ylb);
        cb_ktl = (CheckBox) findViewById(R.id.cb_xglss_ktl);
        cb_BR = (CheckBox) findViewById(R.id.cb_xglss_br);
        cb_bj = (CheckBox) findViewById(R.id.cb_xglss_bj);
        cb_ccj = (CheckBox) findViewById(R.id.cb_xglss_ccj);
        cb_zyj = (CheckBox) findViewById(R.id.cb_xglss_zyj);
        et_qt = (EditText) findViewById(R.id.et_xglss_qt);
        et_birthday = (EditText) findViewById(R.id.et_xglss_birthday);
        tv_lastUpdateTime = (TextView) findViewById(R.id.tv_xglss_scgxsj);

        // TYPE_NULL keeps the soft keyboard away. The address is set only from the location screen
        // and the birthday only from the date picker, both opened by a click.
        zet_wz.setInputType(InputType.TYPE_NULL);
        et_birthday.setInputType(InputType.TYPE_NULL);

        et_birthday.setOnClickListener(onClick);
        iv_dpzp.setOnClickListener(onClick);
        tv_saletype.setOnClickListener(onClick);
        mEtFzywy.setOnClickListener(onClick);
        zet_wz.setOnClickListener(onClick);
        btn_ck.setOnClickListener(onClick);
        cb_dd.setOnClickListener(onClick);
        cb_gs.setOnClickListener(onClick);
        cb_hs.setOnClickListener(onClick);
        cb_qt.setOnClickListener(onClick);
        cb_sc.setOnClickListener(onClick);
        cb_sd.setOnClickListener(onClick);
        cb_xm.setOnClickListener(onClick);
        cb_ym.setOnClickListener(onClick);
        cb_yls.setOnClickListener(onClick);
        cb_bml.setOnClickListener(onClick);
        cb_BR.setOnClickListener(onClick);
        cb_bj.setOnClickListener(onClick);
        cb_ccj.setOnClickListener(onClick);
        cb_zyj.setOnClickListener(onClick);
        cb_td.setOnClickListener(onClick);
        cb_ds.setOnClickListener(onClick);
        cb_ylm.setOnClickListener(onClick);
        cb_ylb.setOnClickListener(onClick);
        cb_ktl.setOnClickListener(onClick);

        //获取传值
        Intent intent = getIntent();
        // The manager ID is kept in the field's tag rather than its text, and the picker result
        // replaces both.
        String managerName = intent.getStringExtra("MyManagerName");
        String managerID = intent.getStringExtra("MyManagerID");
        mEtFzywy.setText(managerName);
        mEtFzywy.setTag(managerID);
        lssID = intent.getStringExtra("ID");
        xiugaiName = intent.getStringExtra("name");
        xiugaiPhone = intent.getStringExtra("phone");
        byxiugaiPhone = intent.getStringExtra("byphone");
        xiugaiDp = intent.getStringExtra("dp");
        String xiugaiSubLocation = intent.getStringExtra("photo");
        String yyzzURl = intent.getStringExtra("YYZZPhoto");
        String sfzURl = intent.getStringExtra("SFZPhoto");

        // An empty URL becomes a null tag, so the preview loop below skips it and the view button
        // is left as the layout sets it until a photo is added.
        btn_ck.setTag(TextUtils.isEmpty(xiugaiSubLocation)? null : xiugaiSubLocation);
        btn_xglss_yyzz.setTag(TextUtils.isEmpty(yyzzURl)? null : yyzzURl);
        btn_xglss_sfz.setTag(TextUtils.isEmpty(sfzURl)? null : sfzURl);

        xiugaiLocation = intent.getStringExtra("location");
        xzLocationDu = intent.getStringExtra("latAndLonLocation");
        updateTime = intent.getStringExtra("lastUpdateTime");
        xiugaiZycp = intent.getStringExtra("zycp");
        xiugaiFgmj = intent.getStringExtra("fgmj");
        xiugaiXe = intent.getStringExtra("xe");
        xiugaiMainZw = intent.getStringExtra("mainZw");
        wdID = intent.getStringExtra("wdID");
        birthday = intent.getStringExtra("birthday");
        ProductUnit = intent.getStringExtra("saletype");
        salePrice = intent.getStringExtra("saleprice");

        // With no unit passed in, the form defaults to 袋装, one of the two values the popup in
        // initGmType offers.
        if (TextUtils.isEmpty(ProductUnit)) {
            ProductUnit = "袋装";
        }
        // For each button whose tag holds a URL, the button is made visible and GlideUtil loads
        // that URL into the paired ImageView.
        Iterator<Map.Entry<ImageView, Button>> iter = view_map.entrySet().iterator();
        Map.Entry<ImageView, Button> se;
        while (iter.hasNext()) {
            se = iter.next();
            if (se.getValue().getTag() != null) {
                se.getValue().setVisibility(View.VISIBLE);
                GlideUtil.getInstance(myActivity).withNo((String) se.getValue().getTag(), se.getKey());
            }
        }

        // Splitting can produce empty items, for example from "A,,B". The loops below skip these
        // with isEmpty.
        if (!TextUtils.isEmpty(xiugaiMainZw)) {
            String[] sources = xiugaiMainZw.split(",");
            for (int i = 0; i < sources.length; i++) {
                mainZwList.add(sources[i]);
            }
        }
        if (!TextUtils.isEmpty(xiugaiZycp)) {
            String[] sources = xiugaiZycp.split(",");
            for (int i = 0; i < sources.length; i++) {
                zycpList.add(sources[i]);
            }
        }
        // Each listed product checks its box and fills its string field, just as a click would.
        // Names matching none of the nine products are ignored. Several boxes of the exclusive
        // group can end up checked here.
        for (int i = 0; i < zycpList.size(); i++) {
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("芸乐收")) {
                cb_yls.setChecked(true);
                yls = getResources().getString(R.string.yls);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("保美乐")) {
                cb_bml.setChecked(true);
                bml = getResources().getString(R.string.bml);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("芸乐美")) {
                cb_ylm.setChecked(true);
                ylm = getResources().getString(R.string.ylm);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("芸乐宝")) {
                cb_ylb.setChecked(true);
                ylb = getResources().getString(R.string.ylb);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("凯天力")) {
                cb_ktl.setChecked(true);
                ktl = getResources().getString(R.string.ktl);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("BR")) {
                cb_BR.setChecked(true);
                BR = getResources().getString(R.string.BR);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("宝剑")) {
                cb_bj.setChecked(true);
                bj = getResources().getString(R.string.bj);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("除草剂")) {
                cb_ccj.setChecked(true);
                ccj = getResources().getString(R.string.ccj);
            }
            if (!TextUtils.isEmpty(zycpList.get(i)) && zycpList.get(i).equals("种衣剂")) {
                cb_zyj.setChecked(true);
                zyj = getResources().getString(R.string.zyj);
            }
        }

        // A crop matching one of the nine checkbox names sets that box and field. Any other name
        // is appended to et_qt, comma-separated. Example: "小麦,A,B" checks cb_xm and leaves et_qt
        // as "A,B".
        for (int i = 0; i < mainZwList.size(); i++) {
            if (!TextUtils.isEmpty(mainZwList.get(i))) {
                if (mainZwList.get(i).equals("小麦")) {
                    cb_xm.setChecked(true);
                    xm = getResources().getString(R.string.xm);
                } else if (mainZwList.get(i).equals("水稻")) {
                    cb_sd.setChecked(true);
                    sd = getResources().getString(R.string.sd);
                } else if (mainZwList.get(i).equals("玉米")) {
                    cb_ym.setChecked(true);
                    ym = getResources().getString(R.string.ym);
                } else if (mainZwList.get(i).equals("花生")) {
                    cb_hs.setChecked(true);
                    hs = getResources().getString(R.string.hs);
                } else if (mainZwList.get(i).equals("大豆")) {
                    cb_dd.setChecked(true);
                    dd = getResources().getString(R.string.dd);
                } else if (mainZwList.get(i).equals("辣椒")) {
                    cb_sc.setChecked(true);
                    sc = getResources().getString(R.string.sc);
                } else if (mainZwList.get(i).equals("果树")) {
                    cb_gs.setChecked(true);
                    gs = getResources().getString(R.string.gs);
                } else if (mainZwList.get(i).equals("土豆")) {
                    cb_td.setChecked(true);
                    td = getResources().getString(R.string.td);
                } else if (mainZwList.get(i).equals("大蒜")) {
                    cb_ds.setChecked(true);
                    ds = getResources().getString(R.string.ds);
                } else {
                    String qtText = et_qt.getText().toString();
                    et_qt.setText(TextUtils.isEmpty(qtText) ? mainZwList.get(i) : qtText + "," + mainZwList.get(i));
                }
            }
        }

        // Text fields are filled last. A null extra leaves its field empty, because TextView
        // treats null text as empty.
        tv_lastUpdateTime.setText(updateTime);
        et_name.setText(xiugaiName);
        et_dh.setText(xiugaiPhone);
        et_xglss_bydh.setText(byxiugaiPhone);
        et_dp.setText(xiugaiDp);
        zet_wz.setText(xiugaiLocation);
        et_fgmj.setText(xiugaiFgmj);
        et_xe.setText(xiugaiXe);
        et_birthday.setText(birthday);
        et_saleprice.setText(salePrice);
        tv_saletype.setText(ProductUnit);
    }

    /**
     * One listener serves every tappable view. Each if block compares v with one view, so only the
     * block for the tapped view acts. Checkbox clicks arrive after the box has toggled, so
     * isChecked() already shows the new state.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(final View v) {
            if (mEtFzywy == v) {
                // Opens the picker with the current wdID. On success, the returned JSON item is
                // parsed to FuZeUser, and its FName and ID replace the field's text and tag.
                // onError leaves the field as it was.
                Bundle bundle = new Bundle();
                bundle.putString("wdID", wdID);
                ActivityBase.startActivityForResult(XzywyActivity.class,
                        bundle, false, new ActivityResultCallback() {
                            @Override
                            public void onSuccess(Intent intent) {
                                String itemStr = intent.getStringExtra("item");
                                FuZeUser fuZeUser = GsonUtil.GsonToBean(itemStr, FuZeUser.class);

                                mEtFzywy.setText(fuZeUser.FName);
                                mEtFzywy.setTag(fuZeUser.ID);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

            if (v == tv_saletype) {
                initGmType(v);
            }

            if (v == et_birthday) {
                // The current field text seeds the calendar. An empty or unparsable value throws
                // ParseException, which is caught, so the picker opens on the date held before
                // (the creation date on first use).
                try {
                    calendar.setTime(sdf.parse(getViewText(v)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                new DatePickerDialog(myActivity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar's, so the values pass
                        // straight through. The result is written back as yyyy-MM-dd.
                        calendar.set(year, month, dayOfMonth);
                        ((EditText) v).setText(sdf.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }

            // Tapping an image offers gallery or camera, and that image's entry in code_map
            // supplies the request code.
            if (v == iv_dpzp || v == iv_xglss_yyzz ||
                    v == iv_xglss_sfzzp) {
                openPhoto(v);
            }
            // A view button opens the viewer only when its tag holds a photo path or URL.
            if (v == btn_ck || v == btn_xglss_yyzz ||
                    v == btn_xglss_sfz) {
                if (v.getTag() != null) {
                    Intent intent = new Intent(XiuGaiLssActivity.this, LookPhotoActivity.class);
                    intent.putExtra("photofile", (String) v.getTag());
                    startActivity(intent);
                }
            }
            if (v == btn_left) {
                finish();
            }
            if (v == btn_right) {
                initSave();
            }
            // The chosen address comes back through onActivityResult under request code 1111.
            if (v == zet_wz) {
                Intent intent = new Intent();
                intent.setClass(XiuGaiLssActivity.this, LocationDemo.class);
                startActivityForResult(intent, 1111);
            }
            // Plain checkbox: checked stores the resource string and unchecked clears it. initSave
            // reads only these fields, never the boxes themselves.
            if (v == cb_dd) {
                if (cb_dd.isChecked()) {
                    dd = getResources().getString(R.string.dd);
                } else {
                    dd = "";
                }
            }
            if (v == cb_gs) {
                if (cb_gs.isChecked()) {
                    gs = getResources().getString(R.string.gs);
                } else {
                    gs = "";
                }
            }
            if (v == cb_hs) {
                if (cb_hs.isChecked()) {
                    hs = getResources().getString(R.string.hs);
                } else {
                    hs = "";
                }
            }
            if (v == cb_qt) {
                if (cb_qt.isChecked()) {
                    qt = getResources().getString(R.string.qt);
                } else {
                    qt = "";
                }
            }
            if (v == cb_sc) {
                if (cb_sc.isChecked()) {
                    sc = getResources().getString(R.string.sc);
                } else {
                    sc = "";
                }
            }
            if (v == cb_sd) {
                if (cb_sd.isChecked()) {
                    sd = getResources().getString(R.string.sd);
                } else {
                    sd = "";
                }
            }
            if (v == cb_xm) {
                if (cb_xm.isChecked()) {
                    xm = getResources().getString(R.string.xm);
                } else {
                    xm = "";
                }
            }
            if (v == cb_ym) {
                if (cb_ym.isChecked()) {
                    ym = getResources().getString(R.string.ym);
                } else {
                    ym = "";
                }
            }
            if (v == cb_td) {
                if (cb_td.isChecked()) {
                    td = getResources().getString(R.string.td);
                } else {
                    td = "";
                }
            }
            if (v == cb_ds) {
                if (cb_ds.isChecked()) {
                    ds = getResources().getString(R.string.ds);
                } else {
                    ds = "";
                }
            }
            // cb_yls, cb_bml, cb_ylm, cb_ylb and cb_ktl exclude one another. A box stays checked
            // only while the other four are clear; otherwise the click is undone, its field is
            // cleared and a toast is shown.
            if (v == cb_yls) {
                if (cb_ylm.isChecked() == false && cb_bml.isChecked() == false &&
                        cb_ylb.isChecked() == false && cb_ktl.isChecked() == false) {
                    if (cb_yls.isChecked()) {
                        yls = getResources().getString(R.string.yls);
                    } else {
                        yls = "";
                    }
                } else {
                    ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行添加！");
                    cb_yls.setChecked(false);
                    yls = "";
                }
            }
            if (v == cb_bml) {
                if (cb_yls.isChecked() == false && cb_ylm.isChecked() == false &&
                        cb_ylb.isChecked() == false && cb_ktl.isChecked() == false) {
                    if (cb_bml.isChecked()) {
                        bml = getResources().getString(R.string.bml);
                    } else {
                        bml = "";
                    }
                } else {
                    ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行添加！");
                    cb_bml.setChecked(false);
                    bml = "";
                }
            }
            if (v == cb_ylm) {
                if (cb_yls.isChecked() == false && cb_bml.isChecked() == false &&
                        cb_ylb.isChecked() == false && cb_ktl.isChecked() == false) {
                    if (cb_ylm.isChecked()) {
                        ylm = getResources().getString(R.string.ylm);
                    } else {
                        ylm = "";
                    }
                } else {
                    ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行添加！");
                    cb_ylm.setChecked(false);
                    ylm = "";
                }
            }
            if (v == cb_ylb) {
                if (cb_yls.isChecked() == false && cb_bml.isChecked() == false &&
                        cb_ylm.isChecked() == false && cb_ktl.isChecked() == false) {
                    if (cb_ylb.isChecked()) {
                        ylb = getResources().getString(R.string.ylb);
                    } else {
                        ylb = "";
                    }
                } else {
                    ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行添加！");
                    cb_ylb.setChecked(false);
                    ylb = "";
                }
            }
            if (v == cb_ktl) {
                if (cb_yls.isChecked() == false && cb_bml.isChecked() == false &&
                        cb_ylb.isChecked() == false && cb_ylm.isChecked() == false) {
                    if (cb_ktl.isChecked()) {
                        ktl = getResources().getString(R.string.ktl);
                    } else {
                        ktl = "";
                    }
                } else {
                    ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行添加！");
                    cb_ktl.setChecked(false);
                    ktl = "";
                }
            }
            // cb_BR, cb_bj, cb_ccj and cb_zyj are outside the exclusive group and can be combined
            // freely.
            if (v == cb_BR) {
                if (cb_BR.isChecked()) {
                    BR = getResources().getString(R.string.BR);
                } else {
                    BR = "";
                }
            }
            if (v == cb_bj) {
                if (cb_bj.isChecked()) {
                    bj = getResources().getString(R.string.bj);
                } else {
                    bj = "";
                }
            }
            if (v == cb_ccj) {
                if (cb_ccj.isChecked()) {
                    ccj = getResources().getString(R.string.ccj);
                } else {
                    ccj = "";
                }
            }
            if (v == cb_zyj) {
                if (cb_zyj.isChecked()) {
                    zyj = getResources().getString(R.string.zyj);
                } else {
                    zyj = "";
                }
            }
        }
    };

    /**
     * Deletion is offered only when the image's button tag is non-null and non-empty. The handler
     * returns false on every path.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            final Button bt = view_map.get(v);
            // view_map.get(v) has a value here, because this listener is attached only to the
            // three mapped images.
            if (bt.getTag() == null) {
                return false;
            }
            final ImageView iv = (ImageView) v;
            if (!TextUtils.isEmpty((String) bt.getTag())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(XiuGaiLssActivity.this);
                builder.setMessage("是否删除该张照片？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming restores the placeholder, hides the view button, clears its
                        // tag and removes the photo's value. initSave then gets null for that
                        // photo, and JSONObject.put drops its key.
                        iv.setImageResource(R.drawable.sctu);
                        bt.setVisibility(View.GONE);
                        bt.setTag(null);
                        view_photo.remove(iv);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            return false;
        }
    };


    /**
     * Only RESULT_OK results are handled. Cancelling the picker, camera or location screen leaves
     * the form as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // xzLocationDu is replaced only when both latitude and longitude are non-empty, and
            // longitude comes first: lon "116.4" and lat "39.9" give "116.4,39.9". The address
            // text is replaced only when it is non-empty.
            if (requestCode == 1111) {
                Bundle bundle = data.getExtras();
                String xzLocation = bundle.getString("xzLocation");
                xzLatitude = bundle.getString("xzLatitude");
                xzLongitude = bundle.getString("xzLongitude");
                if (!TextUtils.isEmpty(xzLatitude) && !TextUtils.isEmpty(xzLongitude)) {
                    this.xzLocationDu = xzLongitude + "," + xzLatitude;
                }
                if (!TextUtils.isEmpty(xzLocation)) {
                    zet_wz.setText(xzLocation);
                }
            } else {
                // Any other request code is matched against code_map to find the image it was
                // started for. An unknown code matches nothing and has no effect.
                for (Map.Entry<ImageView, Integer> entry : code_map.entrySet()) {
                    if (entry.getValue() == requestCode) {
                        ImageView imageview = entry.getKey();
                        if (imageview == null) {
                            return;
                        }
                        if (!view_map.containsKey(imageview)) {
                            return;
                        }
                        Button button = view_map.get(imageview);
                        if (button == null) {
                            return;
                        }
                        // A gallery pick returns a Uri, which is turned into a file path. A camera
                        // result may carry no data; in that case openPhoto still holds the path
                        // chosen before the camera started.
                        if (data != null) {

                            openPhoto = FileUtils.getPath(this, data.getData());
                        }
                        // The shop photo is accepted at once and stored as the encoded image from
                        // CommonClass.getBest64. The other two go through upload and verification
                        // before any view changes.
                        if (imageview == iv_dpzp) {
                            button.setTag(openPhoto);
                            button.setVisibility(View.VISIBLE);
                            GlideUtil.getInstance(myActivity).withNo(new File(openPhoto), imageview);
                            view_photo.put(imageview, CommonClass.getBest64(myActivity, openPhoto));
                        } else {
                            initPhoto(button, imageview, openPhoto);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Uploads the encoded image, then sends the first '@' part of the reply to the ID-card or
     * business-licence check that matches imageView. Only a check reply of exactly three '@' parts
     * accepts the photo: its second part becomes the number, the preview and view button update,
     * and the upload's first part becomes the value sent. A failed check shows a toast and keeps
     * the earlier photo value.
     */
    private void initPhoto(final Button button, final ImageView imageView, final String path) {
        final MessageRequest request = new MessageRequest("Sys/Utility.asmx/UploadPhoto");
        request.add("Img", CommonClass.getBest64(myActivity, path));
        request.add("UserId", CommonMethod_Share.getUserId(myActivity));
        new MyAsyncTask(myActivity, true, "正在上传照片...") {
            @Override
            protected void onSuccess(String result) {
                // String.split drops trailing empty parts, so only a reply made up entirely of '@'
                // characters gives length 0. An empty reply still gives one empty part and goes on
                // to the check.
                final String[] strings = result.split("@");
                if (strings.length <= 0) {
                    ShowDialog.showToast(myActivity, "图片上传失败");
                } else {
                    if (imageView == iv_xglss_sfzzp) {
                        // The number is cleared before the check, so a failed or unanswered check
                        // leaves it empty even if an earlier photo had passed.
                        SFZNumber = "";
                        final MessageRequest request = new MessageRequest("Prize/Prize.asmx/GetIDCardInfo");
                        request.add("AttrID", strings[0]);
                        new MyAsyncTask(myActivity, true, "正在验证身份证...") {
                            @Override
                            protected void onSuccess(String ss) {
                                String[] idCardInfo = ss.split("@");
                                // Example: reply "x@123456@y" splits into three parts and sets
                                // SFZNumber to "123456". Reply "x@123456@" splits into two,
                                // because the trailing empty part is dropped, and so fails.
                                if (idCardInfo.length == 3) {
                                    SFZNumber = idCardInfo[1];
                                    button.setTag(openPhoto);
                                    button.setVisibility(View.VISIBLE);
                                    GlideUtil.getInstance(ActivityBase.myActivity).withNo(new File(path), imageView);
                                    view_photo.put(imageView, strings[0]);
                                } else {
                                    ShowDialog.showToast(myActivity, "身份证验证失败,请重新拍摄");
                                }
                            }

                            @Override
                            protected void onError() {
                            }
                        }.execute(request);
                    } else if (imageView == iv_xglss_yyzz) {
                        // Cleared first for the same reason as SFZNumber: a failed check leaves no
                        // number behind.
                        YYZZNumber = "";
                        final MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/GetYYZZInfo");
                        request.add("AttrID", strings[0]);
                        new MyAsyncTask(myActivity, true, "正在验证营业执照...") {
                            @Override
                            protected void onSuccess(String ss) {
                                String[] yyzz = ss.split("@");
                                // Same three-part rule as the ID-card check; the second part
                                // becomes YYZZNumber.
                                if (yyzz.length == 3) {
                                    YYZZNumber = yyzz[1];
                                    button.setTag(openPhoto);
                                    button.setVisibility(View.VISIBLE);
                                    GlideUtil.getInstance(ActivityBase.myActivity).withNo(new File(path), imageView);
                                    view_photo.put(imageView, strings[0]);
                                } else {
                                    ShowDialog.showToast(myActivity, "营业执照验证失败,请重新拍摄");
                                }
                            }

                            @Override
                            protected void onError() {
                            }
                        }.execute(request);
                    }
                }
            }

            @Override
            protected void onError() {

            }
        }.execute(request);
    }

    /**
     * Shows the gallery-or-camera choice for image v. The request code is captured here because
     * both choices start an activity that reports back under that code.
     */
    private void openPhoto(final View v) {
        final int code = code_map.get(v);
        final ChoicePhotoDialog cpd = new ChoicePhotoDialog(this);
        cpd.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cpd.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, code);
            }
        });
        cpd.setNegativeButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cpd.dismiss();
                // The camera writes to a .jpg named by CommonClass.getDateTime2 in the image
                // folder. The path is kept in openPhoto because onActivityResult needs it when the
                // result carries no data.
                String fileName = CommonClass.getDateTime2() + ".jpg";
                openPhoto = CommonClass.getImagePath() + File.separator + fileName;
                CommonClass.cameraMethod(XiuGaiLssActivity.this, code, openPhoto);
            }
        });
        cpd.show();
    }

    /**
     * Shows a drop-down below v with two choices. Picking one updates both the label and
     * ProductUnit, which initSave sends.
     */
    private void initGmType(View v) {
        View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_win_saletype,
                null);
        final PopupWindow pWin = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        final TextView tv_pz = (TextView) popupWindow_view
                .findViewById(R.id.tv_pop_pz);
        final TextView tv_dz = (TextView) popupWindow_view
                .findViewById(R.id.tv_pop_dz);
        tv_pz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dismissal is wrapped so that an exception from it is only logged.
                tv_saletype.setText("瓶装");
                ProductUnit = "瓶装";
                try {
                    pWin.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        tv_dz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_saletype.setText("袋装");
                ProductUnit = "袋装";
                try {
                    pWin.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pWin.setTouchable(true);
        pWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        pWin.setAnimationStyle(R.style.dialogWindowAnim);
        // A background drawable is set because, on older platform versions, a PopupWindow
        // dismisses on outside touches or back only when it has one.
        pWin.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        pWin.showAsDropDown(v);
    }

    /**
     * 修改零售商保存
     */
    protected void initSave() {
        // Validates the form, builds jsonInfo and starts XiuGaiLss. Any failed check shows a toast
        // and returns without sending a request. The outer catch keeps an unexpected exception
        // from escaping the click handler.
        try {
            // Name, phone and shop name must be filled in before anything else is checked.
            if (isViewEmptyToastHint(new EditText[]{et_name, et_dh, et_dp})) {
                return;
            }
            if (!CommonClass.isMobileNO(getViewText(et_dh))) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "电话格式错误，请重新输入！");
                return;
            }
            // The backup phone is optional: its format is checked only when the helper reports the
            // field as filled.
            if (!isViewEmptyToastHint(new EditText[]{et_xglss_bydh})) {
                if (!CommonClass.isMobileNO(getViewText(et_xglss_bydh))) {
                    ShowDialog.showToast(XiuGaiLssActivity.this, "备用电话格式错误，请重新输入！");
                    return;
                }
            }
            // These ten branches cover every pair of yls, bml, ylm, ylb and ktl, so saving
            // continues only when at most one of them is non-empty. This also catches several
            // preselected by initView, which the checkbox handlers leave in place.
            if (!TextUtils.isEmpty(yls) && !TextUtils.isEmpty(bml)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(yls) && !TextUtils.isEmpty(ylm)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(yls) && !TextUtils.isEmpty(ylb)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(yls) && !TextUtils.isEmpty(ktl)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(ylm) && !TextUtils.isEmpty(bml)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(ylb) && !TextUtils.isEmpty(bml)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(ktl) && !TextUtils.isEmpty(bml)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(ylm) && !TextUtils.isEmpty(ylb)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(ylm) && !TextUtils.isEmpty(ktl)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            } else if (!TextUtils.isEmpty(ylb) && !TextUtils.isEmpty(ktl)) {
                ShowDialog.showToast(XiuGaiLssActivity.this, "前5种主营产品只能选择一个进行修改！");
                return;
            }

            // Values are read from the widgets at save time. xiugaiLocation takes the address
            // field's current text here.
            name = CommonClass.getEditText(et_name);
            dp = CommonClass.getEditText(et_dp);
            phone = CommonClass.getEditText(et_dh);
            xiugaiLocation = CommonClass.getEditText(zet_wz);
            salePrice = CommonClass.getEditText(et_saleprice);
            // An empty price is sent as "0".
            if (TextUtils.isEmpty(salePrice)) {
                salePrice = "0";
            }

            // The fields are joined in this fixed order with no separator, and the last character
            // of the result is removed. Unchecked boxes add nothing because their fields are
            // empty.
            String zycp = yls + bml + BR + ccj + zyj + bj + ylm + ylb + ktl;//前几位主营产品
            if (!TextUtils.isEmpty(zycp)) {
                newZycp = zycp.substring(0, zycp.length() - 1);
            } else {
                newZycp = "";
            }

            fgmj = CommonClass.getEditText(et_fgmj);
            xe = CommonClass.getEditText(et_xe);
            String myMainZW = CommonClass.getEditText(et_qt);
            // Free-text crops are tidied into the same trailing-comma form. Example: "A,,B,"
            // becomes "A,B" after runs of commas collapse and one comma is trimmed at each end,
            // then "A,B,". Only ASCII commas are handled.
            if (!TextUtils.isEmpty(myMainZW)) {
                if (myMainZW.contains(",")) {
                    myMainZW = myMainZW.replaceAll(",+", ",").replaceAll("^,|,$", "");
                    myMainZW += ",";
                } else {
                    myMainZW += ",";
                }
            }

            // Checkbox crops come first, then the free text, and the final character is cut off;
            // when free text is present, that character is the comma added above. When everything
            // is empty, newMainZW is not assigned here.
            String mainZw = xm + sd + ym + hs + dd + sc + gs + qt + td + ds + myMainZW;
            if (!TextUtils.isEmpty(mainZw)) {
                newMainZW = mainZw.substring(0, mainZw.length() - 1);//主要作物
            }

            // With the inner catch, a failing put still lets the request go out with the keys
            // added so far. Null values, such as a deleted photo or a missing extra, are dropped
            // from the object by JSONObject.put.
            JSONObject jo = new JSONObject();
            try {
                jo.put("AccountID", CommonMethod_Share.getAccountId(XiuGaiLssActivity.this));
                jo.put("WangDianID", wdID);
                jo.put("MyManagerID", mEtFzywy.getTag() == null ? "0" : mEtFzywy.getTag() + "");
                jo.put("MyManagerName", getViewText(mEtFzywy));

                jo.put("ID", lssID);
                jo.put("Name", name);
                jo.put("ShopName", dp);
                jo.put("Tel", phone);
                jo.put("Tel2", et_xglss_bydh.getText().toString());
                jo.put("ShopPhoto", view_photo.get(iv_dpzp));

                jo.put("YYZZPhoto", view_photo.get(iv_xglss_yyzz));
                jo.put("SFZPhoto", view_photo.get(iv_xglss_sfzzp));
                jo.put("YYZZNumber", YYZZNumber);
                jo.put("SFZNumber", SFZNumber);

                jo.put("LocationInfo", xiugaiLocation);
                jo.put("Location", xzLocationDu);
                jo.put("TheMainProduct", newZycp);
                jo.put("SalePrice", salePrice);
                jo.put("ProductUnit", ProductUnit);
                jo.put("CoverAreas", fgmj);
                jo.put("AnnualSales", xe);
                jo.put("Birthday", CommonClass.getEditText(et_birthday));
                jo.put("TheMainCrop", newMainZW);

                // LastUpdateTime echoes the value received from the Intent, not the current time.
                jo.put("LastUpdateTime", updateTime);
                jo.put("LastUpdateUser", CommonMethod_Share.getWangDianOperatorName(XiuGaiLssActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // IsAdd is sent as "0". The record itself is identified inside jsonInfo by ID, which
            // comes from the ID extra.
            MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SaveRetailer");
            request.add("AccountID", CommonMethod_Share.getAccountId(XiuGaiLssActivity.this));
            request.add("UserID", CommonMethod_Share.getUserId(XiuGaiLssActivity.this));
            request.add("AppType", "OA");
            request.add("IsAdd", "0");
            request.add("jsonInfo", jo.toString());

            // A new task is created for each save. The field keeps it so that the dialog's cancel
            // listener can cancel this run.
            xiugaiLss = new XiuGaiLss();
            xiugaiLss.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the save request off the main thread. onPreExecute shows the loading dialog,
     * doInBackground posts the request, and onPostExecute reports the outcome.
     */
    class XiuGaiLss extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            // Any exception becomes a null result, which onPostExecute reports as a timeout.
            try {
                MessageResponse presponse = MyHttpReq.GetReturnMsg(params[0],
                        XiuGaiLssActivity.this);
                return presponse;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before the result is examined, so it closes on every
                // outcome that reaches here.
                progressDialog.dismiss();
                if (result != null) {
                    // Success needs the reply's success field to be exactly "true". RESULT_OK then
                    // tells the caller the record changed before the screen closes. Otherwise the
                    // server's message is shown and the form stays open.
                    if (result.success.equals("true")) {
                        setResult(RESULT_OK);
                        ShowDialog.showToast(XiuGaiLssActivity.this, "修改成功");
                        finish();
                    } else {
                        ShowDialog.showToast(XiuGaiLssActivity.this, result.message);
                    }
                } else {
                    ShowDialog.showAlert(XiuGaiLssActivity.this, "访问超时，请重试！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Cancelling the dialog cancels the task with interruption. AsyncTask then calls
                // onCancelled instead of onPostExecute, so no result is shown.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        xiugaiLss.cancel(true);
                    }
                });
                progressDialog.setMsg("修改中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
