/*
 * Lists potential-meeting records for a date range and an optional outlet, with a popup for
 * choosing the outlet. onCreate starts the RoleWdInfo task, which loads the outlets the user may
 * pick into popWdAdapter. If that list is not empty, the task shows the first outlet's name and
 * starts the first GetSndh query. Later queries are started by the search button, pull-to-refresh,
 * load-more, picking an outlet, and successful returns from child screens. Both tasks share one
 * LoadingDialog, and the chosen outlet ID travels in et_xzwd's tag rather than in its text.
 */
package com.ixvoro.lvyeyuan;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RoleWangDianInfo;
import com.ixvoro.lvyeyuan.message.T_FarmerBigMeeting;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SnHyActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener {

    Gson gson;
    /**
     * Holds the most recently started meeting-list task, so the dialog's cancel listener cancels
     * that one.
     */
    GetSndh getSndh;
    RoleWdInfo roleWdInfo;
    private Button btn_right, btn_left, btn_search;
    private TextView tv_new;
    private LoadingDialog progressDialog;
    private TextView title;
    private RefreshSwipeMenuListView rslv;
    private AAComAdapter<T_FarmerBigMeeting> sndhAdapter;
    private EditText et_xzwd;
    private View wnr;
    private EditText et_startTime;
    private EditText et_endTime;
    /**
     * The pattern used both to read the date fields back into calendar and to write picked dates
     * into them.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared by both date fields, so it holds the last parsed or picked date from either field.
     */
    private Calendar calendar = Calendar.getInstance();
    private AAComAdapter<RoleWangDianInfo> popWdAdapter;
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The picker starts from the field's current text. If that text does not parse,
            // calendar keeps its previous date and the picker opens there instead.
            if (v == et_startTime || v == et_endTime) {
                try {
                    calendar.setTime(sdf.parse(getViewText(v)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The picker month is zero-based,
                // matching the Calendar.MONTH value passed in and the value calendar.set receives.
                new DatePickerDialog(myActivity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // The picked date is written only to the field that was tapped. The query
                        // reads both fields again when it runs.
                        calendar.set(i, i1, i2);
                        ((EditText) v).setText(sdf.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
            if (v == btn_search) {

                initGetSndhList();
            }
            if (v == et_xzwd) {

                initSelectWd(v);
            }
            if (v == tv_new) {
                // The "tag" extra tells the next screen to create a new meeting. Request code 1001
                // makes onActivityResult reload the list once that screen finishes with RESULT_OK.
                Intent in = new Intent(myActivity, YxXzWdActivity.class);
                in.putExtra("tag", "新建势能会议");
                startActivityForResult(in, 1001);

            }
        }
    };

    /**
     * Activity加载
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_snhy);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        title.setText("势能会议");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_right.setVisibility(View.GONE);

        initVariable();
        initView();
        // Only the outlet list is requested here. The meeting list follows from that task's
        // onPostExecute when at least one outlet comes back.
        initGetRoleWdList();
    }

    /**
     * 对各种常量、变量实例化
     */
    private void initVariable() {

        gson = new Gson();

        progressDialog = new LoadingDialog(SnHyActivity.this);

    }

    /**
     * 获取各个view控件
     */
    private void initView() {
        tv_new = (TextView) findViewById(R.id.tv_new);
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
        wnr = findViewById(R.id.view_hytj);
        // wnr is shown in place of the list whenever the adapter has no rows, for example after
        // clearData.
        rslv.setEmptyView(wnr);
        // Both onRefresh and onLoadMore rerun the full query, so load-more replaces the rows
        // rather than appending to them.
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        et_xzwd = (EditText) findViewById(R.id.et_xzwd);
        btn_search = ((Button) findViewById(R.id.btn_hytj_cx));
        et_startTime = (EditText) findViewById(R.id.et_hytj_xzstartdate);
        et_endTime = (EditText) findViewById(R.id.et_hytj_xzenddate);
        et_startTime.setText(CommonClass.getDateTime6(-1));
        et_endTime.setText(CommonClass.getDateTime4());
        et_startTime.setOnClickListener(onClick);
        et_endTime.setOnClickListener(onClick);
        btn_search.setOnClickListener(onClick);
        et_xzwd.setOnClickListener(onClick);
        tv_new.setOnClickListener(onClick);
        sndhAdapter = new AAComAdapter<T_FarmerBigMeeting>(SnHyActivity.this, R.layout.lookdj_sndh_list_item) {
            @Override
            public void convert(AAViewHolder helper, T_FarmerBigMeeting item) {
                // 统计内容
                double lcyf = item.AllConvertBagCount;
                // Each row shows the outlet, retailer count, converted volume and farmer count
                // from the statistics, followed by the meeting's name, place and time.
                helper.setText(R.id.rv_wdmc, item.WangDianName);
                helper.setText(R.id.tv_lookdjjl_sndh_list_item_chrs, item.RetailerCount
                        + "个");
                // The bag count is passed to CommonClass.div with the divisor 200.0 and the scale
                // 2, and the result is shown with the unit 件.
                helper.setText(R.id.tv_lookdjjl_sndh_list_item_gml, CommonClass.div(lcyf, 200.0, 2)
                        + "件");
                helper
                        .setText(R.id.tv_lookdjjl_sndh_list_item_ljms, item.AllFarmerCount
                                + "人");
                // 大会信息
                helper.setText(R.id.tv_sndh_title_hymc, item.MeetingName);
                helper.setText(R.id.tv_sndh_title_hylocation, item.MeetingAddr);
                helper.setText(R.id.tv_sndh_title_hytime, item.MeetingTime);
                // 按钮状态：1 进行中，0 已结束
                Button btn = helper.getBtn(R.id.btn_sndh_list_item_hystate);
                // Only "1" and "0" are handled. Any other State leaves the button's background and
                // text as they already were.
                if ("1".equals(item.State)) {
                    btn.setBackgroundResource(R.drawable.button_all_green);
                    btn.setText("进行中");
                } else if ("0".equals(item.State)) {
                    btn.setBackgroundResource(R.drawable.button_bg_red);
                    btn.setText("已结束");
                }
            }
        };
        rslv.setAdapter(sndhAdapter);
        rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions below 1 or above the adapter count are ignored. getItem receives the
                // list view along with the position so it can map the list position to a data row.
                if (i < 1 || i > sndhAdapter.getCount()) {
                    return;
                }
                T_FarmerBigMeeting T_FarmerBigMeeting = sndhAdapter.getItem(rslv, i);
                Intent in = new Intent(SnHyActivity.this, LookDjjlSndhLssActivity.class);
                // The IDs are turned into strings with + "" so that the next screen reads every
                // value as a string extra.
                in.putExtra("wdID", T_FarmerBigMeeting.WangDianID + "");
                in.putExtra("MeetingID", T_FarmerBigMeeting.ID + "");
                in.putExtra("state", T_FarmerBigMeeting.State);
                in.putExtra("tjUserId", T_FarmerBigMeeting.AddUserId + "");
                startActivityForResult(in, 1001);

            }
        });
        // Filled by RoleWdInfo and shown by initSelectWd's popup. It is the source of both the
        // outlet names and their FItemID values.
        popWdAdapter = new AAComAdapter<RoleWangDianInfo>(myActivity, R.layout.pop_lv_wd_item) {
            @Override
            public void convert(AAViewHolder helper, RoleWangDianInfo item) {
                helper.setText(R.id.tv_pop_item_wd, item.FName);
            }
        };
    }

    /**
     * 获取势能会列表
     */
    private void initGetSndhList() {
        com.ixvoro.lvyeyuan.message.MessageRequest msgReq = new com.ixvoro.lvyeyuan.message.MessageRequest("FarmerRecords/Farmer.asmx/GetBigMeetingList_WD");
        msgReq.add("StartDate", CommonClass.getEditText(et_startTime));
        msgReq.add("EndDate", CommonClass.getEditText(et_endTime));
        msgReq.add("AccountID", CommonMethod_Share.getAccountId(SnHyActivity.this));
        // A null tag is sent as an empty WangDianID. After the first outlet is shown automatically
        // its tag is null, so the first query is not filtered by outlet.
        msgReq.add("WangDianID", et_xzwd.getTag() == null ? "" : (String) et_xzwd.getTag());
        msgReq.add("AppType", "OA");
        msgReq.add("UserId", CommonMethod_Share.getUserId(SnHyActivity.this));
        // A new task is created for each query because an AsyncTask can be executed only once.
        getSndh = new GetSndh();
        getSndh.execute(msgReq);
    }

    @Override
    public void onRefresh() {
        initGetSndhList();
    }

    public void onLoadMore() {
        initGetSndhList();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling a child screen does not reload
        // the list.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                initGetSndhList();
            }
            if (requestCode == 3110) {
                // A non-empty name stores the returned ID in the tag. A missing or empty name
                // clears both the text and the tag. The list is reloaded in either case, even when
                // data is null.
                if (data != null) {
                    String zxsrr = data.getStringExtra("wdID");
                    String zxsrrMC = data.getStringExtra("wdName");
                    if (!TextUtils.isEmpty(zxsrrMC)) {
                        et_xzwd.setText(zxsrrMC);
                        et_xzwd.setTag(zxsrr);
                    } else {
                        et_xzwd.setText("");
                        et_xzwd.setTag(null);
                    }
                }

                initGetSndhList();
            }
        }
    }

    /**
     * 获取势能会列表的任务
     */
    class GetSndh extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected com.ixvoro.lvyeyuan.message.MessageResponse doInBackground(com.ixvoro.lvyeyuan.message.MessageRequest... params) {
            try {
                // Any exception during the request becomes a null response, which onPostExecute
                // reports as a timeout.
                return MyHttpReq.GetReturnMsg(params[0], SnHyActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(com.ixvoro.lvyeyuan.message.MessageResponse msgRes) {
            super.onPostExecute(msgRes);
            try {
                progressDialog.dismiss();
                // Ends the list's refresh or load-more indicator whether or not the request
                // succeeded.
                rslv.complete();
                if (msgRes == null) {
                    ShowDialog.showAlert(SnHyActivity.this, "访问超时，请重试！");
                } else {
                    // success is compared as the string "true". Any other value shows the server's
                    // message as a toast and leaves the current rows as they are.
                    if (msgRes.success.equals("true")) {
                        // The server sends "{totalCounts:0}" when there are no rows; the list is
                        // then emptied.
                        if (!"{totalCounts:0}".equals(msgRes.message)) {
                            // Replaces every row with the parsed meetings.
                            List<T_FarmerBigMeeting> list = GsonUtil.GsonToList(msgRes.message, T_FarmerBigMeeting.class);
                            sndhAdapter.resetData(list);
                        } else {
                            sndhAdapter.clearData();
                        }
                    } else {
                        ShowDialog.showToast(SnHyActivity.this,
                                msgRes.message);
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
                // The dialog is shared with RoleWdInfo, so this listener replaces that task's
                // listener. Cancelling the dialog then stops only the current meeting-list task.
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                getSndh.cancel(true);
                            }
                        });
                progressDialog.setMsg("获取势能大会列表中...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * --------------------------王店下拉--------------------------
     */
    private void initGetRoleWdList() {
        com.ixvoro.lvyeyuan.message.MessageRequest msgReq = new com.ixvoro.lvyeyuan.message.MessageRequest("Staff/Staff.asmx/GetStaffManageCus");
        msgReq.add("AccountID", CommonMethod_Share.getAccountId(
                myActivity));
        msgReq.add("UserID", CommonMethod_Share.getUserId(myActivity));
        // Uses the role ID saved for the current user, together with the account and user IDs, to
        // ask which outlets the user manages.
        msgReq.add("RoleID", CommonMethod_Share.getUserRole(myActivity).RoleID);
        roleWdInfo = new RoleWdInfo();
        roleWdInfo.execute(msgReq);

    }

    /**
     * 获取王店列表的任务
     */
    class RoleWdInfo extends
            AsyncTask<com.ixvoro.lvyeyuan.message.MessageRequest, Integer, com.ixvoro.lvyeyuan.message.MessageResponse> {

        @Override
        protected com.ixvoro.lvyeyuan.message.MessageResponse doInBackground(com.ixvoro.lvyeyuan.message.MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], myActivity);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(com.ixvoro.lvyeyuan.message.MessageResponse msgRes) {
            super.onPostExecute(msgRes);
            try {
                progressDialog.dismiss();
                if (msgRes == null) {
                    ShowDialog.showAlert(myActivity, "访问超时，请重试！");
                } else {
                    if (msgRes.success.equals("true")) {
                        List<RoleWangDianInfo> wdlist = GsonUtil.GsonToList(msgRes.message, RoleWangDianInfo.class);
                        // The popup's choices are replaced even when the list is empty. In that
                        // case no meeting query starts, and the empty view stays on screen.
                        popWdAdapter.resetData(wdlist);
                        if (wdlist.size() > 0) {
                            et_xzwd.setText(wdlist.get(0).FName);
                            // The tag is cleared instead of set to the first outlet's FItemID, so
                            // the query that follows sends an empty WangDianID.
                            et_xzwd.setTag(null);
                            // The dialog was dismissed above. GetSndh shows it again with its own
                            // message in onPreExecute.
                            initGetSndhList();
                        }
                    } else {
                        ShowDialog.showToast(myActivity, msgRes.message);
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
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                roleWdInfo.cancel(true);
                            }
                        });

                progressDialog.setMsg("正在获取数据...");
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 选择王店
     *
     * @param view
     */
    private void initSelectWd(View view) {
        View popView = getLayoutInflater().inflate(
                R.layout.shouye_popwin_view, null);
        // 创建一个PopuWidow对象
        final PopupWindow popupWindow = new PopupWindow(popView, view.getWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        ListView lv_popwin = (ListView) popView
                .findViewById(R.id.lv_popwin_view);
        lv_popwin.setAdapter(popWdAdapter);

        lv_popwin
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {

                            // An FItemID of "0" is stored as an empty tag, so the query sends an
                            // empty WangDianID, the same as for a null tag.
                            String wdid = popWdAdapter.getItem(position).FItemID;
                            String wdName = popWdAdapter.getItem(
                                    position).FName;
                            if (!TextUtils.isEmpty(wdName)) {
                                et_xzwd.setText(wdName);
                                et_xzwd.setTag("0".equals(wdid) ? "" : wdid);
                            } else {
                                et_xzwd.setText("");
                                et_xzwd.setTag(null);
                            }
                            // Picking any outlet reruns the query at once with the current dates,
                            // and only then is the popup closed.
                            initGetSndhList();
                            popupWindow.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // 设置点击popupwindow外屏幕其它地方消失
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // 设置popupwindow显示的动画
        popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup opens directly below the tapped field. The screen location read into the array
        // above is not used for positioning.
        popupWindow.showAsDropDown(view);

    }
}
