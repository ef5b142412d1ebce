// Stand-in for com.mining.app.zxing.view.MipcaActivityCapture, the zxing QR-code scanner screen the app
// was built with (not served by any registry). There is no camera: the screen is built in code (no
// resources) and the code a scanner would read is typed into an EditText instead. Views (found by tag):
// "code" the EditText, "add" a button that takes the typed code and keeps the screen open for the next
// one (list modes only), "ok" finishes, "cancel" (or Back) finishes with RESULT_CANCELED.
// Extras in: "type" (the caller's purpose, shown as the title) and "list" (JSON array of codes the
// caller already has). What "ok" returns (RESULT_OK) is chosen the way the callers read it:
//  - no "list" and type not 返厂退换货 (one-code lookup): extra "result" = the typed code (trimmed);
//  - with "list" (流向登记, 网点调拨, 异常码处理): extra "result" = JSON array of the given codes followed
//    by the codes added here, duplicates left out (the caller replaces its list with it);
//  - type 返厂退换货: the caller reloads its codes from its LitePal table, so the screen stores each new
//    code there as com.ixvoro.lvyeyuan.db.FcthhBean (Code, UserName = CommonMethod_Share.getUserId,
//    Time = "yyyy-MM-dd HH:mm:ss"; found by reflection, codes the user already has are skipped) and
//    also returns "result" = JSON array of the codes stored.
// "ok" with no code at all shows a toast and stays.
package com.mining.app.zxing.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MipcaActivityCapture extends Activity {

    private static final String TAG = "MipcaActivityCapture";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_LIST = "list";
    private static final String EXTRA_RESULT = "result";
    private static final String TYPE_STORE = "返厂退换货";
    private static final String BEAN_CLASS = "com.ixvoro.lvyeyuan.db.FcthhBean";
    private static final String USER_CLASS = "com.ixvoro.lvyeyuan.util.CommonMethod_Share";

    private EditText codeInput;
    private TextView codesView;
    private boolean listMode;
    private boolean storeMode;
    /** Codes the caller passed in "list". */
    private final List<String> given = new ArrayList<String>();
    /** Codes added on this screen, in order. */
    private final List<String> added = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String type = in.getStringExtra(EXTRA_TYPE);
        storeMode = TYPE_STORE.equals(type);
        listMode = !storeMode && in.hasExtra(EXTRA_LIST);
        if (listMode) {
            given.addAll(parseList(in.getStringExtra(EXTRA_LIST)));
        }
        if (savedInstanceState != null) {
            ArrayList<String> saved = savedInstanceState.getStringArrayList("added");
            if (saved != null) {
                added.addAll(saved);
            }
        }
        setContentView(buildViews(type));
        showCodes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("added", new ArrayList<String>(added));
    }

    private View buildViews(String type) {
        float d = getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * d);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(type) ? "扫描二维码" : "扫描二维码 - " + type);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        codeInput = new EditText(this);
        codeInput.setTag("code");
        codeInput.setHint("输入物流码");
        codeInput.setSingleLine(true);
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputLp.topMargin = pad;
        root.addView(codeInput, inputLp);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (listMode || storeMode) {
            buttons.addView(button("添加", "add", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takeTypedCode();
                }
            }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        buttons.addView(button("确定", "ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCodes();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button("取消", "cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        codesView = new TextView(this);
        codesView.setTag("codes");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(codesView);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        scrollLp.topMargin = pad;
        root.addView(scroll, scrollLp);
        return root;
    }

    private Button button(String text, String tag, View.OnClickListener click) {
        Button b = new Button(this);
        b.setText(text);
        b.setTag(tag);
        b.setOnClickListener(click);
        return b;
    }

    private void showCodes() {
        if (!listMode && !storeMode) {
            codesView.setText("");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("已添加 ").append(added.size()).append(" 个");
        for (String c : added) {
            sb.append('\n').append(c);
        }
        codesView.setText(sb.toString());
    }

    /** Moves the typed code into the added list; false when nothing was typed. */
    private boolean takeTypedCode() {
        String code = codeInput.getText().toString().trim();
        if (code.length() == 0) {
            return false;
        }
        if (!given.contains(code) && !added.contains(code)) {
            added.add(code);
        }
        codeInput.setText("");
        showCodes();
        return true;
    }

    private void finishWithCodes() {
        if (!listMode && !storeMode) {
            String code = codeInput.getText().toString().trim();
            if (code.length() == 0) {
                Toast.makeText(this, "请输入物流码", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, code));
            finish();
            return;
        }
        boolean typed = takeTypedCode();
        if (!typed && added.isEmpty()) {
            Toast.makeText(this, "请输入物流码", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        if (listMode) {
            List<String> all = new ArrayList<String>(given);
            all.addAll(added);
            data.putExtra(EXTRA_RESULT, new JSONArray(all).toString());
        } else {
            data.putExtra(EXTRA_RESULT, new JSONArray(storeCodes(added)).toString());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static List<String> parseList(String json) {
        List<String> out = new ArrayList<String>();
        if (TextUtils.isEmpty(json)) {
            return out;
        }
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                if (!a.isNull(i)) {
                    String c = a.getString(i);
                    if (!out.contains(c)) {
                        out.add(c);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "bad list extra: " + json);
        }
        return out;
    }

    // ---- 返厂退换货: store the codes in the caller's LitePal table ----

    /** Stores each code the user does not have yet as a FcthhBean (String fields Code, UserName, Time); returns the codes stored. */
    private List<String> storeCodes(List<String> codes) {
        List<String> stored = new ArrayList<String>();
        try {
            Class<?> beanClass = Class.forName(BEAN_CLASS);
            String userId = (String) Class.forName(USER_CLASS).getMethod("getUserId", Context.class).invoke(null, this);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            for (String code : codes) {
                if (!LitePal.where("UserName=? AND Code=?", userId, code).find(beanClass).isEmpty()) {
                    continue;
                }
                LitePalSupport bean = (LitePalSupport) beanClass.getDeclaredConstructor().newInstance();
                set(bean, "Code", code);
                set(bean, "UserName", userId);
                set(bean, "Time", now);
                if (bean.save()) {
                    stored.add(code);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot store scanned codes: " + e);
        }
        return stored;
    }

    private static void set(Object bean, String field, String value) throws Exception {
        Field f = bean.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(bean, value);
    }
}
