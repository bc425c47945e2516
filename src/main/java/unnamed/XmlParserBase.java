/*
 * Base for turning a UTF-8 XML byte array into a ScreenModel. parse stores the bytes and calls
 * parseInternal, which creates a new model and walks the document with kXML. Every start and end
 * tag, together with its attributes, is handed to the subclass's onTag, which fills result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlParserBase {
    private byte[] data = null;
    protected ScreenModel result = null;
    protected KXmlParser parser = null;

    protected abstract void onTag(String str, Hashtable hashtable) throws XmlPullParserException, IOException;

    public XmlParserBase() {
        this.parser = new KXmlParser();
    }

    public ScreenModel parse(byte[] xml) {
        this.data = xml;
        parseInternal();
        return this.result;
    }

    /**
     * Any exception, including one thrown from onTag, sets result to null, so parse returns null
     * for bad input.
     */
    protected synchronized void parseInternal() {
        this.result = new ScreenModel();
        try {
            this.parser.setInput(new ByteArrayInputStream(this.data), "utf-8");
            parseDocument();
        } catch (XmlPullParserException e) {
            this.result = null;
        } catch (IOException e2) {
            this.result = null;
        } catch (Exception e3) {
            this.result = null;
        }
    }

    protected void parseDocument() throws XmlPullParserException, IOException {
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = this.parser.getEventType();
            // START_DOCUMENT only advances the parser; text and other events are skipped by the
            // check below.
            if (eventType == XmlPullParser.START_DOCUMENT) {
                this.parser.next();
                continue;
            }
            if (eventType != XmlPullParser.END_DOCUMENT && (eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_TAG)) {
                handleTag();
            }
            this.parser.next();
        }
    }

    protected Hashtable readAttributes(KXmlParser xmlParser) {
        // On an end tag, XmlPullParser reports -1 attributes, so the loop adds nothing and onTag
        // receives an empty table.
        int N = xmlParser.getAttributeCount();
        Hashtable attrs = new Hashtable<>(10);
        for (int i = 0; i < N; i++) {
            // Attribute names and values are trimmed before they are stored.
            attrs.put(xmlParser.getAttributeName(i).trim(), xmlParser.getAttributeValue(i).trim());
        }
        return attrs;
    }

    protected void handleTag() throws XmlPullParserException, IOException {
        onTag(this.parser.getName(), readAttributes(this.parser));
    }
}
