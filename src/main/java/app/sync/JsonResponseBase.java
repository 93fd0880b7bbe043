package app.sync;

import cb.f_2;
import cb.g_2;
import cb.o_2;
import cb.q_2;

import java.util.HashMap;

public abstract class JsonResponseBase {
    f_2 newGson() {
        return new g_2()
                .a()
                .b();
    }

    /**
     * Expects "error" to be an object holding title, message and error members. The map keys use
     * the same names.
     */
    HashMap<String, String> parseError(o_2 response) {
        HashMap<String, String> errors = new HashMap<>();

        o_2 error = response.c("error");
        errors.put("title", error.b("title").b());
        errors.put("message", error.b("message").b());
        errors.put("error", error.b("error").b());

        return errors;
    }

    o_2 parseJson(String json) {
        return new q_2().a(json).k();
    }
}
