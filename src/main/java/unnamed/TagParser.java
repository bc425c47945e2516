/*
 * Turns a pull-parsed markup page into widgets, commands, variables and menus stored on the result
 * object, which is not declared here. onTag dispatches each tag by name, case-insensitively, to
 * parse methods. These read the attribute table, consume the element's text or child tags with the
 * shared parser, and either return a widget for onTag to add or write straight into the result.
 * Placeholders in text are expanded by expandVars and expandVarsInItem, which lazily fill and
 * reuse the three place fields. Image references are tried as a local resource first and otherwise
 * fetched over HTTP through the worker pool, with the widget as request listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TagParser extends XmlParserBase
{

		/**
		 * Values for the $c, $g and $e placeholders. Null means not yet known: expansion fills the
		 * first two from AppConfig on first use, while placeName is only set through setPlaceName.
		 */
		private String cityName = null;
		private String icode = null;
		private String placeName = null;
		
		/**
		 * Each branch consumes the element's content through nextText or a child loop. An
		 * unrecognised tag that is still on its start tag has its text skipped in the same way.
		 */
		protected void onTag(String tag, Hashtable attrs) throws XmlPullParserException, IOException
		{
			if (tag.equalsIgnoreCase("jg"))
				this.handleHeader(attrs);
			else if (tag.equalsIgnoreCase("var"))
				parseVar(attrs);
			else if (tag.equalsIgnoreCase("m"))
				parseMenu(attrs);
			else if (tag.equalsIgnoreCase("title"))
				parseTitle();
			else if (tag.equalsIgnoreCase("f")) {
				// The wrap attribute ends up as the item's tag, and a value of "0" joins the item
				// to the previous text block in one ListPanel. For example, an f block followed by
				// f w="0" gives a panel holding both, and a further f w="0" is appended to that
				// same panel. A w of "1", or no w at all, starts a new component.
				TextBlock item = parseItem(attrs);
				// parseItem ends with nextText, which leaves the parser on the end tag, so this
				// check normally holds.
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					Widget element = null; 
					// The previous block is removed from the component list and re-added inside
					// the new panel, so the display order is kept.
					if ((result.getComponents() != null) && (result.getComponents().lastElement() instanceof TextBlock) && ("0".equalsIgnoreCase(item.getTag()))) {
						element = (Widget)result.getComponents().lastElement();
						result.getComponents().removeElement(element);
						ListPanel panel = new ListPanel();
						panel.addChild(element);
						panel.addChild(item);
						result.addComponent(panel);
					} else if ((result.getComponents() != null) && (result.getComponents().lastElement() instanceof ListPanel) && ("0".equalsIgnoreCase(item.getTag()))) {
											
						// An existing panel is extended in place, so any number of w="0" blocks in
						// a row share one panel.
						ListPanel panel = (ListPanel)result.getComponents().lastElement();					
						panel.addChild(item);
					}
					else {
						result.addComponent(item);
					}
				}	
			}	
			else if (tag.equalsIgnoreCase("grid"))
				result.addComponent(parseGrid(attrs));
			else if (tag.equalsIgnoreCase("mb"))
				parseMenuBox(attrs);
			else if (tag.equalsIgnoreCase("h"))
				result.addComponent(parseHeading(attrs));
			else if (tag.equalsIgnoreCase("form"))
				result.addComponent(parseForm(attrs));
			else if (tag.equalsIgnoreCase("input"))
				result.addComponent(parseInput(attrs));
			else if (tag.equalsIgnoreCase("hl"))
				parseHighlight(attrs);
			else if (tag.equalsIgnoreCase("br"))
				result.addComponent(parseBreak(attrs));
			else if (tag.equalsIgnoreCase("im"))
				result.addComponent(parseImage(attrs));
			else if (tag.equalsIgnoreCase("map"))
				parseMap(attrs);
			else if (tag.equalsIgnoreCase("tb"))
				result.addComponent(parseTable(attrs));
			else if (parser.getEventType() == XmlPullParser.START_TAG)
				parser.nextText();				
		}

		public void handleHeader(Hashtable attrs) throws XmlPullParserException, IOException {
			// Only the root element (depth 1), on its start event, configures the page; the same
			// tag found anywhere else is ignored.
			if (parser.getDepth() == 1 && parser.getEventType() == XmlPullParser.START_TAG)
			{
				String ver = (String)attrs.get("ver");
				String cache = (String)attrs.get("cache");
				// cache defaults to "true". Any value other than exactly "true", including "TRUE",
				// disables the result.
				if (cache == null) {
					cache = "true";
				}
				this.result.setSubtitle(ver);
				if (cache.equals("true")) {
					this.result.setEnabled(true);
				} else {
					this.result.setEnabled(false);
				}
			}
			
		}

		/**
		 * Builds a command from the text, call, args and fun attributes; registering it under its
		 * id is left to the caller.
		 */
		private DetailCommand parseCommand(Hashtable attrs)
		{
			String id = (String)attrs.get("id");
			String text = (String)attrs.get("text");
			String call = (String)attrs.get("call");
			String args = (String)attrs.get("args");
			String fun = (String)attrs.get("fun");
			
			DetailCommand command = new DetailCommand(text, call , args, fun);
			return command;			
		}
		
		/**
		 * The m element's own attributes form the parent command, and each child element becomes a
		 * sub-command attached to it. The parent and every child are registered in the result
		 * under their own id attributes.
		 */
		private void parseMenu(Hashtable attrs) throws XmlPullParserException, IOException
		{
			String id = (String)attrs.get("id");
			
			DetailCommand command = parseCommand(attrs);
			result.putCommand(id, command);
			DetailCommand subcommand = null;
			Hashtable cattrs = null;
			
			// nextTag moves to the next start or end tag, so the loop ends at the end tag of m.
			// The nextText after each child consumes that child's text up to its end tag, so the
			// following nextTag moves on.
			while (parser.nextTag() != XmlPullParser.END_TAG)
			{
				cattrs = super.readAttributes(this.parser);
				subcommand = parseCommand(cattrs);
				command.addChild(subcommand);
				id = (String)cattrs.get("id");
				result.putCommand(id, subcommand);
				cattrs = null;
				subcommand = null;
				parser.nextText();
			}
			
		}

		/**
		 * Placeholders in the title text are expanded before the title is set on the result.
		 */
		private void parseTitle() throws XmlPullParserException, IOException
		{
			String text = parser.nextText();
			text = expandVars(text);
			this.result.setTitle(text);
		}
		
		/**
		 * Defaults are size "0", alignment "0" and wrap "1". parseFontSize and parseAlign map any
		 * unrecognised value, including these "0" defaults, to small and left.
		 */
		private TextBlock parseItem(Hashtable attrs) throws XmlPullParserException, IOException {
			String id = (String)attrs.get("id");
			String size = (String)attrs.get("s");
			if (size == null) {
				 size="0";
			}			
			String align = (String)attrs.get("al");
			if (align == null) {
				 align="0";
			}
			String bg = (String)attrs.get("bg");		
			String background = (String)attrs.get("gdbg");
			
			String val = (String)attrs.get("val");
			String color = (String)attrs.get("c");
			
			String wrap = (String)attrs.get("w");
			if (wrap == null) {
				wrap="1";
			}			
			String text = parser.nextText();
			
			// $v is replaced directly here and $e later by expandVarsInItem; no other placeholders
			// are expanded in item text.
			text = StringUtil.replace(text, "$v", "1.1.1");
			
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, this.parseFontSize(size));
			int fontAlign = this.parseAlign(align);
			// The colour accepts hex with a 0x prefix or decimal: "0xFF0000" parses as 16711680
			// and "255" as 255. A value that does not parse falls back to 0x00ffffff.
			int fontColor = 0x00ffffff;
			if (color != null) {
				try {
					if (color.startsWith("0x")) {
						fontColor = Integer.parseInt(color.substring(2),16);
					} else {
						fontColor = Integer.parseInt(color);
					}
				} catch (Exception e ) {
					// set default color
					fontColor = 0x00ffffff;
				}
			}
			// -1 is kept when bg is absent or does not parse, and it is handed to
			// setBackgroundColor unchanged.
			int backColor = -1;
			if (bg != null) {
				try {
					if (bg.startsWith("0x")) {
						backColor = Integer.parseInt(bg.substring(2),16);
					} else {
						backColor = Integer.parseInt(bg);
					}
				} catch (Exception e ) {
					// set default color
					backColor = -1;
				}
				
			}
			int[] gradient = null;
			boolean hor = true;
			double inc = 1;
			// gdbg is split on ';' into a start colour, an end colour, an optional direction flag
			// and an optional increment. For example, "0x000000;0x00FF00;false;2" gives colours 0
			// and 65280, hor false and inc 2.0. Only the exact text "false" clears hor, and any
			// parse failure drops the gradient entirely.
			if (background != null && !"".equals(background)) {
				// parse format 0x000000;0x000000;true;1.3
				try {
				// The array is created before the part count is checked. With fewer than two parts
				// it keeps its zero values and is still applied below.
				gradient = new int[2];
				String[] s = StringUtil.split(background, ';');
				
				if (s.length > 1) {
					if (s[0].startsWith("0x")) {
						s[0] = s[0].substring(2);
						gradient[0]  = Integer.parseInt(s[0],16);
					} else {
						gradient[0]  = Integer.parseInt(s[0]);
					}
					if (s[1].startsWith("0x")) {
						s[1] = s[1].substring(2);
						gradient[1]  = Integer.parseInt(s[1],16);
					} else {
						gradient[1]  = Integer.parseInt(s[1]);;
					}
					if (s.length > 2) {
						if ("false".equals(s[2])) {
							hor = false;
						}
					}
					if (s.length > 3) {						
						inc = Double.valueOf(s[3]).doubleValue();
					}
				}
				}
				catch (Exception e ) {
					gradient = null;
				}
				
			}
			// The block is created with the raw text first because expandVarsInItem reads the text
			// from the item and passes the item on to the location resolver.
			TextBlock item = new TextBlock(text);
			String updatedText = expandVarsInItem(item);
			item.setText(updatedText);
			item.setFont(font);			
			item.setColor(fontColor);
			item.setBackgroundColor(backColor);
			if (gradient != null)
				item.setBackgroundImage(hor,gradient[0],gradient[1],inc);
			
			item.setHorizontalAlignment(fontAlign);
			// The tag carries the wrap value ("1" by default); onTag and parseTable test it for
			// "0" when merging blocks.
			item.setTag(wrap);
																		
			return item;
		}
		
		/**
		 * Stores a named variable on the result. A missing val or cache becomes an empty string,
		 * and val has its placeholders expanded. A var tag must come before any input whose var
		 * attribute names it, because parseInput looks the variable up while parsing.
		 */
		private void parseVar(Hashtable attrs) throws XmlPullParserException, IOException {
			String var = (String)attrs.get("id");
			String val = (String)attrs.get("val");
			if (val == null)
				val = "";
			String cache = (String)attrs.get("cache");
			if (cache == null)
				cache = "";
			val = expandVars(val);
			PageVariable variable = new PageVariable(this.result);

			variable.name = var;
			variable.value = val;
			variable.cache = cache;

			result.putItem(variable);
			// Consumes the element's text so the parser ends on its end tag.
			parser.nextText();
		}
		

		/**
		 * Each child element becomes one menu item, added to the grid under that child's id; the
		 * loop stops at the grid's end tag.
		 */
		private MenuScreen parseGrid(Hashtable attrs) throws XmlPullParserException, IOException {
			String df = (String)attrs.get("df");
			MenuScreen grid = new MenuScreen(df);
			
			Hashtable cattrs = null;
			MenuItem item = null;
			
			while (parser.nextTag() != XmlPullParser.END_TAG)
			{
				cattrs  = this.readAttributes(parser);
				String menu = (String)cattrs.get("id");
				item = this.parseGridItem(cattrs);							
				grid.addItem(item, menu); 
				cattrs = null;
				item = null;
				menu = null;
			}
			
			return grid;
		}
		
		
		/**
		 * The item is built from the text, img, onfo and onh attributes, and nextText consumes the
		 * element's body.
		 */
		private MenuItem parseGridItem(Hashtable attrs) throws XmlPullParserException, IOException {
			String id  = (String)attrs.get("id");
			String img  = (String)attrs.get("img");
			String onfo = (String)attrs.get("onfo");
			String onh = (String)attrs.get("onh");
			String text  = (String)attrs.get("text");
			
			String d = parser.nextText();
			
			ImageLink imageItem = null;
			if (img != null)
			{
				imageItem = null;
				try
				{
					int last = img.lastIndexOf('/');
					String resName = img.substring(last);
					imageItem = new ImageLink();
					imageItem.loadImage(resName);
				}
				catch (Exception linkEx)
				{
					// set width and height to the image url
					String url = StringUtil.replace(img, "$w", "240");					
					url =  StringUtil.replace(url, "$h", "320");	
					
					// Before the GET is sent to the configured server host and port, $w in the
					// address is replaced with 240 and $h with 320. The ImageLink is set as the
					// listener for the response.
					HttpRequest request = new HttpRequest(url, AppConfig.serverHost, AppConfig.serverPort, "GET");					
					imageItem = new ImageLink();
					request.setListener(imageItem);

					// The one-argument submit clears every worker's queues and the pending tiles
					// before enqueuing this request.
					WorkerPool.getInstance().submit(request);
				}
			}
			MenuItem titem = new MenuItem(text, null, imageItem, onfo, onh, null);
			return titem;
		}
		
	 		
		/**
		 * The element's text is consumed. The page menu is built by the script engine from df, vm
		 * and om and set on the result.
		 */
		private void parseMenuBox(Hashtable attrs) throws XmlPullParserException, IOException {
			
			String df  = (String)attrs.get("df");
			String vm = (String)attrs.get("vm");
			String om = (String)attrs.get("om");
			String desc = parser.nextText();
			
			Menu menuBox = ScriptEngine.getInstance().buildMenu(df, vm, om, this.result, null);
						
			this.result.setMenu(menuBox);
		}  
		
		/**
		 * A heading can carry two images: icon, shown as an ImageItem, and img, shown as an
		 * ImageLink. Each is loaded locally or fetched as in parseGridItem.
		 */
		private MenuItem parseHeading(Hashtable attrs) throws XmlPullParserException, IOException {
			String onfo  = (String)attrs.get("onfo");
			
			String menu  = (String)attrs.get("m");
			String val  = (String)attrs.get("val");
			String vm = (String)attrs.get("vm");
			String img = (String)attrs.get("img");
			String icon = (String)attrs.get("icon");			
			String om = (String)attrs.get("om");
			String text = parser.nextText();
			
			ImageItem imageItem = null;
			if (icon != null)
			{
				imageItem = null;
				try
				{
					int last = icon.lastIndexOf('/');
					String resName = icon.substring(last);
					imageItem = new ImageItem();
					imageItem.loadImage(resName);
				}
				catch (Exception linkEx)
				{
					// set width and height to the image url
					String url = StringUtil.replace(icon, "$w", "240");					
					url =  StringUtil.replace(url, "$h", "320");	
					
					// Unlike the img fetch below, the icon address is prefixed with
					// AppConfig.basePath. The default image is set first, and the item is
					// registered as the request's listener.
					HttpRequest request = new HttpRequest(AppConfig.basePath + url, AppConfig.serverHost, AppConfig.serverPort, "GET");									
					imageItem.setImage(AppConfig.loadDefaultImage());
					request.setListener(imageItem);
					WorkerPool.getInstance().submit(request);
				}
			}
			
			ImageLink imgLink = null;
			if (img != null)
			{
				imgLink = null;
				try
				{
					int last = img.lastIndexOf('/');
					String resName = img.substring(last);
					imgLink = new ImageLink();
					imgLink.loadImage(resName);
				}
				catch (Exception linkEx)
				{
					// set width and height to the image url
					String url = StringUtil.replace(img, "$w", "240");					
					url =  StringUtil.replace(url, "$h", "320");	
					HttpRequest request = new HttpRequest(url, AppConfig.serverHost, AppConfig.serverPort, "GET");									
					imgLink = new ImageLink();
					request.setListener(imgLink);
					WorkerPool.getInstance().submit(request);
				}
			}
			
			// The sub-menu is built from the m, vm and om attributes, and its centre key becomes
			// the item's listener.
			Menu subMenu  = ScriptEngine.getInstance().buildMenu(menu, vm, om, this.result, null);
			
			MenuItem item = new MenuItem(text, imageItem, imgLink, onfo, null, menu);
			item.setMenuBar(subMenu);
			item.setListener(subMenu.getCenterKey());
			
			
			return item;			
		}		
		
		/**
		 * A form is an expandable row titled by t, with a colour parsed the same way as in
		 * parseItem and a menu built from m, vm and om. Each child element is parsed as a text
		 * item and added as a child of the row.
		 */
		private ExpandableRow parseForm(Hashtable attrs) throws XmlPullParserException, IOException {
			String text  = (String)attrs.get("t");
			String onfo  = (String)attrs.get("onfo");
			
			String icon = (String)attrs.get("icon");
			String color = (String)attrs.get("c");
			String width = (String)attrs.get("w");			
			String menu = (String)attrs.get("m");
			String vm = (String)attrs.get("vm");
			String om = (String)attrs.get("om");
			
			ImageItem imageItem = null;
			if (icon != null)
			{
				imageItem = null;
				try
				{
					int last = icon.lastIndexOf('/');
					String resName = icon.substring(last);
					imageItem = new ImageItem();
					imageItem.loadImage(resName);
				}
				catch (Exception linkEx)
				{
					// set width and height to the image url
					String url = StringUtil.replace(icon, "$w", "240");					
					url =  StringUtil.replace(url, "$h", "320");	
					
					HttpRequest request = new HttpRequest(url, AppConfig.serverHost, AppConfig.serverPort, "GET");									
					imageItem.setImage(AppConfig.loadDefaultImage());
					request.setListener(imageItem);
					WorkerPool.getInstance().submit(request);
				}
			}
			
			
			int fc=0x00ffffff ;
			if (color != null) {
				try {
					if (color.startsWith("0x")) {
						fc = Integer.parseInt(color.substring(2),16);
					} else {
						fc = Integer.parseInt(color);
					}
				} catch (Exception e ) {
					// set default color
					fc = 0x00ffffff;
				}
			}			
			Menu subMenu  = ScriptEngine.getInstance().buildMenu(menu, vm, om, this.result, null);		
			ExpandableRow f = new ExpandableRow(text, onfo,imageItem, menu, fc);
			f.setMenuBar(subMenu);
			f.setListener(subMenu.getCenterKey());
			TextBlock item = null;
			
			Hashtable cattrs = null;
			
			while (parser.nextTag() != XmlPullParser.END_TAG)
			{
				cattrs  = super.readAttributes(parser);
				item = this.parseItem(cattrs);
				// The child's w attribute is read again with the same "1" default as parseItem, so
				// a child "abc" without w becomes "\rabc".
				String w = ((String)cattrs.get("w") == null) ? "1" : (String)cattrs.get("w");
				if (w.equalsIgnoreCase("1")) {
					// add newline before the text
					item.setText("\r"+item.getText());
				}
				f.addChild(item);					
				cattrs = null;
				item = null;
			}
			
			return f;
			
		}
		
		/**
		 * Builds a text field bound to the PageVariable named by var, which must already be in the
		 * result's item table from an earlier var tag. The initial value is HTML-unescaped first.
		 */
		private TextEditItem parseInput(Hashtable attrs) throws XmlPullParserException, IOException {
			
			String id  = (String)attrs.get("id");			
			String label  = (String)attrs.get("lab");
			String val  = (String)attrs.get("val");
			String ifn  = (String)attrs.get("ifn");
			String iff  = (String)attrs.get("iff");
			String length = (String)attrs.get("l");
			if (length ==null) {
				length = "0";
			}
			String variable = (String)attrs.get("var");
			String menu = (String)attrs.get("m");
			String vm = (String)attrs.get("vm");
			String om = (String)attrs.get("om");
			parser.nextText();
			
			if (val != null) {
				val = UrlEncoder.unescapeHtml(val);
			}
			
			
			PageVariable var  = (PageVariable)this.result.getItemTable().get(variable);
			TextEditItem input =  new TextEditItem(var, ifn, iff);
			
			if (val != null) input.setText(val);
			input.setLabelText(label);
			
			// l stays -1 when the length is not numeric. Only a positive length sets a limit, so
			// the default "0" means no limit.
			int l = -1;
			try {
				l = Integer.parseInt(length);
			} catch (Exception e) {
				
			}			
			if (l > 0) input.setMaxLength(l);
			// A menu is built only when at least one of m, vm or om is present. Both the menu and
			// its centre key are then registered as listeners.
			if (menu != null || vm != null || om != null) {
				Menu subMenu  = ScriptEngine.getInstance().buildMenu(menu, vm, om, this.result, null);
				input.setListener(subMenu);
				input.setListener(subMenu.getCenterKey());				
			}
			
			return input;			
		}
		
		
		private void parseHighlight(Hashtable attrs) throws XmlPullParserException, IOException {
			String id = (String)attrs.get("id");
			String text = (String)attrs.get("text");
			String var = (String)attrs.get("var");
			String onh = (String)attrs.get("onh");
			String highlights = parser.nextText();
			
		}
		
		/**
		 * t="l" gives a left-aligned separator line. Any other type, including the default "b",
		 * gives an empty spacer of the derived height.
		 */
		private Widget parseBreak(Hashtable attrs) throws XmlPullParserException, IOException {
			String h = (String)attrs.get("h");
			if (h==null)
				h = "0";
			
			String type = (String)attrs.get("t");
			if (type==null)
				type = "b";			
			parser.nextText();
					
			if (type.equalsIgnoreCase("l")) {
				Separator line = new Separator();				
				line.setHorizontalAlignment(Graphics.LEFT);
				return line;
			} else {
				int height = 0;
			
				Spacer box  = null;
				
				try {
					
					// height is given in percent of the screen height
					height = Integer.parseInt(h);
					// For h="10" the height is 10*320/100 = 32; integer division drops fractions,
					// so h="1" gives 3. If h is not a number, the spacer keeps height 0.
					height = height*Integer.parseInt("320")/100;
				
					box = new Spacer(height);
					
				}
				catch (Exception ex) {
					box = new Spacer(height);
				}
				
				return box;
			}
		}
		
		/**
		 * With no src, the result is an empty ImageItem, or an ImageLink when onh is given. With
		 * src, onh again chooses between a plain image and a link; both are loaded locally first
		 * and fetched over HTTP otherwise.
		 */
		private Widget parseImage(Hashtable attrs) throws XmlPullParserException, IOException {
			String id  = (String)attrs.get("id");
			String src  = (String)attrs.get("src");
			String onh  = (String)attrs.get("onh");
			parser.nextText();			
			if (src == null)
				return onh == null ? new ImageItem() : new ImageLink();
			if (onh == null) {

				ImageItem imageItem = null;
				try
				{
					int last = src.lastIndexOf('/');
					String resName = src.substring(last);
					imageItem = new ImageItem();
					imageItem.loadImage(resName);
				}
				catch (Exception linkEx)
				{
					// set width and height to the image url
					String url = StringUtil.replace(src, "$w", "240");					
					url =  StringUtil.replace(url, "$h", "320");	
					
					HttpRequest request = new HttpRequest(url, AppConfig.serverHost, AppConfig.serverPort, "GET");									
					// The default image is set before the fetch is queued, and the item receives
					// the response as listener.
					imageItem.setImage(AppConfig.loadDefaultImage());
					request.setListener(imageItem);
					WorkerPool.getInstance().submit(request);
				}
				return imageItem;
				
			} else {
	
				ImageLink imageItem = null;
				if (src != null)
				{
					imageItem = null;
					try
					{
						int last = src.lastIndexOf('/');
						String resName = src.substring(last);
						imageItem = new ImageLink();
						imageItem.loadImage(resName);
					}
					catch (Exception linkEx)
					{
						// set width and height to the image url
						String url = StringUtil.replace(src, "$w", "240");					
						url =  StringUtil.replace(url, "$h", "320");	
						
						HttpRequest request = new HttpRequest(url, AppConfig.serverHost, AppConfig.serverPort, "GET");									
						imageItem = new ImageLink();
						request.setListener(imageItem);
						WorkerPool.getInstance().submit(request);
					}
				}
				return imageItem;
			}
		}
		
		private void parseMap(Hashtable attrs) throws XmlPullParserException, IOException
		{
			String id = (String)attrs.get("id");
			String color = (String)attrs.get("c");
			if (color == null)
				color = "0";
			String style = (String)attrs.get("style");
			String xy = parser.nextText();
		}
		
		
		/**
		 * Each pm child becomes one tab, labelled by its t attribute, with an optional icon and a
		 * list view of its own child elements; other children are skipped. The bar is created at
		 * the first pm, so a table without pm children returns null.
		 */
		private IconTabBar parseTable(Hashtable attrs) throws XmlPullParserException, IOException {
			String tag = null;
			Hashtable cattrs = null;
			TextBlock item = null;
			ItemListView tabSub = null;
			IconTabBar tabbedPane = null;
			
			while (parser.nextTag() != XmlPullParser.END_TAG)
			{
				tag = parser.getName();
				cattrs  = this.readAttributes(parser);
				if (tag.equals("pm"))
				{					
					String icon = (String)cattrs.get("icon");
					TextBlock t = new TextBlock((String)cattrs.get("t"));
					
					// A tab without an icon attribute gets an empty ImageItem.
					ImageItem image = new ImageItem();
					if (icon != null)
					{
						image = null;
						try
						{
							int last = icon.lastIndexOf('/');
							String resName = icon.substring(last);
							image = new ImageItem();
							image.loadImage(resName);
						}
						catch (Exception linkEx)
						{
							String url = StringUtil.replace(icon, "$w", "240");					
							url =  StringUtil.replace(url, "$h", "320");	
							
							HttpRequest request = new HttpRequest(url, AppConfig.serverHost, AppConfig.serverPort, "GET");									
							image.setImage(AppConfig.loadDefaultImage());
							request.setListener(image);
							
							WorkerPool.getInstance().submit(request);
						}
					}
					
					tabSub = new ItemListView();
					// Inner children use the same dispatch as onTag, limited to f, h, form, input,
					// br and im. The same rule merges w="0" text blocks into a ListPanel, here
					// applied to the list view instead of the result.
					while (parser.nextTag() != XmlPullParser.END_TAG)
					{
						tag = parser.getName();
						cattrs = this.readAttributes(parser);
						
						if (tag.equalsIgnoreCase("f")) {
							item = parseItem(cattrs);
							if (parser.getEventType() == XmlPullParser.END_TAG) {
								Widget element = null; 
								if ((tabSub.getItemCount() > 0) && (tabSub.getItem(tabSub.getItemCount()-1) instanceof TextBlock) && ("0".equalsIgnoreCase(item.getTag()))) {
									element = tabSub.getItem(tabSub.getItemCount()-1);
									tabSub.removeItem(tabSub.getItemCount()-1);
									ListPanel panel = new ListPanel();
									panel.addChild(element);
									panel.addChild(item);
									tabSub.addItem(panel);
								} else if ((tabSub.getItemCount() > 0) && (tabSub.getItem(tabSub.getItemCount()-1) instanceof ListPanel) && ("0".equalsIgnoreCase(item.getTag()))) {
									ListPanel panel = (ListPanel)tabSub.getItem(tabSub.getItemCount()-1);					
									panel.addChild(item);
								}
								else {
									tabSub.addItem(item);
								}
							}	
						} else if (tag.equalsIgnoreCase("h"))
							tabSub.addItem(parseHeading(cattrs));
						else if (tag.equalsIgnoreCase("form")) 
							tabSub.addItem(parseForm(cattrs));
						else if (tag.equalsIgnoreCase("input"))  
							tabSub.addItem(parseInput(cattrs));
						else if (tag.equalsIgnoreCase("br"))  
							tabSub.addItem(parseBreak(cattrs));
						else if (tag.equalsIgnoreCase("im")) 
							tabSub.addItem(parseImage(cattrs));
						else if (parser.getEventType() == XmlPullParser.START_TAG )
							parser.nextText();
						
						cattrs = null;
						item = null;
						tag = null;
					}
					

					if (tabbedPane == null)
					{
						tabbedPane = new IconTabBar();
					}
					
					
					// Tabs are added in document order, each with its label, image and list view.
					tabbedPane.addTab(t, image, tabSub);
		
					cattrs = null;;
					icon = null;
					t = null;
					image = null;
					
				}
				else if (parser.getEventType() == XmlPullParser.START_TAG)
					parser.nextText();
				
				tag = null;
			}
			return tabbedPane;
		}
		
		// Replaces the $g, $c, $e, $b, $n and $v placeholders
		private String expandVars(String target)
		{
			// Whether each placeholder is present is tested on the original target, while the
			// replacements build up in returnText. The $g and $c values are fetched from AppConfig
			// once and kept in the fields for later calls.
			String returnText = target;
			if (target.indexOf("$g") > -1)
			{
				if (this.icode == null) {
					icode = AppConfig.positionIcode;
				}				
				returnText = StringUtil.replace(returnText, "$g", icode);
			}
			if (target.indexOf("$c") > -1)
			{
				if (this.cityName==null)
					cityName = AppConfig.getCityName();
				returnText = StringUtil.replace(returnText, "$c", cityName);
			}
			if (target.indexOf("$e") > -1)
			{
				if (this.placeName == null) {
					if (this.icode == null) {
						icode = AppConfig.positionIcode;
					}					
					// When no place name is set, a location resolver is built from the icode and
					// the text, and its getLocation result is used. Nothing is stored, so each
					// text containing $e builds a new resolver.
					returnText = StringUtil.replace(returnText, "$e", new LocationResolver(this.icode, target, null).getLocation());
				} else {
					returnText = StringUtil.replace(returnText, "$e", placeName);
				}
			}
			// $b, $n and $v are replaced with fixed strings.
			if (target.indexOf("$b") > -1)
			{
				returnText = StringUtil.replace(returnText, "$b", "Sony-Ericsson");
			}
			if (target.indexOf("$n") > -1)
			{
				returnText = StringUtil.replace(returnText, "$n", "U100i");
			}
			if (target.indexOf("$v") > -1)
			{
				returnText = StringUtil.replace(returnText, "$v", "1.1.1");
			}
			return returnText;
		}	
		
		/**
		 * Only $e is expanded here. Unlike expandVars, which passes null, this method hands the
		 * item to the resolver along with the text.
		 */
		private String expandVarsInItem(TextBlock item)
		{
			String resolvedName = null;
			String target = item.getText();
			if (target.indexOf("$e") > -1)
			{
				if (this.placeName == null) {
					if (this.icode == null) {
						icode = AppConfig.positionIcode;
					}					
					resolvedName = new LocationResolver(this.icode, target, item).getLocation();
					target = StringUtil.replace(target, "$e", resolvedName);
				} else {
					target = StringUtil.replace(target, "$e", placeName);
				}
			}
			
			return target;
			
		}		
		
		/**
		 * "n" maps to medium and "l" to large; anything else, "s" or not, maps to small.
		 */
		private int parseFontSize(String fontSize) {
			int size=Font.SIZE_SMALL;
			if (fontSize.equalsIgnoreCase("n"))
				size=Font.SIZE_MEDIUM;
			else if (fontSize.equalsIgnoreCase("l"))
				size=Font.SIZE_LARGE;
			else if (fontSize.equalsIgnoreCase("s"))
				size=Font.SIZE_SMALL;
			return size;
		}
		
		/**
		 * "c" maps to HCENTER and "r" to RIGHT; every other value, including the "0" default,
		 * gives LEFT.
		 */
		private int parseAlign(String align) {
			int al = Graphics.LEFT;
			if (align.equalsIgnoreCase("c"))
				al=Graphics.HCENTER;
			else if (align.equalsIgnoreCase("l"))
				al=Graphics.LEFT;
			else if (align.equalsIgnoreCase("r"))
				al=Graphics.RIGHT;
			return al;
		}
		
		/**
		 * Setting these fields before parsing makes the expansion methods use them instead of
		 * looking values up. Passing null brings the lookup back.
		 */
		public void setCityName(String value)
		{
			cityName = value;
		}
		
		public void setIcode(String icode) {
			this.icode = icode;
		}
		
		public void setPlaceName(String value)
		{
			this.placeName = value;
		}	
		
}
