// Stand-in for the company's web service (for runs and tests): mass SMS (群发短信) to the big farmers (大农户) of
// an outlet's retailers, its approval (短信审核) and the SMS templates.
// Tables:
//  "sms"             ID, AccountID, UserID, SendUserName, SmsContent, AddTime, RetailerIDs, FarmerIDs (the recipients,
//                    the retailers' farmers when it was written), WangDianIDs (the retailers' outlets), State ("0"
//                    待审核, "1" 已发送, "2" 已驳回), SendTime ("" until sent), AuditUserID, AuditTime;
//  "sms_tpls"        ID, AccountID, UserID, TplContent: a user's own templates (我的模板);
//  "sms_system_tpls" AccountID, TplContent: the account's templates (系统模板).
// An SMS of a user who may approve SMS (users.IsSmsAudit "1") goes out at once; anyone else's waits for an
// approver of the account. Going out, it is kept for each recipient in "farmer_sms" (a farmer's last SMS).
// The outlet WangDianID "" or "0" means all the outlets the user looks after. The list (GetSmsList_WD) and the
// approval (GetSmsAuditList, AuditSms) are not named in the app's code: their screens were missing.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class SmsOps {

    private SmsOps() { }

    public static void register(Ops ops) {
        ops.add("FarmerRecords/Farmer.asmx/GetRetailerListByMainProduct", SmsOps::retailers);
        ops.add("FarmerRecords/Farmer.asmx/SendMessage_WD", SmsOps::send);
        ops.add("FarmerRecords/Farmer.asmx/GetSmsList_WD", SmsOps::list);
        ops.add("FarmerRecords/Farmer.asmx/GetSmsAuditList", SmsOps::auditList);
        ops.add("FarmerRecords/Farmer.asmx/AuditSms", SmsOps::audit);
        ops.add("FarmerRecords/Farmer.asmx/GetSmsRetailerTplList", SmsOps::templates);
        ops.add("FarmerRecords/Farmer.asmx/AddSmsRetailerTpl", SmsOps::addTemplate);
        ops.add("FarmerRecords/Farmer.asmx/DeleteSmsRetailerTpl", SmsOps::deleteTemplate);
        ops.add("FarmerRecords/Farmer.asmx/GetSmsSystemTplList", SmsOps::systemTemplates);
    }

    static final String[] STATES = {"待审核", "已发送", "已驳回"};

    /** The outlet asked for, or ("" / "0") the outlets the user looks after. */
    static Set<String> outlets(Store s, Map<String, String> f) {
        String wd = Ops.param(f, "WangDianID");
        if (!wd.isEmpty() && !wd.equals("0")) {
            return Set.of(wd);
        }
        String account = FarmerOps.account(f), user = Ops.param(f, "UserID");
        return s.filter("outlets", o -> Store.str(o, "AccountID").equals(account) && OutletRetailerOps.managedBy(o, user))
                .stream().map(o -> Store.str(o, "FItemID")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    static boolean ofOutlets(JsonObject sms, Set<String> outlets) {
        return Store.strList(sms, "WangDianIDs").stream().anyMatch(outlets::contains);
    }

    // ---- retailers and sending ------------------------------------------------------------------

    /** The outlet's retailers with the keyword whose main products (TheMainProduct) hold MainProduct ("" = any). */
    static Reply retailers(Map<String, String> f, Store s) {
        String product = Ops.param(f, "MainProduct").trim(), kw = Ops.param(f, "Keyword").trim();
        JsonArray out = new JsonArray();
        for (String outlet : outlets(s, f)) {
            for (JsonObject r : FarmerRecordOps.outletRetailers(s, FarmerOps.account(f), outlet, kw)) {
                if (!product.isEmpty() && !Arrays.asList(Store.str(r, "TheMainProduct").split(",")).contains(product)) continue;
                List<JsonObject> farmers = s.findAll("farmers", "RetailerID", Store.str(r, "ID"));
                r.addProperty("Farmer_AllCount", String.valueOf(farmers.size()));
                r.addProperty("Farmer_AllMu", String.valueOf(farmers.stream().mapToInt(x -> FarmerOps.number(x, "Mu")).sum()));
                out.add(r);
            }
        }
        return Reply.ok(out);
    }

    /** An SMS to the big farmers of the retailers (jsonInfo: their IDs); it goes out now or waits for approval. */
    static Reply send(Map<String, String> f, Store s) {
        String account = FarmerOps.account(f), content = Ops.param(f, "SmsContent").trim();
        JsonObject user = s.find("users", "UserID", Ops.param(f, "UserID"));
        if (user == null || !Store.str(user, "AccountID").equals(account)) {
            return Reply.fail("用户不存在");
        }
        if (content.isEmpty()) {
            return Reply.fail("请输入短信内容");
        }
        Set<String> ids = new LinkedHashSet<>();
        try {
            for (JsonElement e : JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonArray()) ids.add(e.getAsString());
        } catch (JsonSyntaxException | IllegalStateException e) {
            return Reply.fail("请选择接收人");
        }
        if (ids.isEmpty()) {
            return Reply.fail("请选择接收人");
        }
        Set<String> allowed = outlets(s, f), outletsOfSms = new LinkedHashSet<>();
        for (String id : ids) {
            JsonObject r = RetailerFlowOps.retailer(s, account, id);
            if (r == null || !allowed.contains(Store.str(r, "WangDianID"))) {
                return Reply.fail("零售商不存在");
            }
            outletsOfSms.add(Store.str(r, "WangDianID"));
        }
        List<JsonObject> farmers = FarmerRecordOps.farmersOf(s, ids);
        if (farmers.isEmpty()) {
            return Reply.fail("所选零售商下没有大农户");
        }
        boolean direct = Store.str(user, "IsSmsAudit").equals("1");
        JsonObject sms = new JsonObject();
        sms.addProperty("AccountID", account);
        sms.addProperty("UserID", Store.str(user, "UserID"));
        sms.addProperty("SendUserName", Store.str(user, "FName"));
        sms.addProperty("SmsContent", content);
        sms.addProperty("AddTime", Ops.now());
        sms.add("RetailerIDs", Reply.GSON.toJsonTree(ids));
        sms.add("FarmerIDs", Reply.GSON.toJsonTree(farmers.stream().map(r -> Store.str(r, "FarmerID")).collect(Collectors.toList())));
        sms.add("WangDianIDs", Reply.GSON.toJsonTree(outletsOfSms));
        sms.addProperty("State", direct ? "1" : "0");
        sms.addProperty("SendTime", direct ? Ops.now() : "");
        sms = s.insert("sms", sms);
        if (direct) {
            deliver(s, sms);
        }
        return Reply.ok(direct ? "发送成功" : "已提交，等待审核");
    }

    /** Keeps the SMS as each recipient's latest. */
    static void deliver(Store s, JsonObject sms) {
        for (String farmer : Store.strList(sms, "FarmerIDs")) {
            JsonObject r = new JsonObject();
            r.addProperty("FarmerID", farmer);
            r.addProperty("SendTime", Store.str(sms, "SendTime"));
            r.addProperty("SmsContent", Store.str(sms, "SmsContent"));
            s.insert("farmer_sms", r);
        }
    }

    /** An SMS as the lists show it (T_FarmerSmsMain), with its recipients. */
    static JsonObject row(Store s, JsonObject sms) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ID", "SmsContent", "SendUserName", "AddTime", "SendTime"}) o.addProperty(k, Store.str(sms, k));
        o.addProperty("StateName", STATES[ProductCustomerOps.number(Store.str(sms, "State"), 0)]);
        o.addProperty("WangDianName", Store.strList(sms, "WangDianIDs").stream()
                .map(id -> Store.str(s.find("outlets", "FItemID", id), "FName")).collect(Collectors.joining("、")));
        List<String> farmers = Store.strList(sms, "FarmerIDs");
        o.addProperty("SendToUserCount", String.valueOf(farmers.size()));
        JsonArray list = new JsonArray();
        for (String id : farmers) {
            JsonObject farmer = s.find("farmers", "FarmerID", id);
            if (farmer == null) continue;
            JsonObject fr = FarmerRecordOps.farmerRow(s, farmer), sub = new JsonObject();
            for (String k : new String[]{"RealName", "Mobile", "Mu"}) sub.addProperty(k, Store.str(fr, k));
            sub.addProperty("BuyCount", Store.str(fr, "BuyCountAll"));
            list.add(sub);
        }
        o.add("lstMobile", list);
        return o;
    }

    /** The SMS of the outlet (or of the user's outlets), newest first, whatever their state. */
    static Reply list(Map<String, String> f, Store s) {
        Set<String> outlets = outlets(s, f);
        List<JsonObject> rows = s.filter("sms", m -> Store.str(m, "AccountID").equals(FarmerOps.account(f)) && ofOutlets(m, outlets));
        rows.sort(FarmerOps.NEWEST);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows) out.add(row(s, m));
        return Reply.ok(out);
    }

    // ---- approval ---------------------------------------------------------------------------

    /** The user, if one of the account's SMS approvers; else null. */
    static JsonObject approver(Store s, Map<String, String> f) {
        JsonObject u = s.find("users", "UserID", Ops.param(f, "UserID"));
        return u != null && Store.str(u, "AccountID").equals(FarmerOps.account(f)) && Store.str(u, "IsSmsAudit").equals("1") ? u : null;
    }

    static Reply auditList(Map<String, String> f, Store s) {
        if (approver(s, f) == null) {
            return Reply.fail("您没有短信审核权限");
        }
        List<JsonObject> rows = s.filter("sms", m -> Store.str(m, "AccountID").equals(FarmerOps.account(f)) && Store.str(m, "State").equals("0"));
        rows.sort(FarmerOps.NEWEST);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows) out.add(row(s, m));
        return Reply.ok(out);
    }

    /** State "1" approves (the SMS goes out), "2" rejects; only a waiting SMS. */
    static Reply audit(Map<String, String> f, Store s) {
        JsonObject user = approver(s, f);
        if (user == null) {
            return Reply.fail("您没有短信审核权限");
        }
        String id = Ops.param(f, "ID"), state = Ops.param(f, "State");
        if (!state.equals("1") && !state.equals("2")) {
            return Reply.fail("审核结果有误");
        }
        String now = Ops.now();
        int n = s.update("sms", m -> Store.str(m, "ID").equals(id) && Store.str(m, "AccountID").equals(FarmerOps.account(f))
                && Store.str(m, "State").equals("0"), m -> {
            m.addProperty("State", state);
            m.addProperty("AuditUserID", Store.str(user, "UserID"));
            m.addProperty("AuditTime", now);
            if (state.equals("1")) m.addProperty("SendTime", now);
        });
        if (n == 0) {
            return Reply.fail("该短信已审核");
        }
        if (state.equals("1")) {
            deliver(s, s.find("sms", "ID", id));
        }
        return Reply.ok(state.equals("1") ? "审核通过，短信已发送" : "已驳回");
    }

    /**
     * The home page's SMS figures for the outlets: SMS sent in all and today (one per recipient), and the
     * latest five sent (MsgContent: the text, a space, the time sent).
     */
    static void home(Store s, String account, Set<String> outlets, JsonObject o) {
        List<JsonObject> sent = s.filter("sms", m -> Store.str(m, "AccountID").equals(account) && Store.str(m, "State").equals("1")
                && ofOutlets(m, outlets));
        sent.sort((a, b) -> Store.str(b, "SendTime").compareTo(Store.str(a, "SendTime")));
        String today = LocalDate.now().toString();
        int all = 0, ofToday = 0;
        JsonArray latest = new JsonArray();
        for (JsonObject m : sent) {
            int n = Store.strList(m, "FarmerIDs").size();
            all += n;
            if (Store.str(m, "SendTime").startsWith(today)) ofToday += n;
            if (latest.size() < 5) {
                JsonObject r = new JsonObject();
                r.addProperty("SendUserName", Store.str(m, "SendUserName"));
                r.addProperty("SendToUserCount", String.valueOf(n));
                r.addProperty("MsgContent", Store.str(m, "SmsContent") + " " + Store.str(m, "SendTime"));
                latest.add(r);
            }
        }
        o.addProperty("SmsSendCount", String.valueOf(all));
        o.addProperty("SmsSendCount_Today", String.valueOf(ofToday));
        o.add("SendSmsList", latest);
    }

    // ---- templates --------------------------------------------------------------------------

    static List<JsonObject> ownTemplates(Store s, Map<String, String> f) {
        return s.filter("sms_tpls", t -> Store.str(t, "AccountID").equals(FarmerOps.account(f))
                && Store.str(t, "UserID").equals(Ops.param(f, "UserID")));
    }

    static Reply templates(Map<String, String> f, Store s) {
        JsonArray out = new JsonArray();
        for (JsonObject t : ownTemplates(s, f)) {
            JsonObject r = new JsonObject();
            r.addProperty("ID", Store.str(t, "ID"));
            r.addProperty("TplContent", Store.str(t, "TplContent"));
            out.add(r);
        }
        return Reply.ok(out);
    }

    /** A template of the user's; the same text once only. */
    static Reply addTemplate(Map<String, String> f, Store s) {
        String text = Ops.param(f, "TplContent").trim();
        if (text.isEmpty()) {
            return Reply.fail("模板内容不能为空！");
        }
        if (ownTemplates(s, f).stream().anyMatch(t -> Store.str(t, "TplContent").equals(text))) {
            return Reply.fail("该模板已经存在了！");
        }
        JsonObject t = new JsonObject();
        t.addProperty("AccountID", FarmerOps.account(f));
        t.addProperty("UserID", Ops.param(f, "UserID"));
        t.addProperty("TplContent", text);
        s.insert("sms_tpls", t);
        return Reply.ok("保存成功");
    }

    static Reply deleteTemplate(Map<String, String> f, Store s) {
        String id = Ops.param(f, "TplID");
        int n = s.delete("sms_tpls", t -> Store.str(t, "ID").equals(id) && Store.str(t, "AccountID").equals(FarmerOps.account(f))
                && Store.str(t, "UserID").equals(Ops.param(f, "UserID")));
        return n == 0 ? Reply.fail("模板不存在") : Reply.ok("删除成功");
    }

    static Reply systemTemplates(Map<String, String> f, Store s) {
        JsonArray out = new JsonArray();
        for (JsonObject t : s.findAll("sms_system_tpls", "AccountID", FarmerOps.account(f))) {
            JsonObject r = new JsonObject();
            r.addProperty("TplContent", Store.str(t, "TplContent"));
            out.add(r);
        }
        return Reply.ok(out);
    }
}
