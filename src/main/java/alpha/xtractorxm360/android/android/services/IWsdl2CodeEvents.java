/*
 * Callbacks for reporting a SOAP request's start, end, returned data by method name, or exception.
 */
package alpha.xtractorxm360.android.android.services;

public interface IWsdl2CodeEvents {

    void Wsdl2CodeFinished(String methodName,Object Data);
    void Wsdl2CodeFinishedWithException(Exception ex);
    void Wsdl2CodeEndedRequest();
    void Wsdl2CodeStartedRequest();

}
