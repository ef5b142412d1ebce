/*
 * Android screen for composing and submitting a new approval request. On start it fetches template
 * categories from the server and fills two linked spinners, first the category and then the
 * template. Choosing a template opens either the reimbursement-form picker Fybx (form types 1 to
 * 3) or the template editor XjspMode. The editor's returned HTML is shown in a WebView and its
 * filled form list is kept in sublistsp. Submitting uploads photos and attachments one at a time
 * through chained AsyncTasks and then posts the request, while static lists in ComConstants track
 * the selected forms and are cleared on every reset or success.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.lvyeyuan.Photo.FuJianUtil;
import com.ixvoro.lvyeyuan.Photo.MyPhotoView;
import com.ixvoro.lvyeyuan.adapter.AAComAdapter;
import com.ixvoro.lvyeyuan.adapter.AAViewHolder;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.CoordinationType;
import com.ixvoro.lvyeyuan.message.CoordinationTypeClass;
import com.ixvoro.lvyeyuan.message.Form;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.message.fujian;
import com.ixvoro.lvyeyuan.util.ComConstants;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.DifferentRandoms;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.LoadingDialog;
import com.ixvoro.lvyeyuan.view.MyListView;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives in fields shared by the view callbacks and the three inner AsyncTask classes;
 * their onPostExecute methods run on the main thread and update these fields there.
 */
public class Xjsp extends ActivityBase {
	TextView tv_xg;
	RelativeLayout line_zhiyu;
	Button btn_Submit;
	TextView tv_Choice, tv_KnowMan, tv_ChoseCorrectMan, tv_bxd;
	private MyPhotoView mPhotoview;
	private MyListView mListview;

	private ArrayAdapter<String> adapter_sp1;
	private ArrayAdapter<String> adapter_sp2;
	Spinner sp_xjsp_type1, sp_xjsp_type2;
	private WebView tv_Mode;
	private TextView tv_splcms;
	private String type;
	/**
	 * Amounts read from the Fybx result. Each getDoubleExtra passes the current value as its
	 * default, so an amount missing from a later result keeps its previous value instead of
	 * returning to zero. zfy, fyje and rczje are the totals checked for form types 1, 2 and 3.
	 */
	double zfy = 0, ccfy = 0, zsfy = 0, glfy = 0, dhfy = 0, bgfy = 0, ccbz = 0, qtfy = 0, cbf = 0, jyf = 0, yf = 0, zxf = 0, zj =
			0, sdf = 0, lj = 0, wplwf = 0, qt = 0, rczje = 0, fyje = 0;
	/**
	 * templatePos is the selected position in the template spinner. Position 0 is the placeholder, so the
	 * matching entry in list is always at templatePos - 1.
	 */
	int templatePos, flarg;
	/**
	 * jexs holds the readable amount breakdown, zje the total as text and ywfyxm the expense item
	 * name; all three go to XjspMode and are set back to empty by clearData.
	 */
	private String jexs, zje, ywfyxm;
	/**
	 * IDs of the reimbursement forms returned by Fybx, compared later against ComConstants.BXDID
	 * when a child screen reports a change.
	 */
	List<String> ID = new ArrayList<String>();
	/**
	 * bxdid is sent as FormList on submit; bxdsl is the selected count as text, shown on the
	 * button and parsed when checking for changes.
	 */
	String bxdid, bxdsl;

	TextView tv_zyr, tv_spr;
	/**
	 * Form list returned by XjspMode as JSON. While it is null, uploadData refuses to submit; it
	 * is serialized again as XGFORM for editing and as FQNR on submit.
	 */
	private List<Form> sublistsp;

	/**
	 * Request codes for startActivityForResult; 777 is used inline for the Fybx picker and has to
	 * stay distinct from these.
	 */
	private final int Staff_Select_Code_1 = 3;
	private final int Staff_Select_Code_2 = 4;
	private final int Mode_Select_Code = 5;

	String staffsprID;
	String staffsprName;
	String staffzyrID;
	String staffzyrName;
	/**
	 * list holds the templates of the selected category, taken from its entry in list_one, and is
	 * null while no category is chosen; list_one is the whole category tree from the server.
	 */
	private List<CoordinationType> list = new ArrayList<>();
	private List<CoordinationTypeClass> list_one = new ArrayList<>();

	private AAComAdapter<String> adapter_fujian;
	/**
	 * Spinner labels; index 0 of each is a prompt, so spinner position p matches list entry p - 1.
	 */
	private List<String> xtfllist = new ArrayList<String>();
	private List<String> xtmblist = new ArrayList<String>();
	String SubmitFQNR;
	private Gson gson = new Gson();
	private LoadingDialog progressDialog;
	MsgTaskfj msgTaskfj;
	XjspMsgTask xjspMsgTask;

	/**
	 * Upload queue built by initScfj; an entry with an empty ID is still pending, and MsgTaskfj
	 * writes the server ID back into its slot.
	 */
	private List<fujian> fujianList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView and its layout set with
		// setFeatureInt afterwards, or the title layout is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 声明使用自定义标题
		setContentView(R.layout.activity_xjsp);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		((TextView) findViewById(R.id.tv_title_show)).setText("新建审批");
		btn_Submit = CommonMethod_1.initButtonTitle(this);
		btn_Submit.setText("提交审批");
		// Views are bound before listeners are attached and before the task started by initData
		// fills the spinners.
		initView();
		initListener();
		initData();
	}

	private void initData() {
		// Loads the template category list; XjReq builds both spinners from the response.
		MessageRequest req = new MessageRequest("coordination/coordination.asmx/TypeClassList");
		XjReq msgTask = new XjReq();
		msgTask.execute(req);
	}

	private void initView() {
		tv_xg = (TextView) findViewById(R.id.tv_xg);
		tv_Choice = (TextView) findViewById(R.id.xjsp_bt_scfj);
		tv_KnowMan = (TextView) findViewById(R.id.xjsp_bt_zyr);
		tv_ChoseCorrectMan = (TextView) findViewById(R.id.xjsp_btn_xzspr);
		tv_bxd = (TextView) findViewById(R.id.xjsp_btn_xzbxd);
		tv_bxd.setVisibility(View.GONE);
		sp_xjsp_type1 = (Spinner) findViewById(R.id.xjsp_add_sp1);
		sp_xjsp_type2 = (Spinner) findViewById(R.id.xjsp_add_sp2);
		tv_Mode = (WebView) findViewById(R.id.tv_xjspmode);
		tv_splcms = (TextView) findViewById(R.id.tv_splcms);
		tv_zyr = (TextView) findViewById(R.id.tv_zyr);
		tv_spr = (TextView) findViewById(R.id.tv_spr);
		line_zhiyu = (RelativeLayout) findViewById(R.id.rl_zyr);

		mPhotoview = (MyPhotoView) findViewById(R.id.photoview);
		mListview = (MyListView) findViewById(R.id.listview);

		// Attachment list adapter over file paths. Each row label is 1-based from the holder
		// position, e.g. position 0 with path /sdcard/a.pdf shows 附件1：a.pdf. Delete asks for
		// confirmation, then removes the row at its position at that moment.
		adapter_fujian = new AAComAdapter<String>(myActivity,
				R.layout.fujian_item) {
			@Override
			public void convert(final AAViewHolder holder, final String t) {
				File file = new File(t);
				String name = String.format("附件%1$d：%2$s",
						holder.getPosition() + 1, file.getName());
				holder.setText(R.id.tv_fj_row, name);
				holder.getImage(R.id.img_del).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowDialog.showTwoBtn(myActivity,
								"删除文件", "确定删除附件吗？", "确定", "取消",
								new ShowDialog.showTwoBtnfaec() {
									@Override
									public void Clickpos() {
										adapter_fujian.removeData(holder.getPosition());
									}
									@Override
									public void Clickneg() {

									}
								});
					}
				});
			}
		};
		mListview.setAdapter(adapter_fujian);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Tapping a row opens the file at that path.
				CommonClass.openFile(adapter_fujian.getItem(i), myActivity);
			}
		});
	}

	private void initListener() {
		tv_xg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the editor in edit mode with the filled forms passed as XGFORM, so
				// earlier input can be changed; the result returns under Mode_Select_Code.
				Intent intent_Mode = new Intent(Xjsp.this, XjspMode.class);
				intent_Mode.putExtra("type", "修改");
				intent_Mode.putExtra("FQNR", list.get(templatePos - 1).Template);
				intent_Mode.putExtra("FORM", list.get(templatePos - 1).Form);
				intent_Mode.putExtra("XGFORM", gson.toJson(sublistsp));
				intent_Mode.putExtra("Remark", list.get(templatePos - 1).Remark);
				intent_Mode.putExtra("jexs", jexs);
				intent_Mode.putExtra("zje", zje);
				intent_Mode.putExtra("fyxm", ywfyxm);
				startActivityForResult(intent_Mode, Mode_Select_Code);
			}
		});

		btn_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadData();
			}
		});

		tv_Choice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chosen file paths are appended to the attachment list; photos are collected
				// separately by mPhotoview.
				FuJianUtil.setSelectFile(myActivity, true, new FuJianUtil.SelectCallBack() {
					@Override
					public void onSelect(List<String> items) {
						adapter_fujian.addData(items);//选中的文件地址
					}
				});
			}
		});

		tv_KnowMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(Xjsp.this,
						Choosezyr.class);
				myintent.putExtra("type", "zyr");
				startActivityForResult(myintent, Staff_Select_Code_1);
			}
		});
		tv_ChoseCorrectMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(Xjsp.this,
						Choosespr.class);
				myintent.putExtra("type", "spr");
				myintent.putExtra("title", "审批常用人员");
				startActivityForResult(myintent, Staff_Select_Code_2);
			}
		});
		// Lets the user pick reimbursement forms again for the current template's form type; the
		// result is handled under request code 777.
		tv_bxd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Xjsp.this, Fybx.class);
				intent.putExtra("type", list.get(templatePos - 1).FormType);
				startActivityForResult(intent, 777);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Fybx result: store the chosen forms and amounts, build the breakdown for the form
			// type, then open the editor at once.
			if (requestCode == 777) {
				bxdid = data.getStringExtra("bxdid");
				bxdsl = data.getStringExtra("bxdsl");
				tv_bxd.setText("报销单(" + bxdsl + ")");
				type = data.getStringExtra("type");
				yf = data.getDoubleExtra("yf", yf);
				zxf = data.getDoubleExtra("zxf", zxf);
				zj = data.getDoubleExtra("zj", zj);
				sdf = data.getDoubleExtra("sdf", sdf);
				lj = data.getDoubleExtra("lj", lj);
				wplwf = data.getDoubleExtra("wplwf", wplwf);
				qt = data.getDoubleExtra("qt", qt);
				rczje = data.getDoubleExtra("rczje", rczje);
				cbf = data.getDoubleExtra("cbf", cbf);
				jyf = data.getDoubleExtra("jyf", jyf);
				ccfy = data.getDoubleExtra("ccfy", ccfy);
				zsfy = data.getDoubleExtra("zsfy", zsfy);
				glfy = data.getDoubleExtra("glfy", glfy);
				dhfy = data.getDoubleExtra("dhfy", dhfy);
				bgfy = data.getDoubleExtra("bgfy", bgfy);
				ccbz = data.getDoubleExtra("ccbz", ccbz);
				qtfy = data.getDoubleExtra("qtfy", qtfy);
				zfy = data.getDoubleExtra("zfy", zfy);
                fyje = data.getDoubleExtra("fyje",fyje);
				ywfyxm = data.getStringExtra("ywfyxm");
				ID = data.getStringArrayListExtra("ID");
				String kstime = data.getStringExtra("kstime");
				String jstime = data.getStringExtra("jstime");
				// type picks the breakdown. "1" lists travel costs with zfy as total, "2" gives
				// the expense item with fyje, and "3" lists daily costs with rczje. A zero total
				// leaves jexs and zje empty, so type "2" with fyje 0 sends blank amounts to the
				// editor. Any other type leaves both as they were.
				if (type.equals("1")) {
					if (zfy == 0) {
						jexs = "";
						zje = "";
					} else {
						jexs = "出差补助：" + ccbz + "元；" + "乘车费用：" + ccfy + "元；" + "住宿费用：" + zsfy + "元；"
								+ "电话费用：" + dhfy + "元；" + "\n办公费用：" + bgfy + "元；" + "车补费用：" + cbf + "元；"
								+ "过路费用：" + glfy + "元；" + "加油费用：" + jyf + "元";
						zje = String.valueOf(zfy);
					}
				} else if (type.equals("2")) {
					if (fyje == 0) {
						jexs = "";
						zje = "";
					} else {
						jexs = "费用项目：" + ywfyxm + "；总金额：" + fyje + "元；";
						zje = String.valueOf(fyje);
					}
				} else if (type.equals("3")) {
					if (rczje == 0) {
						jexs = "";
						zje = "";
					} else {
						jexs = "运费：" + yf + "元；" + "装卸费：" + zxf + "元；" + "租金：" + zj + "元；" + "水电费：" + sdf
								+ "元；" + "　\n礼金：" + lj + "元；" + "外聘劳务费：" + wplwf + "元；" + "其他：" + qt + "元；";
						zje = String.valueOf(rczje);
					}
				}
				try {
					Intent intent_Mode = new Intent(this, XjspMode.class);
					// Position 0 is raised to 0 rather than -1, so the editor opens with the first
					// template.
					int pos = templatePos - 1;
					if (pos < 0) {
						pos = 0;
					}
					if (list != null && list.size() > 0) {
						intent_Mode.putExtra("FQNR", list.get(pos).Template);
						intent_Mode.putExtra("FORM", list.get(pos).Form);
						intent_Mode.putExtra("Remark", list.get(pos).Remark);
						intent_Mode.putExtra("jexs", jexs);
						intent_Mode.putExtra("zje", zje);
						intent_Mode.putExtra("fyxm", ywfyxm);
						intent_Mode.putExtra("kstime", kstime);
						intent_Mode.putExtra("jstime", jstime);
						// Clears the old rendering and filled forms before the editor opens; if
						// the edit is cancelled, sublistsp stays null and uploadData blocks
						// submission.
						tv_Mode.loadData("", "text/html; charset=UTF-8", null);
						tv_xg.setVisibility(View.GONE);
						SubmitFQNR = "";
						sublistsp = null;
						startActivityForResult(intent_Mode, Mode_Select_Code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == Staff_Select_Code_1) {
				staffzyrID = data.getStringExtra("staffzyrid");
				staffzyrName = data.getStringExtra("staffzyrname");
				tv_zyr.setText("知喻人员:" + staffzyrName);
			} else if (requestCode == Staff_Select_Code_2) {
				staffsprID = data.getStringExtra("staffsprid");
				staffsprName = data.getStringExtra("staffsprname");
				tv_spr.setText(Html
						.fromHtml("审批人:<font color=#D71500><big>" + staffsprName
								+ "</big></font>"));
			} else if (requestCode == Mode_Select_Code) {
				// Editor result: resulttext is HTML rendered in the WebView with JavaScript on,
				// and listspstr is the JSON form list parsed into sublistsp, which uploadData
				// requires.
				tv_Mode.clearCache(true);
				tv_Mode.loadData("", "text/html; charset=UTF-8", null);
				String resulttext = data.getStringExtra("resulttext");
				String listspstr = data.getStringExtra("listspstr");
				tv_Mode.getSettings().setJavaScriptEnabled(true);
				tv_Mode.getSettings().setDefaultTextEncodingName("utf-8");
				tv_Mode.loadDataWithBaseURL(null, resulttext, "text/html",
						"utf-8", null);
				tv_xg.setVisibility(View.VISIBLE);
				// Shows the approval step description of the selected template.
				tv_splcms.setText(list.get(templatePos - 1).StepInfo);
				tv_splcms.setVisibility(View.VISIBLE);
				Type type = new TypeToken<List<Form>>() {
				}.getType();
				sublistsp = gson.fromJson(listspstr, type);
			}
		} else if (resultCode == -9) {
			// Reset: go back to the template prompt, hide the forms button and clear the shared
			// selection lists.
			sp_xjsp_type2.setSelection(0);
			tv_splcms.setVisibility(View.GONE);
			tv_bxd.setVisibility(View.GONE);
			tv_bxd.setText("报销单");
			ComConstants.CCRZXZZT.clear();
			ComConstants.YWFYXZZT.clear();
			ComConstants.RCFYXZZT.clear();
			ComConstants.BXDID.clear();
			tv_Mode.getSettings().setJavaScriptEnabled(true);
			tv_Mode.getSettings().setDefaultTextEncodingName("utf-8");
			tv_Mode.loadData("", "text/html; charset=UTF-8", null);
			tv_xg.setVisibility(View.GONE);
		} else if (resultCode == -7) {// 出差入账
			try {
				// Compares the forms currently selected in the shared lists with those chosen
				// earlier; any difference calls QKmb. E.g. bxdsl "3" with 2 entries in CCRZXZZT
				// triggers the reset. If bxdsl is not a number, parseInt throws, the catch ends
				// the check and nothing is reset.
				if (ComConstants.CCRZXZZT.size() != 0) {
					if (Integer.parseInt(bxdsl) != ComConstants.CCRZXZZT.size()) {
						QKmb();
					} else {
						// With equal counts, each BXDID entry up to ID.size() has to appear in ID,
						// and each entry that is missing calls QKmb.
						for (int i = 0; i < ID.size(); i++) {
							if (!ID.contains(ComConstants.BXDID.get(i))) {
								QKmb();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == -8) {// 业务费用
			try {
				if (ComConstants.YWFYXZZT.size() != 0) {
					if (Integer.parseInt(bxdsl) != ComConstants.YWFYXZZT.size()) {
						QKmb();
					} else {
						for (int i = 0; i < ID.size(); i++) {
							if (!ID.contains(ComConstants.BXDID.get(i))) {
								QKmb();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == -6) {// 日常费用
			try {
				if (ComConstants.RCFYXZZT.size() != 0) {
					if (Integer.parseInt(bxdsl) != ComConstants.RCFYXZZT.size()) {
						QKmb();
					} else {
						for (int i = 0; i < ID.size(); i++) {
							if (!ID.contains(ComConstants.BXDID.get(i))) {
								QKmb();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a notice that the forms have changed, then performs the same reset as result code -9.
	 */
	private void QKmb() {
		ShowDialog.showToast(Xjsp.this,"报销单已更改，请选择模板重新填写！");
		sp_xjsp_type2.setSelection(0);
		tv_splcms.setVisibility(View.GONE);
		tv_bxd.setVisibility(View.GONE);
		tv_bxd.setText("报销单");
		ComConstants.CCRZXZZT.clear();
		ComConstants.YWFYXZZT.clear();
		ComConstants.RCFYXZZT.clear();
		ComConstants.BXDID.clear();
		tv_Mode.getSettings().setJavaScriptEnabled(true);
		tv_Mode.getSettings().setDefaultTextEncodingName("utf-8");
		tv_Mode.loadData("", "text/html; charset=UTF-8", null);
		tv_xg.setVisibility(View.GONE);
	}

	/**
	 * Resets the state tied to the template. Unlike QKmb it also blanks bxdid and the amount text,
	 * and it leaves the spinner selection as it is, so the spinner listeners can call it without
	 * changing a selection.
	 */
	private void clearData() {
		tv_splcms.setVisibility(View.GONE);
		tv_bxd.setText("报销单");
		tv_bxd.setVisibility(View.GONE);
		ComConstants.CCRZXZZT.clear();
		ComConstants.YWFYXZZT.clear();
		ComConstants.RCFYXZZT.clear();
		ComConstants.BXDID.clear();
		bxdid = null;
		jexs = "";
		zje = "";
		ywfyxm = "";
		tv_Mode.getSettings().setJavaScriptEnabled(true);
		tv_Mode.getSettings().setDefaultTextEncodingName("utf-8");
		tv_Mode.loadData("", "text/html; charset=UTF-8", null);
		tv_xg.setVisibility(View.GONE);
	}

	private void uploadData() {
		// Requires a filled template (sublistsp set by the editor) and a chosen template; the
		// approver check reads tv_spr, which this code sets only from the Staff_Select_Code_2
		// result.
		if (sublistsp == null || sp_xjsp_type2.getSelectedItemPosition() == 0) {
			ShowDialog.showToast(Xjsp.this, "请选择并填写模板");
			return;
		}
		if (tv_spr.getText().toString().equals("")) {
			ShowDialog.showToast(Xjsp.this, "请填写审批人");
			return;
		}
		initScfj();
	}

	/**
	 * Builds the upload queue. Photos are tagged Type "1" and file attachments Type "0", and
	 * XjspMsgTask later splits the returned IDs into Img and Files by that tag. fujianList is
	 * filled afresh on each submit.
	 */
	private void initScfj() {
		// Cancelling the dialog also cancels the running upload task; a cancelled AsyncTask skips
		// onPostExecute, so setPostFujian is not called again and the chain stops.
		progressDialog = new LoadingDialog(this);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				if (msgTaskfj != null) {
					msgTaskfj.cancel(true);
				}
			}
		});
		progressDialog.show();
		fujianList.clear();
		List<String> list1 = mPhotoview.getImages();
		for (String path1 : list1) {
			fujian fj = new fujian();
			File file = new File(path1);
			fj.Type = "1";
			fj.Name = file.getName();
			fj.File = file.getPath();
			fujianList.add(fj);
		}
		List<String> list2 = adapter_fujian.getList();
		for (String path2 : list2) {
			fujian fj = new fujian();
			File file = new File(path2);
			fj.Type = "0";
			fj.Name = file.getName();
			fj.File = file.getPath();
			fujianList.add(fj);
		}
		setPostFujian();
	}

	/**
	 * Uploads the first entry without an ID and returns; its onPostExecute stores the ID and calls
	 * back here, so files go up one at a time. Once every entry has an ID, or the queue is empty,
	 * the dialog closes and the request is posted. With 3 files this runs 4 times, showing 1/3,
	 * 2/3 and 3/3, then submitting.
	 */
	private void setPostFujian() {
		for (int i = 0; i < fujianList.size(); i++) {
			fujian photo = fujianList.get(i);
			if (TextUtils.isEmpty(photo.ID)) {
				progressDialog.setMsg(String.format("正在上传照片和附件：%1$d/%2$d", i + 1, fujianList.size()));
				msgTaskfj = new MsgTaskfj();
				msgTaskfj.execute(gson.toJson(photo), String.valueOf(i));
				return;
			}
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		xjspMsgTask = new XjspMsgTask();
		xjspMsgTask.execute();
	}

	/**
	 * Uploads one attachment, received as JSON together with its queue index so the result can be
	 * written back to the right slot.
	 */
	class MsgTaskfj extends
			AsyncTask<String, Integer, MessageResponse> {
		private fujian fujian;
		private int index;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected MessageResponse doInBackground(String... params) {
			index = Integer.valueOf(params[1]);
			// Works on a copy decoded from the JSON. File is replaced with the value from
			// CommonClass.getBest64 on this copy only, and in onPostExecute the copy, now carrying
			// its ID, replaces the queue entry.
			fujian = GsonUtil.GsonToBean(params[0], fujian.class);
			List<fujian> list = new ArrayList<fujian>();
			fujian.File = CommonClass.getBest64(myActivity, fujian.File);
			list.add(fujian);
			MessageRequest req = new MessageRequest("coordination/coordination.asmx/Upload");
			// The server takes a list even for a single file; ImgOrFile carries the photo or file
			// tag.
			req.add("Files", GsonUtil.GsonString(list));
			req.add("FQRID", CommonMethod_Share.getUserId(Xjsp.this).toString());
			req.add("ImgOrFile", fujian.Type);
			try {
				return MyHttpReq.GetReturnMsg(req, Xjsp.this);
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
			try {
				// null means the request threw, and the chain stops here. A retry through submit
				// rebuilds the queue in initScfj, so every file is uploaded again.
				if (result == null) {
					progressDialog.dismiss();
					ShowDialog.showAlert(Xjsp.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// The server's message becomes the attachment ID; storing it marks the entry
					// done, so setPostFujian moves on to the next one.
					fujian.ID = result.message;
					fujianList.set(index, fujian);
					setPostFujian();
				} else {
					progressDialog.dismiss();
					ShowDialog.showAlert(Xjsp.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts the approval request once all attachments have IDs; it builds its own request and
	 * ignores its parameters.
	 */
	class XjspMsgTask extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {
		LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Xjsp.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}
				});
				progressDialog.setMsg("正在提交数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageRequest req = new MessageRequest(
					"coordination/coordination.asmx/AddNewNew");
			// The filled form list is sent as JSON in FQNR; TemplateID and Title come from the
			// list entry at spinner position - 1.
			SubmitFQNR = gson.toJson(sublistsp);
			// Number is a 17-digit yyyyMMddHHmmssSSS timestamp followed by the output of
			// DifferentRandoms.
			long nowTime = System.currentTimeMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date date = new Date(nowTime);
			String time = simpleDateFormat.format(date);
			req.add("Number", time + DifferentRandoms.puductRandoms(null));
			req.add("TemplateID",
					list.get(sp_xjsp_type2.getSelectedItemPosition() - 1).ID);
			req.add("Title",
					list.get(sp_xjsp_type2.getSelectedItemPosition() - 1).Name);
			req.add("FQNR", SubmitFQNR);
			req.add("FQRID", CommonMethod_Share.getUserId(Xjsp.this).toString());
			// The submitter name is read from the stored login response JSON.
			String json = CommonMethod_Share.getFrShare(Xjsp.this,"Login_Resp");
			UserInfo regReq = gson.fromJson(json,UserInfo.class );
			req.add("FQRName", regReq.FName);
			req.add("WZ", "");
			req.add("ZB", "");
			req.add("SPRID", staffsprID);
			req.add("SPRName", staffsprName);
			req.add("ZYRIDs", staffzyrID);
			req.add("ZYRNames", staffzyrName);
			List<String> imgList = new ArrayList<>();
			List<String> fileList = new ArrayList<>();
			// Splits the uploaded IDs by their Type tag and joins each group with commas, e.g.
			// photo IDs a and b give Img "a,b"; an empty group sends an empty string.
			for (fujian item : fujianList) {
				if ("1".equals(item.Type)) {
					imgList.add(item.ID);
				}else if ("0".equals(item.Type)){
					fileList.add(item.ID);
				}
			}
			req.add("Img", TextUtils.join(",", imgList));
			req.add("Files", TextUtils.join(",", fileList));
			// bxdid is set to null by clearData whenever the template changes, and set again only
			// by a Fybx result.
			req.add("FormList",bxdid);
			try {
				return MyHttpReq.GetReturnMsg(req, Xjsp.this);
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
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Xjsp.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					// On success the shared selection lists are cleared before finishing with
					// RESULT_OK, so the next screen does not see old selections.
					final MyAlertDialog mad = new MyAlertDialog(Xjsp.this);
					mad.setMessage("提交成功");
					mad.setPositiveButton("确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(Xjsp.this,
											Xtsp.class);
									ComConstants.CCRZXZZT.clear();
									ComConstants.YWFYXZZT.clear();
									ComConstants.RCFYXZZT.clear();
									ComConstants.BXDID.clear();
									setResult(Activity.RESULT_OK, intent);
									finish();
									mad.dismiss();
								}
							});
					mad.show();
				} else {
					ShowDialog.showAlert(Xjsp.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches the category tree and wires both spinners; the contents of the second spinner are
	 * rebuilt whenever the first one changes.
	 */
	class XjReq extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog progressDialog;

		@Override
		public void onPreExecute() {
			try {
				progressDialog = new LoadingDialog(Xjsp.this);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected MessageResponse doInBackground(
				MessageRequest... params) {
			try {
				// Sends the single request passed to execute; a thrown exception becomes null,
				// which onPostExecute reports as a timeout.
				return MyHttpReq.GetReturnMsg(params[0], Xjsp.this);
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
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Xjsp.this, "访问超时！请重试！");
				} else if (result.success.equals("true")) {
					String message = result.message;
					Type listType = new TypeToken<List<CoordinationTypeClass>>() {
					}.getType();
					list_one = gson.fromJson(message, listType);
					// The prompt at index 0 shifts every category by one, which is why the
					// listener positions below are reduced by one.
					xtfllist.add(0, "请选择模板分类:");
					for (CoordinationTypeClass item : list_one) {
						xtfllist.add(item.Name);
					}
					adapter_sp1 = new ArrayAdapter<String>(Xjsp.this,
							android.R.layout.simple_spinner_item, xtfllist);
					adapter_sp1
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_xjsp_type1.setAdapter(adapter_sp1);
					sp_xjsp_type1
							.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// Position 0 clears the template list and the state tied to
									// it; other positions load that category's templates into
									// xtmblist, the list behind adapter_sp2. The second spinner
									// then goes back to its prompt.
									flarg = arg2;
									if (arg2 == 0) {
										list = null;
										xtmblist.clear();
										xtmblist.add(0, "请选择模板类型");
										clearData();
									}
									if (arg2 > 0) {
										xtmblist.clear();
										xtmblist.add(0, "请选择模板类型");
										list = list_one.get(arg2 - 1).TypeList;
										for (CoordinationType item : list) {
											xtmblist.add(item.Name);
										}
									}
									sp_xjsp_type2.setSelection(0);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}
							});
					xtmblist.add(0, "请选择模板类型");
					adapter_sp2 = new ArrayAdapter<String>(Xjsp.this,
							android.R.layout.simple_spinner_item, xtmblist);
					adapter_sp2
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_xjsp_type2.setAdapter(adapter_sp2);
					sp_xjsp_type2
							.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// templatePos is recorded first so the other handlers use the
									// same template. At position 0 clearData runs, the list lookup
									// below fails at index -1 or on a null list, and the empty
									// catch ends the handler.
									templatePos = arg2;
									try {
										if (arg2 == 0) {
											clearData();
										}
										if (list.get(arg2 - 1).FormType
												.equals("1")
												|| list.get(arg2 - 1).FormType
												.equals("2")
												|| list.get(arg2 - 1).FormType
												.equals("3")) {

										} else {
											tv_bxd.setVisibility(View.GONE);
											tv_bxd.setText("报销单");
										}
										if (arg2 > 0) {
											clearData();
											// Form types "1" to "3" need reimbursement forms
											// first, so Fybx opens and its result then opens the
											// editor; other types open the editor directly with
											// blank amounts.
											if (list.get(arg2 - 1).FormType.equals("1")
													|| list.get(arg2 - 1).FormType.equals("2")
													|| list.get(arg2 - 1).FormType.equals("3")) {
												tv_bxd.setVisibility(View.VISIBLE);
												SubmitFQNR = "";
												sublistsp = null;
												Intent intent = new Intent(Xjsp.this, Fybx.class);
												intent.putExtra("type", list.get(arg2 - 1).FormType);
												startActivityForResult(intent, 777);
											} else {
												tv_bxd.setText("报销单");
												tv_bxd.setVisibility(View.GONE);
												Intent intent_Mode = new Intent(Xjsp.this, XjspMode.class);
												intent_Mode.putExtra("FQNR",
														list.get(arg2 - 1).Template);
												intent_Mode.putExtra("FORM",
														list.get(arg2 - 1).Form);
												intent_Mode.putExtra("Remark",
														list.get(arg2 - 1).Remark);
												intent_Mode.putExtra("jexs",
														"");
												intent_Mode.putExtra("zje",
														"");
												intent_Mode.putExtra("fyxm",
														"");
												tv_Mode.loadData("", "text/html; charset=UTF-8", null);
												tv_xg.setVisibility(View.GONE);
												SubmitFQNR = "";
												sublistsp = null;
												startActivityForResult(intent_Mode, Mode_Select_Code);
											}
										}
									} catch (Exception e) {
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}
							});
				} else {
					ShowDialog.showAlert(Xjsp.this, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
