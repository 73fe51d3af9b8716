package com.elvovel.gamecomponents.client.windows;

import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.html5engine.client.framework.H5EEngine;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the open windows of one engine: which one is active, fullscreen state on mobile and
 * the keyboard/gamepad navigations that belong to them. There is one manager per engine.
 */
public abstract class WindowManager {

    private static final Map<H5EEngine, WindowManager> instances = new WeakHashMap<>();

    /**
     * Returns the manager of the given engine, creating it on first use.
     */
    public static synchronized WindowManager getInstance(H5EEngine engine) {
        WindowManager manager = instances.get(engine);
        if (manager == null) {
            manager = new GCWindowManager(engine);
            instances.put(engine, manager);
        }
        return manager;
    }

    public abstract void closeAll();

    public abstract boolean isActive(GCWindow window);

    /** Raises the window to the top of the stack of open windows. */
    abstract void activateWindow(GCWindow window);

    abstract void windowClosed(GCWindow window);

    public abstract void updateFullscreen();

    public abstract boolean getMobileMode();

    public abstract void setMobileMode(boolean mobileMode);

    /** The handler gets (fullscreen suggestion, disable options button). */
    public abstract void subscribeOnWindowFullscreen(Callable2Args<Boolean, Boolean> handler);

    public abstract void disableOptionsButtonInFullscreen(boolean disableOptionsButton);

    public abstract boolean isUINavigationActive();

    public abstract void registerNavigation(UINavigation navigation);

    public abstract void unregisterNavigation(UINavigation navigation);

    public abstract UINavigation getActiveNavigation();

    public abstract boolean canUseKeyboardNavigation();

    public abstract void setKeyboardNavigationMode(boolean navigationMode);
}
