// Stand-in for the company's web service (for runs and tests): farmer records (农户管理) and the farmer-side
// outlet list. The user's outlets with their counts of retailers, farmers and acreage; an outlet's retailers
// with their farmers (大农户); a retailer's farmers, page by page; a search of an outlet's farmers; a new
// farmer. Tables: "outlets", "retailers", "farmers" and "purchases" (see FarmerOps).
// A farmer's BuyCountAll is the bags (ConvertBagCount) of all the farmer's purchases.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class FarmerRecordOps {

    private FarmerRecordOps() { }

    public static void register(Ops ops) {
        ops.add("FarmerRecords/Farmer.asmx/GetStaffManageCus", FarmerRecordOps::outlets);
        ops.add("FarmerRecords/Farmer.asmx/GetRetailerList", FarmerRecordOps::retailers);
        ops.add("FarmerRecords/Farmer.asmx/GetFarmerList_WangDian", FarmerRecordOps::outletFarmers);
        ops.add("FarmerRecords/Farmer.asmx/GetFarmerListNew", FarmerRecordOps::retailerFarmers);
        ops.add("FarmerRecords/Farmer.asmx/AddFarmer", FarmerRecordOps::addFarmer);
    }

    /** The outlet's retailers (not deleted) whose name, shop or phone has the keyword. */
    static List<JsonObject> outletRetailers(Store s, String account, String outlet, String kw) {
        return s.filter("retailers", r -> Store.str(r, "AccountID").equals(account) && !RetailerFlowOps.deleted(r)
                && Store.str(r, "WangDianID").equals(outlet) && (Store.str(r, "Name").contains(kw)
                || Store.str(r, "ShopName").contains(kw) || Store.str(r, "Tel").contains(kw)));
    }

    static List<JsonObject> farmersOf(Store s, Set<String> retailers) {
        List<JsonObject> rows = s.filter("farmers", r -> retailers.contains(Store.str(r, "RetailerID")));
        rows.sort(Comparator.comparing((JsonObject r) -> Store.str(r, "AddTime"))
                .thenComparingLong(r -> ProductCustomerOps.number(Store.str(r, "FarmerID"), 0)).reversed());
        return rows;
    }

    static Set<String> ids(List<JsonObject> retailers) {
        return retailers.stream().map(r -> Store.str(r, "ID")).collect(Collectors.toSet());
    }

    /** A farmer as the lists show it, with the bags of all the farmer's purchases. */
    static JsonObject farmerRow(Store s, JsonObject farmer) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"FarmerID", "RealName", "Mobile", "Village", "Mu", "Remark", "Score"}) row.addProperty(k, Store.str(farmer, k));
        int bags = 0;
        for (JsonObject p : s.findAll("purchases", "FarmerID", Store.str(farmer, "FarmerID"))) bags += FarmerOps.number(p, "ConvertBagCount");
        row.addProperty("BuyCountAll", String.valueOf(bags));
        return row;
    }

    /** The user's outlets, each with its retailers, their farmers and the farmers' acreage. */
    static Reply outlets(Map<String, String> f, Store s) {
        String account = FarmerOps.account(f), user = Ops.param(f, "UserId");
        JsonArray out = new JsonArray();
        for (JsonObject o : s.filter("outlets", o -> Store.str(o, "AccountID").equals(account) && OutletRetailerOps.managedBy(o, user))) {
            List<JsonObject> retailers = outletRetailers(s, account, Store.str(o, "FItemID"), "");
            List<JsonObject> farmers = farmersOf(s, ids(retailers));
            JsonObject row = new JsonObject();
            row.addProperty("FItemID", Store.str(o, "FItemID"));
            row.addProperty("FName", Store.str(o, "FName"));
            row.addProperty("RetailerCount", String.valueOf(retailers.size()));
            row.addProperty("FarmerCount", String.valueOf(farmers.size()));
            row.addProperty("MuCount", String.valueOf(farmers.stream().mapToInt(r -> FarmerOps.number(r, "Mu")).sum()));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** The outlet's retailers with their farmers and acreage; Order "1" most farmers first, "2" most acreage first. */
    static Reply retailers(Map<String, String> f, Store s) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : outletRetailers(s, FarmerOps.account(f), Ops.param(f, "WangDianID"), Ops.param(f, "Keyword").trim())) {
            List<JsonObject> farmers = s.findAll("farmers", "RetailerID", Store.str(r, "ID"));
            r.addProperty("Farmer_AllCount", String.valueOf(farmers.size()));
            r.addProperty("Farmer_AllMu", String.valueOf(farmers.stream().mapToInt(x -> FarmerOps.number(x, "Mu")).sum()));
            rows.add(r);
        }
        String order = Ops.param(f, "Order");
        if (order.equals("1") || order.equals("2")) {
            String key = order.equals("1") ? "Farmer_AllCount" : "Farmer_AllMu";
            rows.sort(Comparator.comparingInt((JsonObject r) -> FarmerOps.number(r, key)).reversed());
        }
        return Reply.ok(rows);
    }

    /** The outlet's farmers whose name or mobile has the keyword. */
    static Reply outletFarmers(Map<String, String> f, Store s) {
        String kw = Ops.param(f, "Keyword").trim();
        JsonArray out = new JsonArray();
        for (JsonObject r : farmersOf(s, ids(outletRetailers(s, FarmerOps.account(f), Ops.param(f, "WangDianID"), "")))) {
            if (Store.str(r, "RealName").contains(kw) || Store.str(r, "Mobile").contains(kw)) out.add(farmerRow(s, r));
        }
        return Reply.ok(out);
    }

    /** One page of the retailer's farmers (name or mobile with the keyword), and how many there are in all. */
    static Reply retailerFarmers(Map<String, String> f, Store s) {
        String kw = Ops.param(f, "Keyword").trim();
        List<JsonObject> rows = farmersOf(s, Set.of(Ops.param(f, "RetailerID"))).stream()
                .filter(r -> Store.str(r, "RealName").contains(kw) || Store.str(r, "Mobile").contains(kw)).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (JsonObject r : RetailerFlowOps.page(rows, f)) list.add(farmerRow(s, r));
        JsonObject out = new JsonObject();
        out.addProperty("RowCount", String.valueOf(rows.size()));
        out.add("lstFarmer", list);
        return Reply.ok(out);
    }

    /** A new farmer of the retailer; a mobile is one farmer's only within a retailer. */
    static Reply addFarmer(Map<String, String> f, Store s) {
        JsonObject retailer = RetailerFlowOps.retailer(s, FarmerOps.account(f), Ops.param(f, "RetailerID"));
        if (retailer == null) {
            return Reply.fail("零售商不存在");
        }
        String mobile = Ops.param(f, "FarmerMobile").trim(), name = Ops.param(f, "FarmerRealName").trim();
        if (mobile.isEmpty() || name.isEmpty()) {
            return Reply.fail("请输入手机号和姓名");
        }
        int mu = ProductCustomerOps.number(Ops.param(f, "FarmerMu").trim(), -1);
        if (mu < 0) {
            return Reply.fail("亩数有误");
        }
        if (s.count("farmers", r -> Store.str(r, "RetailerID").equals(Store.str(retailer, "ID")) && Store.str(r, "Mobile").equals(mobile)) > 0) {
            return Reply.fail("该农户档案已存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("AccountID", FarmerOps.account(f));
        r.addProperty("RetailerID", Store.str(retailer, "ID"));
        r.addProperty("RealName", name);
        r.addProperty("Mobile", mobile);
        r.addProperty("Village", Ops.param(f, "FarmerVillage").trim());
        r.addProperty("Mu", String.valueOf(mu));
        r.addProperty("Remark", Ops.param(f, "Remark").trim());
        r.addProperty("Score", "0");
        r.addProperty("AddTime", Ops.now());
        r.addProperty("UserID", Ops.param(f, "UserID"));
        s.insert("farmers", "FarmerID", r);
        return Reply.ok("添加成功");
    }
}
