/*
 * Abstract markup node holding a label; each subclass renders itself into a caller-supplied
 * buffer.
 */
package unnamed;

public abstract class MarkupElement {

    protected String label = null;

    public MarkupElement(String label) {
        // Stored unchecked, so the label can be null.
        this.label = label;
    }


    public String getLabel() {
        return label;
    }

    public abstract void appendTo(StringBuffer sb);
}
