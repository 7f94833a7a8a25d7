package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the handlers see it: the path values ({app}, {story}, ...), the form or text
 * multipart fields, the uploaded files, the caller's session (if its cookie names one) and the
 * cookie to set on the answer.
 */
public class Req {

    /** An uploaded multipart file part. */
    public static class FilePart {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        FilePart(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A failed operation: answered is_success false with these errors. */
    public static class Fail extends RuntimeException {
        public final String[] errors;

        public Fail(String... errors) {
            super(errors.length > 0 ? errors[0] : "failed");
            this.errors = errors;
        }
    }

    /** The error code the app compares with ErrorHandler.LOGIN_REQUIRED. */
    public static final String LOGIN_REQUIRED = "login_required";

    public final Map<String, String> path = new LinkedHashMap<>();
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, FilePart> files = new LinkedHashMap<>();
    /** The session record ({type: publisher|subscriber, id, app_id}), or null. */
    public JsonObject session;
    /** Set by login operations: the cookie value to send back with Set-Cookie. */
    public String setCookie;

    public String get(String name) {
        return fields.get(name);
    }

    public boolean has(String name) {
        String value = fields.get(name);
        return value != null;
    }

    public String app() {
        return path.get("app");
    }

    public Integer intField(String name) {
        String value = fields.get(name);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail("Field " + name + " must be a number");
        }
    }

    public boolean boolField(String name) {
        return Boolean.parseBoolean(fields.get(name));
    }

    /** The signed-in publisher's session; answers login_required without one. */
    public JsonObject publisher() {
        if (session == null || !"publisher".equals(Store.text(session, "type"))) {
            throw new Fail(LOGIN_REQUIRED);
        }
        String app = app();
        if (app != null && !app.equals(Store.text(session, "app_id"))) {
            throw new Fail("This account does not manage app " + app);
        }
        return session;
    }

    /** The signed-in subscriber's session; answers login_required without one. */
    public JsonObject subscriber() {
        if (session == null || !"subscriber".equals(Store.text(session, "type"))) {
            throw new Fail(LOGIN_REQUIRED);
        }
        String app = app();
        if (app != null && !app.equals(Store.text(session, "app_id"))) {
            throw new Fail(LOGIN_REQUIRED);
        }
        return session;
    }

    /** The id of the signed-in subscriber, or null when the caller is not one. */
    public String subscriberIdOrNull() {
        if (session != null && "subscriber".equals(Store.text(session, "type"))) {
            return Store.text(session, "id");
        }
        return null;
    }
}
