/*
 * Screen built from a parsed page model. It appends the page's widgets and swaps the soft menu to
 * match the focused widget. It runs script code attached to commands, to focus changes and to
 * expand or collapse events. Each server reply is parsed into a new screen of the same class. For
 * nearby searches, registerListener takes over the GPS monitor's listener; the next fix builds a
 * page from a bundled XML template, and the listener is then handed back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;

public class SearchResultScreen extends BaseScreen implements SelectionChangeListener, StateListener, GpsListener, ResponseListener {
    protected ScreenModel page = null;
    protected Object selected;
    /**
     * Listener that was on the GPS monitor before registerListener ran; onGpsFix puts it back.
     */
    private GpsListener previousGpsListener;

    public void onCommand(Command command) {
        // Detail commands run their function script first, then their call script with its
        // arguments. Script errors are swallowed, and the command never reaches the base screen.
        if (command instanceof DetailCommand) {
            DetailCommand dc = (DetailCommand) command;
            String code = dc.getFunScript();
            String callScript = dc.getCallScript();
            try {
                if (code != null) {
                    ScriptEngine.getInstance().runScript(this.page, code);
                }
                if (callScript != null) {
                    ScriptEngine.getInstance().runScriptSafe(this.page, callScript, dc.getCallArgs());
                    return;
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
        super.onCommand(command);
    }

    public void attachDisplay(ScreenManager display) {
        int count;
        super.attachDisplay(display);
        display.setRecordHistory(true);
        int wid = 0;
        int i = 0;
        TextEditItem lastEdit = null;
        display.setTitle(this.page.getTitle());
        this.menu = this.page.getMenu();
        this.menu.setListener(this);
        display.setMenu(this.menu);
        Vector children = this.page.getComponents();
        if (children != null) {
            count = children.size();
        } else {
            count = 0;
        }
        for (int i2 = 0; i2 < count; i2++) {
            Widget widget = (Widget) children.elementAt(i2);
            display.append(widget);
            // Widgets are cached under their position, counted from 0; onResize uses this map for
            // lookups.
            this.cache.put(new Integer(wid), widget);
            wid++;
            if (widget instanceof MenuItem) {
                MenuItem mi = (MenuItem) widget;
                if (mi.getMenuBar() != null) {
                    mi.getMenuBar().setListener(this);
                }
            } else if (widget instanceof ExpandableRow) {
                ExpandableRow menu = (ExpandableRow) widget;
                if (menu.getMenuBar() != null) {
                    menu.getMenuBar().setListener(this);
                }
            } else if (widget instanceof TextEditItem) {
                TextEditItem textEdit = (TextEditItem) widget;
                textEdit.setListener(this);
                if (textEdit.getListener() != null) {
                    textEdit.getListener().setListener(this);
                }
                // Counts text fields, and lastEdit keeps the last one, so lastEdit is non-null
                // whenever the count is 1.
                i++;
                lastEdit = textEdit;
            } else if (widget instanceof ItemListView) {
                ((ItemListView) widget).setListener(this);
            } else if (widget instanceof IconTabBar) {
                ((IconTabBar) widget).setListener(this);
            }
        }
        // a single empty text field is opened for input right away
        if (i == 1 && (lastEdit.getText() == null || "".equals(lastEdit.getText()))) {
            display.start();
            lastEdit.onActivate();
        }
    }

    public void release() {
        super.release();
    }

    /**
     * Must run before a fix arrives, so that onGpsFix has a listener to restore.
     */
    public void registerListener() {
        GpsMonitor gm = GpsManager.getInstance().getMonitor();
        this.previousGpsListener = gm.getListener();
        gm.setListener(this);
    }

    public void onResize(int width, int height) {
        if (this.cache != null) {
            // The height argument serves as the cache index. A miss yields null, and
            // onSelectionChanged then re-sets the current menu unchanged.
            this.selected = this.cache.get(new Integer(height));
            onSelectionChanged(null, (Widget) this.selected);
        }
    }

    public void onSelectionChanged(Widget oldFocus, Widget newFocus) {
        String code = null;
        // Menu items and expandable rows supply a menu (their own, otherwise the page's) and
        // script code taken from their name or label; text fields supply only a menu.
        if (newFocus instanceof MenuItem) {
            MenuItem mi = (MenuItem) newFocus;
            if (mi.getMenuBar() != null) {
                this.menu = mi.getMenuBar();
            } else {
                this.menu = this.page.getMenu();
            }
            code = mi.getName();
        } else if (newFocus instanceof ExpandableRow) {
            ExpandableRow menu = (ExpandableRow) newFocus;
            if (menu.getMenuBar() != null) {
                this.menu = menu.getMenuBar();
            } else {
                this.menu = this.page.getMenu();
            }
            code = menu.getLabel();
        } else if (newFocus instanceof TextEditItem) {
            TextEditItem textEdit = (TextEditItem) newFocus;
            if (textEdit.getListener() != null) {
                this.menu = textEdit.getListener();
            } else {
                this.menu = this.page.getMenu();
            }
        }
        // Only non-empty code runs, after pending keys are cleared, and its failures are ignored.
        if (!(code == null || "".equalsIgnoreCase(code))) {
            this.page.clearPendingKeys();
            try {
                ScriptEngine.getInstance().runScript(this.page, code);
            } catch (Exception e) {
            }
        }
        this.menu.setListener(this);
        this.display.setMenu(this.menu);
    }

    public void onStateChanged(boolean collapsed, String collapseScript, String expandScript) {
        String code;
        // Chooses the collapse or the expand script from the new state; script errors are ignored.
        if (collapsed) {
            code = collapseScript;
        } else {
            code = expandScript;
        }
        try {
            ScriptEngine.getInstance().runScript(this.page, code);
        } catch (Exception e) {
        }
    }

    public void onCancel() {
    }

    public void onFailure(int status, String statusText) {
        // Uses the same status mapping as LocationCallback.onFailure, but shows the result as an
        // error alert.
        if (status == 408) {
            statusText = "网络连接超时";
        } else if (status == 10000 || status == 10002 || status == 10001 || status == 10003 || status == 19999) {
            statusText = "网络连接失败";
        } else if (statusText == null) {
            statusText = "网络连接失败";
        }
        AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, statusText);
    }

    public void onResponse(byte[] data, String lastModified) {
        TagParser parser = new TagParser();
        // A null model, which the parser returns on any error, leads to the unknown-data alert.
        ScreenModel page = parser.parse(data);
        if (page != null) {
            SearchResultScreen resultScreen = new SearchResultScreen();
            resultScreen.setPage(page);
            // The new screen is shown with the page's enabled flag as the second argument.
            AppConfig.uiManager.showScreen(resultScreen, page.isEnabled());
            return;
        }
        AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, "不可知的数据。\r可能是您的程序版本较老，或是网络通讯故障。\r请更新版本或稍后重试。");
    }

    public void setPage(ScreenModel indexPage) {
        this.page = indexPage;
    }

    public void onGpsStatus(int status) {
        AppConfig.gpsIndicator.setState((byte) status);
    }

    public void onGpsFix(GpsPosition fix) {
        // The bundled template is read again for each fix that arrives here.
        byte[] buffer = StreamUtil.readAll(getClass().getResourceAsStream(new StringBuffer().append("/").append("roundsearch.xml").toString()));
        TagParser parser = new TagParser();
        String icode = AppConfig.positionIcode;
        // When a last fix exists, its encoded point replaces the configured position code.
        if (AppConfig.lastFix != null) {
            icode = CoordCodec.encode(AppConfig.lastFix.point.x, AppConfig.lastFix.point.y);
        }
        parser.setIcode(icode);
        ScreenModel page = parser.parse(buffer);
        if (page != null) {
            SearchResultScreen resultScreen = new SearchResultScreen();
            resultScreen.setPage(page);
            AppConfig.uiManager.show(resultScreen);
        } else {
            AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, "不可知的数据。\r可能是您的程序版本较老，或是网络通讯故障。\r请更新版本或稍后重试。");
        }
        buffer = null;
        parser = null;
        // From here on, fixes go back to the earlier listener.
        GpsManager.getInstance().getMonitor().setListener(this.previousGpsListener);
    }

    public String getTitle() {
        return this.page.getTitle();
    }
}
