// Stand-in for the company's web service (for runs and tests): the operations of the start.
// SMS login and passwords: SendCheckCode makes a 6-digit code kept in "sms_codes" (valid 300 s, the app's
// countdown); LoginBySms2 checks it and answers the UserInfo Login answers; UpdatePassword sets a user's
// password after the old one or that SMS code. Home: GetStaffManageCus (the user's outlets, "outlets"),
// GetIndexPageInfo (the account's picture, a file under /V5.4/files/ named by "accounts" TopImg; counts for one
// outlet or all of the user's, the user's approval and order messages). App update: "app_versions" (Version,
// VersionInfo, Apk = the install file in base64) are the released versions;
// Login and LoginBySms2 answer the newest one's NewVersionUrl (the page AppDownload.aspx?Version=, which serves
// its Apk) when it is newer than the app's NowVersion. Staff directory: GetTxlList (the account's
// "users", department full names from "departments"), ReSetPassword (to 123456), UpdateUDID (clears the
// bound device). Push: BindUserInfo keeps the push ids in "push_bindings". Hotline: GetLyyTel ("accounts").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Comparator;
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
        ops.addPage("AppDownload.aspx", StartOps::download);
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
        newVersion(info, store, Ops.param(form, "NowVersion"));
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
     * Counts for the outlet WangDianID ("" or "0": all the user's outlets): its retailers (not deleted), their
     * farmers and acreage, the boxes the warehouse sent it ("shipments", of them today's) and the boxes it sent
     * on to retailers ("flows" 发货); the SMS figures and list by SmsOps. Messages: the user's approvals to
     * approve (sp/1), to sign (sp/2) and own finished ones (sp/3), and the user's orders, newest first.
     */
    static Reply indexPageInfo(Map<String, String> form, Store store) {
        String accountId = Ops.param(form, "AccountID");
        String userId = Ops.param(form, "UserID");
        String wd = Ops.param(form, "WangDianID");
        Set<String> outlets = new HashSet<>();
        if (wd.isEmpty() || wd.equals("0")) {
            for (JsonObject o : outletsOf(store, accountId, userId)) {
                outlets.add(Store.str(o, "FItemID"));
            }
        } else {
            outlets.add(wd);
        }
        Set<String> retailers = new HashSet<>();
        for (JsonObject r : store.filter("retailers", r -> Store.str(r, "AccountID").equals(accountId)
                && outlets.contains(Store.str(r, "WangDianID")) && !RetailerFlowOps.deleted(r))) {
            retailers.add(Store.str(r, "ID"));
        }
        List<JsonObject> farmers = store.filter("farmers", f -> Store.str(f, "AccountID").equals(accountId)
                && retailers.contains(Store.str(f, "RetailerID")));
        long mu = 0;
        for (JsonObject f : farmers) {
            mu += number(Store.str(f, "Mu"));
        }
        String today = LocalDate.now().toString();
        int shipped = 0, shippedToday = 0, sent = 0;
        for (JsonObject sh : store.filter("shipments", r -> Store.str(r, "AccountID").equals(accountId)
                && outlets.contains(Store.str(r, "WangDianID")))) {
            int n = sh.getAsJsonArray("lstSubInfo").size();
            shipped += n;
            if (Store.str(sh, "LX_ScanTime").startsWith(today)) shippedToday += n;
        }
        for (JsonObject fl : store.filter("flows", r -> Store.str(r, "AccountID").equals(accountId)
                && Store.str(r, "Type").equals("FH") && outlets.contains(Store.str(r, "WangDianID")))) {
            sent += (int) number(Store.str(fl, "LX_Number"));
        }
        JsonObject o = new JsonObject();
        String img = Store.str(store.find("accounts", "AccountID", accountId), "TopImg");
        o.addProperty("TopImgUrl", img.isEmpty() ? "" : store.baseUrl() + Files.PREFIX + img);
        o.addProperty("FarmerCount", String.valueOf(farmers.size()));
        o.addProperty("MuCount", String.valueOf(mu));
        o.addProperty("RetailerCount", String.valueOf(retailers.size()));
        o.addProperty("StoreScanCount", String.valueOf(shipped));
        o.addProperty("WangDianScanCount", String.valueOf(sent));
        o.addProperty("StoreScanCount_Today", String.valueOf(shippedToday));
        SmsOps.home(store, accountId, outlets, o);
        o.add("lstAuditMessage", auditMessages(store, userId));
        o.add("lstOrderMessage", orderMessages(store, accountId, userId));
        return Reply.ok(o);
    }

    private static long number(String s) {
        try {
            return Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final int MESSAGES = 5;

    private static JsonObject message(String infoId, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("InfoID", infoId);
        m.addProperty("MsgContent", content);
        return m;
    }

    private static JsonArray auditMessages(Store store, String userId) {
        List<JsonObject> all = store.all(CoordinationOps.TABLE);
        all.sort(Comparator.comparing((JsonObject a) -> Store.str(a, "FQSJ")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : all) {
            if (out.size() == MESSAGES) break;
            String number = Store.str(a, "Number"), what = Store.str(a, "FQRName") + "的" + Store.str(a, "TempName");
            JsonObject reader = CoordinationOps.reader(a, userId);
            String state = Store.str(a, "State");
            if (CoordinationOps.waitsFor(a, userId)) {
                out.add(message("sp/1/" + number, what + "待您审批"));
            } else if (reader != null && Store.str(reader, "State").equals(CoordinationOps.PENDING)) {
                out.add(message("sp/2/" + number, what + "待您签收"));
            } else if (Store.str(a, "FQRID").equals(userId)
                    && (state.equals(CoordinationOps.DONE) || state.equals(CoordinationOps.BACK))) {
                out.add(message("sp/3/" + number, "您的" + Store.str(a, "TempName") + "：" + state));
            }
        }
        return out;
    }

    private static JsonArray orderMessages(Store store, String accountId, String userId) {
        List<JsonObject> orders = store.filter("k3_orders", r -> Store.str(r, "AccountID").equals(accountId)
                && Store.str(r, "UserID").equals(userId));
        orders.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "AddDate"))
                .thenComparing(r -> number(Store.str(r, "ID"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : orders.subList(0, Math.min(MESSAGES, orders.size()))) {
            out.add(message("order/" + Store.str(r, "ID"), Store.str(r, "AddDate") + " " + Store.str(r, "CustomerName")
                    + " 订单" + Store.str(r, "IsSubmit")));
        }
        return out;
    }

    // ---- app update ------------------------------------------------------------------------

    /** The latest version in "app_versions" when it is newer than the app's NowVersion (if sent), else null. */
    private static JsonObject newerVersion(Store store, String nowVersion) {
        JsonObject latest = null;
        for (JsonObject v : store.all("app_versions")) {
            if (latest == null || compareVersions(Store.str(v, "Version"), Store.str(latest, "Version")) > 0) {
                latest = v;
            }
        }
        return latest != null && !nowVersion.isEmpty() && compareVersions(Store.str(latest, "Version"), nowVersion) > 0
                ? latest : null;
    }

    /** Dotted versions by their numbers: 5.10 is after 5.9. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    /** Login and LoginBySms2: a newer version's download URL and its notes go into the UserInfo. */
    static void newVersion(JsonObject info, Store store, String nowVersion) {
        JsonObject v = newerVersion(store, nowVersion);
        if (v != null) {
            info.addProperty("NewVersionUrl", store.baseUrl() + StubServer.PAGES + "AppDownload.aspx?Version="
                    + Store.str(v, "Version"));
            info.addProperty("NewVersionInfo", Store.str(v, "VersionInfo"));
        }
    }

    /** The install file (Apk, base64) of a released version. */
    static Reply download(Map<String, String> form, Store store) {
        JsonObject v = store.find("app_versions", "Version", Ops.param(form, "Version"));
        if (v == null || Store.str(v, "Apk").isEmpty()) {
            return Reply.raw(404, "text/plain; charset=utf-8", "no such version: " + Ops.param(form, "Version"));
        }
        return Reply.file("application/vnd.android.package-archive", Base64.getDecoder().decode(Store.str(v, "Apk")));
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
