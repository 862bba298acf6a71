package alpha.xtractorxm360.android.android.services;

//HttpErrors lists the possible errors which occur during the http request
enum HttpErrors {
    /**
     * The only value HttpResult.IsError treats as success.
     */
    NO_ERROR,
    ConnectTimeoutException,
    SocketTimeoutException,
    ClientProtocolException,
    IOException
}
