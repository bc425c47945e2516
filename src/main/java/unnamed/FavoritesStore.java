/*
 * Keeps saved entries, each with a name, address and phone, in one shared in-memory Vector. The
 * Vector is loaded once from the Storage record "favoritelist" when the singleton is first
 * created, and the whole list is rewritten after each change. buildMainXml and buildDetailXml turn
 * the list into UTF-8 markup for the list page and the edit page. Their command strings carry an
 * item's Vector index as its id, and findById later parses that id back into an index, so both
 * must see the same ordering. Delete, clear-all, set-top and replace-first open confirmation
 * dialogs whose listener objects receive this store and call back through the static access
 * methods.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

/**
 * 收藏夹数据管理类（单例模式）
 */
public class FavoritesStore {
    /**
     * Created lazily by getInstance; the synchronized accessor keeps two threads from each
     * building a store that loads its own copy of the list.
     */
    private static FavoritesStore instance = null;
    /**
     * Live list of FavoriteItem objects. Listeners reach this same Vector through accessItems, so
     * their changes are seen here at once but are persisted only when saveFavorites runs.
     */
    private Vector items = null;

    /**
     * Reused by buildMessage for every dialog body, so a Vector it returned is cleared and
     * refilled by the next call.
     */
    private Vector messageList = new Vector(4, 1);
    /**
     * Shared scratch buffer for both page builders. Each builder clears it first, and getBytes
     * returns a separate array, so a returned page survives the next build.
     */
    private StringBuffer xmlBuffer = new StringBuffer(1024);
    /**
     * Set by each buildMainXml call and readable by other classes afterwards. When both flags are
     * true, the map command takes the center form while the button layout follows the guide
     * branch.
     */
    public boolean centerMode = false;
    public boolean guideMode = false;

    /**
     * On first construction the null check always passes. The list is read from storage once for
     * the singleton, with room for 20 entries preallocated.
     */
    private FavoritesStore() {
        if (items == null) {
            items = new Vector(20);
            loadFavorites(items);
        }
    }

    /**
     * Returns the single shared store, creating it and loading its list on the first call.
     */
    public static synchronized FavoritesStore getInstance() {
        if (instance == null) {
            instance = new FavoritesStore();
        }
        return instance;
    }

    // 构建收藏夹主页面XML数据
    public byte[] buildMainXml(boolean center, boolean guide) {
        // The flags are stored before any markup is built, so later reads of centerMode and
        // guideMode reflect the most recent page request.
        centerMode = center;
        guideMode = guide;
        byte[] xmlData = null;
        // Clearing the buffer instead of allocating a new one reuses the buffer left over from the
        // previous page.
        xmlBuffer.delete(0, xmlBuffer.length());

        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xmlBuffer.append("<jg ver=\"1.1.1\">");

        // 页面字段
        ElementFactory.getInstance().createVariable("city", "$c").appendTo(xmlBuffer);
        // Every page variable starts empty except city and ver. The per-item set actions built
        // below fill ic, ric, pn and id, and also city, pa and pt when those values are present.
        ElementFactory.getInstance().createVariable("ic", null).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("pn", null).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("pa", null).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("pt", null).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("ric", null).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("id", null).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("ver", "1.1.1").appendTo(xmlBuffer);

        String defaultBtnId = null;

        // All commands are created up front even though each layout appends only some of them,
        // because the menus and allBtnIds below refer to their labels whichever layout is chosen.
        MarkupElement editBtn = ElementFactory.getInstance().createCommand("ed", "编辑当前", "|edit(id)", null, null, null);
        MarkupElement setTopBtn = ElementFactory.getInstance().createCommand("st", "置顶当前", "|setTop(id)", null, null, null);
        MarkupElement deleteBtn = ElementFactory.getInstance().createCommand("de", "删除当前", "|delff(id)", null, null, null);
        MarkupElement clearAllBtn = ElementFactory.getInstance().createCommand("da", "全部清空", "|delAll()", null, null, null);
        Vector editSubBtns = new Vector(4);
        editSubBtns.addElement(editBtn);
        editSubBtns.addElement(setTopBtn);
        editSubBtns.addElement(deleteBtn);
        editSubBtns.addElement(clearAllBtn);
        // A command with no action and a Vector of sub-commands serves as a submenu holder; this
        // one groups the four edit operations that act on the current id.
        MarkupElement manageBtn = ElementFactory.getInstance().createCommand("fo", "管理选项", null, null, null, editSubBtns);

        MarkupElement nearbyBtn = ElementFactory.getInstance().createCommand("os", "周边搜索", "|rs(city,ric,pn)", null, null, null);
        MarkupElement simulateBtn = ElementFactory.getInstance().createCommand("ss", "模拟导航起点", "|start(city,ic,pn,pa,pt)", null, null, null);
        Vector moreSubBtns = new Vector(2);
        moreSubBtns.addElement(nearbyBtn);
        moreSubBtns.addElement(simulateBtn);
        MarkupElement moreBtn = ElementFactory.getInstance().createCommand("mm", "更多", null, null, null, moreSubBtns);

        MarkupElement homeBtn = ElementFactory.getInstance().createCommand("h", "回主菜单", "|home()", null, null, null);
        MarkupElement mapViewBtn = null;
        String mapCmd = "|map(ic,pn,pa,pt)";
        // Center mode is tested before guide mode, so with both flags true the map command is
        // mapbychangecenter. For example, center=false and guide=true gives
        // |mapbyguide(ic,pn,pa,pt).
        if (centerMode) {
            mapCmd = "|mapbychangecenter(ic,pn,pa,pt)";
        } else {
            if (guideMode) {
                mapCmd = "|mapbyguide(ic,pn,pa,pt)";
            }
        }
        mapViewBtn = ElementFactory.getInstance().createCommand("m", "地图查看", mapCmd, null, null, null);
        // Unlike the pipe-prefixed local actions, this command targets a path and lists the page
        // variables that are sent with it.
        MarkupElement startNavBtn = ElementFactory.getInstance().createCommand("se", "开始导航", "/navi/pay", "city,ic,pn,pa,pt,ver", null, null);
        MarkupElement backBtn = ElementFactory.getInstance().createCommand("b", "后退", "|back()", null, null, null);
        MarkupElement centerNearbyBtn = ElementFactory.getInstance().createCommand("rs", "设为中心", "|rs(city,ric,pn)", null, null, null);
        MarkupElement simulateStartBtn = ElementFactory.getInstance().createCommand("ssm", "设为起点", "|start(city,ic,pn,pa,pt)", null, null, null);
        // Holds only the nearby-search command, reusing the same nearbyBtn element that
        // moreSubBtns already contains.
        Vector moreCenterSubBtns = new Vector(2);
        moreCenterSubBtns.addElement(nearbyBtn);
        MarkupElement moreCenterBtn = ElementFactory.getInstance().createCommand("mmm", "更多", null, null, null, moreCenterSubBtns);

        // An empty list gets only home and back, and defaultBtnId stays null. Guide mode adds
        // navigation and picks the default button by whether GuideState is active. Center mode
        // offers set-as-center, map and back. Otherwise the full set is shown, with map view as
        // the default.
        if (isEmpty()) {
            homeBtn.appendTo(xmlBuffer);
            backBtn.appendTo(xmlBuffer);
        } else {
            if (guideMode) {
                mapViewBtn.appendTo(xmlBuffer);
                manageBtn.appendTo(xmlBuffer);
                homeBtn.appendTo(xmlBuffer);
                startNavBtn.appendTo(xmlBuffer);
                backBtn.appendTo(xmlBuffer);
                if (GuideState.getInstance().isActive()) {
                    simulateStartBtn.appendTo(xmlBuffer);
                    moreCenterBtn.appendTo(xmlBuffer);
                    defaultBtnId = simulateStartBtn.getLabel();
                } else {
                    moreBtn.appendTo(xmlBuffer);
                    defaultBtnId = startNavBtn.getLabel();
                }
            } else {
                if (centerMode) {
                    centerNearbyBtn.appendTo(xmlBuffer);
                    mapViewBtn.appendTo(xmlBuffer);
                    backBtn.appendTo(xmlBuffer);
                    defaultBtnId = centerNearbyBtn.getLabel();
                } else {
                    mapViewBtn.appendTo(xmlBuffer);
                    manageBtn.appendTo(xmlBuffer);
                    moreBtn.appendTo(xmlBuffer);
                    homeBtn.appendTo(xmlBuffer);
                    startNavBtn.appendTo(xmlBuffer);
                    backBtn.appendTo(xmlBuffer);
                    defaultBtnId = mapViewBtn.getLabel();
                }
            }
        }

        // Comma-separated label list passed to every list entry. In the plain mode it holds
        // start-nav, more, nearby, simulate, manage, the four edit labels and home: ten labels
        // joined by nine commas.
        StringBuffer allBtnIds = new StringBuffer(64);
        if (isEmpty()) {
            // Each createMenu call here passes null as its third argument. Only the center branch
            // puts mapViewBtn first instead of homeBtn.
            ElementFactory.getInstance().createMenu(homeBtn.getLabel(), backBtn.getLabel(), null)
                    .appendTo(xmlBuffer);
        } else {
            if (guideMode) {
                allBtnIds.append(mapViewBtn.getLabel()).append(",");
                if (GuideState.getInstance().isActive()) {
                    allBtnIds.append(moreCenterBtn.getLabel()).append(",");
                    allBtnIds.append(nearbyBtn.getLabel());
                } else {
                    allBtnIds.append(moreBtn.getLabel()).append(",");
                    allBtnIds.append(nearbyBtn.getLabel()).append(",");
                    allBtnIds.append(simulateBtn.getLabel());
                }
                allBtnIds.append(",");
                allBtnIds.append(homeBtn.getLabel());
                ElementFactory.getInstance().createMenu(homeBtn.getLabel(), backBtn.getLabel(), null)
                        .appendTo(xmlBuffer);
            } else {
                if (centerMode) {
                    allBtnIds.append(mapViewBtn.getLabel());
                    ElementFactory.getInstance().createMenu(mapViewBtn.getLabel(), backBtn.getLabel(), null)
                            .appendTo(xmlBuffer);
                } else {
                    allBtnIds.append(startNavBtn.getLabel()).append(",");
                    allBtnIds.append(moreBtn.getLabel()).append(",");
                    allBtnIds.append(nearbyBtn.getLabel()).append(",");
                    allBtnIds.append(simulateBtn.getLabel()).append(",");
                    allBtnIds.append(manageBtn.getLabel()).append(",");
                    allBtnIds.append(editBtn.getLabel()).append(",");
                    allBtnIds.append(setTopBtn.getLabel()).append(",");
                    allBtnIds.append(deleteBtn.getLabel()).append(",");
                    allBtnIds.append(clearAllBtn.getLabel()).append(",");
                    allBtnIds.append(homeBtn.getLabel());
                    ElementFactory.getInstance().createMenu(homeBtn.getLabel(), backBtn.getLabel(), null)
                            .appendTo(xmlBuffer);
                }
            }
        }

        ElementFactory.getInstance().createTitle("我的收藏").appendTo(xmlBuffer);

        // 构建收藏列表
        if (items != null && items.size() > 0) {
            // This reorders the live items Vector itself, so the indices written into the id
            // actions below match what findById reads later. The stored record keeps its old order
            // until the next save.
            moveTopToEnd(items);  // 将置顶项移到末尾
            StringBuffer buttonActions = new StringBuffer(128);

            // Walking backwards shows the last element first, so the item just moved to the end
            // appears at the top of the page. With three items, the page order is index 2, 1, 0.
            for (int idx = items.size() - 1; idx >= 0; idx--) {
                FavoriteItem item = (FavoriteItem) items.elementAt(idx);
                String encodedAddress = StringUtil.encode(item.getAddress());
                String encodedPhone = StringUtil.encode(item.getPhone());
                String encodedName = StringUtil.encode(item.getName());

                // Only the name is encoded; ic, ric and city go in raw. For example, an item at
                // index 1 with a city but empty address and phone yields the ic, ric, pn and id
                // sets plus ;|set(city,'…'), with no pa or pt set.
                buttonActions.append("|set(ic,'").append(item.getIc()).append("');");
                buttonActions.append("|set(ric,'").append(item.getRic()).append("');");
                buttonActions.append("|set(pn,'").append(encodedName).append("');");
                // The id is the item's current Vector index, not a stored key, so it is valid only
                // while the list order stays unchanged.
                buttonActions.append("|set(id,'").append(idx).append("')");
                if (!"".equals(item.getCity())) {
                    buttonActions.append(";|set(city,'").append(item.getCity()).append("')");
                }
                if (!"".equals(item.getAddress())) {
                    buttonActions.append(";|set(pa,'").append(encodedAddress).append("')");
                }
                if (!"".equals(item.getPhone())) {
                    buttonActions.append(";|set(pt,'").append(encodedPhone).append("')");
                }

                // A flagged item gets the top icon and every other item gets the common one; since
                // only one item is moved, at most that first flagged item is guaranteed to sit at
                // the top.
                String itemIcon = "/img/favo_common.png";
                if (item.isTop()) {
                    itemIcon = "/img/favo_top.png";
                }

                // Only a non-empty address or phone produces a grey description line, so an entry
                // carries zero, one or two of them.
                Vector descElements = new Vector(2);
                if (!"".equals(item.getAddress())) {
                    MarkupElement addrText = ElementFactory.getInstance().createText("s", encodedAddress, "0xababab");
                    descElements.addElement(addrText);
                }
                if (!"".equals(item.getPhone())) {
                    MarkupElement phoneText = ElementFactory.getInstance().createText("s", encodedPhone, "0xababab");
                    descElements.addElement(phoneText);
                }

                ElementFactory.getInstance().createFavorite(itemIcon, encodedName, buttonActions.toString(),
                        allBtnIds.toString(), defaultBtnId, descElements).appendTo(xmlBuffer);
                // Clearing the reused action buffer after each entry keeps one item's actions from
                // running into the next.
                buttonActions.delete(0, buttonActions.length());
            }
        } else {
            // 空收藏夹提示
            MarkupElement emptyText = ElementFactory.getInstance().createText("s", "收藏夹为空...", null);
            emptyText.appendTo(xmlBuffer);
        }

        // Closes the root element opened at the start; both branches above append before this
        // point.
        xmlBuffer.append("</jg>");
        try {
            // This is the only step here that can throw. Its exception is swallowed, so the caller
            // must accept a null result.
            xmlData = xmlBuffer.toString().getBytes("utf-8");
        } catch (Exception e) {
        }
        return xmlData;
    }

    // 构建收藏编辑页XML数据
    public byte[] buildDetailXml(String itemId) {
        // Precondition: itemId must parse to a valid index into items. Otherwise findById yields
        // null, and the first getName call below throws NullPointerException.
        FavoriteItem targetItem = findById(itemId);
        byte[] xmlData = null;
        xmlBuffer.delete(0, xmlBuffer.length());

        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xmlBuffer.append("<jg ver=\"1.0\">");

        // 收藏项字段
        ElementFactory.getInstance().createVariable("id", itemId).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("pn", null).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("pa", null).appendTo(xmlBuffer);
        ElementFactory.getInstance().createVariable("pt", null).appendTo(xmlBuffer);

        // Save sends id, pn, pa and pt through the update action. Each input field's two action
        // strings pass the save command's name, us.
        MarkupElement saveBtn = ElementFactory.getInstance().createCommand("us", "保存", "|update(id,pn,pa,pt)", null, null, null);
        MarkupElement editBtn = ElementFactory.getInstance().createCommand("ed", "编辑", null, null, null, null);
        MarkupElement backBtn = ElementFactory.getInstance().createCommand("b", "后退", "|back()", null, null, null);
        saveBtn.appendTo(xmlBuffer);
        editBtn.appendTo(xmlBuffer);
        backBtn.appendTo(xmlBuffer);
        // Unlike the list page, this menu gets a third label, the save command's.
        ElementFactory.getInstance().createMenu(editBtn.getLabel(), backBtn.getLabel(), saveBtn.getLabel())
                .appendTo(xmlBuffer);

        ElementFactory.getInstance().createTitle("我的收藏-编辑").appendTo(xmlBuffer);

        // 创建可编辑字段
        MarkupElement nameField = ElementFactory.getInstance().createInputField("名称", "pn", "|dism(us)", "|enm(us)", "18",
                StringUtil.encode(targetItem.getName()));
        MarkupElement addressField = ElementFactory.getInstance().createInputField("描述", "pa", "|dism(us)", "|enm(us)", "18",
                StringUtil.encode(targetItem.getAddress()));
        MarkupElement phoneField = ElementFactory.getInstance().createInputField("电话", "pt", "|dism(us)", "|enm(us)", "18",
                StringUtil.encode(targetItem.getPhone()));

        // All three fields share the same "18" argument and show encoded current values, so empty
        // fields appear blank.
        nameField.appendTo(xmlBuffer);
        addressField.appendTo(xmlBuffer);
        phoneField.appendTo(xmlBuffer);

        xmlBuffer.append("</jg>");
        try {
            xmlData = xmlBuffer.toString().getBytes("utf-8");
        } catch (Exception e) {
        }
        return xmlData;
    }

    // 从存储加载收藏数据
    private void loadFavorites(Vector itemList) {
        // The record is a run of entries, each an unsigned 16-bit byte count followed by that many
        // bytes handed to FavoriteItem.deserialize. A missing record leaves the list empty.
        byte[] data = Storage.getInstance().get("favoritelist");
        if (data == null) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // On a byte-array stream, available() is the unread count, so the loop ends exactly at
            // the record's end. A truncated entry throws, the catch ends loading, and items
            // already added stay in the list.
            while (dis.available() != 0) {
                byte[] itemData = new byte[dis.readUnsignedShort()];
                dis.readFully(itemData);
                FavoriteItem favoriteItem = new FavoriteItem();
                favoriteItem.deserialize(itemData);
                itemList.addElement(favoriteItem);
                itemData = null;
                favoriteItem = null;
            }
        } catch (Exception e) {
        } finally {
            // Both streams wrap an in-memory array, so closing them only releases the wrappers;
            // any IOException is ignored.
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
                if (bais != null) {
                    bais.close();
                    bais = null;
                }
            } catch (IOException ioe) {
            }
        }
    }

    // 添加收藏项
    public void add(FavoriteItem newItem) {
        // Duplicates are detected through FavoriteItem.equals. A new entry is appended and the
        // whole list is rewritten before the success dialog, so its remaining-space line already
        // counts the new item.
        if (contains(newItem)) {
            showDuplicateAlert();
        } else {
            items.addElement(newItem);
            saveFavorites();
            showAddSuccess(newItem);
        }
    }

    // 检查是否已存在
    private boolean contains(FavoriteItem item) {
        // Linear scan that returns on the first equal item; an empty list returns false.
        for (int i = 0; i < items.size(); i++) {
            FavoriteItem existingItem = (FavoriteItem) items.elementAt(i);
            if (existingItem.equals(item)) {
                return true;
            }
        }
        return false;
    }

    // 显示重复提示
    private void showDuplicateAlert() {
        AppConfig.uiManager.showAlert(null, null, null, AlertType.INFO, "此记录已经添加");
    }

    // 显示添加成功提示
    private void showAddSuccess(FavoriteItem item) {
        // Also reached from listeners through accessShowAddSuccess, so the dialog reflects
        // whatever the list holds at that moment.
        AppConfig.uiManager.showListAlert("我的收藏", buildMessage(item, "添加成功"));
    }

    // 添加收藏项，需确认替换首条记录
    public void addInPlaceOfFirst(FavoriteItem item) {
        // Instead of appending, this only opens a confirmation; the replacement is left to
        // ReplaceListener, which receives both items and this store.
        if (contains(item)) {
            showDuplicateAlert();
        } else {
            // Precondition: items must be non-empty, because elementAt(0) throws
            // ArrayIndexOutOfBoundsException on an empty Vector.
            FavoriteItem firstItem = getFirstItem();
            showReplaceDialog(firstItem, item);
        }
    }

    // 获取第一项
    private FavoriteItem getFirstItem() {
        return (FavoriteItem) items.elementAt(0);
    }

    // 显示替换确认对话框
    private void showReplaceDialog(FavoriteItem oldItem, FavoriteItem newItem) {
        // Builds its own Vector rather than using messageList: new item, warning text, heading,
        // then old item. For example, a new item with name and phone and an old item with all
        // three fields give 2 + 2 + 3 = 7 blocks.
        Vector messages = new Vector();
        TextBlock titleBlock = null;
        TextBlock addrBlock = null;

        if (newItem != null) {
            TextBlock nameBlock = new TextBlock();
            nameBlock.setFont(AlertDialog.messageFont);
            nameBlock.setHorizontalAlignment(Graphics.HCENTER);
            nameBlock.setText(newItem.getName());
            messages.addElement(nameBlock);
            if (!"".equals(newItem.getAddress())) {
                TextBlock descBlock = new TextBlock();
                descBlock.setFont(AlertDialog.messageFont);
                descBlock.setHorizontalAlignment(Graphics.HCENTER);
                descBlock.setText(newItem.getAddress());
                messages.addElement(descBlock);
            }
            if (!"".equals(newItem.getPhone())) {
                TextBlock phoneBlock = new TextBlock();
                phoneBlock.setFont(AlertDialog.messageFont);
                phoneBlock.setHorizontalAlignment(Graphics.HCENTER);
                phoneBlock.setText(newItem.getPhone());
                messages.addElement(phoneBlock);
            }
        }
        titleBlock = new TextBlock();
        titleBlock.setFont(AlertDialog.messageFont);
        titleBlock.setHorizontalAlignment(Graphics.HCENTER);
        titleBlock.setText("存储空间已满，若添加此记录将删除原有首条收藏记录，请确认是否删除？");
        messages.addElement(titleBlock);

        addrBlock = new TextBlock();
        addrBlock.setFont(AlertDialog.messageFont);
        addrBlock.setHorizontalAlignment(Graphics.HCENTER);
        addrBlock.setText("将会被删除的收藏记录：");
        messages.addElement(addrBlock);

        if (oldItem != null) {
            TextBlock oldNameBlock = new TextBlock();
            oldNameBlock.setFont(AlertDialog.messageFont);
            oldNameBlock.setHorizontalAlignment(Graphics.HCENTER);
            oldNameBlock.setText(oldItem.getName());
            messages.addElement(oldNameBlock);
            if (!"".equals(oldItem.getAddress())) {
                TextBlock oldDescBlock = new TextBlock();
                oldDescBlock.setFont(AlertDialog.messageFont);
                oldDescBlock.setHorizontalAlignment(Graphics.HCENTER);
                oldDescBlock.setText(oldItem.getAddress());
                messages.addElement(oldDescBlock);
            }
            if (!"".equals(oldItem.getPhone())) {
                TextBlock oldPhoneBlock = new TextBlock();
                oldPhoneBlock.setFont(AlertDialog.messageFont);
                oldPhoneBlock.setHorizontalAlignment(Graphics.HCENTER);
                oldPhoneBlock.setText(oldItem.getPhone());
                messages.addElement(oldPhoneBlock);
            }
        }
        AppConfig.uiManager.showConfirm("我的收藏", new ReplaceListener(this, oldItem, newItem), messages);
    }

    // 获取收藏数量
    public int getCount() {
        // Returns 0 instead of throwing if the list was never created.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    // 保存收藏数据
    private void saveFavorites() {
        // Writes the same length-prefixed layout that loadFavorites reads. An entry longer than
        // 65535 bytes would not read back, because writeShort keeps only the low 16 bits.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int i = 0; i < items.size(); i++) {
                FavoriteItem favoriteItem = (FavoriteItem) items.elementAt(i);
                byte[] itemData = favoriteItem.serialize();
                dos.writeShort(itemData.length);
                dos.write(itemData);
                itemData = null;
                favoriteItem = null;
            }
            // The record is replaced only after every item has been serialized. An exception
            // partway through skips the put and leaves the previously stored list in place.
            Storage.getInstance().put("favoritelist", baos.toByteArray());
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                    dos = null;
                }
                if (baos != null) {
                    baos.close();
                    baos = null;
                }
            } catch (IOException ioe) {
            }
        }
    }

    // 更新收藏项
    public void updateFavorite(String id, String name, String address, String phone) {
        // Edits the object in place, so the live list sees the new values at once. A bad id leaves
        // targetItem null, and setName throws outside the try block.
        FavoriteItem targetItem = findById(id);
        targetItem.setName(name);
        targetItem.setAddress(address);
        targetItem.setPhone(phone);
        try {
            saveFavorites();
        } catch (Exception e) {
        }
    }

    // 根据ID删除收藏
    public void deleteById(String id) {
        // Unlike setTopById, an unknown id is rejected here with IllegalArgumentException. A valid
        // id only opens a confirmation, and DeleteItemListener receives the item for the actual
        // removal.
        FavoriteItem targetItem = findById(id);
        if (targetItem != null) {
            confirmDelete(targetItem);
        } else {
            throw new IllegalArgumentException("delete id " + id + " false.");
        }
    }

    // 删除收藏项
    private void removeItem(FavoriteItem item) {
        try {
            // removeElement drops the first element equal to item, and the message built
            // afterwards shows the remaining space after the deletion. Any exception, including
            // one from the dialog, is swallowed.
            items.removeElement(item);
            saveFavorites();
            showDeleteSuccess(item);
        } catch (Exception e) {
        }
    }

    // 显示删除成功提示
    private void showDeleteSuccess(FavoriteItem item) {
        AppConfig.uiManager.showListAlert("我的收藏", buildMessage(item, "删除成功"));
    }

    // 确认删除对话框
    private void confirmDelete(FavoriteItem item) {
        AppConfig.uiManager.showConfirm("我的收藏", new DeleteItemListener(this, item), buildMessage(item, "是否删除？"));
    }

    // 清空所有收藏
    public void clearAll() {
        // Only opens the confirmation; nothing is removed until the listener acts.
        confirmClearAll();
    }

    // 检查是否为空
    private boolean isEmpty() {
        // Relies on items being non-null, which the constructor guarantees.
        return items.isEmpty();
    }

    // 确认清空对话框
    private void confirmClearAll() {
        // Passing a null item leaves only the warning and the remaining-space lines in the dialog.
        AppConfig.uiManager.showConfirm("我的收藏", new ClearListListener(this), 
                buildMessage(null, "将要清空全部收藏数据，请确认是否全部清空？"));
    }

    // 根据ID获取收藏项
    private FavoriteItem findById(String id) {
        FavoriteItem targetItem = null;
        try {
            // Ids are decimal Vector indices as written by buildMainXml. For example, "1" with
            // three items returns the second element, while "x", null or "5" end in the catch and
            // return null.
            int index = Integer.parseInt(id);
            targetItem = (FavoriteItem) items.elementAt(index);
        } catch (Exception e) {
        }
        return targetItem;
    }

    // 根据ID置顶
    public void setTopById(String id) {
        // findById may return null here. The confirmation then shows only the question and
        // remaining-space lines, because buildMessage skips the item part.
        FavoriteItem targetItem = findById(id);
        confirmSetTop(targetItem);
    }

    // 确认置顶对话框
    private void confirmSetTop(FavoriteItem item) {
        AppConfig.uiManager.showConfirm("我的收藏", new SetTopListener(this, item), 
                buildMessage(item, "是否将当前点置顶？"));
    }

    // 重置所有置顶标记
    private void resetTopFlags() {
        // Clears the flag on every item without saving; the caller decides when to persist.
        for (int i = 0; i < items.size(); i++) {
            FavoriteItem item = (FavoriteItem) items.elementAt(i);
            item.setTop(false);
            item = null;
        }
    }

    // 将置顶项移到列表末尾
    private void moveTopToEnd(Vector itemList) {
        FavoriteItem topItem = null;
        // Only the first flagged item is moved. Inserting at the current size appends, so A,
        // B(top), C becomes A, C, B.
        for (int i = 0; i < itemList.size(); i++) {
            FavoriteItem item = (FavoriteItem) itemList.elementAt(i);
            if (item.isTop()) {
                topItem = item;
                break;
            }
        }
        if (topItem != null) {
            itemList.removeElement(topItem);
            itemList.insertElementAt(topItem, itemList.size());
        }
    }

    // 构建消息内容
    private Vector buildMessage(FavoriteItem item, String message) {
        // The shared Vector is emptied and shrunk on each call, so callers must use the result
        // before another dialog message is built.
        messageList.removeAllElements();
        messageList.trimToSize();
        TextBlock infoBlock = null;

        if (item != null) {
            TextBlock nameBlock = new TextBlock();
            nameBlock.setFont(AlertDialog.messageFont);
            nameBlock.setHorizontalAlignment(Graphics.HCENTER);
            nameBlock.setText(item.getName());
            messageList.addElement(nameBlock);

            if (!"".equals(item.getAddress())) {
                TextBlock descBlock = new TextBlock();
                descBlock.setFont(AlertDialog.messageFont);
                descBlock.setHorizontalAlignment(Graphics.HCENTER);
                descBlock.setText(item.getAddress());
                messageList.addElement(descBlock);
            }
            if (!"".equals(item.getPhone())) {
                TextBlock phoneBlock = new TextBlock();
                phoneBlock.setFont(AlertDialog.messageFont);
                phoneBlock.setHorizontalAlignment(Graphics.HCENTER);
                phoneBlock.setText(item.getPhone());
                messageList.addElement(phoneBlock);
            }
        }
        TextBlock msgBlock = new TextBlock();
        msgBlock.setFont(AlertDialog.messageFont);
        msgBlock.setHorizontalAlignment(Graphics.HCENTER);
        msgBlock.setText(message);
        messageList.addElement(msgBlock);

        // Computed as a fixed 20 minus the current size, so 17 items shows 3. It is read after any
        // add or remove has already changed items.
        int remainSpace = 20 - items.size();
        infoBlock = new TextBlock();
        infoBlock.setFont(AlertDialog.messageFont);
        infoBlock.setHorizontalAlignment(Graphics.HCENTER);
        infoBlock.setText("收藏夹剩余存储空间（条）：" + remainSpace);
        messageList.addElement(infoBlock);

        return messageList;
    }

    // 供监听器类访问的内部方法
    static Vector accessItems(FavoritesStore store) {
        return store.items;
    }

    static void accessSave(FavoritesStore store) {
        store.saveFavorites();
    }

    static void accessShowAddSuccess(FavoritesStore store, FavoriteItem item) {
        store.showAddSuccess(item);
    }

    /**
     * Removing through this bridge also saves and shows the delete-success dialog.
     */
    static void accessRemoveItem(FavoritesStore store, FavoriteItem item) {
        store.removeItem(item);
    }

    static boolean accessIsEmpty(FavoritesStore store) {
        return store.isEmpty();
    }

    static void accessResetTopFlags(FavoritesStore store) {
        store.resetTopFlags();
    }

    /**
     * Works on whatever Vector is passed, not necessarily this store's list.
     */
    static void accessMoveTopToEnd(FavoritesStore store, Vector itemList) {
        store.moveTopToEnd(itemList);
    }
}
