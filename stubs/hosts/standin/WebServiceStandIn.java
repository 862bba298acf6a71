// Stands in for the company's SOAP 1.1 web service (Constants.API_ROOT_URL, reached through the "api_url" setting)
// and for the internet check's host ("internet_check_url"): a JDK HttpServer on 127.0.0.1, on a free port.
// GET answers 200. A POST takes the envelope services.XTractor sends (namespace http://tempuri.org/, parameters as
// in its header comment) and answers <MethodResponse><MethodResult>...</MethodResult></MethodResponse> from the
// files under stubs/data/webservice/:
//   VerifyUserRegistration  always IsVerified 0: the licence server here refuses every key;
//   GetUserEmail            users.txt, lines "pkey--->email" (no result for another key);
//   GetProjectFile          Base64 of a zip of the files in project/ (fields.txt, project.txt, workItems.txt);
//   GetSiteAssignments      assignments.txt, lines "SiteID--->days from today" (the visit is that day at 09:00,
//                           sent as an xsd:dateTime; nothing after the arrow: no date);
//   UploadAndroid           stores the PDF under its own name and the JSON as upload.json in uploads()/<record id>/
//                           and answers the new record id with error code 0; error code 1 when no PDF came;
//   getOrderOfUpload2       uploadOrder.txt, one answer key a line.
package standin;

import static java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class WebServiceStandIn {
  static final File DATA = new File("stubs/data/webservice");
  private final HttpServer server;
  private final File uploads;
  private int lastRecordId;

  private WebServiceStandIn(File uploads) throws IOException {
    this.uploads = uploads;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
  }

  /** Starts a stand-in that stores what UploadAndroid receives under the given folder. */
  public static WebServiceStandIn start(File uploads) throws IOException {
    WebServiceStandIn standIn = new WebServiceStandIn(uploads);
    standIn.server.start();
    return standIn;
  }

  /** The address for "internet_check_url". */
  public String root() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** The address for "api_url". */
  public String url() {
    return root() + "xtractor.asmx";
  }

  public File uploads() {
    return uploads;
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    byte[] body;
    try {
      body = ("GET".equals(exchange.getRequestMethod()) ? "OK" : answer(exchange)).getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      status = 500;
      body = e.toString().getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private String answer(HttpExchange exchange) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Element call = first(first(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()));
    Map<String, String> p = new HashMap<>();
    for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
    }
    String method = call.getLocalName();
    String result;
    switch (method) {
      case "VerifyUserRegistration":
        result = "<IsVerified>0</IsVerified><IsRevoked>0</IsRevoked><IsDemo>0</IsDemo>";
        break;
      case "GetUserEmail":
        result = escape(lookup("users.txt").get(p.get("pkey")));
        break;
      case "GetProjectFile":
        result = Base64.getEncoder().encodeToString(projectZip());
        break;
      case "GetSiteAssignments":
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> a : lookup("assignments.txt").entrySet()) {
          list.append("<SiteAssignment><SiteID>").append(escape(a.getKey())).append("</SiteID>");
          if (!a.getValue().isEmpty()) {
            list.append("<ScheduledVisitDate>")
                .append(LocalDate.now().plusDays(Long.parseLong(a.getValue())).atTime(9, 0).format(ISO_LOCAL_DATE_TIME))
                .append("</ScheduledVisitDate>");
          }
          list.append("</SiteAssignment>");
        }
        result = list.toString();
        break;
      case "UploadAndroid":
        result = upload(p);
        break;
      case "getOrderOfUpload2":
        StringBuilder keys = new StringBuilder();
        for (String key : Files.readAllLines(new File(DATA, "uploadOrder.txt").toPath())) {
          keys.append("<string>").append(escape(key)).append("</string>");
        }
        result = keys.toString();
        break;
      default:
        throw new IllegalArgumentException("no such method: " + method);
    }
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\">"
        + (result == null ? "" : "<" + method + "Result>" + result + "</" + method + "Result>")
        + "</" + method + "Response></soap:Body></soap:Envelope>";
  }

  private synchronized String upload(Map<String, String> p) throws IOException {
    String pdf = p.get("pdfFile");
    if (pdf == null || pdf.trim().isEmpty()) {
      return record(0, "The request has no PDF file.", 1);
    }
    File folder = new File(uploads, String.valueOf(++lastRecordId));
    folder.mkdirs();
    Files.write(new File(folder, new File(p.get("pdfFileName")).getName()).toPath(), Base64.getMimeDecoder().decode(pdf));
    Files.write(new File(folder, "upload.json").toPath(), String.valueOf(p.get("uploadJson")).getBytes(StandardCharsets.UTF_8));
    return record(lastRecordId, "Record stored.", 0);
  }

  private static String record(int id, String message, int errorCode) {
    return "<XTractorRecordID>" + id + "</XTractorRecordID><XTractorStatusMessage>" + message
        + "</XTractorStatusMessage><XTractorErrorCode>" + errorCode + "</XTractorErrorCode>";
  }

  private static byte[] projectZip() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (File f : new File(DATA, "project").listFiles()) {
        zip.putNextEntry(new ZipEntry(f.getName()));
        zip.write(Files.readAllBytes(f.toPath()));
      }
    }
    return bytes.toByteArray();
  }

  /** The lines "key--->value" of a data file, in order. */
  private static Map<String, String> lookup(String name) throws IOException {
    Map<String, String> map = new LinkedHashMap<>();
    for (String line : Files.readAllLines(new File(DATA, name).toPath())) {
      int arrow = line.indexOf("--->");
      map.put(line.substring(0, arrow), line.substring(arrow + 4));
    }
    return map;
  }

  private static Element first(Node parent) {
    Node n = parent.getFirstChild();
    while (!(n instanceof Element)) n = n.getNextSibling();
    return (Element) n;
  }

  private static String escape(String text) {
    return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
