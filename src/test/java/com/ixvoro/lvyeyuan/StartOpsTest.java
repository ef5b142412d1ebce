package com.ixvoro.lvyeyuan;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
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
 * the push binding, the hotline.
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
