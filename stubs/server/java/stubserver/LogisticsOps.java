// Stand-in for the company's web service (for runs and tests): what happens to a box (物流码) around an outlet
// beside the flows to retailers (RetailerFlowOps): goods received from the warehouse (接货反馈), abnormal codes
// (异常码处理), returns to the factory (返厂退换货), transfers between outlets (网点调拨), and a code's history
// (物流码检测).
// Tables: "codes" (a box in an outlet's stock or at a retailer; a box sent back to the factory gets
// Returned "1" and leaves both), "flows" (see RetailerFlowOps);
//  "shipments"  boxes sent by the warehouse to an outlet: ID, LX_No, AccountID, WangDianID, LX_Target (the outlet),
//               LX_ScanUser (the warehouse), LX_ScanTime, State ("0" not received, "1" received, "2" a problem
//               reported), lstSubInfo [{WLM, WLMType, ProductID, ProductName, Batch}]; on receipt its boxes go
//               into "codes" at the outlet (ReceiveTime, ReceiveUser added);
//  "receive_feedback" the problems reported (SaveFeedback's jsonInfo with AccountID, UserID);
//  "yc_records" abnormal codes handled: a box found at the outlet that the records place elsewhere comes into
//               the outlet's stock (YC_No, WangDianID, LX_ScanUserName, LX_ScanTime, Remark, LX_Number,
//               lstSubInfo [{WLM, WLMType, From}]);
//  "fc_records" boxes sent back to the factory from the outlet or its retailers (FC_No, ..., LX_NumberA/B/C,
//               lstSubInfo [{WLM, WLMType, RetailerID}]);
//  "transfers"  outlet-to-outlet transfers, waiting for approval in the office (SHState 0; the boxes stay in the
//               out-outlet meanwhile and cannot be transferred again): LX_No, OutWangDianID, InWangDianID,
//               LX_ScanUserDpet (out-outlet), LX_Target (in-outlet), LX_ScanUser, LX_ScanTime, Remark, LX_Number,
//               lstSub [{WLM}].
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LogisticsOps {

    private LogisticsOps() { }

    public static void register(Ops ops) {
        ops.add("WLGZ/WLGZ.asmx/GetLXInfo", LogisticsOps::codeInfo);
        ops.add("WLGZ/WLGZ.asmx/GetNoReceiveList", LogisticsOps::notReceived);
        ops.add("WLGZ/WLGZ.asmx/ReceiveWLXX", LogisticsOps::receive);
        ops.add("WLGZ/WLGZ.asmx/SaveFeedback", LogisticsOps::feedback);
        ops.add("WLGZ/WLGZ.asmx/CheckWLM_YC", LogisticsOps::checkAbnormal);
        ops.add("WLGZ/WLGZ.asmx/SaveLXInfo_YC", LogisticsOps::saveAbnormal);
        ops.add("WLGZ/WLGZ.asmx/GetYCHistory", LogisticsOps::abnormalHistory);
        ops.add("WLGZ/WLGZ.asmx/CheckWLM_FC", LogisticsOps::checkReturn);
        ops.add("WLGZ/WLGZ.asmx/SaveLXInfo_FC", LogisticsOps::saveReturn);
        ops.add("WLGZ/WLGZ.asmx/GetFCHistory", LogisticsOps::returnHistory);
        ops.add("WLGZ/WLGZ.asmx/CheckWLM_WDDB", LogisticsOps::checkTransfer);
        ops.add("WLGZ/WLGZ.asmx/WDDB_ByStaff", LogisticsOps::transfer);
        ops.add("WLGZ/WLGZ.asmx/GetLXHistoryByDate_WDDB_Staff", LogisticsOps::transferHistory);
    }

    // ---- where a box is ----------------------------------------------------------------------

    static String userName(Store s, String userId) {
        return Store.str(s.find("users", "UserID", userId), "FName");
    }

    static String outletName(Store s, String id) {
        return Store.str(s.find("outlets", "FItemID", id), "FName");
    }

    /** The codes of a jsonInfo array: ["code", ...] or [{"WLM": code}, ...], without repeats. */
    static Set<String> codes(JsonArray list) {
        Set<String> out = new LinkedHashSet<>();
        if (list != null) {
            for (JsonElement e : list) out.add(e.isJsonObject() ? Store.str(e.getAsJsonObject(), "WLM") : e.getAsString());
        }
        out.remove("");
        return out;
    }

    /** The account's box with this code in "codes", or null. */
    static JsonObject box(Store s, String account, String code) {
        JsonObject c = s.find("codes", "WLM", code);
        return c == null || !Store.str(c, "AccountID").equals(account) ? null : c;
    }

    /** The account's shipment not yet received that holds the code, or null. */
    static JsonObject shipmentOf(Store s, String account, String code) {
        for (JsonObject r : s.filter("shipments", r -> Store.str(r, "AccountID").equals(account) && !Store.str(r, "State").equals("1"))) {
            if (codes(r.getAsJsonArray("lstSubInfo")).contains(code)) return r;
        }
        return null;
    }

    /** The transfer waiting for approval that holds the code, or null. */
    static JsonObject pendingTransfer(Store s, String code) {
        for (JsonObject r : s.filter("transfers", r -> Store.str(r, "SHState").equals("0"))) {
            if (codes(r.getAsJsonArray("lstSub")).contains(code)) return r;
        }
        return null;
    }

    static boolean returned(JsonObject box) {
        return Store.str(box, "Returned").equals("1");
    }

    /** Where a box of "codes" is: the retailer's shop, the outlet, or the factory. */
    static String place(Store s, JsonObject box) {
        if (returned(box)) return "厂家";
        String retailer = Store.str(box, "RetailerID");
        return retailer.isEmpty() ? outletName(s, Store.str(box, "WangDianID"))
                : Store.str(s.find("retailers", "ID", retailer), "ShopName");
    }

    static String product(JsonObject box) {
        return Store.str(box, "ProductName") + " 批号" + Store.str(box, "Batch");
    }

    static JsonObject checkRow(String code, String type, String info, boolean canSubmit) {
        JsonObject row = new JsonObject();
        row.addProperty("WLM", code);
        row.addProperty("WLMType", type);
        row.addProperty("Info", info);
        row.addProperty("IsCanSubmit", canSubmit ? "1" : "0");
        return row;
    }

    /** One page of rows, newest first (by the time field, then by ID). */
    static List<JsonObject> newestPage(List<JsonObject> rows, String timeField, Map<String, String> f) {
        rows.sort(Comparator.comparing((JsonObject r) -> Store.str(r, timeField))
                .thenComparingLong(r -> ProductCustomerOps.number(Store.str(r, "ID"), 0)).reversed());
        return RetailerFlowOps.page(rows, f);
    }

    static String scanTime(JsonObject info) {
        String t = Store.str(info, "LX_ScanTime");
        return t.isEmpty() ? Ops.now() : t;
    }

    // ---- 物流码检测 -----------------------------------------------------------------------------

    static JsonObject step(String time, String type, String target, String user) {
        JsonObject r = new JsonObject();
        r.addProperty("LX_ScanTime", time);
        r.addProperty("LX_Type", type);
        r.addProperty("LX_Target", target);
        r.addProperty("LX_ScanUser", user);
        return r;
    }

    /** A code's product, place, state and every step it went through, oldest first (lstSub as JSON text). */
    static Reply codeInfo(Map<String, String> f, Store s) {
        String code = Ops.param(f, "WLM").trim();
        String account = Store.str(s.find("users", "UserID", Ops.param(f, "UserId")), "AccountID");
        JsonObject box = box(s, account, code), sent = shipmentOf(s, account, code);
        JsonObject item = null;
        List<JsonObject> steps = new ArrayList<>();
        for (JsonObject r : s.filter("shipments", r -> Store.str(r, "AccountID").equals(account))) {
            for (JsonElement e : r.getAsJsonArray("lstSubInfo")) {
                if (!Store.str(e.getAsJsonObject(), "WLM").equals(code)) continue;
                item = e.getAsJsonObject();
                steps.add(step(Store.str(r, "LX_ScanTime"), "发货", Store.str(r, "LX_Target"), Store.str(r, "LX_ScanUser")));
                if (Store.str(r, "State").equals("1")) {
                    steps.add(step(Store.str(r, "ReceiveTime"), "接货", Store.str(r, "LX_Target"), Store.str(r, "ReceiveUser")));
                }
            }
        }
        if (box == null && item == null) {
            return Reply.fail("物流码不存在");
        }
        for (JsonObject r : s.filter("flows", r -> Store.str(r, "AccountID").equals(account))) {
            if (codes(r.getAsJsonArray("lstSub")).contains(code)) {
                steps.add(step(Store.str(r, "LX_ScanTime"), Store.str(r, "Type").equals("FH") ? "流向零售商" : "零售商退货",
                        Store.str(r, "LX_Target"), Store.str(r, "LX_ScanUser")));
            }
        }
        for (JsonObject r : s.filter("yc_records", r -> Store.str(r, "AccountID").equals(account))) {
            if (codes(r.getAsJsonArray("lstSubInfo")).contains(code)) {
                steps.add(step(Store.str(r, "LX_ScanTime"), "异常码处理", outletName(s, Store.str(r, "WangDianID")), Store.str(r, "LX_ScanUserName")));
            }
        }
        for (JsonObject r : s.filter("transfers", r -> Store.str(r, "AccountID").equals(account))) {
            if (codes(r.getAsJsonArray("lstSub")).contains(code)) {
                steps.add(step(Store.str(r, "LX_ScanTime"), "网点调拨", Store.str(r, "LX_ScanUserDpet") + "→" + Store.str(r, "LX_Target"),
                        Store.str(r, "LX_ScanUser")));
            }
        }
        for (JsonObject r : s.filter("fc_records", r -> Store.str(r, "AccountID").equals(account))) {
            if (codes(r.getAsJsonArray("lstSubInfo")).contains(code)) {
                steps.add(step(Store.str(r, "LX_ScanTime"), "返厂", outletName(s, Store.str(r, "WangDianID")), Store.str(r, "LX_ScanUserName")));
            }
        }
        steps.sort(Comparator.comparing(r -> Store.str(r, "LX_ScanTime")));
        JsonObject info = box != null ? box : item;
        String target, state;
        if (box == null) {
            target = Store.str(sent, "LX_Target");
            state = Store.str(sent, "State").equals("2") ? "接货异常" : "在途，待接货";
        } else {
            target = place(s, box);
            state = returned(box) ? "已返厂" : pendingTransfer(s, code) != null ? "调拨待审核"
                    : Store.str(box, "RetailerID").isEmpty() ? "网点库存" : "已流向零售商";
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("WLM", code);
        reply.addProperty("WLMType", Store.str(info, "WLMType"));
        reply.addProperty("ProductName", Store.str(info, "ProductName"));
        reply.addProperty("WLMTarget", target);
        reply.addProperty("WLMTypeInfo", state);
        reply.addProperty("lstSub", Reply.GSON.toJson(steps));
        return Reply.ok(reply);
    }

    // ---- 接货反馈 -------------------------------------------------------------------------------

    /** The outlet's shipments not yet received, newest first, one page. */
    static Reply notReceived(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID");
        List<JsonObject> rows = s.filter("shipments", r -> Store.str(r, "AccountID").equals(account)
                && Store.str(r, "WangDianID").equals(outlet) && Store.str(r, "State").equals("0"));
        JsonArray out = new JsonArray();
        for (JsonObject r : newestPage(rows, "LX_ScanTime", f)) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"LX_No", "LX_Target", "LX_ScanUser", "LX_ScanTime"}) row.addProperty(k, Store.str(r, k));
            JsonArray sub = new JsonArray();
            for (String code : codes(r.getAsJsonArray("lstSubInfo"))) {
                JsonObject w = new JsonObject();
                w.addProperty("WLM", code);
                sub.add(w);
            }
            row.addProperty("LX_Number", String.valueOf(sub.size()));
            row.add("lstSubInfo", sub);
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** The outlet's shipment with this number that is not yet received, or null. */
    static JsonObject openShipment(Store s, String account, String outlet, String no) {
        JsonObject r = s.find("shipments", "LX_No", no);
        return r == null || !Store.str(r, "AccountID").equals(account) || !Store.str(r, "WangDianID").equals(outlet)
                || !Store.str(r, "State").equals("0") ? null : r;
    }

    /** The outlet takes the shipment in: its boxes join the outlet's stock. */
    static Reply receive(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID"), no = Ops.param(f, "LX_No");
        JsonObject sent = openShipment(s, account, outlet, no);
        if (sent == null) {
            return Reply.fail("该发货单不存在或已处理");
        }
        for (JsonElement e : sent.getAsJsonArray("lstSubInfo")) {
            JsonObject item = e.getAsJsonObject();
            String code = Store.str(item, "WLM");
            s.delete("codes", c -> Store.str(c, "WLM").equals(code));
            JsonObject c = new JsonObject();
            for (String k : new String[]{"WLM", "WLMType", "ProductID", "ProductName", "Batch"}) c.addProperty(k, Store.str(item, k));
            c.addProperty("AccountID", account);
            c.addProperty("WangDianID", outlet);
            c.addProperty("RetailerID", "");
            s.insert("codes", "WLM", c);
        }
        String user = userName(s, Ops.param(f, "UserID"));
        s.update("shipments", r -> Store.str(r, "LX_No").equals(no), r -> {
            r.addProperty("State", "1");
            r.addProperty("ReceiveTime", Ops.now());
            r.addProperty("ReceiveUser", user);
        });
        return Reply.ok("接货成功");
    }

    /** A problem with a shipment (keys "OperatorName " and "OperatorTel " as the app sends them); it leaves the list. */
    static Reply feedback(Map<String, String> f, Store s) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID"), no = Store.str(info, "LX_No");
        if (openShipment(s, account, outlet, no) == null) {
            return Reply.fail("该发货单不存在或已处理");
        }
        if (Store.str(info, "Content").trim().isEmpty()) {
            return Reply.fail("请输入异常原因！");
        }
        JsonObject r = new JsonObject();
        r.addProperty("AccountID", account);
        r.addProperty("UserID", Ops.param(f, "UserID"));
        for (String k : new String[]{"LX_No", "WangDianID", "WangDianName", "Content", "AddTime"}) r.addProperty(k, Store.str(info, k));
        r.addProperty("OperatorName", Store.str(info, "OperatorName "));
        r.addProperty("OperatorTel", Store.str(info, "OperatorTel "));
        s.insert("receive_feedback", r);
        s.update("shipments", x -> Store.str(x, "LX_No").equals(no), x -> x.addProperty("State", "2"));
        return Reply.ok("提交成功");
    }

    // ---- 异常码处理 -----------------------------------------------------------------------------

    /**
     * A code found at the outlet, with the list it goes in ("List"): ZC normal (in its stock), YC abnormal (the
     * records place it elsewhere, or it cannot be handled here), DJ frozen (sent back to the factory).
     */
    static JsonObject abnormal(Store s, String account, String outlet, String code) {
        JsonObject box = box(s, account, code), row;
        String list = "YC";
        if (box == null) {
            JsonObject sent = shipmentOf(s, account, code);
            row = sent == null ? checkRow(code, "", "物流码不存在", false)
                    : checkRow(code, typeIn(sent, code), "该物流码尚未接货，请在接货反馈中处理", false);
        } else if (returned(box)) {
            row = checkRow(code, Store.str(box, "WLMType"), "该物流码已返厂，已冻结", false);
            list = "DJ";
        } else if (pendingTransfer(s, code) != null) {
            row = checkRow(code, Store.str(box, "WLMType"), "该物流码调拨待审核", false);
        } else if (Store.str(box, "WangDianID").equals(outlet) && Store.str(box, "RetailerID").isEmpty()) {
            row = checkRow(code, Store.str(box, "WLMType"), "正常：" + product(box) + "，在本网点库存", false);
            list = "ZC";
        } else {
            row = checkRow(code, Store.str(box, "WLMType"), "异常：记录在" + place(s, box), true);
        }
        row.addProperty("List", list);
        return row;
    }

    static String typeIn(JsonObject shipment, String code) {
        for (JsonElement e : shipment.getAsJsonArray("lstSubInfo")) {
            if (Store.str(e.getAsJsonObject(), "WLM").equals(code)) return Store.str(e.getAsJsonObject(), "WLMType");
        }
        return "";
    }

    static Reply checkAbnormal(Map<String, String> f, Store s) {
        Map<String, JsonArray> lists = new LinkedHashMap<>();
        for (String k : new String[]{"DJ", "ZC", "YC"}) lists.put(k, new JsonArray());
        for (String code : codes(JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonArray())) {
            JsonObject row = abnormal(s, Ops.param(f, "AccountID"), Ops.param(f, "WangDianID"), code);
            lists.get(Store.str(row, "List")).add(row);
        }
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, JsonArray> e : lists.entrySet()) reply.add("lstSub_" + e.getKey(), e.getValue());
        return Reply.ok(reply);
    }

    /** The abnormal boxes come into the outlet's stock; the handling is recorded. */
    static Reply saveAbnormal(Map<String, String> f, Store s) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID"), user = Ops.param(f, "UserID");
        Set<String> codes = codes(info.getAsJsonArray("lstSubInfo"));
        if (codes.isEmpty()) {
            return Reply.fail("请添加物流码");
        }
        JsonArray sub = new JsonArray();
        for (String code : codes) {
            JsonObject row = abnormal(s, account, outlet, code);
            if (Store.str(row, "IsCanSubmit").equals("0")) {
                return Reply.fail(code + "：" + Store.str(row, "Info"));
            }
            JsonObject w = new JsonObject();
            w.addProperty("WLM", code);
            w.addProperty("WLMType", Store.str(row, "WLMType"));
            w.addProperty("From", place(s, box(s, account, code)));
            sub.add(w);
        }
        s.update("codes", c -> codes.contains(Store.str(c, "WLM")), c -> {
            c.addProperty("WangDianID", outlet);
            c.addProperty("RetailerID", "");
        });
        long id = s.nextId("yc_records", "ID");
        JsonObject r = new JsonObject();
        r.addProperty("ID", String.valueOf(id));
        r.addProperty("YC_No", String.format("YC%08d", id));
        r.addProperty("AccountID", account);
        r.addProperty("WangDianID", outlet);
        r.addProperty("UserID", user);
        r.addProperty("LX_ScanUserName", userName(s, user));
        r.addProperty("LX_ScanTime", scanTime(info));
        r.addProperty("Remark", Store.str(info, "Remark"));
        r.addProperty("LX_Number", String.valueOf(codes.size()));
        r.add("lstSubInfo", sub);
        s.insert("yc_records", r);
        return Reply.ok("保存成功");
    }

    /** The outlet's handlings in the dates, newest first, one page. */
    static Reply abnormalHistory(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID");
        List<JsonObject> rows = s.filter("yc_records", r -> Store.str(r, "AccountID").equals(account)
                && Store.str(r, "WangDianID").equals(outlet) && RetailerFlowOps.inDates(Store.str(r, "LX_ScanTime"), f));
        JsonArray list = new JsonArray();
        for (JsonObject r : newestPage(rows, "LX_ScanTime", f)) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"YC_No", "LX_ScanUserName", "LX_Number", "LX_ScanTime", "Remark"}) row.addProperty(k, Store.str(r, k));
            row.add("lstSubInfo", r.get("lstSubInfo"));
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("lstSub_A", list);
        return Reply.ok(reply);
    }

    // ---- 返厂退换货 -----------------------------------------------------------------------------

    /** A box the outlet can send back: in its stock or at one of its retailers. */
    static JsonObject returnRow(Store s, String account, String outlet, String code) {
        JsonObject box = box(s, account, code);
        if (box == null) {
            return checkRow(code, "", shipmentOf(s, account, code) != null ? "该物流码尚未接货" : "物流码不存在", false);
        }
        String type = Store.str(box, "WLMType"), retailer = Store.str(box, "RetailerID");
        boolean ours = retailer.isEmpty() ? Store.str(box, "WangDianID").equals(outlet)
                : Store.str(s.find("retailers", "ID", retailer), "WangDianID").equals(outlet);
        if (returned(box)) {
            return checkRow(code, type, "该物流码已返厂", false);
        }
        if (!ours) {
            return checkRow(code, type, "该物流码不属于本网点（在" + place(s, box) + "）", false);
        }
        if (pendingTransfer(s, code) != null) {
            return checkRow(code, type, "该物流码调拨待审核", false);
        }
        return checkRow(code, type, product(box) + (retailer.isEmpty() ? "" : "，零售商：" + place(s, box)), true);
    }

    /** The codes by class; a code the records do not know has no class and is in no list. */
    static Reply checkReturn(Map<String, String> f, Store s) {
        JsonObject reply = new JsonObject();
        for (String t : new String[]{"A", "B", "C"}) reply.add("lstSub_" + t, new JsonArray());
        for (String code : codes(JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonArray())) {
            JsonObject row = returnRow(s, Ops.param(f, "AccountID"), Ops.param(f, "WangDianID"), code);
            JsonArray list = reply.getAsJsonArray("lstSub_" + Store.str(row, "WLMType"));
            if (list != null) list.add(row);
        }
        return Reply.ok(reply);
    }

    /** The boxes go back to the factory: they leave the outlet and its retailers; the batch is recorded. */
    static Reply saveReturn(Map<String, String> f, Store s) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID"), user = Ops.param(f, "UserID");
        Set<String> codes = codes(info.getAsJsonArray("lstSubInfo"));
        if (codes.isEmpty()) {
            return Reply.fail("请添加物流码");
        }
        JsonArray sub = new JsonArray();
        Map<String, Integer> count = new LinkedHashMap<>();
        for (String code : codes) {
            JsonObject row = returnRow(s, account, outlet, code);
            if (Store.str(row, "IsCanSubmit").equals("0")) {
                return Reply.fail(code + "：" + Store.str(row, "Info"));
            }
            JsonObject w = new JsonObject();
            w.addProperty("WLM", code);
            w.addProperty("WLMType", Store.str(row, "WLMType"));
            w.addProperty("RetailerID", Store.str(box(s, account, code), "RetailerID"));
            sub.add(w);
            count.merge(Store.str(row, "WLMType"), 1, Integer::sum);
        }
        s.update("codes", c -> codes.contains(Store.str(c, "WLM")), c -> {
            c.addProperty("Returned", "1");
            c.addProperty("WangDianID", "");
            c.addProperty("RetailerID", "");
        });
        long id = s.nextId("fc_records", "ID");
        JsonObject r = new JsonObject();
        r.addProperty("ID", String.valueOf(id));
        r.addProperty("FC_No", String.format("FC%08d", id));
        r.addProperty("AccountID", account);
        r.addProperty("WangDianID", outlet);
        r.addProperty("UserID", user);
        r.addProperty("LX_ScanUserName", userName(s, user));
        r.addProperty("LX_ScanTime", scanTime(info));
        r.addProperty("Remark", Store.str(info, "Remark"));
        for (String t : new String[]{"A", "B", "C"}) r.addProperty("LX_Number" + t, String.valueOf(count.getOrDefault(t, 0)));
        r.add("lstSubInfo", sub);
        s.insert("fc_records", r);
        return Reply.ok("提交成功");
    }

    /**
     * The outlet's batches in the dates: the boxes of each class in all of them, one page of batches (newest
     * first), and that page's C-class boxes by the retailer they came from (the outlet's own stock as one line).
     */
    static Reply returnHistory(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), outlet = Ops.param(f, "WangDianID");
        List<JsonObject> rows = s.filter("fc_records", r -> Store.str(r, "AccountID").equals(account)
                && Store.str(r, "WangDianID").equals(outlet) && RetailerFlowOps.inDates(Store.str(r, "LX_ScanTime"), f));
        JsonObject reply = new JsonObject();
        for (String t : new String[]{"A", "B", "C"}) {
            int n = 0;
            for (JsonObject r : rows) n += ProductCustomerOps.number(Store.str(r, "LX_Number" + t), 0);
            reply.addProperty("WLM_" + t + "_Count", String.valueOf(n));
        }
        JsonArray list = new JsonArray();
        Map<String, Integer> byRetailer = new LinkedHashMap<>();
        for (JsonObject r : newestPage(rows, "LX_ScanTime", f)) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"FC_No", "LX_ScanUserName", "LX_ScanTime", "LX_NumberA", "LX_NumberB", "LX_NumberC", "Remark"}) {
                row.addProperty(k, Store.str(r, k));
            }
            JsonArray sub = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("lstSubInfo")) {
                JsonObject w = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("WLM", Store.str(w, "WLM"));
                item.addProperty("WLMType", Store.str(w, "WLMType"));
                sub.add(item);
                if (Store.str(w, "WLMType").equals("C")) byRetailer.merge(Store.str(w, "RetailerID"), 1, Integer::sum);
            }
            row.add("lstSubInfo", sub);
            list.add(row);
        }
        JsonArray cs = new JsonArray();
        for (Map.Entry<String, Integer> e : byRetailer.entrySet()) {
            JsonObject retailer = s.find("retailers", "ID", e.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("RetailerShopName", retailer == null ? outletName(s, outlet) : Store.str(retailer, "ShopName"));
            row.addProperty("RetailerName", retailer == null ? "网点库存" : Store.str(retailer, "Name"));
            row.addProperty("WLM_C_Count", String.valueOf(e.getValue()));
            cs.add(row);
        }
        reply.add("lstSub_A", list);
        reply.add("lstSub_B", cs);
        return Reply.ok(reply);
    }

    // ---- 网点调拨 -------------------------------------------------------------------------------

    /** A box can be transferred when it is in the out-outlet's stock and in no other transfer. */
    static JsonObject transferRow(Store s, String account, String out, String code) {
        JsonObject box = box(s, account, code);
        if (box == null) {
            return checkRow(code, "", "物流码不存在", false);
        }
        String type = Store.str(box, "WLMType");
        if (returned(box) || !Store.str(box, "WangDianID").equals(out) || !Store.str(box, "RetailerID").isEmpty()) {
            return checkRow(code, type, "该物流码不在调出网点库存中（在" + place(s, box) + "）", false);
        }
        if (pendingTransfer(s, code) != null) {
            return checkRow(code, type, "该物流码调拨待审核", false);
        }
        return checkRow(code, type, product(box), true);
    }

    static Reply checkTransfer(Map<String, String> f, Store s) {
        JsonArray rows = new JsonArray();
        for (String code : codes(JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonArray())) {
            rows.add(transferRow(s, Ops.param(f, "AccountID"), Ops.param(f, "OutWangDianID"), code));
        }
        return Reply.ok(rows);
    }

    /** A transfer of boxes from one outlet to another, waiting for approval. */
    static Reply transfer(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserID");
        String out = Ops.param(f, "OutWangDianID"), in = Ops.param(f, "InWangDianID");
        JsonObject from = s.find("outlets", "FItemID", out), to = s.find("outlets", "FItemID", in);
        if (from == null || to == null || !Store.str(from, "AccountID").equals(account) || !Store.str(to, "AccountID").equals(account)) {
            return Reply.fail("请选择调出网点和调入网点");
        }
        if (out.equals(in)) {
            return Reply.fail("调出网点和调入网点不能一样，请重新选择！");
        }
        Set<String> codes = codes(JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonArray());
        if (codes.isEmpty()) {
            return Reply.fail("请添加物流码！");
        }
        JsonArray sub = new JsonArray();
        for (String code : codes) {
            JsonObject row = transferRow(s, account, out, code);
            if (Store.str(row, "IsCanSubmit").equals("0")) {
                return Reply.fail(code + "：" + Store.str(row, "Info"));
            }
            JsonObject w = new JsonObject();
            w.addProperty("WLM", code);
            sub.add(w);
        }
        long id = s.nextId("transfers", "ID");
        JsonObject r = new JsonObject();
        r.addProperty("ID", String.valueOf(id));
        r.addProperty("LX_No", String.format("DB%08d", id));
        r.addProperty("AccountID", account);
        r.addProperty("UserID", user);
        r.addProperty("OutWangDianID", out);
        r.addProperty("InWangDianID", in);
        r.addProperty("LX_ScanUserDpet", Store.str(from, "FName"));
        r.addProperty("LX_Target", Store.str(to, "FName"));
        r.addProperty("LX_ScanUser", userName(s, user));
        r.addProperty("LX_ScanTime", Ops.now());
        r.addProperty("Remark", Ops.param(f, "Remark"));
        r.addProperty("LX_Number", String.valueOf(codes.size()));
        r.addProperty("SHState", 0);
        r.add("lstSub", sub);
        s.insert("transfers", r);
        return Reply.ok("操作成功");
    }

    /** The user's transfers in the dates (from or to the outlet, if one is given), newest first, one page. */
    static Reply transferHistory(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserID"), outlet = Ops.param(f, "WangDianID");
        List<JsonObject> rows = s.filter("transfers", r -> Store.str(r, "AccountID").equals(account) && Store.str(r, "UserID").equals(user)
                && (outlet.isEmpty() || Store.str(r, "OutWangDianID").equals(outlet) || Store.str(r, "InWangDianID").equals(outlet))
                && RetailerFlowOps.inDates(Store.str(r, "LX_ScanTime"), f));
        JsonArray out = new JsonArray();
        for (JsonObject r : newestPage(rows, "LX_ScanTime", f)) {
            JsonObject row = new JsonObject();
            row.addProperty("SHState", ProductCustomerOps.number(Store.str(r, "SHState"), 0));
            for (String k : new String[]{"LX_No", "LX_ScanUserDpet", "LX_Target", "LX_Number", "LX_ScanTime", "Remark"}) row.addProperty(k, Store.str(r, k));
            row.add("lstSub", r.get("lstSub"));
            out.add(row);
        }
        return Reply.ok(out);
    }
}
