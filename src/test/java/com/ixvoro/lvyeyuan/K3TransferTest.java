/*
 * Drives the transfer flow: the list screen's title button starts the form, warehouses and
 * products are chosen through dialog lists, and saving sends the transfer to the server.
 * Assertions read the server's k3_transfers and k3_inventory tables. One test follows a saved
 * transfer back into the list and its detail screen. The other checks the order of the form's
 * refusals and a refusal for short stock.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 区片调拨: Dbd, DbdAdd, DbdXQ; the stand-in moves the stock between the K3 warehouses. */
@RunWith(RobolectricTestRunner.class)
public class K3TransferTest extends K3TestBase {

	/**
	 * Scans the inventory rows of one warehouse for the product and returns its quantity as text.
	 * The result "none" means no row exists, which keeps a missing row apart from a zero quantity.
	 */
	private static String qty(String stock, String product) {
		for (JsonObject r : server.store().findAll("k3_inventory", "StockFItemID", stock)) {
			if (r.get("ProductFItemID").getAsString().equals(product)) return r.get("Qty").getAsString();
		}
		return "none";
	}

	/** Opens a picker (warehouse or product) and taps one of its rows. */
	private static void pick(View button, int row) {
		// The picker only exists after this click, so the latest dialog must be read afterwards.
		button.performClick();
		settle();
		Dialog d = latestDialog();
		tapRow((ListView) d.findViewById(R.id.ck_dialog_list), row);
	}

	private static void addLine(DbdAdd form, int product, String count) {
		click(form, R.id.btn_tjcp);
		Dialog d = latestDialog();
		// The product picker opens on top of the add dialog. d still refers to the add dialog, so
		// the quantity and confirm steps below act on it.
		pick(d.findViewById(R.id.btn_xzcp), product);
		// type needs a root view, and for a dialog that is its window's decor view.
		type(d.getWindow().getDecorView(), R.id.edi_sl, count);
		d.findViewById(R.id.btn_tjfh).performClick();
		settle();
	}

	private DbdAdd newTransfer(Dbd list) {
		click(list, R.id.btn_title_exit);
		DbdAdd form = follow(list, DbdAdd.class);
		// The form sends requests as it opens, and picks made before they return would see empty
		// lists.
		waitForReplies();
		return form;
	}

	@Test
	public void transferIsSavedListedAndShown() {
		loginZhangsan();
		Dbd list = open(Dbd.class, new Intent());
		waitForReplies();
		DbdAdd form = newTransfer(list);
		pick(form.findViewById(R.id.btn_dcck), 0);
		pick(form.findViewById(R.id.btn_drck), 2);
		// The button shows the chosen warehouse's name, here that of row 2.
		assertEquals("总部成品库", text(form, R.id.btn_drck));
		addLine(form, 0, "20");
		type(form.getWindow().getDecorView(), R.id.edi_bz, "补城关库存");
		click(form, R.id.btn_title_exit);
		// The form finishes with RESULT_OK only after the server accepts the transfer, hence the
		// wait.
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		JsonObject t = last("k3_transfers");
		assertEquals("7001", t.get("OutStockFItemID").getAsString());
		assertEquals("7003", t.get("InStockFItemID").getAsString());
		assertEquals("3001", line(t, 0).get("ProductFItemID").getAsString());
		// These are the stock levels after 20 units of 3001 have moved from 7001 to 7003.
		assertEquals("100", qty("7001", "3001"));
		assertEquals("520", qty("7003", "3001"));

		// Hands the form's result back to the list, as the system would. The list then reloads,
		// which the wait below waits for.
		shadowOf(list).receiveResult(new Intent(list, DbdAdd.class), Activity.RESULT_OK, null);
		ListView rows = list.findViewById(R.id.main_list);
		waitFor(() -> rows.getCount() == 1);
		tapRow(rows, 0);
		DbdXQ detail = follow(list, DbdXQ.class);
		// The detail fields fill in after its request returns, so the test waits on the first of
		// them.
		waitFor(() -> text(detail, R.id.tv_dcck).equals("城关区片库"));
		assertEquals("总部成品库", text(detail, R.id.tv_drck));
		assertEquals("补城关库存", text(detail, R.id.tv_bz));
		ListView lines = detail.findViewById(R.id.main_list);
		assertEquals(1, lines.getCount());
	}

	@Test
	public void transferRulesAndStockShortage() {
		loginZhangsan();
		Dbd list = open(Dbd.class, new Intent());
		DbdAdd form = newTransfer(list);
		click(form, R.id.btn_title_exit);
		// The out warehouse is checked first, before the products.
		assertEquals("请选择调出仓库", ShadowToast.getTextOfLatestToast());
		pick(form.findViewById(R.id.btn_dcck), 1);
		pick(form.findViewById(R.id.btn_drck), 1);
		// Row 1 is picked for both sides, which is refused. The in-warehouse pick is then redone
		// with row 0.
		assertEquals("调出仓库和调入仓库不能一样，请重新选择", ShadowToast.getTextOfLatestToast());
		pick(form.findViewById(R.id.btn_drck), 0);
		click(form, R.id.btn_title_exit);
		assertEquals("请添加产品信息", ShadowToast.getTextOfLatestToast());
		addLine(form, 0, "50");
		click(form, R.id.btn_title_exit);
		// The server refuses 50 units against a stock of 30, and the stock in 7002 stays at 30.
		waitForAlert("调出仓库库存不足：芸乐收 库存30，调拨50");
		assertEquals("30", qty("7002", "3001"));
	}
}
