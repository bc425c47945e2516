package unnamed;

class HeaderTag extends MarkupElement {
   private String icon = null;
   private String info = null;
   private String source = null;
   private String text = null;

   public HeaderTag(String icon, String info, String source, String text) {
      super(null);
      this.icon = icon;
      this.info = info;
      this.source = source;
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

      if(this.source != null) {
         buffer.append(" om=\"").append(this.source).append("\"");
      }

      buffer.append(">").append(this.text).append("</h>");
   }
}
