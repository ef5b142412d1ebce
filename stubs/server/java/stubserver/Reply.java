// Stand-in for the company's web service (for runs and tests): what an operation answers.
// The app reads {"success":"true"|"false","message":...} and takes "message" as text (org.json getString),
// so the message always goes out as a JSON string: plain text as is, a payload as its JSON text.
// That is exactly the text the client then hands to Gson, whatever the payload's shape.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply {

    /** Gson for payloads: keeps Chinese text and < > & = ' unescaped, drops nothing. */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final int status;
    private final String contentType;
    private final String body;
    private final byte[] data;

    private Reply(int status, String contentType, String body) {
        this(status, contentType, body, null);
    }

    private Reply(int status, String contentType, String body, byte[] data) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.data = data;
    }

    /** success "true"; message = a String as is, a JsonElement or any other object as its JSON text. */
    public static Reply ok(Object message) {
        return json("true", text(message));
    }

    /** success "false" with the text the app shows. */
    public static Reply fail(String message) {
        return json("false", message);
    }

    /** Anything else (a page, an error): status, content type and body as given. */
    public static Reply raw(int status, String contentType, String body) {
        return new Reply(status, contentType, body);
    }

    /** A file: status 200, its content type and bytes. */
    public static Reply file(String contentType, byte[] data) {
        return new Reply(200, contentType, "(" + data.length + " bytes)", data);
    }

    private static Reply json(String success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o));
    }

    private static String text(Object message) {
        if (message == null) return "";
        if (message instanceof String) return (String) message;
        if (message instanceof JsonElement) return GSON.toJson((JsonElement) message);
        return GSON.toJson(message);
    }

    public int status() { return status; }

    public String contentType() { return contentType; }

    public String body() { return body; }

    /** What goes out: a file's bytes, else the body as UTF-8. */
    public byte[] bytes() { return data != null ? data : body.getBytes(java.nio.charset.StandardCharsets.UTF_8); }

    @Override
    public String toString() { return status + " " + body; }
}
