package alpha.xtractorxm360.android.android.services;

import alpha.xtractorxm360.android.Constants;
import alpha.xtractorxm360.android.android.AlphaApplication_;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the XTractor SOAP 1.1 web service (Wsdl2Code style). Every call blocks, so it must run
 * off the UI thread. It posts to the "api_url" setting (default Constants.API_ROOT_URL) with
 * Content-Type text/xml; charset=utf-8 and SOAPAction "http://tempuri.org/<Method>"; the body is
 * <Method xmlns="http://tempuri.org/"> with these child elements, in this order (a null value is
 * left out, booleans are "true"/"false"):
 *   VerifyUserRegistration: isTestMode, pkey
 *   GetUserEmail:           isTestMode, pkey
 *   GetProjectFile:         pkey
 *   GetSiteAssignments:     pkey
 *   UploadAndroid:          isTestMode, pkey, pdfFileName, pdfFile (the PDF as Base64), uploadJson
 *   getOrderOfUpload2:      (none)
 * The reply's <MethodResponse><MethodResult> element goes to the response classes beside this one.
 */
public class XTractor {

    static final String NAMESPACE = "http://tempuri.org/";
    static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final int TIMEOUT = 60000;

    public UserRegistrationInfo VerifyUserRegistration(boolean isTestMode, String pkey) throws Exception {
        SoapObject request = new SoapObject(NAMESPACE, "VerifyUserRegistration")
                .addProperty("isTestMode", isTestMode).addProperty("pkey", pkey);
        return new UserRegistrationInfo(asObject(call(request)));
    }

    /**
     * Never throws: any failure, including a call from the UI thread, gives null.
     */
    public String GetUserEmail(boolean isTestMode, String pkey) {
        try {
            SoapObject request = new SoapObject(NAMESPACE, "GetUserEmail")
                    .addProperty("isTestMode", isTestMode).addProperty("pkey", pkey);
            return asText(call(request));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64 text of the project's zip archive; null when the service sends none.
     */
    public String GetProjectFile(String pkey) throws Exception {
        return asText(call(new SoapObject(NAMESPACE, "GetProjectFile").addProperty("pkey", pkey)));
    }

    /**
     * Never null: a reply without assignments gives an empty list. A transport failure throws.
     */
    public SiteAssignmentList GetSiteAssignments(String pkey) throws Exception {
        return new SiteAssignmentList(asObject(call(new SoapObject(NAMESPACE, "GetSiteAssignments").addProperty("pkey", pkey))));
    }

    /**
     * Sends the PDF and the report JSON. A transport failure throws; a reply without a record gives
     * null.
     */
    public XTractorRecord UploadAndroid(boolean isTestMode, String pkey, String pdfFileName, File pdf, String uploadJson) throws Exception {
        SoapObject request = new SoapObject(NAMESPACE, "UploadAndroid")
                .addProperty("isTestMode", isTestMode).addProperty("pkey", pkey)
                .addProperty("pdfFileName", pdfFileName)
                .addProperty("pdfFile", new VectorByte(Files.toByteArray(pdf)).toString())
                .addProperty("uploadJson", uploadJson);
        SoapObject result = asObject(call(request));
        return result == null ? null : new XTractorRecord(result);
    }

    /**
     * The answer keys in upload order; null when the reply has no list.
     */
    public VectorString getOrderOfUpload2() throws Exception {
        SoapObject result = asObject(call(new SoapObject(NAMESPACE, "getOrderOfUpload2")));
        return result == null ? null : new VectorString(result);
    }

    private static SoapObject asObject(Object result) {
        return result instanceof SoapObject ? (SoapObject) result : null;
    }

    private static String asText(Object result) {
        return result instanceof SoapPrimitive ? result.toString() : null;
    }

    /**
     * Posts the request and returns its <MethodResult> element (see parse), or null when the reply
     * has none. Any HTTP status other than 200, e.g. a SOAP fault, throws an IOException.
     */
    private Object call(SoapObject request) throws IOException, XmlPullParserException {
        String method = request.getName();
        StringBuilder body = new StringBuilder();
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < request.getPropertyCount(); i++) {
            Object value = request.getProperty(i);
            if (value == null)
                continue;
            request.getPropertyInfo(i, null, info);
            body.append('<').append(info.name).append('>').append(TextUtils.htmlEncode(value.toString()))
                    .append("</").append(info.name).append('>');
        }
        byte[] envelope = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENVELOPE
                + "\"><soap:Body><" + method + " xmlns=\"" + NAMESPACE + "\">" + body + "</" + method
                + "></soap:Body></soap:Envelope>").getBytes("UTF-8");

        String url = PreferenceManager.getDefaultSharedPreferences(AlphaApplication_.getInstance())
                .getString("api_url", Constants.API_ROOT_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(envelope.length);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(envelope);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(method + ": HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());

            InputStream in = connection.getInputStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in, null);
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals(method + "Result"))
                        return parse(parser);
                }
                return null;
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the element the parser is on, up to its end tag: one with child elements becomes a
     * SoapObject of them in order, one marked xsi:nil="true" null, any other a SoapPrimitive of its
     * text.
     */
    private static Object parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null)
                    object = new SoapObject(namespace, name);
                String child = parser.getName();
                object.addProperty(child, parse(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null)
            return object;
        return nil ? null : new SoapPrimitive(namespace, name, text.toString());
    }
}
