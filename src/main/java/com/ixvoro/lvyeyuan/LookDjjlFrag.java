/*
 * Lists farmer purchase registrations for a date range, ten per request, with a look-more row that
 * appends further pages. The date range and page number live in fields shared by the click handler
 * and the GmdjList task. A search copies the two date fields into lastMouthTime and nowTime and
 * resets page to 1, and look-more increments page. The task steps page back by one when a request
 * is cancelled, fails or returns nothing more. Every request goes through initRcdj, which builds
 * the MessageRequest and starts a fresh AsyncTask, and tapping a row opens LookDjjlRcdjXqActivity
 * for that farmer.
 */
package com.ixvoro.lvyeyuan;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerBuyRecords;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 查看登记记录
 */
public class LookDjjlFrag extends Fragment {
    private LoadingDialog progressDialog;
    Gson gson;// 解析json
    private ListView rslv;
    private Button btn_text_rcdj, btn_search;// 快速登记、查询
    private View wnr;
    private LinearLayout ll_lookmore;
    private AAComAdapter<T_FarmerBuyRecords> lookdjjlrcdjAdapter;// 普通适配器
    private EditText et_xzstartdate, et_xzenddate;// 起止时间
    /**
     * lastMouthTime and nowTime are the range actually sent to the server; a search takes them from
     * the date fields.
     */
    private String nowTime, lastMouthTime, lssID = "";
    private List<T_FarmerBuyRecords> rsdjList1 = new ArrayList<T_FarmerBuyRecords>();//购买登记列表
    /**
     * page is 1-based and never drops below 1, since every rollback is guarded by page > 1.
     */
    private int page = 1;
    /**
     * The same yyyy-MM-dd pattern reads a field's text into calendar and writes a picked date
     * back.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One Calendar serves both date fields, and it is reseeded from the tapped field before each
     * picker opens.
     */
    private Calendar calendar = Calendar
            .getInstance();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lookdjjlfrag, container, false);
        rslv = (ListView) view.findViewById(R.id.lv_lookdjjl_ry);
        // This is the default range sent with the first request and shown in the two fields until
        // the user picks other dates.
        lastMouthTime = CommonClass.getDateTime5(-30);
        nowTime = CommonClass.getDateTime4();
        et_xzstartdate = (EditText) view.findViewById(R.id.et_lookdjjl_xzstartdate);// 选择开始日期
        et_xzenddate = (EditText) view.findViewById(R.id.et_lookdjjl_xzenddate);// 选择结束日期
        btn_text_rcdj = (Button) view.findViewById(R.id.btn_lookdjjl_rcdj);// 快速找到日常登记
        btn_search = (Button) view.findViewById(R.id.btn_lookdjjl_cx);// 按时间查询Button
        ll_lookmore = (LinearLayout) view.findViewById(R.id.ll_lookdjjl_lookmore);
        wnr = view.findViewById(R.id.view);
        btn_text_rcdj.setOnClickListener(onClick);
        btn_search.setOnClickListener(onClick);
        ll_lookmore.setOnClickListener(onClick);
        et_xzstartdate.setText(lastMouthTime);
        et_xzenddate.setText(nowTime);
        // TYPE_NULL keeps the soft keyboard from opening, so the fields change only through the
        // date picker that onClick opens.
        et_xzstartdate.setInputType(InputType.TYPE_NULL);
        et_xzenddate.setInputType(InputType.TYPE_NULL);
        et_xzstartdate.setOnClickListener(onClick);
        et_xzenddate.setOnClickListener(onClick);
        // initView must run before any request, because onPostExecute writes into the adapter it
        // creates.
        initVariable();
        initView();
        initClick();
        // The first page loads automatically only when the hosting activity was started with an
        // "xzLssId" extra. The RetailerID actually sent comes from the stored "LSS_ID" setting,
        // not from this value.
        lssID = getActivity().getIntent().getStringExtra("xzLssId");
        if (!TextUtils.isEmpty(lssID)) {
            page = 1;
            initRcdj();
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

    /**
     * 初始化控件
     */
    private void initView() {
        //适配数据
        lookdjjlrcdjAdapter = new AAComAdapter<T_FarmerBuyRecords>(
                getActivity(), R.layout.lookdjjl_rcdj_item, rsdjList1, false) {
            @Override
            public void convert(AAViewHolder helper, T_FarmerBuyRecords item) {
                helper.setText(R.id.tv_hytxl_item_name, item.RealName);
                helper.setText(R.id.tv_hytxl_item_phone, item.Mobile);
                helper.setText(R.id.tv_hytxl_item_cz, item.Village);
                helper.setText(R.id.tv_hytxl_item_ms, String.valueOf(item.Mu) + "亩");
                helper.setText(R.id.tv_hytxl_item_bs, item.BuyCount + item.ProductUnit);
                helper.setText(R.id.tv_hytxl_item_time, item.AddTime);
            }
        };
        rslv.setAdapter(lookdjjlrcdjAdapter);
    }

    /**
     * 初始化监听事件
     */
    private void initClick() {
        rslv.setOnItemClickListener(new OnItemClickListener() {//农户购买详情
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), LookDjjlRcdjXqActivity.class);
                // The row's FarmerID travels as the "farmerID" extra, which LookDjjlRcdjXqActivity
                // uses to request that farmer's purchase log.
                intent.putExtra("farmerID", lookdjjlrcdjAdapter.getItem(position).FarmerID);//农户ID
                startActivityForResult(intent, 2222);
            }
        });
    }

    // 实现Button的点击事件
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == et_xzstartdate || v == et_xzenddate) {// 选择起止时间
                try {
                    // If the field text does not parse, the exception is printed and the calendar
                    // keeps whatever date it last held, and that date then seeds the picker.
                    calendar.setTime(sdf.parse(((EditText) v).getText()
                            .toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                new DatePickerDialog(getActivity(),
                        DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based like Calendar.MONTH, so it is stored
                                // unchanged. Picking the third month gives monthOfYear 2 and
                                // writes 03 into the MM part.
                                calendar.set(year, monthOfYear, dayOfMonth);
                                ((EditText) v).setText(sdf.format(calendar
                                        .getTime()));
                            }
                        }, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
            // Only a search copies the date fields into the request range. Look-more keeps the
            // range of the last query.
            if (v == btn_search) {// 开始查询农户登记
                if (TextUtils.isEmpty(CommonClass.getEditText(et_xzstartdate))) {
                    ShowDialog.showToast(getActivity(), "请选择开始日期！");
                } else if (TextUtils.isEmpty(CommonClass
                        .getEditText(et_xzenddate))) {
                    ShowDialog.showToast(getActivity(), "请选择结束日期！");
                } else {
                    // Resetting to page 1 makes onPostExecute replace the list instead of
                    // appending to it.
                    page = 1;
                    lastMouthTime = CommonClass.getEditText(et_xzstartdate);
                    nowTime = CommonClass.getEditText(et_xzenddate);
                    initRcdj();
                }
            }
            if (v == ll_lookmore) {// 查看更多
                // page is raised before the request. If that page turns out empty or the call
                // fails, the task lowers it again so the next tap asks for the same page. For
                // example, at page 2 a tap requests page 3, and a "[]" reply returns page to 2.
                page = page + 1;
                initRcdj();
            }
        }

    };

    /**
     * 农户购买登记列表信息
     */
    private void initRcdj() {

        // Every call sends limit 10, the current page, the stored user, retailer and account IDs,
        // and the range held in lastMouthTime and nowTime, whatever the date fields currently
        // show.
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerBuyRecordsList");
        request.add("limit", "10");
        request.add("page", String.valueOf(page));
        request.add("AppType", "OA");
        request.add("UserID", CommonMethod_Share.getUserId(getActivity()));
        request.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(), "LSS_ID"));
        request.add("AccountID", CommonMethod_Share.getAccountId(getActivity()));
        request.add("StartDate", lastMouthTime);
        request.add("EndDate", nowTime);

        // An AsyncTask can execute only once, so each request gets a new instance. The field keeps
        // the latest one so the dialog's cancel listener stops that task.
        gmdjList = new GmdjList();
        gmdjList.execute(request);
    }

    GmdjList gmdjList;

    /**
     * 购买登记列表信息
     */
    class GmdjList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception becomes null, which onPostExecute reports as a timeout.
                return MyHttpReq.GetReturnMsg(params[0], getActivity());
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling through the progress dialog leads here instead of to onPostExecute, so
            // the look-more increment is undone here.
            if (page > 1) {
                page = page - 1;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                if (result == null) {
                    if (page > 1) {
                        page = page - 1;
                    }
                    ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
                } else {
                    if (result.success.equals("true")) {
                        // On success the fields are rewritten with the range that was actually
                        // queried, which discards any date that was picked but never searched.
                        et_xzstartdate.setText(lastMouthTime);
                        et_xzenddate.setText(nowTime);
                        rslv.setVisibility(View.VISIBLE);
                        wnr.setVisibility(View.GONE);
                        if (page == 1) {
                            // On the first page, the literal text "{totalCounts:0}" means no
                            // records: the list and the look-more row are hidden and the empty
                            // view is shown. Any other message is parsed as a JSON list that
                            // replaces the current rows.
                            if ("{totalCounts:0}".equals(result.message)) {
                                rslv.setVisibility(View.GONE);
                                wnr.setVisibility(View.VISIBLE);
                                ll_lookmore.setVisibility(View.GONE);
                            } else {
                                lookdjjlrcdjAdapter.resetData(GsonUtil.GsonToList(result.message, T_FarmerBuyRecords.class));
                                rslv.setVisibility(View.VISIBLE);
                                wnr.setVisibility(View.GONE);
                                ll_lookmore.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Later pages are appended. An empty reply, either "{totalCounts:0}"
                            // or "[]", rolls page back and tells the user there is nothing more.
                            lookdjjlrcdjAdapter.addData(GsonUtil.GsonToList(result.message, T_FarmerBuyRecords.class));
                            if ("{totalCounts:0}".equals(result.message) || "[]".equals(result.message)) {// 没有更多了
                                if (page > 1) {
                                    page = page - 1;
                                }
                                rslv.setVisibility(View.VISIBLE);
                                wnr.setVisibility(View.GONE);
                                ShowDialog.showToast(getActivity(), "没有更多内容了！");
                            }
                        }
                    } else {// 错误
                        // A failure reported by the server also undoes the increment and shows the
                        // server's message.
                        if (page > 1) {
                            page = page - 1;
                        }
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
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog cancels the running task, which then calls
                                // onCancelled rather than onPostExecute.
                                gmdjList.cancel(true);
                            }
                        });
                progressDialog.setMsg("正在获取购买登记列表...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
