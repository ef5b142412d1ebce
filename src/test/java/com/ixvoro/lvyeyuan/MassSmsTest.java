/*
 * Robolectric tests for mass SMS. They cover writing a message to the big farmers of picked
 * retailers, system and own templates, and approval of pending messages. UI steps run through
 * activities started for results, handing each result back with handBack. Direct server calls
 * through MyHttpReq check rules the UI cannot reach and read home-page counts before and after
 * approval. The stub store is inspected to confirm what was saved or delivered to each farmer.
 */
package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.OAHomePageInfo;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** 群发短信 and 短信审核: writing a mass SMS to retailers' big farmers, its templates, its approval. */
@RunWith(RobolectricTestRunner.class)
public class MassSmsTest extends MeetingTestBase {

	/**
	 * The signature prefix that previews and sent contents carry; it is 9 characters long, which
	 * the substring(9) below relies on.
	 */
	private static final String SIGN = "【某示例贸易公司】";

	/** The picker of retailers, opened from the composer's title and loaded. */
	private QfMsgXzlssActivity pickRetailers(QfMsgActivity qf, Intent[] started) {
		click(qf, R.id.tv_sendmsh_right);
		started[0] = started(qf, 1111);
		QfMsgXzlssActivity xz = open(QfMsgXzlssActivity.class, started[0]);
		final ListView lv = xz.findViewById(R.id.lv_qfmsg);
		// Three retailers belong to the user's outlets when no wdID restricts the composer.
		waitFor(() -> rows(lv) == 3);
		return xz;
	}

	private static void product(QfMsgXzlssActivity xz, int position, final int rowsThen) {
		((Spinner) xz.findViewById(R.id.sp_qfmsgxzlss_order)).setSelection(position);
		// Lets the spinner's selection listener run before waiting for the reloaded rows.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView lv = xz.findViewById(R.id.lv_qfmsg);
		waitFor(() -> rows(lv) == rowsThen);
	}

	private static MessageResponse call(String op, String... kv) {
		MessageRequest req = new MessageRequest(op);
		// kv holds alternating keys and values, so it must have an even length.
		for (int i = 0; i < kv.length; i += 2) {
			req.add(kv[i], kv[i + 1]);
		}
		// A synchronous call straight to the server, bypassing any screen.
		return MyHttpReq.GetReturnMsg(req, RuntimeEnvironment.getApplication());
	}

	private static OAHomePageInfo home(String outlet) {
		// Home-page figures for an outlet as user 1001 with role 2, used to compare SMS counts
		// before and after approval.
		return GsonUtil.GsonToBean(call("Staff/Staff.asmx/GetIndexPageInfo", "AccountID", "1", "UserID", "1001", "RoleID", "2",
				"WangDianID", outlet).message, OAHomePageInfo.class);
	}

	@Test
	public void smsIsWrittenToPickedRetailersFromATemplateAndListedWithItsRecipients() {
		login("zhangsan", "Zs#2024abc", 0);
		MsgListActivity list = open(MsgListActivity.class, new Intent(app, MsgListActivity.class).putExtra("tag", "群发短信"));
		final ListView msgs = list.findViewById(R.id.lv_msglist);
		waitFor(() -> rows(msgs) >= 1);
		// The row count before sending lets the list check exactly one new message.
		final int before = rows(msgs);
		click(list, R.id.btn_title_exit);
		// On this list the title's exit button opens the composer.
		Intent write = startedNext(list, QfMsgActivity.class);
		assertEquals("群发短信", write.getStringExtra("tag"));
		QfMsgActivity qf = open(QfMsgActivity.class, write);

		// two retailers of the user's outlets, with their big farmers
		Intent[] pick = new Intent[1];
		QfMsgXzlssActivity xz = pickRetailers(qf, pick);
		ListView lss = xz.findViewById(R.id.lv_qfmsg);
		tapRow(lss, rowOf(lss, R.id.tv_name, "刘大海"));
		tapRow(lss, rowOf(lss, R.id.tv_name, "陈红"));
		// Two retailers together have three big farmers, which becomes the recipient count.
		assertEquals("已选择2个零售商，3个大农户", text(xz, R.id.tv_qflss_yxzrs));
		click(xz, R.id.btn_sure);
		assertTrue(xz.isFinishing());
		handBack(qf, pick[0], xz);
		assertEquals("刘大海,陈红 零售商2个、大农户3人", text(qf, R.id.title_text));

		// a system template, kept as the user's own too
		click(qf, R.id.tv_qfmsg_xzmb);
		// The template picker is started for a result with request code 1002.
		Intent mb = started(qf, 1002);
		XzmbActivity xzmb = open(XzmbActivity.class, mb);
		final ListView xt = xzmb.findViewById(R.id.xtmbfrag_xt_list);
		waitFor(() -> rows(xt) == 2);
		String tpl = text(row(xt, 0), R.id.tv_msgmb_item_content);
		tapRow(xt, 0);
		assertTrue(xzmb.isFinishing());
		handBack(qf, mb, xzmb);
		assertEquals(tpl, text(qf, R.id.et_qfmsg_writemsg));
		// The preview shows the signature followed by the template text.
		assertEquals(SIGN + tpl, text(qf, R.id.tv_qfmsg_yl));
		click(qf, R.id.tv_qfmsg_savemymb);
		// Saving is asynchronous; the wait ends once the store holds the template.
		waitFor(() -> server.store().find("sms_tpls", "TplContent", tpl) != null);

		// sent at once (the user approves SMS), back in the list
		click(qf, R.id.btn_qfmsg_send);
		waitFor(qf::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		Intent back = startedNext(qf, MsgListActivity.class);
		// The list is reopened with FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		MsgListActivity again = open(MsgListActivity.class, back);
		final ListView sent = again.findViewById(R.id.lv_msglist);
		waitFor(() -> rows(sent) == before + 1);
		View top = row(sent, 0);
		assertEquals(SIGN + tpl, text(top, R.id.tv_msglist_item_content));
		assertEquals("发送人：张三  接收人数：3人", text(top, R.id.tv_msglist_item_info));
		assertEquals("已发送", text(top, R.id.tv_msglist_item_state));
		List<JsonObject> got = server.store().findAll("farmer_sms", "FarmerID", "8003");
		// The latest SMS record of farmer 8003 must be this message, proving delivery to a picked
		// retailer's big farmer.
		assertEquals(SIGN + tpl, Store.str(got.get(got.size() - 1), "SmsContent"));

		// its recipients
		tapRow(sent, 0);
		QfMsgXqActivity xq = open(QfMsgXqActivity.class, startedNext(again, QfMsgXqActivity.class));
		assertEquals("3人", text(xq, R.id.tv_qfmsgxq_rs));
		ListView people = xq.findViewById(R.id.qfmsgxq_list);
		assertEquals(3, rows(people));
		View wang = row(people, rowOf(people, R.id.tv_hytxl_item_name, "王建军"));
		assertEquals("13655550001", text(wang, R.id.tv_hytxl_item_phone));
		assertEquals("150亩", text(wang, R.id.tv_hytxl_item_ms));
	}

	@Test
	public void composerAndPickerRulesAndOwnTemplates() {
		login("zhangsan", "Zs#2024abc", 0);
		// wdID 5002 restricts the picker to that outlet's one retailer.
		QfMsgActivity qf = open(QfMsgActivity.class, new Intent(app, QfMsgActivity.class).putExtra("tag", "群发短信").putExtra("wdID", "5002"));
		click(qf, R.id.btn_qfmsg_send);
		assertEquals("请选择接收人！", ShadowToast.getTextOfLatestToast());

		// the picker: 全选 needs a main product, a retailer without big farmers cannot be sent to
		Intent[] pick = new Intent[1];
		click(qf, R.id.tv_sendmsh_right);
		pick[0] = started(qf, 1111);
		QfMsgXzlssActivity xz = open(QfMsgXzlssActivity.class, pick[0]);
		final ListView lss = xz.findViewById(R.id.lv_qfmsg);
		waitFor(() -> rows(lss) == 1);
		// Confirming with nothing chosen is refused.
		click(xz, R.id.btn_sure);
		assertEquals("请至少选择一个零售商！", ShadowToast.getTextOfLatestToast());
		click(xz, R.id.btn_title_exit);
		// 全选 is refused until a main product is chosen in the spinner.
		assertEquals("请先选择主营产品", ShadowToast.getTextOfLatestToast());
		product(xz, 3, 0);
		// Product position 3 leaves no retailer and position 5 one, per the row counts waited for.
		product(xz, 5, 1);
		click(xz, R.id.btn_title_exit);
		assertEquals("取消全选", text(xz, R.id.btn_title_exit));
		assertEquals("已选择1个零售商，0个大农户", text(xz, R.id.tv_qflss_yxzrs));
		click(xz, R.id.btn_sure);
		// The selected retailer has no big farmers, so confirming is refused.
		assertEquals("大农户人数不能为0！", ShadowToast.getTextOfLatestToast());

		// a retailer of another outlet is refused by the server
		MessageResponse r = call("FarmerRecords/Farmer.asmx/SendMessage_WD", "AccountID", "1", "UserID", "1001", "WangDianID", "5002",
				"SmsContent", SIGN + "测试", "jsonInfo", "[\"6001\"]");
		// Retailer 6001 is not under outlet 5002, so the server rejects the send.
		assertEquals("零售商不存在", r.message);

		// content is needed; an own template once only, picked or deleted in 我的模板
		click(qf, R.id.tv_qfmsg_savemymb);
		assertEquals("模板内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(qf, R.id.et_qfmsg_writemsg, "欢迎到店咨询");
		click(qf, R.id.tv_qfmsg_savemymb);
		waitFor(() -> "保存短信模板成功！".equals(ShadowToast.getTextOfLatestToast()));
		click(qf, R.id.tv_qfmsg_savemymb);
		waitFor(() -> "该模板已经存在了！".equals(ShadowToast.getTextOfLatestToast()));
		// The second save is detected as a duplicate, leaving exactly one stored row.
		assertEquals(1, server.store().findAll("sms_tpls", "TplContent", "欢迎到店咨询").size());

		type(qf, R.id.et_qfmsg_writemsg, "");
		XzmbActivity mine = open(XzmbActivity.class, new Intent(app, XzmbActivity.class).putExtra("wdID", "5002"));
		click(mine, R.id.tv_xzmb_mymb);
		final ListView own = mine.findViewById(R.id.mymbfrag_list);
		waitFor(() -> rowOf(own, R.id.tv_msgmb_item_content, "欢迎到店咨询") >= 0);
		tapRow(own, rowOf(own, R.id.tv_msgmb_item_content, "欢迎到店咨询"));
		// Tapping an own template opens a dialog in which btn_cancle picks the template; btn_ok
		// deletes it, as the next block shows.
		pressInDialog(R.id.btn_cancle);
		assertTrue(mine.isFinishing());
		assertEquals("欢迎到店咨询", shadowOf(mine).getResultIntent().getStringExtra("msgContentMb"));

		XzmbActivity del = open(XzmbActivity.class, new Intent(app, XzmbActivity.class).putExtra("wdID", "5002"));
		click(del, R.id.tv_xzmb_mymb);
		final ListView own2 = del.findViewById(R.id.mymbfrag_list);
		waitFor(() -> rowOf(own2, R.id.tv_msgmb_item_content, "欢迎到店咨询") >= 0);
		final int had = rows(own2);
		tapRow(own2, rowOf(own2, R.id.tv_msgmb_item_content, "欢迎到店咨询"));
		pressInDialog(R.id.btn_ok);
		waitFor(() -> rows(own2) == had - 1);
		assertEquals(-1, rowOf(own2, R.id.tv_msgmb_item_content, "欢迎到店咨询"));
		assertNull(server.store().find("sms_tpls", "TplContent", "欢迎到店咨询"));
	}

	@Test
	public void pendingSmsIsApprovedOrRejectedAndApprovedCountsAsSent() {
		login("lisi", "Ls#2024abc", 1);
		// User 1002 cannot approve, so the send is stored as pending.
		assertEquals("已提交，等待审核", call("FarmerRecords/Farmer.asmx/SendMessage_WD", "AccountID", "1", "UserID", "1002", "WangDianID", "5001",
				"SmsContent", SIGN + "周末促销", "jsonInfo", "[\"6001\"]").message);
		login("zhangsan", "Zs#2024abc", 0);
		OAHomePageInfo before = home("5001");

		MsgSpActivity sp = open(MsgSpActivity.class, new Intent(app, MsgSpActivity.class));
		final ListView lv = sp.findViewById(R.id.lv_msgsp);
		// Two pending messages are listed: the seeded one and the one just submitted.
		waitFor(() -> rows(lv) == 2);
		View seeded = row(lv, rowOf(lv, R.id.tv_msglist_item_content, SIGN + "芸乐美新品到店，欢迎到红红种子化肥选购。"));
		assertEquals("发送人：李四  网点：城关网点  接收人数：1人", text(seeded, R.id.tv_msglist_item_info));

		// approved: it goes out
		tapRow(lv, rowOf(lv, R.id.tv_msglist_item_content, SIGN + "芸乐美新品到店，欢迎到红红种子化肥选购。"));
		// BUTTON_POSITIVE approves; BUTTON_NEGATIVE further down rejects.
		answer("短信审核", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> rows(lv) == 1);
		assertEquals("审核通过，短信已发送", ShadowToast.getTextOfLatestToast());
		JsonObject approved = server.store().find("sms", "ID", "1");
		// Approved messages get State 1; the rejected one gets State 2.
		assertEquals("1", Store.str(approved, "State"));
		List<JsonObject> got = server.store().findAll("farmer_sms", "FarmerID", "8003");
		assertEquals(Store.str(approved, "SmsContent"), Store.str(got.get(got.size() - 1), "SmsContent"));
		OAHomePageInfo after = home("5001");
		assertEquals(Integer.parseInt(before.SmsSendCount) + 1, Integer.parseInt(after.SmsSendCount));
		// Approval counts as a send in both the total and today's count.
		assertEquals(Integer.parseInt(before.SmsSendCount_Today) + 1, Integer.parseInt(after.SmsSendCount_Today));
		assertTrue(after.SendSmsList.stream().anyMatch(m -> m.SendUserName.equals("李四")
				&& m.MsgContent.trim().split(" ")[0].substring(9).equals("芸乐美新品到店，欢迎到红红种子化肥选购。")));

		// rejected: it does not
		int sms = server.store().findAll("farmer_sms", "FarmerID", "8001").size();
		tapRow(lv, 0);
		answer("短信审核", AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> rows(lv) == 0);
		assertEquals("2", Store.str(server.store().find("sms", "SmsContent", SIGN + "周末促销"), "State"));
		assertEquals(sms, server.store().findAll("farmer_sms", "FarmerID", "8001").size());
		// view_msgsp is shown once no pending messages remain.
		assertEquals(View.VISIBLE, sp.findViewById(R.id.view_msgsp).getVisibility());

		// only an approver may see them
		login("wangwu", "Ww#2024abc", 0);
		open(MsgSpActivity.class, new Intent(app, MsgSpActivity.class));
		// A user without approval rights gets only this toast.
		waitFor(() -> "您没有短信审核权限".equals(ShadowToast.getTextOfLatestToast()));
	}
}
