/*
 * Builds and saves a referral form made of one chosen meeting, one introducer and a list of farmer
 * entries, or, when started with an "id" extra, loads an existing form from the server and shows
 * it read-only. The chosen meeting is kept as the tag of et_xzhy, the introducer as the tag of
 * lin_zjsr, and the farmers as the adapter's list; save and exit logic read all three from there.
 * Picking a meeting, an introducer or farmers opens a child screen, and its result comes back as
 * JSON in the "item" extra, which onActivityResult routes by request code. Saving runs GetNmhList
 * to post the whole form; view mode runs GetDataList to fill the same widgets.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.LoadingDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.IntroducMeetingInfo;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerIntroducCard;
import com.ixvoro.lvyeyuan.message.T_FarmerIntroducCardSub;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.List;

public class Zjs_addActivity extends ActivityBase implements OnClickListener {
    private TextView title;
    private Button btn_left, btn_right;

    private TextView tv_cjsj, tv_xm, tv_sjh, tv_cz, tv_ms, tv_gml;//转介绍人信息控件

    /**
     * getStringExtra returns null when an extra is absent, so these "" defaults may become null;
     * every check uses TextUtils.isEmpty, which treats null and "" alike. A non-empty id switches
     * the screen into view mode.
     */
    private String id = "", lssID = "", wdID = "";

    private Button btn_add, btn_esc, btn_add_zjsr;//添加农户、保存按钮、添加转介绍人按钮
    /**
     * Its tag holds the IntroducMeetingInfo picked on the meeting screen; a null tag means no
     * meeting has been chosen yet.
     */
    private EditText et_xzhy;//选择会议框


    private RefreshSwipeMenuListView mlistview;
    private View view_hytj;
    /**
     * The tag of lin_zjsr holds the current introducer; it stays null until one is returned under
     * request 109 or loaded in view mode.
     */
    private LinearLayout lin_cjsj, lin_btn, lin_zjsr;//分别是创建时间布局、按钮布局、转介绍人信息布局

    private AAComAdapter<T_FarmerIntroducCardSub> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the custom-title feature to be requested before setContentView and the
        // title layout to be set after it, so these three calls must keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_zjs_add);
        //自定义标题栏
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        title.setText("转介绍表");
        // The title back button and the hardware back key both go through setDialog, so both get
        // the same unsaved-data check.
        btn_left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setDialog();
            }
        });
        btn_right.setVisibility(View.GONE);
        id = getIntent().getStringExtra("id");
        lssID = getIntent().getStringExtra("lssID");
        wdID = getIntent().getStringExtra("wdID");
        initView();
    }

    private void initView() {
        lin_cjsj = (LinearLayout) findViewById(R.id.lin_cjsj);
        lin_btn = (LinearLayout) findViewById(R.id.lin_btn);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_esc = (Button) findViewById(R.id.btn_esc);
        et_xzhy = (EditText) findViewById(R.id.et_xzhy);
        btn_add_zjsr = (Button) findViewById(R.id.btn_add_zjsr);
        lin_zjsr = (LinearLayout) findViewById(R.id.lin_zjsr);
        tv_cjsj = (TextView) findViewById(R.id.tv_cjsj);
        tv_xm = (TextView) findViewById(R.id.tv_xm);
        tv_sjh = (TextView) findViewById(R.id.tv_sjh);
        tv_cz = (TextView) findViewById(R.id.tv_cz);
        tv_ms = (TextView) findViewById(R.id.tv_ms);
        tv_gml = (TextView) findViewById(R.id.tv_gml);
        mlistview = (RefreshSwipeMenuListView) findViewById(R.id.mlistview);
        view_hytj = findViewById(R.id.view_hytj);
        // The empty view is shown in place of the list whenever the adapter holds no farmers.
        mlistview.setEmptyView(view_hytj);
        mlistview.setListViewMode(2);

        btn_add.setOnClickListener(this);
        btn_esc.setOnClickListener(this);
        btn_add_zjsr.setOnClickListener(this);
        tv_sjh.setOnClickListener(this);
        et_xzhy.setOnClickListener(this);
        // Each row shows one farmer; the area gets the 亩 unit appended, so a Mu of 12 shows as
        // "12亩".
        adapter = new AAComAdapter<T_FarmerIntroducCardSub>(myActivity, R.layout.activity_zjs_add_list_item) {
            @Override
            public void convert(AAViewHolder holder, T_FarmerIntroducCardSub t) {
                holder.setText(R.id.tv_xm, t.RealName);
                holder.setText(R.id.tv_sjh, t.Mobile);
                holder.setText(R.id.tv_cz, t.Village);
                holder.setText(R.id.tv_ms, t.Mu + "亩");
                // The listener is set again on every bind so that tapping the number dials the
                // Mobile of the item bound in this call.
                holder.getTV(R.id.tv_sjh).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonClass.setTelephone(myActivity, t.Mobile);
                    }
                });
                // Deleting is offered only while creating a form; in view mode the icon is hidden.
                if (!TextUtils.isEmpty(id)) {
                    holder.getImage(R.id.img_del).setVisibility(View.GONE);
                } else {
                    holder.getImage(R.id.img_del).setVisibility(View.VISIBLE);
                }
                // The delete runs in Clickneg, which is wired to the "确定" label here; Clickpos
                // does nothing, so cancelling leaves the list unchanged.
                holder.getImage(R.id.img_del).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDialog.showTwoBtn(myActivity, "删除提示", "确定删除该农户吗？", "取消", "确定", new ShowDialog.showTwoBtnfaec() {
                            @Override
                            public void Clickpos() {

                            }

                            @Override
                            public void Clickneg() {
                                // Removing and then notifying redraws the list, and the empty view
                                // reappears once the last farmer is removed.
                                adapter.getList().remove(adapter.getList().indexOf(t));
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        };
        mlistview.setAdapter(adapter);
        // View mode hides the save buttons and the introducer button and disables the meeting box,
        // and then loads the record named by id.
        if (!TextUtils.isEmpty(id)) {
            lin_cjsj.setVisibility(View.VISIBLE);
            lin_btn.setVisibility(View.GONE);
            et_xzhy.setEnabled(false);
            btn_add_zjsr.setVisibility(View.GONE);
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // The current farmer list and the introducer's mobile are sent to the child screen; its
        // result comes back under request 209 and replaces the whole list.
        if (btn_add == v) {//添加农户
            Intent it = new Intent(myActivity, AddNewChryActivity.class);
            it.putExtra("title", btn_add.getText().toString());
            it.putExtra("type", "8");
            it.putExtra("lssID", lssID);
            it.putExtra("wdID", wdID);
            it.putExtra("list", GsonUtil.GsonString(adapter.getList()));
            // The tel extra is added only after an introducer has been chosen.
            T_FarmerIntroducCardSub info = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
            if (info != null)
                it.putExtra("tel", info.Mobile);
            startActivityForResult(it, 209);

        }
        if (btn_esc == v) {//保存
            // The checks run in order: a meeting first, then an introducer. An empty farmer list
            // is not rejected, so a form with no farmers can still be saved.
            final T_FarmerIntroducCard info = new T_FarmerIntroducCard();
            info.AccountID = CommonMethod_Share.getAccountId(myActivity);
            info.WangDianID = wdID;
            info.RetailerID = lssID;
            info.AddUserType = "1";
            info.AddUserID = CommonMethod_Share.getUserId(myActivity);
            IntroducMeetingInfo sub = (IntroducMeetingInfo) et_xzhy.getTag();
            if (sub == null) {
                ShowDialog.showToast(myActivity, "请选择会议");
                return;
            }
            info.MeetingType = sub.MeetingType;
            // Appending "" turns the meeting ID into the string form the record expects, whatever
            // its numeric type.
            info.MeetingId = sub.ID + "";
            info.MeetingName = sub.MeetingName;
            T_FarmerIntroducCardSub info2 = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
            if (info2 == null) {
                ShowDialog.showToast(myActivity, "请添加转介绍人");
                return;
            }
            info.RealName = info2.RealName;
            info.Mobile = info2.Mobile;
            info.Village = info2.Village;
            info.Mu = info2.Mu;
            // The record's BuyCount is filled from the introducer entry's BuyCountAll field.
            info.BuyCount = info2.BuyCountAll;
            info.ProductUnit = info2.ProductUnit;
            info.lstFarmer.addAll(adapter.getList());
            // Nothing is sent until the user confirms; Clickneg, wired to "确定", starts the upload.
            ShowDialog.showTwoBtn(myActivity, "保存提示", "确定保存转介绍表吗？", "取消", "确定", new ShowDialog.showTwoBtnfaec() {
                @Override
                public void Clickpos() {
                }

                @Override
                public void Clickneg() {
                    initSave(info);
                }
            });
        }
        // This uses the same extras as adding a farmer but with type "0" and request 109, so the
        // result sets the introducer instead of the farmer list.
        if (btn_add_zjsr == v) {//添加转介绍人
            Intent it = new Intent(myActivity, AddNewChryActivity.class);
            it.putExtra("title", btn_add_zjsr.getText().toString());
            it.putExtra("type", "0");
            it.putExtra("wdID", wdID);
            it.putExtra("lssID", lssID);
            it.putExtra("list", GsonUtil.GsonString(adapter.getList()));
            T_FarmerIntroducCardSub info = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
            if (info != null)
                it.putExtra("tel", info.Mobile);
            startActivityForResult(it, 109);
        }
        if (tv_sjh == v) {
            CommonClass.setTelephone(myActivity, tv_sjh.getText().toString());
        }
        // In view mode et_xzhy is disabled, and a disabled view gets no clicks, so the meeting
        // cannot be changed there.
        if (et_xzhy == v) {
            Intent it = new Intent(myActivity, Zjs_add_xzhyActivity.class);
            it.putExtra("lssID", lssID);
            it.putExtra("wdID", wdID);
            startActivityForResult(it, 309);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through setDialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen, or one that returns no data, leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            if (data == null)
                return;
            if (requestCode == 309) {//选择会议列表
                // If parsing fails, the tag keeps any meeting chosen earlier and only a toast is
                // shown.
                IntroducMeetingInfo sub = GsonUtil.GsonToBean(data.getStringExtra("item"), IntroducMeetingInfo.class);
                if (sub != null) {
                    et_xzhy.setText(sub.MeetingName);
                    et_xzhy.setTag(sub);
                } else {
                    ShowDialog.showToast(myActivity, "会议选择失败，请重新选择！");
                }
                return;
            }
            // Both request 109 and request 209 return a list of farmer entries under the same
            // "item" key.
            List<T_FarmerIntroducCardSub> list = GsonUtil.GsonToList(data.getStringExtra("item"), T_FarmerIntroducCardSub.class);
            // The last element is the person just added. For request 109 it is the introducer; for
            // 209 the whole list is used below.
            T_FarmerIntroducCardSub info = list.get(list.size() - 1);
            if (info == null) {
                ShowDialog.showToast(myActivity, "信息添加失败，请重新添加！");
                return;
            }
            if (requestCode == 109) {
                // Replacing the tag means a later save or a later add-farmer request uses the new
                // introducer.
                btn_add_zjsr.setText("修改转介绍人");
                lin_zjsr.setVisibility(View.VISIBLE);
                lin_zjsr.setTag(info);
                tv_xm.setText(info.RealName);
                tv_sjh.setText(info.Mobile);
                tv_cz.setText(info.Village);
                tv_ms.setText(info.Mu + "亩");
                // Count and unit are joined with no separator, so 5 and "袋" show as "5袋".
                tv_gml.setText(info.BuyCountAll + info.ProductUnit);
            }
            if (requestCode == 209) {//添加农户
                // resetData replaces the adapter contents with the returned list rather than
                // appending to it.
                adapter.resetData(list);
            }
        }
    }

    /**
     * Held in a field so the loading dialog's cancel listener can reach the running task.
     */
    GetNmhList getNmhList;

    private void initSave(T_FarmerIntroducCard info) {
        // The whole record goes as JSON in jsonInfo, and the account, outlet, retailer and user
        // ids are also sent as separate top-level fields.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/AddIntroduc");
        request.add("AccountID",
                CommonMethod_Share.getAccountId(myActivity));
        request.add("WangDianID", wdID);
        request.add("RetailerID", lssID);
        request.add("AppType", "OA");
        request.add("UserId", CommonMethod_Share.getUserId(myActivity));
        request.add("jsonInfo", GsonUtil.GsonString(info));
        getNmhList = new GetNmhList();
        getNmhList.execute(request);
    }

    /**
     * onPreExecute shows a cancelable loading dialog, doInBackground posts the request, and
     * onPostExecute closes the dialog and either finishes with RESULT_OK or shows the server
     * message.
     */
    class GetNmhList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(
                MessageRequest... params) {
            MessageResponse gmsg = null;

            try {
                // Any exception becomes a null result, which onPostExecute reports as a timeout
                // alert.
                gmsg = MyHttpReq.GetReturnMsg(params[0], myActivity);

            } catch (Exception e) {
                gmsg = null;
            }

            return gmsg;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                } else {
                    // success is a string compared with "true"; on failure, message carries the
                    // text shown to the user.
                    if (result.success.equals("true")) {
                        ShowDialog.showToast(myActivity, "新建转介绍表成功");
                        // RESULT_OK with finish tells the screen that started this one that the
                        // form was saved.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ShowDialog.showAlert(myActivity, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new LoadingDialog(myActivity);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog cancels the task; per AsyncTask rules
                                // onCancelled then runs instead of onPostExecute, so no success or
                                // error message is shown.
                                getNmhList.cancel(true);

                            }
                        });
                progressDialog.setMsg("正在上传数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    GetDataList getDataList;

    private void initData() {
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetIntroducInfo");
        request.add("AccountID",
                CommonMethod_Share.getAccountId(myActivity));
        request.add("WangDianID", wdID);
        request.add("RetailerID", lssID);
        request.add("AppType", "OA");
        request.add("UserId", CommonMethod_Share.getUserId(myActivity));
        request.add("MainID", id);
        getDataList = new GetDataList();
        getDataList.execute(request);
    }

    /**
     * It has the same structure as GetNmhList, but on success message holds the record's JSON,
     * which fills the form instead of closing it.
     */
    class GetDataList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        private LoadingDialog progressDialog;

        @Override
        protected MessageResponse doInBackground(
                MessageRequest... params) {
            MessageResponse gmsg = null;

            try {
                gmsg = MyHttpReq.GetReturnMsg(params[0], myActivity);

            } catch (Exception e) {
                gmsg = null;
            }

            return gmsg;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // A null parse result leaves the form empty with no message.
                        T_FarmerIntroducCard info = GsonUtil.GsonToBean(result.message, T_FarmerIntroducCard.class);
                        if (info != null) {
                            et_xzhy.setBackgroundColor(0xffffffff);
                            tv_cjsj.setText(info.AddTime);
                            et_xzhy.setText(info.MeetingName);
                            lin_zjsr.setVisibility(View.VISIBLE);
                            // Here the tag holds a T_FarmerIntroducCard rather than a
                            // T_FarmerIntroducCardSub; setDialog returns before its cast in view
                            // mode, so that cast is not reached.
                            lin_zjsr.setTag(info);
                            tv_xm.setText(info.RealName);
                            tv_sjh.setText(info.Mobile);
                            tv_cz.setText(info.Village);
                            tv_ms.setText(info.Mu + "亩");
                            // A loaded record uses BuyCount, while entries returned from the child
                            // screen use BuyCountAll.
                            tv_gml.setText(info.BuyCount + info.ProductUnit);
                            // The loaded farmers fill the list, and their delete icons are hidden
                            // because id is set.
                            adapter.resetData(info.lstFarmer);
                        }
                    } else {
                        ShowDialog.showAlert(myActivity, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new LoadingDialog(myActivity);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                getDataList.cancel(true);

                            }
                        });
                progressDialog.setMsg("正在上传数据...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * View mode has nothing to lose, so it closes at once. In create mode it closes without asking
     * only when no meeting, no introducer and no farmer have been entered; any one of these
     * triggers the confirmation.
     */
    private void setDialog() {
        if (!TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        IntroducMeetingInfo meetingInfo = (IntroducMeetingInfo) et_xzhy.getTag();
        T_FarmerIntroducCardSub cardSub = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
        if (meetingInfo == null && cardSub == null && adapter.getList().size() == 0) {
            finish();
        } else {
            // Clickpos is wired to the first label, "确定退出", and finishes the activity; Clickneg
            // keeps the user editing.
            ShowDialog.showTwoBtn(myActivity, "退出提示", "有未保存的数据，确定退出吗？", "确定退出", "继续编辑",
                    new ShowDialog.showTwoBtnfaec() {

                        @Override
                        public void Clickpos() {
                            finish();
                        }

                        @Override
                        public void Clickneg() {

                        }
                    });
        }
    }


}
