package com.elvovel.gamecomponents.client.windows;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.gamecomponents.client.common.UINavigation;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EWindow;
import com.elvovel.html5engine.shared.GenericEvent;

/**
 * A scene2d window living in a layer. Windows are built closed: {@link #open()} adds them to their layer
 * and makes them the active window of the engine's {@link WindowManager}, {@link #close()} takes them
 * off again. The size given to the constructor is the smallest size packing will give the window.
 */
public class GCWindow extends Window implements H5EWindow {

    private static final Logger logger = Logger.getLogger(GCWindow.class);
    public static final String DEFAULT_STYLE = "default";
    private static final String CLOSE_BUTTON_STYLE = "btn-close-window";
    private static final Color INACTIVE_TITLE_COLOR = new Color(0.6f, 0.6f, 0.6f, 1f);

    public final GenericEvent.GenericEvent0Args onOpen = new GenericEvent.GenericEvent0Args();
    public final GenericEvent.GenericEvent0Args onClose = new GenericEvent.GenericEvent0Args();

    protected final H5ELayer layer;
    protected UINavigation navigation;

    private final float minWidth;
    private final float minHeight;
    /** The close button in the title bar; null when the skin has no style for it. */
    protected ImageButton btnClose;
    private String id;
    private boolean open = false;
    private boolean destroyed = false;
    private boolean closeable = true;
    private boolean closeButtonEnabled = true;
    private boolean packOnOpen = true;
    private boolean clickThrough = false;
    private boolean fullscreen = false;
    private boolean fullscreenOnMobile = false;
    private boolean showTitleBarOnFullscreen = true;
    private boolean disableOptionsButtonInFullscreen = true;
    private boolean autoPositioning = true;
    private Float percentX;
    private Float percentY;
    private float savedX, savedY, savedWidth, savedHeight, savedPadTop;
    private boolean savedMovable;
    private float lastStageWidth = -1, lastStageHeight = -1;

    public GCWindow(H5ELayer layer, int width, int height) {
        this(layer, width, height, DEFAULT_STYLE);
    }

    public GCWindow(H5ELayer layer, int width, int height, String styleName) {
        this(layer, width, height, layer.getEngine().getSkin().get(styleName, WindowStyle.class));
    }

    public GCWindow(H5ELayer layer, int width, int height, WindowStyle style) {
        super("", style);
        this.layer = layer;
        this.minWidth = width;
        this.minHeight = height;
        Skin skin = layer.getEngine().getSkin();
        setSkin(skin);
        setSize(width, height);
        getTitleLabel().setEllipsis(true);
        if (skin.has(CLOSE_BUTTON_STYLE, ImageButton.ImageButtonStyle.class)) {
            btnClose = new ImageButton(skin, CLOSE_BUTTON_STYLE);
            btnClose.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    close(true);
                }
            });
            getTitleTable().add(btnClose).right().padRight(2);
        }
        // Touching a window raises it and makes it the active one
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (open) activate();
                return false;
            }
        });
    }

    @Override
    public void setTitle(String title) {
        getTitleLabel().setText(title == null ? "" : title);
    }

    @Override
    public void open() {
        open(packOnOpen);
    }

    /**
     * Adds the window to its layer and makes it the active window.
     *
     * @param pack whether to pack the window to its content first
     */
    public void open(boolean pack) {
        if (destroyed) {
            logger.warn("Window " + id + " was destroyed and cannot be opened again");
            return;
        }
        if (getParent() == null) {
            layer.addActor(this);
        }
        setVisible(true);
        if (pack && !fullscreen) {
            pack();
        }
        applyProportionalPosition();
        final boolean wasOpen = open;
        open = true;
        activate();
        if (navigation != null) navigation.update();
        if (!wasOpen) {
            onOpen();
            onOpen.fire();
        }
    }

    /**
     * Called once each time the window gets opened.
     */
    protected void onOpen() {
    }

    @Override
    public void close() {
        close(false);
    }

    /**
     * @param byUserInteraction whether the user asked for it (close button) rather than the code
     */
    public void close(boolean byUserInteraction) {
        if (!open) return;
        open = false;
        remove();
        getWindowManager().windowClosed(this);
        onClose();
        onClose.fire();
    }

    /**
     * Called once each time the window gets closed.
     */
    protected void onClose() {
    }

    @Override
    public void destroy() {
        close();
        destroyed = true;
        navigation = null;
        clearChildren();
        remove();
    }

    public boolean isRemoved() {
        return destroyed;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void activate() {
        toFront();
        getWindowManager().activateWindow(this);
    }

    public boolean isActive() {
        return getWindowManager().isActive(this);
    }

    /** The topmost window shows its title at full brightness. */
    protected void setupActiveState() {
        getTitleLabel().setColor(Color.WHITE);
    }

    protected void setupInactiveState() {
        getTitleLabel().setColor(INACTIVE_TITLE_COLOR);
    }

    public WindowManager getWindowManager() {
        return WindowManager.getInstance(layer.getEngine());
    }

    @Override
    public H5EEngine getEngine() {
        return layer.getEngine();
    }

    @Override
    public H5ELayer getLayer() {
        return layer;
    }

    /* ---------- close button / closing ---------- */

    @Override
    public void setCloseButtonEnabled(boolean enabled) {
        closeButtonEnabled = enabled;
        if (btnClose != null) btnClose.setVisible(enabled);
    }

    public void disableCloseButton() {
        setCloseButtonEnabled(false);
    }

    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    /** A window that is not closeable stays open when all windows get closed. */
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public boolean isCloseable() {
        return closeable;
    }

    /* ---------- navigation ---------- */

    /**
     * Gives the window a keyboard/gamepad navigation over its content.
     */
    public void enableNavigation() {
        if (navigation == null) {
            setNavigation(new UINavigation(layer, this));
        }
    }

    public UINavigation getNavigation() {
        return navigation;
    }

    public void setNavigation(UINavigation navigation) {
        this.navigation = navigation;
        if (navigation != null && navigation.getWindow() == null) {
            navigation.setWindow(this, this);
        }
        if (open && isActive()) {
            getWindowManager().registerNavigation(navigation);
        }
    }

    /* ---------- sizing and fullscreen ---------- */

    public void setPackOnOpen(boolean packOnOpen) {
        this.packOnOpen = packOnOpen;
    }

    @Override
    public float getPrefWidth() {
        return Math.max(super.getPrefWidth(), minWidth);
    }

    @Override
    public float getPrefHeight() {
        return Math.max(super.getPrefHeight(), minHeight);
    }

    @Override
    public void setWidth(int width) {
        super.setWidth(width);
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
    }

    public void setFullscreenOnMobile(boolean fullscreenOnMobile) {
        this.fullscreenOnMobile = fullscreenOnMobile;
        if (open) setFullscreen(fullscreenOnMobile && getWindowManager().getMobileMode());
    }

    public boolean isFullscreenOnMobile() {
        return fullscreenOnMobile;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Fullscreen windows cover the whole layer and cannot be moved; leaving fullscreen restores the
     * earlier bounds.
     */
    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) return;
        this.fullscreen = fullscreen;
        if (fullscreen) {
            savedX = getX();
            savedY = getY();
            savedWidth = getWidth();
            savedHeight = getHeight();
            savedMovable = isMovable();
            savedPadTop = getPadTop();
            setMovable(false);
            if (!showTitleBarOnFullscreen) {
                getTitleTable().setVisible(false);
                padTop(0);
            }
            fitToStage();
        } else {
            getTitleTable().setVisible(true);
            padTop(savedPadTop);
            setMovable(savedMovable);
            setBounds(savedX, savedY, savedWidth, savedHeight);
        }
        invalidateHierarchy();
        getWindowManager().updateFullscreen();
    }

    public void setShowTitleBarOnFullscreen(boolean show) {
        this.showTitleBarOnFullscreen = show;
        if (fullscreen) {
            getTitleTable().setVisible(show);
        }
    }

    public void disableOptionsButtonInFullscreen(boolean disable) {
        this.disableOptionsButtonInFullscreen = disable;
        getWindowManager().disableOptionsButtonInFullscreen(disable);
    }

    public boolean getDisableOptionsButtonInFullscreen() {
        return disableOptionsButtonInFullscreen;
    }

    private void fitToStage() {
        setBounds(0, 0, stageWidth(), stageHeight());
    }

    /* ---------- positioning ---------- */

    /**
     * Places the window so that the given fraction of the free space lies left of / below it: 0.5 centres
     * it, 0 and 1 put it against the edges. A null leaves that axis alone. The position is kept and
     * applied again when the screen size changes.
     */
    @Override
    public void positionProportionally(Float percentX, Float percentY) {
        if (percentX != null) this.percentX = percentX;
        if (percentY != null) this.percentY = percentY;
        applyProportionalPosition();
    }

    public void positionXProportionally(float percentX) {
        positionProportionally(percentX, null);
    }

    public void positionYProportionally(float percentY) {
        positionProportionally(null, percentY);
    }

    /**
     * Places this window and the other one side by side (this one on the left) and positions the pair
     * horizontally as one.
     */
    public void positionXProportionally(float percentX, GCWindow rightNeighbour) {
        float total = getWidth() + rightNeighbour.getWidth();
        float x = Math.max(0, (stageWidth() - total) * percentX);
        this.percentX = null;
        rightNeighbour.percentX = null;
        setX(x);
        rightNeighbour.setX(x + getWidth());
    }

    public void centerOnScreen() {
        positionProportionally(0.5f, 0.5f);
    }

    /** Moves the window down so its top is not above the screen. */
    public void capTop() {
        float top = stageHeight();
        if (getY() + getHeight() > top) {
            setY(Math.max(0, top - getHeight()));
        }
    }

    /** Moves the window right so its left edge is not off the screen. */
    public void capLeft() {
        if (getX() < 0) setX(0);
    }

    /** Moves the window left so its right edge is not off the screen. */
    public void capRight() {
        float right = stageWidth();
        if (getX() + getWidth() > right) {
            setX(Math.max(0, right - getWidth()));
        }
    }

    /** The window keeps its place when the screen size changes. */
    public void deactivateAutoPositioning() {
        autoPositioning = false;
    }

    private void applyProportionalPosition() {
        if (fullscreen) {
            fitToStage();
            return;
        }
        if (percentX != null) setX((stageWidth() - getWidth()) * percentX);
        if (percentY != null) setY((stageHeight() - getHeight()) * percentY);
    }

    /**
     * Called when the size of the screen changed while the window is in a stage.
     */
    protected void positionOnResize() {
        if (fullscreen) {
            fitToStage();
        } else if (autoPositioning) {
            applyProportionalPosition();
            keepWithinStage();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        Stage stage = getStage();
        if (stage != null) {
            float w = stage.getWidth(), h = stage.getHeight();
            if (lastStageWidth >= 0 && (w != lastStageWidth || h != lastStageHeight)) {
                lastStageWidth = w;
                lastStageHeight = h;
                positionOnResize();
            }
            lastStageWidth = w;
            lastStageHeight = h;
        }
    }

    @Override
    public void setOriginCenter() {
        setOrigin(getWidth() / 2f, getHeight() / 2f);
    }

    protected float stageWidth() {
        return getStage() != null ? getStage().getWidth() : Gdx.graphics.getWidth();
    }

    protected float stageHeight() {
        return getStage() != null ? getStage().getHeight() : Gdx.graphics.getHeight();
    }

    /* ---------- misc ---------- */

    /**
     * A click-through window lets touches on its empty background reach what lies below; its
     * children stay touchable.
     */
    public void setClickThrough(boolean clickThrough) {
        this.clickThrough = clickThrough;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor hit = super.hit(x, y, touchable);
        return clickThrough && hit == this ? null : hit;
    }

    @Override
    public int getTitleBarHeight() {
        return (int) getPadTop();
    }

    @Override
    public int getContentPaddingX() {
        return (int) getPadLeft();
    }

    @Override
    public int getContentPaddingY() {
        return (int) getPadBottom();
    }

    @Override
    public void setId(String id) {
        this.id = id;
        setName(id);
    }

    @Override
    public String getId() {
        return id;
    }
}
