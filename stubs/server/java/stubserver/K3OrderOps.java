// Stand-in for the company's web service (for runs and tests): K3 orders (订单上报), area outbound slips
// (区片开单) and area transfers (区片调拨).
// Orders live in "k3_orders", slips in "k3_slips", transfers in "k3_transfers"; warehouses in "k3_stocks",
// their stock per product in "k3_inventory", settlement types in "k3_paytypes".
// A slip submitted to K3 (SubmitK3) becomes a K3 outbound order in "k3_outbound", which the outbound
// queries (K3/CkSk.asmx/CkList and the statistics) read: see outbound() for its fields.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class K3OrderOps {

    private K3OrderOps() { }

    public static void register(Ops ops) {
        ops.add("K3/Order.asmx/SaveOrder", K3OrderOps::saveOrder);
        ops.add("K3/Order.asmx/OrderList", K3OrderOps::orderList);
        ops.add("K3/Order.asmx/SearchOrderList", K3OrderOps::searchOrderList);
        ops.add("K3/Order.asmx/GetOrderInfo", K3OrderOps::orderInfo);
        ops.add("K3/PrintCkd.asmx/GetDicList", K3OrderOps::dicList);
        ops.add("K3/PrintCkd.asmx/SavePrintCkd", K3OrderOps::savePrintCkd);
        ops.add("K3/PrintCkd.asmx/PrintCkdList", K3OrderOps::printCkdList);
        ops.add("K3/PrintCkd.asmx/PrintCkdInfo", K3OrderOps::printCkdInfo);
        ops.add("K3/PrintCkd.asmx/UpdatePrintCkd", K3OrderOps::updatePrintCkd);
        ops.add("K3/PrintCkd.asmx/DeletePrintCkd", K3OrderOps::deletePrintCkd);
        ops.add("K3/PrintCkd.asmx/SubmitK3", K3OrderOps::submitK3);
        ops.add("K3/CkSk.asmx/GetStockList", K3OrderOps::stockList);
        ops.add("K3/CkSk.asmx/SaveDbd", K3OrderOps::saveDbd);
        ops.add("K3/CkSk.asmx/DbdList", K3OrderOps::dbdList);
        ops.add("K3/CkSk.asmx/DbdInfo", K3OrderOps::dbdInfo);
    }

    // ---- orders ---------------------------------------------------------------------------------

    /** New order (no ID: editable, not yet submitted) or a change of one still editable (IsEdit "1"). */
    static Reply saveOrder(Map<String, String> f, Store s) {
        JsonObject in = parse(Ops.param(f, "jsonInfo"));
        if (in == null) return Reply.fail("订单数据格式不正确");
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserID");
        String problem = checkCustomer(s, account, Store.str(in, "CustomerFItemID"));
        if (problem == null) problem = checkLines(in, false);
        if (problem != null) return Reply.fail(problem);
        JsonArray lines = new JsonArray();
        for (JsonObject p : lines(in)) {
            lines.add(copy(p, "ProductName", "ProductFItemID", "ProductNumber", "Count", "SendCount", "Remark"));
        }
        String id = Store.str(in, "ID");
        if (!id.isEmpty()) {
            JsonObject old = s.find("k3_orders", "ID", id);
            if (old == null || !Store.str(old, "AccountID").equals(account) || !Store.str(old, "UserID").equals(user)) {
                return Reply.fail("订单不存在");
            }
            if (!"1".equals(Store.str(old, "IsEdit"))) return Reply.fail("订单已提交，不能修改");
            s.update("k3_orders", r -> Store.str(r, "ID").equals(id), r -> {
                for (String k : new String[] {"AddDate", "CustomerName", "CustomerFItemID", "Remark"}) {
                    r.addProperty(k, Store.str(in, k));
                }
                r.add("ProductList", lines);
            });
            return Reply.ok("保存成功");
        }
        JsonObject order = copy(in, "AddDate", "CustomerName", "CustomerFItemID", "Remark");
        order.addProperty("AccountID", account);
        order.addProperty("UserID", user);
        order.addProperty("UserName", userName(s, user));
        order.addProperty("IsEdit", "1");
        order.addProperty("IsSubmit", "未提交");
        order.add("ProductList", lines);
        s.insert("k3_orders", order);
        return Reply.ok("保存成功");
    }

    static Reply orderList(Map<String, String> f, Store s) {
        return Reply.ok(newestFirst(mine(f, s, "k3_orders")));
    }

    /** The user's orders whose AddDate (yyyy-MM-dd) lies between StartTime and EndTime, both included. */
    static Reply searchOrderList(Map<String, String> f, Store s) {
        String from = day(Ops.param(f, "StartTime")), to = day(Ops.param(f, "EndTime"));
        List<JsonObject> rows = mine(f, s, "k3_orders");
        rows.removeIf(r -> day(Store.str(r, "AddDate")).compareTo(from) < 0 || day(Store.str(r, "AddDate")).compareTo(to) > 0);
        return Reply.ok(newestFirst(rows));
    }

    static Reply orderInfo(Map<String, String> f, Store s) {
        JsonObject r = inAccount(s, "k3_orders", Ops.param(f, "id"), Ops.param(f, "AccountID"));
        return r == null ? Reply.fail("订单不存在") : Reply.ok(r);
    }

    // ---- area outbound slips --------------------------------------------------------------------

    /** Customers = the user's frequent customers; settlement types from "k3_paytypes". */
    static Reply dicList(Map<String, String> f, Store s) {
        JsonArray cus = new JsonArray();
        for (JsonObject c : s.findAll("user_customers", "UserID", Ops.param(f, "UserID"))) {
            cus.add(dic(Store.str(c, "FName"), Store.str(c, "FItemID")));
        }
        JsonArray jsfs = new JsonArray();
        for (JsonObject t : s.all("k3_paytypes")) {
            jsfs.add(dic(Store.str(t, "Name"), Store.str(t, "Value")));
        }
        JsonObject o = new JsonObject();
        o.add("CusList", cus);
        o.add("JsfsList", jsfs);
        return Reply.ok(o);
    }

    /** A new slip, not yet submitted to K3 (IsSubmit "0"); the total is summed from its lines. */
    static Reply savePrintCkd(Map<String, String> f, Store s) {
        JsonObject in = parse(Ops.param(f, "jsonInfo"));
        if (in == null) return Reply.fail("出库单数据格式不正确");
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserID");
        String problem = checkCustomer(s, account, Store.str(in, "CustomerFItemID"));
        if (problem == null && Store.str(in, "PayTypeCode").isEmpty()) problem = "请选择结算方式";
        if (problem == null) problem = checkLines(in, true);
        if (problem == null && amount(Store.str(in, "RecivedAmount")) == null) problem = "实收金额填写不正确";
        if (problem != null) return Reply.fail(problem);
        JsonArray lines = new JsonArray();
        double total = 0;
        for (JsonObject p : lines(in)) {
            lines.add(copy(p, "ProductName", "ProductFItemID", "ProductNumber", "Count", "SendCount", "Price", "Amount",
                    "RecivedAmount"));
            total += amount(Store.str(p, "Amount"));
        }
        JsonObject slip = copy(in, "AddDate", "CustomerName", "CustomerFItemID", "PayTypeCode", "PayTypeName", "RecivedAmount",
                "Remark");
        slip.addProperty("AccountID", account);
        slip.addProperty("UserID", user);
        slip.addProperty("UserName", userName(s, user));
        slip.addProperty("Amount", money(total));
        slip.addProperty("IsSubmit", "0");
        slip.add("ProductList", lines);
        return Reply.ok(Store.str(s.insert("k3_slips", slip), "ID"));
    }

    static Reply printCkdList(Map<String, String> f, Store s) {
        String submitted = Ops.param(f, "IsSubmit");
        List<JsonObject> rows = mine(f, s, "k3_slips");
        rows.removeIf(r -> !submitted.isEmpty() && !Store.str(r, "IsSubmit").equals(submitted));
        return Reply.ok(newestFirst(rows));
    }

    static Reply printCkdInfo(Map<String, String> f, Store s) {
        JsonObject r = inAccount(s, "k3_slips", Ops.param(f, "MainID"), Ops.param(f, "AccountID"));
        return r == null ? Reply.fail("出库单不存在") : Reply.ok(r);
    }

    static Reply updatePrintCkd(Map<String, String> f, Store s) {
        String id = Ops.param(f, "CkdID"), received = Ops.param(f, "RecivedAmount").trim();
        String problem = unsubmitted(f, s, id, "修改");
        if (problem == null && amount(received) == null) problem = "实收金额填写不正确";
        if (problem != null) return Reply.fail(problem);
        s.update("k3_slips", r -> Store.str(r, "ID").equals(id), r -> r.addProperty("RecivedAmount", received));
        return Reply.ok("保存成功");
    }

    static Reply deletePrintCkd(Map<String, String> f, Store s) {
        String id = Ops.param(f, "CkdID");
        String problem = unsubmitted(f, s, id, "删除");
        if (problem != null) return Reply.fail(problem);
        s.delete("k3_slips", r -> Store.str(r, "ID").equals(id));
        return Reply.ok("删除成功");
    }

    /** Submits the slips CkdIDs ("5,7,9") to K3, all or none: each becomes a K3 outbound order. */
    static Reply submitK3(Map<String, String> f, Store s) {
        List<String> ids = new ArrayList<>();
        for (String id : Ops.param(f, "CkdIDs").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        if (ids.isEmpty()) return Reply.fail("请选择要提交的出库单");
        for (String id : ids) {
            String problem = unsubmitted(f, s, id, "提交");
            if (problem != null) return Reply.fail(problem);
        }
        String now = Ops.now();
        for (String id : ids) {
            s.update("k3_slips", r -> Store.str(r, "ID").equals(id), r -> {
                r.addProperty("IsSubmit", "1");
                r.addProperty("SubmitTime", now);
            });
            s.insert("k3_outbound", outbound(s, s.find("k3_slips", "ID", id), now));
        }
        return Reply.ok("提交成功");
    }

    /**
     * The K3 outbound order of a submitted slip: BillNo, Source "区片开单", CkdID (the slip), AccountID,
     * UserID/UserName (the salesman), DeptID/DeptName (his department), Date (yyyy-MM-dd, the slip's date),
     * CustomerFItemID/CustomerName, PayTypeCode/PayTypeName, Amount, RecivedAmount, Remark, SubmitTime and
     * ProductList [ProductFItemID, ProductName, ProductNumber, Count, SendCount, Price, Amount].
     */
    static JsonObject outbound(Store s, JsonObject slip, String now) {
        JsonObject user = s.find("users", "UserID", Store.str(slip, "UserID"));
        JsonObject o = new JsonObject();
        o.addProperty("BillNo", String.format("QPCK%06d", Long.parseLong(Store.str(slip, "ID"))));
        o.addProperty("Source", "区片开单");
        o.addProperty("CkdID", Store.str(slip, "ID"));
        for (String k : new String[] {"AccountID", "UserID", "UserName"}) o.addProperty(k, Store.str(slip, k));
        o.addProperty("DeptID", Store.str(user, "FDepartmentID"));
        o.addProperty("DeptName", Store.str(user, "FDepartmentName"));
        o.addProperty("Date", day(Store.str(slip, "AddDate")));
        for (String k : new String[] {"CustomerFItemID", "CustomerName", "PayTypeCode", "PayTypeName", "Amount",
                "RecivedAmount", "Remark"}) {
            o.addProperty(k, Store.str(slip, k));
        }
        o.addProperty("SubmitTime", now);
        JsonArray lines = new JsonArray();
        for (JsonObject p : lines(slip)) {
            lines.add(copy(p, "ProductFItemID", "ProductName", "ProductNumber", "Count", "SendCount", "Price", "Amount"));
        }
        o.add("ProductList", lines);
        return o;
    }

    /** null when the user's slip exists and is not yet submitted, else the reason to refuse. */
    static String unsubmitted(Map<String, String> f, Store s, String id, String action) {
        JsonObject r = inAccount(s, "k3_slips", id, Ops.param(f, "AccountID"));
        if (r == null || !Store.str(r, "UserID").equals(Ops.param(f, "UserID"))) return "出库单不存在";
        if (!"0".equals(Store.str(r, "IsSubmit"))) return "出库单已提交K3，不能" + action;
        return null;
    }

    // ---- warehouses and area transfers ----------------------------------------------------------

    /** The account's warehouses the user may use: [{Name, Value}]. */
    static Reply stockList(Map<String, String> f, Store s) {
        JsonArray out = new JsonArray();
        for (JsonObject w : warehouses(f, s)) out.add(dic(Store.str(w, "FName"), Store.str(w, "FItemID")));
        return Reply.ok(out);
    }

    /** Moves the lines' quantities from the out- to the in-warehouse; refused when the out-warehouse is short. */
    static Reply saveDbd(Map<String, String> f, Store s) {
        JsonObject in = parse(Ops.param(f, "jsonInfo"));
        if (in == null) return Reply.fail("调拨单数据格式不正确");
        String outId = Store.str(in, "OutStockFItemID"), inId = Store.str(in, "InStockFItemID");
        JsonObject outStock = null, inStock = null;
        for (JsonObject w : warehouses(f, s)) {
            if (Store.str(w, "FItemID").equals(outId)) outStock = w;
            if (Store.str(w, "FItemID").equals(inId)) inStock = w;
        }
        if (outStock == null) return Reply.fail("请选择调出仓库");
        if (inStock == null) return Reply.fail("请选择调入仓库");
        if (outId.equals(inId)) return Reply.fail("调出仓库和调入仓库不能一样");
        String problem = checkLines(in, false);
        if (problem != null) return Reply.fail(problem);
        Map<String, Double> wanted = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject p : lines(in)) {
            wanted.merge(Store.str(p, "ProductFItemID"), amount(Store.str(p, "Count")), Double::sum);
            names.put(Store.str(p, "ProductFItemID"), Store.str(p, "ProductName"));
        }
        for (Map.Entry<String, Double> e : wanted.entrySet()) {
            double have = stock(s, outId, e.getKey());
            if (have < e.getValue()) {
                return Reply.fail("调出仓库库存不足：" + names.get(e.getKey()) + " 库存" + qty(have) + "，调拨" + qty(e.getValue()));
            }
        }
        for (Map.Entry<String, Double> e : wanted.entrySet()) {
            addStock(s, outId, e.getKey(), -e.getValue());
            addStock(s, inId, e.getKey(), e.getValue());
        }
        JsonArray lines = new JsonArray();
        for (JsonObject p : lines(in)) lines.add(copy(p, "ProductName", "ProductFItemID", "ProductNumber", "Count"));
        JsonObject t = new JsonObject();
        t.addProperty("AccountID", Ops.param(f, "AccountID"));
        t.addProperty("UserID", Ops.param(f, "UserID"));
        t.addProperty("UserName", userName(s, Ops.param(f, "UserID")));
        t.addProperty("AddDate", Ops.now());
        t.addProperty("OutStockFItemID", outId);
        t.addProperty("OutStockName", Store.str(outStock, "FName"));
        t.addProperty("InStockFItemID", inId);
        t.addProperty("InStockName", Store.str(inStock, "FName"));
        t.addProperty("Remark", Store.str(in, "Remark"));
        t.addProperty("IsSubmit", "1");
        t.add("ProductList", lines);
        return Reply.ok(Store.str(s.insert("k3_transfers", t), "ID"));
    }

    static Reply dbdList(Map<String, String> f, Store s) {
        String submitted = Ops.param(f, "IsSubmit");
        List<JsonObject> rows = mine(f, s, "k3_transfers");
        rows.removeIf(r -> !submitted.isEmpty() && !Store.str(r, "IsSubmit").equals(submitted));
        return Reply.ok(newestFirst(rows));
    }

    static Reply dbdInfo(Map<String, String> f, Store s) {
        JsonObject r = inAccount(s, "k3_transfers", Ops.param(f, "MainID"), Ops.param(f, "AccountID"));
        return r == null ? Reply.fail("调拨单不存在") : Reply.ok(r);
    }

    static List<JsonObject> warehouses(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserID");
        return s.filter("k3_stocks", w -> Store.str(w, "AccountID").equals(account) && Store.strList(w, "UserIDs").contains(user));
    }

    static double stock(Store s, String stockId, String productId) {
        double have = 0;
        for (JsonObject r : s.filter("k3_inventory", r -> Store.str(r, "StockFItemID").equals(stockId)
                && Store.str(r, "ProductFItemID").equals(productId))) {
            have += amount(Store.str(r, "Qty"));
        }
        return have;
    }

    static void addStock(Store s, String stockId, String productId, double change) {
        int n = s.update("k3_inventory", r -> Store.str(r, "StockFItemID").equals(stockId)
                && Store.str(r, "ProductFItemID").equals(productId),
                r -> r.addProperty("Qty", qty(amount(Store.str(r, "Qty")) + change)));
        if (n == 0) {
            JsonObject r = new JsonObject();
            r.addProperty("StockFItemID", stockId);
            r.addProperty("ProductFItemID", productId);
            r.addProperty("Qty", qty(change));
            s.insert("k3_inventory", "StockFItemID", r);
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The request user's records of a table in the request's account. */
    static List<JsonObject> mine(Map<String, String> f, Store s, String table) {
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserID");
        return s.filter(table, r -> Store.str(r, "AccountID").equals(account) && Store.str(r, "UserID").equals(user));
    }

    static JsonObject inAccount(Store s, String table, String id, String account) {
        JsonObject r = s.find(table, "ID", id);
        return r != null && Store.str(r, "AccountID").equals(account) ? r : null;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong(Store.str(r, "ID"))).reversed());
        return rows;
    }

    static String checkCustomer(Store s, String account, String customer) {
        if (customer.isEmpty()) return "请选择客户";
        return s.count("customers", c -> Store.str(c, "AccountID").equals(account) && Store.str(c, "FItemID").equals(customer)) == 0
                ? "客户不存在" : null;
    }

    /** null when there are lines, each with a product, a count > 0 and a gift count >= 0 (empty = 0). */
    static String checkLines(JsonObject in, boolean priced) {
        List<JsonObject> lines = lines(in);
        if (lines.isEmpty()) return "请添加产品信息";
        for (JsonObject p : lines) {
            String name = Store.str(p, "ProductName");
            if (Store.str(p, "ProductFItemID").isEmpty()) return "请选择产品";
            Double count = amount(Store.str(p, "Count"));
            if (count == null || count <= 0) return "产品数量填写不正确：" + name;
            String gifts = Store.str(p, "SendCount");
            if (!gifts.isEmpty() && amount(gifts) == null) return "赠品数量填写不正确：" + name;
            if (priced && (amount(Store.str(p, "Price")) == null || amount(Store.str(p, "Amount")) == null)) {
                return "产品金额填写不正确：" + name;
            }
        }
        return null;
    }

    static List<JsonObject> lines(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement list = o.get("ProductList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonObject copy(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String k : fields) o.addProperty(k, Store.str(from, k));
        return o;
    }

    static JsonObject dic(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", name);
        o.addProperty("Value", value);
        return o;
    }

    static JsonObject parse(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A non-negative number, or null. */
    static Double amount(String text) {
        try {
            double d = Double.parseDouble(text.trim());
            return d >= 0 && !Double.isInfinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    static String qty(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** The yyyy-MM-dd part of a date as the app writes it ("2024-03-05", "2024/03/05 09:30:00"). */
    static String day(String date) {
        String d = date.trim().replace('/', '-');
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    static String userName(Store s, String userId) {
        return Store.str(s.find("users", "UserID", userId), "FName");
    }

}
