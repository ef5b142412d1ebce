// Stand-in for the company's web service (for runs and tests): customer archives (情缘档案) and their visits (情缘拜访).
// Dictionary rows {ConfigType, ConfigValue} in "qyda_dict", counties {ID, Name, ParentID, ParentName} (ParentID/ParentName
// = the city) in "qyda_cities", archives in "qyda" (QYDAInfo fields + AccountID, AddTime), visits in "qybf"
// (QYBFInfo fields + UserID, AccountID, AddTime). GetQYDAList and GetCityList are the reads of the list screens.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public final class QydaOps {

    private QydaOps() { }

    public static void register(Ops ops) {
        ops.add("QYDA/QYDA.asmx/GetDocList", (f, s) -> Reply.ok(s.all("qyda_dict")));
        ops.add("QYDA/QYDA.asmx/GetCityList", (f, s) -> Reply.ok(s.all("qyda_cities")));
        ops.add("QYDA/QYDA.asmx/GetQYDAList", QydaOps::list);
        ops.add("QYDA/QYDA.asmx/SaveQYDA", QydaOps::saveArchive);
        ops.add("QYDA/QYDA.asmx/SaveQYBF", QydaOps::saveVisit);
    }

    /** The archives the user manages in the account. */
    static Reply list(Map<String, String> f, Store s) {
        String user = Ops.param(f, "userid"), account = Ops.param(f, "accountid");
        return Reply.ok(s.filter("qyda", r -> Store.str(r, "ManagerUserID").equals(user)
                && Store.str(r, "AccountID").equals(account)));
    }

    /** A new archive (no ID) is added; an archive with an ID replaces the stored one's fields. */
    static Reply saveArchive(Map<String, String> f, Store s) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsoninfo")).getAsJsonObject();
        String account = Ops.param(f, "accountid"), id = Store.str(info, "ID");
        if (id.isEmpty()) {
            info.addProperty("AccountID", account);
            info.addProperty("AddTime", Ops.now());
            s.insert("qyda", info);
            return Reply.ok("保存成功");
        }
        int changed = s.update("qyda", r -> Store.str(r, "ID").equals(id) && Store.str(r, "AccountID").equals(account), r -> {
            for (String key : info.keySet()) {
                r.add(key, info.get(key));
            }
            if (!info.has("DHS")) r.remove("DHS");
        });
        return changed == 0 ? Reply.fail("档案不存在") : Reply.ok("保存成功");
    }

    /** A visit is stored against an archive of the account. */
    static Reply saveVisit(Map<String, String> f, Store s) {
        JsonObject info = JsonParser.parseString(Ops.param(f, "jsoninfo")).getAsJsonObject();
        String account = Ops.param(f, "accountid"), archive = Store.str(info, "ArchivesID");
        if (s.count("qyda", r -> Store.str(r, "ID").equals(archive) && Store.str(r, "AccountID").equals(account)) == 0) {
            return Reply.fail("档案不存在");
        }
        info.addProperty("UserID", Ops.param(f, "userid"));
        info.addProperty("AccountID", account);
        info.addProperty("AddTime", Ops.now());
        s.insert("qybf", info);
        return Reply.ok("保存成功");
    }

}
