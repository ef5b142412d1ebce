/*
 * Shows one farmer meeting's participant records in a refreshable list, with running totals, and
 * lets the user add or edit participants and end the meeting. initData sends a GetMeetingInfo
 * request through GetFarmerMeetingInfo; its onPostExecute parses the reply into farmerMeeting,
 * fills the totals, the adapter and nmhlist1, and stores the meeting ID in nmhID. The add button,
 * each row's edit link and the end-meeting task all read that loaded state, so they depend on a
 * prior successful load. Edits made in AddNewChryActivity come back through onActivityResult,
 * which reloads the data and marks the host activity's result as OK.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lvyeyuan.message.T_FarmerMeeting;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class NmhFrag extends Fragment implements RefreshSwipeMenuListView.OnRefreshListener {

    private View wnr;
    private RefreshSwipeMenuListView rslv;
    private TextView tv_nmhljms, tv_nmhljxl, tv_nmhrs;
    private TextView tv_newadd, tv_save;
    private LinearLayout lin_btn;
    private String lssID = "";
    private String hyid = "";
    private AAComAdapter<T_FarmerBuyRecords_Meeting> chryAdapter;
    /**
     * Holds a copy of the last loaded participant records; the end-meeting button checks its size,
     * so it must be refilled on every load.
     */
    private List<T_FarmerBuyRecords_Meeting> nmhlist1 = new ArrayList<>();
    /**
     * Empty list handed to the adapter when it is built; loaded records reach the adapter through
     * resetData instead.
     */
    private List<T_FarmerBuyRecords_Meeting> nmhlist = new ArrayList<>();
    private T_FarmerMeeting farmerMeeting;
    /**
     * ID of the meeting from the last successful load, 0 until then; it is sent as MeetingID when
     * adding participants and when ending the meeting.
     */
    private long nmhID;
    private LoadingDialog progressDialog;
    GetFarmerMeetingInfo getFarmerMeetingInfo;
    EndFarmerMeetingInfo endFarmerMeetingInfo;
    Gson gson;
    /**
     * Wires the views, then builds the adapter in initView before any load starts, because the
     * load's onPostExecute calls chryAdapter.resetData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nmhfrag, container, false);
        rslv = (RefreshSwipeMenuListView) view.findViewById(R.id.lv_nmh_chlist);
        wnr = view.findViewById(R.id.wnr_view);
        rslv.setEmptyView(wnr);
        tv_nmhljms = (TextView) view.findViewById(R.id.tv_nmh_ljms);
        tv_nmhljxl = (TextView) view.findViewById(R.id.tv_nmh_xlcount);
        tv_nmhrs = (TextView) view.findViewById(R.id.tv_nmh_chcount);
        tv_newadd = (TextView) view.findViewById(R.id.tv_nmh_addchry);
        tv_save = (TextView) view.findViewById(R.id.tv_nmh_save);
        lin_btn = (LinearLayout) view.findViewById(R.id.lin_btn);
        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);
        tv_newadd.setOnClickListener(onClick);
        tv_save.setOnClickListener(onClick);
        initVariable();
        initView();
        lssID = getActivity().getIntent().getStringExtra("xzLssId");
        hyid = getActivity().getIntent().getStringExtra("hyid");
        // Loads only when the launching intent carries a retailer ID; a missing hyid is still
        // allowed and is sent as an empty MeetingID.
        if (!TextUtils.isEmpty(lssID)) {
            initData();
        }
        return view;
    }
    /**
     * 初始化变量
     */
    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(getActivity());
    }
    private void initView() {

        chryAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(getActivity(),
                R.layout.sndhxq_list_item, nmhlist, false) {
            @Override
            public void convert(AAViewHolder holder, final T_FarmerBuyRecords_Meeting record) {
                holder.setText(R.id.tv_nmhfrag_item_name,
                        record.RealName);
                holder.setText(R.id.tv_nmhfrag_item_phone,
                        record.Mobile);
                holder.setText(R.id.tv_nmhfrag_item_gml,
                        record.BuyCount + record.ProductUnit);
                TextView tv = holder.getTV(R.id.tv_nmhfrag_item_ms);

                // Acreage of 10000 or more is drawn at 10sp and anything smaller at 16sp, e.g. Mu
                // 12000 shows at 10sp and 9999 at 16sp.
                if (record.Mu >= 10000) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                    tv.setText(String.valueOf(record.Mu));
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    tv.setText(String.valueOf(record.Mu));
                }
                TextView tv_xg = holder.getTV(R.id.tv_nmhfrag_item_xg);
                // The edit link is hidden while the meeting's State is "0", the same rule that
                // hides the bottom buttons after a load; INVISIBLE keeps the row layout unchanged.
                tv_xg.setVisibility("0".equals(farmerMeeting.State) ? View.INVISIBLE : View.VISIBLE);
                tv_xg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor in modify mode, passing the record's fields as strings;
                        // request code 1111 is handled in onActivityResult.
                        Intent i = new Intent(getActivity(),
                                AddNewChryActivity.class);
                        i.putExtra("MeetingID",
                                String.valueOf(record.MeetingMainID));
                        i.putExtra("MeetingType",
                                String.valueOf(record.MeetingType));
                        i.putExtra("RecordID", String.valueOf(record.ID));
                        i.putExtra("addType", "修改");
                        i.putExtra("chryPhone", record.Mobile);
                        i.putExtra("chryName", record.RealName);
                        i.putExtra("chryCz", record.Village);
                        i.putExtra("chryMs",
                                String.valueOf(record.Mu));
                        i.putExtra("chryGml",
                                String.valueOf(record.BuyCount));
                        // Spaces are stripped from the unit before it is sent to the editor.
                        i.putExtra("chrygmltype",
                                record.ProductUnit.replaceAll(" ", ""));
                        i.putExtra("lssID", lssID);
                        startActivityForResult(i, 1111);
                    }
                });
            }
        };
        rslv.setAdapter(chryAdapter);
    }

    /**
     * 获取农户会议信息
     */
    private void initData() {
        // Clears the copied list before the request so a reload does not append duplicates; it
        // stays empty if the request fails.
        nmhlist1.clear();
        MessageRequest mr = new MessageRequest("FarmerRecords/Farmer.asmx/GetMeetingInfo");
        mr.add("RetailerID",
                lssID);
        mr.add("MeetingID", TextUtils.isEmpty(hyid) ? "" : hyid);
        mr.add("AppType", "OA");
        mr.add("UserID", CommonMethod_Share.getUserId(getActivity()));
        getFarmerMeetingInfo = new GetFarmerMeetingInfo();
        getFarmerMeetingInfo.execute(mr);
    }

    /**
     * 初始化结束会议
     */
    protected void initEndMeeting() {
        MessageRequest mr = new MessageRequest("FarmerRecords/Farmer.asmx/EndMeetingInfo");
        mr.add("RetailerID",
                lssID);
        // nmhID is only reached with a loaded value, because the button that leads here requires a
        // non-empty nmhlist1, which is only filled by the same successful load that sets nmhID.
        mr.add("MeetingID", String.valueOf(nmhID));
        mr.add("AppType", "OA");
        mr.add("UserID", CommonMethod_Share.getUserId(getActivity()));
        endFarmerMeetingInfo = new EndFarmerMeetingInfo();
        endFarmerMeetingInfo.execute(mr);
    }

    /**
     * 新增与结束会议按钮的点击事件
     */
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Add mode sends a fixed MeetingType of "2" and passes MeetingID as a long, unlike the
            // edit path, which sends it as a string.
            if (v == tv_newadd) {
                Intent i = new Intent(getActivity(),
                        AddNewChryActivity.class);
                i.putExtra("MeetingType", String.valueOf(2));
                i.putExtra("MeetingID", nmhID);
                i.putExtra("lssID", lssID);
                i.putExtra("addType", "新增");
                // The currently loaded meeting is handed over as JSON under "ytjnh", or an empty
                // string when nothing has loaded yet.
                if (farmerMeeting == null) {
                    i.putExtra("ytjnh", "");
                } else {
                    i.putExtra("ytjnh", GsonUtil.GsonString(farmerMeeting));
                }
                startActivityForResult(i, 1001);
            }
            if (v == tv_save) {
                // The meeting can only be ended once at least one participant has been loaded.
                if (nmhlist1.size() == 0) {
                    ShowDialog.showToast(getActivity(), "请添加参会人员!");
                } else {
                    final MyAlertDialog md = new MyAlertDialog(getActivity());
                    md.setTitle("结束会议");
                    md.setMessage("会议结束后将无法修改!");
                    // The button set through setPositiveButton carries the cancel label and only
                    // closes the dialog; the confirm label sits on the negative button, which
                    // starts the end request.
                    md.setPositiveButton("取消",
                            new android.view.View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    md.dismiss();
                                }
                            });
                    md.setNegativeButton("确定", new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            initEndMeeting();
                            md.dismiss();
                        }
                    });
                    md.show();
                }
            }
        }
    };

    class GetFarmerMeetingInfo extends
            AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception during the request is turned into null, which onPostExecute
                // reports as a timeout alert.
                MessageResponse mrp = MyHttpReq.GetReturnMsg(params[0],
                        getActivity());
                return mrp;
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
                progressDialog.dismiss();
                // Ends the list's refresh or load-more state whatever the outcome, so the list
                // does not stay stuck in its pull state.
                rslv.complete();
                if (result == null) {
                    final String message = "访问超时，请重试！";
                    ShowDialog.showAlert(getActivity(), message);
                } else {
                    if (result.success.equals("true")) {
                        // When the server reports success but sends no meeting data, the JSON
                        // passed in the launching intent under "nmhItem" is used instead.
                        String oldData = getActivity().getIntent().getStringExtra("nmhItem");
                        if (TextUtils.isEmpty(result.message) && !TextUtils.isEmpty(oldData)) {
                            result.message = oldData;
                        }
                        if (!TextUtils.isEmpty(result.message)) {
                            farmerMeeting = gson.fromJson(result.message, T_FarmerMeeting.class);
                            // State "0" hides the add and end buttons, so a meeting in that state
                            // stays read-only here.
                            lin_btn.setVisibility("0".equals(farmerMeeting.State) ? View.GONE : View.VISIBLE);
                            tv_nmhrs.setText(farmerMeeting.lstFarmer.size()
                                    + "人");

                            tv_nmhljms.setText(farmerMeeting.AllMu + "亩");
                            // The bag total is divided by 200 to two decimal places, so 500 bags
                            // display as 2.5.
                            double xl = farmerMeeting.AllConvertBagCount;
                            tv_nmhljxl.setText(CommonClass.div(xl, 200.0, 2)
                                    + "件");
                            chryAdapter.resetData(farmerMeeting.lstFarmer);
                            nmhlist1.addAll(farmerMeeting.lstFarmer);
                            nmhID = farmerMeeting.ID;
                            // An empty participant list overwrites the totals just set with zero
                            // values.
                            if (farmerMeeting.lstFarmer.size() == 0) {
                                tv_nmhrs.setText("0人");
                                tv_nmhljms.setText("0亩");
                                tv_nmhljxl.setText("0包");
                            }
                        } else {
                            tv_nmhrs.setText("0人");
                            tv_nmhljms.setText("0亩");
                            tv_nmhljxl.setText("0包");
                        }
                    } else {
                        ShowDialog.showToast(getActivity(), result.message);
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
                // Both tasks share one progress dialog, so each task registers its own cancel
                // listener before showing it; cancelling the dialog cancels the task that is
                // currently running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getFarmerMeetingInfo.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取农户会内容...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 结束会议
     */
    class EndFarmerMeetingInfo extends
            AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                MessageResponse mrp = MyHttpReq.GetReturnMsg(params[0],
                        getActivity());
                return mrp;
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
                progressDialog.dismiss();
                if (result == null) {
                    final String message = "访问超时，请重试！";
                    ShowDialog.showAlert(getActivity(), message);
                } else {
                    if (result.success.equals("true")) {
                        // On success the loaded meeting is dropped and a reload starts, then the
                        // host activity reports RESULT_OK and closes.
                        farmerMeeting = null;
                        initData();
                        getActivity().setResult(getActivity().RESULT_OK);
                        getActivity().finish();
                    } else {
                        ShowDialog.showToast(getActivity(), result.message);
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
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        endFarmerMeetingInfo.cancel(true);
                    }
                });
                progressDialog.setMsg("正在结束会议...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Pull-to-refresh and load-more both run a full reload; no paging is done, because initData
     * clears the list and refetches the whole meeting.
     */
    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        initData();
    }

    /**
     * A successful add (1001) or edit (1111) reloads the list and also marks the host activity's
     * result as OK, so its own caller knows the data changed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新增或修改参会人员成功后重新加载
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == 1001) {
                initData();
                getActivity().setResult(getActivity().RESULT_OK);
            }
            if (requestCode == 1111) {
                initData();
                getActivity().setResult(getActivity().RESULT_OK);
            }
        }
    }

}
