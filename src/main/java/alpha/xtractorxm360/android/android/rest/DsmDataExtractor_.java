/*
 * Each public call hands a path to exchange, with the form for posts and null for reads.
 * setRootUrl, setHeader and setHttpBasicAuth only store state in the fields, and every later
 * exchange reads that state, so they must be called before the requests that need them. exchange
 * opens the connection, applies the stored headers and credentials, and encodes a body with
 * urlEncodedBody or multipartBody. It then checks the status and turns the reply into text with
 * readBody. Instances keep no per-request state beyond the connection local to exchange.
 */
package alpha.xtractorxm360.android.android.rest;

import android.content.Context;
import android.util.Base64;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;

/**
 * The DSM3 / DM3 REST client, written by hand on HttpURLConnection. Paths, after the root URL:
 * <pre>
 * GET  /api/general.json         getGeneralData
 * GET  /api/advcomm.json         getAdvComm
 * GET  /api/advps.json           getAdvPS
 * GET  /api/appsoverview.json    getAppsOverview
 * GET  /api/xm3ps1.json          getXM3PS1
 * POST /goform/AdvPS             selfTest (PSselftest, PSdeviceId) and submitAdvPS
 * POST /goform/AppsOverview      submitAppsOverview
 * POST /goform/BatteryManagement submitBatteryManagement
 * POST /goform/DSM3General       submitGeneralData
 * </pre>
 * Every header given to setHeader goes with each later request, and after setHttpBasicAuth each
 * request carries "Authorization: Basic ...". A form is sent as multipart/form-data when the
 * Content-Type header was set to that, otherwise as application/x-www-form-urlencoded. The reply
 * body is returned as UTF-8 text. An I/O failure or a status other than 2xx throws a
 * RuntimeException.
 */
public final class DsmDataExtractor_
    implements DsmDataExtractor
{

    /**
     * Used for both the connect and the read timeout, so a request can wait up to 30 s for each.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Until setRootUrl is called the URL is only the path, e.g. "/api/general.json". new URL
     * rejects it with a MalformedURLException, which exchange rethrows as a RuntimeException.
     */
    private String rootUrl;
    /**
     * A second setHeader with the same name replaces the first. The "Content-Type" entry is never
     * sent as given; it only picks the form encoding in exchange.
     */
    private HashMap<String, String> availableHeaders;
    /**
     * Stays null, and no Authorization header is sent, until setHttpBasicAuth is called.
     */
    private String authentication;

    public DsmDataExtractor_(Context context) {
        rootUrl = "";
        availableHeaders = new HashMap<String, String>();
    }

    /**
     * A trailing "/" is dropped, as the paths start with one.
     */
    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl.endsWith("/") ? rootUrl.substring(0, rootUrl.length() - 1) : rootUrl;
    }

    @Override
    public void setHeader(String name, String value) {
        availableHeaders.put(name, value);
    }

    @Override
    public void setHttpBasicAuth(String username, String password) {
        // NO_WRAP keeps the Base64 on one line, since a line break inside the header value would
        // split the header.
        authentication = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Each reader passes null as the form, which makes exchange send a GET.
     */
    @Override
    public String getGeneralData() {
        return exchange("/api/general.json", null);
    }

    @Override
    public String getAdvComm() {
        return exchange("/api/advcomm.json", null);
    }

    @Override
    public String getAdvPS() {
        return exchange("/api/advps.json", null);
    }

    @Override
    public String getAppsOverview() {
        return exchange("/api/appsoverview.json", null);
    }

    @Override
    public String getXM3PS1() {
        return exchange("/api/xm3ps1.json", null);
    }

    @Override
    public String selfTest(LinkedMultiValueMap<String, String> formData) {
        // selfTest and submitAdvPS post to the same path; only the fields in formData set them
        // apart.
        return exchange("/goform/AdvPS", formData);
    }

    @Override
    public String submitAppsOverview(LinkedMultiValueMap<String, String> formData) {
        return exchange("/goform/AppsOverview", formData);
    }

    @Override
    public String submitAdvPS(LinkedMultiValueMap<String, String> formData) {
        return exchange("/goform/AdvPS", formData);
    }

    @Override
    public String submitBatteryManagement(LinkedMultiValueMap<String, String> formData) {
        return exchange("/goform/BatteryManagement", formData);
    }

    @Override
    public String submitGeneralData(LinkedMultiValueMap<String, String> formData) {
        return exchange("/goform/DSM3General", formData);
    }

    /**
     * A GET when formData is null, otherwise a POST of the form.
     */
    private String exchange(String path, LinkedMultiValueMap<String, String> formData) {
        String url = rootUrl.concat(path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            for (Map.Entry<String, String> header : availableHeaders.entrySet()) {
                // Content-Type is skipped here because the POST branch sets its own value with the
                // boundary or charset, and a GET sends none.
                if (!header.getKey().equalsIgnoreCase("Content-Type")) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (authentication != null) {
                connection.setRequestProperty("Authorization", authentication);
            }
            if (formData != null) {
                String contentType = availableHeaders.get("Content-Type");
                byte[] body;
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    // The boundary is "----" plus the hex of System.nanoTime(), e.g. 255 gives
                    // "----ff".
                    String boundary = "----" + Long.toHexString(System.nanoTime());
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipartBody(formData, boundary);
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = urlEncodedBody(formData);
                }
                // These settings must come before getOutputStream. Fixed-length mode sends
                // Content-Length instead of buffering or chunking the body.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // For a GET this call is what actually sends the request.
            int status = connection.getResponseCode();
            // Integer division keeps the class, e.g. 204 / 100 = 2 passes and 404 / 100 = 4
            // throws.
            if (status / 100 != 2) {
                throw new RuntimeException(String.format("%s %s for %s", status, connection.getResponseMessage(), url));
            }
            return readBody(connection.getInputStream());
        } catch (IOException e) {
            // Only IOExceptions are wrapped, with the cause kept; the status RuntimeException
            // passes through unchanged, and the finally still disconnects in both cases.
            throw new RuntimeException(String.format("I/O error on %s: %s", url, e.getMessage()), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] urlEncodedBody(LinkedMultiValueMap<String, String> formData) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, List<String>> field : formData.entrySet()) {
            for (String value : field.getValue()) {
                // One pair is written per value, joined by '&', e.g. {a:[1,2], b:["x y"]} gives
                // "a=1&a=2&b=x+y".
                if (body.length() > 0) {
                    body.append('&');
                }
                // The charset-name form of URLEncoder.encode throws UnsupportedEncodingException,
                // which is why this method declares IOException.
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] multipartBody(LinkedMultiValueMap<String, String> formData, String boundary) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, List<String>> field : formData.entrySet()) {
            for (String value : field.getValue()) {
                // Each value becomes its own part; the CRLF after the header line and the blank
                // line before the value are required by multipart framing.
                body.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                        .append(value).append("\r\n");
            }
        }
        // The closing delimiter ends in "--", which marks the last part.
        body.append("--").append(boundary).append("--\r\n");
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String readBody(InputStream in) throws IOException {
        // Reads the stream to its end into memory before decoding.
        byte[] body = ByteStreams.toByteArray(in);
        in.close();
        return new String(body, StandardCharsets.UTF_8);
    }

}
