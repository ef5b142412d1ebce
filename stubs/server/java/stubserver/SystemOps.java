// Stand-in for the company's web service (for runs and tests): system configuration and feedback.
// FarmerRecords/Farmer.asmx/GetSystemConfigValue answers the value of CONFIGKEY from the "config" table;
// Sys/Utility.asmx/Feedback stores ACCOUNTID, USERID, CONTENT in the "feedback" table.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

public final class SystemOps {

    private SystemOps() { }

    public static void register(Ops ops) {
        ops.add("FarmerRecords/Farmer.asmx/GetSystemConfigValue", SystemOps::configValue);
        ops.add("Sys/Utility.asmx/Feedback", SystemOps::feedback);
    }

    /** The configured value as plain text; a key that is not configured has the value "" (= off / no hint). */
    static Reply configValue(Map<String, String> form, Store store) {
        JsonObject row = store.find("config", "ConfigKey", Ops.param(form, "ConfigKey"));
        return Reply.ok(Store.str(row, "ConfigValue"));
    }

    static Reply feedback(Map<String, String> form, Store store) {
        String content = Ops.param(form, "Content");
        if (content.trim().isEmpty()) {
            return Reply.fail("反馈内容不能为空");
        }
        JsonObject r = new JsonObject();
        r.addProperty("AccountID", Ops.param(form, "AccountID"));
        r.addProperty("UserID", Ops.param(form, "UserID"));
        r.addProperty("Content", content);
        r.addProperty("AddTime", Ops.now());
        store.insert("feedback", r);
        return Reply.ok("提交成功，感谢您的反馈！");
    }
}
