// Stand-in for the company's web service (for runs and tests): expense records (费用报销).
// One "expenses" table holds the three kinds, told apart by Type: "1" 出差日志, "2" 业务费用, "3" 其他费用.
// A record is unused (IsModify "1") until an approval takes it (IsModify "0", Number = the approval);
// its attachments are ids of the "uploads" table (FJIDs), sent back as FJ = JSON text [{ID,Name,Url}].
// Also the pages the app opens in a WebView: Expenses.aspx / ExpensesYW.aspx / ExpensesRC.aspx (?num=)
// list the records of an approval, ExpensesByTime.aspx (?st&et&userid) a user's travel costs, and
// Attachment.aspx?id= serves an uploaded file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class ExpenseOps {

    private ExpenseOps() { }

    static final String TABLE = "expenses";
    static final int PAGE_SIZE = 10;

    /** The fields of each kind, all sent back ("" when not given), and the amounts that add up to its total. */
    static final String[] COMMON = {"ID", "AddTime", "AddUser", "AddUserName", "FJ", "IsModify",
            "FYCDR", "FYCDRID"};
    static final String[][] FIELDS = {
        {},
        {"TravelDate", "TravelPlace", "CCXL", "WorkInfo", "CCF", "ZSF", "GLF", "DHF", "BGF", "CCBZ", "QTFY", "CB",
            "YB", "TXRY", "FYSM", "FYCDBM", "AttendanceType", "Coordinate", "Location"},
        {"ExpensesDate", "ExpensesType", "FYJE", "FYBM", "FYWD", "FYCP", "Remark"},
        {"ExpensesDate", "ZXF", "ZJ", "QT", "SDF", "LJ", "YF", "WPLWF", "FYSM", "FYCDBM"}};
    static final String[][] AMOUNTS = {
        {},
        {"CCF", "ZSF", "GLF", "DHF", "BGF", "CCBZ", "QTFY", "CB", "YB"},
        {"FYJE"},
        {"YF", "ZXF", "ZJ", "SDF", "LJ", "WPLWF", "QT"}};
    static final String[] NAMES = {"", "出差日志", "业务费用", "其他费用"};

    public static void register(Ops ops) {
        ops.add("expenses/expenses.asmx/GetList", ExpenseOps::list);
        ops.add("expenses/expenses.asmx/GetUnUseList", ExpenseOps::unused);
        ops.add("expenses/expenses.asmx/GetStatList", ExpenseOps::stat);
        ops.add("expenses/expenses.asmx/AddCCRZ", (f, s) -> save(f, s, "1", "ccrz", true));
        ops.add("expenses/expenses.asmx/UpdateCCRZ", (f, s) -> save(f, s, "1", "ccrz", false));
        ops.add("expenses/expenses.asmx/AddYWFY", (f, s) -> save(f, s, "2", "ywfy", true));
        ops.add("expenses/expenses.asmx/UpdateYWFY", (f, s) -> save(f, s, "2", "ywfy", false));
        ops.add("expenses/expenses.asmx/AddRCFY", (f, s) -> save(f, s, "3", "rcfy", true));
        ops.add("expenses/expenses.asmx/UpdateRCFY", (f, s) -> save(f, s, "3", "rcfy", false));
        ops.add("expenses/expenses.asmx/DelYWFY", ExpenseOps::delete);
        ops.add("expenses/expenses.asmx/DelFile_YWFY", ExpenseOps::deleteFile);
        ops.add("expenses/expenses.asmx/Upload", ExpenseOps::upload);
        ops.add("expenses/expenses.asmx/GetTypeList", (f, s) -> Reply.ok(s.all("expense_types")));
        ops.add("expenses/expenses.asmx/GetAttendanceTypeList", (f, s) -> Reply.ok(s.all("attendance_types")));
        ops.add("Sys/Utility.asmx/GetServerTime", (f, s) -> Reply.ok(Ops.now()));
        ops.addPage("Expenses.aspx", (f, s) -> approvalPage(f, s, "1"));
        ops.addPage("ExpensesYW.aspx", (f, s) -> approvalPage(f, s, "2"));
        ops.addPage("ExpensesRC.aspx", (f, s) -> approvalPage(f, s, "3"));
        ops.addPage("ExpensesByTime.aspx", ExpenseOps::byTimePage);
        ops.addPage("Attachment.aspx", ExpenseOps::attachment);
    }

    // ---- reads -------------------------------------------------------------------------------

    /** The user's records of a kind in the date range, unused (isuse "0") or used ("1"), newest first, by page. */
    static Reply list(Map<String, String> f, Store s) {
        String isModify = "1".equals(Ops.param(f, "isuse")) ? "0" : "1";
        List<JsonObject> rows = mine(f, s, Ops.param(f, "type"), r -> Store.str(r, "IsModify").equals(isModify));
        int page = ProductCustomerOps.number(Ops.param(f, "page"), 1);
        return Reply.ok(rows.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE)
                .map(r -> out(r, s)).collect(Collectors.toList()));
    }

    /** The user's unused records of a kind in the date range (to file an approval). */
    static Reply unused(Map<String, String> f, Store s) {
        return Reply.ok(mine(f, s, Ops.param(f, "type"), r -> Store.str(r, "IsModify").equals("1")).stream()
                .map(r -> out(r, s)).collect(Collectors.toList()));
    }

    /** Per kind: the number and total of the user's records in the date range, and of those already used. */
    static Reply stat(Map<String, String> f, Store s) {
        JsonArray out = new JsonArray();
        for (String type : new String[] {"1", "2", "3"}) {
            List<JsonObject> rows = mine(f, s, type, r -> true);
            List<JsonObject> used = rows.stream().filter(r -> Store.str(r, "IsModify").equals("0"))
                    .collect(Collectors.toList());
            JsonObject o = new JsonObject();
            o.addProperty("Type", type);
            o.addProperty("Name", NAMES[Integer.parseInt(type)]);
            o.addProperty("Count", String.valueOf(rows.size()));
            o.addProperty("Amount", sum(rows).toPlainString());
            o.addProperty("UsedCount", String.valueOf(used.size()));
            o.addProperty("UsedAmount", sum(used).toPlainString());
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** Records of the kind added by UserId, dated within st..et (either may be empty), newest first. */
    static List<JsonObject> mine(Map<String, String> f, Store s, String type,
            java.util.function.Predicate<JsonObject> which) {
        String user = Ops.param(f, "UserId"), st = Ops.param(f, "st"), et = Ops.param(f, "et");
        List<JsonObject> rows = s.filter(TABLE, r -> Store.str(r, "Type").equals(type)
                && Store.str(r, "AddUser").equals(user) && within(date(r), st, et) && which.test(r));
        rows.sort(Comparator.comparing((JsonObject r) -> date(r))
                .thenComparing(r -> Long.parseLong(Store.str(r, "ID"))).reversed());
        return rows;
    }

    // ---- writes ------------------------------------------------------------------------------

    /** Adds or changes a record from the posted bean (key "ccrz" / "ywfy" / "rcfy"). */
    static Reply save(Map<String, String> f, Store s, String type, String key, boolean add) {
        JsonObject in;
        try {
            in = JsonParser.parseString(Ops.param(f, key)).getAsJsonObject();
        } catch (RuntimeException bad) {
            return Reply.fail("数据格式不正确");
        }
        String user = Store.str(in, "AddUser");
        JsonObject owner = s.find("users", "UserID", user);
        if (owner == null) {
            return Reply.fail("录入人不存在");
        }
        String error = check(type, in, s);
        if (error != null) {
            return Reply.fail(error);
        }
        String id = Store.str(in, "ID");
        if (!add) {
            JsonObject old = s.find(TABLE, "ID", id);
            if (old == null || !Store.str(old, "Type").equals(type) || !Store.str(old, "AddUser").equals(user)) {
                return Reply.fail("记录不存在");
            }
            if (!Store.str(old, "IsModify").equals("1")) {
                return Reply.fail("该记录已用于报销，不能修改");
            }
        }
        if (type.equals("1")) {
            String day = Store.str(in, "TravelDate");
            if (s.count(TABLE, r -> Store.str(r, "Type").equals("1") && Store.str(r, "AddUser").equals(user)
                    && Store.str(r, "TravelDate").equals(day) && !Store.str(r, "ID").equals(id)) > 0) {
                return Reply.fail(day + "已填写出差日志");
            }
        }
        JsonObject r = new JsonObject();
        for (String field : FIELDS[Integer.parseInt(type)]) {
            r.addProperty(field, Store.str(in, field));
        }
        r.addProperty("FYCDR", Store.str(in, "FYCDR"));
        r.addProperty("FYCDRID", Store.str(in, "FYCDRID"));
        r.addProperty("FJIDs", Store.str(in, "FJ"));
        if (add) {
            r.addProperty("Type", type);
            r.addProperty("AddUser", user);
            r.addProperty("AddUserName", Store.str(owner, "FName"));
            r.addProperty("AddTime", Ops.now());
            r.addProperty("IsModify", "1");
            r.addProperty("Number", "");
            s.insert(TABLE, r);
        } else {
            s.update(TABLE, o -> Store.str(o, "ID").equals(id), o -> {
                for (Map.Entry<String, JsonElement> e : r.entrySet()) o.add(e.getKey(), e.getValue());
            });
        }
        return Reply.ok("保存成功");
    }

    /** The rules a record must keep; null when it does. */
    static String check(String type, JsonObject in, Store s) {
        String day = Store.str(in, type.equals("1") ? "TravelDate" : "ExpensesDate");
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return "请选择日期";
        }
        for (String field : AMOUNTS[Integer.parseInt(type)]) {
            if (!Store.str(in, field).isEmpty() && money(Store.str(in, field)) == null) {
                return "金额格式不正确：" + Store.str(in, field);
            }
        }
        if (type.equals("1")) {
            if (Store.str(in, "WorkInfo").trim().isEmpty()) {
                return "请填写工作内容";
            }
            if (amount(in, "CCBZ").compareTo(new BigDecimal(80)) > 0) {
                return "出差补助金额不能超过80元";
            }
        } else if (type.equals("2")) {
            if (s.find("expense_types", "Name", Store.str(in, "ExpensesType")) == null) {
                return "请选择费用项目";
            }
            if (amount(in, "FYJE").signum() <= 0) {
                return "请填写费用金额";
            }
        } else if (total(in, "3").signum() <= 0) {
            return "请至少填写一项费用";
        }
        return null;
    }

    /** Deletes an unused record and its attachments. */
    static Reply delete(Map<String, String> f, Store s) {
        String id = Ops.param(f, "id");
        JsonObject r = s.find(TABLE, "ID", id);
        if (r == null || !Store.str(r, "Type").equals(Ops.param(f, "type"))) {
            return Reply.fail("记录不存在");
        }
        if (!Store.str(r, "IsModify").equals("1")) {
            return Reply.fail("该记录已用于报销，不能删除");
        }
        s.delete(TABLE, o -> Store.str(o, "ID").equals(id));
        for (String fj : ids(Store.str(r, "FJIDs"))) {
            s.delete("uploads", o -> Store.str(o, "ID").equals(fj));
        }
        return Reply.ok("删除成功");
    }

    /** Takes one attachment off a record (the app sends type "1" for every kind, so the record goes by ID). */
    static Reply deleteFile(Map<String, String> f, Store s) {
        String id = Ops.param(f, "ID"), fj = Ops.param(f, "FJID");
        JsonObject r = s.find(TABLE, "ID", id);
        if (r == null || !ids(Store.str(r, "FJIDs")).contains(fj)) {
            return Reply.fail("附件不存在");
        }
        if (!Store.str(r, "IsModify").equals("1")) {
            return Reply.fail("该记录已用于报销，不能修改");
        }
        List<String> left = ids(Store.str(r, "FJIDs"));
        left.remove(fj);
        s.update(TABLE, o -> Store.str(o, "ID").equals(id), o -> o.addProperty("FJIDs", String.join(",", left)));
        s.delete("uploads", o -> Store.str(o, "ID").equals(fj));
        return Reply.ok("删除成功");
    }

    /** Stores the posted files (Files = [{Type, Name, File: base64}]); answers the new id (ids joined by ","). */
    static Reply upload(Map<String, String> f, Store s) {
        List<String> made = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(Ops.param(f, "Files")).getAsJsonArray()) {
            JsonObject file = e.getAsJsonObject();
            String data = Store.str(file, "File");
            try {
                if (data.isEmpty() || Base64.getDecoder().decode(data).length == 0) {
                    return Reply.fail("文件内容为空：" + Store.str(file, "Name"));
                }
            } catch (IllegalArgumentException bad) {
                return Reply.fail("文件内容无法读取：" + Store.str(file, "Name"));
            }
            made.add(keep(s, Store.str(file, "Name"), Store.str(file, "Type"), Ops.param(f, "FQRID"), data));
        }
        return Reply.ok(String.join(",", made));
    }

    /** Stores one file (base64 content); answers its id. */
    static String keep(Store s, String name, String type, String user, String data) {
        JsonObject r = new JsonObject();
        r.addProperty("Name", name);
        r.addProperty("Type", type);
        r.addProperty("FQRID", user);
        r.addProperty("File", data);
        return Store.str(s.insert("uploads", r), "ID");
    }

    // ---- pages -------------------------------------------------------------------------------

    /** The records of kind type that approval num took, as a table with their total. */
    static Reply approvalPage(Map<String, String> f, Store s, String type) {
        String num = Ops.param(f, "num");
        JsonObject a = s.find("approvals", "Number", num);
        if (a == null) {
            return Reply.raw(404, "text/html; charset=utf-8", html("报销单", "<p>审批 " + esc(num) + " 不存在</p>"));
        }
        List<JsonObject> rows = s.filter(TABLE, r -> Store.str(r, "Type").equals(type)
                && Store.str(r, "Number").equals(num));
        rows.sort(Comparator.comparing(ExpenseOps::date));
        String head = "<p>审批号：" + esc(num) + "　报销人：" + esc(Store.str(a, "FQRName")) + "　提交时间："
                + esc(Store.str(a, "FQSJ")) + "</p>";
        return Reply.raw(200, "text/html; charset=utf-8", html(NAMES[Integer.parseInt(type)] + "报销单",
                head + table(type, rows)));
    }

    /** A user's travel logs dated st..et with every cost, and their total (出差费用明细表). */
    static Reply byTimePage(Map<String, String> f, Store s) {
        String user = Ops.param(f, "userid"), st = Ops.param(f, "st"), et = Ops.param(f, "et");
        JsonObject u = s.find("users", "UserID", user);
        List<JsonObject> rows = s.filter(TABLE, r -> Store.str(r, "Type").equals("1")
                && Store.str(r, "AddUser").equals(user) && within(date(r), st, et));
        rows.sort(Comparator.comparing(ExpenseOps::date));
        String head = "<p>姓名：" + esc(Store.str(u, "FName")) + "　日期：" + esc(st) + " 至 " + esc(et) + "</p>";
        return Reply.raw(200, "text/html; charset=utf-8", html("出差费用明细表", head + table("1", rows)));
    }

    /** An uploaded file's bytes. */
    static Reply attachment(Map<String, String> f, Store s) {
        JsonObject r = s.find("uploads", "ID", Ops.param(f, "id"));
        if (r == null) {
            return Reply.raw(404, "text/plain; charset=utf-8", "no such file");
        }
        String name = Store.str(r, "Name").toLowerCase();
        String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        return Reply.file(type, Base64.getDecoder().decode(Store.str(r, "File")));
    }

    static final String[][] COLUMNS = {
        {},
        {"TravelDate", "日期", "TravelPlace", "出差地点", "CCXL", "出差线路", "WorkInfo", "工作内容", "CCF", "乘车费",
            "ZSF", "住宿费", "GLF", "过路费", "DHF", "电话费", "BGF", "办公费", "CCBZ", "出差补助", "YB", "加油费",
            "CB", "车补", "QTFY", "其他"},
        {"ExpensesDate", "日期", "ExpensesType", "费用项目", "FYWD", "网点", "FYCP", "产品", "Remark", "备注",
            "FYJE", "金额"},
        {"ExpensesDate", "日期", "YF", "运费", "ZXF", "装卸费", "ZJ", "租金", "SDF", "水电费", "LJ", "礼金",
            "WPLWF", "外聘劳务费", "QT", "其他", "FYSM", "费用说明"}};

    static String table(String type, List<JsonObject> rows) {
        String[] cols = COLUMNS[Integer.parseInt(type)];
        StringBuilder b = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr>");
        for (int i = 1; i < cols.length; i += 2) b.append("<th>").append(cols[i]).append("</th>");
        b.append("<th>合计</th></tr>");
        for (JsonObject r : rows) {
            b.append("<tr>");
            for (int i = 0; i < cols.length; i += 2) b.append("<td>").append(esc(Store.str(r, cols[i]))).append("</td>");
            b.append("<td>").append(total(r, type).toPlainString()).append("</td></tr>");
        }
        b.append("<tr><td colspan=\"").append(cols.length / 2).append("\">共").append(rows.size())
                .append("条</td><td>").append(sum(rows).toPlainString()).append("</td></tr></table>");
        return b.toString();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A record as the app reads it: every field of its kind present, FJ as JSON text of its files. */
    static JsonObject out(JsonObject r, Store s) {
        JsonObject o = new JsonObject();
        for (String field : COMMON) o.addProperty(field, Store.str(r, field));
        for (String field : FIELDS[Integer.parseInt(Store.str(r, "Type"))]) o.addProperty(field, Store.str(r, field));
        JsonArray files = new JsonArray();
        for (String id : ids(Store.str(r, "FJIDs"))) {
            JsonObject up = s.find("uploads", "ID", id);
            if (up == null) continue;
            JsonObject file = new JsonObject();
            file.addProperty("ID", id);
            file.addProperty("Name", Store.str(up, "Name"));
            file.addProperty("Url", url(s, id));
            files.add(file);
        }
        o.addProperty("FJ", files.size() == 0 ? "" : Reply.GSON.toJson(files));
        return o;
    }

    /** Where the app downloads an uploaded file. */
    static String url(Store s, String id) {
        return s.baseUrl() + StubServer.PAGES + "Attachment.aspx?id=" + id;
    }

    static String date(JsonObject r) {
        return Store.str(r, Store.str(r, "Type").equals("1") ? "TravelDate" : "ExpensesDate");
    }

    static boolean within(String day, String st, String et) {
        return (st.isEmpty() || day.compareTo(st) >= 0) && (et.isEmpty() || day.compareTo(et) <= 0);
    }

    static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String id : list.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BigDecimal amount(JsonObject r, String field) {
        BigDecimal v = money(Store.str(r, field));
        return v == null ? BigDecimal.ZERO : v;
    }

    /** The total of a record: the sum of its kind's amounts. */
    static BigDecimal total(JsonObject r, String type) {
        BigDecimal t = BigDecimal.ZERO;
        for (String field : AMOUNTS[Integer.parseInt(type)]) t = t.add(amount(r, field));
        return t;
    }

    static BigDecimal sum(List<JsonObject> rows) {
        BigDecimal t = BigDecimal.ZERO;
        for (JsonObject r : rows) t = t.add(total(r, Store.str(r, "Type")));
        return t;
    }

}
