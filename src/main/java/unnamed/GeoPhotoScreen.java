/*
 * Lists geotagged JPEG photos from the DCIM camera folders on phone storage ("c:/") or a memory
 * card ("e:/"), one page at a time, and lets the user act on each photo's place. The constructor
 * creates the page variables that `|set(...)` item scripts write, then picks a directory and calls
 * loadDirectory. That method scans MSDCF subfolders and reads each photo's EXIF GPS position and
 * thumbnail through readPhotoInfo and decodeImage. It then adds list items whose place
 * descriptions come either from RgcIndexStore or from one batched HTTP lookup answered in
 * onResponse. onCommand holds back a photo command until its description exists and replays it
 * after the response. release stores the last listed directory so the next "::" open resumes
 * there.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Implements PixelSink so that the fallback ImageDecoder in decodeImage can feed this instance the
 * image size first, then each pixel.
 */
public class GeoPhotoScreen extends SearchResultScreen implements PixelSink{
    /**
     * Placeholder shown as the second text line of a photo item until its description arrives;
     * onResponse cuts an item's text at its first '\n' to drop it.
     */
    private static String loadingText = "\u6b63\u5728\u83b7\u53d6\u4f4d\u7f6e\u63cf\u8ff0\u2026";
    /**
     * Photo items still waiting for a description, in the same order as the ids in pendingIds;
     * onResponse pairs response entries with items by index.
     */
    private Vector pendingItems = new Vector();
    /**
     * Maps each photo MenuItem to its MapMarker, so the map command can fetch the thumbnail images
     * of the selected item.
     */
    private ObjectHashMap markerMap = new ObjectHashMap();
    /**
     * '|'-separated list of "photoId,2" entries for items with no cached description; null means
     * nothing is pending, and it is reset to null after a handled response.
     */
    private StringBuffer pendingIds = null;
    /**
     * Pixel buffer for fallback decoding, sized by onImageSize, filled by onDraw and dropped once
     * decodeImage has built the RGB image.
     */
    private int[] pixels;
    private int imageWidth;
    private int imageHeight;
    /**
     * Directories listed here get an "up" entry that leads to the root list ("::root") instead of
     * to their parent directory.
     */
    private static ObjectHashMap albumRoots = new ObjectHashMap();
    private static ImageItem folderIcon = new ImageItem();
    private static ImageItem upFolderIcon = new ImageItem();
    /**
     * Its script reads the dir, p, pc and si page variables, which folder, up and next-page items
     * fill through their `|set` scripts before this command runs.
     */
    private static DetailCommand enterCommand = new DetailCommand("\u8fdb\u5165", "|geophoto(dir,p,pc,si)",null);
    private static DetailCommand mapCommand = new DetailCommand("\u5730\u56fe\u67e5\u770b", "|mapbyguide(ic,pn,pa,pt)",null);
    private static DetailCommand moreCommand = new DetailCommand("\u66f4\u591a", null,null);
    private static DetailCommand guideMoreCommand = new DetailCommand("\u66f4\u591a", null,null);
    private static DetailCommand nearbyCommand = new DetailCommand("\u5468\u8fb9\u641c\u7d22", "|rs(city,ic,pn)",null);
    private static DetailCommand simStartCommand = new DetailCommand("\u6a21\u62df\u5bfc\u822a\u8d77\u70b9", "|start(city,ic,pn,pa,pt)",null);
    private static DetailCommand setStartCommand = new DetailCommand("\u8bbe\u4e3a\u8d77\u70b9", "|start(city,ic,pn,pa,pt)",null);
    /**
     * Unlike the `|` script commands, this one carries a path plus a list of page variables to
     * send, including ver.
     */
    private static DetailCommand naviCommand = new DetailCommand("\u5f00\u59cb\u5bfc\u822a", "/navi/pay", "city,ic,pn,pa,pt,ver");
    /**
     * onCommand passes this and homeCommand straight to the superclass, so neither is held back
     * while a description is pending.
     */
    private static DetailCommand prevPageCommand = new DetailCommand("\u8fdb\u5165", "|back()", null);
    private static DetailCommand homeCommand = new DetailCommand("\u56de\u4e3b\u83dc\u5355", "|home",null);
    private static Menu folderMenu = new Menu();
    private static Menu photoMenu = new Menu();
    private static Menu guidePhotoMenu = new Menu();
    private static Menu nextPageMenu = new Menu();
    private static Menu prevPageMenu = new Menu();
    /**
     * Paging state: pageNumber starts at 1, pageSize caps how many photos one page shows, and
     * startIndex is the running entry count below which entries are skipped.
     */
    private int pageNumber = 1;
    private int pageSize = 5;
    private int startIndex = 0;
    private String currentDir = null;
    /**
     * Named slots on the page model that item scripts write and commands read; all start empty
     * except pc, which holds the page size, and ver.
     */
    private PageVariable cityParam;
    private PageVariable pcityParam;
    private PageVariable icParam;
    private PageVariable pnParam;
    private PageVariable paParam;
    private PageVariable ptParam;
    private PageVariable dirParam;
    private PageVariable pageParam;
    private PageVariable pageCountParam;
    private PageVariable startIndexParam;
    private PageVariable verParam;
    private HttpRequest request = null;
    private boolean resumePending = false;
    private Command pendingCommand = null;
    /**
     * Filled lazily in readPhotoInfo on first use and reused afterwards.
     */
    static Class thumbnailDirectoryClass;

    static {
        // One-time setup shared by every instance: album roots, folder icons and the fixed menus
        // that items attach as their menu bars.
        albumRoots.put("c:/DCIM/", "\u76f8\u518c");
        albumRoots.put("e:/DCIM/", "\u76f8\u518c");
        // If an icon fails to load, the error is swallowed and the ImageItem stays without an
        // image.
        try {
            folderIcon.setImage(Image.createImage("/folder.png"));
            upFolderIcon.setImage(Image.createImage("/upfolder.png"));

        } catch (Exception e) {

        }

        // Used by root, folder and "up" items; its center key enters the directory that the item's
        // script stored in dir.
        folderMenu.getItems().addItem(homeCommand);
        folderMenu.setCenterKey(enterCommand);
        folderMenu.setRightKey(SearchResultScreen.backCommand);

        // Menu for photos outside guide mode: the center key starts navigation, and "more" opens
        // nearby search and simulated start.
        moreCommand.addChild(nearbyCommand);
        moreCommand.addChild(simStartCommand);
        photoMenu.getItems().addItem(mapCommand);
        photoMenu.getItems().addItem(moreCommand);
        photoMenu.getItems().addItem(homeCommand);
        photoMenu.setCenterKey(naviCommand);
        photoMenu.setRightKey(SearchResultScreen.backCommand);


        // Chosen instead of photoMenu while GuideState is active; the center key sets the photo's
        // place as start, and its "more" holds only nearby search.
        guideMoreCommand.addChild(nearbyCommand);
        guidePhotoMenu.getItems().addItem(mapCommand);
        guidePhotoMenu.getItems().addItem(guideMoreCommand);
        guidePhotoMenu.getItems().addItem(homeCommand);
        guidePhotoMenu.setCenterKey(setStartCommand);
        guidePhotoMenu.setRightKey(SearchResultScreen.backCommand);

        // The center key re-runs enterCommand with the dir, p and si values that the next-page
        // item's script wrote.
        nextPageMenu.getItems().addItem(homeCommand);
        nextPageMenu.setCenterKey(enterCommand);
        nextPageMenu.setRightKey(SearchResultScreen.backCommand);

        // The previous-page item carries no script of its own, so its center key runs `|back()`.
        prevPageMenu.getItems().addItem(homeCommand);
        prevPageMenu.setCenterKey(prevPageCommand);
        prevPageMenu.setRightKey(SearchResultScreen.backCommand);
    }

    /**
     * The path is either "::" (resume or default), "::root" (list storage roots) or a directory
     * ending in '/', such as "c:/DCIM/"; the page number, page size and skip index come from the
     * caller's script.
     */
    public GeoPhotoScreen(String path, int pageNumber, int pageSize, int startIndex) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.startIndex = startIndex;

        // The model must exist before the variables, because each PageVariable is bound to it when
        // created.
        this.page = new ScreenModel();

        cityParam = new PageVariable(this.page);
        cityParam.name = "city";
        cityParam.value = "";
        this.page.putItem(cityParam);

        pcityParam = new PageVariable(this.page);
        pcityParam.name = "pcity";
        pcityParam.value = "";
        this.page.putItem(pcityParam);

        icParam = new PageVariable(this.page);
        icParam.name = "ic";
        icParam.value = "";
        this.page.putItem(icParam);

        pnParam = new PageVariable(this.page);
        pnParam.name = "pn";
        pnParam.value = "";
        this.page.putItem(pnParam);

        paParam = new PageVariable(this.page);
        paParam.name = "pa";
        paParam.value = "";
        this.page.putItem(paParam);

        ptParam = new PageVariable(this.page);
        ptParam.name = "pt";
        ptParam.value = "";
        this.page.putItem(ptParam);

        dirParam = new PageVariable(this.page);
        dirParam.name = "dir";
        dirParam.value = "";
        this.page.putItem(dirParam);

        pageParam = new PageVariable(this.page);
        pageParam.name = "p";
        pageParam.value = "";
        this.page.putItem(pageParam);

        pageCountParam = new PageVariable(this.page);
        pageCountParam.name = "pc";
        pageCountParam.value = String.valueOf(pageSize);
        this.page.putItem(pageCountParam);

        startIndexParam = new PageVariable(this.page);
        startIndexParam.name = "si";
        startIndexParam.value = "";
        this.page.putItem(startIndexParam);

        verParam = new PageVariable(this.page);
        verParam.name = "ver";
        verParam.value = "1.1.1";
        this.page.putItem(verParam);

        // Starting menu with only back; list items bring their own menu bars.
        this.menu = new Menu();
        this.menu.setRightKey(SearchResultScreen.backCommand);
        this.page.setMenu(this.menu);


        // "::" resumes the directory saved under "geophoto_dir" by release; with nothing saved, it
        // defaults to "c:/DCIM/" and switches to "e:/DCIM/" if the root list contains "e:/".
        if ("::".equals(path)) {
            byte[] data = Storage.getInstance().get("geophoto_dir");
            if (data == null) {
                path = "c:/DCIM/";

                Enumeration eRoots = FileSystemRegistry.listRoots();
                while (eRoots.hasMoreElements()) {
                    String root = (String) eRoots.nextElement();
                    if ("e:/".equalsIgnoreCase(root)) {
                        path = "e:/DCIM/";
                        break;
                    }
                }
            }else{
            	// If the stored bytes fail to decode, path keeps its "::" value.
            	try{
                    path = new String(data, "utf-8");
            	}catch(Exception e){
            		
            	}
            }
        }
        loadDirectory(path);
        // The title is derived from the requested path after loading, so a failed load still gets
        // a matching title.
        this.page.setTitle(buildTitle(path));
    }


    /**
     * Uses substring matching, so any folder under a DCIM root gets that root's suffix, while
     * "::root" or other paths get only the base title.
     */
    private String buildTitle(String path) {
        String title = "\u4f4d\u7f6e\u7167\u7247";
        if (path.indexOf("c:/DCIM/") >= 0) {
            title += "-" + "\u624b\u673a\u5e93\u76f8\u518c";
        } else if (path.indexOf("e:/DCIM/") >= 0) {
            title += "-" + "\u8bb0\u5fc6\u5361\u76f8\u518c";
        }
        return title;
    }


    /**
     * Replaces the page contents with one folder item per recognized root, "c:/" or "e:/"; any
     * other root is skipped, and no "up" entry is added here.
     */
    private void addRootEntries() {
        Enumeration eRoots = FileSystemRegistry.listRoots();
        // Both the model's component list and the display's copy are cleared, so stale items do
        // not stay on screen.
        if (page.getComponents() != null){
        	page.getComponents().removeAllElements();
            if (display != null) {
                display.removeAll();
            }
        }        
        String rootUrl = null;
        String cmdStr = null;
        MenuItem menuItem = null;
        while (eRoots.hasMoreElements()) {
            String root = (String) eRoots.nextElement();
            if ("c:/".equalsIgnoreCase(root)) {
                rootUrl = "c:/DCIM/";
                // The script points dir at the root's DCIM folder and resets p to 1 and si to 0,
                // so the new directory opens on its first page.
                cmdStr = "|set(dir,'" + rootUrl + "');" + "|set(p,'1');" + "|set(si,'0');" +
                        "|set(pc,'" + this.pageSize + "')";
                menuItem = new MenuItem("\u624b\u673a\u5e93\u76f8\u518c", folderIcon, null, cmdStr, null, null);
                menuItem.setMenuBar(folderMenu);
                this.page.addComponent(menuItem);
            } else if ("e:/".equalsIgnoreCase(root)) {
                rootUrl = "e:/DCIM/";
                cmdStr = "|set(dir,'" + rootUrl + "');" + "|set(p,'1');" + "|set(si,'0');" +
                        "|set(pc,'" + this.pageSize + "')";
                menuItem = new MenuItem("\u8bb0\u5fc6\u5361\u76f8\u518c", folderIcon, null, cmdStr, null, null);
                menuItem.setMenuBar(folderMenu);
                this.page.addComponent(menuItem);
            }

        }

    }


    /**
     * Scans backward from the second-to-last character to skip the trailing '/'. Example:
     * "c:/DCIM/100MSDCF/" stops at the '/' at position 7 and returns "c:/DCIM/". A path with no
     * earlier '/' past position 0, such as "c:/", gives "::root".
     */
    private String parentDir(String path) {
        int index = path.length() - 2;
        char[] pathArr = path.toCharArray();
        while (index > 0 && pathArr[index] != '/')
            index--;
        if (index == 0)
            return "::root";
        return path.substring(0, index + 1);
    }

    /**
     * Rebuilds the page for one directory. It walks subfolders whose names contain "MSDCF" and
     * adds up to pageSize photos that have GPS and thumbnail data, starting at startIndex. It then
     * adds the help text, paging items and a lookup for missing descriptions.
     */
    private void loadDirectory(String path) {
    	if ("::root".equals(path)) {
            addRootEntries();
            return;
        }
    	
        if (page.getComponents() != null){
        	page.getComponents().removeAllElements();
            if (display != null) {
                display.removeAll();
            }
        }
        addUpNavigation(path);
        FileConnection fc = null;
        FileConnection folderConnection = null;
        try {
            fc = (FileConnection) Connector.open("file://localhost/" + path);
            Enumeration eList = fc.list();
            // index counts every listed entry across all MSDCF folders, including folders and
            // non-JPEG files, and is not reset per folder; it becomes the next page's si.
            int index = 0;
            int itemCount = 0;
            int photoCount = 0;
            while (eList.hasMoreElements()) {
                String entry = (String) eList.nextElement();
                // Only subfolders of the listed directory are scanned; files lying directly in it
                // are ignored.
                if (entry.indexOf("MSDCF") < 0)
                    continue;
                String dirUrl = path + entry;
                if (isDirectory(dirUrl)) {
                    folderConnection = (FileConnection) Connector.open("file://localhost/" + dirUrl);
                    Enumeration folderFiles = folderConnection.list();
                    while (folderFiles.hasMoreElements()) {
                        String fileUrl = (String) folderFiles.nextElement();
                        // The increment comes before the skip test, so the entry whose count
                        // equals startIndex is processed. Example: with page size 5, if the sixth
                        // valid photo is entry 9, page 1 stops there with index 9, and page 2
                        // skips entries 1–8 and shows entry 9 first.
                        index++;
                        //跳过起点
                        if (index < this.startIndex)
                            continue;
                        if (isDirectory(fileUrl))
                            continue;
                        if (!isJpgFile(fileUrl))
                            continue;
                        // Photos without both GPS and thumbnail data return null and are skipped
                        // without counting toward the page.
                        MapMarker markInfo = readPhotoInfo(dirUrl, fileUrl);
                        if (markInfo == null)
                            continue;
                        itemCount++;
                        // One photo beyond the page size is read only to learn that a next page
                        // exists; it is not added.
                        if (itemCount > this.pageSize)
                            //超过长度了
                            break;
                        addPhotoItem(fileUrl, markInfo);
                        photoCount++;
                    }
                    // Each folder's connection is closed before the next folder is opened.
                    if (folderConnection != null) {
                        folderConnection.close();
                        folderConnection = null;
                    }
                    if (itemCount > this.pageSize)
                        break;
                }
            }
            // An empty first page shows the help for taking location photos; an empty later page
            // shows the read-failure help.
            if (photoCount == 0) {
                if (this.startIndex == 0)
                    showNoPhotosHelp();
                else {
                    showReadFailedHelp();
                }
            } else {
                //下一页
                MenuItem nextPageMenuItem = null;
                String nextPageCmdStr = null;
                if (itemCount > this.pageSize) {
                    // The next-page script carries pageNumber + 1 and the current index as si, the
                    // entry count at the photo that overflowed the page.
                    nextPageCmdStr = "|set(dir,'" + path + "');" + "|set(p,'" + (this.pageNumber + 1) + "');" + "|set(si,'" + index + "');" +
                            "|set(pc,'" + this.pageSize + "')";
                    nextPageMenuItem = new MenuItem("\u4e0b\u4e00\u9875", null, null, nextPageCmdStr, null, null);
                    nextPageMenuItem.setMenuBar(nextPageMenu);
                }
                //文字说明
                TextBlock helpTextBlock = new TextBlock("\u5c06\u4f4d\u7f6e\u7167\u7247\u53d1\u9001\uff08\u84dd\u7259\uff09\u7ed9\u597d\u53cb\uff0c\u8ba9\u4ed6\u76f4\u63a5\u5230\u8fbe\u7f8e\u666f\u6240\u5728\u5730");
                this.page.addComponent(helpTextBlock);

                if (nextPageMenuItem != null)
                    this.page.addComponent(nextPageMenuItem);
                //上一页
                if (this.pageNumber > 1) {
                    MenuItem prevPageMenuItem = new MenuItem("\u4e0a\u4e00\u9875", null, null, null, null, null);
                    prevPageMenuItem.setMenuBar(prevPageMenu);
                    this.page.addComponent(prevPageMenuItem);
                }
                // Sends a request only if some added photo had no cached description.
                requestPlaceDescriptions();
            }
            // Reached only when the listing finished without an exception; release saves this
            // value.
            this.currentDir = path;
            if (fc != null) {
                fc.close();
                fc = null;
            }
        } catch (IOException io) {
            //清空原有内容,显示的错误提示
        	if (page.getComponents() != null){
        		// On a file I/O error, the partly built page is discarded; the up entry is
        		// re-added so the user can still leave the directory.
        		page.getComponents().removeAllElements();
	            if (display != null) {
	                display.removeAll();
	            }
	        }
	        addUpNavigation(path);
            showReadFailedHelp();
        } catch (Exception ex) {
            // Other errors append the failure help to whatever was already built.
            showReadFailedHelp();
        } finally {
            try {
                if (folderConnection != null)
                    folderConnection.close();
                if (fc != null)
                    fc.close();
            } catch (IOException e) {
            }
        }
        // Asks the VM to reclaim the thumbnails and buffers left over from scanning.
        System.gc();
    }

    /**
     * Sends all pending ids in one GET as the ic parameter, with this screen as listener. Setting
     * request is also how onCommand tells that a lookup is in flight.
     */
    private void requestPlaceDescriptions() {
        if (this.pendingIds != null) {
            this.request = new HttpRequest(AppConfig.bgeoQueryPath, AppConfig.serverHost,
                    AppConfig.serverPort, "GET");
            this.request.addParam("ic", this.pendingIds.toString());
            this.request.addParam("ver", "1.1.1");
            this.request.setListener(this);
            WorkerPool.getInstance().submit(this.request);
        }
    }

    /**
     * Help shown when the first page finds no usable photo.
     */
    private void showNoPhotosHelp() {
        this.page.addComponent(new TextBlock("未发现位置照片，请拍摄或更改相册。"));
        this.page.addComponent(new Separator());
        this.page.addComponent(new TextBlock("如何拍摄“位置照片”？"));
        this.page.addComponent(new TextBlock("1、  手机拍照界面“设定”菜单中“添加位置”选项更改为“打开”。"));
        this.page.addComponent(new TextBlock("2、  拍照时等待右上角卫星出现绿色信号示意标识（手机GPS已定位）。"));
        this.page.addComponent(new TextBlock("3、  拍摄照片。"));
        this.page.addComponent(new Separator());
    }

    /**
     * Same help as showNoPhotosHelp, with a different first line; used after errors and for empty
     * later pages.
     */
    private void showReadFailedHelp() {
        this.page.addComponent(new TextBlock("读取位置照片失败！请拍摄或更改相册。"));
        this.page.addComponent(new Separator());
        this.page.addComponent(new TextBlock("如何拍摄“位置照片”？"));
        this.page.addComponent(new TextBlock("1、  手机拍照界面“设定”菜单中“添加位置”选项更改为“打开”。"));
        this.page.addComponent(new TextBlock("2、  拍照时等待右上角卫星出现绿色信号示意标识（手机GPS已定位）。"));
        this.page.addComponent(new TextBlock("3、  拍摄照片。"));
        this.page.addComponent(new Separator());        
    }

    /**
     * Adds the first item of a directory page, which leads to the parent folder. For an album root
     * it leads to the root list and uses a different label. Either way, p resets to 1 and si to 0.
     */
    private void addUpNavigation(String path) {
        //子目录跳转
        String upCmdStr = null;
        upCmdStr = parentDir(path);
        String text = "\u8fd4\u56de\u4e0a\u4e00\u5c42\u76ee\u5f55";
        if (albumRoots.containsKey(path)) {
            upCmdStr = "::root";
            text = "\u66f4\u591a\u4f4d\u7f6e\u7167\u7247\u76f8\u518c";
        }
        upCmdStr = "|set(dir,'" + upCmdStr + "');" + "|set(p,'1');" +
                "|set(si,'0');" + "|set(pc,'" + this.pageSize + "')";
        MenuItem upFolderItem = new MenuItem(text, upFolderIcon, null, upCmdStr, null, null);
        upFolderItem.setMenuBar(folderMenu);
        this.page.addComponent(upFolderItem);
    }

    /**
     * Creates the list item for one photo, using the highlight thumbnail as its icon and the file
     * name as its first text line. If RgcIndexStore already holds the place description, the item
     * is finished at once; otherwise it is queued for the batched lookup.
     */
    private void addPhotoItem(String fileUrl, MapMarker markInfo) {
        ImageItem imageItem = new ImageItem();
        imageItem.setImage(markInfo.getHighlightImage());
        String text = fileUrl;
        // Names longer than 12 characters become their first 10 plus "...". Example:
        // "DSC012345.JPG" (13) shows as "DSC012345....", while the 12-character "DSC01234.JPG" is
        // kept.
        if (fileUrl.length() > 12) {
            text = fileUrl.substring(0, 10) + "...";
        }
        MenuItem photoItem = new MenuItem(text, imageItem, null, null, null, null);
        this.markerMap.put(photoItem, markInfo);

        if (GuideState.getInstance().isActive()) {
            photoItem.setMenuBar(guidePhotoMenu);
        } else {
            photoItem.setMenuBar(photoMenu);
        }

        // The encoded coordinates serve as both the cache key and the id sent to the server.
        String photoId = CoordCodec.encode(markInfo.getLongitude(), markInfo.getLatitude());
        byte[] txtData = null;
        String txt = null;
        String[] attrs = null;
        String cmdStr = null;
        try {
            txtData = RgcIndexStore.getInstance().get(photoId);
            if (txtData != null) {
                txt = new String(txtData, "utf-8");
                attrs = StringUtil.split(txt, ',');
                // Entry fields are ic, pcity, pn, pa and an optional pt. The item's name stores a
                // script that copies them into the page variables; onResponse later runs it for
                // the selected item.
                if (attrs.length >= 4) {
                    cmdStr = "|set(pcity,'" + attrs[1] + "');" + "|set(pn,'" + attrs[2] + "');" +
                            "|set(ic,'" + attrs[0] + "');" +
                            "|set(pa,'" + attrs[3] + "')";
                    // Only an entry of exactly five fields adds pt; extra fields beyond that are
                    // ignored.
                    if (attrs.length == 5) {
                        cmdStr += ";|set(pt,'" + attrs[4] + "')";
                    }
                    photoItem.setName(cmdStr);
                    StringBuffer sb = new StringBuffer();
                    sb.append(photoItem.getText());
                    sb.append("\n");
                    String name = attrs[2];
                    if (name.length() > 12) {
                        name = name.substring(0, 10) + "...";
                    }
                    sb.append(name);
                    photoItem.setText(sb.toString());
                    this.page.addComponent(photoItem);
                    return;
                }
            }

        } catch (Exception ex) {
        }
        // A cache miss, fewer than four fields or any decoding error all end up here. The ",2"
        // suffix is removed again in onResponse to rebuild the cache key.
        if (this.pendingIds == null) {
            this.pendingIds = new StringBuffer();
        } else {
            this.pendingIds.append("|");
        }
        this.pendingIds.append(photoId);
        this.pendingIds.append(",2");
        StringBuffer sb = new StringBuffer();
        sb.append(photoItem.getText());
        sb.append("\n");
        sb.append(loadingText);
        photoItem.setText(sb.toString());
        this.page.addComponent(photoItem);
        // The item keeps a null name until resolved, which onCommand uses to detect an unresolved
        // photo.
        this.pendingItems.addElement(photoItem);

    }

    /**
     * Relies on FileConnection.list marking directories with a trailing '/'.
     */
    private boolean isDirectory(String url) {
        boolean isDir = false;
        int pos = url.length();
        if (url.substring(pos - 1, pos).equals("/"))
            isDir = true;
        return isDir;
    }

    /**
     * 是否JPG图片
     * @param name String
     * @return boolean
     */
    private boolean isJpgFile(String name) {
        // Compares the text after the last '.' with "jpg", ignoring case; a name without a dot is
        // compared as a whole, and ".jpeg" does not match.
        boolean isImage = false;
        String originalExt = name.substring(name.lastIndexOf('.') +
                1);
        if (originalExt.equalsIgnoreCase("jpg"))
            isImage = true;
        return isImage;
    }

    /**
     * Opens one photo and parses its EXIF data. From the first GPS directory it sets longitude and
     * latitude, then decodes the embedded thumbnail. It returns a marker only when both images
     * exist; every failure returns null.
     */
    private MapMarker readPhotoInfo(String dirUrl, String fileUrl) {
        FileConnection fc = null;
        InputStream is = null;
        try {
            fc = (FileConnection) Connector.open("file://localhost/" + dirUrl + fileUrl);
            is = fc.openInputStream();

            MapMarker marker = new MapMarker();
            marker.setTitle(dirUrl);
            DirectoryRegistry dReg = ExifReader.read(is);

            Vector vDirectories = dReg.getDirectoryList();
            for (int i = 0; i < vDirectories.size(); i++) {
                MetadataDirectory dir = (MetadataDirectory) vDirectories.elementAt(i);
                if ((dir instanceof GpsInfoDirectory) == false) {
                    continue;
                }
                //读取GPS信息,纬度=[2],经度=[4]
                for (int j = 0; j < dir.getEntries().size(); j++) {
                    MetadataTag entry = (MetadataTag) dir.getEntries().elementAt(j);
                    if (entry.getTag() == 0x0004) {
                        //经度
                        marker.setLongitude(((GpsInfoDirectory) dir).getLongitude());
                    } else if (entry.getTag() == 0x0002) {
                        //纬度
                        marker.setLatitude(((GpsInfoDirectory) dir).getLatitude());
                    }
                }
                //再读缩略图
                MetadataDirectory thumbDir = dReg.getDirectory(thumbnailDirectoryClass == null ? (thumbnailDirectoryClass = ThumbnailDirectory.class) : thumbnailDirectoryClass);
                byte[] thumbnailBytes = null;
                for (int j = 0; j < thumbDir.getEntries().size(); j++) {
                    MetadataTag entry = (MetadataTag) thumbDir.getEntries().elementAt(j);
                    int tag = entry.getTag();
                    if (tag == ThumbnailDirectory.TAG_THUMBNAIL_DATA) {
                        thumbnailBytes = ((ThumbnailDirectory) thumbDir).getImageBytes();
                        Image image = decodeImage(thumbnailBytes);
                        // The full thumbnail becomes the marker image, used as map bubble content;
                        // the copy scaled by ImageUtil.scaleByRatio with 1 and 2 becomes the
                        // highlight image, used as the list icon and bubble extra.
                        Image thumb = ImageUtil.scaleByRatio(image, 1, 2);
                        marker.setImage(image);
                        marker.setHighlightImage(thumb);
                    }
                }
                if (marker.getImage() == null || marker.getHighlightImage() == null) {
                    return null;
                }
                return marker;
            }
            return null;

        } catch (Exception e) {
        } finally {
            // Cleanup runs on every path, closing the connection first and then the stream; close
            // errors are printed and not thrown.
            if (fc != null) {
                try {
                    fc.close();
                    fc = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Saves the current directory for the next "::" start; any error while saving is swallowed
     * before the superclass releases the screen.
     */
    public void release() {
        try {
            Storage.getInstance().put("geophoto_dir", this.currentDir.getBytes("utf-8"));
        } catch (Exception ex) {
        }
        super.release();
    }

    /**
     * Tries the platform decoder first. If it rejects the bytes with IllegalArgumentException,
     * ImageDecoder decodes them through this screen's onImageSize and onDraw callbacks. The filled
     * buffer is then turned into an opaque RGB image. A null input returns null.
     */
    private Image decodeImage(byte[] imageBytes) {
        if (imageBytes == null)
            return null;

        Image image = null;
        ByteArrayInputStream bais = null;
        try {
            try {
                image = Image.createImage(imageBytes, 0, imageBytes.length);
            } catch (IllegalArgumentException e) {
            }
            if (image == null) {
                //系统解码失败时逐像素解码
                bais = new ByteArrayInputStream(imageBytes);
                ImageDecoder imgDecoder = new ImageDecoder();
                imgDecoder.decode(bais, this);
                image = Image.createRGBImage(pixels, imageWidth, imageHeight,false);
                // The buffer is dropped right after use, so the next decode starts with a new one.
                pixels = null;
            }

        } catch (Exception e) {
            throw e;
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                    bais = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return image;

    }

    /**
     * Stores the pixel in row-major order; onImageSize must run first. Example: with width 160,
     * pixel (3, 2) goes to index 3 + 2·160 = 323.
     */
    public void onDraw(int x, int y, int rgb) {
        pixels[x + y * this.imageWidth] = rgb;
    }

    /**
     * Allocates one int per pixel, e.g. 160 × 120 gives 19200 entries, and resets any earlier
     * buffer.
     */
    public void onImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
        pixels = new int[width * height];
    }

    /**
     * Photo commands on an item whose description is unresolved are stored and replayed after the
     * lookup; home and previous-page commands skip this. mapCommand on a known photo opens the map
     * directly. All other cases go to the superclass.
     */
    public void onCommand(Command command) {
        if (command instanceof DetailCommand && command != homeCommand && command != prevPageCommand) {
            if ((this.selected instanceof MenuItem) &&
                    ((MenuItem) this.selected).getName() == null) {
                //还没有解析出位置描述,等解析完毕提交
                this.pendingCommand = command;
                // Starts a lookup only if none is in flight. If there is nothing pending to send,
                // request stays null, no progress is shown and the command is dropped.
                if (this.request == null) {
                    requestPlaceDescriptions();
                }
                if (this.request != null) {
                    this.display.showMessage(this.request);
                    this.resumePending = true;
                }
                return;
            }
            if (command == mapCommand) {
                //查看地图
                MapMarker markInfo = (MapMarker) markerMap.get(this.selected);
                if (markInfo != null) {
                    // The page variables used here were filled earlier by running the item's name
                    // script.
                    CacheStore.storeEntryWithName(this.icParam.value, this.pcityParam.value,
                            this.pnParam.value, this.paParam.value, this.ptParam.value);
                    PoiBubble info = new PoiBubble(this.icParam.value, this.pnParam.value);
                    info.setExtra(new ImageItem(markInfo.getHighlightImage()));
                    info.setContent(new ImageItem(markInfo.getImage()));
                    // The bubble shows the photo's highlight image as extra and the full thumbnail
                    // as content.
                    RouteMapScreen map = new RouteMapScreen();
                    map.showStartMenu();
                    map.showPlace(info);
                    AppConfig.uiManager.show(map);
                    return;
                }
            }
        }
        super.onCommand(command);
    }

    /**
     * Drops the held command so nothing is replayed. pendingIds is kept, so a later command can
     * send the lookup again.
     */
    public void onCancel() {
        this.pendingCommand = null;
        this.resumePending = false;
        this.request = null;
    }

    /**
     * Clears lookup state, then shows an error alert. Code 408 gets its own message; the listed
     * connection codes, or a missing server text, share a general failure message; any other
     * server text is shown as given.
     */
    public void onFailure(int code, String text) {
        this.pendingCommand = null;
        this.resumePending = false;
        this.request = null;
        if (code == 408)
            //超时
            text = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6";
        else if (code == 10000 || code == 10002 ||
                code == 10001 || code == 10003 ||
                code == 19999)
            text = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
        else if (text == null)
            text = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
        AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, text);
    }


   /**
    * Splits the body on '|' into one entry per pending item. Entries are applied only when their
    * count equals the number of pending items. Each entry with at least four fields sets the
    * item's script and replaces the loading line with the place name. After that, a held command
    * is replayed.
    */
   public void onResponse(byte[] data, String contentType) {
        try {
            String text = new String(data, "utf-8");
            String[] itemTxtArray = StringUtil.split(text, '|');
            String[] idArray = StringUtil.split(this.pendingIds.toString(), '|');
            if (itemTxtArray.length == this.pendingItems.size()) {
                MenuItem item = null;
                String[] attrs = null;
                String oldText = null;
                String cmdStr = null;
                String name = null;
                for (int i = 0; i < itemTxtArray.length; i++) {
                    item = (MenuItem) this.pendingItems.elementAt(i);
                    attrs = StringUtil.split(itemTxtArray[i], ',');
                    if (attrs.length >= 4) {
                        StringBuffer sb = new StringBuffer();
                        String txt = item.getText();
                        txt = txt.substring(0, txt.indexOf('\n'));
                        cmdStr = "|set(pcity,'" + attrs[1] + "');" + "|set(pn,'" + attrs[2] + "');" +
                                "|set(ic,'" + attrs[0] + "');" +
                                "|set(pa,'" + attrs[3] + "')";
                        if (attrs.length == 5) {
                            cmdStr += ";|set(pt,'" + attrs[4] + "')";
                        }
                        item.setName(cmdStr);
                        sb.append(txt);
                        sb.append("\n");
                        name = attrs[2];
                        if (name.length() > 12) {
                            name = name.substring(0, 10) + "...";
                        }
                        sb.append(name);
                        item.setText(sb.toString());
                    }

                    //缓存cache返回结果
                    String key = idArray[i].substring(0, idArray[i].length() - 2);
                    RgcIndexStore.getInstance().put(key,
                                                itemTxtArray[i].getBytes("utf-8"));
                }
            }
            if (this.resumePending) {
                //需要继续执行
                if (this.selected instanceof MenuItem) {
                    MenuItem item = (MenuItem) this.selected;
                    //继续拼装按键
                    this.page.clearPendingKeys();
                    try {
                        ScriptEngine se = ScriptEngine.getInstance();
                        se.runScript(this.page, item.getName());

                    } catch (Exception ex) {
                    }
                    this.onCommand(this.pendingCommand);
                }
                this.pendingCommand = null;
                this.resumePending = false;
            }

            if (this.display != null) {
                this.display.repaint();
                this.display.flush();
            }
            // Clearing both lets the next unresolved photo start a new lookup; an exception
            // anywhere above skips this reset.
            this.request = null;
            this.pendingIds = null;

        } catch (Exception e) {
        }

    }

    /**
     * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError with the
     * same message.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
    } catch (ClassNotFoundException nomatch) {
        throw new NoClassDefFoundError(nomatch.getMessage());
    }
  }
    
}
