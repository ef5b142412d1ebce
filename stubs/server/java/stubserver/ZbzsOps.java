// Stand-in for the company's web service (for runs and tests): plant-protection knowledge (植保知识) and notices.
// ZBZS/Warning.asmx: notices ("zbzs_notices"); a notice is new (IsRead "1") for a user until a list page
// has shown it to that user ("zbzs_notice_reads").
// ZBZS/Crop.asmx: crops ("zbzs_crops", grouped by GroupName) and their diseases, pests and weeds ("zbzs_crop_ills").
// ZBZS/Product.asmx: product types ("zbzs_product_types") and products ("zbzs_products").
// ZBZS/QA.asmx: questions and their two answers ("zbzs_questions"); experts answer the crops in their ManageCrops.
// ZBZS/Test.asmx: field trials ("zbzs_tests"), State "0" draft, "1" published, "2" reviewed.
// Pictures sent as base64 (ImgList) are kept by Files and stored as comma lists of URLs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class ZbzsOps {

    private ZbzsOps() { }

    public static void register(Ops ops) {
        ops.add("ZBZS/Warning.asmx/GetList", ZbzsOps::notices);
        ops.add("ZBZS/Crop.asmx/GetCropList", ZbzsOps::cropList);
        ops.add("ZBZS/Crop.asmx/GetList", ZbzsOps::ills);
        ops.add("ZBZS/Crop.asmx/GetInfo", (f, s) -> info(s, "zbzs_crop_ills", f));
        ops.add("ZBZS/Product.asmx/GetTypeList", (f, s) -> Reply.ok(s.findAll("zbzs_product_types", "AccountID", account(f))));
        ops.add("ZBZS/Product.asmx/GetList", (f, s) -> Reply.ok(s.filter("zbzs_products",
                r -> Store.str(r, "AccountID").equals(account(f)) && Store.str(r, "TypeCode").equals(Ops.param(f, "TypeCode")))));
        ops.add("ZBZS/Product.asmx/GetInfo", (f, s) -> info(s, "zbzs_products", f));
        ops.add("ZBZS/QA.asmx/GetList", ZbzsOps::questions);
        ops.add("ZBZS/QA.asmx/GetMyList", ZbzsOps::myQuestions);
        ops.add("ZBZS/QA.asmx/GetMyCanAnswerList", ZbzsOps::questionsToAnswer);
        ops.add("ZBZS/QA.asmx/GetInfo", (f, s) -> info(s, "zbzs_questions", f));
        ops.add("ZBZS/QA.asmx/SaveQuestion", ZbzsOps::saveQuestion);
        ops.add("ZBZS/QA.asmx/SaveAnswer", (f, s) -> saveAnswer(f, s, ""));
        ops.add("ZBZS/QA.asmx/SaveAnswer2", (f, s) -> saveAnswer(f, s, "2"));
        ops.add("ZBZS/Test.asmx/GetList", ZbzsOps::tests);
        ops.add("ZBZS/Test.asmx/GetMyList", (f, s) -> page(f, s.filter("zbzs_tests", r -> mine(r, "AddUserId", f)
                && Store.str(r, "State").equals(Ops.param(f, "state")))));
        ops.add("ZBZS/Test.asmx/GetInfo", (f, s) -> info(s, "zbzs_tests", f));
        ops.add("ZBZS/Test.asmx/SaveTest", ZbzsOps::saveTest);
        ops.add("ZBZS/Test.asmx/DeleteTestImage", ZbzsOps::deleteTestImage);
    }

    static final String[] QUESTION = {"ID", "CropID", "CropName", "Question", "AskUserName", "AskUserTel", "AskTime",
            "AskImages", "State", "Answer", "AnswerRemark", "AnswerUserName", "AnswerUserTel", "AnswerTime",
            "Answer2", "AnswerRemark2", "AnswerUserName2", "AnswerUserTel2", "AnswerTime2"};
    static final String[] TEST = {"CropName", "CropId", "FZDX", "DD", "SYQ", "CP", "YYSJ_1", "YYSJ_2", "YYSJ_3",
            "YYYSL", "SYFS", "XGMS", "ZTPJ"};

    // ---- notices ----

    static Reply notices(Map<String, String> f, Store s) {
        String user = Ops.param(f, "UserID");
        List<JsonObject> rows = newestFirst(s.findAll("zbzs_notices", "AccountID", account(f)));
        JsonObject reply = page(rows, f);
        for (JsonElement e : reply.getAsJsonArray("result")) {
            JsonObject n = e.getAsJsonObject();
            String id = Store.str(n, "ID");
            boolean seen = s.count("zbzs_notice_reads", r -> Store.str(r, "NoticeID").equals(id)
                    && Store.str(r, "UserID").equals(user)) > 0;
            n.addProperty("IsRead", seen ? "" : "1");
            if (!seen) {
                JsonObject read = new JsonObject();
                read.addProperty("NoticeID", id);
                read.addProperty("UserID", user);
                s.insert("zbzs_notice_reads", "NoticeID", read);
            }
        }
        return Reply.ok(reply);
    }

    // ---- crops ----

    /** [{Name: group, CropList: [{ID, Name}]}], groups in the order their first crop comes. */
    static Reply cropList(Map<String, String> f, Store s) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject c : s.findAll("zbzs_crops", "AccountID", account(f))) {
            JsonObject crop = new JsonObject();
            crop.addProperty("ID", Store.str(c, "ID"));
            crop.addProperty("Name", Store.str(c, "Name"));
            groups.computeIfAbsent(Store.str(c, "GroupName"), k -> new JsonArray()).add(crop);
        }
        JsonArray out = new JsonArray();
        groups.forEach((name, crops) -> {
            JsonObject g = new JsonObject();
            g.addProperty("Name", name);
            g.add("CropList", crops);
            out.add(g);
        });
        return Reply.ok(out);
    }

    static Reply ills(Map<String, String> f, Store s) {
        String type = Ops.param(f, "IllType");
        return Reply.ok(s.filter("zbzs_crop_ills", r -> Store.str(r, "CropID").equals(Ops.param(f, "CropID"))
                && (type.isEmpty() || Store.str(r, "IllType").equals(type))));
    }

    /** GetInfo: a list holding the one record of that ID (empty when there is none). */
    static Reply info(Store s, String table, Map<String, String> f) {
        return Reply.ok(s.findAll(table, "ID", Ops.param(f, "ID")));
    }

    // ---- questions ----

    /** All the account's questions matching the keyword, newest first; an answer not to be published only its asker sees. */
    static Reply questions(Map<String, String> f, Store s) {
        String keyword = Ops.param(f, "keyword");
        return page(f, s.filter("zbzs_questions", r -> Store.str(r, "AccountID").equals(account(f))
                && (!Store.str(r, "IsPub").equals("0") || mine(r, "AskUserId", f))
                && (keyword.isEmpty() || Store.str(r, "Question").contains(keyword) || Store.str(r, "CropName").contains(keyword))));
    }

    static Reply myQuestions(Map<String, String> f, Store s) {
        boolean answered = Ops.param(f, "IsAnswer").equals("1");
        return page(f, s.filter("zbzs_questions", r -> mine(r, "AskUserId", f) && answered(r) == answered));
    }

    /** The questions on the crops the expert manages, unanswered (IsAnswer 0) or answered (1). */
    static Reply questionsToAnswer(Map<String, String> f, Store s) {
        JsonObject user = s.find("users", "UserID", Ops.param(f, "UserID"));
        List<String> crops = Store.str(user, "ExpertGrade").isEmpty() ? new ArrayList<>()
                : Arrays.asList(Store.str(user, "ManageCrops").split(","));
        boolean answered = Ops.param(f, "IsAnswer").equals("1");
        return page(f, s.filter("zbzs_questions", r -> Store.str(r, "AccountID").equals(account(f))
                && crops.contains(Store.str(r, "CropID")) && answered(r) == answered));
    }

    static boolean answered(JsonObject q) {
        return !Store.str(q, "State").equals("0");
    }

    static Reply saveQuestion(Map<String, String> f, Store s) {
        JsonObject in = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        if (Store.str(in, "Question").trim().isEmpty() || Store.str(in, "CropID").isEmpty()) {
            return Reply.fail("请填写问题描述并选择作物类型");
        }
        JsonObject q = new JsonObject();
        for (String field : QUESTION) {
            q.addProperty(field, Store.str(in, field));
        }
        q.remove("ID");
        q.addProperty("AccountID", account(f));
        q.addProperty("AskUserId", Ops.param(f, "UserID"));
        q.addProperty("AskUserName", Store.str(s.find("users", "UserID", Ops.param(f, "UserID")), "FName"));
        q.addProperty("AskTime", Ops.now());
        q.addProperty("AskImages", pictures(s, in, "question"));
        q.addProperty("State", "0");
        q.addProperty("IsPub", "");
        s.insert("zbzs_questions", q);
        return Reply.ok("提交成功");
    }

    /** SaveAnswer (n "") fills the first answer, SaveAnswer2 (n "2") the second; either makes the question answered. */
    static Reply saveAnswer(Map<String, String> f, Store s, String n) {
        JsonObject in = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        String id = Store.str(in, "ID");
        JsonObject q = s.find("zbzs_questions", "ID", id);
        if (q == null || !Store.str(q, "AccountID").equals(account(f))) {
            return Reply.fail("该咨询不存在");
        }
        if (!Store.str(q, "AnswerUserName" + n).isEmpty()) {
            return Reply.fail("该咨询已有诊断，请刷新后再看");
        }
        if (Store.str(in, "Answer" + n).trim().isEmpty()) {
            return Reply.fail("诊断结果不能为空");
        }
        s.update("zbzs_questions", r -> Store.str(r, "ID").equals(id), r -> {
            for (String field : new String[] {"Answer", "AnswerRemark", "AnswerUserName", "AnswerUserId", "AnswerUserTel"}) {
                r.addProperty(field + n, Store.str(in, field + n));
            }
            r.addProperty("AnswerTime" + n, Ops.now());
            r.addProperty("IsPub", Store.str(in, "IsPub"));
            r.addProperty("State", "1");
        });
        return Reply.ok("回复成功");
    }

    // ---- field trials ----

    /** Published and reviewed trials of the account, by keyword and crop name. */
    static Reply tests(Map<String, String> f, Store s) {
        String keyword = Ops.param(f, "keyword"), crop = Ops.param(f, "cropname");
        return page(f, s.filter("zbzs_tests", r -> Store.str(r, "AccountID").equals(account(f))
                && !Store.str(r, "State").equals("0")
                && (crop.isEmpty() || Store.str(r, "CropName").equals(crop))
                && (keyword.isEmpty() || Arrays.stream(new String[] {"CropName", "FZDX", "DD", "CP", "XGMS", "AddUserName"})
                        .anyMatch(k -> Store.str(r, k).contains(keyword)))));
    }

    /**
     * issubmit "1" publishes the trial (State "1"), anything else keeps it as a draft (State "0").
     * With an ID (one of the user's drafts) that draft is changed: its pictures stay (ImageActivity deletes
     * them one by one) and the ones sent are added.
     */
    static Reply saveTest(Map<String, String> f, Store s) {
        JsonObject in = JsonParser.parseString(Ops.param(f, "jsonInfo")).getAsJsonObject();
        if (Store.str(in, "CropName").isEmpty() || Store.str(in, "FZDX").trim().isEmpty()
                || Store.str(in, "XGMS").trim().isEmpty()) {
            return Reply.fail("请选择作物类型并填写防治对象和效果描述");
        }
        String id = Store.str(in, "ID");
        JsonObject draft = id.isEmpty() ? null : s.find("zbzs_tests", "ID", id);
        if (!id.isEmpty() && (draft == null || !mine(draft, "AddUserId", f) || !Store.str(draft, "State").equals("0"))) {
            return Reply.fail("该试验示范不是您的待发布记录");
        }
        String state = Ops.param(f, "issubmit").equals("1") ? "1" : "0", pictures = pictures(s, in, "test");
        if (draft != null) {
            String kept = Store.str(draft, "ImagesUrl");
            s.update("zbzs_tests", r -> Store.str(r, "ID").equals(id), r -> {
                for (String field : TEST) {
                    r.addProperty(field, Store.str(in, field));
                }
                r.addProperty("State", state);
                r.addProperty("ImagesUrl", kept.isEmpty() || pictures.isEmpty() ? kept + pictures : kept + "," + pictures);
            });
            return Reply.ok("提交成功");
        }
        JsonObject t = new JsonObject();
        t.addProperty("AccountID", account(f));
        t.addProperty("AddUserId", Ops.param(f, "UserID"));
        t.addProperty("AddUserName", Store.str(s.find("users", "UserID", Ops.param(f, "UserID")), "FName"));
        t.addProperty("AddTime", Ops.now());
        t.addProperty("State", state);
        for (String field : TEST) {
            t.addProperty(field, Store.str(in, field));
        }
        t.addProperty("ImagesUrl", pictures);
        s.insert("zbzs_tests", t);
        return Reply.ok("提交成功");
    }

    /** Takes one picture (attrid = its file id) off the user's trial. */
    static Reply deleteTestImage(Map<String, String> f, Store s) {
        String testId = Ops.param(f, "testid"), attr = Ops.param(f, "attrid");
        JsonObject t = s.find("zbzs_tests", "ID", testId);
        if (t == null || !mine(t, "AddUserId", f)) {
            return Reply.fail("试验示范不存在");
        }
        List<String> urls = new ArrayList<>(Arrays.asList(Store.str(t, "ImagesUrl").split(",")));
        if (attr.isEmpty() || !urls.removeIf(u -> Files.idOf(u).equals(attr))) {
            return Reply.fail("图片不存在");
        }
        s.update("zbzs_tests", r -> Store.str(r, "ID").equals(testId), r -> r.addProperty("ImagesUrl", String.join(",", urls)));
        s.delete("files", r -> Store.str(r, "ID").equals(attr));
        return Reply.ok("删除成功");
    }

    // ---- helpers ----

    static String account(Map<String, String> f) {
        return Ops.param(f, "AccountID");
    }

    static boolean mine(JsonObject r, String userField, Map<String, String> f) {
        return Store.str(r, userField).equals(Ops.param(f, "UserID"));
    }


    /** Stores the base64 pictures of ImgList; their URLs as a comma list. */
    static String pictures(Store s, JsonObject in, String name) {
        return Store.strList(in, "ImgList").stream().map(b -> Files.save(s, b, name + ".jpg")).collect(Collectors.joining(","));
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject r) -> Long.parseLong(Store.str(r, "ID"))).reversed());
        return rows;
    }

    /** {result: one page (newest first), totalCounts}. */
    static Reply page(Map<String, String> f, List<JsonObject> rows) {
        return Reply.ok(page(newestFirst(rows), f));
    }

    static JsonObject page(List<JsonObject> rows, Map<String, String> f) {
        int limit = ProductCustomerOps.number(Ops.param(f, "limit"), 10), page = ProductCustomerOps.number(Ops.param(f, "page"), 1);
        JsonObject reply = new JsonObject();
        reply.add("result", Reply.GSON.toJsonTree(rows.stream().skip((long) Math.max(0, page - 1) * limit).limit(limit)
                .collect(Collectors.toList())));
        reply.addProperty("totalCounts", rows.size());
        return reply;
    }
}
