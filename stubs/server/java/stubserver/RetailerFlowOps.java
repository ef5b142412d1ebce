// Stand-in for the company's web service (for runs and tests): the retailer list and its deletion, and
// product flow (流向) from an outlet to its retailers by logistics code (物流码).
// Tables: "retailers" (a deleted one keeps its row with IsDelete "1"), "farmers" (see FarmerOps),
// "codes" (seeded: one product box each: WLM, WLMType "A"/"B"/"C", ProductID, ProductName, Batch, AccountID,
// WangDianID = the outlet holding it, RetailerID = the retailer it went to, "" while in the outlet's stock),
// "flows" (one registration each: ID, LX_No, Type "FH" 发货 / "TH" 退货, AccountID, WangDianID, UserID,
// LX_TargetID, LX_Target, LX_ScanUser, LX_ScanTime, Remark, LX_Number = count of codes, lstSub [{WLM}]).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class RetailerFlowOps {

    private RetailerFlowOps() { }

    public static void register(Ops ops) {
        ops.add("WLGZ/WLGZ.asmx/GetRetailerList", RetailerFlowOps::retailers);
        ops.add("WLGZ/WLGZ.asmx/CheckRetailerIsHaveFarmer", (f, s) -> Reply.ok(String.valueOf(farmerCount(s, f, Ops.param(f, "RetailerID")))));
        ops.add("WLGZ/WLGZ.asmx/DeleteRetailer", RetailerFlowOps::deleteRetailer);
        ops.add("WLGZ/WLGZ.asmx/DeleteRetailer_OnlyChangeState", RetailerFlowOps::deleteState);
        ops.add("WLGZ/WLGZ.asmx/RemoveRetailerFarmersToAnthor", RetailerFlowOps::moveFarmers);
        ops.add("WLGZ/WLGZ.asmx/CheckRetailerIsHaveYYZZPhoto", RetailerFlowOps::hasPhotos);
        ops.add("WLGZ/WLGZ.asmx/CheckWLM", (f, s) -> check(f, s, true));
        ops.add("WLGZ/WLGZ.asmx/CheckWLM_TH", (f, s) -> check(f, s, false));
        ops.add("WLGZ/WLGZ.asmx/SaveLXInfo_ByStaff", (f, s) -> saveFlow(f, s, true));
        ops.add("WLGZ/WLGZ.asmx/SaveLXInfo_TH_ByStaff", (f, s) -> saveFlow(f, s, false));
        ops.add("WLGZ/WLGZ.asmx/GetLXHistoryByDate_Staff", (f, s) -> history(f, s, "FH"));
        ops.add("WLGZ/WLGZ.asmx/GetLXHistoryByDate_TH_Staff", (f, s) -> history(f, s, "TH"));
        ops.add("WLGZ/WLGZ.asmx/GetLXInfo_Tips", RetailerFlowOps::tips);
        ops.add("FarmerRecords/Farmer.asmx/GetLXToRetailer", RetailerFlowOps::toRetailer);
    }

    // ---- retailers ----------------------------------------------------------------------------

    static boolean deleted(JsonObject r) {
        return Store.str(r, "IsDelete").equals("1");
    }

    /** The account's retailer, not deleted, or null. */
    static JsonObject retailer(Store s, String account, String id) {
        JsonObject r = s.find("retailers", "ID", id);
        return r == null || deleted(r) || !Store.str(r, "AccountID").equals(account) ? null : r;
    }

    /** One page of the rows (page 1-based). */
    static List<JsonObject> page(List<JsonObject> rows, Map<String, String> f) {
        int limit = ProductCustomerOps.number(Ops.param(f, "limit"), 10), page = ProductCustomerOps.number(Ops.param(f, "page"), 1);
        return rows.stream().skip((long) Math.max(page - 1, 0) * limit).limit(limit).collect(Collectors.toList());
    }

    /** The outlet's retailers whose name, phone or shop has the keyword, one page. */
    static Reply retailers(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID"), kw = Ops.param(f, "Keyword").trim();
        List<JsonObject> rows = s.filter("retailers", r -> Store.str(r, "AccountID").equals(account) && !deleted(r)
                && Store.str(r, "WangDianID").equals(outlet) && (Store.str(r, "Name").contains(kw)
                || Store.str(r, "Tel").contains(kw) || Store.str(r, "Tel2").contains(kw) || Store.str(r, "ShopName").contains(kw)));
        return Reply.ok(page(rows, f));
    }

    static int farmerCount(Store s, Map<String, String> f, String retailer) {
        String account = Ops.param(f, "AccountID");
        return s.count("farmers", r -> Store.str(r, "RetailerID").equals(retailer) && Store.str(r, "AccountID").equals(account));
    }

    /** The retailer of the request's outlet, or null. */
    static JsonObject outletRetailer(Store s, Map<String, String> f, String id) {
        JsonObject r = retailer(s, Ops.param(f, "AccountID"), id);
        return r == null || !Store.str(r, "WangDianID").equals(Ops.param(f, "WangDianID")) ? null : r;
    }

    /** Removes a retailer that has no farmers. */
    static Reply deleteRetailer(Map<String, String> f, Store s) {
        String id = Ops.param(f, "RetailerID");
        if (outletRetailer(s, f, id) == null) {
            return Reply.fail("零售商不存在");
        }
        if (farmerCount(s, f, id) > 0) {
            return Reply.fail("该零售商下有大农户，不能直接删除");
        }
        s.delete("retailers", r -> Store.str(r, "ID").equals(id));
        return Reply.ok("删除成功");
    }

    /** Marks the retailer deleted; its farmers stay with it. */
    static Reply deleteState(Map<String, String> f, Store s) {
        String id = Ops.param(f, "RetailerID");
        if (outletRetailer(s, f, id) == null) {
            return Reply.fail("零售商不存在");
        }
        s.update("retailers", r -> Store.str(r, "ID").equals(id), r -> r.addProperty("IsDelete", "1"));
        return Reply.ok("删除成功");
    }

    /** Moves the old retailer's farmers to the new one, then marks the old one deleted. */
    static Reply moveFarmers(Map<String, String> f, Store s) {
        String from = Ops.param(f, "OldRetailerID"), to = Ops.param(f, "NewRetailerID");
        if (outletRetailer(s, f, from) == null || retailer(s, Ops.param(f, "AccountID"), to) == null || from.equals(to)) {
            return Reply.fail("零售商不存在");
        }
        s.update("farmers", r -> Store.str(r, "RetailerID").equals(from), r -> r.addProperty("RetailerID", to));
        s.update("retailers", r -> Store.str(r, "ID").equals(from), r -> r.addProperty("IsDelete", "1"));
        return Reply.ok("迁移成功");
    }

    /** "" while the licence or the ID-card photo is missing. */
    static Reply hasPhotos(Map<String, String> f, Store s) {
        JsonObject r = retailer(s, Ops.param(f, "AccountID"), Ops.param(f, "RetailerID"));
        if (r == null) {
            return Reply.fail("零售商不存在");
        }
        return Reply.ok(Store.str(r, "YYZZPhoto").isEmpty() || Store.str(r, "SFZPhoto").isEmpty() ? "" : "1");
    }

    // ---- logistics codes and flows -------------------------------------------------------------

    /** The checked row of one code: going out from the outlet (out) or back from the retailer. */
    static JsonObject checked(Store s, Map<String, String> f, String code, String retailer, boolean out) {
        JsonObject c = s.find("codes", "WLM", code);
        JsonObject row = new JsonObject();
        row.addProperty("WLM", code);
        row.addProperty("WLMType", Store.str(c, "WLMType"));
        String why;
        if (c == null || !Store.str(c, "AccountID").equals(Ops.param(f, "AccountID"))) {
            why = "物流码不存在";
        } else if (out && !Store.str(c, "WangDianID").equals(Ops.param(f, "WangDianID"))) {
            why = "该物流码不在本网点库存中";
        } else if (out && !Store.str(c, "RetailerID").isEmpty()) {
            why = "该物流码已流向" + Store.str(s.find("retailers", "ID", Store.str(c, "RetailerID")), "ShopName");
        } else if (!out && !Store.str(c, "RetailerID").equals(retailer)) {
            why = "该物流码未流向该零售商";
        } else {
            why = null;
        }
        row.addProperty("Info", why != null ? why : Store.str(c, "ProductName") + " 批号" + Store.str(c, "Batch"));
        row.addProperty("IsCanSubmit", why != null ? "0" : "1");
        return row;
    }

    /** Each code of the list (a JSON array of codes), checked for the chosen retailer. */
    static Reply check(Map<String, String> f, Store s, boolean out) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonArray()) {
            rows.add(checked(s, f, e.getAsString(), Ops.param(f, "RetailerID"), out));
        }
        return Reply.ok(rows);
    }

    /** Registers a flow: every code must pass the check; the codes go to the retailer (or come back). */
    static Reply saveFlow(Map<String, String> f, Store s, boolean out) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        String target = Store.str(info, "LX_TargetID");
        if (outletRetailer(s, f, target) == null) {
            return Reply.fail("零售商不存在");
        }
        Set<String> codes = new LinkedHashSet<>();
        JsonArray list = info.getAsJsonArray("lstSubInfo");
        if (list != null) {
            for (JsonElement e : list) codes.add(Store.str(e.getAsJsonObject(), "WLM"));
        }
        codes.remove("");
        if (codes.isEmpty()) {
            return Reply.fail("请添加物流码");
        }
        for (String code : codes) {
            JsonObject row = checked(s, f, code, target, out);
            if (Store.str(row, "IsCanSubmit").equals("0")) {
                return Reply.fail(code + "：" + Store.str(row, "Info"));
            }
        }
        s.update("codes", c -> codes.contains(Store.str(c, "WLM")), c -> c.addProperty("RetailerID", out ? target : ""));
        long id = s.nextId("flows", "ID");
        JsonObject flow = new JsonObject();
        flow.addProperty("ID", String.valueOf(id));
        flow.addProperty("LX_No", String.format("LX%08d", id));
        flow.addProperty("Type", out ? "FH" : "TH");
        flow.addProperty("AccountID", Ops.param(f, "AccountID"));
        flow.addProperty("WangDianID", Ops.param(f, "WangDianID"));
        flow.addProperty("UserID", Ops.param(f, "UserID"));
        flow.addProperty("LX_TargetID", target);
        for (String k : new String[]{"LX_Target", "LX_ScanUser", "LX_ScanTime", "Remark"}) flow.addProperty(k, Store.str(info, k));
        if (Store.str(flow, "LX_ScanTime").isEmpty()) flow.addProperty("LX_ScanTime", Ops.now());
        flow.addProperty("LX_Number", String.valueOf(codes.size()));
        JsonArray sub = new JsonArray();
        for (String code : codes) {
            JsonObject w = new JsonObject();
            w.addProperty("WLM", code);
            sub.add(w);
        }
        flow.add("lstSub", sub);
        s.insert("flows", flow);
        return Reply.ok("登记成功");
    }

    /** The scan day of a flow is within [StartDate, EndDate] ("" = open). */
    static boolean inDates(String time, Map<String, String> f) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        String from = Ops.param(f, "StartDate"), to = Ops.param(f, "EndDate");
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject r) -> Store.str(r, "LX_ScanTime"))
            .thenComparingLong(r -> ProductCustomerOps.number(Store.str(r, "ID"), 0)).reversed();

    /** The outlet's flows of one direction in the dates (for one retailer, if given), newest first, one page. */
    static Reply history(Map<String, String> f, Store s, String type) {
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID"), retailer = Ops.param(f, "RetailerID");
        List<JsonObject> rows = s.filter("flows", r -> Store.str(r, "Type").equals(type) && Store.str(r, "AccountID").equals(account)
                && Store.str(r, "WangDianID").equals(outlet) && (retailer.isEmpty() || Store.str(r, "LX_TargetID").equals(retailer))
                && inDates(Store.str(r, "LX_ScanTime"), f));
        rows.sort(NEWEST);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : page(rows, f)) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"LX_No", "LX_Target", "LX_Number", "LX_ScanTime", "Remark"}) row.addProperty(k, Store.str(r, k));
            row.addProperty("SHState", 0);
            row.add("lstSub", r.get("lstSub"));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** The outgoing flows to a retailer in the dates; a code no longer at the retailer is marked IsDelete "1" (已调出). */
    static Reply toRetailer(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), retailer = Ops.param(f, "RetailerID");
        List<JsonObject> rows = s.filter("flows", r -> Store.str(r, "Type").equals("FH") && Store.str(r, "AccountID").equals(account)
                && Store.str(r, "LX_TargetID").equals(retailer) && inDates(Store.str(r, "LX_ScanTime"), f));
        rows.sort(NEWEST);
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"LX_No", "LX_ScanUser", "LX_Number", "LX_ScanTime", "Remark"}) row.addProperty(k, Store.str(r, k));
            JsonArray sub = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("lstSub")) {
                String code = Store.str(e.getAsJsonObject(), "WLM");
                JsonObject w = new JsonObject();
                w.addProperty("WLM", code);
                w.addProperty("IsDelete", Store.str(s.find("codes", "WLM", code), "RetailerID").equals(retailer) ? "0" : "1");
                sub.add(w);
            }
            row.add("lstSubInfo", sub);
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** Today's registered boxes, going out and coming back. */
    static Reply tips(Map<String, String> f, Store s) {
        String today = LocalDate.now().toString();
        int[] n = new int[2];
        for (JsonObject r : s.filter("flows", r -> Store.str(r, "LX_ScanTime").startsWith(today))) {
            n[Store.str(r, "Type").equals("FH") ? 0 : 1] += ProductCustomerOps.number(Store.str(r, "LX_Number"), 0);
        }
        JsonObject tip = new JsonObject();
        tip.addProperty("Info", "今日已登记发货" + n[0] + "件，退货" + n[1] + "件");
        return Reply.ok(tip);
    }
}
