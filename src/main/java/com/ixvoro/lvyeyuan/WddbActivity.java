/*
 * Lets a user pick two different outlets, gather codes by typing or scanning, have the server
 * check them, and submit the checked codes as one transfer. Each outlet's ID is kept in its picker
 * field's tag and its name in the text. A null tag means that outlet has not been chosen yet.
 * Every add, scan or outlet change sends the whole code list to CheckWLM_WDDB, and the server's
 * reply replaces the rows shown. Saving sends the codes, both outlet IDs and the remark to
 * WDDB_ByStaff, then clears the form.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FC_Check_WLM_Sub;
import com.ixvoro.lvyeyuan.message.LX_Info_Sub;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.view.ZdyListView;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * All the form's clicks go through onClick. The title bar's right button is the exception: it
 * opens WddblscxActivity.
 */
public class WddbActivity extends ActivityBase implements View.OnClickListener {

    /**
     * The user does not type into edi_dcwd or edi_drwd. A click opens the outlet picker, and the
     * chosen ID is stored as the view's tag, which the requests later read back as a String.
     */
    private EditText edi_dcwd, edi_drwd, edi_code, edi_bz;
    private TextView tv_wlm, tv_codenum;
    private ImageView img_code;
    private Button btn_add, btn_save;
    private ZdyListView listview;
    /**
     * The WLM values of this adapter's rows are the gathered codes, and getListWLM reads them back
     * from here.
     */
    private AAComAdapter<FC_Check_WLM_Sub> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature has to be requested before setContentView. The title layout is
        // then set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_wddb);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        ((TextView) findViewById(R.id.tv_title_show)).setText("网点调拨");
        Button btn_right = CommonMethod_1.initButtonTitle(this);
        btn_right.setText("历史");
        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(WddbActivity.this, WddblscxActivity.class);
                startActivity(intent);
            }
        });
        initView();
    }

    private void initView() {
        edi_dcwd = (EditText) findViewById(R.id.edi_dcwd);
        edi_drwd = (EditText) findViewById(R.id.edi_drwd);
        tv_wlm = (TextView) findViewById(R.id.tv_wlm);
        edi_code = (EditText) findViewById(R.id.edi_code);
        img_code = (ImageView) findViewById(R.id.img_code);
        btn_add = (Button) findViewById(R.id.btn_add);
        edi_bz = (EditText) findViewById(R.id.edi_bz);
        tv_codenum = (TextView) findViewById(R.id.tv_codenum);
        listview = (ZdyListView) findViewById(R.id.listview);
        btn_save = (Button) findViewById(R.id.btn_save);
        edi_dcwd.setOnClickListener(this);
        edi_drwd.setOnClickListener(this);
        img_code.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        adapter = new AAComAdapter<FC_Check_WLM_Sub>(myActivity, R.layout.activity_lxdj_item) {
            @Override
            public void convert(final AAViewHolder holder, final FC_Check_WLM_Sub entity) {
                // Info gets a leading newline only when it is present, so it drops to a second
                // line. For example, WLM X1, WLMType A and no Info give 物流码:X1 (A类).
                String Info = TextUtils.isEmpty(entity.Info) ? "" : "\n" + entity.Info,
                        TypeText = TextUtils.isEmpty(entity.WLMType) ? "" : "(" + entity.WLMType + "类)",
                        Text = String.format("物流码:%1$s %2$s%3$s", entity.WLM, TypeText, Info);
                TextView tVCode = holder.getTV(R.id.tv_code);
                tVCode.setText(Text);
                // A row turns red when its type is C, or when its info or its code contains the
                // marker text. Every other row uses qian_color. Both branches set a color so that
                // a reused row view never keeps an old one.
                if ("C".equals(entity.WLMType) || Info.contains("淡储")
                        || entity.WLM.contains("淡储")) {
                    tVCode.setTextColor(getResources().getColor(R.color.red));
                } else {
                    tVCode.setTextColor(getResources().getColor(R.color.qian_color));
                }
                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder is asked for the position when the click happens, not when
                        // the row is bound.
                        showDelDialog(holder.getPosition());
                    }
                });
            }
        };
        listview.setAdapter(adapter);
    }


    @Override
    public void onClick(View view) {
        // These are separate ifs rather than else-ifs, but any view matches at most one of them.
        if (view == edi_dcwd) {
            Intent intent = new Intent(this, XzwdActivity.class);
            intent.putExtra("tag", "网点调拨");
            // Both pickers open the same activity with the same tag. Only the request code, 1001
            // or 1002, tells onActivityResult which field to fill.
            startActivityForResult(intent, 1001);
        }
        if (view == edi_drwd) {
            Intent intent = new Intent(this, XzwdActivity.class);
            intent.putExtra("tag", "网点调拨");
            startActivityForResult(intent, 1002);
        }
        if (view == img_code) {
            // Both outlets must be set before scanning. Otherwise setCheckCode would skip the
            // check for the scanned list.
            if (TextUtils.isEmpty(getViewText(edi_dcwd)) || edi_dcwd.getTag() == null) {
                ShowDialog.showToast(myActivity, "请选择调出网点！");
                return;
            }
            if (TextUtils.isEmpty(getViewText(edi_drwd)) || edi_drwd.getTag() == null) {
                ShowDialog.showToast(myActivity, "请选择调入网点！");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(myActivity, MipcaActivityCapture.class);
            intent.putExtra("type", "网点调拨");
            // The current codes are passed to the scanner as a JSON string array.
            intent.putExtra("list", GsonUtil.GsonString(getListWLM()));
            startActivityForResult(intent, 1003);
        }
        if (view == btn_add) {
            if (TextUtils.isEmpty(getViewText(edi_dcwd)) || edi_dcwd.getTag() == null) {
                ShowDialog.showToast(myActivity, "请选择调出网点！");
                return;
            }
            if (TextUtils.isEmpty(getViewText(edi_drwd)) || edi_drwd.getTag() == null) {
                ShowDialog.showToast(myActivity, "请选择调入网点！");
                return;
            }
            // The code is uppercased before the duplicate check, so the check ignores case. Typing
            // ab12 while AB12 is listed is rejected.
            String code = getViewText(edi_code).toUpperCase();
            if (!CommonClass.getQRCodeMatches(myActivity, code, true)) {
                return;
            }
            if (getListWLM().contains(code)) {
                ShowDialog.showToast(myActivity, "物流码已存在，请勿重复添加！");
                return;
            }
            // The whole list, the old codes plus the new one, is sent again, and the reply
            // replaces every row. edi_code is cleared only when that request succeeds.
            List<String> list = getListWLM();
            list.add(code);
            setCheckCode(list);
        }
        if (view == btn_save) {
            // Save checks only the tags, because the tags hold the IDs that are sent.
            if (edi_dcwd.getTag() == null) {
                ShowDialog.showToast(this, "请选择调出网点");
                return;
            }
            if (edi_drwd.getTag() == null) {
                ShowDialog.showToast(this, "请选择调入网点");
                return;
            }
            if (adapter.getCount() == 0) {
                ShowDialog.showToast(myActivity, "请添加物流码！");
                return;
            }
            // A single row with IsCanSubmit "0" blocks the whole save until the user deletes it.
            for (int i = 0; i < adapter.getCount(); i++) {
                if ("0".equals(adapter.getItem(i).IsCanSubmit)) {
                    ShowDialog.showToast(myActivity, "列表中存在无需处理的正常物流码，请删除后重新提交!");
                    return;
                }
            }
            setSave();
        }
    }

    private void showDelDialog(final int index) {
        final MyAlertDialog dialog = new MyAlertDialog(myActivity);
        dialog.setTitle("删除物流码");
        dialog.setMessage("确定要删除" + adapter.getItem(index).WLM + "吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deleting is local only: no recheck is sent. setCodeNum then updates the count.
                adapter.removeData(index);
                setCodeNum();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored, so the earlier choices stay.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                String wdID = data.getStringExtra("wdID");
                String wdName = data.getStringExtra("wdName");
                // The new ID is compared with the other field's tag. If they match, the result is
                // dropped and this field keeps its previous outlet. A null tag on the other field
                // never matches.
                if (wdID.equals(edi_drwd.getTag())) {
                    ShowDialog.showToast(this, "调出网点和调入网点不能一样，请重新选择！");
                    return;
                }
                edi_dcwd.setText(TextUtils.isEmpty(wdName) ? "" : wdName);
                edi_dcwd.setTag(wdID);
                // Changing an outlet sends the gathered codes for checking again, because the
                // check request carries both IDs.
                setCheckCode(getListWLM());
            } else if (requestCode == 1002) {
                String wdID = data.getStringExtra("wdID");
                String wdName = data.getStringExtra("wdName");
                if (wdID.equals(edi_dcwd.getTag())) {
                    ShowDialog.showToast(this, "调出网点和调入网点不能一样，请重新选择！");
                    return;
                }
                edi_drwd.setText(TextUtils.isEmpty(wdName) ? "" : wdName);
                edi_drwd.setTag(wdID);
                setCheckCode(getListWLM());
            } else if (requestCode == 1003) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                // The scanner's list is sent as it is, and the reply replaces the rows, so the
                // scan result is not merged with the current list here.
                List<String> list = GsonUtil.GsonToList(scanResult, String.class);
                setCheckCode(list);
            }
        }
    }


    /**
     * Only each row's WLM is copied into LX_Info_Sub. The checked type and info are not sent.
     */
    private void setSave() {
        List<LX_Info_Sub> list = new ArrayList<LX_Info_Sub>();
        for (int i = 0; i < adapter.getCount(); i++) {
            LX_Info_Sub sub = new LX_Info_Sub();
            sub.WLM = adapter.getItem(i).WLM;
            list.add(sub);
        }
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/WDDB_ByStaff");
        request.add("AccountID", CommonMethod_Share.getAccountId(this));
        request.add("UserID", CommonMethod_Share.getUserId(this));
        request.add("OutWangDianID", (String) edi_dcwd.getTag());
        request.add("InWangDianID", (String) edi_drwd.getTag());
        request.add("Remark", getViewText(edi_bz));
        request.add("jsonInfo", GsonUtil.GsonString(list));
        new MyAsyncTask(myActivity, true) {
            @Override
            protected void onSuccess(String data) {
                // After setting RESULT_OK the activity stays open and is cleared for the next
                // transfer. Both tags go back to null, so the save and scan checks apply again.
                setResult(RESULT_OK);
                ShowDialog.showToast(ActivityBase.myActivity, "操作成功");
                edi_dcwd.setText("");
                edi_dcwd.setTag(null);
                edi_drwd.setText("");
                edi_drwd.setTag(null);
                edi_code.setText("");
                edi_bz.setText("");
                adapter.clearData();
                setCodeNum();
            }

            // On failure nothing is reset, and the form stays as it was for another try.
            @Override
            protected void onError() {
            }
        }.execute(request);
    }


    // 获取列表物流码
    private List<String> getListWLM() {
        // A new list is built on each call, so callers can add to it without changing the adapter.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add(adapter.getItem(i).WLM);
        }
        return list;
    }

    // 设置总数
    private void setCodeNum() {
        // getColorHtmlText wraps the count in colored HTML, and Html.fromHtml renders it.
        String text = String.format("已录入 (%1$s)件",
                CommonClass.getColorHtmlText(myActivity, R.color.red_color, String.valueOf(adapter.getCount())));
        tv_codenum.setText(Html.fromHtml(text));
        if (adapter.getCount() == 0) {
            adapter.clearData();
        }
    }


    private void setCheckCode(List<String> list) {
        // When the list is empty or an outlet is missing, no request is sent and only the count is
        // updated. The existing rows stay, so an empty scan result leaves the list as it was.
        if (list.size() == 0 || edi_dcwd.getTag() == null || edi_drwd.getTag() == null) {
            setCodeNum();
            return;
        }
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/CheckWLM_WDDB");
        request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        request.add("AppType", "OA");
        request.add("UserID", CommonMethod_Share.getUserId(myActivity));
        request.add("InWangDianID", (String) edi_drwd.getTag());
        request.add("OutWangDianID", (String) edi_dcwd.getTag());
        request.add("jsonInfo", GsonUtil.GsonString(list));

        new MyAsyncTask(myActivity, true) {
            @Override
            protected void onSuccess(String data) {
                // The reply is a JSON array of checked rows, and it replaces the adapter's data
                // entirely.
                List<FC_Check_WLM_Sub> l = GsonUtil.GsonToList(data, FC_Check_WLM_Sub.class);
                adapter.resetData(l);
                edi_code.setText("");
                setCodeNum();
            }

            @Override
            protected void onError() {
                // On failure the rows and the typed code are kept, and only the count is updated.
                setCodeNum();
            }
        }.execute(request);
    }


}
