/*
 * Keeps a stored list of past destinations (FavoriteItem objects) and turns it into an XML markup
 * page of commands, a menu and one list item per destination. getInstance builds the single
 * instance once, and its constructor loads the list from Storage under "historydestlist".
 * addEntry, updateEntry and the confirmed delete each change the vector in memory and then rewrite
 * the whole stored list through save. buildXml lists entries newest first and tags each one with
 * its vector index as its id. deleteById later reads that id back through findById, asks for
 * confirmation in a dialog, and removes the entry only when the user confirms.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class HistoryDestinations {
	/**
	 * Created lazily in getInstance while holding the class lock, so only one instance is ever
	 * built.
	 */
	private static HistoryDestinations instance = null;
	/**
	 * Ordered oldest to newest: new or moved entries are appended at the end, and buildXml walks
	 * the vector backwards.
	 */
	private Vector destinations = null;
	/**
	 * The same vector is cleared and refilled by every buildDialogMessage call, so a caller still
	 * holding an earlier result sees it change.
	 */
	private Vector dialogMessages = new Vector(4, 1);

	private HistoryDestinations() {
		destinations = new Vector(20);
		load();
	}

	public static synchronized HistoryDestinations getInstance() {
		if (instance == null) {
			instance = new HistoryDestinations();
		}
		return instance;
	}
	
	/**
	 * Shared by every call and emptied at the start of buildXml, so text from an earlier page
	 * never carries into the next one.
	 */
	private static StringBuffer xmlBuffer = new StringBuffer(1024);
	/**
	 * Holds the mode passed to the most recent buildXml call.
	 */
	public boolean changeCenterMode = false; 
	/**
	 * Chooses one of three layouts. An empty list gets only main menu and back. Normal mode adds
	 * map, navigate, delete, and either set-as-start with a nearby-only submenu while a guide is
	 * active, or the full submenu otherwise. Change-center mode gets set-center, map, main menu
	 * and back. defaultCmdId becomes the action of each list item. Returns UTF-8 bytes, or null if
	 * encoding throws.
	 */
	public byte[] buildXml(boolean changeCenterMode) {
		this.changeCenterMode = changeCenterMode;
		byte[] xmlData = null;

		xmlBuffer.delete(0, xmlBuffer.length());
		xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xmlBuffer.append("<jg ver=\"1.1.1\">");
		
		//set: common variables.
		ElementFactory.getInstance().createVariable("city", "$c").appendTo(xmlBuffer);
		// Declared with a null value; each list item's action fills them through |set, and the
		// command parameter lists below read them by name.
		ElementFactory.getInstance().createVariable("ic", null).appendTo(xmlBuffer); 
		ElementFactory.getInstance().createVariable("pn", null).appendTo(xmlBuffer);
		ElementFactory.getInstance().createVariable("pa", null).appendTo(xmlBuffer);
		ElementFactory.getInstance().createVariable("pt", null).appendTo(xmlBuffer);
		ElementFactory.getInstance().createVariable("ric", null).appendTo(xmlBuffer);
		ElementFactory.getInstance().createVariable("id", null).appendTo(xmlBuffer);
		ElementFactory.getInstance().createVariable("ver", "1.1.1").appendTo(xmlBuffer);
		
		//build commands.
		String defaultCmdId = null;
		MarkupElement cmdNavi = ElementFactory.getInstance().createCommand("se",
				"\u5f00\u59cb\u5bfc\u822a", "/navi/pay",
				"city,ic,pn,pa,pt,ver", null, null);
		MarkupElement cmdNearbySearch = ElementFactory.getInstance().createCommand("os",
				"\u5468\u8fb9\u641c\u7d22", "/ls/rh",
				"city,ric,pn,ver", null, null);
		MarkupElement cmdSimulation = ElementFactory.getInstance().createCommand("ss",
				"\u6a21\u62df\u5bfc\u822a\u8d77\u70b9",
				"|start(city,ic,pn,pa,pt)", null, null, null);
		// cmdNearbySearch is shared by both submenus, so the same element is referenced from each.
		Vector moreSubCmds = new Vector(2);
		moreSubCmds.addElement(cmdNearbySearch);
		moreSubCmds.addElement(cmdSimulation);
		MarkupElement cmdMore = ElementFactory.getInstance().createCommand("mm",
				"\u66f4\u591a", null, null, null, moreSubCmds);
		MarkupElement cmdSetAsStart = ElementFactory.getInstance().createCommand("ssm", 
				"\u8bbe\u4e3a\u8d77\u70b9", "|start(city,ic,pn,pa,pt)", null, null, null);
		Vector moreCenterSubCmds = new Vector(2);
		moreCenterSubCmds.addElement(cmdNearbySearch);
		MarkupElement cmdMoreCenter = ElementFactory.getInstance().createCommand("mmm",
				"\u66f4\u591a", null, null, null, moreCenterSubCmds);
		
		MarkupElement cmdDelete = ElementFactory.getInstance().createCommand("de",
				"\u5220\u9664\u5f53\u524d", "|delfh(id)", null,
				null, null);
		MarkupElement cmdMainMenu = ElementFactory.getInstance().createCommand("h",
				"\u56de\u4e3b\u83dc\u5355", "|home()", null, null,
				null);
		MarkupElement cmdMap = null;
		if (changeCenterMode) {
			cmdMap = ElementFactory.getInstance().createCommand("m",
					"\u5730\u56fe\u67e5\u770b",
					"|mapbychangecenter(ic,pn,pa,pt)", null, null, null);
		} else {
			cmdMap = ElementFactory.getInstance().createCommand("m",
					"\u5730\u56fe\u67e5\u770b",
					"|mapbyguide(ic,pn,pa,pt)", null, null, null);
		}
		MarkupElement cmdBack = ElementFactory.getInstance().createCommand("b",
				"\u540e\u9000", "|back()", null,
				null, null);
		MarkupElement cmdSetCenter = ElementFactory.getInstance().createCommand("rs",
				"\u8bbe\u4e3a\u4e2d\u5fc3", "|rs(city,ric,pn)",
				null, null, null);
		// Menus built below refer to commands only by label, so each label a menu uses must be
		// appended here under the same branch.
		if(isEmpty()){
			cmdMainMenu.appendTo(xmlBuffer);
			cmdBack.appendTo(xmlBuffer);
		}else if(!changeCenterMode){
			cmdMap.appendTo(xmlBuffer);
			cmdMainMenu.appendTo(xmlBuffer);
			cmdNavi.appendTo(xmlBuffer);
			cmdBack.appendTo(xmlBuffer);
			cmdDelete.appendTo(xmlBuffer);
			if(GuideState.getInstance().isActive()){
				cmdSetAsStart.appendTo(xmlBuffer);
				cmdMoreCenter.appendTo(xmlBuffer);
				defaultCmdId = cmdSetAsStart.getLabel();
			}else{
				cmdMore.appendTo(xmlBuffer);
				defaultCmdId = cmdNavi.getLabel();
			}
		}else{
			cmdSetCenter.appendTo(xmlBuffer);
			cmdMap.appendTo(xmlBuffer);
			cmdMainMenu.appendTo(xmlBuffer);
			cmdBack.appendTo(xmlBuffer);
			defaultCmdId = cmdSetCenter.getLabel();
		}
		
		// Reused first for the menu's comma-separated label list and then cleared for each list
		// item's action string.
		StringBuffer sb = new StringBuffer(64);
		if(isEmpty()){
			ElementFactory.getInstance().createMenu(cmdMainMenu.getLabel(), cmdBack.getLabel(), null).appendTo(xmlBuffer);
		}else if(!changeCenterMode){
			sb.append(cmdMap.getLabel());sb.append(",");
			if(GuideState.getInstance().isActive()){
				sb.append(cmdMoreCenter.getLabel());sb.append(",");
				sb.append(cmdNearbySearch.getLabel());sb.append(",");
			}else{
				sb.append(cmdMore.getLabel());sb.append(",");
				sb.append(cmdNearbySearch.getLabel());sb.append(",");
				sb.append(cmdSimulation.getLabel());sb.append(",");
			}
			sb.append(cmdDelete.getLabel());sb.append(",");
			sb.append(cmdMainMenu.getLabel());
			ElementFactory.getInstance().createMenu(sb.toString(), cmdBack.getLabel(), defaultCmdId).appendTo(xmlBuffer);
		}else{
			sb.append(cmdMap.getLabel());
			ElementFactory.getInstance().createMenu(sb.toString(), cmdBack.getLabel(), defaultCmdId).appendTo(xmlBuffer);
		}

		// build title.
		ElementFactory.getInstance().createTitle("\u5386\u53f2\u76ee\u7684\u5730").appendTo(xmlBuffer);
		String name = null;
		String address = null;
		String number = null;
		if (destinations != null && destinations.size() > 0) {
			// Walks from the last index down so the newest entry shows first; the id written for
			// each item is this index i, which findById parses back.
			for (int i = destinations.size() - 1; i >= 0; i--) {
				FavoriteItem item = (FavoriteItem) destinations.elementAt(i);
				name = item.getName();
				address = item.getAddress();
				number = item.getPhone();
				
				// The encoded copies go into the markup, while the emptiness checks below test the
				// raw getters; getCity must not return null, because equals is called on it.
				name = StringUtil.encode(name);
				address = StringUtil.encode(address);
				number = StringUtil.encode(number);

				sb.delete(0, sb.length());
				sb.append("|set(ic,'");
				sb.append(item.getIc());
				sb.append("');");
				sb.append("|set(ric,'");
				sb.append(item.getRic());
				sb.append("');");
				sb.append("|set(pn,'");
				sb.append(name);
				sb.append("');");
				sb.append("|set(id,'");
				sb.append(i);
				sb.append("')");
				// Optional fields are added only when non-empty, each preceded by ";". An item
				// with no city, address or phone at index 3 yields only the ic, ric, pn and id
				// sets, ending in "|set(id,'3')".
				if (!item.getCity().equals("")) {
					sb.append(";");
					sb.append("|set(city,'");
					sb.append(item.getCity());
					sb.append("')");
				}
				if (!"".equals(item.getAddress())) {
					sb.append(";");
					sb.append("|set(pa,'");
					sb.append(address);
					sb.append("')");
				}
				if (!"".equals(item.getPhone())) {
					sb.append(";");
					sb.append("|set(pt,'");
					sb.append(number);
					sb.append("')");
				}
				ElementFactory.getInstance().createListItem("/img/favo_common.png", sb.toString(), defaultCmdId,
						name).appendTo(xmlBuffer);
			}
		} else {
			ElementFactory.getInstance().createText("s",
					"\u5386\u53f2\u76ee\u7684\u5730\u4e3a\u7a7a...", null)
					.appendTo(xmlBuffer);
		}

		xmlBuffer.append("</jg>");
		try {
			xmlData = xmlBuffer.toString().getBytes("utf-8");
		} catch (Exception ex) {
		}
		return xmlData;

	}

	/**
	 * Stored format is a series of records, each an unsigned 16-bit length followed by that many
	 * bytes of a serialized FavoriteItem. Reading stops when no bytes remain; any exception ends
	 * the loop and keeps the items read so far.
	 */
	private void load() {
		byte[] destinationsData = Storage.getInstance().get("historydestlist");
		if (destinationsData == null) {
			return;
		} else {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					destinationsData);
			DataInputStream dataInputStream = new DataInputStream(
					byteArrayInputStream);
			byte[] itemData = null;

			FavoriteItem item = null;
			try {
				for (;;) {
					if (dataInputStream.available() != 0) {
					} else {
						break;
					}
					itemData = new byte[dataInputStream.readUnsignedShort()];
					dataInputStream.readFully(itemData);

					item = new FavoriteItem();
					item.deserialize(itemData);
					destinations.addElement(item);
					item = null;
					itemData = null;
				}
			} catch (Exception e) {
			} finally {
				try {
					if (dataInputStream != null) {
						dataInputStream.close();
						dataInputStream = null;
					}
					if (byteArrayInputStream != null) {
						byteArrayInputStream.close();
						byteArrayInputStream = null;
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Removes at most the first equal entry and then appends, so re-adding an existing destination
	 * moves it to the newest position rather than duplicating it.
	 */
	public void addEntry(FavoriteItem item) {
		for (int i = 0; i < destinations.size(); i++) {
			if (item.equals(destinations.elementAt(i))) {
				destinations.removeElementAt(i);
				break;
			}
		}
		destinations.addElement(item);
		save();

	}

	/**
	 * Writes the record format that load reads back. If any exception occurs before put, nothing
	 * is stored and the previously stored list stays as it was.
	 */
	private void save() {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteArrayOutputStream);
		try {
			for (int i = 0; i < destinations.size(); i++) {
				FavoriteItem favoriteItem = ((FavoriteItem) destinations
						.elementAt(i));
				byte[] itemData = favoriteItem.serialize();
				dataOutputStream.writeShort(itemData.length);
				dataOutputStream.write(itemData);
				itemData = null;
			}
			Storage.getInstance().put("historydestlist",
					byteArrayOutputStream.toByteArray());
		} catch (Exception e) {
		} finally {
			try {
				if (dataOutputStream != null) {
					dataOutputStream.close();
					dataOutputStream = null;
				}
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
					byteArrayOutputStream = null;
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * A matching entry moves to the newest position. Without a match, the oldest entry at index 0
	 * is dropped before appending, which keeps the size unchanged but needs a non-empty list.
	 */
	public void updateEntry(FavoriteItem item) {
		for (int i = 0; i < destinations.size(); i++) {
			if (item.equals(destinations.elementAt(i))) {
				destinations.removeElementAt(i);
				destinations.addElement(item);
				save();
				return;
			}
		}
		destinations.removeElementAt(0);
		destinations.addElement(item);
		save();

	}

	public int size() {
		if (this.destinations != null) {
			return this.destinations.size();
		}
		return 0;
	}

	private boolean isEmpty() {
		return this.destinations.isEmpty();
	}
	
	/**
	 * Throws IllegalArgumentException when the id does not parse or does not fit the current list.
	 * Otherwise it only opens the confirmation; removal happens in the dialog's onOK.
	 */
	public void deleteById(String id){
		FavoriteItem item = findById(id);
		if(item != null){
			confirmDelete(item);
		}else{
			throw new IllegalArgumentException("delete id " + id
					+ " false.");
		}
	}
	
	/**
	 * The id is a vector index taken from the page built by buildXml. Any parse or range exception
	 * is swallowed and yields null.
	 */
	private FavoriteItem findById(String id){
		FavoriteItem favoriteItem = null;
		try{
			int index = Integer.parseInt(id);
			favoriteItem = (FavoriteItem) destinations.elementAt(index);
		} catch(Exception e){
		}
		return favoriteItem;
	}
	
    /**
     * The listener captures the item itself rather than its index, so the entry removed on OK is
     * the one shown in the dialog.
     */
    private void confirmDelete(final FavoriteItem item) {
    
    	final DialogListener listener = new DialogListener() {
            public void onOK() {
            	removeEntry(item);
            	return;
            }

            public void onCancel() {
            }
        };
        AppConfig.uiManager.showConfirm("\u6211\u7684\u5386\u53f2\u76ee\u7684\u5730", listener, buildDialogMessage(item, "\u662f\u5426\u5220\u9664\uff1f"));
    }
	
	/**
	 * removeElement drops the first equal entry. Any exception is swallowed, and then the success
	 * alert is not shown.
	 */
	private void removeEntry(final FavoriteItem item){
		try{
			destinations.removeElement(item);
        	save();  
        	showDeleteResult(item);
		}catch(Exception e){
			//do nothing;
		}
	}
    
    private void showDeleteResult(FavoriteItem item){
    	AppConfig.uiManager.showListAlert("\u6211\u7684\u5386\u53f2\u76ee\u7684\u5730", buildDialogMessage(item, "\u5220\u9664\u6210\u529f"));
    }
	
	/**
	 * Builds centered blocks: the name first, then the address and phone only when they are
	 * non-empty, and the bottom text last. With a null item, only the bottom text is added.
	 */
	private Vector buildDialogMessage(FavoriteItem item, String bottomText){
		dialogMessages.removeAllElements();
    	dialogMessages.trimToSize();
    	TextBlock block = null;
    	if(item != null){
    		//name
	    	block = new TextBlock();
	        block.setFont(AlertDialog.messageFont);
	        block.setHorizontalAlignment(Graphics.HCENTER);
	        block.setText(item.getName());
	        dialogMessages.addElement(block);//add
	        //address
	        if(!"".equals(item.getAddress())){
	        	block = new TextBlock();
	        	block.setFont(AlertDialog.messageFont);
	            block.setHorizontalAlignment(Graphics.HCENTER);
	            block.setText(item.getAddress());
	            dialogMessages.addElement(block);//add
	        }
	        //phone
	        if(!"".equals(item.getPhone())){
	        	block = new TextBlock();
	        	block.setFont(AlertDialog.messageFont);
	            block.setHorizontalAlignment(Graphics.HCENTER);
	            block.setText(item.getPhone());
	            dialogMessages.addElement(block);//add
	        }
    	}
    	
    	//bottom text
        block = new TextBlock();
    	block.setFont(AlertDialog.messageFont);
        block.setHorizontalAlignment(Graphics.HCENTER);
        block.setText(bottomText);
        dialogMessages.addElement(block);//add
        
        return dialogMessages;
	}
}
