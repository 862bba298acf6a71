package alpha.xtractorxm360.android.android.rest;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The XM3.1 transponder client, shared by every caller. Paths, relative to the root set here:
 * GET xm31/info?i=0, GET xm31/read?i=0&amp;q=REQUEST, POST xm31/write (form i=0, q=REQUEST); see
 * XM31DataExtractor. Reply bodies are read as plain strings.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * Rebuilds the client for the new root, e.g. "http://192.168.100.1" becomes
     * "http://192.168.100.1/".
     */
    public static void setRootUrl(String rootUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(rootUrl.endsWith("/") ? rootUrl : rootUrl + "/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    public static XM31DataExtractor getClient() {
        return retrofit.create(XM31DataExtractor.class);
    }
}
