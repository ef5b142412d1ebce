/*
 * Tests the slip flow: the hub lists sent and unsent slips, the add form builds lines through
 * pick-list dialogs, and saving prints over Bluetooth. Ticked unsent slips are submitted into the
 * k3_outbound table. Setup logs in, grants the Bluetooth connect permission, enables the shadow
 * adapter and bonds one imaging-class device. It also clears the printer BluetoothService
 * remembered, so each test starts from no known printer. Printed output is read back from the
 * shadow socket's output sink and decoded as GBK. Checks against the server store confirm what
 * each action saved, submitted, changed or deleted.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.dialog.MyAlertDialog;
import com.ixvoro.lvyeyuan.message.PrintCkdInfo;
import com.ixvoro.lvyeyuan.util.BluetoothService;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** 区片开单: Dyckd, DyckdAdd, Dyckd_detaile, Dyckd_detaile2, printing through util.BluetoothService. */
@RunWith(RobolectricTestRunner.class)
public class K3SlipTest extends K3TestBase {

	/**
	 * The shadowed default adapter; the last test turns it off and empties its bonded devices.
	 */
	private BluetoothAdapter adapter;
	/**
	 * The single bonded device; its socket sink collects whatever gets printed.
	 */
	private BluetoothDevice printer;

	/** A logged-in user whose phone has Bluetooth on and one paired printer. */
	@Before
	public void pairedPrinter() {
		loginZhangsan();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// BluetoothClass is built through reflection because its constructor is not public; the
		// value combines the imaging major class with further class bits.
		shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING | 0x80)));
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		// a new run of the app has found no printer yet
		BluetoothService.getBluetoothService(app).successBluetoothDevice = null;
	}

	private String printed() throws Exception {
		// Reads everything written so far to the printer's RFCOMM socket for this service UUID and
		// decodes it as GBK, so the Chinese text can be searched.
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
		byte[] data = new byte[sink.available()];
		sink.read(data);
		return new String(data, Charset.forName("GBK"));
	}

	/** Taps a row of a pick list (CK_Dialog) and returns after it closed. */
	private void pick(int row) {
		ListView list = latestDialog().findViewById(R.id.ck_dialog_list);
		settle();
		tapRow(list, row);
	}

	/**
	 * Focuses the field before setting text, as a user would; the dialog derives price or amount
	 * from the other fields, as the first test shows.
	 */
	private static void typeInto(View root, int id, String text) {
		EditText e = root.findViewById(id);
		e.requestFocus();
		e.setText(text);
	}

	/**
	 * Matches the PrintCkdInfo ID of each item rather than a position, and fails the test when no
	 * slip has that ID.
	 */
	private static int rowOf(ListView rows, String id) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (id.equals(((PrintCkdInfo) rows.getItemAtPosition(i)).ID)) return i;
		}
		throw new AssertionError("no slip " + id);
	}

	private Dyckd hub() {
		Dyckd hub = open(Dyckd.class, new Intent());
		// Waits for every reply, so both the sent and the unsent lists are loaded before a test
		// uses them.
		waitForReplies();
		return hub;
	}

	@Test
	public void slipIsSavedAndPrinted() throws Exception {
		Dyckd hub = hub();
		click(hub, R.id.btn_title_exit);
		DyckdAdd form = follow(hub, DyckdAdd.class);
		View kh = form.findViewById(R.id.dyckd_add_spine_xzkh);
		waitFor(kh::hasOnClickListeners);
		kh.performClick();
		pick(1);
		assertEquals("东关丰收农资店", text(form, R.id.dyckd_add_spine_xzkh));
		type(form.getWindow().getDecorView(), R.id.dyckd_add_ed_bz, "月底结清");
		click(form, R.id.dyckd_add_btn_tjcp);
		Dialog d = latestDialog();
		View cp = d.findViewById(R.id.dyckd_add_tjcp_spine_cpname);
		waitFor(cp::hasOnClickListeners);
		cp.performClick();
		pick(0);
		// quantity and amount typed: the price follows
		typeInto(d.getWindow().getDecorView(), R.id.dyckd_add_tjcp_edt_cpnum, "10");
		// Quantity 10 and amount 450 give the price 450 / 10 = 45.00.
		typeInto(d.getWindow().getDecorView(), R.id.dyckd_add_tjcp_tv_xj, "450");
		assertEquals("45.00", ((EditText) d.findViewById(R.id.dyckd_add_tjcp_tv_price)).getText().toString());
		d.findViewById(R.id.dyckd_add_tjcp_btn_tjbjx).performClick();
		cp.performClick();
		pick(1);
		// The gift count is cleared before the second line is filled.
		typeInto(d.getWindow().getDecorView(), R.id.et_zpsl, "");
		typeInto(d.getWindow().getDecorView(), R.id.dyckd_add_tjcp_edt_cpnum, "2");
		typeInto(d.getWindow().getDecorView(), R.id.dyckd_add_tjcp_tv_price, "30");
		// Quantity 2 at price 30 gives the amount 2 × 30 = 60.00.
		assertEquals("60.00", ((EditText) d.findViewById(R.id.dyckd_add_tjcp_tv_xj)).getText().toString());
		d.findViewById(R.id.dyckd_add_tjcp_btn_tjbfh).performClick();
		// Total 450 + 60 = 510.0, also copied into the received-amount field.
		assertEquals("合计金额：510.0", text(form, R.id.dyckd_add_tv_hj));
		assertEquals("510.0", text(form, R.id.dyckd_add_ed_ss));
		// the second line is deleted again
		((ViewGroup) form.findViewById(R.id.dyckd_add_container)).getChildAt(1).findViewById(R.id.dyckd_add_itme_btn_del)
				.performClick();
		// Deleting asks for confirmation; afterwards both the total and the received amount fall
		// back to 450.0.
		answer(R.id.btn_ok);
		assertEquals("合计金额：450.0", text(form, R.id.dyckd_add_tv_hj));
		assertEquals("450.0", text(form, R.id.dyckd_add_ed_ss));
		click(form, R.id.btn_title_exit);
		waitFor(() -> latestDialog() instanceof MyAlertDialog);
		answer(R.id.btn_ok);
		// Confirming saves the slip and prints it; the toast appears once printing ends.
		waitForToast("打印完成");

		JsonObject slip = last("k3_slips");
		assertEquals("4002", slip.get("CustomerFItemID").getAsString());
		assertEquals("现金", slip.get("PayTypeName").getAsString());
		assertEquals("450.00", slip.get("Amount").getAsString());
		assertEquals("450.0", slip.get("RecivedAmount").getAsString());
		assertEquals("月底结清", slip.get("Remark").getAsString());
		// Saved slips start unsubmitted. The received amount keeps the form's text, 450.0, while
		// Amount is formatted as 450.00.
		assertEquals("0", slip.get("IsSubmit").getAsString());
		assertEquals(1, slip.getAsJsonArray("ProductList").size());
		assertEquals("45.00", line(slip, 0).get("Price").getAsString());
		String paper = printed();
		assertTrue(paper, paper.contains("购货单位：东关丰收农资店"));
		assertTrue(paper, paper.contains("芸乐收"));
		// After a print the title button is relabelled for printing again.
		assertEquals("重新打印", text(form, R.id.btn_title_exit));
	}

	@Test
	public void tickedSlipGoesToK3AndIsReprinted() throws Exception {
		Dyckd hub = hub();
		ListView unsent = hub.findViewById(R.id.main_list2);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.text_ts).getVisibility());
		// Only slip 1 is ticked, so only it is submitted and copied into k3_outbound.
		rowView(unsent, rowOf(unsent, "1")).findViewById(R.id.dyckd_item_cb).performClick();
		click(hub, R.id.btn_title_queding);
		answer(R.id.btn_ok);
		waitForAlert("提交保存成功！");

		assertEquals("1", server.store().find("k3_slips", "ID", "1").get("IsSubmit").getAsString());
		JsonObject out = last("k3_outbound");
		assertEquals("1", out.get("CkdID").getAsString());
		assertEquals("2024-03-08", out.get("Date").getAsString());
		assertEquals("10", out.get("DeptID").getAsString());
		assertEquals("4001", out.get("CustomerFItemID").getAsString());
		assertEquals("450.00", out.get("Amount").getAsString());
		assertEquals("10", line(out, 0).get("Count").getAsString());

		// Switches to the sent list, which now holds the slip just submitted.
		click(hub, R.id.but_yi);
		ListView sent = hub.findViewById(R.id.main_list1);
		waitFor(() -> sent.getCount() == 1);
		settle();
		tapRow(sent, 0);
		Dyckd_detaile detail = follow(hub, Dyckd_detaile.class);
		assertEquals("购货单位：城关农资经营部", text(detail, R.id.dyckd_detaile_tv_ghdw));
		click(detail, R.id.btn_title_exit);
		waitForToast("打印完成");
		// Printing from the detail screen writes the slip's total to the printer.
		assertTrue(printed().contains("合计：450.00"));
	}

	@Test
	public void unsubmittedSlipReceivedAmountChangedThenDeleted() {
		Dyckd hub = hub();
		ListView unsent = hub.findViewById(R.id.main_list2);
		tapRow(unsent, rowOf(unsent, "2"));
		Dyckd_detaile2 detail = follow(hub, Dyckd_detaile2.class);
		assertEquals("0", text(detail, R.id.dyckd_add_ed_ss));
		// A received amount that is not a number is refused with an alert, and nothing is saved.
		type(detail.getWindow().getDecorView(), R.id.dyckd_add_ed_ss, "3百");
		click(detail, R.id.btn_title_exit);
		waitForAlert("实收金额填写不正确");
		type(detail.getWindow().getDecorView(), R.id.dyckd_add_ed_ss, "300");
		click(detail, R.id.btn_title_exit);
		waitFor(detail::isFinishing);
		assertEquals("300", server.store().find("k3_slips", "ID", "2").get("RecivedAmount").getAsString());

		int row = rowOf(unsent, "2");
		// The long-click listener is called directly with the row's view; confirming deletes the
		// slip from the store.
		unsent.getOnItemLongClickListener().onItemLongClick(unsent, rowView(unsent, row), row, row);
		answer(R.id.btn_ok);
		waitForAlert("删除成功！");
		assertEquals(null, server.store().find("k3_slips", "ID", "2"));
	}

	@Test
	public void slipFormRules() {
		Dyckd hub = hub();
		click(hub, R.id.btn_title_exit);
		DyckdAdd form = follow(hub, DyckdAdd.class);
		// Three payment types loaded shows the form is ready.
		waitFor(() -> ((Spinner) form.findViewById(R.id.dyckd_add_spine_jsfs)).getCount() == 3);
		click(form, R.id.btn_title_exit);
		// The checks run in order: a customer first, then at least one line, then a product chosen
		// in the dialog.
		assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.dyckd_add_spine_xzkh).performClick();
		pick(0);
		click(form, R.id.btn_title_exit);
		assertEquals("请添加产品信息", ShadowToast.getTextOfLatestToast());
		click(form, R.id.dyckd_add_btn_tjcp);
		latestDialog().findViewById(R.id.dyckd_add_tjcp_btn_tjbjx).performClick();
		assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void printingNeedsBluetoothOnAndAPairedPrinter() {
		Dyckd_detaile detail = open(Dyckd_detaile.class, new Intent().putExtra("id", "1"));
		waitFor(() -> text(detail, R.id.dyckd_detaile_tv_ghdw).equals("购货单位：城关农资经营部"));
		// With the adapter off, printing shows an alert and starts the system request to enable
		// Bluetooth.
		shadowOf(adapter).setEnabled(false);
		click(detail, R.id.btn_title_exit);
		assertEquals("请打开蓝牙设备", alertText());
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(detail).getNextStartedActivity().getAction());
		shadowOf(adapter).setEnabled(true);
		// Bluetooth is on but nothing is bonded, which gives the pairing alert instead.
		shadowOf(adapter).setBondedDevices(Collections.emptySet());
		click(detail, R.id.btn_title_exit);
		assertEquals("未找到已配对的蓝牙打印机，请先在系统蓝牙设置中配对打印机", alertText());
	}
}
