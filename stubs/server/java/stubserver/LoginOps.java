// Stand-in for the company's web service (for runs and tests): logging in.
// Staff/Staff.asmx/Login checks USERNAME/PASSWORD against the "users" table and answers the UserInfo
// the app parses (shared/operations.md, "Login flow"), with the user's roles from the "roles" table.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public final class LoginOps {

    private LoginOps() { }

    public static void register(Ops ops) {
        ops.add("Staff/Staff.asmx/Login", LoginOps::login);
    }

    static final String WRONG = "用户名或密码错误";

    static Reply login(Map<String, String> form, Store store) {
        String name = Ops.param(form, "UserName").trim();
        String password = Ops.param(form, "Password");
        JsonObject user = name.isEmpty() ? null : store.find("users", "UserName", name);
        if (user == null || !Store.str(user, "Password").equals(password)) {
            return Reply.fail(WRONG);
        }
        JsonObject info = userInfo(user, store);
        if (info.getAsJsonArray("UserRoleList").size() == 0) {
            return Reply.fail("该用户未分配角色，请联系管理员");
        }
        StartOps.newVersion(info, store, Ops.param(form, "NowVersion"));
        String userId = Store.str(user, "UserID");
        String now = Ops.now();
        store.update("users", u -> Store.str(u, "UserID").equals(userId), u -> {
            u.addProperty("UDID", Ops.param(form, "UDID"));
            u.addProperty("MobileType", Ops.param(form, "MobileType"));
            u.addProperty("AppVersion", Ops.param(form, "NowVersion"));
            u.addProperty("LastLoginTime", now);
        });
        return Reply.ok(info);
    }

    /** The UserInfo JSON of a user record: every field the app reads, none of them null. */
    static JsonObject userInfo(JsonObject user, Store store) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(user, "UserID"));
        o.addProperty("AccountID", Store.str(user, "AccountID"));
        o.addProperty("FName", Store.str(user, "FName"));
        o.addProperty("FDepartmentName", Store.str(user, "FDepartmentName"));
        o.addProperty("FDepartmentID", Store.str(user, "FDepartmentID"));
        o.addProperty("FItemID", Store.str(user, "FItemID"));
        o.addProperty("FMobilePhone", Store.str(user, "FMobilePhone"));
        o.addProperty("IsSmsAudit", Store.str(user, "IsSmsAudit"));
        o.addProperty("IsUpdateUDID", Store.str(user, "IsUpdateUDID"));
        o.addProperty("ExpertGrade", Store.str(user, "ExpertGrade"));
        o.addProperty("ManageCrops", Store.str(user, "ManageCrops"));
        o.addProperty("NewVersionUrl", "");
        o.addProperty("NewVersionInfo", "");
        o.addProperty("NextVisitInfo", Store.str(user, "NextVisitInfo"));
        o.addProperty("WarningInfo", Store.str(user, "WarningInfo"));
        JsonArray roles = new JsonArray();
        for (String roleId : Store.strList(user, "RoleIDs")) {
            JsonObject role = store.find("roles", "RoleID", roleId);
            if (role == null) continue;
            JsonObject r = new JsonObject();
            r.addProperty("RoleID", roleId);
            r.addProperty("RoleName", Store.str(role, "RoleName"));
            JsonArray rights = new JsonArray();
            for (String tag : Store.strList(role, "ModuleTags")) {
                JsonObject right = new JsonObject();
                right.addProperty("ModuleTag", tag);
                rights.add(right);
            }
            r.add("ModuleRightList", rights);
            roles.add(r);
        }
        o.add("UserRoleList", roles);
        return o;
    }
}
