// Stand-in for the company's web service (for runs and tests): coordinated approvals (协同审批).
// An approval ("approvals") is made by AddNewNew from a template ("coordination_templates"), goes to one
// approver at a time (SPRID; its Steps record each approver's result) and to readers (Readers, who sign with
// QS). State: 待处理 on submit, then the last result: 通过并继续 (on to the next approver), 审批完成 or 退回.
// An expense approval (FormType 1/2/3) takes the expense records named in FormList and frees them on 退回.
// Each user's common people ("common_persons") grow with the approvers and readers the user picks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class CoordinationOps {

    private CoordinationOps() { }

    static final String TABLE = "approvals";
    static final String PENDING = "待处理", NEXT = "通过并继续", DONE = "审批完成", BACK = "退回", SIGNED = "已签收";

    public static void register(Ops ops) {
        ops.add("coordination/coordination.asmx/TypeClassList", CoordinationOps::typeClassList);
        ops.add("coordination/coordination.asmx/Upload", ExpenseOps::upload);
        ops.add("coordination/coordination.asmx/AddNewNew", CoordinationOps::add);
        ops.add("coordination/coordination.asmx/CommonPerson", CoordinationOps::commonPerson);
        ops.add("coordination/coordination.asmx/CommonPersonDelete", CoordinationOps::commonPersonDelete);
        ops.add("coordination/coordination.asmx/SearchPerson", CoordinationOps::searchPerson);
        ops.add("coordination/coordination.asmx/toDoCount", CoordinationOps::toDoCount);
        ops.add("coordination/coordination.asmx/toDoList", CoordinationOps::toDoList);
        ops.add("coordination/coordination.asmx/toKnowList", CoordinationOps::toKnowList);
        ops.add("coordination/coordination.asmx/ThList", CoordinationOps::thList);
        ops.add("coordination/coordination.asmx/SpList", CoordinationOps::spList);
        ops.add("coordination/coordination.asmx/Info", CoordinationOps::info);
        ops.add("coordination/coordination.asmx/SP", CoordinationOps::sp);
        ops.add("coordination/coordination.asmx/QS", CoordinationOps::qs);
    }

    // ---- templates and people ----------------------------------------------------------------

    /** The templates grouped by class; Form goes out as JSON text. */
    static Reply typeClassList(Map<String, String> f, Store s) {
        Map<String, JsonArray> classes = new LinkedHashMap<>();
        for (JsonObject t : s.all("coordination_templates")) {
            JsonObject o = new JsonObject();
            for (String field : new String[] {"ID", "Name", "Template", "Remark", "FormType", "StepInfo"}) {
                o.addProperty(field, Store.str(t, field));
            }
            o.addProperty("Form", Store.str(t, "Form"));
            classes.computeIfAbsent(Store.str(t, "ClassName"), k -> new JsonArray()).add(o);
        }
        JsonArray out = new JsonArray();
        classes.forEach((name, types) -> {
            JsonObject c = new JsonObject();
            c.addProperty("Name", name);
            c.add("TypeList", types);
            out.add(c);
        });
        return Reply.ok(out);
    }

    static Reply commonPerson(Map<String, String> f, Store s) {
        JsonArray out = new JsonArray();
        for (JsonObject c : s.findAll("common_persons", "UserID", Ops.param(f, "UserID"))) {
            JsonObject u = s.find("users", "UserID", Store.str(c, "PersonID"));
            if (u != null) out.add(staff(u));
        }
        return Reply.ok(out);
    }

    static Reply commonPersonDelete(Map<String, String> f, Store s) {
        String user = Ops.param(f, "UserId"), person = Ops.param(f, "PersonId");
        if (s.delete("common_persons", c -> Store.str(c, "UserID").equals(user)
                && Store.str(c, "PersonID").equals(person)) == 0) {
            return Reply.fail("该人员不在常用人员中");
        }
        return Reply.ok("删除成功");
    }

    /** Staff whose name contains searchName (everyone when it is empty). */
    static Reply searchPerson(Map<String, String> f, Store s) {
        String name = Ops.param(f, "searchName").trim();
        return Reply.ok(s.filter("users", u -> Store.str(u, "FName").contains(name)).stream()
                .map(CoordinationOps::staff).collect(Collectors.toList()));
    }

    static JsonObject staff(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("PersonID", Store.str(u, "UserID"));
        o.addProperty("PersonName", Store.str(u, "FName"));
        o.addProperty("FDepartmentFullName", Store.str(u, "FDepartmentName"));
        return o;
    }

    /** Puts the people (comma ids) among the user's common people, once each. */
    static void remember(Store s, String user, String ids) {
        for (String id : ExpenseOps.ids(ids)) {
            if (!id.equals(user) && s.count("common_persons", c -> Store.str(c, "UserID").equals(user)
                    && Store.str(c, "PersonID").equals(id)) == 0) {
                JsonObject c = new JsonObject();
                c.addProperty("UserID", user);
                c.addProperty("PersonID", id);
                s.insert("common_persons", "PersonID", c);
            }
        }
    }

    // ---- submit ------------------------------------------------------------------------------

    static Reply add(Map<String, String> f, Store s) {
        String number = Ops.param(f, "Number"), user = Ops.param(f, "FQRID");
        JsonObject template = s.find("coordination_templates", "ID", Ops.param(f, "TemplateID"));
        if (template == null) {
            return Reply.fail("审批模板不存在");
        }
        if (Ops.param(f, "SPRID").isEmpty()) {
            return Reply.fail("请选择审批人");
        }
        try {
            JsonParser.parseString(Ops.param(f, "FQNR")).getAsJsonArray();
        } catch (RuntimeException bad) {
            return Reply.fail("请填写模板内容");
        }
        if (number.isEmpty() || s.find(TABLE, "Number", number) != null) {
            return Reply.fail("审批号重复，请重新提交");
        }
        String formType = Store.str(template, "FormType");
        List<String> forms = ExpenseOps.ids(Ops.param(f, "FormList"));
        if (!formType.equals("0") && !formType.isEmpty()) {
            if (forms.isEmpty()) {
                return Reply.fail("请选择报销单");
            }
            for (String id : forms) {
                JsonObject r = s.find(ExpenseOps.TABLE, "ID", id);
                if (r == null || !Store.str(r, "Type").equals(formType) || !Store.str(r, "AddUser").equals(user)
                        || !Store.str(r, "IsModify").equals("1")) {
                    return Reply.fail("报销单已使用或不存在：" + id);
                }
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("Number", number);
        a.addProperty("TemplateID", Store.str(template, "ID"));
        a.addProperty("TempName", Ops.param(f, "Title"));
        a.addProperty("FormType", formType.isEmpty() ? "0" : formType);
        a.addProperty("FQNR", Ops.param(f, "FQNR"));
        a.addProperty("FQRID", user);
        a.addProperty("FQRName", Ops.param(f, "FQRName"));
        a.addProperty("FQSJ", Ops.now());
        a.addProperty("State", PENDING);
        a.addProperty("Img", Ops.param(f, "Img"));
        a.addProperty("Files", Ops.param(f, "Files"));
        a.addProperty("FormList", String.join(",", forms));
        a.add("Steps", new JsonArray());
        a.add("Readers", new JsonArray());
        toApprover(a, Ops.param(f, "SPRID"), Ops.param(f, "SPRName"));
        addReaders(a, Ops.param(f, "ZYRIDs"), Ops.param(f, "ZYRNames"));
        s.insert(TABLE, "Number", a);
        for (String id : forms) {
            s.update(ExpenseOps.TABLE, r -> Store.str(r, "ID").equals(id), r -> {
                r.addProperty("IsModify", "0");
                r.addProperty("Number", number);
            });
        }
        remember(s, user, Ops.param(f, "SPRID") + "," + Ops.param(f, "ZYRIDs"));
        return Reply.ok("提交成功");
    }

    /** Makes the person the current approver, with a pending step. */
    static void toApprover(JsonObject a, String id, String name) {
        a.addProperty("SPRID", id);
        a.addProperty("SPRName", name);
        JsonObject step = new JsonObject();
        step.addProperty("JBRID", id);
        step.addProperty("JBRName", name);
        step.addProperty("State", PENDING);
        step.addProperty("YJ", "");
        step.addProperty("SJ", "");
        step.addProperty("LY", "");
        step.addProperty("LYSize", 0);
        step.addProperty("LYUrl", "");
        a.getAsJsonArray("Steps").add(step);
    }

    static void addReaders(JsonObject a, String ids, String names) {
        List<String> idList = ExpenseOps.ids(ids);
        String[] nameList = names.split(",");
        JsonArray readers = a.getAsJsonArray("Readers");
        for (int i = 0; i < idList.size(); i++) {
            String id = idList.get(i);
            boolean known = false;
            for (JsonElement e : readers) known |= Store.str(e.getAsJsonObject(), "ID").equals(id);
            if (known) continue;
            JsonObject r = new JsonObject();
            r.addProperty("ID", id);
            r.addProperty("Name", i < nameList.length ? nameList[i].trim() : "");
            r.addProperty("State", PENDING);
            r.addProperty("YJ", "");
            r.addProperty("SJ", "");
            readers.add(r);
        }
    }

    // ---- review ------------------------------------------------------------------------------

    /** The current approver's result: 通过并继续 (to SPRID), 审批完成 or 退回, with an opinion. */
    static Reply sp(Map<String, String> f, Store s) {
        String number = Ops.param(f, "Number"), user = Ops.param(f, "UserId"), jg = Ops.param(f, "JG");
        JsonObject a = s.find(TABLE, "Number", number);
        if (a == null) {
            return Reply.fail("审批不存在");
        }
        if (!inProgress(a) || !Store.str(a, "SPRID").equals(user)) {
            return Reply.fail("该审批已处理或您不是当前审批人");
        }
        if (!jg.equals(NEXT) && !jg.equals(DONE) && !jg.equals(BACK)) {
            return Reply.fail("请选择审批结果");
        }
        if (Ops.param(f, "YJ").trim().isEmpty()) {
            return Reply.fail("请输入审批意见");
        }
        if (jg.equals(NEXT) && Ops.param(f, "SPRID").isEmpty()) {
            return Reply.fail("请选择下一审批人");
        }
        String voice = "", voiceUrl = "";
        int voiceSize = 0;
        if (!Ops.param(f, "LY").isEmpty()) {
            byte[] data;
            try {
                data = java.util.Base64.getDecoder().decode(Ops.param(f, "LY"));
            } catch (IllegalArgumentException bad) {
                return Reply.fail("录音无法读取");
            }
            voice = ExpenseOps.keep(s, "voice" + number + ".mp3", "0", user, Ops.param(f, "LY"));
            voiceUrl = ExpenseOps.url(s, voice);
            voiceSize = data.length / 1024;
        }
        final String ly = voice, lyUrl = voiceUrl;
        final int lySize = voiceSize;
        s.update(TABLE, o -> Store.str(o, "Number").equals(number), o -> {
            JsonArray steps = o.getAsJsonArray("Steps");
            JsonObject step = steps.get(steps.size() - 1).getAsJsonObject();
            step.addProperty("JBRName", Ops.param(f, "UserName"));
            step.addProperty("State", jg);
            step.addProperty("YJ", Ops.param(f, "YJ"));
            step.addProperty("SJ", Ops.now());
            step.addProperty("LY", ly);
            step.addProperty("LYSize", lySize);
            step.addProperty("LYUrl", lyUrl);
            o.addProperty("State", jg);
            if (jg.equals(NEXT)) {
                toApprover(o, Ops.param(f, "SPRID"), Ops.param(f, "SPRName"));
            }
            addReaders(o, Ops.param(f, "ZYRIDs"), Ops.param(f, "ZYRNames"));
        });
        if (jg.equals(BACK)) {
            s.update(ExpenseOps.TABLE, r -> Store.str(r, "Number").equals(number), r -> {
                r.addProperty("IsModify", "1");
                r.addProperty("Number", "");
            });
        }
        remember(s, user, (jg.equals(NEXT) ? Ops.param(f, "SPRID") : "") + "," + Ops.param(f, "ZYRIDs"));
        return Reply.ok("提交成功");
    }

    /** A reader signs (签收) with an opinion. */
    static Reply qs(Map<String, String> f, Store s) {
        String number = Ops.param(f, "Number"), user = Ops.param(f, "UserId");
        JsonObject a = s.find(TABLE, "Number", number);
        JsonObject reader = a == null ? null : reader(a, user);
        if (reader == null) {
            return Reply.fail("您不是该审批的知喻人");
        }
        if (Store.str(reader, "State").equals(SIGNED)) {
            return Reply.fail("该事项已签收");
        }
        s.update(TABLE, o -> Store.str(o, "Number").equals(number), o -> {
            JsonObject r = reader(o, user);
            r.addProperty("State", SIGNED);
            r.addProperty("YJ", Ops.param(f, "YJ"));
            r.addProperty("SJ", Ops.now());
        });
        return Reply.ok("签收成功");
    }

    static JsonObject reader(JsonObject a, String user) {
        for (JsonElement e : a.getAsJsonArray("Readers")) {
            if (Store.str(e.getAsJsonObject(), "ID").equals(user)) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean inProgress(JsonObject a) {
        return Store.str(a, "State").equals(PENDING) || Store.str(a, "State").equals(NEXT);
    }

    // ---- lists -------------------------------------------------------------------------------

    /** {SP: approvals waiting for the user, ZY: items the user has still to sign}. */
    static Reply toDoCount(Map<String, String> f, Store s) {
        String user = Ops.param(f, "UserID");
        JsonObject o = new JsonObject();
        o.addProperty("SP", String.valueOf(s.count(TABLE, a -> waitsFor(a, user))));
        o.addProperty("ZY", String.valueOf(s.count(TABLE, a -> {
            JsonObject r = reader(a, user);
            return r != null && Store.str(r, "State").equals(PENDING);
        })));
        return Reply.ok(o);
    }

    static boolean waitsFor(JsonObject a, String user) {
        return inProgress(a) && Store.str(a, "SPRID").equals(user);
    }

    static Reply toDoList(Map<String, String> f, Store s) {
        String user = Ops.param(f, "UserID");
        return page(f, s, a -> waitsFor(a, user), a -> Store.str(a, "State"));
    }

    /** Items the user reads, by the user's sign state (State) and the approval's state (SPZT). */
    static Reply toKnowList(Map<String, String> f, Store s) {
        String user = Ops.param(f, "UserID"), state = Ops.param(f, "State"), spzt = Ops.param(f, "SPZT");
        return page(f, s, a -> {
            JsonObject r = reader(a, user);
            return r != null && Store.str(r, "State").equals(state)
                    && (spzt.equals(PENDING) ? inProgress(a) : Store.str(a, "State").equals(spzt));
        }, a -> Store.str(reader(a, user), "State"));
    }

    /** The user's approvals that were returned. */
    static Reply thList(Map<String, String> f, Store s) {
        String user = Ops.param(f, "UserID");
        return page(f, s, a -> Store.str(a, "FQRID").equals(user) && Store.str(a, "State").equals(BACK),
                a -> Store.str(a, "State"));
    }

    /** Approvals the user started, reviewed or reads, submitted st..et, by state and template. */
    static Reply spList(Map<String, String> f, Store s) {
        String user = Ops.param(f, "userid"), state = Ops.param(f, "State"), tpl = Ops.param(f, "TemplateId");
        String st = Ops.param(f, "st"), et = Ops.param(f, "et");
        return page(f, s, a -> (Store.str(a, "FQRID").equals(user) || reader(a, user) != null || reviewed(a, user))
                && ExpenseOps.within(Store.str(a, "FQSJ").substring(0, 10), st, et)
                && (state.isEmpty() || state.equals("全部") || Store.str(a, "State").equals(state))
                && (tpl.isEmpty() || Store.str(a, "TemplateID").equals(tpl)), a -> Store.str(a, "State"));
    }

    static boolean reviewed(JsonObject a, String user) {
        for (JsonElement e : a.getAsJsonArray("Steps")) {
            if (Store.str(e.getAsJsonObject(), "JBRID").equals(user)) return true;
        }
        return false;
    }

    /** The matching approvals whose submitter's name contains FQR, newest first, one page of LIMIT rows. */
    static Reply page(Map<String, String> f, Store s, Predicate<JsonObject> which,
            java.util.function.Function<JsonObject, String> state) {
        String fqr = Ops.param(f, "FQR").trim();
        List<JsonObject> rows = s.filter(TABLE, a -> which.test(a) && Store.str(a, "FQRName").contains(fqr));
        rows.sort(Comparator.comparing((JsonObject a) -> Store.str(a, "FQSJ"))
                .thenComparing(a -> Store.str(a, "Number")).reversed());
        int limit = ProductCustomerOps.number(Ops.param(f, "limit"), 100);
        int page = ProductCustomerOps.number(Ops.param(f, "page"), 1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rows.stream().skip((long) (page - 1) * limit).limit(limit).collect(Collectors.toList())) {
            JsonObject o = new JsonObject();
            for (String field : new String[] {"Number", "TempName", "FQRName", "FQSJ"}) {
                o.addProperty(field, Store.str(a, field));
            }
            o.addProperty("State", state.apply(a));
            out.add(o);
        }
        return Reply.ok(out);
    }

    // ---- detail ------------------------------------------------------------------------------

    static Reply info(Map<String, String> f, Store s) {
        JsonObject a = s.find(TABLE, "Number", Ops.param(f, "Number"));
        if (a == null) {
            return Reply.fail("审批不存在");
        }
        JsonObject o = new JsonObject();
        for (String field : new String[] {"Number", "TempName", "State", "FQRName", "FQSJ", "FormType", "FormList"}) {
            o.addProperty(field, Store.str(a, field));
        }
        o.addProperty("FQNR", content(a, s));
        StringBuilder zy = new StringBuilder("知喻人员：");
        for (JsonElement e : a.getAsJsonArray("Readers")) {
            JsonObject r = e.getAsJsonObject();
            zy.append(Store.str(r, "Name")).append("(").append(Store.str(r, "State")).append(")；");
        }
        o.addProperty("ZY", zy.toString());
        o.addProperty("SP", Reply.GSON.toJson(a.getAsJsonArray("Steps")));
        JsonArray img = new JsonArray(), file = new JsonArray();
        for (String id : ExpenseOps.ids(Store.str(a, "Img"))) {
            JsonObject i = new JsonObject();
            i.addProperty("Url", ExpenseOps.url(s, id));
            img.add(i);
        }
        for (String id : ExpenseOps.ids(Store.str(a, "Files"))) {
            JsonObject i = new JsonObject();
            i.addProperty("Name", Store.str(s.find("uploads", "ID", id), "Name"));
            i.addProperty("Url", ExpenseOps.url(s, id));
            file.add(i);
        }
        o.addProperty("Img", img.toString());
        o.addProperty("File", file.toString());
        return Reply.ok(o);
    }

    /** The filled-in form as HTML: the template with each [KeyName] replaced by the submitted value. */
    static String content(JsonObject a, Store s) {
        JsonObject template = s.find("coordination_templates", "ID", Store.str(a, "TemplateID"));
        String html = Store.str(template, "Template");
        StringBuilder plain = new StringBuilder();
        for (JsonElement e : JsonParser.parseString(Store.str(a, "FQNR")).getAsJsonArray()) {
            JsonObject form = e.getAsJsonObject();
            String value = ExpenseOps.esc(Store.str(form, "Value")).replace("&lt;br&gt;", "<br>");
            html = html.replace("[" + Store.str(form, "KeyName") + "]", value);
            plain.append("<p>").append(Store.str(form, "KeyName")).append("：").append(value).append("</p>");
        }
        return html.isEmpty() ? plain.toString() : html;
    }
}
