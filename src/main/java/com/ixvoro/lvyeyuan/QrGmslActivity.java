/*
 * Shows the farmer purchase records passed in as JSON, lets the user edit each buy count and pick
 * a unit from a popup, then submits them. Each row's edit listeners write straight into gmslList
 * at the row's position, so gmslList always holds what will be sent. The confirm button asks for
 * confirmation in a dialog before initQrGml posts gmslList along with the meeting and retailer
 * IDs. A successful reply ends the screen with RESULT_OK. Pull-to-refresh and load-more only stop
 * their indicators, because the data is never reloaded.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @className     ：QrGmslActivity
 * @description   : 确认购买数量页面
 */
public class QrGmslActivity extends ActivityBase implements RefreshSwipeMenuListView.OnRefreshListener{

    private RefreshSwipeMenuListView rslv;
    private Button btn_sure;
    private TextView title;
    private Button btn_left;
    private Button btn_right;
    Gson gson;
    private LoadingDialog progressDialog;
    private AAComAdapter<T_FarmerBuyRecords_Meeting> gmslAdapter;
    Qrgml qrGml;
    /**
     * A JSON array of T_FarmerBuyRecords_Meeting from the "gmsl" extra, parsed once in initData.
     */
    private String gmslInfo = "";//购买数量信息
    private String sndhID = "";//会议ID
    private String lssID = "";//零售商ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_qr_gmsl);
        Intent intent = this.getIntent();
        gmslInfo = intent.getStringExtra("gmsl");
        sndhID = intent.getStringExtra("sndhID");
        lssID = intent.getStringExtra("lssID");
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);//标题
        btn_left = (Button) findViewById(R.id.btn_title_back);//返回
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        title.setText("确认购买数量");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrGmslActivity.this.finish();
            }
        });
        btn_right.setVisibility(View.GONE);


        // initView must run before initData, because initData resets the adapter that initView
        // creates.
        this.initVariable();
        this.initView();
        this.initData();
    }

    /**
     * Parsed records that the row editors change in place. Serialized as jsonInfo on submit.
     */
    private List<T_FarmerBuyRecords_Meeting> gmslList = new ArrayList<>();
    private List<T_FarmerBuyRecords_Meeting> gmslList1 = new ArrayList<>();
    private List<T_FarmerBuyRecords_Meeting> newGmslList = new ArrayList<>();

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    private void initView() {
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.qrgmsl_list);
        btn_sure = (Button) findViewById(R.id.btn_qrgmsl_sure);

        rslv.setOnRefreshListener(this);
        rslv.setListViewMode(3);

        btn_sure.setOnClickListener(onClick);

       gmslAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(this, R.layout.qrgmsl_list_item, gmslList1, false) {
           @Override
           public void convert(final AAViewHolder holder, T_FarmerBuyRecords_Meeting item) {
               holder.setText(R.id.tv_qrgmsl_item_name, item.RealName);
               holder.setText(R.id.tv_qrgmsl_item_phone, item.Mobile);
               final EditText et_gml = holder.getET(R.id.et_qrgmsl_item_gml);
               et_gml.setText(String.valueOf(item.BuyCount));
               final TextView tv_gmtype = holder.getTV(R.id.tv_qrgmsl_item_gml);
               tv_gmtype.setText(item.ProductUnit);
               tv_gmtype.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       View contentView = QrGmslActivity.this.getLayoutInflater().inflate(R.layout.popwindow_gmtype_item, null);
                       // The popup is as wide as the unit label that opened it. The last argument
                       // makes it focusable.
                       final PopupWindow popupWindow = new PopupWindow(contentView,
                               v.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
                       TextView tv_he = (TextView) contentView.findViewById(R.id.tv_pop_he);
                       TextView tv_jian = (TextView) contentView.findViewById(R.id.tv_pop_jian);
                       TextView tv_bao = (TextView) contentView.findViewById(R.id.tv_pop_bao);
                       TextView tv_ping = (TextView) contentView.findViewById(R.id.tv_pop_ping);
                       // One listener serves all four unit options. It closes the popup and copies
                       // the tapped option's text into the label and into the row's ProductUnit.
                       View.OnClickListener onClick = new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               popupWindow.dismiss();
                               if (v instanceof  TextView) {
                                   String text = ((TextView)v).getText().toString();
                                   try {
                                       tv_gmtype.setText(text);
                                       gmslList.get(holder.getPosition()).ProductUnit = text;
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           }
                       };
                       tv_he.setOnClickListener(onClick);
                       tv_jian.setOnClickListener(onClick);
                       tv_bao.setOnClickListener(onClick);
                       tv_ping.setOnClickListener(onClick);

                       popupWindow.setTouchable(true);
                       popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                           @Override
                           public void onDismiss() {
                           }
                       });
                       popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
                       popupWindow.setBackgroundDrawable(new BitmapDrawable());
                       int[] location = new int[2];
                       tv_gmtype.getLocationOnScreen(location);
                       // Opens directly below the unit label.
                       popupWindow.showAsDropDown(tv_gmtype);
                   }
               });

               et_gml.addTextChangedListener(new TextWatcher() {
                   @Override
                   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                   }

                   @Override
                   public void onTextChanged(CharSequence s, int start, int before, int count) {
                       // Text like "12" sets BuyCount to 12. Non-numeric or overflowing text, e.g.
                       // "99999999999", throws NumberFormatException, which is logged, and
                       // BuyCount keeps its earlier value.
                       if (!TextUtils.isEmpty(CommonClass.getEditText(et_gml))) {
                           try {
                               int qrgml = Integer.valueOf(CommonClass.getEditText(et_gml));
                               gmslList.get(holder.getPosition()).BuyCount = qrgml;
                           } catch (NumberFormatException e) {
                               e.printStackTrace();
                           }
                       } else {
                           // Empty text resets both BuyCount and ConvertBagCount to 0 rather than
                           // keeping the earlier values.
                           gmslList.get(holder.getPosition()).ConvertBagCount = 0;
                           gmslList.get(holder.getPosition()).BuyCount = 0;
                       }
                   }

                   @Override
                   public void afterTextChanged(Editable s) {
                   }
               });
           }
       };
        rslv.setAdapter(gmslAdapter);

    }

    private void initData() {
        // Cleared before adding so repeated calls do not duplicate the rows.
        gmslList.clear();
        gmslList.addAll(GsonUtil.GsonToList(gmslInfo, T_FarmerBuyRecords_Meeting.class));
        gmslAdapter.resetData(gmslList);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_sure) {
                // Submission happens only through this dialog, which warns that attendee details
                // cannot be added or changed after confirming.
                final MyAlertDialog md = new MyAlertDialog(QrGmslActivity.this);
                md.setTitle("提示");
                md.setMessage("确认后无法新增和修改参会人员信息");
                // The positive slot is labelled 取消 and only closes the dialog. The negative slot,
                // labelled 确定, submits.
                md.setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        md.dismiss();
                    }
                });
                md.setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initQrGml();
                        md.dismiss();
                    }
                });
                md.show();
            }
        }
    };

    private void initQrGml() {
        MessageRequest request = new MessageRequest("FarmerRecords/Farmer.asmx/ConfirmFarmerBigMeetingBuyCount");
        request.add("AppType", "OA");
        request.add("AccountID", CommonMethod_Share.getAccountId(this));
        request.add("UserID", CommonMethod_Share.getUserId(this));
        request.add("MeetingID", sndhID);
        request.add("RetailerID", lssID);
        // Sends the whole edited list, including any BuyCount and ProductUnit changes, as one JSON
        // string.
        request.add("jsonInfo", GsonUtil.GsonString(gmslList));
        // Each submit builds a new task, since an AsyncTask runs once. The field lets the loading
        // dialog cancel it.
        qrGml = new Qrgml();
        qrGml.execute(request);
    }

    @Override
    public void onRefresh() {
        rslv.complete();
    }

    @Override
    public void onLoadMore() {
        rslv.complete();
    }

    class Qrgml extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            MessageResponse mr = null;
            try {
                // Any exception becomes null, which onPostExecute reports as a timeout.
                mr = MyHttpReq.GetReturnMsg(params[0], QrGmslActivity.this);
            } catch (Exception e) {
                mr = null;
            }
            return mr;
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
                    ShowDialog.showAlert(QrGmslActivity.this, "访问超时，请重试！");
                } else {
                    // Success sets RESULT_OK without extras and closes the screen. A failure shows
                    // the server's message as a toast, and the user stays on the screen to retry.
                    if (result.success.equals("true")) {
                            setResult(Activity.RESULT_OK);
                            finish();
                    } else {
                        ShowDialog.showToast(QrGmslActivity.this, result.message);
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
                            public void onCancel(DialogInterface arg0) {
                                // Cancelling the loading dialog cancels the running submission
                                // task.
                                qrGml.cancel(true);
                            }
                        });

                progressDialog.setMsg("正在确认购买量...");
                progressDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
