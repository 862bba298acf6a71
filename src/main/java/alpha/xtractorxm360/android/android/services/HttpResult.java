package alpha.xtractorxm360.android.android.services;

//HttpResult contains the result of the http request
class HttpResult {
    public HttpResult(String result, HttpErrors error) {
        Result = result;
        Error = error;
    }

    /**
     * Any value other than NO_ERROR counts as failure. A null Error throws here.
     */
    public boolean IsError() {
        return !Error.equals(HttpErrors.NO_ERROR);
    }

    public String Result;
    public HttpErrors Error;
}
