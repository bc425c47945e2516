package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

public abstract class XmlParserBase {
    private byte[] data = null;
    protected ScreenModel result = null;
    protected XmlReader parser = null;

    protected abstract void onTag(String str, Hashtable hashtable);

    public XmlParserBase() {
        this.parser = new XmlReader();
    }

    public ScreenModel parse(byte[] xml) {
        this.data = xml;
        parseInternal();
        return this.result;
    }

    protected synchronized void parseInternal() {
        this.result = new ScreenModel();
        try {
            this.parser.setInput(new ByteArrayInputStream(this.data), "utf-8");
            parseDocument();
        } catch (XmlParseException e) {
            this.result = null;
        } catch (IOException e2) {
            this.result = null;
        } catch (Exception e3) {
            this.result = null;
        }
    }

    protected void parseDocument() {
        int ttt = -1;
        while (ttt != 1) {
            ttt = this.parser.getEventType();
            if (ttt == 0) {
                this.parser.readDocumentStart();
                continue;
            }
            if (ttt != 1 && (ttt == 2 || ttt == 3)) {
                handleTag();
            }
            this.parser.next();
        }
    }

    protected Hashtable readAttributes(XmlReader parser2) {
        int N = parser2.getAttributeCount();
        Hashtable attrs = new Hashtable<>(10);
        for (int i = 0; i < N; i++) {
            attrs.put(parser2.getAttributeName(i).trim(), parser2.getAttributeValue(i).trim());
        }
        return attrs;
    }

    protected void handleTag() {
        onTag(this.parser.getName(), readAttributes(this.parser));
    }
}
