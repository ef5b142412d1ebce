package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.util.AAADateUtil;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpenseTest extends ExpenseApprovalSupport {

	private JsonObject newest(String type) {
		List<JsonObject> rows = server.store().findAll("expenses", "Type", type);
		return rows.get(rows.size() - 1);
	}

	@Test
	public void travelLogIsRecordedChangedAndDeleted() throws Exception {
		login("zhangsan", "Zs#2024abc", 0);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Fybx_ccrz logs = open(Fybx_ccrz.class, new Intent(app, Fybx_ccrz.class));
		click(logs, R.id.btn_title_exit);
		Fybx_ccrz_xq form = follow(logs, Fybx_ccrz_xq.class);
		waitFor(() -> text(form, R.id.et_ccrq).startsWith(AAADateUtil.getDate()));
		Spinner attendance = (Spinner) form.findViewById(R.id.sp_cqqk);
		waitFor(() -> attendance.getAdapter() != null);
		attendance.setSelection(1);
		type(form, R.id.et_gznr, "拜访城关农资经营部");
		type(form, R.id.et_ccf, "35");
		type(form, R.id.et_zsf, "120");
		type(form, R.id.et_ccbz, "50");
		click(form, R.id.et_fycdr);
		Choosespr bearer = follow(form, Choosespr.class);
		assertEquals("常用费用承担人", text(bearer, R.id.tv_title_show));
		ListView people = list(bearer, R.id.km_listview);
		waitRows(people, 1);
		tapRow(people, 0);
		click(bearer, R.id.btn_title_exit);
		back(form, bearer);
		assertEquals("李四", text(form, R.id.et_fycdr));
		click(form, R.id.btn_tjfj);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_file).performClick();
		File photo = new File(app.getCacheDir(), "ticket.txt");
		Files.write(photo.toPath(), "车票".getBytes("UTF-8"));
		assertTrue(RxGalleryFinal.deliverSelection(photo.getPath()));
		click(form, R.id.btn_title_exit);
		confirm("提交成功");
		assertTrue(form.isFinishing());
		JsonObject log = newest("1");
		assertEquals("拜访城关农资经营部", log.get("WorkInfo").getAsString());
		assertEquals(AAADateUtil.getDate(), log.get("TravelDate").getAsString());
		assertEquals("2", log.get("AttendanceType").getAsString());
		assertEquals("1002", log.get("FYCDRID").getAsString());
		assertEquals("ticket.txt", stored("uploads", "ID", log.get("FJIDs").getAsString()).get("Name").getAsString());

		back(logs, form);
		ListView rows = list(logs, R.id.ccrz_list);
		waitRows(rows, 1);
		tapRow(rows, 0);
		Fybx_ccrz_xq change = follow(logs, Fybx_ccrz_xq.class);
		assertEquals("保存修改", text(change, R.id.btn_title_exit));
		waitFor(() -> ((Spinner) change.findViewById(R.id.sp_cqqk)).getSelectedItemPosition() == 1);
		type(change, R.id.et_zsf, "150");
		click(change, R.id.btn_title_exit);
		confirm("提交成功");
		log = stored("expenses", "ID", log.get("ID").getAsString());
		assertEquals("150", log.get("ZSF").getAsString());
		assertEquals("2", log.get("AttendanceType").getAsString());
		assertEquals(1, log.get("FJIDs").getAsString().split(",").length);

		back(logs, change);
		waitRows(rows, 1);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		confirm("是否删除该条出差日志？");
		String id = log.get("ID").getAsString();
		waitFor(() -> stored("expenses", "ID", id) == null);
		waitFor(() -> "删除成功".equals(toast()));
	}
}
