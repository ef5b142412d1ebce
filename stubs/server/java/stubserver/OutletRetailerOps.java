// Stand-in for the company's web service (for runs and tests): outlets (网点) and their staff (操作员),
// retailers (零售商) saved from the retailer forms, the retailer map, and uploaded photos.
// Tables: "outlets" (FItemID, FName, AccountID, ManagerName, StaffUserIDs = the OA users who manage it),
// "customers" (the account's K3 customers an outlet is added from), "operators" (ID, WangDianID, Name,
// Duty, Mobile, Password, IsManager), "retailers" (the fields of SaveRetailer; photos kept as URLs),
// "uploads" (ID, UserID, Img = the base64 picture, Url = where Files serves it).
// The stand-in cannot read pictures: GetYYZZInfo / GetIDCardInfo accept any stored upload that is a JPEG
// or PNG and answer a licence / ID-card number made from the upload's ID and the uploader's name;
// anything else is "识别失败" (not recognised).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class OutletRetailerOps {

    private OutletRetailerOps() { }

    public static void register(Ops ops) {
        ops.add("WLGZ/WLGZ.asmx/GetStaffManageCus", OutletRetailerOps::myOutlets);
        ops.add("WLGZ/WLGZ.asmx/DeleteStaffManageCus", OutletRetailerOps::removeOutlet);
        ops.add("WLGZ/WLGZ.asmx/GetCusListByStaff", OutletRetailerOps::customers);
        ops.add("WLGZ/WLGZ.asmx/AddManageCusByStaff", OutletRetailerOps::addOutlet);
        ops.add("WLGZ/WLGZ.asmx/GetOperatorList", OutletRetailerOps::operators);
        ops.add("WLGZ/WLGZ.asmx/SaveOperator", OutletRetailerOps::saveOperator);
        ops.add("WLGZ/WLGZ.asmx/SetManager", OutletRetailerOps::setManager);
        ops.add("WLGZ/WLGZ.asmx/DeleteOpreator", OutletRetailerOps::deleteOperator);
        ops.add("WLGZ/WLGZ.asmx/ResetPassword", OutletRetailerOps::resetPassword);
        ops.add("WLGZ/WLGZ.asmx/SaveRetailer", OutletRetailerOps::saveRetailer);
        ops.add("WLGZ/WLGZ.asmx/GetRetailerMap", OutletRetailerOps::retailerMap);
        ops.add("WLGZ/WLGZ.asmx/GetYYZZInfo", (f, s) -> recognise(f, s, true));
        ops.add("Prize/Prize.asmx/GetIDCardInfo", (f, s) -> recognise(f, s, false));
        ops.add("Sys/Utility.asmx/UploadPhoto", OutletRetailerOps::upload);
    }


    // ---- outlets ------------------------------------------------------------------------------

    static boolean managedBy(JsonObject outlet, String user) {
        return Store.strList(outlet, "StaffUserIDs").contains(user);
    }

    /** The outlets the user manages, with the name of each one's manager (operator with IsManager "1"). */
    static Reply myOutlets(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserId");
        JsonArray out = new JsonArray();
        for (JsonObject o : s.filter("outlets", r -> Store.str(r, "AccountID").equals(account) && managedBy(r, user))) {
            String id = Store.str(o, "FItemID");
            JsonObject manager = s.filter("operators", r -> Store.str(r, "WangDianID").equals(id)
                    && Store.str(r, "IsManager").equals("1")).stream().findFirst().orElse(null);
            JsonObject row = new JsonObject();
            row.addProperty("FItemID", id);
            row.addProperty("FName", Store.str(o, "FName"));
            row.addProperty("ManagerName", manager != null ? Store.str(manager, "Name") : Store.str(o, "ManagerName"));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** Unlinks the outlet from the user (the outlet and its retailers stay). */
    static Reply removeOutlet(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserId"), id = Ops.param(f, "FItemID");
        int n = s.update("outlets", r -> Store.str(r, "AccountID").equals(account) && Store.str(r, "FItemID").equals(id)
                && managedBy(r, user), r -> r.add("StaffUserIDs", without(r.getAsJsonArray("StaffUserIDs"), user)));
        return n == 0 ? Reply.fail("您没有管理该网点") : Reply.ok("删除成功");
    }

    static JsonArray without(JsonArray list, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) if (!e.getAsString().equals(value)) out.add(e);
        return out;
    }

    /** The account's customers whose name has the keyword, one page; no match at all is "{totalCounts:0}". */
    static Reply customers(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), keyword = Ops.param(f, "Keyword").trim();
        List<JsonObject> rows = s.filter("customers", r -> Store.str(r, "AccountID").equals(account)
                && Store.str(r, "FName").contains(keyword));
        if (rows.isEmpty()) {
            return Reply.ok("{totalCounts:0}");
        }
        int limit = ProductCustomerOps.number(Ops.param(f, "limit"), 10), page = ProductCustomerOps.number(Ops.param(f, "page"), 1);
        JsonArray result = new JsonArray();
        rows.stream().skip((long) Math.max(page - 1, 0) * limit).limit(limit).forEach(r -> {
            JsonObject row = new JsonObject();
            row.addProperty("FItemID", Store.str(r, "FItemID"));
            row.addProperty("FName", Store.str(r, "FName"));
            result.add(row);
        });
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        reply.add("Result", result);
        reply.addProperty("totalCounts", rows.size());
        return Reply.ok(reply);
    }

    /** Links the outlet (a customer of the account) to the user; a new outlet record is made on first use. */
    static Reply addOutlet(Map<String, String> f, Store s) {
        String account = Ops.param(f, "AccountID"), user = Ops.param(f, "UserId");
        String id = Ops.param(f, "FItemID"), name = Ops.param(f, "FName");
        if (id.isEmpty()) {
            return Reply.fail("请选择网点");
        }
        int n = s.update("outlets", r -> Store.str(r, "AccountID").equals(account) && Store.str(r, "FItemID").equals(id),
                r -> { if (!managedBy(r, user)) r.getAsJsonArray("StaffUserIDs").add(user); });
        if (n == 0) {
            JsonObject o = new JsonObject();
            o.addProperty("FItemID", id);
            o.addProperty("FName", name);
            o.addProperty("AccountID", account);
            o.addProperty("ManagerName", "");
            JsonArray staff = new JsonArray();
            staff.add(user);
            o.add("StaffUserIDs", staff);
            s.insert("outlets", "FItemID", o);
        }
        return Reply.ok("添加成功");
    }

    // ---- operators ----------------------------------------------------------------------------

    static Reply operators(Map<String, String> f, Store s) {
        return Reply.ok(s.findAll("operators", "WangDianID", Ops.param(f, "WangDianID")));
    }

    /** Adds (IsAdd "1") or edits an operator; a mobile number is one operator's only. Only SetManager changes IsManager. */
    static Reply saveOperator(Map<String, String> f, Store s) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        String id = Store.str(info, "ID"), name = Store.str(info, "Name").trim(), mobile = Store.str(info, "Mobile").trim();
        if (name.isEmpty() || mobile.isEmpty() || Store.str(info, "WangDianID").isEmpty()) {
            return Reply.fail("网点、姓名和电话不能为空");
        }
        boolean add = Ops.param(f, "IsAdd").equals("1");
        if (s.count("operators", r -> Store.str(r, "Mobile").equals(mobile) && (add || !Store.str(r, "ID").equals(id))) > 0) {
            return Reply.fail("该电话已是其他人员的账号");
        }
        if (add) {
            JsonObject r = new JsonObject();
            r.addProperty("AccountID", Store.str(info, "AccountID"));
            r.addProperty("WangDianID", Store.str(info, "WangDianID"));
            r.addProperty("Name", name);
            r.addProperty("Duty", Store.str(info, "Duty"));
            r.addProperty("Mobile", mobile);
            r.addProperty("Password", Store.str(info, "Password"));
            r.addProperty("IsManager", "0");
            s.insert("operators", r);
            return Reply.ok("添加成功");
        }
        int n = s.update("operators", r -> Store.str(r, "ID").equals(id), r -> {
            r.addProperty("Name", name);
            r.addProperty("Duty", Store.str(info, "Duty"));
            r.addProperty("Mobile", mobile);
            r.addProperty("Password", Store.str(info, "Password"));
        });
        return n == 0 ? Reply.fail("该人员不存在") : Reply.ok("修改成功");
    }

    /** The operator becomes the outlet's one manager. */
    static Reply setManager(Map<String, String> f, Store s) {
        String outlet = Ops.param(f, "WangDianID"), id = Ops.param(f, "OperatorID");
        if (s.count("operators", r -> Store.str(r, "WangDianID").equals(outlet) && Store.str(r, "ID").equals(id)) == 0) {
            return Reply.fail("该人员不存在");
        }
        s.update("operators", r -> Store.str(r, "WangDianID").equals(outlet),
                r -> r.addProperty("IsManager", Store.str(r, "ID").equals(id) ? "1" : "0"));
        return Reply.ok("设置成功");
    }

    static Reply deleteOperator(Map<String, String> f, Store s) {
        String outlet = Ops.param(f, "WangDianID"), id = Ops.param(f, "OperatorID");
        int n = s.delete("operators", r -> Store.str(r, "WangDianID").equals(outlet) && Store.str(r, "ID").equals(id));
        return n == 0 ? Reply.fail("该人员不存在") : Reply.ok("删除成功");
    }

    /** The operator's password becomes 123456 (the app tells the user so). */
    static Reply resetPassword(Map<String, String> f, Store s) {
        String id = Ops.param(f, "OpeartorId");
        int n = s.update("operators", r -> Store.str(r, "ID").equals(id), r -> r.addProperty("Password", "123456"));
        return n == 0 ? Reply.fail("该人员不存在") : Reply.ok("重置成功");
    }

    // ---- photos -------------------------------------------------------------------------------

    /** Keeps a base64 picture; answers "ID@URL". */
    static Reply upload(Map<String, String> f, Store s) {
        JsonObject r = storePhoto(s, Ops.param(f, "Img"), Ops.param(f, "UserId"));
        return r == null ? Reply.fail("图片为空") : Reply.ok(Store.str(r, "ID") + "@" + Store.str(r, "Url"));
    }

    static JsonObject storePhoto(Store s, String img, String user) {
        if (img.trim().isEmpty()) {
            return null;
        }
        long id = s.nextId("uploads", "ID");
        JsonObject r = new JsonObject();
        r.addProperty("ID", String.valueOf(id));
        r.addProperty("UserID", user);
        r.addProperty("Img", img);
        r.addProperty("Url", Files.save(s, img, "upload" + id + ".jpg"));
        r.addProperty("AddTime", Ops.now());
        return s.insert("uploads", r);
    }

    /** A JPEG or PNG by its first bytes. */
    static boolean isPicture(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length > 4 && ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8
                    || (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** "ok@number@name" for a stored picture (licence: 18-character credit code; ID card: 18 digits). */
    static Reply recognise(Map<String, String> f, Store s, boolean licence) {
        JsonObject up = s.find("uploads", "ID", Ops.param(f, "AttrID"));
        if (up == null || !isPicture(Store.str(up, "Img"))) {
            return Reply.ok("识别失败");
        }
        long id = Long.parseLong(Store.str(up, "ID"));
        String number = licence ? String.format("91410100MA%08d", id) : String.format("41010119800101%04d", id % 10000);
        String name = Store.str(s.find("users", "UserID", Store.str(up, "UserID")), "FName");
        return Reply.ok("ok@" + number + "@" + (name.isEmpty() ? "未知" : name));
    }

    // ---- retailers ----------------------------------------------------------------------------

    static final String[] RETAILER_FIELDS = {"WangDianID", "MyManagerID", "MyManagerName", "Name", "ShopName", "Tel",
            "Tel2", "Birthday", "LocationInfo", "Location", "TheMainProduct", "SalePrice", "ProductUnit", "CoverAreas",
            "AnnualSales", "TheMainCrop", "LastUpdateUser"};

    /**
     * Adds (IsAdd "1") or edits a retailer. Photos: ShopPhoto is a base64 picture, YYZZPhoto/SFZPhoto are
     * UploadPhoto IDs; "" keeps the stored photo (and its number), a missing key removes it. A phone number
     * is one retailer's only within the account.
     */
    static Reply saveRetailer(Map<String, String> f, Store s) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        String account = Ops.param(f, "AccountID"), id = Store.str(info, "ID"), tel = Store.str(info, "Tel").trim();
        boolean add = Ops.param(f, "IsAdd").equals("1");
        if (Store.str(info, "Name").trim().isEmpty() || tel.isEmpty() || Store.str(info, "WangDianID").isEmpty()) {
            return Reply.fail("网点、姓名和电话不能为空");
        }
        if (s.count("retailers", r -> Store.str(r, "AccountID").equals(account) && Store.str(r, "Tel").equals(tel)
                && (add || !Store.str(r, "ID").equals(id))) > 0) {
            return Reply.fail("该电话已登记为其他零售商");
        }
        JsonObject old = add ? new JsonObject() : s.find("retailers", "ID", id);
        if (old == null || !add && !Store.str(old, "AccountID").equals(account)) {
            return Reply.fail("零售商不存在");
        }
        JsonObject r = new JsonObject();
        r.addProperty("AccountID", account);
        for (String field : RETAILER_FIELDS) r.addProperty(field, Store.str(info, field));
        String user = Ops.param(f, "UserID");
        // shop photo: a new base64 picture
        if (!info.has("ShopPhoto")) r.addProperty("ShopPhoto", "");
        else if (Store.str(info, "ShopPhoto").isEmpty()) r.addProperty("ShopPhoto", Store.str(old, "ShopPhoto"));
        else r.addProperty("ShopPhoto", Store.str(storePhoto(s, Store.str(info, "ShopPhoto"), user), "Url"));
        // licence and ID card: an uploaded, recognised picture and its number
        for (String[] p : new String[][]{{"YYZZPhoto", "YYZZNumber"}, {"SFZPhoto", "SFZNumber"}}) {
            String photo = Store.str(info, p[0]);
            if (!info.has(p[0])) {
                r.addProperty(p[0], "");
                r.addProperty(p[1], "");
            } else if (photo.isEmpty()) {
                r.addProperty(p[0], Store.str(old, p[0]));
                r.addProperty(p[1], Store.str(old, p[1]));
            } else {
                JsonObject up = s.find("uploads", "ID", photo);
                if (up == null) {
                    return Reply.fail("照片不存在，请重新上传");
                }
                r.addProperty(p[0], Store.str(up, "Url"));
                r.addProperty(p[1], Store.str(info, p[1]));
            }
        }
        if (Store.str(r, "SalePrice").isEmpty()) r.addProperty("SalePrice", "0");
        r.addProperty("LastUpdateTime", Ops.now());
        if (add) {
            s.insert("retailers", r);
            return Reply.ok("添加成功");
        }
        s.update("retailers", x -> Store.str(x, "ID").equals(id), x -> {
            for (Map.Entry<String, JsonElement> e : r.entrySet()) x.add(e.getKey(), e.getValue());
        });
        return Reply.ok("修改成功");
    }

    /** Location "lng,lat" as {lat, lng}, or null. */
    static double[] latLng(String location) {
        String[] p = location.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[1].trim()), Double.parseDouble(p[0].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Kilometres between two points (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The retailers of the user's outlets that have a location within JuLi km of (LAT, LNG), nearest first. */
    static Reply retailerMap(Map<String, String> f, Store s) {
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(Ops.param(f, "LAT"));
            lng = Double.parseDouble(Ops.param(f, "LNG"));
            radius = Double.parseDouble(Ops.param(f, "JuLi"));
        } catch (NumberFormatException e) {
            return Reply.fail("位置信息错误");
        }
        String user = Ops.param(f, "UserId");
        List<String> outlets = s.filter("outlets", o -> managedBy(o, user)).stream()
                .map(o -> Store.str(o, "FItemID")).collect(Collectors.toList());
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject r : s.filter("retailers", r -> outlets.contains(Store.str(r, "WangDianID")) && !RetailerFlowOps.deleted(r))) {
            double[] p = latLng(Store.str(r, "Location"));
            if (p != null && km(lat, lng, p[0], p[1]) <= radius) near.add(r);
        }
        near.sort(Comparator.comparingDouble(r -> { double[] p = latLng(Store.str(r, "Location")); return km(lat, lng, p[0], p[1]); }));
        return Reply.ok(near);
    }
}
