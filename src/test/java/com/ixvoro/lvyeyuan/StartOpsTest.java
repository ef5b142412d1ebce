package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.OAHomePageInfo;
import com.ixvoro.lvyeyuan.message.RoleWangDianInfo;
import com.ixvoro.lvyeyuan.message.UserInfo;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * The stand-in's rules for the start's operations, called as the screens call them: SMS codes (忘记密码),
 * the home page's outlets and counts, the push binding, the hotline.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOpsTest extends AppTestBase {

	private MessageResponse call(String op, String... params) {
		MessageRequest req = new MessageRequest(op);
		for (int i = 0; i < params.length; i += 2) {
			req.add(params[i], params[i + 1]);
		}
		return MyHttpReq.GetReturnMsg(req, app);
	}

	private MessageResponse smsLogin(String phone, String code) {
		return call("Staff/Staff.asmx/LoginBySms2", "UserName", phone, "SmsCheckCode", code, "AppType", "android",
				"NowVersion", "160", "MobileType", "test", "UDID", "device-1");
	}

	@Test
	public void smsCodeLogsInOnlyWhenItIsTheOneSentAndFresh() {
		MessageResponse unknown = call("Staff/Staff.asmx/SendCheckCode", "UserName", "13999999999");
		assertEquals("false", unknown.success);
		assertEquals("true", call("Staff/Staff.asmx/SendCheckCode", "UserName", "13800000002").success);
		String code = Store.str(server.store().find("sms_codes", "Phone", "13800000002"), "Code");

		MessageResponse wrong = smsLogin("13800000002", code.equals("000000") ? "111111" : "000000");
		assertEquals("false", wrong.success);
		assertEquals("验证码错误", wrong.message);

		MessageResponse ok = smsLogin("13800000002", code);
		assertEquals("true", ok.success);
		UserInfo user = GsonUtil.GsonToBean(ok.message, UserInfo.class);
		assertEquals("1002", user.id);
		assertEquals(2, user.UserRoleList.size());
		assertEquals("device-1", Store.str(server.store().find("users", "UserID", "1002"), "UDID"));

		String old = LocalDateTime.now().minusMinutes(6).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		server.store().update("sms_codes", r -> Store.str(r, "Phone").equals("13800000002"),
				r -> r.addProperty("SendTime", old));
		assertEquals("验证码已过期，请重新获取", smsLogin("13800000002", code).message);
	}

	@Test
	public void homeShowsTheUsersOutletsAndCountsTheirRetailers() {
		MessageResponse outlets = call("Staff/Staff.asmx/GetStaffManageCus", "AccountID", "1", "UserID", "1001",
				"RoleID", "2");
		List<RoleWangDianInfo> list = GsonUtil.GsonToList(outlets.message, RoleWangDianInfo.class);
		assertEquals(2, list.size());
		assertEquals("5001", list.get(0).FItemID);
		assertEquals("城关网点", list.get(0).FName);
		assertEquals("[]", call("Staff/Staff.asmx/GetStaffManageCus", "AccountID", "1", "UserID", "1003",
				"RoleID", "4").message);

		int in5001 = server.store().count("retailers", r -> Store.str(r, "WangDianID").equals("5001"));
		int in5002 = server.store().count("retailers", r -> Store.str(r, "WangDianID").equals("5002"));
		JsonObject added = new JsonObject();
		added.addProperty("AccountID", "1");
		added.addProperty("WangDianID", "5002");
		added.addProperty("Name", "新零售商");
		server.store().insert("retailers", added);
		OAHomePageInfo one = home("5001");
		assertEquals(String.valueOf(in5001), one.RetailerCount);
		assertEquals("0", one.FarmerCount);
		assertEquals(0, one.lstAuditMessage.size());
		assertEquals(String.valueOf(in5001 + in5002 + 1), home("").RetailerCount);
	}

	private OAHomePageInfo home(String outlet) {
		MessageResponse resp = call("Staff/Staff.asmx/GetIndexPageInfo", "AccountID", "1", "UserID", "1001",
				"RoleID", "2", "WangDianID", outlet);
		return GsonUtil.GsonToBean(resp.message, OAHomePageInfo.class);
	}

	@Test
	public void pushBindingIsKeptOncePerChannelAndTheHotlineIsTheAccounts() {
		for (int i = 0; i < 2; i++) {
			assertEquals("true", call("Sys/Utility.asmx/BindUserInfo", "userid", "1001", "binduserid", "u-1",
					"channelid", "c-1", "devicetype", "android").success);
		}
		List<JsonObject> bound = server.store().findAll("push_bindings", "UserID", "1001");
		assertEquals(1, bound.size());
		assertEquals("c-1", Store.str(bound.get(0), "ChannelID"));

		assertEquals("4008001234", call("FarmerRecords/Farmer.asmx/GetLyyTel", "AccountID", "1", "UserID", "1001").message);
	}
}
