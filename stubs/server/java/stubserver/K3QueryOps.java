// Stand-in for the company's web service (for runs and tests): the K3 queries and statistics (出库单查询 in three
// role variants, 收款单查询 in two, 收款单统计, 出库单统计, 产品统计) and the salary query (工资查询).
// Outbound orders are the rows of "k3_outbound" (seeded K3 bills plus the slips submitted to K3: see
// K3OrderOps.outbound), receipts the rows of "k3_receipts", salaries the rows of "k3_salaries" (one per user and
// month; items with signed amounts, deductions below zero).
// Regions and their departments come from "plan_regions" (see PlanOps) plus the K3-only departments of
// "k3_departments" (DqID = their region); the accounts (分公司) from "plan_accounts".
// Every query takes the request's account and a date range (yyyy-MM-dd, both ends included); counts and sums are
// computed from the rows that pass the filters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

public final class K3QueryOps {

    private K3QueryOps() { }

    public static void register(Ops ops) {
        ops.add("K3/CkSk.asmx/GetCkSkSelect", K3QueryOps::ckSkSelect);
        ops.add("K3/CkSk.asmx/CkCustomerList", (f, s) -> customers(f, s, "k3_outbound"));
        ops.add("K3/CkSk.asmx/CkList", K3QueryOps::ckList);
        ops.add("K3/CkSk.asmx/CkAccountList", K3QueryOps::ckAccountList);
        ops.add("K3/CkSk.asmx/CkList_Stat", K3QueryOps::ckListStat);
        ops.add("K3/CkSk.asmx/CkList_Stat_ZJL", K3QueryOps::ckListStatZjl);
        ops.add("K3/CkSk.asmx/SkCustomerList", (f, s) -> customers(f, s, "k3_receipts"));
        ops.add("K3/CkSk.asmx/SkList", K3QueryOps::skList);
        ops.add("K3/CkSk.asmx/SkList_Stat", K3QueryOps::skListStat);
        ops.add("K3/CkSk.asmx/GetCkStatByProduct", K3QueryOps::ckStatByProduct);
        ops.add("K3/CkSk.asmx/GetCkStatByCustomer", K3QueryOps::ckStatByCustomer);
        ops.add("K3/CkSk.asmx/GetCkStatByCustomerProduct", K3QueryOps::ckStatByCustomerProduct);
        ops.add("K3/CkSk.asmx/GetCkStatByProductType", K3QueryOps::ckStatByProductType);
        ops.add("K3/CkSk.asmx/GetSkStatByKs", (f, s) -> skStat(f, s, "DeptID", "DeptName"));
        ops.add("K3/CkSk.asmx/GetSkStatByUser", (f, s) -> skStat(f, s, "UserID", "UserName"));
        ops.add("K3/CkSk.asmx/GetSkStatByCustomer", (f, s) -> skStat(f, s, "CustomerFItemID", "CustomerName"));
        ops.add("K3/GzInfo.asmx/GzList", K3QueryOps::gzList);
    }

    // ---- choices ----------------------------------------------------------------------------------

    /** The account's regions with their departments: {DqSelectList [{ID, Name, KsSelectList [{ID, Name}]}]}. */
    static Reply ckSkSelect(Map<String, String> f, Store s) {
        JsonArray dq = new JsonArray();
        for (JsonObject r : regions(s, Ops.param(f, "accountid"))) dq.add(r);
        JsonObject o = new JsonObject();
        o.add("DqSelectList", dq);
        return Reply.ok(o);
    }

    /** Customers of the account's outbound orders (or receipts), "全部客户" (FItemID "") first; none = "[]". */
    static Reply customers(Map<String, String> f, Store s, String table) {
        Map<String, String> names = new TreeMap<>();
        for (JsonObject r : s.findAll(table, "AccountID", Ops.param(f, "accountid"))) {
            names.put(Store.str(r, "CustomerFItemID"), Store.str(r, "CustomerName"));
        }
        JsonArray out = new JsonArray();
        if (!names.isEmpty()) out.add(customer("", "全部客户"));
        for (Map.Entry<String, String> e : names.entrySet()) out.add(customer(e.getKey(), e.getValue()));
        return Reply.ok(out);
    }

    /** The accounts (分公司) a 总裁 picks from: [{ID, Name}]. */
    static Reply ckAccountList(Map<String, String> f, Store s) {
        JsonArray out = new JsonArray();
        for (JsonObject a : s.all("plan_accounts")) out.add(idName(Store.str(a, "AccountID"), Store.str(a, "AccountName")));
        return Reply.ok(out);
    }

    // ---- outbound orders --------------------------------------------------------------------------

    /** The orders of starttime..endtime, of department strksid ("0" = all of region strdqid) and customer ("" = all); orderby "2" = by customer. */
    static Reply ckList(Map<String, String> f, Store s) {
        List<JsonObject> rows = rows(s, "k3_outbound", Ops.param(f, "accountid"), Ops.param(f, "starttime"), Ops.param(f, "endtime"));
        Set<String> depts = departments(f, s);
        String customer = Ops.param(f, "customer");
        rows.removeIf(r -> depts != null && !depts.contains(Store.str(r, "DeptID"))
                || !customer.isEmpty() && !customer.equals(Store.str(r, "CustomerFItemID")));
        return Reply.ok(sorted(rows, Ops.param(f, "orderby")));
    }

    /** 总裁: the products of account searchaccountid in the range, summed: {AccountName, BillCount, Amount, RecivedAmount, ProductList}. */
    static Reply ckListStat(Map<String, String> f, Store s) {
        String account = Ops.param(f, "searchaccountid");
        JsonObject a = s.find("plan_accounts", "AccountID", account);
        if (a == null) return Reply.fail("分公司不存在");
        List<JsonObject> rows = rows(s, "k3_outbound", account, Ops.param(f, "starttime"), Ops.param(f, "endtime"));
        JsonObject o = new JsonObject();
        o.addProperty("AccountName", Store.str(a, "AccountName"));
        o.addProperty("BillCount", String.valueOf(rows.size()));
        o.addProperty("Amount", K3OrderOps.money(total(rows, "Amount")));
        o.addProperty("RecivedAmount", K3OrderOps.money(total(rows, "RecivedAmount")));
        JsonArray products = new JsonArray();
        for (Sum p : byProduct(rows, "ProductFItemID", "ProductName", "ProductNumber")) products.add(p.out());
        o.add("ProductList", products);
        return Reply.ok(o);
    }

    /** 总经理: the account's orders of the range (customer searchaccountid, "" = all) summed by department. */
    static Reply ckListStatZjl(Map<String, String> f, Store s) {
        String account = Ops.param(f, "accountid"), customer = Ops.param(f, "searchaccountid");
        List<JsonObject> rows = rows(s, "k3_outbound", account, Ops.param(f, "starttime"), Ops.param(f, "endtime"));
        rows.removeIf(r -> !customer.isEmpty() && !customer.equals(Store.str(r, "CustomerFItemID")));
        List<JsonObject> regions = regions(s, account);
        Map<String, Sum> depts = new LinkedHashMap<>();
        for (JsonObject r : rows) {
            Sum d = group(depts, Store.str(r, "DeptID"), "DqName", regionName(regions, Store.str(r, "DeptID")),
                    "DeptID", Store.str(r, "DeptID"), "DeptName", Store.str(r, "DeptName"));
            d.bills++;
            d.amount += num(Store.str(r, "Amount"));
            d.received += num(Store.str(r, "RecivedAmount"));
        }
        JsonArray out = new JsonArray();
        for (Sum d : largestFirst(depts)) {
            JsonObject o = d.fields.deepCopy();
            o.addProperty("BillCount", String.valueOf(d.bills));
            o.addProperty("Amount", K3OrderOps.money(d.amount));
            o.addProperty("RecivedAmount", K3OrderOps.money(d.received));
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** 出库单统计 by product: the product lines of the range and region/department, summed per product. */
    static Reply ckStatByProduct(Map<String, String> f, Store s) {
        List<JsonObject> rows = statRows(f, s, "k3_outbound");
        JsonArray out = new JsonArray();
        for (Sum p : byProduct(rows, "ID", "Name", "Number")) out.add(p.out());
        return Reply.ok(out);
    }

    /** 出库单统计 by customer: per customer its quantity (all lines), gifts, amount and number of orders. */
    static Reply ckStatByCustomer(Map<String, String> f, Store s) {
        Map<String, Sum> customers = new LinkedHashMap<>();
        for (JsonObject r : statRows(f, s, "k3_outbound")) {
            Sum c = group(customers, Store.str(r, "CustomerFItemID"), "ID", Store.str(r, "CustomerFItemID"),
                    "Name", Store.str(r, "CustomerName"));
            c.bills++;
            c.amount += num(Store.str(r, "Amount"));
            for (JsonObject p : K3OrderOps.lines(r)) {
                c.count += num(Store.str(p, "Count"));
                c.send += num(Store.str(p, "SendCount"));
            }
        }
        JsonArray out = new JsonArray();
        for (Sum c : largestFirst(customers)) {
            JsonObject o = c.out();
            o.addProperty("BillCount", String.valueOf(c.bills));
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** The products one customer (customerid) took in the range, summed per product. */
    static Reply ckStatByCustomerProduct(Map<String, String> f, Store s) {
        String customer = Ops.param(f, "customerid");
        List<JsonObject> rows = rows(s, "k3_outbound", Ops.param(f, "accountid"), Ops.param(f, "startdate"), Ops.param(f, "enddate"));
        rows.removeIf(r -> !Store.str(r, "CustomerFItemID").equals(customer));
        JsonArray out = new JsonArray();
        for (Sum p : byProduct(rows, "ID", "Name", "Number")) out.add(p.out());
        return Reply.ok(out);
    }

    /** 产品统计: the lines of product type producttype (the first 7 characters of a product number) per department. */
    static Reply ckStatByProductType(Map<String, String> f, Store s) {
        String type = Ops.param(f, "producttype");
        if (type.isEmpty()) return Reply.fail("请选择产品");
        String account = Ops.param(f, "accountid");
        List<JsonObject> regions = regions(s, account);
        Map<String, Sum> depts = new LinkedHashMap<>();
        for (JsonObject r : rows(s, "k3_outbound", account, Ops.param(f, "startdate"), Ops.param(f, "enddate"))) {
            for (JsonObject p : K3OrderOps.lines(r)) {
                if (!Store.str(p, "ProductNumber").startsWith(type)) continue;
                Sum d = group(depts, Store.str(r, "DeptID"), "ID", Store.str(r, "DeptID"),
                        "DqName", regionName(regions, Store.str(r, "DeptID")), "Name", Store.str(r, "DeptName"));
                d.add(p);
            }
        }
        JsonArray out = new JsonArray();
        for (Sum d : largestFirst(depts)) out.add(d.out());
        return Reply.ok(out);
    }

    // ---- receipts ---------------------------------------------------------------------------------

    /** The receipts of starttime..endtime and customer ("" = all); orderby "2" = by customer. */
    static Reply skList(Map<String, String> f, Store s) {
        List<JsonObject> rows = rows(s, "k3_receipts", Ops.param(f, "accountid"), Ops.param(f, "starttime"), Ops.param(f, "endtime"));
        String customer = Ops.param(f, "customer");
        rows.removeIf(r -> !customer.isEmpty() && !customer.equals(Store.str(r, "CustomerFItemID")));
        return Reply.ok(sorted(rows, Ops.param(f, "orderby")));
    }

    /** 总裁: the receipts of the range (customer, "" = all) summed per account: {BillCount, Amount, AccountList}. */
    static Reply skListStat(Map<String, String> f, Store s) {
        String customer = Ops.param(f, "customer");
        JsonArray accounts = new JsonArray();
        int bills = 0;
        double amount = 0;
        for (JsonObject a : s.all("plan_accounts")) {
            List<JsonObject> rows = rows(s, "k3_receipts", Store.str(a, "AccountID"), Ops.param(f, "starttime"), Ops.param(f, "endtime"));
            rows.removeIf(r -> !customer.isEmpty() && !customer.equals(Store.str(r, "CustomerFItemID")));
            if (rows.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("AccountID", Store.str(a, "AccountID"));
            o.addProperty("AccountName", Store.str(a, "AccountName"));
            o.addProperty("BillCount", String.valueOf(rows.size()));
            o.addProperty("Amount", K3OrderOps.money(total(rows, "Amount")));
            accounts.add(o);
            bills += rows.size();
            amount += total(rows, "Amount");
        }
        JsonObject o = new JsonObject();
        o.addProperty("BillCount", String.valueOf(bills));
        o.addProperty("Amount", K3OrderOps.money(amount));
        o.add("AccountList", accounts);
        return Reply.ok(o);
    }

    /** 收款单统计: the receipts of the range and region/department per department, person or customer: [{ID, Name, Count, Amount}]. */
    static Reply skStat(Map<String, String> f, Store s, String idField, String nameField) {
        Map<String, Sum> groups = new LinkedHashMap<>();
        for (JsonObject r : statRows(f, s, "k3_receipts")) {
            Sum g = group(groups, Store.str(r, idField), "ID", Store.str(r, idField), "Name", Store.str(r, nameField));
            if (idField.equals("UserID")) g.fields.addProperty("DeptName", Store.str(r, "DeptName"));
            g.bills++;
            g.amount += num(Store.str(r, "Amount"));
        }
        JsonArray out = new JsonArray();
        for (Sum g : largestFirst(groups)) {
            JsonObject o = g.fields.deepCopy();
            o.addProperty("Count", String.valueOf(g.bills));
            o.addProperty("Amount", K3OrderOps.money(g.amount));
            out.add(o);
        }
        return Reply.ok(out);
    }

    // ---- salary -----------------------------------------------------------------------------------

    /** The user's salary months, newest first: [{Month, ItemList [{Name, Amount}], Yf 应发, Kk 扣款, Sf 实发}]. */
    static Reply gzList(Map<String, String> f, Store s) {
        String account = Ops.param(f, "accountid"), user = Ops.param(f, "userid");
        List<JsonObject> months = s.filter("k3_salaries", r -> Store.str(r, "AccountID").equals(account)
                && Store.str(r, "UserID").equals(user));
        months.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "Month")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject m : months) {
            double yf = 0, kk = 0;
            JsonArray items = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("Items")) {
                JsonObject i = e.getAsJsonObject();
                double v = num(Store.str(i, "Amount"));
                if (v >= 0) yf += v; else kk -= v;
                JsonObject o = new JsonObject();
                o.addProperty("Name", Store.str(i, "Name"));
                o.addProperty("Amount", K3OrderOps.money(v));
                items.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("Month", Store.str(m, "Month"));
            o.add("ItemList", items);
            o.addProperty("Yf", K3OrderOps.money(yf));
            o.addProperty("Kk", K3OrderOps.money(kk));
            o.addProperty("Sf", K3OrderOps.money(yf - kk));
            out.add(o);
        }
        return Reply.ok(out);
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Totals of one group (a product, customer, department, person): its fixed fields and sums. */
    static final class Sum {
        final JsonObject fields = new JsonObject();
        int bills;
        double count, send, amount, received;

        void add(JsonObject line) {
            count += num(Store.str(line, "Count"));
            send += num(Store.str(line, "SendCount"));
            amount += num(Store.str(line, "Amount"));
        }

        /** The fixed fields with Count, SendCount and Amount. */
        JsonObject out() {
            JsonObject o = fields.deepCopy();
            o.addProperty("Count", K3OrderOps.qty(count));
            o.addProperty("SendCount", K3OrderOps.qty(send));
            o.addProperty("Amount", K3OrderOps.money(amount));
            return o;
        }
    }

    /** The group of a key, made with the given field/value pairs the first time. */
    static Sum group(Map<String, Sum> groups, String key, String... fieldsAndValues) {
        return groups.computeIfAbsent(key, k -> {
            Sum g = new Sum();
            for (int i = 0; i < fieldsAndValues.length; i += 2) g.fields.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
            return g;
        });
    }

    /** The product lines of the orders summed per product, the fields named idField, nameField and numberField. */
    static List<Sum> byProduct(List<JsonObject> rows, String idField, String nameField, String numberField) {
        Map<String, Sum> products = new LinkedHashMap<>();
        for (JsonObject r : rows) {
            for (JsonObject p : K3OrderOps.lines(r)) {
                group(products, Store.str(p, "ProductFItemID"), idField, Store.str(p, "ProductFItemID"),
                        nameField, Store.str(p, "ProductName"), numberField, Store.str(p, "ProductNumber")).add(p);
            }
        }
        return largestFirst(products);
    }

    static List<Sum> largestFirst(Map<String, Sum> groups) {
        List<Sum> out = new ArrayList<>(groups.values());
        out.sort(Comparator.comparingDouble((Sum g) -> g.amount).reversed());
        return out;
    }

    /** The account's rows of a table whose Date lies between from and to (yyyy-MM-dd, both included). */
    static List<JsonObject> rows(Store s, String table, String account, String from, String to) {
        String a = K3OrderOps.day(from), b = K3OrderOps.day(to);
        return s.filter(table, r -> Store.str(r, "AccountID").equals(account)
                && Store.str(r, "Date").compareTo(a) >= 0 && Store.str(r, "Date").compareTo(b) <= 0);
    }

    /** The rows of a statistics request: startdate..enddate and the departments of strdqid/strksid. */
    static List<JsonObject> statRows(Map<String, String> f, Store s, String table) {
        List<JsonObject> rows = rows(s, table, Ops.param(f, "accountid"), Ops.param(f, "startdate"), Ops.param(f, "enddate"));
        Set<String> depts = departments(f, s);
        rows.removeIf(r -> depts != null && !depts.contains(Store.str(r, "DeptID")));
        return rows;
    }

    /** The departments a request names: strksid, or all of region strdqid when strksid is "0"; null = no filter. */
    static Set<String> departments(Map<String, String> f, Store s) {
        String ks = Ops.param(f, "strksid"), dq = Ops.param(f, "strdqid");
        Set<String> ids = new TreeSet<>();
        if (!ks.isEmpty() && !ks.equals("0")) {
            ids.add(ks);
            return ids;
        }
        if (dq.isEmpty()) return null;
        for (JsonObject r : regions(s, Ops.param(f, "accountid"))) {
            if (!Store.str(r, "ID").equals(dq)) continue;
            for (JsonElement d : r.getAsJsonArray("KsSelectList")) ids.add(Store.str(d.getAsJsonObject(), "ID"));
        }
        return ids;
    }

    /** The account's regions: [{ID, Name, KsSelectList [{ID, Name}]}], the plan departments first, then the K3 ones. */
    static List<JsonObject> regions(Store s, String account) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : s.findAll("plan_regions", "AccountID", account)) {
            JsonArray ks = new JsonArray();
            for (JsonElement d : r.getAsJsonArray("Departments")) {
                ks.add(idName(Store.str(d.getAsJsonObject(), "ID"), Store.str(d.getAsJsonObject(), "Name")));
            }
            for (JsonObject d : s.findAll("k3_departments", "DqID", Store.str(r, "DqID"))) {
                ks.add(idName(Store.str(d, "ID"), Store.str(d, "Name")));
            }
            JsonObject o = idName(Store.str(r, "DqID"), Store.str(r, "Name"));
            o.add("KsSelectList", ks);
            out.add(o);
        }
        return out;
    }

    static String regionName(List<JsonObject> regions, String dept) {
        for (JsonObject r : regions) {
            for (JsonElement d : r.getAsJsonArray("KsSelectList")) {
                if (Store.str(d.getAsJsonObject(), "ID").equals(dept)) return Store.str(r, "Name");
            }
        }
        return "";
    }

    /** Newest first (Date, then BillNo); orderby "2": by customer, each customer's newest first. */
    static List<JsonObject> sorted(List<JsonObject> rows, String orderby) {
        Function<JsonObject, String> stamp = r -> Store.str(r, "Date") + Store.str(r, "BillNo");
        Comparator<JsonObject> newest = Comparator.comparing(stamp).reversed();
        rows.sort("2".equals(orderby) ? Comparator.comparing((JsonObject r) -> Store.str(r, "CustomerFItemID")).thenComparing(newest) : newest);
        return rows;
    }

    static double total(List<JsonObject> rows, String field) {
        double t = 0;
        for (JsonObject r : rows) t += num(Store.str(r, field));
        return t;
    }

    /** A number as written (signed), 0 when empty or not a number. */
    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject idName(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        o.addProperty("Name", name);
        return o;
    }

    static JsonObject customer(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("FItemID", id);
        o.addProperty("FName", name);
        return o;
    }
}
