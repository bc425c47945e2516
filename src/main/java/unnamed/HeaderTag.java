/*
 * Holds an optional icon, info and more-action value plus text for one header element, and writes
 * it as markup where each attribute appears only when its value is non-null.
 */
package unnamed;

class HeaderTag extends MarkupElement {
   private String icon = null;
   private String info = null;
   private String onMore = null;
   private String text = null;

   public HeaderTag(String icon, String info, String onMore, String text) {
      super(null);
      this.icon = icon;
      this.info = info;
      this.onMore = onMore;
      this.text = text;
   }

   public void appendTo(StringBuffer buffer) {
      buffer.append("<h");
      if(this.icon != null) {
         buffer.append(" icon=\"").append(this.icon).append("\"");
      }

      if(this.info != null) {
         buffer.append(" onfo=\"").append(this.info).append("\"");
      }

      if(this.onMore != null) {
         buffer.append(" om=\"").append(this.onMore).append("\"");
      }

      // A null text is written as the characters null, because StringBuffer.append does that for a
      // null String.
      buffer.append(">").append(this.text).append("</h>");
   }
}
