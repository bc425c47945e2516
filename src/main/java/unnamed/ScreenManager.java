/*
 * Switches the BaseScreen shown on the display and keeps a back history of screens. The message
 * screen and alert dialogs are overlays: the next switch releases them, but they never become
 * current, so currentScreen keeps the screen beneath and reloadCurrent returns to it. A screen
 * enters history one switch late, when the next screen replaces it. That happens only if it was
 * shown with history on and the recordHistory field is still true after the new screen's
 * attachDisplay. goBack pops that history, with its own path for a pending RouteMapScreen.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

public class ScreenManager extends LayoutHost {
    //当前正在显示的界面，其中含有menu
    private BaseScreen currentScreen = null;
    //用于记录界面切换操作历史
    private boolean historyPending = false;
    private Vector history = new Vector(10);
    //用于显示蒙版,对话框
    private static MessageScreen messageScreen = new MessageScreen();
    private boolean messageShowing = false;
    private AlertDialog alertScreen = null;
    //对话框之上再显示对话框时，先释放正在显示的那个
    private AlertDialog shownAlert = null;
    private boolean alertShowing = false;

    private boolean recordHistory = true;
    private Timer backlightTimer = null;
    protected boolean keepLightOn = false;

    private RouteMapScreen pendingRoute = null;

    public ScreenManager() {
        if (PlatformUtil.isRealDevice() == false) {
            PlatformUtil.loopForever();
        }
    }

    public void setRecordHistory(boolean recordHistory) {
        this.recordHistory = recordHistory;
    }

    public void show(BaseScreen screen) {
        showScreen(screen, true);
    }

    public void showScreen(BaseScreen screen, boolean recordHistory) {
        // Only the top is released: an overlay if one is up, else the current screen, which was
        // already released when the overlay appeared.
        if (messageShowing) {
            messageScreen.release();
            messageShowing = false;
        } else if (alertShowing) {
            alertShowing = false;
            if (shownAlert != null) {
                shownAlert.release();
                shownAlert = null;
            }
        } else if (currentScreen != null) {
            currentScreen.release();
        }

        // Showing the home page with history on cuts the history back to the home page alone.
        if (recordHistory && AppConfig.homePage != null) {
            if (AppConfig.homePage == screen) {
                resetHistory();
            }
        }

        // An exception from attachDisplay is ignored, and the switch goes on with focus, layout
        // and backlight.
        try {
            screen.attachDisplay(ScreenManager.this);
        } catch (Exception ex) {
        }

        // The field gates the push and may just have been turned off by the new screen's
        // attachDisplay, as AlertDialog does. The parameter only decides whether the new screen is
        // pushed at the following switch; e.g. showing A, then B, both with true, pushes A.
        if (this.recordHistory) {
            if (currentScreen != null && historyPending) {
                pushHistory(currentScreen);
            }
            historyPending = recordHistory;
        }

        selectedItem = null;
        // Focus is restored only when the saved position is a valid widget index.
        if (screen != messageScreen && screen != alertScreen) {
            currentScreen = screen;

            int pos = currentScreen.getSavedPosition();
            if (pos < getWidgetCount() && pos >= 0) {
                focusItem(pos);
            }
        }
        refreshLayout();

        // keepLightOn takes effect at the next showScreen: LightPulseTask runs at once and every
        // 5000 ms until a switch finds the flag off.
        if (keepLightOn) {
            if (backlightTimer == null) {
                backlightTimer = new Timer();
                backlightTimer.schedule(new LightPulseTask(ScreenManager.this, null),
                        0, 5000);
            }
        } else {
            if (backlightTimer != null) {
                backlightTimer.cancel();
                backlightTimer = null;
            }
        }
    }

    public void resetHistory() {
        // An empty history stays empty here.
        if (!history.isEmpty()) {
            history.removeAllElements();
            history.addElement(AppConfig.homePage);
        }
    }

    private void pushHistory(BaseScreen pageController) {
        // Index 0 is kept and the entry after it dropped once the size passes 10, so the history
        // holds at most 11 entries.
        if (history.size() > 10) {
            history.removeElementAt(1);
        }
        // A special list screen is not pushed on top of another one, so consecutive ones take a
        // single entry.
        if (isSpecialScreen(pageController) && isSpecialScreen(
                (BaseScreen) history.lastElement())) {
            return;
        }

        history.addElement(pageController);
        onHistoryChanged();
    }

    private boolean isSpecialScreen(BaseScreen pageController) {
        if (pageController instanceof SearchResultScreen) {
            SearchResultScreen searchResultScreen = ((SearchResultScreen) pageController);
            String title = searchResultScreen.getTitle();
            if ("我的收藏".equals(title) || "历史目的地".equals(title)) {
                return true;
            }
        }

        return false;
    }

    public void popHistory() {
        // The bottom entry is never removed.
        if (history.size() > 1) {
            history.removeElementAt(history.size() - 1);
        }
    }

    //如果清空界面状态，再次显示时跳至顶部
    public void goBack(boolean clear) {
        // The top entry is popped, and if it is the pending route it is popped again, so it does
        // not stay below itself.
        if (pendingRoute != null) {
            if (history.size() > 1) {
                BaseScreen screen = (BaseScreen) history.elementAt(history.
                        size() -
                        1);

                popHistory();
                if (screen.equals(pendingRoute)) {
                    popHistory();
                }

                //页面之间传值
                historyPending = false;
                // The field is forced true for this one switch and restored after it. The shared
                // canvas's zoom and center are copied onto the route screen's canvas once it is
                // shown.
                boolean b = recordHistory;
                recordHistory = true;
                int zoom = MapCanvas.instance.getZoom();
                MapPoint pt = new MapPoint(MapCanvas.instance.getCenter());
                showScreen(pendingRoute, true);

                pendingRoute.getMapCanvas().setZoom(zoom);
                pendingRoute.getMapCanvas().setCenter(pt);
                recordHistory = b;

                pendingRoute = null;
            } else {
                //一直没有走过, 直接显示首页
                showScreen(AppConfig.homePage, true);
            }
        } else if (history.size() > 1) {
            BaseScreen nextScreen =
                    (BaseScreen) history.elementAt(history.size() - 1);
            popHistory();
            // Keeps the screen being left from being pushed back; list screens are rebuilt before
            // they show.
            historyPending = false;
            loadScreenData(nextScreen);
            if (clear) {//参数: 进入是否清空上一界面状态
                nextScreen.resetSavedPosition();
            }
            showScreen(nextScreen, true);
        } else {
            showScreen(AppConfig.homePage, true);
        }
    }

    private void loadScreenData(BaseScreen nextScreen) {
        // The two list titles are rebuilt as XML from their stores and parsed, so returning shows
        // their current contents.
        if (nextScreen instanceof SearchResultScreen) {
            SearchResultScreen searchResultScreen = ((SearchResultScreen) nextScreen);
            String title = searchResultScreen.getTitle();
            if ("我的收藏".equals(title)) {
                byte[] data = FavoritesStore.getInstance().buildMainXml(
                        FavoritesStore.getInstance().
                        centerMode, FavoritesStore.getInstance().guideMode);
                ScreenModel screenModel = new TagParser().parse(data);
                searchResultScreen.setPage(screenModel);
            } else if ("历史目的地".equals(title)) {
                byte[] data = HistoryDestinations.getInstance().buildXml(
                        HistoryDestinations.getInstance().changeCenterMode);
                ScreenModel screenModel = new TagParser().parse(data);
                searchResultScreen.setPage(screenModel);
            }
        }
    }

    private void onHistoryChanged() {
    }

    public void showAlert(String ok, String cancel, ActionListener l,
            AlertType type, String text) {
        releaseShownAlert();
        alertScreen = new AlertDialog();
        // Null or empty labels are ignored by AlertDialog and keep the defaults that the last
        // release restored.
        alertScreen.setOkLabel(ok);
        alertScreen.setCancelLabel(cancel);
        alertScreen.setListener(l);
        alertScreen.setAlertType(type);
        alertScreen.setDetailText(text);

        // alertShowing is still true after releaseShownAlert, so showScreen takes its overlay
        // branch and does not release the current screen a second time; the flags for the new
        // dialog are set only afterwards.
        showScreen(alertScreen, false);
        alertShowing = true;
        shownAlert = alertScreen;
    }

    private void releaseShownAlert() {
        if (alertShowing && shownAlert != null) {
            shownAlert.release();
            shownAlert = null;
        }
    }

    public void showListAlert(String title, Vector items) {
        releaseShownAlert();
        alertScreen = new AlertDialog();
        alertScreen.setAlertType(AlertType.INFO);
        alertScreen.setTitle(title);
        alertScreen.setItems(items);

        showScreen(alertScreen, false);
        alertShowing = true;
        shownAlert = alertScreen;
    }

    public void showConfirm(String title, ActionListener l, Vector items) {
        releaseShownAlert();
        alertScreen = new AlertDialog();
        alertScreen.setAlertType(AlertType.CONFIRMATION);
        alertScreen.setTitle(title);
        alertScreen.setItems(items);
        alertScreen.setListener(l);

        showScreen(alertScreen, false);
        alertShowing = true;
        shownAlert = alertScreen;
    }

    /**
     * AlertDialog's OK and cancel call this. historyPending is false so the screen beneath the
     * overlay is shown again without being pushed as well.
     */
    public void reloadCurrent() {
        if (currentScreen != null) {
            loadScreenData(currentScreen);
            historyPending = false;
            showScreen(currentScreen, true);
        }
    }

    public void showMessage(HttpRequest request) {
        // The shared message screen gets either a request or a text, with the other cleared.
        messageScreen.setText(null);
        messageScreen.setRequest(request);
        showScreen(messageScreen, false);
        messageShowing = true;
    }

    public void showMessageText(String text) {
        messageScreen.setRequest(null);
        messageScreen.setText(text);
        showScreen(messageScreen, false);
        messageShowing = true;
    }

    public void setKeepLightOn(boolean keepLightOn) {
        this.keepLightOn = keepLightOn;
    }

    public void resize(int w, int h) {
        super.resize(w, h);
        // While an overlay is up, the screen beneath does not get the resize.
        if (currentScreen != null && !messageShowing && !alertShowing) {
            currentScreen.onResize(w, h);
        }
    }

    public BaseScreen getCurrentScreen() {
        return currentScreen;
    }

    public RouteMapScreen getPendingRoute() {
        return pendingRoute;
    }

    /**
     * goBack reads this and clears it.
     */
    public void setPendingRoute(RouteMapScreen pendingRoute) {
        this.pendingRoute = pendingRoute;
    }

}
