// Stand-in for the company's web service (for runs and tests): the registry of operations.
// An operation is named by the path after /V5.4/json/, e.g. "Staff/Staff.asmx/Login".
// Each module file has a static register(Ops) that adds its operations; registerAll calls them all.
// To add a module: write XxxOps.java with register(Ops ops) { ops.add("Svc/Svc.asmx/Op", XxxOps::op); }
// and add one line "XxxOps.register(ops);" to registerAll below.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class Ops {

    /** One operation: gets the decoded form (keys upper case, looked up case-insensitively) and the store. */
    @FunctionalInterface
    public interface Op {
        Reply handle(Map<String, String> form, Store store) throws Exception;
    }

    private final Map<String, Op> byPath = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Op> pages = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Every operation of the stand-in server. */
    public static Ops all() {
        Ops ops = new Ops();
        registerAll(ops);
        return ops;
    }

    private static void registerAll(Ops ops) {
        // base: login, system config values, feedback
        LoginOps.register(ops);
        SystemOps.register(ops);
        ProductCustomerOps.register(ops);

        ExpenseOps.register(ops);
        CoordinationOps.register(ops);
        K3OrderOps.register(ops);
        K3QueryOps.register(ops);
        OutletRetailerOps.register(ops);
        RetailerFlowOps.register(ops);
        FarmerOps.register(ops);
        MeetingOps.register(ops);
        FarmerRecordOps.register(ops);
        LogisticsOps.register(ops);
        SmsOps.register(ops);
        PrizeOps.register(ops);
        PlanOps.register(ops);
        ZbzsOps.register(ops);
        QydaOps.register(ops);
        StartOps.register(ops);
    }

    /** Adds an operation; a path registered twice is a mistake and fails at start. */
    public void add(String path, Op op) {
        if (byPath.putIfAbsent(path, op) != null) {
            throw new IllegalStateException("operation registered twice: " + path);
        }
    }

    /** Adds a web page, named as after /V5.4/ (e.g. "Expenses.aspx"); its form holds the query's parameters. */
    public void addPage(String name, Op page) {
        if (pages.putIfAbsent(name, page) != null) {
            throw new IllegalStateException("page registered twice: " + name);
        }
    }

    /** The page of that name, or null. */
    public Op page(String name) {
        return pages.get(name);
    }

    /** The operation for a path (case-insensitive, as the web service's routes are), or null. */
    public Op get(String path) {
        return byPath.get(path);
    }

    public Set<String> paths() {
        return Collections.unmodifiableSet(byPath.keySet());
    }

    /** The current time as the stored records keep it. */
    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A form value, "" when absent (keys match case-insensitively: "ConfigKey" finds CONFIGKEY). */
    public static String param(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }
}
