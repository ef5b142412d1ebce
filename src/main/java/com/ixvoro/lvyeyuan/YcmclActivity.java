/*
 * Collects scanned logistics codes for one outlet, has the server classify them, and submits them
 * as one abnormal-code handling record. Tapping btn_add opens the scanner and passes it the codes
 * already in the list. The scanner's JSON result goes to setCheckCode, which asks CheckWLM_YC to
 * classify the codes and replaces the list with the server's entries. Tapping btn_save rejects the
 * save if any entry is marked not submittable, then posts SaveLXInfo_YC and closes the screen with
 * RESULT_OK. The adapter holds the only copy of the list, and setCodeNum runs after every change
 * to keep the count and the delete-all link in step.
 */
package com.ixvoro.lvyeyuan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.YC_Check_WLM_Main;
import com.ixvoro.lvyeyuan.message.YC_Check_WLM_Sub;
import com.ixvoro.lvyeyuan.message.YC_Info_Main;
import com.ixvoro.lvyeyuan.message.YC_Info_Sub;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

public class YcmclActivity extends ActivityBase implements View.OnClickListener {
    private EditText et_wdname, et_time, edi_bz;
    private Button btn_add, btn_save;
    private TextView tv_codenum, tv_delall;
    private ListView listview;

    /**
     * Rows currently on screen; scanning replaces them, deleting removes from them, and saving
     * reads them.
     */
    private AAComAdapter<YC_Check_WLM_Sub> adapter;

    /**
     * Outlet id from the launching intent, sent as WangDianID with both requests and passed on to
     * the history screen.
     */
    private String wdID;
    private String wdName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout set
        // after it, or the title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_ycmcl);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv_title = (TextView) findViewById(R.id.tv_title_show);
        tv_title.setText("异常码处理");
        Button btn_title_right = CommonMethod_1.initButtonTitle(YcmclActivity.this);
        btn_title_right.setText("历史");
        btn_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wdID is read when the button is tapped, so the value assigned from the intent a
                // few lines below is the one passed.
                Intent intent = new Intent(myActivity, Ycmcl_lsActivity.class);
                intent.putExtra("wdID", wdID);
                startActivity(intent);
            }
        });

        wdID = getIntent().getStringExtra("wdID");
        wdName = getIntent().getStringExtra("wdName");

        // Runs after the extras are read because initView writes wdName into et_wdname.
        initView();
    }

    /**
     * 加载控件
     */
    private void initView() {
        et_wdname = (EditText) findViewById(R.id.et_wdname);
        et_time = (EditText) findViewById(R.id.et_time);
        btn_add = (Button) findViewById(R.id.btn_add);
        edi_bz = (EditText) findViewById(R.id.edi_bz);
        tv_codenum = (TextView) findViewById(R.id.tv_codenum);
        tv_delall = (TextView) findViewById(R.id.tv_delall);
        listview = (ListView) findViewById(R.id.listview);
        btn_save = (Button) findViewById(R.id.btn_save);

        btn_add.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        tv_delall.setOnClickListener(this);

        adapter = new AAComAdapter<YC_Check_WLM_Sub>(myActivity, R.layout.activity_ycmcl_item) {
            @Override
            public void convert(final AAViewHolder holder, YC_Check_WLM_Sub item) {

                // Info goes on its own line only when present, e.g. WLM "123", type "A" and empty
                // Info give "物流码:123 (A类)".
                String s_info = TextUtils.isEmpty(item.Info) ? "" : ("\n" + item.Info);
                holder.setText(R.id.tv_code, String.format("物流码:%1$s (%2$s类)%3$s", item.WLM, item.WLMType, s_info));
                // Class C codes, or codes whose info or text mentions 淡储, are shown in red;
                // item.Info may be null from the server, so it is checked before it is searched.
                if ("C".equals(item.WLMType)
                        || (item.Info != null && item.Info.contains("淡储"))
                        || item.WLM.contains("淡储")) {

                    holder.getTV(R.id.tv_code).setTextColor(Color.RED);
                } else {

                    // Both branches set a colour, so a row's colour depends only on its current
                    // item.
                    holder.getTV(R.id.tv_code).setTextColor(getResources().getColor(R.color.qian_color));
                }

                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the icon is tapped, so the dialog targets the
                        // row's index at that moment.
                        showDelDialog(holder.getPosition());
                    }
                });
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping anywhere on a row offers the same single-row delete as the delete icon.
                showDelDialog(position);
            }
        });

        et_time.setText(CommonClass.getTime());
        et_wdname.setText(wdName);
        // The list is still empty here, so this shows a count of 0 and hides the delete-all link.
        setCodeNum();
    }

    /**
     * 设置扫描件数
     */
    private void setCodeNum() {
        // The count is wrapped in coloured HTML and then parsed, e.g. 3 rows show "已录入 (3)件" with
        // the 3 in red.
        String s = String.format("已录入 (%1$s)件", CommonClass.getColorHtmlText(this, R.color.red_color, String.valueOf(adapter.getCount())));
        tv_codenum.setText(Html.fromHtml(s));

        if (adapter.getCount() == 0) {
            tv_delall.setVisibility(View.GONE);
        } else {
            tv_delall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示删除对话框
     */
    private void showDelDialog(int postion) {
        // The row index is captured for the confirm callback; nothing is removed unless the user
        // confirms.
        final int index = postion;
        final MyAlertDialog md = new MyAlertDialog(myActivity);
        md.setTitle("删除物流码");
        md.setMessage("确定要删除" + adapter.getItem(index).WLM + "吗？");
        md.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
                adapter.removeData(index);
                // Refreshes the count and delete-all visibility for the new list size.
                setCodeNum();
            }
        });
        md.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                md.dismiss();
            }
        });
        md.show();
    }

    @Override
    public void onClick(View v) {

        // Each view is tested in turn; a click matches at most one of them.
        if (v == tv_delall) {
            final MyAlertDialog md = new MyAlertDialog(myActivity);
            md.setTitle("删除提示");
            md.setMessage("确定删除全部物流码吗？");
            md.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    md.dismiss();
                    adapter.clearData();
                    setCodeNum();
                }
            });
            md.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                }
            });
            md.show();
        }

        //扫描
        if (v == btn_add) {

            Intent intent = new Intent();
            intent.setClass(this, MipcaActivityCapture.class);
            // The codes already entered go to the scanner as a JSON string list; request code 101
            // is matched in onActivityResult.
            intent.putExtra("list", GsonUtil.GsonString(getListWLM()));
            intent.putExtra("type", "异常码处理");
            startActivityForResult(intent, 101);
        }

        //保存
        if (v == btn_save) {

            // An empty list is rejected before any request is made.
            if (adapter.getCount() == 0) {
                ShowDialog.showToast(myActivity, "请添加物流码");
                return;
            }

            // A single entry whose server flag IsCanSubmit is "0" blocks the whole save until the
            // user deletes it.
            for (int i = 0; i < adapter.getCount(); i++) {

                if ("0".equals(adapter.getItem(i).IsCanSubmit)) {
                    ShowDialog.showToast(myActivity, "列表中存在无需处理的正常物流码，请删除后重新提交!");
                    return;
                }
            }
            setSaveInfo();
        }
    }

    /**
     * 获取界面物流码集合
     */
    private List<String> getListWLM() {
        // Codes are collected in adapter order.
        List<String> list_wlm = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {

            list_wlm.add(adapter.getItem(i).WLM);
        }
        return list_wlm;
    }

    /**
     * Sends the scanned codes to CheckWLM_YC and rebuilds the list from the reply, so rows show
     * the server's type, info and submit flag rather than the raw scan text.
     */
    private void setCheckCode(List<String> list_wlm) {

        MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/CheckWLM_YC");
        messageRequest.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        messageRequest.add("AppType", "OA");
        messageRequest.add("UserID", CommonMethod_Share.getUserId(myActivity));
        messageRequest.add("WangDianID", wdID);
        messageRequest.add("jsonInfo", GsonUtil.GsonString(list_wlm));

        MyAsyncTask task = new MyAsyncTask(myActivity, true) {
            @Override
            protected void onSuccess(String result) {

                YC_Check_WLM_Main entry_main = GsonUtil.GsonToBean(result, YC_Check_WLM_Main.class);

                List<YC_Check_WLM_Sub> list_wlm = new ArrayList<>();

                // The reply's three lists are joined in the order DJ, ZC, YC, which becomes the
                // display order; resetData replaces the list, so a code the reply leaves out drops
                // from the screen.
                list_wlm.addAll(entry_main.lstSub_DJ);
                list_wlm.addAll(entry_main.lstSub_ZC);
                list_wlm.addAll(entry_main.lstSub_YC);
                adapter.resetData(list_wlm);

                setCodeNum();
            }

            @Override
            protected void onError() {

            }
        };
        task.execute(messageRequest);
    }

    /**
     * Builds the save payload from the scan time, the remark, and one sub-entry per row carrying
     * only its code.
     */
    private void setSaveInfo() {

        YC_Info_Main entry_main = new YC_Info_Main();
        entry_main.LX_ScanTime = getViewText(et_time);
        entry_main.Remark = getViewText(edi_bz);

        for (int i = 0; i < adapter.getCount(); i++) {
            YC_Info_Sub item = new YC_Info_Sub();
            item.WLM = adapter.getItem(i).WLM;

            entry_main.lstSubInfo.add(item);
        }

        MessageRequest messageRequest = new MessageRequest("WLGZ/WLGZ.asmx/SaveLXInfo_YC");
        messageRequest.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        messageRequest.add("AppType", "OA");
        messageRequest.add("UserID", CommonMethod_Share.getUserId(myActivity));
        messageRequest.add("WangDianID", wdID);
        messageRequest.add("jsonInfo", GsonUtil.GsonString(entry_main));

        MyAsyncTask task = new MyAsyncTask(myActivity, true) {
            @Override
            protected void onSuccess(String result) {
                // RESULT_OK is set before finish so the launching screen can tell that a save
                // happened.
                setResult(RESULT_OK);
                ShowDialog.showToast(myActivity, "保存成功");
                finish();
            }

            @Override
            protected void onError() {

            }
        };
        task.execute(messageRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描完毕
        if (RESULT_OK == resultCode && 101 == requestCode) {
            Bundle bundle = data.getExtras();
            String contents = bundle.getString("result");

            // The scanner returns its codes as a JSON array of strings under "result"; a null
            // parse result skips the server check.
            List<String> list_wlm = GsonUtil.GsonToList(contents, String.class);
            if (list_wlm != null) {
                setCheckCode(list_wlm);
            }
        }
    }
}
