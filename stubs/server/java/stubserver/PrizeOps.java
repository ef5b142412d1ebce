// Stand-in for the company's web service (for runs and tests): 100-piece rewards (百件奖励). A retailer whose
// outlet sent it enough boxes in a year (scans: the boxes of the outlet's flows to it, less those it
// sent back) may exchange them for prizes; the exchange then passes through the office's stages and the
// prize is received.
// Tables:
//  "prize_config"    AccountID, ConfigType ("Title", "Relation"), ConfigKey, ConfigValue;
//  "prize_cities"    Name, ParentID ("0": a province), ParentName;
//  "prizes"          ID, AccountID, Name, Info, ExchangeRulesInfo, Color, Model, ExchangeRules (boxes per prize);
//  "prize_exchanges" the PrizeExchangeInfo saved, with AccountID, UserID, AddTime, the outlet's, retailer's and
//                    prize's names, IsAchieve ("1": scans at saving >= ExchangeRules x PrizeCount),
//                    CurrentStateID / CurrentStateName (STATES; the office moves an exchange on), IsReceive,
//                    ReceiveTime, ReceiveImg, and the office's progress texts (AuditJsonInfo ...).
// An exchange can be changed while it waits for the office's check (state 1); its prize can be received once
// it has arrived (state 7, or 6 for one that did not reach its scans, as the app has it).
// The years offered for an exchange are this year and the one before.
// The list (GetPrizeExchangeList) is not named in the app's code: its screen was missing.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public final class PrizeOps {

    private PrizeOps() { }

    public static void register(Ops ops) {
        ops.add("Prize/Prize.asmx/GetConfigInfo", PrizeOps::config);
        ops.add("Prize/Prize.asmx/PrizeList", PrizeOps::prizes);
        ops.add("Prize/Prize.asmx/GetRetailerScanCount", (f, s) -> Reply.ok(String.valueOf(scans(s, f,
                Ops.param(f, "WangDianID"), Ops.param(f, "RetailerID"), Ops.param(f, "ExchangeYear")))));
        ops.add("Prize/Prize.asmx/GetPrizeExchangeList", PrizeOps::list);
        ops.add("Prize/Prize.asmx/GetPrizeExchangeInfo", PrizeOps::info);
        ops.add("Prize/Prize.asmx/SavePrizeExchangeInfo", PrizeOps::save);
        ops.add("Prize/Prize.asmx/SaveReceivedInfo", PrizeOps::receive);
    }

    /** The stages of an exchange; CurrentStateID is the position + 1. */
    static final String[] STATES = {"待审核", "审核通过", "财务已收款", "奖励已下单", "奖励已到达", "发票已邮寄", "待领取", "已领取"};

    /** The fields of an exchange the app writes. */
    static final String[] FORM = {"ExchangeYear", "PrizeID", "PrizeCount", "OwnerName", "OwnerCardID", "OwnerMobile",
            "OwnerRaletion", "ReceiveCity", "InvoiceSendAddr", "InvoiceSendName", "InvoiceSendMobile", "AttrPathCard1",
            "AttrPathCard2", "AttrPathPaper", "AttrPathPayInfo", "Remark"};

    static final String[] PROGRESS = {"AuditJsonInfo", "ReceiveJsonInfo", "PrizeSendJsonInfo", "PrizeArrivedJsonInfo",
            "InvoiceSendJsonInfo", "ReturnJsonInfo"};

    /** The years an exchange may count: this year and the one before. */
    static List<String> years() {
        int now = LocalDate.now().getYear();
        return List.of(String.valueOf(now), String.valueOf(now - 1));
    }

    static Reply config(Map<String, String> f, Store s) {
        List<JsonObject> rows = s.findAll("prize_config", "AccountID", FarmerOps.account(f));
        JsonObject o = new JsonObject();
        o.addProperty("Title", "百件奖励");
        o.add("YearList", new JsonArray());
        o.add("OwnerRaletionList", new JsonArray());
        for (String y : years()) {
            JsonObject c = new JsonObject();
            c.addProperty("ConfigKey", y);
            c.addProperty("ConfigValue", y);
            o.getAsJsonArray("YearList").add(c);
        }
        for (JsonObject r : rows) {
            String type = Store.str(r, "ConfigType");
            if (type.equals("Title")) {
                o.addProperty("Title", Store.str(r, "ConfigValue"));
                continue;
            }
            JsonObject c = new JsonObject();
            c.addProperty("ConfigKey", Store.str(r, "ConfigKey"));
            c.addProperty("ConfigValue", Store.str(r, "ConfigValue"));
            o.getAsJsonArray("OwnerRaletionList").add(c);
        }
        o.add("CityList", Reply.GSON.toJsonTree(s.all("prize_cities")));
        return Reply.ok(o);
    }

    static Reply prizes(Map<String, String> f, Store s) {
        List<JsonObject> rows = s.findAll("prizes", "AccountID", FarmerOps.account(f));
        for (JsonObject r : rows) r.remove("AccountID");
        return Reply.ok(rows);
    }

    /** Boxes the outlet ("" = any) sent to the retailer in the year, less those the retailer sent back. */
    static int scans(Store s, Map<String, String> f, String outlet, String retailer, String year) {
        int n = 0;
        for (JsonObject r : s.filter("flows", r -> Store.str(r, "AccountID").equals(FarmerOps.account(f))
                && Store.str(r, "LX_TargetID").equals(retailer) && (outlet.isEmpty() || Store.str(r, "WangDianID").equals(outlet))
                && !year.isEmpty() && Store.str(r, "LX_ScanTime").startsWith(year))) {
            n += (Store.str(r, "Type").equals("TH") ? -1 : 1) * FarmerOps.number(r, "LX_Number");
        }
        return n;
    }

    /** The account's exchange, or null. */
    static JsonObject exchange(Store s, Map<String, String> f, String id) {
        JsonObject r = s.find("prize_exchanges", "ID", id);
        return r == null || !Store.str(r, "AccountID").equals(FarmerOps.account(f)) ? null : r;
    }

    static int state(JsonObject r) {
        return FarmerOps.number(r, "CurrentStateID");
    }

    /** An exchange as the app reads it: pictures as URLs, whether it can still be changed. */
    static JsonObject shown(Store s, JsonObject r) {
        for (String k : new String[]{"AttrPathCard1", "AttrPathCard2", "AttrPathPaper", "AttrPathPayInfo"}) {
            r.addProperty(k + "Url", Store.str(s.find("uploads", "ID", Store.str(r, k)), "Url"));
        }
        r.addProperty("ReceiveImgUrl", Store.str(s.find("uploads", "ID", Store.str(r, "ReceiveImg")), "Url"));
        r.addProperty("CurrentStateName", STATES[Math.max(state(r), 1) - 1]);
        r.addProperty("IsCanEdit", state(r) == 1 ? "1" : "0");
        return r;
    }

    /** The user's exchanges, newest first. */
    static Reply list(Map<String, String> f, Store s) {
        List<JsonObject> rows = s.filter("prize_exchanges", r -> Store.str(r, "AccountID").equals(FarmerOps.account(f))
                && Store.str(r, "UserID").equals(Ops.param(f, "UserID")));
        rows.sort(FarmerOps.NEWEST);
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(shown(s, r));
        return Reply.ok(out);
    }

    static Reply info(Map<String, String> f, Store s) {
        JsonObject r = s.find("prize_exchanges", "ID", Ops.param(f, "ID"));
        return r == null ? Reply.fail("记录不存在") : Reply.ok(shown(s, r));
    }

    /** A new exchange (no ID) or a change to one still waiting for the check. */
    static Reply save(Map<String, String> f, Store s) {
        JsonObject info;
        try {
            info = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return Reply.fail("数据有误");
        }
        String account = FarmerOps.account(f), id = Store.str(info, "ID");
        JsonObject old = id.isEmpty() ? null : exchange(s, f, id);
        if (!id.isEmpty() && (old == null || state(old) != 1)) {
            return Reply.fail("该记录已不能修改");
        }
        JsonObject outlet = s.find("outlets", "FItemID", Ops.param(f, "WangDianID"));
        if (outlet == null || !Store.str(outlet, "AccountID").equals(account)) {
            return Reply.fail("请选择网点");
        }
        JsonObject retailer = RetailerFlowOps.outletRetailer(s, f, Ops.param(f, "RetailerID"));
        if (retailer == null) {
            return Reply.fail("请选择零售商");
        }
        JsonObject prize = s.find("prizes", "ID", Store.str(info, "PrizeID"));
        if (prize == null || !Store.str(prize, "AccountID").equals(account)) {
            return Reply.fail("请选择奖励");
        }
        String year = Store.str(info, "ExchangeYear");
        if (!years().contains(year)) {
            return Reply.fail("请选择兑换年份");
        }
        int count = ProductCustomerOps.number(Store.str(info, "PrizeCount"), 0);
        if (count < 1) {
            return Reply.fail("兑换数量有误");
        }
        JsonObject r = old != null ? old : new JsonObject();
        for (String k : FORM) r.addProperty(k, Store.str(info, k));
        r.addProperty("AccountID", account);
        r.addProperty("WangDianID", Store.str(outlet, "FItemID"));
        r.addProperty("WangDianName", Store.str(outlet, "FName"));
        r.addProperty("RetailerID", Store.str(retailer, "ID"));
        r.addProperty("RetailerName", Store.str(retailer, "Name"));
        r.addProperty("PrizeName", Store.str(prize, "Name"));
        r.addProperty("PrizeColor", Store.str(prize, "Color"));
        r.addProperty("PrizeModel", Store.str(prize, "Model"));
        r.addProperty("ExchangeRules", Store.str(prize, "ExchangeRules"));
        int need = FarmerOps.number(prize, "ExchangeRules") * count;
        r.addProperty("IsAchieve", scans(s, f, Store.str(outlet, "FItemID"), Store.str(retailer, "ID"), year) >= need ? "1" : "0");
        if (old == null) {
            r.addProperty("UserID", Ops.param(f, "UserId"));
            r.addProperty("AddTime", Ops.now());
            r.addProperty("CurrentStateID", "1");
            r.addProperty("IsReceive", "0");
            r.addProperty("ReceiveTime", "");
            r.addProperty("ReceiveImg", "");
            for (String k : PROGRESS) r.addProperty(k, "");
            s.insert("prize_exchanges", r);
        } else {
            s.update("prize_exchanges", x -> Store.str(x, "ID").equals(id), x -> {
                for (Map.Entry<String, JsonElement> e : r.entrySet()) x.add(e.getKey(), e.getValue());
            });
        }
        return Reply.ok("保存成功");
    }

    /** The prize received (ReceiveImg: an uploaded picture, or ""). */
    static Reply receive(Map<String, String> f, Store s) {
        JsonObject r = exchange(s, f, Ops.param(f, "ID"));
        if (r == null) {
            return Reply.fail("记录不存在");
        }
        if (!Store.str(r, "IsReceive").equals("0") || state(r) < (Store.str(r, "IsAchieve").equals("1") ? 7 : 6)) {
            return Reply.fail("该奖励不能领取");
        }
        String img = Ops.param(f, "ReceiveImg");
        s.update("prize_exchanges", x -> Store.str(x, "ID").equals(Store.str(r, "ID")), x -> {
            x.addProperty("IsReceive", "1");
            x.addProperty("ReceiveTime", Ops.now());
            x.addProperty("ReceiveImg", img);
            x.addProperty("CurrentStateID", String.valueOf(STATES.length));
        });
        return Reply.ok("领取成功");
    }
}
