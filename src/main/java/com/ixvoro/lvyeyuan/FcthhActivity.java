/*
 * Builds a batch of scanned logistics codes for a return to the factory and submits it to a web
 * service. Codes are stored as FcthhBean rows in LitePal, filtered by the current user id. After
 * each successful scan, setCheckCode reloads those rows and sends their codes to CheckWLM_FC. It
 * then rebuilds the list from the server's A, C and B groups, and the lstSub_A/B/C counters track
 * the group sizes. Saving is blocked while any row has IsCanSubmit "0". A successful save deletes
 * the user's stored rows and reloads the now-empty screen.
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
import com.ixvoro.lvyeyuan.db.FcthhBean;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.FC_Check_WLM_Main;
import com.ixvoro.lvyeyuan.message.FC_Check_WLM_Sub;
import com.ixvoro.lvyeyuan.message.FC_Info_Main;
import com.ixvoro.lvyeyuan.message.FC_Info_Sub;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyAsyncTask;
import com.mining.app.zxing.view.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class FcthhActivity extends ActivityBase implements View.OnClickListener {
    private Button btn_add, btn_save;
    private TextView tv_codenum, tv_delall;
    private EditText et_wdname, et_time, edi_bz;
    private ListView listview;
    /**
     * Both values come from the launching intent; wdID goes as WangDianID into every request and
     * is passed on to the history screen.
     */
    private String wdID, wdName = "";
    private AAComAdapter<FcthhBean> adapter;
    /**
     * Per-type counts shown in the summary: set from each server group's size in setCheckCode,
     * decremented on a single delete of that type, and zeroed on delete-all or at the start of a
     * reload.
     */
    private int lstSub_A, lstSub_B, lstSub_C;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_fcthh);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        ((TextView) findViewById(R.id.tv_title_show)).setText("返厂退换货");
        Button btn = CommonMethod_1.initButtonTitle(this);
        btn.setText("历史");
        // The listener reads wdID only when clicked, so wdID being assigned after the listener is
        // set still passes the intent's value.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(myActivity, Fcthh_lsActivity.class);
                intent.putExtra("wdID", wdID);
                FcthhActivity.this.startActivity(intent);
            }
        });
        wdID = getIntent().getStringExtra("wdID");
        wdName = getIntent().getStringExtra("wdName");
        initView();
    }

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
        adapter = new AAComAdapter<FcthhBean>(myActivity, R.layout.activity_fcthh_item) {
            @Override
            public void convert(final AAViewHolder holder, FcthhBean itemData) {
                // Info is appended on its own line only when non-empty, so a type A code with no
                // info renders as "物流码:<code> (A类)" on one line.
                String info = TextUtils.isEmpty(itemData.getInfo()) ? "" : "\n" + itemData.getInfo();
                holder.setText(R.id.tv_code, String.format("物流码:%1$s (%2$s类)%3$s", itemData.getCode(), itemData.getWLMType(), info));
                // Rows the server flagged with IsCanSubmit "0" turn red; these are the rows that
                // block saving in onClick.
                if ("0".equals(itemData.getIsCanSubmit())) {
                    holder.getTV(R.id.tv_code).setTextColor(Color.RED);
                } else {
                    holder.getTV(R.id.tv_code).setTextColor(getResources().getColor(R.color.qian_color));
                }
                // The delete icon and a tap on the row both open the same confirmation for that
                // position.
                holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDelDialog(holder.getPosition());
                    }
                });
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                showDelDialog(position);
            }
        });
        et_time.setText(CommonClass.getTime());
        et_wdname.setText(wdName);
        setCheckCode();
    }

    private void showDelDialog(final int index) {
        // The bean is looked up before the dialog opens, so the confirm handler still holds it
        // after adapter.removeData drops it from the list.
        final FcthhBean kcpdBean = adapter.getItem(index);
        final MyAlertDialog md = new MyAlertDialog(myActivity);
        md.setTitle("删除物流码");
        md.setMessage("确定要删除" + kcpdBean.getCode() + "吗？");
        md.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.dismiss();
                // A type other than A, B or C changes no counter, but the row is still removed, so
                // only the list count in the summary drops.
                if ("A".equals(kcpdBean.getWLMType())) {
                    lstSub_A--;
                } else if ("B".equals(kcpdBean.getWLMType())) {
                    lstSub_B--;
                } else if ("C".equals(kcpdBean.getWLMType())) {
                    lstSub_C--;
                }
                kcpdBean.delete();
                adapter.removeData(index);
                setCodenumText();
            }
        });
        md.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.dismiss();
            }
        });
        md.show();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_delall) {
            final MyAlertDialog md = new MyAlertDialog(myActivity);
            md.setTitle("删除提示");
            md.setMessage("确定删除全部物流码吗？");
            md.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    md.dismiss();
                    // Removes every stored row for this user, which is the same set setCheckCode
                    // loads the list from.
                    LitePal.deleteAll(FcthhBean.class, "UserName=?", CommonMethod_Share.getUserId(myActivity));
                    adapter.clearData();
                    lstSub_A = 0;
                    lstSub_B = 0;
                    lstSub_C = 0;
                    setCodenumText();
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
        if (v == btn_add) {
            Intent openCameraIntent = new Intent();
            openCameraIntent.setClass(this, MipcaActivityCapture.class);
            openCameraIntent.putExtra("type", "返厂退换货");
            // Request code 101 is the one onActivityResult checks before reloading the list from
            // the database.
            startActivityForResult(openCameraIntent, 101);
        }
        if (v == btn_save) {
            // The IsCanSubmit flags are set only by the CheckWLM_FC response, so the check below
            // relies on setCheckCode having succeeded for the current rows.
            if (adapter.getCount() == 0) {
                ShowDialog.showToast(myActivity, "请添加物流码");
                return;
            }
            for (int i = 0; i < adapter.getCount(); i++) {
                if ("0".equals(adapter.getItem(i).getIsCanSubmit())) {
                    ShowDialog.showToast(myActivity, "列表中存在无需处理的正常物流码，请删除后重新提交!");
                    return;
                }
            }
            setSaveInfo();
        }
    }

    /**
     * Sends one FC_Info_Sub per list row, carrying only the code, inside FC_Info_Main together
     * with the scan time and remark, serialized by Gson as jsonInfo. onError does nothing, so the
     * list and the stored rows stay in place for another attempt.
     */
    private void setSaveInfo() {
        FC_Info_Main bean = new FC_Info_Main();
        bean.LX_ScanTime = getViewText(et_time);
        bean.Remark = getViewText(edi_bz);
        for (int i = 0; i < adapter.getCount(); i++) {
            FC_Info_Sub sub = new FC_Info_Sub();
            sub.WLM = adapter.getItem(i).getCode();
            bean.lstSubInfo.add(sub);
        }
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/SaveLXInfo_FC");
        request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        request.add("AppType", "OA");
        request.add("UserID", CommonMethod_Share.getUserId(myActivity));
        request.add("WangDianID", wdID);
        request.add("jsonInfo", GsonUtil.GsonString(bean));
        new MyAsyncTask(myActivity, true) {
            @Override
            protected void onSuccess(String msg) {
                setResult(RESULT_OK);
                ShowDialog.showToast(FcthhActivity.this, "提交成功");
                // Local rows are deleted only after the server accepts the batch.
                LitePal.deleteAll(FcthhBean.class, "UserName=?", CommonMethod_Share.getUserId(myActivity));
                et_time.setText(CommonClass.getTime());
                edi_bz.setText("");
                adapter.clearData();
                // With the rows gone, setCheckCode takes its empty branch: counters stay zero and
                // the summary is refreshed without a network call.
                setCheckCode();
            }

            @Override
            protected void onError() {
            }
        }.execute(new MessageRequest[]{request});
    }

    /**
     * Zeroes the counters first, then loads the user's rows, oldest first, and asks CheckWLM_FC to
     * classify their codes. The list is replaced only on success.
     */
    private void setCheckCode() {
        lstSub_A = 0;
        lstSub_B = 0;
        lstSub_C = 0;
        final List<FcthhBean> lBeans = LitePal.where("UserName=?", CommonMethod_Share.getUserId(this)).order("Time asc").find(FcthhBean.class);
        // With no stored rows, no request is sent and only the summary is redrawn.
        if (lBeans == null || lBeans.size() == 0) {
            setCodenumText();
            return;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < lBeans.size(); i++) {
            list.add(lBeans.get(i).getCode());
        }
        MessageRequest request = new MessageRequest("WLGZ/WLGZ.asmx/CheckWLM_FC");
        request.add("AccountID", CommonMethod_Share.getAccountId(myActivity));
        request.add("AppType", "OA");
        request.add("UserID", CommonMethod_Share.getUserId(myActivity));
        request.add("WangDianID", wdID);
        request.add("jsonInfo", GsonUtil.GsonString(list));
        new MyAsyncTask(myActivity, true) {
            @Override
            protected void onSuccess(String msg) {
                FC_Check_WLM_Main bean = GsonUtil.GsonToBean(msg, FC_Check_WLM_Main.class);
                lstSub_A = bean.lstSub_A.size();
                lstSub_B = bean.lstSub_B.size();
                lstSub_C = bean.lstSub_C.size();
                // The list is regrouped as A, then C, then B, each in server order. A stored code
                // missing from all three groups is left out of the list but stays in the database.
                List<FC_Check_WLM_Sub> all = new ArrayList<FC_Check_WLM_Sub>();
                all.addAll(bean.lstSub_A);
                all.addAll(bean.lstSub_C);
                all.addAll(bean.lstSub_B);
                List<FcthhBean> lstBeans = new ArrayList<FcthhBean>();
                for (FC_Check_WLM_Sub sub : all) {
                    for (FcthhBean itemData : lBeans) {
                        if (itemData.getCode().equals(sub.WLM)) {
                            itemData.setCode(sub.WLM);
                            itemData.setWLMType(sub.WLMType);
                            itemData.setInfo(sub.Info);
                            itemData.setIsCanSubmit(sub.IsCanSubmit);
                            lstBeans.add(itemData);
                        }
                    }
                }
                adapter.resetData(lstBeans);
                setCodenumText();
            }

            @Override
            protected void onError() {
                // The counters were zeroed at the start of this method, so after a failure the
                // summary shows zero for A, B and C while the list count keeps the old rows.
                setCodenumText();
            }
        }.execute(new MessageRequest[]{request});
    }

    private void setCodenumText() {
        String text = String.format("已录入 (%1$s)件<br>A类:%2$d件　B类:%3$d件　C类:%4$d件", CommonClass.getColorHtmlText(this, R.color.red_color, String.valueOf(adapter.getCount())), lstSub_A, lstSub_B, lstSub_C);
        tv_codenum.setText(Html.fromHtml(text));
        if (adapter.getCount() == 0) {
            tv_delall.setVisibility(View.GONE);
        } else {
            tv_delall.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the scanner with request code 101 triggers a reload.
        if (resultCode == RESULT_OK) {
            // 处理扫描结果（在界面上显示）
            if (requestCode == 101) {
                setCheckCode();
            }
        }
    }
}
