// Stand-in for the company's web service (for runs and tests): files the app uploads.
// A picture sent as base64 is kept in the "files" table (ID, Name, Data = base64) and answered as a URL
// <base>/V5.4/files/<ID>.jpg, which StubServer serves to the app (the image viewer also asks for
// <ID>_s.jpg, the same file). A name that is no stored file's is looked up among the seeded files on the class
// path (stubserver/files/, e.g. the account's home picture).
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public final class Files {

    /** Path prefix of stored files. */
    public static final String PREFIX = "/V5.4/files/";

    private Files() { }

    /** Stores a base64 picture; returns its URL. */
    public static String save(Store store, String base64, String name) {
        JsonObject r = new JsonObject();
        r.addProperty("Name", name);
        r.addProperty("Data", base64.replace(" ", "+").replaceAll("\\s", ""));
        return url(store, Store.str(store.insert("files", r), "ID"));
    }

    public static String url(Store store, String id) {
        return store.baseUrl() + PREFIX + id + ".jpg";
    }

    /** The file id in one of its URLs ("" if the URL is not a stored file's). */
    public static String idOf(String url) {
        int at = url.indexOf(PREFIX);
        return at < 0 ? "" : name(url.substring(at + PREFIX.length()));
    }

    private static String name(String file) {
        String id = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
        return id.endsWith("_s") ? id.substring(0, id.length() - 2) : id;
    }

    static Reply serve(String file, Store store) throws IOException {
        JsonObject r = store.find("files", "ID", name(file));
        if (r != null) {
            return Reply.file("image/jpeg", Base64.getDecoder().decode(Store.str(r, "Data")));
        }
        try (InputStream in = Files.class.getResourceAsStream("/stubserver/files/" + file)) {
            if (in == null) {
                return Reply.raw(404, "text/plain; charset=utf-8", "no such file: " + file);
            }
            return Reply.file("image/jpeg", in.readAllBytes());
        }
    }
}
