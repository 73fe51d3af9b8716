/*
 * Builds a scene2d Skin entirely in code. generateSkin creates the Skin over the atlas, then fills
 * it in a fixed order with fonts, drawables, and label, button, window, scroll/list, bar and input
 * styles. Later steps read fields set by earlier ones, so that order must be kept. Almost every
 * visual is one of a few atlas regions tinted through skin.newDrawable. Framed panels stack a
 * tinted fill under a tinted frame with LayeredDrawable. Styles that callers use directly are kept
 * in public fields as well as registered by name, and getSkin hands out the finished skin.
 */
package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.elvovel.html5engine.client.framework.H5EResourceManager;

/**
 * Builds the UI skin in code from a few plain regions of the texture atlas (tinted per use) and the
 * fonts. The styles that code uses directly are also kept in public fields.
 * <p>
 * Atlas regions used: {@value #WHITE} (solid, tinted for fills), {@value #FRAME} (nine-patch border),
 * {@value #ROUND} (filled circle), {@value #ARROW}-up/down/left/right, {@value #CROSS}, {@value #CHECK}
 * and {@value #DOTS}.
 */
public class StyleFactory {

    public static StyleFactory INSTANCE;

    /**
     * Names of the atlas regions every drawable is built from. ARROW gets -up, -down, -left or
     * -right appended when used, so the atlas needs all four of those regions.
     */
    static final String WHITE = "ui-white";
    static final String FRAME = "ui-frame";
    static final String ROUND = "ui-round";
    static final String ARROW = "ui-arrow";
    static final String CROSS = "ui-cross";
    static final String CHECK = "ui-check";
    static final String DOTS = "ui-dots";

    // Colours that tell the states apart
    static final Color PANEL_BLUE = new Color(0.08f, 0.16f, 0.32f, 1f);
    /**
     * Same RGB as PANEL_BLUE with alpha 0.7, so panels using it let what lies behind show through.
     */
    static final Color PANEL_BLUE_SEMI = new Color(0.08f, 0.16f, 0.32f, 0.7f);
    static final Color PANEL_DARK = new Color(0.05f, 0.05f, 0.08f, 0.85f);
    static final Color BORDER_BLUE = new Color(0.35f, 0.6f, 1f, 1f);
    static final Color BORDER_YELLOW = new Color(0.91f, 0.69f, 0.29f, 1f);
    static final Color BUTTON_UP = new Color(0.14f, 0.3f, 0.55f, 1f);
    static final Color BUTTON_OVER = new Color(0.22f, 0.45f, 0.8f, 1f);
    static final Color BUTTON_DOWN = new Color(0.85f, 0.62f, 0.15f, 1f);
    static final Color BUTTON_CHECKED = new Color(0.2f, 0.6f, 0.25f, 1f);
    static final Color BUTTON_DISABLED = new Color(0.3f, 0.3f, 0.3f, 1f);
    static final Color TEXT_DISABLED = new Color(0.6f, 0.6f, 0.6f, 1f);
    static final Color SELECTION = new Color(0.3f, 0.5f, 0.9f, 0.8f);

    /**
     * Set by createFonts and null until generateSkin has run.
     */
    public BitmapFont font;
    public BitmapFont fontSmall;
    public BitmapFont fontElectrolize;
    public BitmapFont fontElectrolizeSmall;
    public BitmapFont fontElectrolizeSmallNoMarkup;

    /**
     * Set by createLabelStyles, which needs the fonts above to exist first.
     */
    public Label.LabelStyle labelDefault;
    public Label.LabelStyle labelBoldDefault;
    public Label.LabelStyle labelElectrolize;
    public Label.LabelStyle labelElectrolizeBold;
    public Label.LabelStyle labelSmallElectrolize;

    /**
     * Created in createDrawables. Some are reused by the scroll pane and dialogue window styles,
     * so those steps must run after createDrawables.
     */
    public Drawable panelStyleBlueTopAndBottomBorderOpaque;
    public Drawable panelStyleBlueCornersSemiTransparent;
    public Drawable panelStyleYellowTopAndBottomBorderSemiTransparent;
    public Drawable panelStyleDarkBorderSemiTransparent;

    /**
     * Set by createScrollAndListStyles.
     */
    public ScrollPane.ScrollPaneStyle scrollPaneStyleBlueTopAndBottomBorderOpaque;
    public ScrollPane.ScrollPaneStyle scrollPaneStyleBlueGridOpaque;

    public Window.WindowStyle windowStylePopup;
    public Window.WindowStyle windowStylePopup_NoTitle;
    public Window.WindowStyle windowStyleClear;
    public Window.WindowStyle windowStyleInspector;

    /**
     * Set by createButtonStyles. buttonStyleDefault is registered under two classes there.
     */
    public ImageTextButton.ImageTextButtonStyle buttonStyleDefault;
    public ImageTextButton.ImageTextButtonStyle buttonStyleBlueYellowNoPadding;
    public ImageTextButton.ImageTextButtonStyle buttonStyleYellowPadding;
    public ImageTextButton.ImageTextButtonStyle buttonStyleCheckbox;

    private final TextureAtlas atlas;
    /**
     * Null until generateSkin runs, so getSkin returns null before that. Each generateSkin call
     * replaces it with a new Skin.
     */
    private Skin skin;

    /**
     * @param resourceManager the loaded resources the skin's atlas belongs to
     * @param atlas           the atlas holding the UI regions
     */
    public StyleFactory(H5EResourceManager resourceManager, TextureAtlas atlas) {
        this.atlas = atlas;
    }

    /**
     * A button style showing the given image, with the font for its text and the image dimmed while
     * pressed.
     */
    public static ImageTextButton.ImageTextButtonStyle createButtonStyle(TextureRegion region, BitmapFont font) {
        // Wraps the region so the Drawable overload can make tinted copies of it for the down and
        // disabled states.
        return createButtonStyle(new TextureRegionDrawable(region), font);
    }

    /**
     * Static and independent of the generated skin, so it can be called before generateSkin. up
     * and over share the untinted drawable, so hovering shows no change.
     */
    public static ImageTextButton.ImageTextButtonStyle createButtonStyle(Drawable drawable, BitmapFont font) {
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.up = drawable;
        style.over = drawable;
        style.down = tinted(drawable, Color.LIGHT_GRAY);
        style.disabled = tinted(drawable, Color.GRAY);
        style.font = font;
        style.fontColor = Color.WHITE;
        style.disabledFontColor = TEXT_DISABLED;
        return style;
    }

    /**
     * Only a TextureRegionDrawable can be tinted here. Any other drawable is returned unchanged,
     * so such a button looks the same when pressed or disabled.
     */
    private static Drawable tinted(Drawable drawable, Color color) {
        if (drawable instanceof TextureRegionDrawable) {
            return ((TextureRegionDrawable) drawable).tint(color);
        }
        return drawable;
    }

    public Skin getSkin() {
        return skin;
    }

    /**
     * Builds the skin: the atlas regions, the fonts, drawables and every named style the UI asks for.
     */
    public Skin generateSkin() {
        // The skin must exist first: each step below adds to it, and fill, framed and region read
        // atlas regions through it.
        skin = new Skin(atlas);
        // The order matters. Label styles use the fonts, scroll panes reuse a panel drawable,
        // window styles use fontElectrolize and the tooltip needs labelDefault.
        createFonts();
        createDrawables();
        createLabelStyles();
        createButtonStyles();
        createWindowStyles();
        createScrollAndListStyles();
        createBarStyles();
        createInputStyles();
        return skin;
    }

    private void createFonts() {
        // Each call makes a new default BitmapFont, so the fonts are separate objects and scaling
        // one does not change another.
        font = markupFont(1f);
        fontSmall = markupFont(0.8f);
        fontElectrolize = markupFont(1f);
        fontElectrolizeSmall = markupFont(0.8f);
        // Unlike the other four, this font keeps markup off, so colour tags in its text are drawn
        // as plain characters.
        fontElectrolizeSmallNoMarkup = new BitmapFont();
        fontElectrolizeSmallNoMarkup.getData().setScale(0.8f);
        // Registered by name so skin lookups of BitmapFont with these names find them.
        skin.add("default", font, BitmapFont.class);
        skin.add("default-small", fontSmall, BitmapFont.class);
        skin.add("font-electrolize", fontElectrolize, BitmapFont.class);
        skin.add("font-electrolize-small", fontElectrolizeSmall, BitmapFont.class);
        skin.add("font-electrolize-small-no-markup", fontElectrolizeSmallNoMarkup, BitmapFont.class);
    }

    private static BitmapFont markupFont(float scale) {
        BitmapFont f = new BitmapFont();
        f.getData().markupEnabled = true;
        f.getData().setScale(scale);
        // Allows fractional positions, so glyphs scaled by 0.8 are not snapped to whole pixels.
        f.setUseIntegerPositions(false);
        return f;
    }

    /** A solid fill in the given colour. */
    private Drawable fill(Color color) {
        // newDrawable returns a new drawable of the named region multiplied by the tint. The WHITE
        // region therefore gives a flat fill of exactly that colour, and each call gives an
        // independent object.
        return skin.newDrawable(WHITE, color);
    }

    /** A bordered panel: a fill behind a tinted frame. */
    private Drawable framed(Color fill, Color border) {
        // The fill is the back layer and the frame the front. For example, framed(PANEL_BLUE,
        // BORDER_BLUE) draws the dark blue fill, then the light blue frame over it at the same
        // bounds.
        return new LayeredDrawable(fill(fill), skin.newDrawable(FRAME, border));
    }

    private Drawable region(String name, Color color) {
        return skin.newDrawable(name, color);
    }

    private void addDrawable(String name, Drawable drawable) {
        // Registered as Drawable, so skin.getDrawable(name) returns it.
        skin.add(name, drawable, Drawable.class);
    }

    private void createDrawables() {
        // These four are kept in fields as well as registered, because later steps reuse some of
        // them.
        panelStyleBlueTopAndBottomBorderOpaque = framed(PANEL_BLUE, BORDER_BLUE);
        panelStyleBlueCornersSemiTransparent = framed(PANEL_BLUE_SEMI, BORDER_BLUE);
        panelStyleYellowTopAndBottomBorderSemiTransparent = framed(PANEL_BLUE_SEMI, BORDER_YELLOW);
        panelStyleDarkBorderSemiTransparent = framed(PANEL_DARK, Color.DARK_GRAY);

        // The names the UI looks drawables up by. Several names share one drawable object or the
        // same recipe.
        addDrawable("white", fill(Color.WHITE));
        addDrawable("panel", panelStyleBlueTopAndBottomBorderOpaque);
        addDrawable("settings-background", panelStyleBlueTopAndBottomBorderOpaque);
        addDrawable("purchase-dialog-subpanel", framed(PANEL_BLUE, BORDER_YELLOW));
        addDrawable("yellow-border", skin.newDrawable(FRAME, BORDER_YELLOW));
        addDrawable("top-graphic-right-corner", fill(PANEL_BLUE));
        addDrawable("top-graphic-left-corner", fill(PANEL_BLUE));
        addDrawable("top-graphic-button-bar-right", framed(PANEL_BLUE, BORDER_BLUE));
        addDrawable("top-graphic-button-bar-left", framed(PANEL_BLUE, BORDER_BLUE));
        addDrawable("status-message-background", fill(PANEL_DARK));
        addDrawable("login-background", fill(new Color(0.02f, 0.03f, 0.08f, 1f)));
        addDrawable("login-border", skin.newDrawable(FRAME, BORDER_BLUE));
        addDrawable("login-logo", region(ROUND, BORDER_YELLOW));
        addDrawable("game-background", fill(Color.BLACK));
        addDrawable("inventory-background", framed(PANEL_DARK, BORDER_BLUE));
        addDrawable("console-tab-active", fill(BUTTON_OVER));
        addDrawable("console-tab-inactive", fill(BUTTON_UP));
        addDrawable("console-background", fill(PANEL_DARK));
        addDrawable("currency-background", framed(PANEL_BLUE_SEMI, BORDER_YELLOW));
        addDrawable("black-panel", fill(Color.BLACK));
        addDrawable("action-list-background", framed(PANEL_DARK, BORDER_BLUE));
        addDrawable("realm-win-panel-background", framed(PANEL_BLUE, BORDER_YELLOW));
        addDrawable("dialogue-panel-background", panelStyleBlueCornersSemiTransparent);
        // UINavigation fetches this by HIGHLIGHT_DRAWABLE for its focus frame. It is a frame
        // without a fill, so the focused control stays visible under it.
        addDrawable("navigation-highlight", skin.newDrawable(FRAME, BORDER_YELLOW));
        addDrawable("selection", fill(SELECTION));
        addDrawable("tooltip-background", framed(PANEL_DARK, BORDER_YELLOW));
        // Images of the settings tabs: one colour each
        addRegionDrawable("settings-general-image", new Color(0.4f, 0.7f, 1f, 1f));
        addRegionDrawable("settings-graphics-image", new Color(0.6f, 0.4f, 1f, 1f));
        addRegionDrawable("settings-audio-image", new Color(0.4f, 1f, 0.6f, 1f));
        addRegionDrawable("settings-controls-image", new Color(1f, 0.6f, 0.3f, 1f));
        addRegionDrawable("settings-network-image", new Color(1f, 0.9f, 0.3f, 1f));
    }

    /** Some images are also fetched as regions (sprites), so they are registered as both. */
    private void addRegionDrawable(String name, Color color) {
        // Each such image is the ROUND region with its own tint.
        addDrawable(name, region(ROUND, color));
        // The region entry is added only if the name has none yet. It is the untinted ROUND
        // region, so code that fetches it as a TextureRegion gets no colour.
        if (!skin.has(name, TextureRegion.class)) {
            skin.add(name, skin.getRegion(ROUND), TextureRegion.class);
        }
    }

    private void createLabelStyles() {
        // Bold labels use the same font as the plain ones and differ only in colour.
        labelDefault = new Label.LabelStyle(font, Color.WHITE);
        labelBoldDefault = new Label.LabelStyle(font, BORDER_YELLOW);
        labelElectrolize = new Label.LabelStyle(fontElectrolize, Color.WHITE);
        labelElectrolizeBold = new Label.LabelStyle(fontElectrolize, BORDER_YELLOW);
        labelSmallElectrolize = new Label.LabelStyle(fontElectrolizeSmall, Color.WHITE);
        skin.add("default", labelDefault);
        skin.add("label-bold", labelBoldDefault);
        // Registered only by name and not kept in a field.
        skin.add("label-mono", new Label.LabelStyle(font, new Color(0.7f, 1f, 0.7f, 1f)));
        skin.add("label-small", new Label.LabelStyle(fontSmall, Color.WHITE));
        skin.add("label-electrolize", labelElectrolize);
        skin.add("label-electrolize-bold", labelElectrolizeBold);
        skin.add("label-electrolize-small", labelSmallElectrolize);
    }

    /**
     * Gives each state its own framed drawable: up and over get a blue frame, down and checked a
     * yellow frame, and disabled a grey frame. A null checked leaves style.checked null, so a
     * checked button keeps its normal look.
     */
    private ImageTextButton.ImageTextButtonStyle textButton(Color up, Color over, Color down, Color checked, BitmapFont f) {
        ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle();
        style.up = framed(up, BORDER_BLUE);
        style.over = framed(over, BORDER_BLUE);
        style.down = framed(down, BORDER_YELLOW);
        if (checked != null) {
            style.checked = framed(checked, BORDER_YELLOW);
        }
        style.disabled = framed(BUTTON_DISABLED, Color.GRAY);
        style.font = f;
        style.fontColor = Color.WHITE;
        // Text turns black while pressed, against the down fill.
        style.downFontColor = Color.BLACK;
        style.disabledFontColor = TEXT_DISABLED;
        return style;
    }

    private ImageTextButton.ImageTextButtonStyle iconTextButton(String iconRegion, Color color) {
        // The default text-button look plus an icon that turns black while pressed, matching the
        // pressed text colour.
        ImageTextButton.ImageTextButtonStyle style = textButton(BUTTON_UP, BUTTON_OVER, BUTTON_DOWN, null, font);
        style.imageUp = region(iconRegion, color);
        style.imageDown = region(iconRegion, Color.BLACK);
        return style;
    }

    private ImageButton.ImageButtonStyle iconButton(String iconRegion, Color color) {
        // Has no background; only the icon's tint changes with the state.
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = region(iconRegion, color);
        style.imageOver = region(iconRegion, Color.WHITE);
        style.imageDown = region(iconRegion, BUTTON_DOWN);
        style.imageChecked = region(iconRegion, BUTTON_CHECKED);
        style.imageDisabled = region(iconRegion, BUTTON_DISABLED);
        return style;
    }

    private void createButtonStyles() {
        buttonStyleDefault = textButton(BUTTON_UP, BUTTON_OVER, BUTTON_DOWN, null, font);
        buttonStyleBlueYellowNoPadding = textButton(BUTTON_UP, BUTTON_OVER, BUTTON_DOWN, BUTTON_DOWN, font);
        // Has its own up colour, and over and down swap BUTTON_DOWN and BUTTON_OVER compared with
        // the default style.
        buttonStyleYellowPadding = textButton(new Color(0.45f, 0.33f, 0.08f, 1f), BUTTON_DOWN, BUTTON_OVER, BUTTON_DOWN, font);
        buttonStyleCheckbox = textButton(BUTTON_UP, BUTTON_OVER, BUTTON_DOWN, BUTTON_CHECKED, font);
        // The checkbox shows an empty white frame as its icon when unchecked and the CHECK icon
        // when checked.
        buttonStyleCheckbox.imageUp = skin.newDrawable(FRAME, Color.WHITE);
        buttonStyleCheckbox.imageChecked = region(CHECK, Color.WHITE);

        // Without a type, skin.add registers under the object's own class. So this "default" does
        // not clash with the "default" entries of other style classes.
        skin.add("default", buttonStyleDefault);
        skin.add("switch", textButton(new Color(0.45f, 0.12f, 0.12f, 1f), BUTTON_OVER, BUTTON_DOWN, BUTTON_CHECKED, font));
        skin.add("default-checkable", textButton(BUTTON_UP, BUTTON_OVER, BUTTON_DOWN, BUTTON_CHECKED, font));
        skin.add("button-small", textButton(BUTTON_UP, BUTTON_OVER, BUTTON_DOWN, null, fontSmall));
        skin.add("button-disabled", textButton(BUTTON_DISABLED, BUTTON_DISABLED, BUTTON_DISABLED, null, font));
        skin.add("button-settings", textButton(PANEL_BLUE, BUTTON_UP, BUTTON_DOWN, BUTTON_CHECKED, font));
        skin.add("tab-button2", textButton(PANEL_BLUE, BUTTON_UP, BUTTON_DOWN, BUTTON_CHECKED, font));
        skin.add("top-graphic-button", textButton(BUTTON_UP, BUTTON_OVER, BUTTON_DOWN, null, font));
        skin.add("credit-button-paypal", textButton(new Color(0f, 0.3f, 0.55f, 1f), new Color(0f, 0.45f, 0.8f, 1f), BUTTON_DOWN, null, font));
        skin.add("button-map", textButton(PANEL_BLUE_SEMI, BUTTON_OVER, BUTTON_DOWN, BUTTON_CHECKED, font));
        skin.add("button-tree-item-unopened", iconTextButton(ARROW + "-right", Color.WHITE));
        skin.add("button-tree-item-opened", iconTextButton(ARROW + "-down", BORDER_YELLOW));
        skin.add("button-minimap-zoom-in", iconTextButton(ARROW + "-up", Color.WHITE));
        skin.add("button-minimap-zoom-out", iconTextButton(ARROW + "-down", Color.WHITE));
        skin.add("button-minimap-settings", iconTextButton(DOTS, Color.WHITE));
        skin.add("button-minimap-map", iconTextButton(ROUND, BORDER_BLUE));
        // The same object is registered again under its superclass TextButtonStyle, so a
        // TextButton asking the skin for "default" gets it too.
        skin.add("default", buttonStyleDefault, TextButton.TextButtonStyle.class);

        // List items: a plain button that shows when it is selected (checked)
        Button.ButtonStyle listItem = new Button.ButtonStyle();
        // A list item is a plain button with no text style; the checked state marks the selected
        // item.
        listItem.up = fill(PANEL_BLUE_SEMI);
        listItem.over = fill(BUTTON_UP);
        listItem.down = fill(BUTTON_OVER);
        listItem.checked = framed(SELECTION, BORDER_YELLOW);
        skin.add("gc-list-item", listItem);
        // The copy constructor makes a separate style, so clearing checked here leaves
        // gc-list-item unchanged.
        Button.ButtonStyle listItemNoCheck = new Button.ButtonStyle(listItem);
        listItemNoCheck.checked = null;
        skin.add("gc-list-item-no-check", listItemNoCheck);
        // The list item style is also the default Button.ButtonStyle.
        skin.add("default", listItem);

        // The default ImageButtonStyle.
        skin.add("default", iconButton(ROUND, Color.WHITE));
        skin.add("btn-close-window", iconButton(CROSS, new Color(1f, 0.4f, 0.4f, 1f)));
        skin.add("btn-arrow-left", iconButton(ARROW + "-left", Color.WHITE));
        skin.add("btn-arrow-right", iconButton(ARROW + "-right", Color.WHITE));
        skin.add("btn-arrow-up", iconButton(ARROW + "-up", Color.WHITE));
        skin.add("btn-arrow-down", iconButton(ARROW + "-down", Color.WHITE));
        skin.add("btn-ellipsis", iconButton(DOTS, Color.WHITE));
        skin.add("btn-chat", iconButton(ROUND, new Color(0.5f, 0.9f, 1f, 1f)));
        skin.add("btn-fullscreen", iconButton(FRAME, Color.WHITE));
        skin.add("btn-refresh", iconButton(ROUND, new Color(0.4f, 1f, 0.4f, 1f)));
        skin.add("btn-notification", iconButton(ROUND, BORDER_YELLOW));
        skin.add("btn-quest", iconButton(CHECK, BORDER_YELLOW));
        skin.add("btn-switch-char", iconButton(ROUND, new Color(0.8f, 0.5f, 1f, 1f)));
        skin.add("btn-ai", iconButton(ROUND, new Color(1f, 0.5f, 0.3f, 1f)));
        skin.add("btn-gauge-sidebar", iconButton(DOTS, BORDER_YELLOW));
    }

    private Window.WindowStyle windowStyle(Drawable background, boolean title) {
        // Titled windows draw their title in fontElectrolize and BORDER_YELLOW. Otherwise the
        // title colour is Color.CLEAR, so any title text is drawn invisible.
        Window.WindowStyle style = new Window.WindowStyle(title ? fontElectrolize : font, title ? BORDER_YELLOW : Color.CLEAR, background);
        // No drawable is set to cover the stage behind the window, even when it is modal.
        style.stageBackground = null;
        return style;
    }

    private void createWindowStyles() {
        windowStylePopup = windowStyle(framed(PANEL_BLUE, BORDER_YELLOW), true);
        windowStylePopup_NoTitle = windowStyle(framed(PANEL_BLUE, BORDER_YELLOW), false);
        // A null background leaves the window itself transparent.
        windowStyleClear = windowStyle(null, false);
        windowStyleInspector = windowStyle(framed(PANEL_DARK, BORDER_BLUE), true);
        skin.add("default", windowStyle(framed(PANEL_BLUE, BORDER_BLUE), true));
        skin.add("popup-window", windowStylePopup);
        skin.add("popup-window-no-title", windowStylePopup_NoTitle);
        skin.add("clear-window", windowStyleClear);
        skin.add("inspector-window", windowStyleInspector);
        skin.add("login-window", windowStyle(framed(PANEL_DARK, BORDER_YELLOW), true));
        skin.add("ui2-window", windowStyle(framed(PANEL_BLUE_SEMI, BORDER_BLUE), true));
        // Same name as a drawable from createDrawables but a different class, so both entries
        // exist side by side.
        skin.add("dialogue-panel-background", windowStyle(panelStyleBlueCornersSemiTransparent, false));
    }

    private ScrollPane.ScrollPaneStyle scrollPaneStyle(Drawable background) {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        // Only the background and both scroll knobs are set. With a null background only the knobs
        // are drawn.
        style.background = background;
        style.vScrollKnob = fill(BORDER_BLUE);
        style.hScrollKnob = fill(BORDER_BLUE);
        return style;
    }

    private void createScrollAndListStyles() {
        scrollPaneStyleBlueTopAndBottomBorderOpaque = scrollPaneStyle(panelStyleBlueTopAndBottomBorderOpaque);
        scrollPaneStyleBlueGridOpaque = scrollPaneStyle(framed(PANEL_BLUE, BORDER_BLUE));
        skin.add("default", scrollPaneStyle(null));
        skin.add("scrollpane-backing-1", scrollPaneStyle(framed(PANEL_DARK, BORDER_BLUE)));
        skin.add("scrollpane-backing-3", scrollPaneStyle(framed(PANEL_BLUE_SEMI, BORDER_BLUE)));
        skin.add("scrollpane-backing-4", scrollPaneStyle(fill(PANEL_DARK)));
        skin.add("purchase-list-backing-1", scrollPaneStyle(framed(PANEL_BLUE_SEMI, BORDER_YELLOW)));

        // Arguments: the font, selected text in BORDER_YELLOW, unselected text in white, and the
        // SELECTION fill behind the selected item.
        List.ListStyle list = new List.ListStyle(font, BORDER_YELLOW, Color.WHITE, fill(SELECTION));
        list.background = fill(PANEL_BLUE);
        skin.add("default", list);
        // The drop-down uses its own framed scroll pane style and the list style above, so the
        // list must be built first.
        SelectBox.SelectBoxStyle selectBox = new SelectBox.SelectBoxStyle(font, Color.WHITE, framed(BUTTON_UP, BORDER_BLUE),
                scrollPaneStyle(framed(PANEL_BLUE, BORDER_BLUE)), list);
        selectBox.backgroundOver = framed(BUTTON_OVER, BORDER_BLUE);
        selectBox.backgroundOpen = framed(BUTTON_DOWN, BORDER_YELLOW);
        selectBox.disabledFontColor = TEXT_DISABLED;
        skin.add("default", selectBox);
        // Uses labelDefault, so createLabelStyles must have run before this step.
        skin.add("default", new TextTooltip.TextTooltipStyle(labelDefault, framed(PANEL_DARK, BORDER_YELLOW)));
    }

    private ProgressBar.ProgressBarStyle barStyle(Color color, boolean vertical) {
        ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
        // Each bar gets its own background drawable.
        style.background = framed(PANEL_DARK, Color.DARK_GRAY);
        // Only knobBefore is set, so the bar fills from its start up to the value with no separate
        // knob.
        Drawable knob = fill(color);
        if (vertical) {
            // The minimum is set on the cross axis, so the bar keeps 8 pixels of thickness even at
            // value zero.
            knob.setMinWidth(8);
        } else {
            knob.setMinHeight(8);
        }
        style.knobBefore = knob;
        return style;
    }

    private void createBarStyles() {
        Color blue = BORDER_BLUE, green = new Color(0.3f, 0.85f, 0.3f, 1f), red = new Color(0.9f, 0.25f, 0.2f, 1f);
        skin.add("default-horizontal", barStyle(blue, false));
        skin.add("default-horizontal-green", barStyle(green, false));
        skin.add("default-horizontal-red", barStyle(red, false));
        skin.add("default-vertical", barStyle(blue, true));
        skin.add("default-vertical-green", barStyle(green, true));
        skin.add("default-vertical-red", barStyle(red, true));
        // Same look as default-horizontal-red, under another name.
        skin.add("health-bar", barStyle(red, false));
        skin.add("shield-bar", barStyle(blue, false));
        skin.add("energy-bar", barStyle(BORDER_YELLOW, false));
        skin.add("heat-bar", barStyle(new Color(1f, 0.5f, 0.1f, 1f), false));

        // The track is a dark fill and the knob a white ROUND region. The min heights of 6 keep
        // the track and its filled part 6 pixels tall.
        Slider.SliderStyle slider = new Slider.SliderStyle(fill(PANEL_DARK), region(ROUND, Color.WHITE));
        slider.background.setMinHeight(6);
        slider.knobBefore = fill(BORDER_BLUE);
        slider.knobBefore.setMinHeight(6);
        // While hovered or dragged, the knob switches to tinted copies of the same ROUND region.
        slider.knobOver = region(ROUND, BORDER_YELLOW);
        slider.knobDown = region(ROUND, BUTTON_DOWN);
        // One style object registered under two names.
        skin.add("default-horizontal", slider);
        skin.add("default", slider);
    }

    private void createInputStyles() {
        // Arguments: the white text, a white fill as cursor, the SELECTION fill for selected text,
        // and a dark framed background.
        TextField.TextFieldStyle textField = new TextField.TextFieldStyle(font, Color.WHITE, fill(Color.WHITE),
                fill(SELECTION), framed(PANEL_DARK, BORDER_BLUE));
        // The cursor gets a 2-pixel minimum width so it stays visible.
        textField.cursor.setMinWidth(2);
        // The frame changes from blue to yellow while the field has keyboard focus.
        textField.focusedBackground = framed(PANEL_DARK, BORDER_YELLOW);
        textField.disabledFontColor = TEXT_DISABLED;
        textField.messageFontColor = Color.GRAY;
        textField.messageFont = font;
        skin.add("default", textField);
        // Touchpad with a semi-transparent round background and a blue round knob.
        skin.add("default", new Touchpad.TouchpadStyle(region(ROUND, PANEL_BLUE_SEMI), region(ROUND, BORDER_BLUE)));
    }

    /**
     * Draws a fill and a border over each other; padding and minimum size come from the border.
     */
    static class LayeredDrawable extends BaseDrawable {
        private final Drawable back;
        private final Drawable front;

        LayeredDrawable(Drawable back, Drawable front) {
            // super(front) copies the front drawable's padding and minimum size. Layouts therefore
            // size a framed panel by its frame, not its fill.
            super(front);
            this.back = back;
            this.front = front;
        }

        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            // Both layers get the same bounds; the back is drawn first so the front covers it.
            back.draw(batch, x, y, width, height);
            front.draw(batch, x, y, width, height);
        }
    }
}
