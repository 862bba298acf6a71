package alpha.xtractorxm360.android.android.rest;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * XM3.1 transponder API (Retrofit, paths relative to RetrofitClient's root):
 * <ul>
 * <li>GET  xm31/info?i=0 : the info reply (getGeneralData)</li>
 * <li>GET  xm31/read?i=0&amp;q=REQUEST : a read (readData)</li>
 * <li>POST xm31/write, form fields i=0 and q=REQUEST : a write (writeData)</li>
 * </ul>
 * REQUEST is the Base64 (with line breaks) of the XXTEA-encrypted request XML, percent-encoded as
 * a query or form value. Every reply body is the Base64 of the XXTEA-encrypted reply XML (see
 * XMLParser for its shapes). i is the index the app passes, always 0.
 */
public interface XM31DataExtractor {

    @GET("xm31/info")
    Call<String> getGeneralData(@Query("i") int index);

    @GET("xm31/read")
    Call<String> readData(@Query("i") int index, @Query("q") String request);

    @FormUrlEncoded
    @POST("xm31/write")
    Call<String> writeData(@Field("i") int index, @Field("q") String request);
}
