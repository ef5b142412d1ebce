// Stand-in for the company's web service (for runs and tests): the K3 product and customer masters and
// each user's frequent products (常用产品) and customers (常用客户), kept in "user_products"/"user_customers".
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class ProductCustomerOps {

    private ProductCustomerOps() { }

    public static void register(Ops ops) {
        ops.add("Product/Product.asmx/ProductList", (f, s) -> page(f, s, "products", "FName", "FFullName"));
        ops.add("Product/Product.asmx/AddUserProduct", (f, s) -> addUser(f, s, "user_products",
                "FItemID", "FName", "FFullName", "FNumber", "FFullNumber"));
        ops.add("Product/Product.asmx/UserProductList", (f, s) -> userList(f, s, "user_products"));
        ops.add("Customer/Customer.asmx/CustomerList", (f, s) -> page(f, s, "customers", "FName", "FNumber"));
        ops.add("Customer/Customer.asmx/AddUserCustomer", (f, s) -> addUser(f, s, "user_customers", "FItemID", "FName"));
        ops.add("Customer/Customer.asmx/UserCustomerList", (f, s) -> userList(f, s, "user_customers"));
    }

    /** The account's master rows whose fields contain the keyword, one page of LIMIT rows, with totalCounts. */
    static Reply page(Map<String, String> f, Store s, String table, String... searched) {
        String account = Ops.param(f, "AccountID"), keyword = Ops.param(f, "keyword");
        List<JsonObject> rows = s.filter(table, r -> Store.str(r, "AccountID").equals(account)
                && (keyword.isEmpty() || java.util.Arrays.stream(searched).anyMatch(k -> Store.str(r, k).contains(keyword))));
        int limit = number(Ops.param(f, "limit"), 10), page = number(Ops.param(f, "page"), 1);
        JsonObject reply = new JsonObject();
        reply.add("result", Reply.GSON.toJsonTree(rows.stream().skip((long) (page - 1) * limit).limit(limit)
                .collect(Collectors.toList())));
        reply.addProperty("totalCounts", rows.size());
        return Reply.ok(reply);
    }

    /** Adds the posted row to the user's list, once. */
    static Reply addUser(Map<String, String> f, Store s, String table, String... fields) {
        String user = Ops.param(f, "UserID"), item = Ops.param(f, "FItemID");
        if (s.count(table, r -> Store.str(r, "UserID").equals(user) && Store.str(r, "FItemID").equals(item)) == 0) {
            JsonObject r = new JsonObject();
            r.addProperty("UserID", user);
            r.addProperty("AccountID", Ops.param(f, "AccountID"));
            for (String field : fields) {
                r.addProperty(field, Ops.param(f, field));
            }
            s.insert(table, r);
        }
        return Reply.ok("添加成功");
    }

    static Reply userList(Map<String, String> f, Store s, String table) {
        return Reply.ok(s.findAll(table, "UserID", Ops.param(f, "UserID")));
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
