// Stand-in for the company's web service (for runs and tests): the lists of farmer meetings (农民会) and of
// big meetings (势能大会) by outlet and dates, with their counts; a big meeting from start to end; the list of
// referral cards (转介绍表). Tables (see FarmerOps): "meetings", "purchases", "farmers", "referrals".
// A big meeting is a "meetings" row with MeetingType "1", its outlet (WangDianID), the retailers asked
// (RetailerIDs), the ones whose purchase counts are confirmed (ConfirmedRetailerIDs) and its starter
// (AddUserId, the only one who may end it); its attendees are the "purchases" with its MeetingID.
// An outlet WangDianID "" (or "0") stands for all the outlets the user (UserId) looks after.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MeetingOps {

    private MeetingOps() { }

    public static void register(Ops ops) {
        ops.add("FarmerRecords/Farmer.asmx/GetMeetingList_WD", MeetingOps::meetingList);
        ops.add("FarmerRecords/Farmer.asmx/AddFarmerBigMeeting", MeetingOps::addBigMeeting);
        ops.add("FarmerRecords/Farmer.asmx/GetBigMeetingList_WD", MeetingOps::bigMeetingList);
        ops.add("FarmerRecords/Farmer.asmx/GetBigMeetingRetailerList_WD", MeetingOps::bigMeetingRetailers);
        ops.add("FarmerRecords/Farmer.asmx/EndFarmerBigMeeting", MeetingOps::endBigMeeting);
        ops.add("FarmerRecords/Farmer.asmx/GetBigMeetingInfo", MeetingOps::bigMeetingInfo);
        ops.add("FarmerRecords/Farmer.asmx/ConfirmFarmerBigMeetingBuyCount", MeetingOps::confirmBuyCounts);
        ops.add("FarmerRecords/Farmer.asmx/GetIntroducList", MeetingOps::referralList);
    }

    /** The outlets asked for: WangDianID, or all the user's when it is "" or "0". */
    static Set<String> outlets(Store s, Map<String, String> f) {
        String wd = Ops.param(f, "WangDianID");
        Set<String> out = new HashSet<>();
        if (!wd.isEmpty() && !wd.equals("0")) {
            out.add(wd);
            return out;
        }
        String account = FarmerOps.account(f), user = Ops.param(f, "UserId");
        for (JsonObject o : s.filter("outlets", o -> Store.str(o, "AccountID").equals(account) && OutletRetailerOps.managedBy(o, user))) {
            out.add(Store.str(o, "FItemID"));
        }
        return out;
    }

    // ---- farmer meetings --------------------------------------------------------------------------

    /** The farmer meetings of the outlets (and retailer, if given) begun in the dates, newest first, with totals. */
    static Reply meetingList(Map<String, String> f, Store s) {
        Set<String> outlets = outlets(s, f);
        String retailer = Ops.param(f, "RetailerID");
        List<JsonObject> rows = s.filter("meetings", m -> Store.str(m, "AccountID").equals(FarmerOps.account(f))
                && Store.str(m, "MeetingType").equals("2") && outlets.contains(Store.str(m, "WangDianID"))
                && (retailer.isEmpty() || Store.str(m, "RetailerID").equals(retailer)) && RetailerFlowOps.inDates(Store.str(m, "AddTime"), f));
        rows.sort(FarmerOps.NEWEST);
        JsonArray list = new JsonArray();
        int farmers = 0, mu = 0, bags = 0;
        for (JsonObject m : rows) {
            JsonObject v = FarmerOps.meetingView(s, m);
            list.add(v);
            farmers += v.getAsJsonArray("lstFarmer").size();
            mu += FarmerOps.number(v, "AllMu");
            bags += FarmerOps.number(v, "AllConvertBagCount");
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("MeetingCount", String.valueOf(rows.size()));
        stat.addProperty("FarmerCount", String.valueOf(farmers));
        stat.addProperty("BuyCount", bags);
        stat.addProperty("MuCount", String.valueOf(mu));
        stat.add("lstMeeting", list);
        return Reply.ok(stat);
    }

    // ---- big meetings -----------------------------------------------------------------------------

    private static final DateTimeFormatter TYPED = DateTimeFormatter.ofPattern("yyyy-M-d H:m");
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The account's big meeting, or null. */
    static JsonObject bigMeeting(Store s, String account, String id) {
        JsonObject m = s.find("meetings", "ID", id);
        return m == null || !Store.str(m, "MeetingType").equals("1")
                || !account.isEmpty() && !Store.str(m, "AccountID").equals(account) ? null : m;
    }

    /** Starts a big meeting of the outlet: name, place, time as the form types it ("yyyy-M-d H:m") and its retailers. */
    static Reply addBigMeeting(Map<String, String> f, Store s) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        String account = FarmerOps.account(f), outlet = Ops.param(f, "WangDianID");
        JsonObject o = s.filter("outlets", x -> Store.str(x, "AccountID").equals(account) && Store.str(x, "FItemID").equals(outlet))
                .stream().findFirst().orElse(null);
        if (o == null) {
            return Reply.fail("网点不存在");
        }
        String name = Store.str(info, "MeetingName").trim(), addr = Store.str(info, "MeetingAddr").trim();
        if (name.isEmpty() || addr.isEmpty()) {
            return Reply.fail("请输入会议名称和地点");
        }
        String time;
        try {
            time = LocalDateTime.parse(Store.str(info, "MeetingTime").trim(), TYPED).format(STORED);
        } catch (DateTimeParseException e) {
            return Reply.fail("会议时间有误");
        }
        JsonArray ids = new JsonArray();
        JsonArray chosen = info.has("lstRetailer") && info.get("lstRetailer").isJsonArray() ? info.getAsJsonArray("lstRetailer") : new JsonArray();
        for (JsonElement e : chosen) {
            String id = Store.str(e.getAsJsonObject(), "ID");
            if (RetailerFlowOps.outletRetailer(s, f, id) == null) {
                return Reply.fail("零售商不存在");
            }
            ids.add(id);
        }
        if (ids.size() == 0) {
            return Reply.fail("请至少选择一个零售商！");
        }
        JsonObject m = new JsonObject();
        m.addProperty("AccountID", account);
        m.addProperty("WangDianID", outlet);
        m.addProperty("WangDianName", Store.str(o, "FName"));
        m.addProperty("MeetingName", name);
        m.addProperty("MeetingAddr", addr);
        m.addProperty("MeetingTime", time);
        m.addProperty("AddTime", Ops.now());
        m.addProperty("State", "1");
        m.addProperty("MeetingType", "1");
        m.add("RetailerIDs", ids);
        m.add("ConfirmedRetailerIDs", new JsonArray());
        m.addProperty("AddUserId", Ops.param(f, "UserId"));
        m.addProperty("UserID", Ops.param(f, "UserId"));
        s.insert("meetings", m);
        return Reply.ok("发起成功");
    }

    /** Counts of a big meeting's attendees, per retailer: {farmers, mu, bags}. */
    static Map<String, int[]> counts(Store s, JsonObject m) {
        Map<String, int[]> out = new HashMap<>();
        for (String r : Store.strList(m, "RetailerIDs")) out.put(r, new int[3]);
        for (JsonObject p : s.findAll("purchases", "MeetingID", Store.str(m, "ID"))) {
            int[] n = out.computeIfAbsent(Store.str(p, "RetailerID"), k -> new int[3]);
            n[0]++;
            n[1] += FarmerOps.number(s.find("farmers", "FarmerID", Store.str(p, "FarmerID")), "Mu");
            n[2] += FarmerOps.number(p, "ConvertBagCount");
        }
        return out;
    }

    /** The big meetings of the outlets held in the dates (by MeetingTime), newest first; none is "{totalCounts:0}". */
    static Reply bigMeetingList(Map<String, String> f, Store s) {
        Set<String> outlets = outlets(s, f);
        List<JsonObject> rows = s.filter("meetings", m -> Store.str(m, "AccountID").equals(FarmerOps.account(f))
                && Store.str(m, "MeetingType").equals("1") && outlets.contains(Store.str(m, "WangDianID"))
                && RetailerFlowOps.inDates(Store.str(m, "MeetingTime"), f));
        if (rows.isEmpty()) {
            return Reply.ok("{totalCounts:0}");
        }
        rows.sort(Comparator.comparing((JsonObject m) -> Store.str(m, "MeetingTime"))
                .thenComparingLong(m -> ProductCustomerOps.number(Store.str(m, "ID"), 0)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject m : rows) {
            int farmers = 0, bags = 0;
            for (int[] n : counts(s, m).values()) {
                farmers += n[0];
                bags += n[2];
            }
            JsonObject row = new JsonObject();
            for (String k : new String[]{"ID", "WangDianID", "WangDianName", "MeetingName", "MeetingAddr", "MeetingTime", "State", "AddUserId"}) {
                row.addProperty(k, Store.str(m, k));
            }
            row.addProperty("RetailerCount", String.valueOf(Store.strList(m, "RetailerIDs").size()));
            row.addProperty("AllFarmerCount", String.valueOf(farmers));
            row.addProperty("AllConvertBagCount", bags);
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** A big meeting with each retailer's attendees, acreage and bags. */
    static Reply bigMeetingRetailers(Map<String, String> f, Store s) {
        JsonObject m = bigMeeting(s, FarmerOps.account(f), Ops.param(f, "MeetingID"));
        if (m == null) {
            return Reply.fail("会议不存在");
        }
        Map<String, int[]> counts = counts(s, m);
        JsonArray stats = new JsonArray();
        int farmers = 0, bags = 0;
        for (String r : Store.strList(m, "RetailerIDs")) {
            int[] n = counts.get(r);
            JsonObject row = new JsonObject();
            row.addProperty("RetailerID", r);
            row.addProperty("Name", Store.str(s.find("retailers", "ID", r), "Name"));
            row.addProperty("FarmerCount", String.valueOf(n[0]));
            row.addProperty("MuCount", String.valueOf(n[1]));
            row.addProperty("BuyCount", String.valueOf(n[2]));
            stats.add(row);
            farmers += n[0];
            bags += n[2];
        }
        JsonObject stat = new JsonObject();
        for (String k : new String[]{"ID", "WangDianName", "MeetingAddr", "MeetingName", "MeetingTime"}) stat.addProperty(k, Store.str(m, k));
        stat.addProperty("RetailerCount", String.valueOf(stats.size()));
        stat.addProperty("FarmerCount", String.valueOf(farmers));
        stat.addProperty("BuyCount", bags);
        stat.add("lstRetailerStat", stats);
        return Reply.ok(stat);
    }

    /** Ends a big meeting; only its starter may. */
    static Reply endBigMeeting(Map<String, String> f, Store s) {
        JsonObject m = bigMeeting(s, FarmerOps.account(f), Ops.param(f, "MeetingID"));
        if (m == null) {
            return Reply.fail("会议不存在");
        }
        if (!Store.str(m, "AddUserId").equals(Ops.param(f, "UserId"))) {
            return Reply.fail("只有会议发起人可以结束会议");
        }
        if (!Store.str(m, "State").equals("1")) {
            return Reply.fail("会议已结束");
        }
        s.update("meetings", x -> Store.str(x, "ID").equals(Store.str(m, "ID")), x -> {
            x.addProperty("State", "0");
            x.addProperty("EndTime", Ops.now());
        });
        return Reply.ok("会议已结束");
    }

    /** The meeting as one retailer sees it: lstRetailer holds that retailer alone, with its attendees. */
    static Reply bigMeetingInfo(Map<String, String> f, Store s) {
        String retailer = Ops.param(f, "RetailerID");
        JsonObject m = bigMeeting(s, "", Ops.param(f, "MeetingID"));
        if (m == null || !Store.strList(m, "RetailerIDs").contains(retailer)) {
            return Reply.fail("该零售商未参加此会议");
        }
        JsonArray mine = new JsonArray();
        int mu = 0, bags = 0;
        for (JsonElement e : FarmerOps.meetingView(s, m).getAsJsonArray("lstFarmer")) {
            JsonObject r = e.getAsJsonObject();
            if (Store.str(r, "RetailerID").equals(retailer)) {
                mine.add(r);
                mu += FarmerOps.number(r, "Mu");
                bags += FarmerOps.number(r, "ConvertBagCount");
            }
        }
        JsonObject one = new JsonObject();
        one.addProperty("RetailerID", retailer);
        one.addProperty("AllMu", String.valueOf(mu));
        one.addProperty("AllConvertBagCount", bags);
        one.addProperty("IsConfirm", Store.strList(m, "ConfirmedRetailerIDs").contains(retailer) ? "1" : "0");
        one.add("lstFarmer", mine);
        JsonObject v = new JsonObject();
        for (String k : new String[]{"ID", "WangDianID", "WangDianName", "MeetingName", "MeetingAddr", "MeetingTime", "State", "AddUserId"}) {
            v.addProperty(k, Store.str(m, k));
        }
        JsonArray list = new JsonArray();
        list.add(one);
        v.add("lstRetailer", list);
        return Reply.ok(v);
    }

    /** Sets the counts of a retailer's attendees as confirmed; after that they stay as they are. */
    static Reply confirmBuyCounts(Map<String, String> f, Store s) {
        String retailer = Ops.param(f, "RetailerID");
        JsonObject m = bigMeeting(s, FarmerOps.account(f), Ops.param(f, "MeetingID"));
        if (m == null || !Store.strList(m, "RetailerIDs").contains(retailer)) {
            return Reply.fail("该零售商未参加此会议");
        }
        if (!Store.str(m, "State").equals("1")) {
            return Reply.fail("会议已结束");
        }
        if (Store.strList(m, "ConfirmedRetailerIDs").contains(retailer)) {
            return Reply.fail("农户购买信息已确认无法修改!");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            JsonObject p = s.find("purchases", "ID", Store.str(r, "ID"));
            if (p == null || !Store.str(p, "MeetingID").equals(Store.str(m, "ID")) || !Store.str(p, "RetailerID").equals(retailer)) {
                return Reply.fail("参会记录不存在");
            }
            if (ProductCustomerOps.number(Store.str(r, "BuyCount"), -1) < 0) {
                return Reply.fail("购买量有误");
            }
            rows.add(r);
        }
        for (JsonObject r : rows) {
            int n = FarmerOps.number(r, "BuyCount");
            String unit = Store.str(r, "ProductUnit");
            s.update("purchases", p -> Store.str(p, "ID").equals(Store.str(r, "ID")), p -> {
                p.addProperty("BuyCount", String.valueOf(n));
                p.addProperty("ProductUnit", unit);
                p.addProperty("ConvertBagCount", String.valueOf(FarmerOps.bags(s, unit, n)));
            });
        }
        s.update("meetings", x -> Store.str(x, "ID").equals(Store.str(m, "ID")), x -> x.getAsJsonArray("ConfirmedRetailerIDs").add(retailer));
        return Reply.ok("确认成功");
    }

    // ---- referral cards ---------------------------------------------------------------------------

    /** The cards of the outlets (and retailer, if given) made in the dates, newest first, with the referred farmers' totals. */
    static Reply referralList(Map<String, String> f, Store s) {
        Set<String> outlets = outlets(s, f);
        String retailer = Ops.param(f, "RetailerID");
        List<JsonObject> rows = s.filter("referrals", c -> Store.str(c, "AccountID").equals(FarmerOps.account(f))
                && outlets.contains(Store.str(c, "WangDianID")) && (retailer.isEmpty() || Store.str(c, "RetailerID").equals(retailer))
                && RetailerFlowOps.inDates(Store.str(c, "AddTime"), f));
        rows.sort(FarmerOps.NEWEST);
        for (JsonObject c : rows) {
            int mu = 0;
            JsonArray farmers = c.has("lstFarmer") && c.get("lstFarmer").isJsonArray() ? c.getAsJsonArray("lstFarmer") : new JsonArray();
            for (JsonElement e : farmers) mu += FarmerOps.number(e.getAsJsonObject(), "Mu");
            c.addProperty("AllFarmerCount", farmers.size());
            c.addProperty("AllMu", mu);
        }
        return Reply.ok(rows);
    }
}
