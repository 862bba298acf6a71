package alpha.xtractorxm360.android;

import alpha.xtractorxm360.android.android.transponder.Info;
import alpha.xtractorxm360.android.android.transponder.System;
import alpha.xtractorxm360.android.android.transponder.Xhdx;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the decrypted XML replies of an XM3.1 transponder (XM31Extractor).
 * <p>
 * Info reply, to getGeneralData:
 * {@code <info><xhdx/><system><product>P</product><transponder>DM3.1</transponder><firmware>F</firmware></system></info>}
 * <p>
 * Read reply, to a {@code <read>} of {@code <get>NAME</get>} and {@code <walk>NAME</walk>} requests
 * (the write reply has the same shape, under {@code <write>}):
 * {@code <read><item><name>NAME</name><value>V</value></item>...</read>}. A get answers one item
 * named exactly as requested; a walk answers one item per instance under the requested name
 * (NAME.1, NAME.2, NAME.1.1...). An item that carries {@code <fail>reason</fail>} instead of a
 * value was not answered and is left out. The keys of the map are the item names as sent.
 */
public class XMLParser {

    public Info parseInfo(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = newParser(in);
        String product = null;
        String transponder = null;
        String firmware = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("product".equals(parser.getName())) {
                    product = parser.nextText();
                } else if ("transponder".equals(parser.getName())) {
                    transponder = parser.nextText();
                } else if ("firmware".equals(parser.getName())) {
                    firmware = parser.nextText();
                }
            }
        }
        return new Info(new Xhdx(), new System(product, transponder, firmware));
    }

    /**
     * Returns item name to value.
     */
    public HashMap<String, String> parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = newParser(in);
        HashMap<String, String> values = new HashMap<>();
        String name = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    name = null;
                    value = null;
                } else if ("name".equals(parser.getName())) {
                    name = parser.nextText();
                } else if ("value".equals(parser.getName())) {
                    value = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())
                    && name != null && value != null) {
                values.put(name, value);
            }
        }
        return values;
    }

    private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        return parser;
    }
}
