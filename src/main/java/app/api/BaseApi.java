/*
 * Builds each address from the server URL resource, a version prefix and the path, adds a bearer
 * token when one can be found, and runs the request through HttpURLConnection, blocking the
 * calling thread until the body is read. Subclasses call get or post and parse the returned string
 * themselves, so an HTTP error status reaches them as a body rather than as an exception.
 */
package app.api;

import android.content.Context;

import com.peltevio.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import app.repository.AuthStore;

/**
 * Talks to the server at R.string.server_url. Paths get a version prefix, "/v1" unless one is
 * given. The body comes back as a string whatever the HTTP status, so the parsers see the
 * server's error bodies; only a failed connection becomes ApiException.
 */
public class BaseApi {

    /**
     * Prefix used by the shorter get and post, e.g. path /payments.json becomes server_url +
     * /v1/payments.json.
     */
    private static final String DEFAULT_VERSION = "/v1";

    protected Context context;
    /**
     * Null unless the second constructor was used; authToken then falls back to the stored tokens.
     */
    private String token;

    public BaseApi(Context context) {
        this.context = context;
    }

    public BaseApi(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    protected String get(String path, String query) throws ApiException {
        return get(DEFAULT_VERSION, path, query);
    }

    protected String get(String version, String path, String query) throws ApiException {
        // A null query adds nothing, so no trailing ? is sent.
        return send("GET", serverUrl() + version + path + (query != null ? "?" + query : ""), null);
    }

    protected String post(String path, String body) throws ApiException {
        return post(DEFAULT_VERSION, path, body);
    }

    protected String post(String version, String path, String body) throws ApiException {
        return send("POST", serverUrl() + version + path, body);
    }

    /**
     * Sends the params as a form POST body under the given version prefix.
     */
    protected String request(String version, String path, String params) throws ApiException {
        return post(version, path, params);
    }

    /**
     * Absolute address, for services other than ours: a GET with the query appended.
     */
    protected String request(String url, String query) throws ApiException {
        return send("GET", url + (query != null ? "?" + query : ""), null);
    }

    /**
     * Joins the entries as key=value with "&". Values are not encoded here; callers encode what
     * needs it.
     */
    protected String toQuery(HashMap<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append("&");
            }
            // A null value becomes the text null through String.valueOf, and HashMap order is
            // unspecified, so {size=4, venue_id=7} may come out as venue_id=7&size=4.
            query.append(param.getKey()).append("=").append(String.valueOf(param.getValue()));
        }
        return query.toString();
    }

    private String serverUrl() {
        return context.getString(R.string.server_url);
    }

    /**
     * Looks in three places in turn: the token given to the constructor, the AuthStore, then the
     * token entry of the spleat preferences; when all are null, send adds no Authorization header.
     */
    private String authToken() {
        if (token != null) {
            return token;
        }
        String stored = new AuthStore().getToken();
        if (stored != null) {
            return stored;
        }
        return context.getSharedPreferences("spleat", Context.MODE_PRIVATE).getString("token", null);
    }

    private String send(String method, String url, String body) throws ApiException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            String authToken = authToken();
            if (authToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + authToken);
            }
            // Only POST writes a body; a null body is sent as zero bytes with the form content
            // type.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write((body != null ? body : "").getBytes("UTF-8"));
                out.close();
            }
            // Status 400 and above is read from the error stream, which can be null when the
            // server sent no body; that case returns an empty string.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            return in != null ? read(in) : "";
        } catch (IOException e) {
            throw new ApiException(e);
        } finally {
            // Runs on success and failure alike, after the body has been fully read or the failure
            // thrown.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Collects 4096 bytes at a time until end of stream and decodes the whole body as UTF-8
        // only at the end, so a multi-byte character split across chunks still decodes correctly.
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
