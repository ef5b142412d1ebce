// Stand-in for the company's web service (for runs and tests): the daily plan (早计划) and evening summary (晚总结),
// and the plan-completion queries. SavePlanInfo keeps one record per user and day in "plans" (the posted PlanInfo
// with the day, the time the plan and the summary were first reported); GetPlanInfo answers that record or a new
// plan for today. The queries count reporters and sum targets and completions of the stored records by day
// (or date range), person, department, region ("plan_regions") and account ("plan_accounts").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

public final class PlanOps {

    private PlanOps() { }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Minutes after reporting during which a plan or summary may still be changed. */
    static final int EDIT_MINUTES = 5;
    static final String LOCKED = "上报5分钟后不可编辑";

    public static void register(Ops ops) {
        ops.add("Plan/PlanInfo.asmx/GetPlanInfo", PlanOps::getPlanInfo);
        ops.add("Plan/PlanInfo.asmx/SavePlanInfo", PlanOps::savePlanInfo);
        ops.add("Plan/PlanSearch.asmx/GetAccountDqList", PlanOps::accountDqList);
        ops.add("Plan/PlanSearch.asmx/PlanSearchKS", PlanOps::searchKS);
        ops.add("Plan/PlanSearch.asmx/PlanSearchAll", PlanOps::searchAll);
        ops.add("Plan/PlanSearch.asmx/PlanSearchDQJL", PlanOps::searchDQJL);
        ops.add("Plan/PlanSearch.asmx/PlanSearchGQ", PlanOps::searchGQ);
        ops.add("Plan/PlanSearch.asmx/PlanSearchZJL", PlanOps::searchZJL);
        ops.add("Plan/PlanSearch.asmx/PlanSearchZC", PlanOps::searchZC);
        ops.add("Plan/PlanSort.asmx/PlanSortDQ", (f, s) -> sort(f, s, false));
        ops.add("Plan/PlanSort.asmx/PlanSortKS", (f, s) -> sort(f, s, true));
    }

    // ---- the plan of a day -------------------------------------------------------------------

    /** Today's plan of the user; TYPE "1" (早计划) or "2" (晚总结) decides which report time locks it. */
    static Reply getPlanInfo(Map<String, String> f, Store s) {
        JsonObject user = s.find("users", "UserID", Ops.param(f, "UserID"));
        if (user == null) return Reply.fail("用户不存在");
        String userId = Store.str(user, "UserID"), account = Ops.param(f, "AccountID");
        String today = LocalDate.now().toString();
        JsonObject record = record(s, userId, today);
        JsonObject plan;
        if (record != null) {
            plan = record.getAsJsonObject("PlanInfo");
        } else {
            plan = new JsonObject();
            JsonObject month = new JsonObject(), day = new JsonObject();
            JsonObject last = lastOfMonth(s, userId, today);
            month.add("Target", value(last == null ? "" : monthValue(last, "Target")));
            month.add("Completion", value(last == null ? "" : monthValue(last, "Completion")));
            plan.add("MonthPlan", month);
            day.add("Target", value(""));
            day.add("Completion", value(""));
            day.addProperty("WorkA1", "");
            day.addProperty("WorkLog", "");
            day.add("PlanDayProductList", new JsonArray());
            JsonArray tasks = new JsonArray();
            for (JsonObject t : s.findAll("plan_tasks", "AccountID", account)) {
                JsonObject task = new JsonObject();
                task.addProperty("TaskName", Store.str(t, "TaskName"));
                task.addProperty("IsNeedTarget", Store.str(t, "IsNeedTarget"));
                task.addProperty("Target", "");
                task.addProperty("Completion", "");
                tasks.add(task);
            }
            day.add("PlanDayTaskList", tasks);
            plan.add("DayPlan", day);
        }
        normalize(plan);
        plan.addProperty("CcjTarget", Store.str(s.find("plan_accounts", "AccountID", account), "CcjTarget"));
        JsonObject month = plan.getAsJsonObject("MonthPlan");
        month.addProperty("IsShow", "1");
        // the month target is set once a month: after an earlier day of the month holds one, it is fixed
        JsonObject earlier = lastOfMonth(s, userId, today);
        month.getAsJsonObject("Target").addProperty("IsReadonly",
                earlier != null && !monthValue(earlier, "Target").isEmpty() ? "1" : "0");
        month.getAsJsonObject("Completion").addProperty("IsShow", "1");
        month.getAsJsonObject("Completion").addProperty("IsReadonly", "0");
        String reported = record == null ? "" : Store.str(record, "2".equals(Ops.param(f, "type")) ? "SummaryTime" : "PlanTime");
        plan.getAsJsonObject("DayPlan").addProperty("IsReadonly", locked(reported) ? "1" : "0");
        return Reply.ok(plan);
    }

    /** Stores the posted plan as the user's record of today (one per day); the first report times are kept. */
    static Reply savePlanInfo(Map<String, String> f, Store s) {
        JsonObject user = s.find("users", "UserID", Ops.param(f, "UserID"));
        if (user == null) return Reply.fail("用户不存在");
        JsonObject plan;
        try {
            plan = JsonParser.parseString(Ops.param(f, "jsonplaninfo")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.fail("计划数据格式错误");
        }
        String userId = Store.str(user, "UserID");
        String today = LocalDate.now().toString(), now = LocalDateTime.now().format(TIME);
        JsonObject old = record(s, userId, today);
        if (old != null && locked(Store.str(old, "SummaryTime"))) return Reply.fail(LOCKED);
        normalize(plan);
        JsonObject day = plan.getAsJsonObject("DayPlan");
        boolean summary = !Store.str(day.getAsJsonObject("Completion"), "Value").isEmpty()
                || !Store.str(day, "WorkLog").isEmpty();
        JsonObject r = new JsonObject();
        r.addProperty("UserID", userId);
        r.addProperty("UserName", Store.str(user, "FName"));
        r.addProperty("AccountID", Ops.param(f, "AccountID"));
        r.addProperty("FDepartmentID", Ops.param(f, "FDepartmentID"));
        r.addProperty("Day", today);
        r.addProperty("PlanTime", old == null ? now : Store.str(old, "PlanTime"));
        String summaryTime = old == null ? "" : Store.str(old, "SummaryTime");
        r.addProperty("SummaryTime", summaryTime.isEmpty() && summary ? now : summaryTime);
        r.add("PlanInfo", plan);
        if (old == null) {
            s.insert("plans", r);
        } else {
            s.update("plans", p -> Store.str(p, "ID").equals(Store.str(old, "ID")), p -> {
                for (Map.Entry<String, JsonElement> e : r.entrySet()) p.add(e.getKey(), e.getValue().deepCopy());
            });
        }
        return Reply.ok("保存成功");
    }

    static JsonObject record(Store s, String userId, String day) {
        List<JsonObject> rows = s.filter("plans", p -> Store.str(p, "UserID").equals(userId) && Store.str(p, "Day").equals(day));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The user's latest record of the same month before the day, or null. */
    static JsonObject lastOfMonth(Store s, String userId, String day) {
        JsonObject last = null;
        for (JsonObject p : s.findAll("plans", "UserID", userId)) {
            String d = Store.str(p, "Day");
            if (d.startsWith(day.substring(0, 7)) && d.compareTo(day) < 0
                    && (last == null || d.compareTo(Store.str(last, "Day")) > 0)) last = p;
        }
        return last;
    }

    static String monthValue(JsonObject record, String which) {
        return Store.str(record.getAsJsonObject("PlanInfo").getAsJsonObject("MonthPlan").getAsJsonObject(which), "Value");
    }

    /** Reported more than EDIT_MINUTES ago. */
    static boolean locked(String reportTime) {
        return !reportTime.isEmpty()
                && LocalDateTime.parse(reportTime, TIME).isBefore(LocalDateTime.now().minusMinutes(EDIT_MINUTES));
    }

    static JsonObject value(String v) {
        JsonObject o = new JsonObject();
        o.addProperty("Value", v);
        return o;
    }

    /** Fills what the screens compare or show (no nulls), and computes the completion rates. */
    static void normalize(JsonObject plan) {
        for (String part : new String[] { "MonthPlan", "DayPlan" }) {
            JsonObject p = object(plan, part);
            for (String v : new String[] { "Target", "Completion", "Percent" }) {
                JsonObject o = object(p, v);
                for (String k : new String[] { "Value", "IsReadonly", "IsShow" }) text(o, k, k.equals("IsShow") ? "1" : k.equals("Value") ? "" : "0");
            }
            text(p, "IsShow", "1");
            text(p, "IsReadonly", "0");
            p.getAsJsonObject("Percent").addProperty("Value",
                    percent(Store.str(p.getAsJsonObject("Completion"), "Value"), Store.str(p.getAsJsonObject("Target"), "Value")));
        }
        JsonObject day = plan.getAsJsonObject("DayPlan");
        text(day, "WorkA1", "");
        text(day, "WorkLog", "");
        // a product added in the evening has no target: it counts as target 0
        for (JsonObject p : list(day, "PlanDayProductList")) {
            for (String k : new String[] { "ProductID", "ProductName", "ProductFullName", "ProductFullNumber", "ProductNumber", "Completion" }) text(p, k, "");
            text(p, "Target", "0");
        }
        for (JsonObject t : list(day, "PlanDayTaskList")) {
            for (String k : new String[] { "TaskName", "Target", "Completion" }) text(t, k, "");
            text(t, "IsNeedTarget", "0");
        }
    }

    static JsonObject object(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static void text(JsonObject o, String k, String otherwise) {
        if (!o.has(k) || o.get(k).isJsonNull()) o.addProperty(k, otherwise);
    }

    static List<JsonObject> list(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsJsonObject());
        return out;
    }

    // ---- organisation ------------------------------------------------------------------------

    static Reply accountDqList(Map<String, String> f, Store s) {
        JsonArray out = new JsonArray();
        for (JsonObject a : s.all("plan_accounts")) {
            JsonObject o = new JsonObject();
            o.addProperty("AccountID", Store.str(a, "AccountID"));
            o.addProperty("AccountName", Store.str(a, "AccountName"));
            JsonArray dqs = new JsonArray();
            for (JsonObject r : s.findAll("plan_regions", "AccountID", Store.str(a, "AccountID"))) {
                JsonObject dq = new JsonObject();
                dq.addProperty("ID", Store.str(r, "DqID"));
                dq.addProperty("Name", Store.str(r, "Name"));
                dqs.add(dq);
            }
            o.add("DqList", dqs);
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** Department ids of a region. */
    static Set<String> departments(JsonObject region) {
        Set<String> ids = new TreeSet<>();
        for (JsonElement d : region.getAsJsonArray("Departments")) ids.add(Store.str(d.getAsJsonObject(), "ID"));
        return ids;
    }

    /** The region that holds the user's department, or null. */
    static JsonObject regionOf(Store s, JsonObject user) {
        String dept = Store.str(user, "FDepartmentID");
        for (JsonObject r : s.all("plan_regions")) if (departments(r).contains(dept)) return r;
        return null;
    }

    /** Records of the account (all accounts when null) from day to end, whose department passes. */
    static List<JsonObject> records(Store s, String account, String day, String end, Predicate<String> dept) {
        return s.filter("plans", p -> (account == null || Store.str(p, "AccountID").equals(account))
                && Store.str(p, "Day").compareTo(day) >= 0 && Store.str(p, "Day").compareTo(end) <= 0
                && dept.test(Store.str(p, "FDepartmentID")));
    }

    // ---- sums --------------------------------------------------------------------------------

    /** Reporters counted as persons: with a plan (AddTargetCount), with a summary (AddCompletionCount). */
    static void counts(JsonObject out, List<JsonObject> records) {
        Set<String> plan = new TreeSet<>(), summary = new TreeSet<>();
        for (JsonObject r : records) {
            plan.add(Store.str(r, "UserID"));
            if (!Store.str(r, "SummaryTime").isEmpty()) summary.add(Store.str(r, "UserID"));
        }
        out.addProperty("AddTargetCount", String.valueOf(plan.size()));
        out.addProperty("AddCompletionCount", String.valueOf(summary.size()));
    }

    static JsonObject field(String name, double target, double completion) {
        JsonObject o = new JsonObject();
        o.addProperty("Name", name);
        o.addProperty("Target", number(target));
        o.addProperty("Completion", number(completion));
        return o;
    }

    static JsonObject dayPlan(JsonObject record) {
        return record.getAsJsonObject("PlanInfo").getAsJsonObject("DayPlan");
    }

    /** Day targets and completions summed over the records. */
    static JsonObject daySum(String name, List<JsonObject> records) {
        double t = 0, c = 0;
        for (JsonObject r : records) {
            t += num(Store.str(dayPlan(r).getAsJsonObject("Target"), "Value"));
            c += num(Store.str(dayPlan(r).getAsJsonObject("Completion"), "Value"));
        }
        return field(name, t, c);
    }

    /** Month targets and completions: each person's latest record counts once. */
    static JsonObject monthSum(String name, List<JsonObject> records) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject r : records) {
            JsonObject l = latest.get(Store.str(r, "UserID"));
            if (l == null || Store.str(r, "Day").compareTo(Store.str(l, "Day")) > 0) latest.put(Store.str(r, "UserID"), r);
        }
        double t = 0, c = 0;
        for (JsonObject r : latest.values()) {
            t += num(monthValue(r, "Target"));
            c += num(monthValue(r, "Completion"));
        }
        return field(name, t, c);
    }

    /** Product (ProductName) or task (TaskName) rows summed by name, in order of first appearance. */
    static JsonArray rows(List<JsonObject> records, String list, String nameKey) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (JsonObject r : records) {
            for (JsonElement e : dayPlan(r).getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                double[] v = sums.computeIfAbsent(Store.str(o, nameKey), k -> new double[2]);
                v[0] += num(Store.str(o, "Target"));
                v[1] += num(Store.str(o, "Completion"));
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, double[]> e : sums.entrySet()) out.add(field(e.getKey(), e.getValue()[0], e.getValue()[1]));
        return out;
    }

    static void productsAndTasks(JsonObject out, List<JsonObject> records) {
        out.add("ProductList", rows(records, "PlanDayProductList", "ProductName"));
        out.add("TaskList", rows(records, "PlanDayTaskList", "TaskName"));
    }

    // ---- queries -----------------------------------------------------------------------------

    /** 区日目标明细: the people of the user's department on the day. */
    static Reply searchKS(Map<String, String> f, Store s) {
        JsonObject user = s.find("users", "UserID", Ops.param(f, "UserID"));
        if (user == null) return Reply.fail("用户不存在");
        String dept = Store.str(user, "FDepartmentID");
        return people(s, Ops.param(f, "AccountID"), Ops.param(f, "day"), dept::equals);
    }

    /** 全员查询: the people of the chosen account and region (all its regions when DqID is empty) on the day. */
    static Reply searchAll(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), dq = Ops.param(f, "DqID");
        Set<String> depts = new TreeSet<>();
        for (JsonObject r : s.findAll("plan_regions", "AccountID", account)) {
            if (dq.isEmpty() || Store.str(r, "DqID").equals(dq)) depts.addAll(departments(r));
        }
        return people(s, account, Ops.param(f, "day"), depts::contains);
    }

    /** One row per person of the departments: reported or not, day target and completion, plan and log. */
    static Reply people(Store s, String account, String day, Predicate<String> dept) {
        if (day.isEmpty()) return Reply.fail("请选择日期");
        JsonArray rows = new JsonArray();
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject u : s.filter("users", u -> Store.str(u, "AccountID").equals(account) && dept.test(Store.str(u, "FDepartmentID")))) {
            JsonObject r = record(s, Store.str(u, "UserID"), day);
            JsonObject row = new JsonObject();
            row.addProperty("UserName", Store.str(u, "FName"));
            row.addProperty("DepartmentName", Store.str(u, "FDepartmentName"));
            row.addProperty("IsAddTarget", r == null ? "0" : "1");
            row.addProperty("IsAddCompletion", r == null || Store.str(r, "SummaryTime").isEmpty() ? "0" : "1");
            JsonObject d = r == null ? null : dayPlan(r);
            row.addProperty("Target", d == null ? "" : Store.str(d.getAsJsonObject("Target"), "Value"));
            row.addProperty("Completion", d == null ? "" : Store.str(d.getAsJsonObject("Completion"), "Value"));
            row.addProperty("Percent", d == null ? "" : Store.str(d.getAsJsonObject("Percent"), "Value"));
            row.addProperty("WorkA1", d == null ? "" : Store.str(d, "WorkA1"));
            row.addProperty("WorkLog", d == null ? "" : Store.str(d, "WorkLog"));
            rows.add(row);
            if (r != null) records.add(r);
        }
        JsonObject out = new JsonObject();
        counts(out, records);
        out.addProperty("UserList", Reply.GSON.toJson(rows));
        return Reply.ok(out);
    }

    /** 大区查询: the user's region on the day. */
    static Reply searchDQJL(Map<String, String> f, Store s) {
        JsonObject user = s.find("users", "UserID", Ops.param(f, "UserID"));
        if (user == null) return Reply.fail("用户不存在");
        JsonObject region = regionOf(s, user);
        if (region == null) return Reply.fail("您的部门不属于任何大区");
        String day = Ops.param(f, "day");
        if (day.isEmpty()) return Reply.fail("请选择日期");
        Set<String> depts = departments(region);
        List<JsonObject> records = records(s, Store.str(region, "AccountID"), day, day, depts::contains);
        JsonObject out = new JsonObject();
        counts(out, records);
        out.add("MonthPlan", monthSum("月目标", records));
        out.add("DayPlan", daySum("日目标", records));
        productsAndTasks(out, records);
        return Reply.ok(out);
    }

    /** 各区日目标明细: every region of the account on the day. */
    static Reply searchGQ(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), day = Ops.param(f, "day");
        if (day.isEmpty()) return Reply.fail("请选择日期");
        JsonArray dqs = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject region : s.findAll("plan_regions", "AccountID", account)) {
            Set<String> depts = departments(region);
            List<JsonObject> records = records(s, account, day, day, depts::contains);
            all.addAll(records);
            JsonObject dq = new JsonObject();
            dq.addProperty("Name", Store.str(region, "Name"));
            counts(dq, records);
            dq.add("DayPlan", daySum("日目标", records));
            productsAndTasks(dq, records);
            dqs.add(dq);
        }
        JsonObject out = new JsonObject();
        counts(out, all);
        out.add("DqList", dqs);
        return Reply.ok(out);
    }

    /** 总经理查询: the account from day to endday. */
    static Reply searchZJL(Map<String, String> f, Store s) {
        String day = Ops.param(f, "day"), end = Ops.param(f, "endday");
        Reply wrong = range(day, end);
        if (wrong != null) return wrong;
        List<JsonObject> records = records(s, Ops.param(f, "AccountID"), day, end, d -> true);
        JsonObject out = new JsonObject();
        counts(out, records);
        out.add("MonthPlan", monthSum("月目标", records));
        out.add("DayPlan", daySum("日目标", records));
        productsAndTasks(out, records);
        return Reply.ok(out);
    }

    /** 总裁查询: the whole group from day to endday, month and day plans per account. */
    static Reply searchZC(Map<String, String> f, Store s) {
        String day = Ops.param(f, "day"), end = Ops.param(f, "endday");
        Reply wrong = range(day, end);
        if (wrong != null) return wrong;
        List<JsonObject> records = records(s, null, day, end, d -> true);
        JsonObject out = new JsonObject();
        counts(out, records);
        JsonArray months = new JsonArray(), days = new JsonArray();
        for (JsonObject a : s.all("plan_accounts")) {
            String id = Store.str(a, "AccountID");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject r : records) if (Store.str(r, "AccountID").equals(id)) mine.add(r);
            months.add(monthSum(Store.str(a, "AccountName"), mine));
            days.add(daySum(Store.str(a, "AccountName"), mine));
        }
        out.add("MonthPlanList", months);
        out.add("DayPlanList", days);
        productsAndTasks(out, records);
        return Reply.ok(out);
    }

    static Reply range(String day, String end) {
        if (day.isEmpty() || end.isEmpty()) return Reply.fail("请选择日期");
        if (day.compareTo(end) > 0) return Reply.fail("开始日期不能晚于结束日期");
        return null;
    }

    /** 各区日目标达成 / 科室排行: regions (or departments) of the account on the day, best completion rate first. */
    static Reply sort(Map<String, String> f, Store s, boolean byDepartment) {
        String account = Ops.param(f, "AccountID"), day = Ops.param(f, "day");
        if (day.isEmpty()) return Reply.fail("请选择日期");
        List<JsonObject> items = new ArrayList<>(), all = new ArrayList<>();
        for (JsonObject region : s.findAll("plan_regions", "AccountID", account)) {
            if (byDepartment) {
                for (JsonElement d : region.getAsJsonArray("Departments")) {
                    String id = Store.str(d.getAsJsonObject(), "ID");
                    List<JsonObject> records = records(s, account, day, day, id::equals);
                    all.addAll(records);
                    items.add(daySum(Store.str(d.getAsJsonObject(), "Name"), records));
                }
            } else {
                Set<String> depts = departments(region);
                List<JsonObject> records = records(s, account, day, day, depts::contains);
                all.addAll(records);
                items.add(daySum(Store.str(region, "Name"), records));
            }
        }
        items.sort((a, b) -> Double.compare(rate(b), rate(a)));
        JsonArray sorted = new JsonArray();
        for (JsonObject item : items) {
            item.addProperty("Sort", String.valueOf(sorted.size() + 1));
            item.addProperty("Percent", percent(Store.str(item, "Completion"), Store.str(item, "Target")));
            sorted.add(item);
        }
        JsonObject total = daySum("", all), out = new JsonObject();
        counts(out, all);
        out.addProperty("Target", Store.str(total, "Target"));
        out.addProperty("Completion", Store.str(total, "Completion"));
        out.addProperty("SortList", Reply.GSON.toJson(sorted));
        return Reply.ok(out);
    }

    // ---- numbers -----------------------------------------------------------------------------

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static double rate(JsonObject item) {
        double t = num(Store.str(item, "Target"));
        return t > 0 ? num(Store.str(item, "Completion")) / t : 0;
    }

    /** Completion as a whole percentage of the target ("0%" without a target). */
    static String percent(String completion, String target) {
        double t = num(target);
        return (t > 0 ? Math.round(num(completion) * 100 / t) : 0) + "%";
    }
}
