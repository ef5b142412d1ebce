/*
 * Composes and sends a bulk SMS to the selected retailers, and saves the typed text as a reusable
 * template. Clicks go through the shared onClick listener: two request codes open pickers, and
 * onActivityResult writes their replies into the recipient list, the title and the text box. Send
 * and save build MessageRequests that run on three AsyncTask subclasses. Those tasks share one
 * LoadingDialog, and each re-binds the dialog's cancel listener to itself before use. Saving is a
 * two-step chain: a template fetch runs first, and its reply, guided by saveAfterFetch, decides
 * whether the save request follows.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.message.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QfMsgActivity extends ActivityBase {
    private TextView tv_back, tv_lssname, tv_xzlss, tv_savemb, tv_xzmb, tv_yl, tv_remark;
    private Button btn_send;
    private EditText et_content;
    Gson gson;
    private LoadingDialog progressDialog;
    /**
     * tag and wdID come from the launching intent and are forwarded to the retailer picker. wdID
     * is replaced by the picker's reply and sent with the message. msgContent prefills the text
     * box and is later set from the template picker.
     */
    private String msgContent = "", wdID = "", tag = "";
    /**
     * Retailers picked in the selection screen; sendMsg sends the ID of each, and an empty list
     * blocks sending.
     */
    private List<RetailerInfo> yxzLssList = new ArrayList<>();
    /**
     * Text of each fetched template, kept in the same order as myMbList and used for the
     * exact-match duplicate check before saving.
     */
    private List<String> msgMbList = new ArrayList<>();
    private List<T_FarmerSmsTpl_Retailer> myMbList = new ArrayList<>();
    private int oneMsg = 0, twoMsg = 0; // 一条短信字数，两条短信字数
    private String lyy = "【某示例贸易公司】"; // 短信签名
    GetMyMb getMyMb;
    SendMsg sendMsg;
    SaveMsgMb saveMsgMb;
    /**
     * Set only by the save-template click and cleared by the next successful fetch reply, so the
     * refetch SaveMsgMb starts after a save does not save again.
     */
    private boolean saveAfterFetch = false;
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports RESULT_OK to the caller before leaving.
            if (v == tv_back) {
                setResult(RESULT_OK);
                goback(null);
            }
            if (v == tv_xzlss) {
                // Passes the current selection as JSON so the picker can show it; the reply
                // arrives under request code 1111.
                Intent intent = new Intent(QfMsgActivity.this, QfMsgXzlssActivity.class);
                intent.putExtra("yxzLssList", GsonUtil.GsonString(yxzLssList));
                intent.putExtra("tag", tag);
                intent.putExtra("wdID", wdID);
                startActivityForResult(intent, 1111);
            }

            if (v == tv_savemb) {
                if (!TextUtils.isEmpty(CommonClass.getEditText(et_content))) {
                    // initData only starts an asynchronous fetch, so the duplicate check and the
                    // save run from its reply, once the lists hold the server's templates.
                    saveAfterFetch = true;
                    initData();
                } else {
                    ShowDialog.showToast(QfMsgActivity.this, "模板内容不能为空！");
                }
            }

            if (v == tv_xzmb) {
                // The chosen template text comes back under request code 1002.
                Intent intent = new Intent(QfMsgActivity.this, XzmbActivity.class);
                intent.putExtra("wdID", wdID);
                startActivityForResult(intent, 1002);
            }

            if (v == btn_send) {
                // Recipients are checked before content, so with neither present the user sees
                // only the recipient prompt.
                if (yxzLssList.size() == 0) {
                    ShowDialog.showToast(QfMsgActivity.this, "请选择接收人！");
                } else {
                    if (TextUtils.isEmpty(CommonClass.getEditText(et_content))) {
                        ShowDialog.showToast(QfMsgActivity.this, "请输入短信内容！");
                    } else {
                        sendMsg();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires FEATURE_CUSTOM_TITLE to be requested before setContentView and the
        // title layout to be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_qf_msg);
        Intent intent = getIntent();
        // tag and msgContent may be null when the caller omits them; initView tests msgContent
        // with isEmpty before using it.
        tag = intent.getStringExtra("tag");
        wdID = intent.getStringExtra("wdID");
        msgContent = intent.getStringExtra("msgContent");
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.qfmsg_title);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_lssname = (TextView) findViewById(R.id.title_text);
        tv_xzlss = (TextView) findViewById(R.id.tv_sendmsh_right);
        tv_lssname.setText("新建短信");
        tv_back.setOnClickListener(onClick);
        tv_xzlss.setOnClickListener(onClick);
        // initVariable has to run before any task starts, since every task uses progressDialog.
        initVariable();
        initView();

    }

    private void initVariable() {
        gson = new Gson();
        progressDialog = new LoadingDialog(this);
    }

    // 初始化布局
    private void initView() {
        tv_yl = (TextView) findViewById(R.id.tv_qfmsg_yl);
        tv_remark = (TextView) findViewById(R.id.tv_qfmsg_remark);
        tv_xzmb = (TextView) findViewById(R.id.tv_qfmsg_xzmb);
        tv_savemb = (TextView) findViewById(R.id.tv_qfmsg_savemymb);
        et_content = (EditText) findViewById(R.id.et_qfmsg_writemsg);
        btn_send = (Button) findViewById(R.id.btn_qfmsg_send);
        // The limits subtract the signature length and 15 from 70 and 140; with the 9-character
        // signature here, oneMsg is 46 and twoMsg is 116.
        oneMsg = 70 - lyy.length() - 15;
        twoMsg = 140 - lyy.length() - 15;
        // tv_yl previews the final text, signature first; sendMsg sends exactly this text.
        tv_yl.setText(lyy);
        if (!TextUtils.isEmpty(msgContent)) {
            et_content.setText(msgContent);
            tv_yl.setText(lyy + msgContent);
        }
        // The current count is coloured red through an HTML fragment, which is why the text goes
        // through Html.fromHtml.
        String str = "注：短信内容建议在" + oneMsg + "个字以内，" + "最多为" + twoMsg + "个字，当前"
                + CommonClass.getColorHtmlText(this, R.color.red_color, String.valueOf(et_content.getText().length())) + "个字";
        tv_remark.setText(Html.fromHtml(str));
        // The filter caps typing at twoMsg characters; the signature is not counted against it.
        et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(twoMsg)});
        tv_xzmb.setOnClickListener(onClick);
        tv_savemb.setOnClickListener(onClick);
        btn_send.setOnClickListener(onClick);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires on the setText in onActivityResult, so a picked template updates
                // preview and counter; the prefill in initView happens before this watcher is
                // attached and is handled there directly.
                tv_yl.setText(lyy + et_content.getText());
                String str = "注：短信内容建议在" + oneMsg + "个字以内，" + "最多为" + twoMsg + "个字，当前"
                        + CommonClass.getColorHtmlText(QfMsgActivity.this, R.color.red_color, String.valueOf(et_content.getText().length())) + "个字";
                tv_remark.setText(Html.fromHtml(str));
            }
        });
    }

    private void sendMsg() {
        // SmsContent is read from the preview, so the sent text is the signature followed by the
        // typed content.
        MessageRequest genericRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SendMessage_WD");
        genericRequest.add("AccountID", CommonMethod_Share.getAccountId(QfMsgActivity.this));
        genericRequest.add("SmsContent", tv_yl.getText().toString());
        genericRequest.add("AppType", "OA");
        genericRequest.add("UserID", CommonMethod_Share.getUserId(QfMsgActivity.this));
        genericRequest.add("WangDianID", wdID);
        // jsonInfo holds the ID of each selected retailer as a JSON array, in selection order.
        List<String> lstMobiles = new ArrayList<>();
        for (int i = 0; i < yxzLssList.size(); i++) {
            lstMobiles.add(yxzLssList.get(i).ID);
        }
        String Json = GsonUtil.GsonString(lstMobiles);
        genericRequest.add("jsonInfo", Json);
        sendMsg = new SendMsg();
        sendMsg.execute(genericRequest);
    }

    /**
     * Runs the send request off the UI thread; any exception there becomes a null result, which
     * onPostExecute shows as a timeout alert.
     */
    class SendMsg extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse res) {
            super.onPostExecute(res);
            try {
                progressDialog.dismiss();
                if (res == null) {
                    ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
                } else {
                    // success is compared as the string "true"; any other value shows the server's
                    // message instead.
                    if (res.success.equals("true")) {
                        ShowDialog.showToast(QfMsgActivity.this, "发送成功！");
                        // On success this screen closes and the message list is brought up with
                        // CLEAR_TOP, receiving the current wdID.
                        finish();
                        Intent intent1 = new Intent(QfMsgActivity.this, MsgListActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("wdID", wdID);
                        startActivity(intent1);
                    } else {
                        ShowDialog.showToast(QfMsgActivity.this, res.message);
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
                // All three tasks share progressDialog, so each rebinds the cancel listener to
                // cancel itself; cancelling the dialog cancels this request.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendMsg.cancel(true);
                    }
                });
                progressDialog.setMsg("正在发送...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取我的模板
    private void initData() {
        // Both lists are cleared first so the reply replaces the previous templates instead of
        // appending to them.
        msgMbList.clear();
        myMbList.clear();
        MessageRequest genericRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsRetailerTplList");
        genericRequest.add("AccountID", CommonMethod_Share.getAccountId(QfMsgActivity.this));
        genericRequest.add("AppType", "OA");
        genericRequest.add("UserID", CommonMethod_Share.getUserId(QfMsgActivity.this));
        getMyMb = new GetMyMb();
        getMyMb.execute(genericRequest);
    }

    // 获取模板
    class GetMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse res) {
            super.onPostExecute(res);
            try {
                progressDialog.dismiss();
                if (res == null) {
                    ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
                } else {
                    if (res.success.equals("true")) {
                        // res.message holds the template list as JSON; msgMbList is filled with
                        // each TplContent in the same order as myMbList.
                        myMbList.addAll(GsonUtil.GsonToList(res.message, T_FarmerSmsTpl_Retailer.class));
                        for (int i = 0; i < myMbList.size(); i++) {
                            msgMbList.add(myMbList.get(i).TplContent);
                        }
                        if (saveAfterFetch) {
                            saveAfterFetch = false;
                            // Exact string match of the box content against each fetched template;
                            // only a new text triggers the save request.
                            if (msgMbList.contains(CommonClass.getEditText(et_content))) {
                                ShowDialog.showToast(QfMsgActivity.this, "该模板已经存在了！");
                            } else {
                                initSaveMyMb();
                            }
                        }
                    } else {
                        ShowDialog.showToast(QfMsgActivity.this, res.message);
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
                        getMyMb.cancel(true);
                    }
                });
                progressDialog.setMsg("正在获取我的模板...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 保存模板
    private void initSaveMyMb() {
        MessageRequest genericRequest = new MessageRequest("FarmerRecords/Farmer.asmx/AddSmsRetailerTpl");
        genericRequest.add("AccountID", CommonMethod_Share.getAccountId(QfMsgActivity.this));
        genericRequest.add("AppType", "OA");
        genericRequest.add("UserID", CommonMethod_Share.getUserId(QfMsgActivity.this));
        // The template stores the text box content alone, without the signature.
        genericRequest.add("TplContent", CommonClass.getEditText(et_content));
        saveMsgMb = new SaveMsgMb();
        saveMsgMb.execute(genericRequest);
    }

    class SaveMsgMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {
        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                return MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(MessageResponse res) {
            super.onPostExecute(res);
            try {
                progressDialog.dismiss();
                if (res == null) {
                    ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
                } else {
                    if (res.success.equals("true")) {
                        ShowDialog.showToast(QfMsgActivity.this, "保存短信模板成功！");
                        // Refetches so the lists include the template just saved; saveAfterFetch
                        // is already false here, so this fetch triggers no second save.
                        initData();
                    } else {
                        ShowDialog.showToast(QfMsgActivity.this, res.message);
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
                        saveMsgMb.cancel(true);
                    }
                });
                progressDialog.setMsg("正在保存...");
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    // This setText fires the TextWatcher, which refreshes preview and counter.
                    msgContent = data.getStringExtra("msgContentMb");
                    et_content.setText(msgContent);
                    break;
                case 1111:
                    // The picker returns the outlet ID alongside the selection, replacing the one
                    // given at launch.
                    wdID = data.getStringExtra("wdID");
                    yxzLssList.clear();
                    try {
                        // Up to three retailers are all named; four or more name the first four
                        // followed by "...". Either way, every Farmer_AllCount is summed. For
                        // example, A with 3 and B with 5 gives "A,B 零售商2个、大农户8人".
                        yxzLssList.addAll(GsonUtil.GsonToList(data.getStringExtra("xzlist"), RetailerInfo.class));
                        String lss = "";
                        int mds = 0;
                        if (yxzLssList.size() < 4) {
                            for (int i = 0; i < yxzLssList.size(); i++) {
                                // Each name gets a leading comma, and substring(1) later drops the
                                // first one.
                                lss += "," + yxzLssList.get(i).Name;
                                mds += Integer.valueOf(yxzLssList.get(i).Farmer_AllCount);
                            }
                            tv_lssname.setText(lss.substring(1) + " 零售商" + yxzLssList.size() + "个、大农户" + mds + "人");
                        } else {
                            for (int i = 0; i < yxzLssList.size(); i++) {
                                if (i < 4) {
                                    lss += "," + yxzLssList.get(i).Name;
                                }
                                mds += Integer.valueOf(yxzLssList.get(i).Farmer_AllCount);
                            }
                            tv_lssname.setText(lss.substring(1) + "... 零售商" + yxzLssList.size() + "个、大农户" + mds + "人");
                        }
                    } catch (Exception e) {
                        // An unparsable selection, a count that is not an integer, or an empty
                        // selection (substring(1) on an empty string throws) lands here, resetting
                        // the title and clearing the recipients.
                        tv_lssname.setText("新建短信");
                        yxzLssList = new ArrayList<>();
                    }
                    break;
            }
        }
    }
}
