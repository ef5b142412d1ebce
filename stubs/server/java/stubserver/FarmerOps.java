// Stand-in for the company's web service (for runs and tests): retailers' farmers (大农户), their purchases,
// farmer meetings (农民会) with their attendees, and referral cards (转介绍表).
// Tables:
//  "farmers"   FarmerID, AccountID, RetailerID, RealName, Mobile (one farmer per retailer and mobile), Village,
//              Mu, Remark, Score, AddTime;
//  "meetings"  ID, AccountID, WangDianID, WangDianName, RetailerID, RetailerName, MeetingName, MeetingAddr,
//              MeetingTime, AddTime, State ("1" open / "0" ended), MeetingType ("2" 农民会, made here on a
//              retailer's first attendee; "1" 势能大会 rows name their retailers in RetailerIDs), UserID;
//  "purchases" ID, AccountID, UserID, RetailerID, FarmerID, MeetingID, MeetingType, BuyCount, ProductUnit,
//              ConvertBagCount (BuyCount in bags, by the seeded "unit_bags"), AddTime; a meeting's attendees
//              are its purchases;
//  "referrals" the posted T_FarmerIntroducCard (ID, AddTime, WangDianName, RetailerName added);
//  "farmer_calls" (FarmerID, CallTime, FeeTime, CallMobile) and "farmer_sms" (FarmerID, SendTime, SmsContent)
//              are read for a farmer's detail.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FarmerOps {

    private FarmerOps() { }

    public static void register(Ops ops) {
        ops.add("FarmerRecords/Farmer.asmx/GetFarmerBuyRecordsList", FarmerOps::purchaseList);
        ops.add("FarmerRecords/Farmer.asmx/GetFarmerInfo", FarmerOps::farmerInfo);
        ops.add("FarmerRecords/Farmer.asmx/GetFarmerListTop5", FarmerOps::top5);
        ops.add("FarmerRecords/Farmer.asmx/GetMeetingInfo", FarmerOps::meetingInfo);
        ops.add("FarmerRecords/Farmer.asmx/EndMeetingInfo", FarmerOps::endMeeting);
        ops.add("FarmerRecords/Farmer.asmx/AddFarmerBuyRecords_ByMeeting", FarmerOps::addAttendee);
        ops.add("FarmerRecords/Farmer.asmx/UpdateFarmerBuyRecords_ByMeeting", FarmerOps::updateAttendee);
        ops.add("FarmerRecords/Farmer.asmx/DeleteFarmerBuyRecords_ByMeeting", FarmerOps::deleteAttendee);
        ops.add("FarmerRecords/Farmer.asmx/GetIntroducMeetingList", FarmerOps::referralMeetings);
        ops.add("FarmerRecords/Farmer.asmx/AddIntroduc", FarmerOps::addReferral);
        ops.add("FarmerRecords/Farmer.asmx/GetIntroducInfo", FarmerOps::referral);
    }

    static String account(Map<String, String> f) {
        return Ops.param(f, "AccountID");
    }

    static int number(JsonObject r, String field) {
        return ProductCustomerOps.number(Store.str(r, field), 0);
    }

    static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject r) -> Store.str(r, "AddTime"))
            .thenComparingLong(r -> ProductCustomerOps.number(Store.str(r, "ID"), 0)).reversed();

    // ---- purchases and farmers ------------------------------------------------------------------

    /** A purchase as listed: the farmer's fields with the count. */
    static JsonObject purchaseRow(Store s, JsonObject p) {
        JsonObject farmer = s.find("farmers", "FarmerID", Store.str(p, "FarmerID"));
        JsonObject row = new JsonObject();
        row.addProperty("FarmerID", Store.str(p, "FarmerID"));
        for (String k : new String[]{"RealName", "Mobile", "Village", "Mu"}) row.addProperty(k, Store.str(farmer, k));
        for (String k : new String[]{"BuyCount", "ProductUnit", "AddTime"}) row.addProperty(k, Store.str(p, k));
        return row;
    }

    /** The retailer's purchases in the dates, newest first, one page; no row at all on page 1 is "{totalCounts:0}". */
    static Reply purchaseList(Map<String, String> f, Store s) {
        String retailer = Ops.param(f, "RetailerID");
        List<JsonObject> rows = s.filter("purchases", p -> Store.str(p, "AccountID").equals(account(f))
                && Store.str(p, "RetailerID").equals(retailer) && RetailerFlowOps.inDates(Store.str(p, "AddTime"), f));
        rows.sort(NEWEST);
        if (rows.isEmpty() && ProductCustomerOps.number(Ops.param(f, "page"), 1) == 1) {
            return Reply.ok("{totalCounts:0}");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : RetailerFlowOps.page(rows, f)) out.add(purchaseRow(s, p));
        return Reply.ok(out);
    }

    /** A farmer with the purchase total (in bags) and log, calls and last SMS. */
    static Reply farmerInfo(Map<String, String> f, Store s) {
        String id = Ops.param(f, "FarmerID");
        JsonObject farmer = s.find("farmers", "FarmerID", id);
        if (farmer == null) {
            return Reply.fail("农户不存在");
        }
        List<JsonObject> buys = s.findAll("purchases", "FarmerID", id);
        buys.sort(NEWEST);
        JsonArray log = new JsonArray();
        int total = 0;
        for (JsonObject p : buys) {
            log.add(purchaseRow(s, p));
            total += number(p, "ConvertBagCount");
        }
        farmer.addProperty("BuyCountAll", String.valueOf(total));
        farmer.add("lstBuyLog", log);
        List<JsonObject> calls = s.findAll("farmer_calls", "FarmerID", id);
        calls.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "CallTime")).reversed());
        farmer.add("lstCallLog", Reply.GSON.toJsonTree(calls));
        JsonObject sms = s.findAll("farmer_sms", "FarmerID", id).stream()
                .max(Comparator.comparing(r -> Store.str(r, "SendTime"))).orElse(null);
        if (sms == null) {
            sms = new JsonObject();
            sms.addProperty("SendTime", "");
            sms.addProperty("SmsContent", "");
        }
        farmer.add("LastSmsInfo", sms);
        return Reply.ok(farmer);
    }

    /** Up to five of the retailer's farmers whose mobile starts with (SearchType "1") or name has (else) the keyword. */
    static Reply top5(Map<String, String> f, Store s) {
        String retailer = Ops.param(f, "RetailerID"), kw = Ops.param(f, "Keyword").trim();
        boolean phone = Ops.param(f, "SearchType").equals("1");
        List<JsonObject> rows = s.filter("farmers", r -> Store.str(r, "RetailerID").equals(retailer)
                && (phone ? Store.str(r, "Mobile").startsWith(kw) : Store.str(r, "RealName").contains(kw)));
        if (rows.isEmpty()) {
            return Reply.ok(phone ? "{totalCounts:0}" : "[]");
        }
        return Reply.ok(rows.subList(0, Math.min(5, rows.size())));
    }

    /** The retailer's farmer with this mobile, made (or renamed) from the form. */
    static JsonObject farmer(Store s, Map<String, String> f, String retailer) {
        String mobile = Ops.param(f, "FarmerMobile").trim();
        JsonObject r = s.filter("farmers", x -> Store.str(x, "RetailerID").equals(retailer) && Store.str(x, "Mobile").equals(mobile))
                .stream().findFirst().orElse(null);
        if (r == null) {
            r = new JsonObject();
            r.addProperty("AccountID", account(f));
            r.addProperty("RetailerID", retailer);
            r.addProperty("Mobile", mobile);
            r.addProperty("Remark", "");
            r.addProperty("Score", "0");
            r.addProperty("AddTime", Ops.now());
            r = s.insert("farmers", "FarmerID", r);
        }
        rename(s, Store.str(r, "FarmerID"), f);
        return s.find("farmers", "FarmerID", Store.str(r, "FarmerID"));
    }

    static void rename(Store s, String farmerId, Map<String, String> f) {
        s.update("farmers", x -> Store.str(x, "FarmerID").equals(farmerId), x -> {
            x.addProperty("RealName", Ops.param(f, "FarmerRealName").trim());
            x.addProperty("Village", Ops.param(f, "FarmerVillage").trim());
            x.addProperty("Mu", Ops.param(f, "FarmerMu").trim());
        });
    }

    /** How many bags a count in the unit is (seeded "unit_bags"; an unknown unit counts one bag each). */
    static int bags(Store s, String unit, int count) {
        JsonObject u = s.find("unit_bags", "ProductUnit", unit.trim());
        return count * (u == null ? 1 : number(u, "Bags"));
    }

    // ---- meetings -------------------------------------------------------------------------------

    /** A meeting as the app reads it (T_FarmerMeeting): with its attendees and their totals. */
    static JsonObject meetingView(Store s, JsonObject m) {
        String id = Store.str(m, "ID");
        List<JsonObject> buys = s.findAll("purchases", "MeetingID", id);
        buys.sort(Comparator.comparingLong(r -> ProductCustomerOps.number(Store.str(r, "ID"), 0)));
        JsonArray farmers = new JsonArray();
        int mu = 0, bagCount = 0;
        for (JsonObject p : buys) {
            JsonObject farmer = s.find("farmers", "FarmerID", Store.str(p, "FarmerID"));
            JsonObject row = new JsonObject();
            row.addProperty("ID", Store.str(p, "ID"));
            for (String k : new String[]{"RealName", "Mobile", "Village", "Mu"}) row.addProperty(k, Store.str(farmer, k));
            for (String k : new String[]{"BuyCount", "ProductUnit", "MeetingType", "RetailerID", "ConvertBagCount"}) row.addProperty(k, Store.str(p, k));
            row.addProperty("MeetingMainID", id);
            farmers.add(row);
            mu += number(farmer, "Mu");
            bagCount += number(p, "ConvertBagCount");
        }
        JsonObject v = m.deepCopy();
        v.addProperty("AllMu", String.valueOf(mu));
        v.addProperty("AllConvertBagCount", bagCount);
        v.add("lstFarmer", farmers);
        return v;
    }

    /** The retailer's open farmer meeting, or null. */
    static JsonObject openMeeting(Store s, String account, String retailer) {
        return s.filter("meetings", m -> Store.str(m, "AccountID").equals(account) && Store.str(m, "RetailerID").equals(retailer)
                && Store.str(m, "MeetingType").equals("2") && Store.str(m, "State").equals("1")).stream().findFirst().orElse(null);
    }

    /** The meeting asked for, else the retailer's open farmer meeting; none is "". */
    static Reply meetingInfo(Map<String, String> f, Store s) {
        String id = Ops.param(f, "MeetingID");
        JsonObject m = id.isEmpty() ? openMeeting(s, Store.str(s.find("retailers", "ID", Ops.param(f, "RetailerID")), "AccountID"),
                Ops.param(f, "RetailerID")) : s.find("meetings", "ID", id);
        return Reply.ok(m == null ? "" : meetingView(s, m));
    }

    static Reply endMeeting(Map<String, String> f, Store s) {
        String id = Ops.param(f, "MeetingID");
        JsonObject m = s.find("meetings", "ID", id);
        if (m == null || !Store.str(m, "RetailerID").equals(Ops.param(f, "RetailerID"))) {
            return Reply.fail("会议不存在");
        }
        if (!Store.str(m, "State").equals("1")) {
            return Reply.fail("会议已结束");
        }
        if (s.findAll("purchases", "MeetingID", id).isEmpty()) {
            return Reply.fail("请添加参会人员!");
        }
        s.update("meetings", x -> Store.str(x, "ID").equals(id), x -> {
            x.addProperty("State", "0");
            x.addProperty("EndTime", Ops.now());
        });
        return Reply.ok("会议已结束");
    }

    /** A new farmer meeting of the retailer, open. */
    static JsonObject newMeeting(Store s, Map<String, String> f, JsonObject retailer) {
        String now = Ops.now();
        JsonObject m = new JsonObject();
        m.addProperty("AccountID", account(f));
        m.addProperty("WangDianID", Store.str(retailer, "WangDianID"));
        m.addProperty("WangDianName", Store.str(s.find("outlets", "FItemID", Store.str(retailer, "WangDianID")), "FName"));
        m.addProperty("RetailerID", Store.str(retailer, "ID"));
        m.addProperty("RetailerName", Store.str(retailer, "ShopName"));
        m.addProperty("MeetingName", Store.str(retailer, "ShopName") + now.substring(0, 10) + "农民会");
        m.addProperty("MeetingAddr", Store.str(retailer, "LocationInfo"));
        m.addProperty("MeetingTime", now);
        m.addProperty("AddTime", now);
        m.addProperty("State", "1");
        m.addProperty("MeetingType", "2");
        m.addProperty("UserID", Ops.param(f, "UserID"));
        return s.insert("meetings", m);
    }

    /** Mu and BuyCount as whole numbers >= 0, or null. */
    static int[] counts(Map<String, String> f) {
        int mu = ProductCustomerOps.number(Ops.param(f, "FarmerMu").trim(), -1);
        int buy = ProductCustomerOps.number(Ops.param(f, "FarmerBuyCount").trim(), -1);
        return mu < 0 || buy < 0 ? null : new int[]{mu, buy};
    }

    /**
     * Adds an attendee and the purchase made there. MeetingID names the meeting (a 势能大会 is named so);
     * "" is the retailer's open farmer meeting, begun with its first attendee.
     */
    static Reply addAttendee(Map<String, String> f, Store s) {
        JsonObject retailer = RetailerFlowOps.retailer(s, account(f), Ops.param(f, "RetailerID"));
        if (retailer == null) {
            return Reply.fail("零售商不存在");
        }
        if (Ops.param(f, "FarmerMobile").trim().isEmpty() || Ops.param(f, "FarmerRealName").trim().isEmpty()) {
            return Reply.fail("请输入手机号和姓名");
        }
        int[] n = counts(f);
        if (n == null) {
            return Reply.fail("亩数或购买量有误");
        }
        String id = Ops.param(f, "MeetingID");
        JsonObject m = id.isEmpty() ? openMeeting(s, account(f), Store.str(retailer, "ID")) : s.find("meetings", "ID", id);
        if (m == null && !id.isEmpty()) {
            return Reply.fail("会议不存在");
        }
        if (m != null && !Store.str(m, "State").equals("1")) {
            return Reply.fail("会议已结束");
        }
        String mobile = Ops.param(f, "FarmerMobile").trim();
        if (m != null && s.findAll("purchases", "MeetingID", Store.str(m, "ID")).stream()
                .anyMatch(p -> Store.str(s.find("farmers", "FarmerID", Store.str(p, "FarmerID")), "Mobile").equals(mobile)
                        && Store.str(p, "RetailerID").equals(Store.str(retailer, "ID")))) {
            return Reply.fail("该农户已是参会人员");
        }
        if (m == null) {
            m = newMeeting(s, f, retailer);
        }
        JsonObject farmer = farmer(s, f, Store.str(retailer, "ID"));
        JsonObject p = new JsonObject();
        p.addProperty("AccountID", account(f));
        p.addProperty("UserID", Ops.param(f, "UserID"));
        p.addProperty("RetailerID", Store.str(retailer, "ID"));
        p.addProperty("FarmerID", Store.str(farmer, "FarmerID"));
        p.addProperty("MeetingID", Store.str(m, "ID"));
        p.addProperty("MeetingType", Store.str(m, "MeetingType"));
        p.addProperty("BuyCount", String.valueOf(n[1]));
        p.addProperty("ProductUnit", Ops.param(f, "ProductUnit"));
        p.addProperty("ConvertBagCount", String.valueOf(bags(s, Ops.param(f, "ProductUnit"), n[1])));
        p.addProperty("AddTime", Ops.now());
        s.insert("purchases", p);
        return Reply.ok("添加成功");
    }

    /** The attendee's purchase of an open meeting, or null. */
    static JsonObject openRecord(Store s, Map<String, String> f) {
        JsonObject p = s.find("purchases", "ID", Ops.param(f, "RecordID"));
        if (p == null || !Store.str(p, "AccountID").equals(account(f))) {
            return null;
        }
        return Store.str(s.find("meetings", "ID", Store.str(p, "MeetingID")), "State").equals("1") ? p : null;
    }

    static Reply updateAttendee(Map<String, String> f, Store s) {
        JsonObject p = openRecord(s, f);
        int[] n = counts(f);
        if (p == null) {
            return Reply.fail("参会记录不存在或会议已结束");
        }
        if (n == null || Ops.param(f, "FarmerRealName").trim().isEmpty()) {
            return Reply.fail("姓名、亩数或购买量有误");
        }
        rename(s, Store.str(p, "FarmerID"), f);
        String unit = Ops.param(f, "ProductUnit");
        s.update("purchases", x -> Store.str(x, "ID").equals(Store.str(p, "ID")), x -> {
            x.addProperty("BuyCount", String.valueOf(n[1]));
            x.addProperty("ProductUnit", unit);
            x.addProperty("ConvertBagCount", String.valueOf(bags(s, unit, n[1])));
        });
        return Reply.ok("修改成功");
    }

    static Reply deleteAttendee(Map<String, String> f, Store s) {
        JsonObject p = openRecord(s, f);
        if (p == null) {
            return Reply.fail("参会记录不存在或会议已结束");
        }
        s.delete("purchases", x -> Store.str(x, "ID").equals(Store.str(p, "ID")));
        return Reply.ok("删除成功");
    }

    // ---- referral cards ---------------------------------------------------------------------------

    static boolean heldAt(JsonObject m, String retailer) {
        return Store.str(m, "RetailerID").equals(retailer) || Store.strList(m, "RetailerIDs").contains(retailer);
    }

    /** The meetings the retailer held or took part in, newest first. */
    static Reply referralMeetings(Map<String, String> f, Store s) {
        String retailer = Ops.param(f, "RetailerID");
        List<JsonObject> rows = s.filter("meetings", m -> Store.str(m, "AccountID").equals(account(f)) && heldAt(m, retailer));
        rows.sort(NEWEST);
        JsonArray out = new JsonArray();
        for (JsonObject m : rows) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"ID", "MeetingName", "MeetingAddr", "MeetingTime", "MeetingType"}) row.addProperty(k, Store.str(m, k));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** Saves a card: a meeting of the retailer, the referrer and at least one other farmer, each mobile once. */
    static Reply addReferral(Map<String, String> f, Store s) {
        JsonObject card = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        JsonObject retailer = RetailerFlowOps.retailer(s, account(f), Ops.param(f, "RetailerID"));
        if (retailer == null) {
            return Reply.fail("零售商不存在");
        }
        JsonObject m = s.find("meetings", "ID", Store.str(card, "MeetingId"));
        if (m == null || !heldAt(m, Store.str(retailer, "ID"))) {
            return Reply.fail("请选择该零售商的会议");
        }
        if (Store.str(card, "RealName").isEmpty() || Store.str(card, "Mobile").isEmpty()) {
            return Reply.fail("请添加转介绍人");
        }
        JsonArray farmers = card.has("lstFarmer") && card.get("lstFarmer").isJsonArray() ? card.getAsJsonArray("lstFarmer") : new JsonArray();
        if (farmers.size() == 0) {
            return Reply.fail("请添加被介绍的农户");
        }
        Set<String> mobiles = new HashSet<>();
        mobiles.add(Store.str(card, "Mobile"));
        for (JsonElement e : farmers) {
            if (!mobiles.add(Store.str(e.getAsJsonObject(), "Mobile"))) {
                return Reply.fail("手机号重复：" + Store.str(e.getAsJsonObject(), "Mobile"));
            }
        }
        card.remove("ID");
        card.addProperty("AccountID", account(f));
        card.addProperty("WangDianID", Store.str(retailer, "WangDianID"));
        card.addProperty("WangDianName", Store.str(s.find("outlets", "FItemID", Store.str(retailer, "WangDianID")), "FName"));
        card.addProperty("RetailerID", Store.str(retailer, "ID"));
        card.addProperty("RetailerName", Store.str(retailer, "ShopName"));
        card.addProperty("MeetingName", Store.str(m, "MeetingName"));
        card.addProperty("MeetingType", Store.str(m, "MeetingType"));
        card.addProperty("AddTime", Ops.now());
        s.insert("referrals", card);
        return Reply.ok("保存成功");
    }

    static Reply referral(Map<String, String> f, Store s) {
        JsonObject card = s.find("referrals", "ID", Ops.param(f, "MainID"));
        if (card == null || !Store.str(card, "AccountID").equals(account(f))) {
            return Reply.fail("转介绍表不存在");
        }
        return Reply.ok(card);
    }
}
