// Stand-in for the company's web service (for runs and tests): the operations of the start (issue 14).
// SMS login and passwords: SendCheckCode makes a 6-digit code kept in "sms_codes" (valid 300 s, the app's
// countdown); LoginBySms2 checks it and answers the UserInfo Login answers; UpdatePassword sets a user's
// password after the old one or that SMS code. Home: GetStaffManageCus (the user's outlets, "outlets"),
// GetIndexPageInfo (counts for one outlet or all of the user's). Staff directory: GetTxlList (the account's
// "users", department full names from "departments"), ReSetPassword (to 123456), UpdateUDID (clears the
// bound device). Push: BindUserInfo keeps the push ids in "push_bindings". Hotline: GetLyyTel ("accounts").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StartOps {

    private StartOps() { }

    public static void register(Ops ops) {
        ops.add("Staff/Staff.asmx/SendCheckCode", StartOps::sendCheckCode);
        ops.add("Staff/Staff.asmx/LoginBySms2", StartOps::loginBySms);
        ops.add("Staff/Staff.asmx/UpdatePassword", StartOps::updatePassword);
        ops.add("Staff/Staff.asmx/GetStaffManageCus", StartOps::staffOutlets);
        ops.add("Staff/Staff.asmx/GetIndexPageInfo", StartOps::indexPageInfo);
        ops.add("Staff/Staff.asmx/GetTxlList", StartOps::txlList);
        ops.add("Staff/Staff.asmx/ReSetPassword", StartOps::resetPassword);
        ops.add("Staff/Staff.asmx/UpdateUDID", StartOps::updateUdid);
        ops.add("Sys/Utility.asmx/BindUserInfo", StartOps::bindUserInfo);
        ops.add("FarmerRecords/Farmer.asmx/GetLyyTel", StartOps::lyyTel);
    }

    static final String WRONG_CODE = "验证码错误";
    static final String OLD_CODE = "验证码已过期，请重新获取";
    static final String DEFAULT_PASSWORD = "123456";
    static final long CODE_SECONDS = 300;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- SMS login and passwords ---------------------------------------------------------------

    static Reply sendCheckCode(Map<String, String> form, Store store) {
        String phone = Ops.param(form, "UserName").trim();
        if (phone.isEmpty() || store.find("users", "FMobilePhone", phone) == null) {
            return Reply.fail("该手机号未登记，请联系管理员");
        }
        JsonObject code = new JsonObject();
        code.addProperty("Phone", phone);
        code.addProperty("Code", String.format("%06d", RANDOM.nextInt(1000000)));
        code.addProperty("SendTime", LocalDateTime.now().format(TIME));
        store.delete("sms_codes", r -> Store.str(r, "Phone").equals(phone));
        store.insert("sms_codes", code);
        return Reply.ok("验证码已发送");
    }

    /** null when the code is the one last sent to this phone and still valid, else the refusal. */
    private static String checkCode(Store store, String phone, String code) {
        JsonObject sent = store.find("sms_codes", "Phone", phone);
        if (sent == null || code.isEmpty() || !Store.str(sent, "Code").equals(code)) {
            return WRONG_CODE;
        }
        LocalDateTime at = LocalDateTime.parse(Store.str(sent, "SendTime"), TIME);
        return Duration.between(at, LocalDateTime.now()).getSeconds() > CODE_SECONDS ? OLD_CODE : null;
    }

    static Reply loginBySms(Map<String, String> form, Store store) {
        String phone = Ops.param(form, "UserName").trim();
        JsonObject user = store.find("users", "FMobilePhone", phone);
        String refused = checkCode(store, phone, Ops.param(form, "SmsCheckCode").trim());
        if (user == null || refused != null) {
            return Reply.fail(refused == null ? WRONG_CODE : refused);
        }
        JsonObject info = LoginOps.userInfo(user, store);
        if (info.getAsJsonArray("UserRoleList").size() == 0) {
            return Reply.fail("该用户未分配角色，请联系管理员");
        }
        String userId = Store.str(user, "UserID");
        store.update("users", u -> Store.str(u, "UserID").equals(userId), u -> {
            u.addProperty("UDID", Ops.param(form, "UDID"));
            u.addProperty("MobileType", Ops.param(form, "MobileType"));
            u.addProperty("AppVersion", Ops.param(form, "NowVersion"));
            u.addProperty("LastLoginTime", LocalDateTime.now().format(TIME));
        });
        return Reply.ok(info);
    }

    /** With SmsCheckCode (set after an SMS login) the code is checked and used up; else OldPassword. */
    static Reply updatePassword(Map<String, String> form, Store store) {
        String userId = Ops.param(form, "UserID");
        String code = Ops.param(form, "SmsCheckCode").trim();
        String pwd = Ops.param(form, "NewPassword");
        JsonObject user = store.find("users", "UserID", userId);
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        if (pwd.isEmpty()) {
            return Reply.fail("新密码不能为空");
        }
        String phone = Store.str(user, "FMobilePhone");
        if (!code.isEmpty()) {
            String refused = checkCode(store, phone, code);
            if (refused != null) {
                return Reply.fail(refused);
            }
            store.delete("sms_codes", r -> Store.str(r, "Phone").equals(phone));
        } else if (!Store.str(user, "Password").equals(Ops.param(form, "OldPassword"))) {
            return Reply.fail("原密码错误");
        }
        store.update("users", u -> Store.str(u, "UserID").equals(userId), u -> u.addProperty("Password", pwd));
        return Reply.ok("密码修改成功");
    }

    // ---- home ------------------------------------------------------------------------------

    /** The outlets of the account that the user looks after. */
    private static List<JsonObject> outletsOf(Store store, String accountId, String userId) {
        return store.filter("outlets", o -> Store.str(o, "AccountID").equals(accountId)
                && Store.strList(o, "StaffUserIDs").contains(userId));
    }

    static Reply staffOutlets(Map<String, String> form, Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject o : outletsOf(store, Ops.param(form, "AccountID"), Ops.param(form, "UserID"))) {
            JsonObject r = new JsonObject();
            r.addProperty("FItemID", Store.str(o, "FItemID"));
            r.addProperty("FName", Store.str(o, "FName"));
            list.add(r);
        }
        return Reply.ok(list);
    }

    /**
     * Counts for the outlet WangDianID ("" or "0": all the user's outlets). Retailers are counted from
     * the store, the SMS figures and list by SmsOps; farmers, acreage and scans and the approval and order
     * messages are kept by later modules and are 0 / empty here.
     */
    static Reply indexPageInfo(Map<String, String> form, Store store) {
        String accountId = Ops.param(form, "AccountID");
        String wd = Ops.param(form, "WangDianID");
        Set<String> outlets = new HashSet<>();
        if (wd.isEmpty() || wd.equals("0")) {
            for (JsonObject o : outletsOf(store, accountId, Ops.param(form, "UserID"))) {
                outlets.add(Store.str(o, "FItemID"));
            }
        } else {
            outlets.add(wd);
        }
        int retailers = store.count("retailers", r -> Store.str(r, "AccountID").equals(accountId)
                && outlets.contains(Store.str(r, "WangDianID")));
        JsonObject o = new JsonObject();
        o.addProperty("TopImgUrl", "");
        o.addProperty("FarmerCount", "0");
        o.addProperty("MuCount", "0");
        o.addProperty("RetailerCount", String.valueOf(retailers));
        o.addProperty("StoreScanCount", "0");
        o.addProperty("WangDianScanCount", "0");
        o.addProperty("StoreScanCount_Today", "0");
        SmsOps.home(store, accountId, outlets, o);
        o.add("lstAuditMessage", new JsonArray());
        o.add("lstOrderMessage", new JsonArray());
        return Reply.ok(o);
    }

    // ---- staff directory -------------------------------------------------------------------

    static Reply txlList(Map<String, String> form, Store store) {
        JsonObject caller = store.find("users", "UserID", Ops.param(form, "UserId"));
        if (caller == null) {
            return Reply.fail("用户不存在");
        }
        String accountId = Store.str(caller, "AccountID");
        String name = Ops.param(form, "SearchName").trim();
        JsonArray list = new JsonArray();
        for (JsonObject u : store.findAll("users", "AccountID", accountId)) {
            if (!Store.str(u, "FName").contains(name)) continue;
            JsonObject dept = store.find("departments", "FDepartmentID", Store.str(u, "FDepartmentID"));
            JsonObject r = new JsonObject();
            r.addProperty("FName", Store.str(u, "FName"));
            r.addProperty("FMobilePhone", Store.str(u, "FMobilePhone"));
            r.addProperty("FDepartmentFullName", dept == null ? Store.str(u, "FDepartmentName")
                    : Store.str(dept, "FDepartmentFullName"));
            list.add(r);
        }
        return Reply.ok(list);
    }

    /** Changes the colleague with phone StaffTel in the caller's (UserId) account; false when none. */
    private static boolean changeStaff(Map<String, String> form, Store store, String field, String value) {
        JsonObject caller = store.find("users", "UserID", Ops.param(form, "UserId"));
        String tel = Ops.param(form, "StaffTel");
        return caller != null && !tel.isEmpty() && store.update("users",
                u -> Store.str(u, "AccountID").equals(Store.str(caller, "AccountID"))
                        && Store.str(u, "FMobilePhone").equals(tel),
                u -> u.addProperty(field, value)) > 0;
    }

    static Reply resetPassword(Map<String, String> form, Store store) {
        return changeStaff(form, store, "Password", DEFAULT_PASSWORD)
                ? Reply.ok("密码已重置为" + DEFAULT_PASSWORD) : Reply.fail("未找到该员工");
    }

    static Reply updateUdid(Map<String, String> form, Store store) {
        return changeStaff(form, store, "UDID", "") ? Reply.ok("解绑成功") : Reply.fail("未找到该员工");
    }

    // ---- push and hotline ------------------------------------------------------------------

    /** One binding per user and push channel; binding again refreshes it. */
    static Reply bindUserInfo(Map<String, String> form, Store store) {
        String userId = Ops.param(form, "userid");
        String channel = Ops.param(form, "channelid");
        store.delete("push_bindings", r -> Store.str(r, "UserID").equals(userId)
                && Store.str(r, "ChannelID").equals(channel));
        JsonObject r = new JsonObject();
        r.addProperty("UserID", userId);
        r.addProperty("BindUserID", Ops.param(form, "binduserid"));
        r.addProperty("ChannelID", channel);
        r.addProperty("DeviceType", Ops.param(form, "devicetype"));
        r.addProperty("BindTime", LocalDateTime.now().format(TIME));
        store.insert("push_bindings", r);
        return Reply.ok("");
    }

    static Reply lyyTel(Map<String, String> form, Store store) {
        String tel = Store.str(store.find("accounts", "AccountID", Ops.param(form, "AccountID")), "LyyTel");
        return tel.isEmpty() ? Reply.fail("暂无咨询电话") : Reply.ok(tel);
    }
}
