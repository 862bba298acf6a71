package alpha.xtractorxm360.android.android.rest;

import android.content.Context;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The IDH4 REST client, written by hand on HttpURLConnection. Path, after the root URL:
 * <pre>
 * GET /api/general.csv   getIdh4GeneralData
 * </pre>
 * The reply body is returned as UTF-8 text. An I/O failure or a status other than 2xx throws a
 * RuntimeException.
 */
public final class Idh4DataExtractor_
    implements Idh4DataExtractor
{

    private static final int TIMEOUT_MILLIS = 30000;

    private String rootUrl;

    public Idh4DataExtractor_(Context context) {
        rootUrl = "";
    }

    /**
     * A trailing "/" is dropped, as the path starts with one.
     */
    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl.endsWith("/") ? rootUrl.substring(0, rootUrl.length() - 1) : rootUrl;
    }

    @Override
    public String getIdh4GeneralData() {
        String url = rootUrl.concat("/api/general.csv");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new RuntimeException(String.format("%s %s for %s", status, connection.getResponseMessage(), url));
            }
            InputStream in = connection.getInputStream();
            byte[] body = ByteStreams.toByteArray(in);
            in.close();
            return new String(body, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(String.format("I/O error on %s: %s", url, e.getMessage()), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
