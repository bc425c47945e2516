/*
 * Drives the menus of a map screen through route preview, simulated drive and GPS guidance. Each
 * state has a Menu that is built on first use and installed through refreshMenu, and its commands
 * call the GuideState singleton and play voice prompts. The AppStateListener callbacks move the
 * screen between these menus, and setRefreshing switches a static refresh timer and the deviation
 * command on and off together. The offRoute flag is set by reroute and cleared by onOpen and
 * onRouteExit, and it silences the start prompt in onPause.
 */
package unnamed;

import java.util.Timer;

public class NavigationScreen extends BaseScreen
        implements AppStateListener {

    protected Command startNavCommand = new Command("开始导航");
    protected Command myLocationCommand = new Command("自身位置");
    protected Command viewMapCommand = new Command("查看大图");
    protected Command okCommand = new Command("确定");
    protected Command moreCommand = new Command("更多");
    protected Command addFavoriteCommand = new Command("添加收藏");
    protected Command nearbySearchCommand = new Command("周边搜索");

    protected Command simStartCommand = new Command("模拟导航起点");
    protected Command setStartCommand = new Command("设为起点");

    protected Command mainMenuCommand = new Command("回主菜单");
    protected Command detailCommand = new Command("查看详细");
    protected Command simulateCommand = new Command("模拟导航");
    protected Command cancelRouteCommand = new Command("取消线路");

    protected Command navigateCommand = new Command("导航");
    protected Command skipCommand = new Command("跳过");
    protected Command stopCommand = new Command("停止");

    protected Command changeStartCommand = new Command("换乘起点");
    protected Command startTransferCommand = new Command("开始换乘");

    protected Command stopNavCommand = new Command("停止");

    /**
     * Starts disabled and is enabled by setRefreshing while the timer runs. onRouteExit uses its
     * enabled state to tell whether the timer must be stopped.
     */
    protected Command deviationCalcCommand = new Command("偏航计算");
    protected Command mode3dCommand = new Command("3D模式");

    protected Command backToNavCommand = new Command("回导航");

    protected Menu defaultMenu = null;
    protected Menu routeMenu = null;
    protected Menu searchMenu = null;
    protected Menu routePreviewMenu = null;
    protected Menu simulationMenu = null;
    protected Menu guidanceMenu = null;
    protected Menu backMenu = null;
    protected Menu transferMenu = null;
    protected Menu deviationMenu = null;
    /**
     * Static, so all instances share one timer: startRefreshTimer does nothing while one runs, and
     * any instance can cancel it.
     */
    private static Timer refreshTimer = null;
    protected boolean offRoute = false;
    /**
     * Period in ms between MapRefreshTask runs; the first run starts at once.
     */
    private int refreshPeriod = 10000;

    public NavigationScreen() {
        deviationCalcCommand.setEnabled(false);
    }

    protected void showRoutePreview(boolean simulateFirst) {
        if (routePreviewMenu == null) {
            routePreviewMenu = new Menu(this);
            routePreviewMenu.getItems().addItem(cancelRouteCommand);
        }

        // The center key is set only in the else branch and never cleared, so after one call with
        // false, simulateCommand stays on the center key in later calls with true.
        if (simulateFirst) {
            routePreviewMenu.setRightKey(simulateCommand);
        } else {
            routePreviewMenu.setRightKey(navigateCommand);
            routePreviewMenu.setCenterKey(simulateCommand);
        }

        // The menu field is switched even with no display attached; refreshMenu pushes it only to
        // a display that exists.
        menu = routePreviewMenu;
        refreshMenu();
    }

    protected void showNavigatingMenu() {
        if (simulationMenu == null) {
            simulationMenu = new Menu(this);
            simulationMenu.getItems().addItem(skipCommand);
            simulationMenu.setCenterKey(mode3dCommand);
            simulationMenu.setRightKey(stopCommand);
        }

        menu = simulationMenu;
        refreshMenu();
    }

    protected void showSimulatingMenu() {
        if (simulationMenu == null) {
            simulationMenu = new Menu(this);
            simulationMenu.getItems().addItem(skipCommand);
            simulationMenu.setCenterKey(mode3dCommand);
            simulationMenu.setRightKey(stopCommand);
        }

        menu = simulationMenu;
        refreshMenu();
    }

    protected void showDeviationMenu() {
        if (guidanceMenu == null) {
            guidanceMenu = new Menu(this);
            guidanceMenu.getItems().addItem(deviationCalcCommand);
            guidanceMenu.setCenterKey(mode3dCommand);
            guidanceMenu.setRightKey(stopNavCommand);
        }

        menu = guidanceMenu;
        refreshMenu();
    }

    protected void showDeviationMenuAgain() {
        if (guidanceMenu == null) {
            guidanceMenu = new Menu(this);
            guidanceMenu.getItems().addItem(deviationCalcCommand);
            guidanceMenu.setCenterKey(mode3dCommand);
            guidanceMenu.setRightKey(stopNavCommand);
        }

        menu = guidanceMenu;
        refreshMenu();
    }

    protected void showBackMenu() {
        if (backMenu == null) {
            backMenu = new Menu(this);
            backMenu.setCenterKey(backToNavCommand);
        }

        menu = backMenu;
        refreshMenu();
    }

    protected void refreshMenu() {
        if (display != null) {
            display.setMenu(menu);
            display.invalidate(false);
        }
    }

    protected void startSimulation() {
        // Both branches install the same simulationMenu, with skip, 3D and stop keys, whatever
        // view mode the canvas reports.
        if (AppConfig.navigator.mapCanvas.screen.getViewMode() == 0) {
            showSimulatingMenu();
        } else {
            showNavigatingMenu();
        }
        GuideState.getInstance().startSimulation();
        AppConfig.navigator.voice.speak("w:smustart");
    }

    protected void stopDrive() {
        // Returns to the preview menu before stopping, with the key layout chosen by whether the
        // route is simulation only.
        showRoutePreview(GuideState.getInstance().isSimulationOnly());
        GuideState.getInstance().stop();
    }

    protected void startGpsGuidance() {
        if (AppConfig.navigator.mapCanvas.screen.getViewMode() == 0) {
            showDeviationMenuAgain();
        } else {
            showDeviationMenu();
        }
        GuideState.getInstance().startGuidance();
    }

    protected void endGuidance() {
        GuideState.getInstance().endGuidance();
        GuideState.getInstance().resetRoute();
        onRouteExit();
    }

    protected void stopGpsGuidance() {
        GuideState.getInstance().stopGuidance();
    }

    protected void reroute() {
        // The timer stops first and offRoute is set, so the next onPause skips the start prompt.
        stopRefreshTimer();
        offRoute = true;
        GuideState.getInstance().reroute();
        AppConfig.navigator.voice.speak("w:offroutereroute");
    }

    protected void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new MapRefreshTask(this, null), 0, refreshPeriod);
        }
    }

    protected void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Commands are matched by identity against this instance's fields; anything else goes to
     * BaseScreen.
     */
    public void onCommand(Command c) {
        if (deviationCalcCommand == c) {
            reroute();
        } else if (simulateCommand == c) {
            startSimulation();
        } else if (navigateCommand == c) {
            startGpsGuidance();
        } else if (stopCommand == c) {
            stopDrive();
        } else if (stopNavCommand == c) {
            stopGpsGuidance();
        } else if (skipCommand == c) {
            GuideState.getInstance().skip();
        } else if (cancelRouteCommand == c) {
            endGuidance();
        } else {
            super.onCommand(c);
        }
    }

    public void setRefreshing(boolean refreshing) {
        // One flag drives three things: the deviation command's enabled state, a repaint and the
        // shared timer.
        deviationCalcCommand.setEnabled(refreshing);
        if (display != null) {
            display.invalidate(false);
        }
        if (refreshing) {
            startRefreshTimer();
        } else {
            stopRefreshTimer();
        }
    }

    public void onOpen() {
        offRoute = false;
        setRefreshing(true);
    }

    public void onClose() {
        MapRequestResult.getInstance().restore();
        restoreRouteState();
    }

    public void onFinish() {
        GuideState.getInstance().finishGuidance();
        AppConfig.navigator.voice.speak("w:gudend");
        endGuidance();
    }

    protected void onRouteExit() {
        GuideState.getInstance().resetRoute();

        // The timer is stopped only when refreshing is on, and the command is disabled again with
        // it.
        if (deviationCalcCommand.isEnabled()) {
            stopRefreshTimer();
            deviationCalcCommand.setEnabled(false);
        }

        offRoute = false;
    }

    public void onIdle() {

    }

    public void onReset() {
        GuideState.getInstance().finishSimulation();
        AppConfig.navigator.voice.speak("w:smuend");
        restoreRouteState();
    }

    public void restoreRouteState() {
        showRoutePreview(GuideState.getInstance().isSimulationOnly());
    }

    public void onError(int code, String key) {
        AppConfig.navigator.mapCanvas.stopLoading();
        // Code 408 selects the first message, any code below 100 the second and every other code
        // the third; e.g. code 2 from a failed calculation gives the second.
        AppConfig.navigator.mapCanvas.showMessage(code == 408 ? "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6"
                : code < 100 ? "\u8def\u7ebf\u8ba1\u7b97\u5931\u8d25" : "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
        AppConfig.navigator.voice.speak("w:rutcalcerror");
    }

    public void onResume() {
        AppConfig.navigator.mapCanvas.stopLoading();
    }

    /**
     * Installs the guidance menu and plays the start prompt unless offRoute was set by reroute.
     */
    public void onPause() {
        if (AppConfig.navigator.mapCanvas.screen.getViewMode() == 0) {
            showDeviationMenuAgain();
        } else {
            showDeviationMenu();
        }
        if (!offRoute) {
            AppConfig.navigator.voice.speak("w:gudstart");
        }
    }

    public void onUpdate() {
        // Stops the refresh timer and disables the deviation command.
        setRefreshing(false);
    }

    public void onDestroy() {
        // Handled like the deviation command: timer stopped, offRoute set and a new route
        // requested.
        reroute();
    }

    /** The route shown changed (RouteResultHandler): the map's loading animation stops. */
    public void updateOverlays(Manoeuvre[] routes, Marker[] markers) {
        AppConfig.navigator.mapCanvas.stopLoading();
    }

    /** The guidance state: while guidance or a simulated drive runs, the road and the distance left in the map's status line. */
    public void updateLocation(int time, String road, int speed, int toTurn, int index, int remaining) {
        if (GuideState.getInstance().isGpsGuiding() || GuideState.getInstance().isSimulating()) {
            // A null road drops the road name and its trailing space, leaving only the remaining
            // distance.
            AppConfig.navigator.mapCanvas.showMessage((road == null ? "" : road + " ") + "\u5269\u4f59" + remaining + "\u7c73");
        }
    }

}
