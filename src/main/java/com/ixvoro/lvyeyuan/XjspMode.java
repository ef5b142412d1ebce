/*
 * An Android screen that turns a form template, passed in as JSON, into one input per field and
 * sends the filled-in result back to the caller. onCreate reads the template text, the field list,
 * an optional earlier set of values and several prefill strings from the intent, and initView then
 * builds a widget for each field according to its KeyType. Each input's view id is set to its
 * field's Index, and that id links the pieces: the pickers write into the field through it, and
 * the submit handler reads every field through it. On submit every field must be non-empty, and
 * each [KeyName] placeholder in the template text is replaced with that field's value. The filled
 * text and the updated field list go back as the activity result.
 */
package com.ixvoro.lvyeyuan;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.Form;
import com.ixvoro.lvyeyuan.message.NumberToCN;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.AAADateUtil;
import com.ixvoro.lvyeyuan.util.CommonMethod_1;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.MyDataPickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class XjspMode extends ActivityBase {
	Button btn_Submit;
	/**
	 * Template text holding [KeyName] placeholders, which the submit handler replaces with field
	 * values.
	 */
	String ResultText = "";
	/**
	 * Fields of the template in display order, each with an Index that becomes its input's view
	 * id.
	 */
	private List<Form> listsp = new ArrayList<Form>();
	/**
	 * Values to prefill, matched to listsp by position, so both lists must end up the same size
	 * before initView runs.
	 */
	private List<Form> XGlistsp = new ArrayList<Form>();// 历史修改内容
	private Gson gson = new Gson();
	/**
	 * Optional note shown above all fields when non-empty.
	 */
	private String Remark = "";
	private String jexs = "";// 费用说明
	private String zje = "";// 总金额
	private String fyxm = "";// 费用项目
	private String kstime = "";// 开始时间
	private String jstime = "";// 结束时间
	
	/**
	 * One DefaultValue per field, in listsp order, so entry Index - 1 must belong to the field
	 * with that Index; choice fields split it on commas to get their options.
	 */
	List<String> xuanze=new ArrayList<String>();
	/**
	 * Options ticked in the open multi-select dialog, in tap order. All multi-select fields share
	 * this one list.
	 */
	List<String> checkBoxData=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_xjsp_mode);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv = (TextView) findViewById(R.id.tv_title_show);
		CommonMethod_1.initTitle(this);
		tv.setText("填写模板");
		btn_Submit = CommonMethod_1.initButtonTitle(XjspMode.this);
		btn_Submit.setText("完成");
		btn_Submit.setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		// Each missing or empty extra becomes "", so the later equals("") tests never see null.
		ResultText = TextUtils.isEmpty(intent.getStringExtra("FQNR")) ? ""
				: intent.getStringExtra("FQNR");
		Remark = TextUtils.isEmpty(intent.getStringExtra("Remark")) ? ""
				: intent.getStringExtra("Remark");
		fyxm = TextUtils.isEmpty(intent.getStringExtra("fyxm")) ? ""
				: intent.getStringExtra("fyxm");
		jexs = TextUtils.isEmpty(intent.getStringExtra("jexs")) ? ""
				: intent.getStringExtra("jexs");
		zje = TextUtils.isEmpty(intent.getStringExtra("zje")) ? ""
				: intent.getStringExtra("zje");
		kstime = TextUtils.isEmpty(intent.getStringExtra("kstime")) ? ""
				: intent.getStringExtra("kstime");
		jstime = TextUtils.isEmpty(intent.getStringExtra("jstime")) ? ""
				: intent.getStringExtra("jstime");
		if (!TextUtils.isEmpty(intent.getStringExtra("XGFORM"))) {
			// XGFORM carries earlier values; when it is absent, XGlistsp stays empty until the
			// size check below fills it.
			XGlistsp = gson
					.fromJson(
							intent.getStringExtra("XGFORM"),
							new TypeToken<List<Form>>() {}.getType());
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("FORM"))) {
			listsp = gson
					.fromJson(
							intent.getStringExtra("FORM"),
							new TypeToken<List<Form>>() {}.getType());
		}
		// 判断是否为修改流程
		if (XGlistsp.size() != listsp.size()) {
			// With sizes unequal, including the case where no XGFORM was passed, the template
			// itself becomes the value source, so each xgvalue is that field's own Value.
			XGlistsp.clear();
			XGlistsp.addAll(listsp);
		}

		// initView must come after the two lists are settled, because it indexes XGlistsp by the
		// same position as listsp.
		initView();
		initData();
		initListener();
		if (TextUtils.isEmpty(intent.getStringExtra("type"))) {
			// Without a type extra, leaving without submitting returns result code -9. The submit
			// handler replaces this with RESULT_OK.
			setResult(-9);
		}
	}

	/**
	 * Builds one block per field inside a single vertical container and places that container in
	 * the ScrollView. In each block, a prefill from XGlistsp is applied last, so it overrides any
	 * other preset text.
	 */
	private void initView() {
		LinearLayout mlayout_myc = new LinearLayout(XjspMode.this);
		mlayout_myc.setOrientation(LinearLayout.VERTICAL);
		mlayout_myc.setBackgroundResource(R.drawable.xtsp_rl_press);
		mlayout_myc.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// 备注
		if (!Remark.equals("")) {
			TextView tvbz = new TextView(XjspMode.this);
			tvbz.setText(Remark);
			tvbz.setTextAppearance(XjspMode.this, R.style.xtsp_textv3);
			tvbz.setGravity(Gravity.LEFT);
			tvbz.setPadding(20, 5, 20, 0);
			mlayout_myc.addView(tvbz);
		}
		// i indexes both listsp and XGlistsp. Without the size check in onCreate, get(i) could run
		// past the end of XGlistsp.
		for (int i = 0; i < listsp.size(); i++) {
			Form objForm = listsp.get(i);
			String xgvalue = XGlistsp.get(i).Value;

			// An empty full-width TextView is added before each field block.
			TextView view = new TextView(XjspMode.this);
			LinearLayout.LayoutParams globalLLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(globalLLP);
			view.setBackgroundColor(0xcccccc);
			mlayout_myc.addView(view);

			// Block holding the field's label and its input.
			LinearLayout mlayout_fqxs = new LinearLayout(XjspMode.this);
			mlayout_fqxs.setOrientation(LinearLayout.VERTICAL);
			mlayout_fqxs.setBackgroundResource(R.drawable.xtsp_rl_press);
			mlayout_fqxs.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mlayout_fqxs.setClickable(true);
			mlayout_fqxs.setOrientation(LinearLayout.VERTICAL);
			mlayout_fqxs.setPadding(20, 5, 20, 0);

			TextView tvwz = new TextView(XjspMode.this);
			tvwz.setText(objForm.KeyName);
			tvwz.setTextAppearance(XjspMode.this, R.style.xtsp_textv2);
			mlayout_fqxs.addView(tvwz);
			// Added before the type branch, so every field gets an entry and positions stay
			// aligned even for fields that are not choice fields.
			xuanze.add(objForm.DefaultValue);
			Log.i("-------------", objForm.KeyType.length()+"");
			// Single choice: a non-typable field whose options come from DefaultValue. For
			// example, "A,B,C" shows "A" at first and offers all three in a list.
			if (objForm.KeyType.equals("单选")) {
				View viewxz = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_xz, null);
				final EditText danxuanEdit = (EditText) viewxz.findViewById(R.id.xxsb_ited_xz);
				LinearLayout.LayoutParams globaldxLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				danxuanEdit.setLayoutParams(globaldxLLP);
				// The view id carries the Index, so the listeners can find their options at
				// xuanze.get(id - 1) and the submit handler can find the field.
				danxuanEdit.setId(objForm.Index);
				danxuanEdit.setInputType(InputType.TYPE_NULL);//不可输入状态
				danxuanEdit.setText(xuanze.get(objForm.Index - 1).split(",")[0]);
				// Tapping an unfocused field gives it focus instead of a click, so the focus
				// listener opens the list then. The click listener covers taps on a field that
				// already has focus.
				danxuanEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							Builder builder = new Builder(XjspMode.this);// 创建对话框
							builder.setTitle("单选");// 设置对话框一级标题
							final String[] daxuanData=xuanze.get(v.getId()-1).split(",");
							builder.setItems(daxuanData, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {//which 序号
									// Picking a row replaces the field text with that option.
									danxuanEdit.setText(daxuanData[which]);
								}
							});
							builder.show();// 显示对话框

						}
					}
				});
				danxuanEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Builder builder = new Builder(XjspMode.this);// 创建对话框
						builder.setTitle("单选");// 设置对话框一级标题
						final String[] daxuanData=xuanze.get(v.getId()-1).split(",");
						builder.setItems(daxuanData, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {//which 序号
								danxuanEdit.setText(daxuanData[which]);
							}
						});
						builder.show();// 显示对话框

					}
				});
				
				// An earlier value replaces the first-option default.
				if (!TextUtils.isEmpty(xgvalue)) {
					danxuanEdit.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewxz);
				
			} 
			//多选
			else if(objForm.KeyType.equals("多选")){
				// Multi choice: same layout and id scheme as single choice, but the confirmed
				// result is a comma-separated list of ticked options.
				View viewxz = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_xz, null);
				final EditText duoxuanEdit = (EditText) viewxz.findViewById(R.id.xxsb_ited_xz);
				LinearLayout.LayoutParams globaldxLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				duoxuanEdit.setLayoutParams(globaldxLLP);
				duoxuanEdit.setId(objForm.Index);
				duoxuanEdit.setInputType(InputType.TYPE_NULL);//不可输入状态
				duoxuanEdit.setText(xuanze.get(objForm.Index - 1).split(",")[0]);
				duoxuanEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							Builder builder = new Builder(XjspMode.this);// 创建对话框
							builder.setTitle("多选");// 设置对话框一级标题
							final String[] duoxuanData=xuanze.get(v.getId()-1).split(",");
							// 新对话框不带上次未确认的勾选
							checkBoxData.clear();
							// Passing null for the checked states opens with nothing ticked,
							// whatever the field currently shows.
							builder.setMultiChoiceItems(duoxuanData, null, new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {//which 序号
									if (isChecked) {
										checkBoxData.add(duoxuanData[which]);
									}else{
										checkBoxData.remove(duoxuanData[which]);
									}
								}
							});
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									duoxuanEdit.setText("");
									// List.toString gives "[A, C]", and trimming the first and
									// last characters leaves "A, C". Options appear in the order
									// they were ticked.
									duoxuanEdit.setText(checkBoxData.toString().substring(1, checkBoxData.toString().length()-1));
									checkBoxData.clear();
								}
							});
							// Cancel leaves the field text as it was. checkBoxData is cleared when
							// the next dialog opens.
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();// 显示对话框

						}
					}
				});
				duoxuanEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Builder builder = new Builder(XjspMode.this);// 创建对话框
						builder.setTitle("多选");// 设置对话框一级标题
						final String[] duoxuanData=xuanze.get(v.getId()-1).split(",");
						// 新对话框不带上次未确认的勾选
						checkBoxData.clear();
						builder.setMultiChoiceItems(duoxuanData, null, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {//which 序号
								if (isChecked) {
									checkBoxData.add(duoxuanData[which]);
								}else{
									checkBoxData.remove(duoxuanData[which]);
								}
							}
						});
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								duoxuanEdit.setText("");
								duoxuanEdit.setText(checkBoxData.toString().substring(1, checkBoxData.toString().length()-1));
								checkBoxData.clear();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();// 显示对话框

					}
				});
				
				if (!TextUtils.isEmpty(xgvalue)) {
					duoxuanEdit.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewxz);
			}
			// 数字类型
			else if (objForm.KeyType.equals("数字")) {
				// Number field: DefaultValue is only a hint. A non-empty zje is filled in and
				// locks the field against focus.
				View viewnb = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_number, null);
				EditText ed_nb = (EditText) viewnb
						.findViewById(R.id.xxsb_ited_ednumber);
				ed_nb.setHint(objForm.DefaultValue);
				if (!zje.equals("")) {
					ed_nb.setText(zje);
					ed_nb.setFocusable(false);
				}
				LinearLayout.LayoutParams globalbLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ed_nb.setLayoutParams(globalbLLP);
				ed_nb.setId(objForm.Index);
				if (!TextUtils.isEmpty(xgvalue)) {
					// An earlier value replaces the text but does not undo the lock set by zje.
					ed_nb.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewnb);
			}
			// 大写金额
			else if (objForm.KeyType.equals("大写金额")) {
				// Amount in words: the typed number goes in the first box, and its converted text
				// appears in the second.
				View viewds = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_date, null);
				final EditText ed_date = (EditText) viewds
						.findViewById(R.id.xxsb_ited_eddate);
				final EditText ed_date2 = (EditText) viewds
						.findViewById(R.id.xxsb_ited_eddate2);
				// A phone-style keyboard is used for entering digits and the decimal point.
				ed_date.setInputType(InputType.TYPE_CLASS_PHONE);
				LinearLayout.LayoutParams globaldsLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ed_date.setLayoutParams(globaldsLLP);
				// Only the converted box gets the field id, so submit reads the words version, not
				// the typed number.
				ed_date2.setId(objForm.Index);
				ed_date.setHint(objForm.DefaultValue);
				ed_date.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Every keystroke re-converts the whole text. Empty or unparsable input
						// throws, is logged, and clears the last conversion. For example,
						// "12.5" becomes the uppercase amount for 12.5.
						try {
							BigDecimal numBd = new BigDecimal(
									Double.parseDouble(ed_date.getText().toString().trim()));
							String mRmb = NumberToCN.number2CNMontrayUnit(numBd);
							ed_date2.setText(mRmb);
						} catch (Exception e) {
							e.printStackTrace();
							ed_date2.setText("");
						}
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {

					}
				});
				ed_date.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// When focus leaves an emptied box, the conversion is cleared. The
						// exception path above clears it as well.
						if (!hasFocus) {
							if (ed_date.getText().toString().trim().equals("")) {
								ed_date2.setText("");
							}
						}
					}
				});
				// An earlier value goes into the converted box only, and the number box stays
				// empty.
				if (!TextUtils.isEmpty(xgvalue)) {
					ed_date2.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewds);
			}
			// 日期类型
			else if (objForm.KeyType.equals("日期")) {
				// Date field: prefilled from CommonMethod_1.getDate() and not typable. Tapping
				// opens the date picker.
				View viewds = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_date, null);
				final EditText ed_date = (EditText) viewds
						.findViewById(R.id.xxsb_ited_eddate);
				LinearLayout.LayoutParams globaldsLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				ed_date.setLayoutParams(globaldsLLP);
				ed_date.setId(objForm.Index);
				ed_date.setInputType(InputType.TYPE_NULL);
				ed_date.setText(CommonMethod_1.getDate());
				ed_date.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// DataIndex records which field the shared picker callback must write
							// to.
							DataIndex = v.getId();
							showDateDialog();
						}
					}
				});
				ed_date.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DataIndex = v.getId();
						showDateDialog();
					}
				});
				if (!TextUtils.isEmpty(xgvalue)) {
					ed_date.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewds);
			}
			// 开始日期
			else if (objForm.KeyType.equals("开始日期")) {
				// Start date: shows kstime (or an earlier value) and cannot take focus, so it
				// cannot be edited here.
				View viewds = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_date, null);
				final EditText ed_date = (EditText) viewds
						.findViewById(R.id.xxsb_ited_eddate);
				LinearLayout.LayoutParams globaldsLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ed_date.setLayoutParams(globaldsLLP);
				ed_date.setId(objForm.Index);
				ed_date.setInputType(InputType.TYPE_NULL);
				ed_date.setText(kstime);
				ed_date.setFocusable(false);
				if (!TextUtils.isEmpty(xgvalue)) {
					ed_date.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewds);
			}
			// 结束日期
			else if (objForm.KeyType.equals("结束日期")) {
				// End date: same as the start date, but it uses jstime.
				View viewds = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_date, null);
				final EditText ed_date = (EditText) viewds
						.findViewById(R.id.xxsb_ited_eddate);
				LinearLayout.LayoutParams globaldsLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ed_date.setLayoutParams(globaldsLLP);
				ed_date.setId(objForm.Index);
				ed_date.setInputType(InputType.TYPE_NULL);
				ed_date.setText(jstime);
				ed_date.setFocusable(false);
				if (!TextUtils.isEmpty(xgvalue)) {
					ed_date.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewds);
			}
			// 时间类型
			else if (objForm.KeyType.equals("时间")) {
				// Time field: prefilled from CommonMethod_1.getSfm(). Tapping opens the
				// Activity-managed time dialog.
				View viewds = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_date, null);
				final EditText ed_date = (EditText) viewds
						.findViewById(R.id.xxsb_ited_eddate);
				LinearLayout.LayoutParams globaldsLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ed_date.setLayoutParams(globaldsLLP);
				ed_date.setId(objForm.Index);
				ed_date.setInputType(InputType.TYPE_NULL);
				ed_date.setText(CommonMethod_1.getSfm());
				ed_date.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							DataIndex = v.getId();
							// The Activity-managed dialog is built once, so
							// later openings show the last time that was set, not this field's
							// current text.
							showDialog(TIME_DIALOG_ID);
						}
					}
				});
				ed_date.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DataIndex = v.getId();
						showDialog(TIME_DIALOG_ID);
					}
				});
				if (!TextUtils.isEmpty(xgvalue)) {
					ed_date.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewds);
			}
			// 费用说明类型
			else if (objForm.KeyType.equals("费用说明")) {
				// Expense-note field: shows jexs (or an earlier value) and cannot take focus.
				View viewds = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_text_dh, null);
				EditText ed_text = (EditText) viewds
						.findViewById(R.id.xxsb_ited_edtextdh);
				LinearLayout.LayoutParams globaldsLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ed_text.setLayoutParams(globaldsLLP);
				ed_text.setId(objForm.Index);
				ed_text.setLineSpacing(0, 1.2f);
				ed_text.setFocusable(false);
				ed_text.setText(jexs);
				if (!TextUtils.isEmpty(xgvalue)) {
					ed_text.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewds);
			} 
			// 其他文本类型
			else {
				// Any other KeyType is free text with DefaultValue as the hint. Some KeyNames get
				// a preset value before the earlier-value override.
				View viewds = LayoutInflater.from(this).inflate(
						R.layout.xxsb_item_text, null);
				EditText ed_text = (EditText) viewds
						.findViewById(R.id.xxsb_ited_edtext);
				LinearLayout.LayoutParams globaldsLLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ed_text.setLayoutParams(globaldsLLP);
				ed_text.setId(objForm.Index);
				ed_text.setInputType(InputType.TYPE_CLASS_TEXT);
				ed_text.setHint(objForm.DefaultValue);
				if (objForm.KeyName.equals("费用项目")) {
					ed_text.setText(fyxm);
				}
				
				if (objForm.KeyName.equals("姓名")) {
					// Name and department come from the login response stored under "Login_Resp",
					// parsed into UserInfo.
					UserInfo objUserInfo = GsonUtil.GsonToBean(
							CommonMethod_Share.getFrShare(XjspMode.this,
									"Login_Resp"), UserInfo.class);
					ed_text.setText(objUserInfo.FName);
				}
				
				if (objForm.KeyName.equals("部门")) {
					UserInfo objUserInfo = GsonUtil.GsonToBean(
							CommonMethod_Share.getFrShare(XjspMode.this,
									"Login_Resp"), UserInfo.class);
					ed_text.setText(objUserInfo.FDepartmentName);
				}
				if (!TextUtils.isEmpty(xgvalue)) {
					ed_text.setText(xgvalue);
				}
				mlayout_fqxs.addView(viewds);
			}
			// The block is added after its input, so each field appears below its label.
			mlayout_myc.addView(mlayout_fqxs);
		}
		// A ScrollView holds a single direct child, which is why every block goes into mlayout_myc
		// first.
		ScrollView scr_fqxs = (ScrollView) findViewById(R.id.xxsb_scr);
		scr_fqxs.addView(mlayout_myc);
	}
	
	private void initListener() {
		// Checks every field, fills the template and returns both. The result is only sent when no
		// field was empty.
		btn_Submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String resultStr = ResultText;
				String msg = "";
				for (Form form : listsp) {
					// The field is found by the id set in initView. For the amount-in-words type
					// this finds the converted box.
					EditText ed = (EditText) findViewById(form.Index);
					// Empty fields add a line to the error text and are skipped. Checking
					// continues, so one alert lists every empty field.
					if (ed.getText().toString().length() == 0) {
						msg += form.KeyName + "不能为空\n";
						continue;
					}
					// Matched by KeyName, not KeyType. Line breaks become <br> in both the filled
					// text and the stored value; for example "a\nb" becomes "a<br>b".
					if (form.KeyName.equals("费用说明")) {
						String datastr = ed.getText().toString().replace("\n", "<br>");
						resultStr = resultStr.replace("[" + form.KeyName + "]", datastr);
						form.Value = datastr;
						continue;
					}

					form.Value = ed.getText().toString();
					// Every occurrence of the placeholder is replaced. For example, "合计[金额]元" with
					// 金额 = "12" becomes "合计12元".
					resultStr = resultStr.replace("[" + form.KeyName + "]", ed
							.getText().toString());
				}
				// Values already written into listsp stay there when the alert shows, and the next
				// submit overwrites them.
				if (msg.length() > 0) {
					ShowDialog.showAlert(XjspMode.this, msg);
				} else {
					// The caller receives the filled text under "resulttext" and the field list,
					// with its Values, as JSON under "listspstr".
					Intent it = new Intent();
					it.putExtra("resulttext", resultStr);
					it.putExtra("listspstr", gson.toJson(listsp));
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			}
		});
	}

	private void initData() {
		
	}

	/**
	 * 时间选择器
	 */
	// ====================日期相关======================
	static final int TIME_DIALOG_ID = 0;
	/**
	 * Id of the last tapped date or time field. Both picker callbacks write into the view with
	 * this id.
	 */
	private int DataIndex;
	/**
	 * Captured when the activity is created. hour and minute seed the time dialog and are
	 * overwritten by each time that is set.
	 */
	Calendar calendar = Calendar.getInstance();
	int hour = calendar.get(Calendar.HOUR_OF_DAY);
	int minute = calendar.get(Calendar.MINUTE);
	int second = calendar.get(Calendar.SECOND);
	/**
	 * Saves the chosen time for the next seeding and writes it into the field with id DataIndex.
	 */
	private OnTimeSetListener onTimeSetListenerm = new OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hOfDay, int mOfHour) {
			hour = hOfDay;
			minute = mOfHour;
			// Only hour and minute are formatted, with a leading space. For example, 9 and 5
			// become " 09时05分".
			String time = new SimpleDateFormat(" HH时mm分").format(new Date(0, 0, 0,
					hour, minute));
			((EditText) findViewById(DataIndex)).setText(time);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// TIME_DIALOG_ID is the only id handled here; any other id gets null.
		switch (id) {
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, onTimeSetListenerm, hour, minute,
					true);
		}
		return null;
	}

	/**
	 * 日期选择器
	 */
	DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared between showDateDialog, which seeds it, and gbdateLis, which updates it.
	 */
	Calendar Justdate = Calendar.getInstance(Locale.CHINA);
	// 日期回调监听器
	OnDateSetListener gbdateLis = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			// month is zero-based, the same as Calendar.MONTH, so it is stored unchanged.
			Justdate.set(Calendar.YEAR, year);
			Justdate.set(Calendar.MONTH, month);
			Justdate.set(Calendar.DAY_OF_MONTH, day);
			// "yyyy-MM-dd" already formats to ten characters, so the substring keeps the whole
			// date.
			String dateStr = fmtDate.format(Justdate.getTime()).substring(0, 10);
			((EditText) findViewById(DataIndex)).setText(dateStr);
		}
	};

	/**
	 * Opens the date picker on the date parsed from the tapped field's text, or on the current
	 * date when the field is empty.
	 */
	private void showDateDialog() {
		String dateZifu = ((EditText) findViewById(DataIndex)).getText()
				.toString();
		Date date = new Date();
		// A non-empty field is parsed by AAADateUtil.getShotDateFromStr, and the picker starts on
		// that date.
		if (dateZifu.length() > 0) {
			date = AAADateUtil.getShotDateFromStr(dateZifu);
		}
		Justdate.setTime(date);
		
		// A new dialog is built on every call, so it always starts from the field's current text,
		// unlike the time dialog.
		DatePickerDialog jsdatedialog = new MyDataPickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, gbdateLis,
				Justdate.get(Calendar.YEAR), Justdate.get(Calendar.MONTH),
				Justdate.get(Calendar.DAY_OF_MONTH));
		
		jsdatedialog.show();
	}
}
