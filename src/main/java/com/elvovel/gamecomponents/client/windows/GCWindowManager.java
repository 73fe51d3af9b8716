/*
 * Keeps a stack of open GCWindow objects, with the active, top-most window at index 0, and drives
 * their active, inactive and fullscreen states as windows call activateWindow and windowClosed. A
 * second list holds UINavigation objects, most recently registered first, and decides whether
 * onOpenWindow or onNoNavigationWindow fires. Mobile mode is shared state that windows flagged
 * fullscreen-on-mobile follow. After each change to the stack, updateFullscreen calls the
 * fullscreen hook and tells the engine whether a fullscreen window overlays the game layer. An
 * input processor registered with the engine at index 0 handles ESC, F11 and the Ctrl+Alt resize
 * shortcuts.
 */
package com.elvovel.gamecomponents.client.windows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.elvovel.common.shared.callable.Callable2Args;
import com.elvovel.common.shared.hooks.Hook;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.shared.GenericEvent;

import java.util.ArrayList;
import java.util.List;

public class GCWindowManager extends WindowManager
{
    /**
     * Index of the active window in openWindows; activateWindow inserts at this index, so the list
     * runs from most to least recently activated.
     */
    protected static final int ACTIVE_WINDOW_IDX = 0;
    /**
     * Portrait size used by the Ctrl+Alt+O shortcut; the Ctrl+Alt+L shortcut uses the swapped size
     * 750x450.
     */
    public static final int MOBILE_SCREEN_WIDTH = 450;
    public static final int MOBILE_SCREEN_HEIGHT = 750;

    private static final Logger logger = Logger.getLogger(GCWindowManager.class);

    /**
     * Subscribers get (disableOptionsButton, true) while a fullscreen window is open and (false,
     * false) otherwise; see updateFullscreen.
     */
    public final Hook<Callable2Args<Boolean, Boolean>> HOOK_WindowFullscreen = Hooks.createHook2Args();

    private boolean mobileMode = false;
    private boolean disableOptionsButton = true;
    /**
     * Set by the resize shortcuts so that the next setMobileModeFromResize call is ignored once,
     * leaving the mode the shortcut chose in place.
     */
    private boolean skipSetMobileModeFromResize = false;
    private boolean useKeyboardNavigation = false;
    public final GenericEvent.GenericEvent0Args onNoNavigationWindow = new GenericEvent.GenericEvent0Args();
    public final GenericEvent.GenericEvent0Args onOpenWindow = new GenericEvent.GenericEvent0Args();
    private final List<GCWindow> openWindows = new ArrayList<>();
    private final List<UINavigation> navigations = new ArrayList<>();
    private final H5EEngine engine;
    /**
     * Window size saved just before a shortcut switches to a mobile size, used to restore it when
     * the shortcut is pressed again.
     */
    private int screenWidth;
    private int screenHeight;

    public GCWindowManager(H5EEngine engine) {
        this.engine = engine;
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        // Enable ESC for closing window which is on top
        engine.addInputProcessor(0, new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Keys.ESCAPE) {
                    // ESC closes only the top window, and only when its close button is enabled
                    // and either keyboard navigation is off or the window has no active
                    // navigation; otherwise the key is not consumed here.
                    final GCWindow window = openWindows.isEmpty() ? null : openWindows.get(0);
                    if (window != null && window.isCloseButtonEnabled() && (!canUseKeyboardNavigation() || window.getNavigation()==null || !window.getNavigation().isActive())) {
                        window.close();
                        return true; // handled
                    }
                }

                // Testing shortcuts, activated together with control+alt:
                // L sets the screen to size 750x450, O sets it to 450x750,
                // pressing either again restores the previous size
                if (keycode == Keys.L && isCtrlAltPressed()) {
                    // Turning mobile mode on saves the current size first, and turning it off
                    // restores that size. Example: from a 1280x720 window, Ctrl+Alt+L gives
                    // 750x450 and a second press returns to 1280x720.
                    boolean newMobileMode = !getMobileMode();
                    if (newMobileMode) {
                        screenWidth = Gdx.graphics.getWidth();
                        screenHeight = Gdx.graphics.getHeight();
                        Gdx.graphics.setWindowedMode(750, 450);
                    }
                    else {
                        Gdx.graphics.setWindowedMode(screenWidth, screenHeight);
                    }

                    // setWindowedMode may lead to a resize that calls setMobileModeFromResize; the
                    // flag makes that call skip once so it does not override the mode set on the
                    // next line.
                    skipSetMobileModeFromResize = true; // avoid loop
                    setMobileMode(newMobileMode);
                    return true;
                } else if (keycode == Keys.O && isCtrlAltPressed()) {
                    boolean newMobileMode = !getMobileMode();
                    if (newMobileMode) {
                        screenWidth = Gdx.graphics.getWidth();
                        screenHeight = Gdx.graphics.getHeight();
                        Gdx.graphics.setWindowedMode(MOBILE_SCREEN_WIDTH, MOBILE_SCREEN_HEIGHT);
                    }
                    else {
                        Gdx.graphics.setWindowedMode(screenWidth, screenHeight);
                    }

                    skipSetMobileModeFromResize = true; // avoid loop
                    setMobileMode(newMobileMode);
                    return true;
                } else if (keycode == Keys.F11) {
                    // F11 toggles fullscreen mode
                    engine.toggleFullscreen();
                }
                // Keys not handled above, F11 included, go to InputAdapter.keyUp, which returns
                // false so other processors still receive them.
                return super.keyUp(keycode);
            }
        });
    }

    protected boolean isCtrlAltPressed() {
         return (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT))
                 && (Gdx.input.isKeyPressed(Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Keys.ALT_RIGHT));
    }

    @Override
    public final void closeAll() {
        // Walks from the bottom of the stack to the top. Going backwards keeps the unvisited lower
        // indices valid if closing removes the window from openWindows. Windows that are not
        // closeable stay open, and a failing close is logged before the loop moves on.
        for (int i = openWindows.size(); i > 0; i--) {
            GCWindow w = openWindows.get(i - 1);
            try {
                if (w.isCloseable()) w.close(true);
            } catch (Throwable ex) {
                logger.error("Unable to close window " + w.getClass().getSimpleName() + " with id " + w.getId(), ex);
            }
        }
        // there is no navigation window after that
        onNoNavigationWindow.fire();
    }

    /**
     * Takes the mode derived from a resize, but is ignored once right after a Ctrl+Alt shortcut,
     * which has already set the mode.
     */
    public void setMobileModeFromResize(boolean mobileMode) {
        if (skipSetMobileModeFromResize) {
            skipSetMobileModeFromResize = false;
            return;
        }

        setMobileMode(mobileMode);
    }

    @Override
    public final boolean isActive(GCWindow window) {
        Dev.checkNotNull(window);
        // Returns false for any window when none is open.
        return !openWindows.isEmpty() && window == openWindows.get(ACTIVE_WINDOW_IDX);
    }

    /**
     * This method is intended to get called by the GCWindow instances themselves.
     * <p>
     * (an alternate way to think about this is to call it "raiseToTheTop")
     **/
    @Override
    final void activateWindow(GCWindow window) {
        Dev.checkNotNull(window);
        // Activating the window that is already on top does nothing, so its state and the
        // navigation order stay untouched.
        if (!openWindows.isEmpty()) {
            GCWindow activeWindow = openWindows.get(ACTIVE_WINDOW_IDX);
            if (activeWindow == window) {
                // No need to do anything
                return;
            }

            // Deactivate the current active window
            activeWindow.setupInactiveState();
        }

        // Put the specified window as first
        window.setupActiveState();
        // Registering moves the window's navigation to the front and fires onOpenWindow or
        // onNoNavigationWindow.
        registerNavigation(window.getNavigation());
        // Removing and then inserting keeps each window listed once: a new window is added, and an
        // open one moves to index 0.
        openWindows.remove(window);
        openWindows.add(0, window);
        // A window flagged fullscreen-on-mobile is made fullscreen exactly when mobile mode is on.
        if (window.isFullscreenOnMobile()) {
            window.setFullscreen(mobileMode);
        }

        updateFullscreen();
    }

    /**
     * This method is intended to get called by the GCWindow instances themselves when closed.
     */
    @Override
    final void windowClosed(GCWindow window) {
        Dev.checkNotNull(window);

        if (!openWindows.contains(window)) {
            // if the window is not in openWindows, we don't need to do anything
            return;
        }

        // First handle deactivating or activating other windows
        final GCWindow activeWindow = openWindows.get(ACTIVE_WINDOW_IDX);
        // Closing the top window promotes the next one in the stack and applies that window's
        // options-button setting; closing a lower window only removes it.
        if (window == activeWindow) {
            window.setupInactiveState();
            unregisterNavigation(window.getNavigation());

            // Get rid of this window
            if (!openWindows.isEmpty()) {
                openWindows.remove(0);
            }

            // Now activate the previous active window (if we have one)
            if (!openWindows.isEmpty()) {
                GCWindow newActiveWindow = openWindows.get(0);

                newActiveWindow.setupActiveState();
                disableOptionsButtonInFullscreen(newActiveWindow.getDisableOptionsButtonInFullscreen());
            }
        } else {
            // Get rid of this window happening down the stack
            openWindows.remove(window);
            unregisterNavigation(window.getNavigation());
        }

        // Recomputed after every close, because the closed window may have been the only
        // fullscreen one.
        updateFullscreen();
    }

    @Override
    public final void updateFullscreen() {
        // Example: with a fullscreen window open and disableOptionsButton true, the hook receives
        // (true, true) and the engine is told the window overlays the game layer.
        if (isFullScreenWindowCurrentlyOpen()) {
            Hooks.call(HOOK_WindowFullscreen, disableOptionsButton, true);
            engine.setFullscreenWindowOverlaysGameLayer(true);
        } else {
            Hooks.call(HOOK_WindowFullscreen, false, false);
            engine.setFullscreenWindowOverlaysGameLayer(false);
        }
    }

    private boolean isFullScreenWindowCurrentlyOpen() {
        // Returns true if any open window is fullscreen, wherever it sits in the stack.
        for (int i = openWindows.size(); i > 0; i--) {
            GCWindow w = openWindows.get(i - 1);
            if (w.isFullscreen()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean getMobileMode() {
        return mobileMode;
    }

    @Override
    public void setMobileMode(boolean mobileMode) {
        // Don't change anything if we don't have to
        if (mobileMode == this.mobileMode) return;

        this.mobileMode = mobileMode;
        // Every open window flagged fullscreen-on-mobile follows the new mode, and the other
        // windows keep their fullscreen state.
        for (int i = openWindows.size(); i > 0; i--) {
            GCWindow w = openWindows.get(i - 1);
            if (w.isFullscreenOnMobile()) {
                w.setFullscreen(mobileMode);
            }
        }
    }

    @Override
    public void subscribeOnWindowFullscreen(Callable2Args<Boolean, Boolean> handler) {
        Hooks.subscribe(HOOK_WindowFullscreen, handler);
    }

    @Override
    public void disableOptionsButtonInFullscreen(boolean disableOptionsButton) {
        // Read by updateFullscreen and passed as the hook's first argument while a fullscreen
        // window is open.
        this.disableOptionsButton = disableOptionsButton;
    }

    /**
     * Returns null when no window is open.
     */
    public GCWindow getActiveWindow() {
        if (!openWindows.isEmpty()) {
            return openWindows.get(ACTIVE_WINDOW_IDX);
        }
        return null;
    }

    @Override
    public boolean isUINavigationActive() {
        return getActiveNavigation()!=null;
    }

    @Override
    public void registerNavigation(UINavigation navigation) {
        // A null navigation adds nothing to the list but still causes one of the two events to
        // fire.
        if (navigation != null)
        {
            // Removing first keeps each navigation listed once and moves a re-registered one to
            // the front.
            navigations.remove(navigation);
            navigations.add(0, navigation);
        }
        if (getActiveNavigation()!=null) {
            onOpenWindow.fire();
        }
        else {
            onNoNavigationWindow.fire();
        }
    }

    @Override
    public void unregisterNavigation(UINavigation navigation) {
        // Fires one of the two events even when the navigation was never registered.
        navigations.remove(navigation);
        if (getActiveNavigation()!=null) {
            onOpenWindow.fire();
        }
        else {
            onNoNavigationWindow.fire();
        }
    }

    @Override
    public UINavigation getActiveNavigation() {
        if (!navigations.isEmpty()) {
            // Returns the first active navigation in list order, so the most recently registered
            // active one wins. Example: with [A inactive, B active], B is returned; if none is
            // active, the result is null.
            for (UINavigation navigation : navigations) {
                if (navigation.isActive())
                    return navigation;
            }
        }
        return null;
    }

    @Override
    public boolean canUseKeyboardNavigation() {
        // Read by the ESC handler: when true, ESC is left to an active navigation of the top
        // window instead of closing it.
        return useKeyboardNavigation;
    }

    @Override
    public void setKeyboardNavigationMode(boolean navigationMode) {
        this.useKeyboardNavigation = navigationMode;
    }
}
