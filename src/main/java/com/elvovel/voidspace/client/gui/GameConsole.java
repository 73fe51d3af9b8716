/*
 * Runs the game's chat and system log as a libGDX scene2d table with tabs, an input line and
 * overlay widgets. One scroll pane, alert sprite, tab strip and input box are moved between four
 * hosts: a docked desktop panel, a mobile bottom strip, a GCWindow, and a free table the caller
 * places. The print overloads parse text with the app's MessageParser, append colored components
 * to a clickable label, collapse repeated lines, trim old lines and raise alerts while hidden.
 * setWindowMode moves the widgets and then calls resizeConsole, which ends by calling show or hide
 * so the layout matches the hidden flag.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.tutorial.visualization.animations.TutorialArrowAnimation;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EContainer;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5EClickableLabel;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.chat.LinkTextAction;
import com.elvovel.voidspace.client.chat.MessageParser;
import com.elvovel.voidspace.client.chat.TextComponent;
import com.elvovel.voidspace.shared.services.EquipmentService;
import com.elvovel.voidspace.shared.services.SelectionService;

import java.util.ArrayList;

public class GameConsole extends Table {

    /**
     * libGDX color markup tags written before each text component in the label. print only accepts
     * a custom color of the same "[#...]" shape.
     */
    public static final String URL_COLOR = "[#8f93fd]";
    public static final String MESSAGE_COLOR = "[#FFFFFF]";
    public static final String SYSTEM_COLOR = "[#c9c099]";

    /**
     * Skin drawable names used as backgrounds for the panel, the log area and the top bars.
     */
    private static final String BLACK_BACKGROUND = "black-panel";
    private static final String CONSOLE_BACKGROUND = "console-background";
    private static final String TOP_BAR_GRAPHIC = "purchase-dialog-subpanel";

    /**
     * Selects which container hosts the shared widgets. In FREE, show, hide and resizeConsole
     * return early and layout is left to whoever places getFreeTable.
     */
    enum WindowMode {
        DESKTOP, MOBILE, WINDOWED, FREE
    }

    /**
     * A new message keeps the pane pinned to the bottom only if the view was less than this many
     * pixels from the bottom beforehand.
     */
    public static final int AUTO_SCROLL_OFFSET=5;


    /**
     * Set by print just before appending; the scroll pane's layout override reads it to scroll to
     * the origin after relayout.
     */
    private boolean shouldScroll;
    /**
     * In DESKTOP hide, x becomes screenWidth - 45 + 1, so only the leftmost 44 pixels of the table
     * stay on screen (1280 wide gives x = 1236).
     */
    private final int hiddenVisibleWidth = 45;
    /**
     * Desired state, kept even when show or hide returns early (FREE or invisible). resizeConsole
     * reapplies it by calling hide or show.
     */
    private boolean hidden = false;
    /**
     * Raised by fadeOutMentionLabel and consumed in act, which lowers the mention popup's alpha
     * until it reaches zero.
     */
    private boolean fadeOutLabel = false;
    /**
     * Running count of logged lines, compared against messageLimit (100) to decide how many
     * leading lines to cut from the label.
     */
    private int lineTotal = 0;
    private final int messageLimit = 100;
    /**
     * Only read when show rebuilds the desktop top bar: it decides whether the fullscreen button
     * is added there.
     */
    private boolean enableWindowButtonOnDesktop = true;
    private WindowMode windowMode = WindowMode.DESKTOP;
    /**
     * An empty drawable used to clear backContainer's background when switching to DESKTOP,
     * undoing the black panel set for MOBILE.
     */
    private final BaseDrawable NO_BACKGROUND = new BaseDrawable();
    /**
     * Message of the last plain (non-link) component appended, and how many times it has repeated
     * in a row. Used by appendComponent to merge repeats into one "(n) text" line. A link resets
     * the text to null.
     */
    private String lastLineAdded = null;
    private int lastLineRepititions = 0;
    /**
     * Makes the new-message sprite visible. print schedules it 0.1 s after a message arrives while
     * hidden; show, hide and FREE mode cancel it. Each task instance is reused, so callers cancel
     * before scheduling.
     */
    private final Timer.Task newMessageAlertTask = new Timer.Task() {
        @Override
        public void run() {
            newMessageAlert.setVisible(true);
        }
    };
    /**
     * Hides the flashing chat icon. Each chat message cancels it and schedules it again, so the
     * icon stays up 4 s after the most recent message.
     */
    private final Timer.Task hideExclamationMark = new Timer.Task() {
        @Override
        public void run() {
            exclamationMark.setVisible(false);
        }
    };

    /**
     * Starts the mention popup's fade after its 4 s hold, rescheduled on each new mention.
     */
    private final Timer.Task fadeOutMentionLabel = new Timer.Task() {
        @Override
        public void run() {
            fadeOutLabel = true;
        }
    };
    private final GameClient gameClient;
    /**
     * Cached screen size used for overlay positions and the landscape-mobile check. Only
     * resizeConsole updates it, and not in FREE mode.
     */
    private int screenWidth;
    private int screenHeight;
    private final Skin skin;
    private final H5EContainer container;
    private final TextInputProcessor textProcessor;
    private final MessageParser messageParser;
    private final TextButton.TextButtonStyle activeStyle;
    private final TextButton.TextButtonStyle inactiveStyle;
    private final TextButton systemTab;
    private final TextButton globalTab;
    private final ArrayList<TextButton> tabList;
    private final H5EInputBox input;
    private final H5EContainer backContainer;
    private final H5EScrollablePane tabPane;
    private final Table topTable;
    private final Button fullscreenButton;
    private final Button toggleButton;
    private final Button mobileChatButton;
    private final TutorialArrowAnimation animation;
    private final H5EIcon exclamationMark;
    private final Table mentionTable;
    private final H5ELabel mentionLabel;
    private final Button mobileToggleOffButton;
    private final H5ESprite newMessageAlert;
    private final H5EScrollablePane scrollablePane;
    private final H5EClickableLabel textArea;
    private final OpenUrlConfirmation confirmationWindow;
    private final GCWindow consoleWindow;
    private final H5EContainer consoleWindowTop;
    private final H5EContainer consoleWindowContainer;
    private final Table freeTable;
    private final H5EContainer freeTopTable;
    private final H5EContainer freeContainer;

    /**
     * Builds every widget once. The mobile chat button, exclamation icon, mention popup and mobile
     * close button are added straight to the UI layer rather than to this table. They are
     * therefore placed in screen coordinates and have to be shown, hidden and moved separately
     * from the console.
     */
    public GameConsole(GameClient gameClient) {
        super();
        this.gameClient = gameClient;
        screenWidth = gameClient.getGraphicsEngine().getWidth();
        screenHeight = gameClient.getGraphicsEngine().getHeight();

        UILayer layer = gameClient.getGraphicsEngine().getUILayer();
        skin = layer.getEngine().getSkin();

        // Setup 1st level of containment object (H5EC = H5ENGINE CONTAINER)
        container = new H5EContainer(layer);
        // Inner host for the alert sprite, log pane and input in DESKTOP and MOBILE modes;
        // setWindowMode refills it.
        container.setBackground(CONSOLE_BACKGROUND);

        //Creates a text processor
        textProcessor = new TextInputProcessor(gameClient);

        //Message parser from the app config
        messageParser = gameClient.applicationManager.getAppConfig().messageParser;

        //Creates tab styles
        activeStyle = new TextButton.TextButtonStyle();
        activeStyle.font = skin.getFont("default");
        activeStyle.up = skin.getDrawable("console-tab-active");

        inactiveStyle = new TextButton.TextButtonStyle();
        inactiveStyle.font = skin.getFont("default");
        inactiveStyle.up = skin.getDrawable("console-tab-inactive");

        systemTab = new TextButton("  !  ", activeStyle);
        globalTab = new TextButton(" Global ", activeStyle);

        // Clicking functionality for each tab
        tabList = new ArrayList<>();
        tabList.add(systemTab);
        tabList.add(globalTab);

        // Overriding next with no body keeps the tab key from moving focus out of the console
        // input.
        input = new H5EInputBox(layer) {
            @Override
            public void next(boolean up) {
                //Ignores tab navigation
            }
        };

        // Keys are only handled while the input has focus. UP and DOWN cancel the event so the
        // field's own arrow handling does not disturb the history text and cursor that doLogInput
        // just set. Returning false leaves the event unhandled for other listeners.
        input.addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (GameConsole.this.input.hasFocus()) {
                    if (keycode == Keys.ENTER) {
                        doInputEnter();
                    } else if (keycode == Keys.ESCAPE) {
                        hideInputBox();
                    } else if (keycode == Keys.UP) {
                        doLogInput(true);
                        event.cancel();
                    } else if (keycode == Keys.DOWN) {
                        doLogInput(false);
                        event.cancel();
                    }
                }
                return false;
            }
        });

        // Stopping the touch keeps it from propagating past the input, so tapping the line only
        // focuses it through clicked.
        input.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showInputBox();
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // The field starts visible; hideInputBox only clears and unfocuses it and never changes
        // visibility.
        input.setClipboard(Gdx.app.getClipboard());
        input.setVisible(true);
        hideInputBox();

        // Tab clicks only swap button styles through changeTab; nothing here filters which
        // messages are shown.
        for (TextButton button : tabList) {
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    changeTab(event.getListenerActor());
                    event.handle();
                }
            });
        }

        // Create background elements
        backContainer = add(new H5EContainer(layer)).size(Value.percentWidth(1, this), Value.percentHeight(1, this)).getActor();
        // The tab strip scrolls horizontally only; vertical scrolling is disabled.
        tabPane = new H5EScrollablePane(layer);
        tabPane.setScrollingDisabled(false, true);
        tabPane.add(systemTab);
        tabPane.add(globalTab);
        topTable = new H5EContainer(layer);
        topTable.setBackground(TOP_BAR_GRAPHIC);
        topTable.add(tabPane);
        topTable.add().growX();
        // Toggles between WINDOWED and the docked mode that fits the device: MOBILE when the game
        // UI reports mobile mode, DESKTOP otherwise.
        fullscreenButton = new ImageButton(gameClient.getGraphicsEngine().getSkin(), "btn-fullscreen");

        fullscreenButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (windowMode != WindowMode.WINDOWED) {
                    setWindowMode(WindowMode.WINDOWED);
                } else {
                    if (gameClient.getGameUI().isMobileMode()) {
                        setWindowMode(WindowMode.MOBILE);
                    } else {
                        setWindowMode(WindowMode.DESKTOP);
                    }
                }
                event.handle();
            }
        });

        topTable.add(fullscreenButton).padLeft(5);
        fullscreenButton.addListener(new TextTooltip("Toggle chat fullscreen", layer.getEngine().getSkin()));

        // Both toggle buttons go through ClientConfiguration.toggleGameConsole instead of calling
        // show or hide here.
        toggleButton = new ImageButton(gameClient.getGraphicsEngine().getSkin(), "btn-arrow-right");

        toggleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ClientConfiguration.getInstance().toggleGameConsole();
                event.handle();
            }

        });

        topTable.add(toggleButton).padLeft(5);
        mobileChatButton = new ImageButton(gameClient.getGraphicsEngine().getSkin(), "btn-chat");

        mobileChatButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ClientConfiguration.getInstance().toggleGameConsole();
                event.handle();
            }

        });
        mobileChatButton.setVisible(false);
        // Starting positions; resizeConsole moves these overlays to about 55% of the screen
        // height.
        mobileChatButton.setPosition(screenWidth - mobileChatButton.getWidth() - 5, 800);
        layer.addActorToTop(mobileChatButton);
        // Its animate(delta) output is written each frame as the exclamation icon's alpha in act.
        animation = new TutorialArrowAnimation(2, 1);
        exclamationMark = new H5EIcon(layer, "images/GUI/ui2/button-bar-buttons/quests1.png", (int) mobileChatButton.getWidth(), (int) mobileChatButton.getHeight());
        exclamationMark.setPosition(screenWidth - mobileChatButton.getWidth() - 5, 800);
        exclamationMark.setTouchable(Touchable.disabled);
        exclamationMark.setVisible(false);
        layer.addActorToTop(exclamationMark);
        // The mention popup starts fully transparent and untouchable. print fills and reveals it
        // on a mention, and act fades it out.
        mentionTable = new Table();
        mentionTable.setBackground(StyleFactory.INSTANCE.panelStyleBlueCornersSemiTransparent);
        mentionLabel = new H5ELabel("", layer);
        mentionLabel.setStyle(StyleFactory.INSTANCE.labelSmallElectrolize);
        mentionLabel.setAlignment(Align.bottomLeft);
        mentionLabel.setWrap(true);
        mentionTable.setSize(250, 100);
        mentionTable.setPosition(screenWidth - 35, 800, Align.bottomRight);
        mentionTable.getColor().a = 0;
        mentionTable.setTouchable(Touchable.disabled);
        mentionTable.add(mentionLabel).pad(5).padRight(35).grow();
        layer.addActorToTop(mentionTable);
        mobileToggleOffButton = new ImageButton(gameClient.getGraphicsEngine().getSkin(), "btn-arrow-right");
        mobileToggleOffButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                ClientConfiguration.getInstance().toggleGameConsole();
                event.handle();
            }

        });

        layer.addActorToTop(mobileToggleOffButton);
        mobileToggleOffButton.setVisible(false);

        // Top bar row over a growing log row; both rows live in backContainer, so hiding it hides
        // the whole docked panel.
        backContainer.add(topTable).top().left().growX();
        backContainer.row();
        backContainer.add(container).center().right().grow();

        // Setup 2nd level of containment object (Scroll Pane)
        newMessageAlert = new H5ESprite(layer, "images/GUI/ui2/chat_window_tab1_active.9.png");
        container.add(newMessageAlert).left().top();
        container.row();

        // After each relayout the pane scrolls to the origin if print found the view near the
        // bottom or the text shorter than the pane. New text can then stay in view once its height
        // is known.
        scrollablePane = new H5EScrollablePane(layer) {
            @Override
            public void layout() {
                super.layout();
                if (shouldScroll) {
                    scrollablePane.scrollTo(0, 0, scrollablePane.getWidth(), scrollablePane.getHeight());
                }
            }
        };

        scrollablePane.setOverscroll(false, false);
        // The negative top padding pulls the pane up to overlap the alert sprite's row rather than
        // leaving its full height empty.
        container.add(scrollablePane).grow().pad(-25, 15, 12, 0).growX();
        container.row();
        final TextField.TextFieldStyle inputStyle = new TextField.TextFieldStyle();
        inputStyle.background = null;
        inputStyle.font = StyleFactory.INSTANCE.fontElectrolizeSmallNoMarkup;
        inputStyle.fontColor = Color.WHITE;
        inputStyle.cursor = skin.get(TextField.TextFieldStyle.class).cursor;
        input.setStyle(inputStyle);
        container.add(input).bottom().left().pad(-8, 15, 8, 15).growX();

        //Create text area for in scroll pane
        textArea = new H5EClickableLabel(layer);
        textArea.setName("game-console-text-area");
        textArea.setWrap(true);
        final Label.LabelStyle labelStyle = new Label.LabelStyle(StyleFactory.INSTANCE.fontElectrolizeSmall, Color.WHITE);
        textArea.setStyle(labelStyle);
        scrollablePane.getContent().add(textArea).left().top().growX();
        scrollablePane.getContent().left().top();
        textArea.setAlignment(Align.top | Align.left);

        //Confirmation window for making sure user wants to open a URL
        confirmationWindow = new OpenUrlConfirmation(layer);

        // A 777 by 555 window used in WINDOWED mode. Closing it while WINDOWED toggles the console
        // setting, and on non-mobile also returns to DESKTOP. setFullscreen moves the fullscreen
        // button, which sits in the window as a free actor, to match the new size.
        consoleWindow = new GCWindow(layer, 777, 555) {
            @Override
            public void close(boolean byUserInteraction) {
                if (windowMode == WindowMode.WINDOWED) {
                    if (!gameClient.getGameUI().isMobileMode()) {
                        setWindowMode(WindowMode.DESKTOP);
                    }
                    ClientConfiguration.getInstance().toggleGameConsole();
                }
                super.close(byUserInteraction);
            }

            @Override
            public void setFullscreen(boolean fullscreen) {
                super.setFullscreen(fullscreen);
                if (consoleWindow.isFullscreen()) {
                    fullscreenButton.setPosition(125, gameClient.getGraphicsEngine().getHeight() + 100 + 48 - fullscreenButton.getHeight());
                } else {
                    fullscreenButton.setPosition(25, consoleWindow.getHeight() - fullscreenButton.getHeight() - 19);
                }
            }
        };
        consoleWindow.setTitle("Console");
        consoleWindow.setFullscreen(true);
        // Window layout: a top bar for the tabs, then a backing panel whose inner container holds
        // the pane and input in WINDOWED mode.
        consoleWindowTop = consoleWindow.add(new H5EContainer(layer)).growX().getActor();
        consoleWindowTop.setBackground(TOP_BAR_GRAPHIC);
        consoleWindow.row();
        H5EContainer blackBacking = consoleWindow.add(new H5EContainer(layer)).grow().getActor();
        blackBacking.setBackground(TOP_BAR_GRAPHIC);
        consoleWindowContainer = blackBacking.add(new H5EContainer(layer)).grow().pad(-7).getActor();
        consoleWindowContainer.setBackground(CONSOLE_BACKGROUND);
        // Host used in FREE mode; getFreeTable hands it to the caller, who must add and position
        // it.
        freeTable = new Table();
        freeTopTable = freeTable.add(new H5EContainer(layer)).growX().getActor();
        freeTopTable.setBackground(TOP_BAR_GRAPHIC);
        freeTable.row();
        freeContainer = freeTable.add(new H5EContainer(layer)).grow().getActor();
        freeContainer.setBackground(CONSOLE_BACKGROUND);

        // The initial mode is DESKTOP, but setWindowMode(DESKTOP) is never run here, so the docked
        // layout comes from the widgets added above.
        layer.addActorToTop(this);
        changeTab(globalTab);
    }

    // Prints to the console without a new message alert
    public void printWithoutAlert(String text) {
        print(text,SYSTEM_COLOR, false);
    }

    public void print(String text) {
        print(text, null, true);
    }

    public void print(String text, boolean isChatMessage) {
        print(text, null, true, isChatMessage);
    }

    public void print(String text, String color) {
        print(text, color, true);
    }

    /**
     * Convenience overloads all end in the four-argument print, with no color meaning the parser's
     * or default colors are kept.
     */
    private void print(String text, String color, boolean doNewMessageAlert) {
        print(text, color, doNewMessageAlert, false);
    }

    /**
     * The color is checked before anything else, so a malformed color throws even for null text.
     * "[#FF0000]" passes, while "red" or "[#FF0000" throw IllegalArgumentException. Null text or a
     * null parse result returns without logging or counting anything.
     */
    private void print(String text, String color, boolean doNewMessageAlert, boolean isChatMessage) {
        if (color != null && (!color.startsWith("[#") || !color.endsWith("]"))) {
            throw new IllegalArgumentException("Invalid color format: " + color + ". Must be in a format like: " + MESSAGE_COLOR + ".");
        }
        if (text == null) {
            return;
        }
        TextComponent component = this.messageParser.parse(text);
        if (component == null) {
            return;
        }
        if (color != null) {
            component.setColor(color);
        }

        try {
            // Distance of the view from the bottom of the content. With maxY 300 and scrollY 298
            // it is 2, below 5, so the pane follows new text.
            final float y = scrollablePane.getMaxY() - scrollablePane.getScrollY();
            this.shouldScroll = y < AUTO_SCROLL_OFFSET || textArea.getHeight() < scrollablePane.getHeight();
            appendComponent(component);
        } finally {
            // The parsed component is released even if appending throws.
            component.release();
        }

        // Alerts only fire while hidden and only for alerting prints. The sprite is hidden and its
        // task cancelled first, so repeated messages restart the 0.1 s delay instead of stacking
        // runs.
        if (doNewMessageAlert && hidden) {
            newMessageAlert.setVisible(false);
            newMessageAlertTask.cancel();

            if (isChatMessage) {
                animation.reset();
                exclamationMark.setVisible(true);
                hideExclamationMark.cancel();
                Timer.schedule(hideExclamationMark, 4);

                // Mention check: text after the first ": " is compared case-insensitively with
                // each whitespace-separated part of the character name. Any part found as a
                // substring counts, so "Nova Star" matches "hi nova". Without ": ", indexOf gives
                // -1 and the text from index 1 is searched.
                String messageRightSide = text.substring(text.indexOf(": ") + 2).toLowerCase();
                boolean containsCharacterName = false;

                for (String namePart : gameClient.getLocalCharacterName("character").toLowerCase().split("\\s+")) {
                    containsCharacterName |= messageRightSide.contains(namePart);
                }

                if (containsCharacterName) {
                    System.err.println("Mentioned");
                    // clear removes the previous label and any earlier warning row before the
                    // label is added back.
                    mentionTable.clear();
                    mentionLabel.setText(text);
                    mentionTable.add(mentionLabel).pad(5).padRight(35).grow();

                    float warningHeight = 0;
                    // A mobile screen wider than 1.6 times its height counts as landscape. 1920 by
                    // 1080 qualifies because 1080 * 1.6 = 1728. In that case show and hide hide
                    // the console entirely, so a warning row is added.
                    if (gameClient.getGameUI().isMobileMode() && screenWidth > screenHeight * 1.6f) {
                        mentionTable.row();
                        H5ELabel warning = new H5ELabel("Switch to portrait mode to check the chat", mentionLabel.getLayer());
                        warning.setStyle(StyleFactory.INSTANCE.labelSmallElectrolize);
                        warning.setWrap(true);
                        warning.setColor(Color.LIME);
                        mentionTable.add(warning).growX().pad(5).padRight(35);
                        warningHeight = warning.getPrefHeight() + 30;
                    }

                    mentionTable.getColor().a = 1;
                    // Height fits the label plus the optional warning (its preferred height + 30)
                    // plus 10 pixels.
                    mentionTable.setHeight(mentionLabel.getPrefHeight() + warningHeight + 10);
                    fadeOutMentionLabel.cancel();
                    Timer.schedule(fadeOutMentionLabel, 4);
                }
            }
            Timer.schedule(newMessageAlertTask, 0.1f);
        }

        // Counts newline-separated pieces of the raw text. Java's split drops trailing empties, so
        // "a\nb" adds 2, "a\n" adds 1 and "" adds 1.
        lineTotal += text.split("[\n]").length;

        // Cuts the oldest lines. With lineTotal 103 the loop stops at the third '\n' and deletes
        // everything through it, leaving 100. If fewer newlines exist, it deletes through the last
        // one found and subtracts only the lines it actually counted.
        if (lineTotal > messageLimit) {
            int lineCounter = 0;
            int newLinePosition = -1;

            com.badlogic.gdx.utils.StringBuilder builder = textArea.getText();
            for (int i = 0; i < builder.length; i++) {
                if (builder.charAt(i) == '\n') {
                    lineCounter++;
                    newLinePosition = i;
                    if (lineCounter == lineTotal - messageLimit) {
                        break;
                    }
                }
            }

            if (newLinePosition > -1) {
                textArea.deleteFromStart(newLinePosition + 1);
                lineTotal -= lineCounter;
            }
        }
    }

    //Appends the chain of components to the text area, followed by \n
    private void appendComponent(TextComponent component) {
        // Walks the component chain. Each piece gets a color tag first: the URL color for links,
        // otherwise its own color, otherwise MESSAGE_COLOR.
        while ((component) != null) {
            if (component.getAction() instanceof LinkTextAction) {
                textArea.append(URL_COLOR);
            } else if (component.getColor() != null) {
                textArea.append(component.getColor());
            } else {
                textArea.append(MESSAGE_COLOR);
            }

            if (component.getAction() instanceof LinkTextAction) {
                LinkTextAction action = (LinkTextAction) component.getAction();
                // Link text is appended with a click callback that opens the confirmation window
                // for its URL.
                textArea.append(component.getMessage(), () -> confirmationWindow.open(action.getUrl()));
                lastLineAdded = null;
            } else {

                // The new color tag has no newline, so the last '\n' ends the previous line and
                // the one before it marks where that line starts. With only one line in the log
                // the second search returns -1 and nothing is merged.
                int charIndexOfLastLine = textArea.getText().lastIndexOf("\n");

                if (charIndexOfLastLine > -1) {
                    charIndexOfLastLine = textArea.getText().lastIndexOf("\n", charIndexOfLastLine - 1);
                }
                if (charIndexOfLastLine > -1 && lastLineAdded != null && component.getMessage() != null && lastLineAdded.equals(component.getMessage())) {

                    // Keep the leading color code of the repeated line
                    if (textArea.getText().charAt(charIndexOfLastLine + 1) == '[') {
                        charIndexOfLastLine = textArea.getText().indexOf("]", charIndexOfLastLine + 1);
                    }
                    lastLineRepititions++;

                    textArea.deleteFromEnd(textArea.getText().length - charIndexOfLastLine - 1);

                    textArea.append("(" + lastLineRepititions + ") " + component.getMessage());
                } else {
                    textArea.append(component.getMessage());
                    // lastLineAdded keeps the bare message, so later repeats still match even
                    // though the label shows the "(n) " prefix.
                    lastLineAdded = component.getMessage();

                    lastLineRepititions = 1;
                }
            }
            component = component.getNextComponent();
        }

        // Every print ends its text with one newline, which the repeat search and line trimming
        // rely on.
        textArea.append("\n");
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * hidden is cleared before the early returns so a later resizeConsole or mode change shows the
     * console. In landscape mobile the docked panel, window and mobile buttons are all hidden and
     * the game floor reset, whatever the mode. For DESKTOP, x = screenWidth - width + 1 slides the
     * panel in: 1280 wide with width 450 gives 831. The top bar is rebuilt because hide leaves
     * only the toggle there.
     */
    public void show() {
        hidden = false;
        if (windowMode == WindowMode.FREE || !isVisible()) {
            return;
        }
        if (gameClient.getGameUI().isMobileMode() && (screenWidth > (screenHeight * 1.6f))) {
            mobileChatButton.setVisible(false);
            mobileToggleOffButton.setVisible(false);
            backContainer.setVisible(false);
            if (consoleWindow.isOpen()) {
                consoleWindow.close();
            }
            gameClient.getGameUI().setFloorPosition(0);
            return;
        }
        switch (windowMode) {
            case WINDOWED:
                if (!consoleWindow.isOpen()) {
                    consoleWindow.open();
                }
                consoleWindow.positionProportionally(0.5f, 0.5f);
                mobileChatButton.setVisible(false);
                break;
            case DESKTOP:
                setX(screenWidth - getWidth() + 1);
                backContainer.setVisible(true);
                newMessageAlert.setVisible(false);
                newMessageAlertTask.cancel();
                topTable.clearChildren();
                topTable.add(tabPane);
                topTable.add().growX();

                if (enableWindowButtonOnDesktop) {
                    topTable.add(fullscreenButton).padLeft(5);
                }
                topTable.add(toggleButton).padLeft(5);
                toggleButton.setStyle(gameClient.getGraphicsEngine().getSkin().get("btn-arrow-right", ImageButton.ImageButtonStyle.class));
                mobileChatButton.setVisible(false);
                break;
            case MOBILE:
                this.invalidateHierarchy();
                newMessageAlert.setVisible(false);
                newMessageAlertTask.cancel();
                backContainer.setVisible(true);
                mobileChatButton.setVisible(false);
                mobileToggleOffButton.setVisible(true);
                // In MOBILE the game UI's floor is raised to the console height so the strip does
                // not cover the game view. The selection is cleared and any schematic viewer is
                // told the console opened.
                gameClient.getGameUI().setFloorPosition((int) this.getHeight());
                gameClient.getService(SelectionService.class).clearSelection();

                if(gameClient.getSimulator().getServiceConfiguration().getBinding(EquipmentService.class).getSchematicViewer() != null) {
                    gameClient.getSimulator().getServiceConfiguration().getBinding(EquipmentService.class).getSchematicViewer().consoleOpened(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors show. hidden is set first so the state survives early returns. DESKTOP slides the
     * table right, closes the window, clears the input, strips the top bar to a left-arrow toggle
     * and brings up the mobile chat button. MOBILE drops the floor back to 0 and tells the
     * schematic viewer the console closed.
     */
    public void hide() {
        hidden = true;
        if (windowMode == WindowMode.FREE || !isVisible()) {
            return;
        }
        if (gameClient.getGameUI().isMobileMode() && (screenWidth > (screenHeight * 1.6f))) {
            mobileChatButton.setVisible(false);
            mobileToggleOffButton.setVisible(false);
            backContainer.setVisible(false);
            if (consoleWindow.isOpen()) {
                consoleWindow.close();
            }
            gameClient.getGameUI().setFloorPosition(0);
            return;
        }
        switch (windowMode) {
            case WINDOWED:
                if (consoleWindow.isOpen()) {
                    consoleWindow.close();
                }
                mobileChatButton.setVisible(true);
                break;
            case DESKTOP:
                setX(screenWidth - hiddenVisibleWidth + 1);
                if (consoleWindow.isOpen()) {
                    consoleWindow.close();
                }

                backContainer.setVisible(false);
                newMessageAlert.setVisible(false);
                newMessageAlertTask.cancel();
                hideInputBox();
                topTable.clearChildren();
                topTable.add(toggleButton);
                topTable.add().growX();
                toggleButton.setStyle(gameClient.getGraphicsEngine().getSkin().get("btn-arrow-left", ImageButton.ImageButtonStyle.class));
                mobileChatButton.setVisible(true);
                break;
            case MOBILE:
                this.invalidateHierarchy();
                backContainer.setVisible(false);
                mobileChatButton.setVisible(true);
                mobileToggleOffButton.setVisible(false);
                gameClient.getGameUI().setFloorPosition(0);

                if(gameClient.getSimulator().getServiceConfiguration().getBinding(EquipmentService.class).getSchematicViewer() != null) {
                    gameClient.getSimulator().getServiceConfiguration().getBinding(EquipmentService.class).getSchematicViewer().consoleOpened(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks only the clicked tab active and every other tab in tabList inactive.
     */
    private void changeTab(Actor tab) {
        for (TextButton button : tabList) {
            if (button.equals(tab)) {
                button.setStyle(activeStyle);
                continue;
            }
            button.setStyle(inactiveStyle);
        }
    }

    public void showInputBox() {
        input.setVisible(true);
        input.focus();
    }

    /**
     * Clears and unfocuses the input but leaves it visible.
     */
    public void hideInputBox() {
        input.setText("");
        input.unfocus();
    }

    /**
     * showInputBox runs first so a chat line keeps focus for the next message. The text is handed
     * to the processor, then the field is cleared. Commands starting with "/" also drop focus.
     */
    private void doInputEnter() {
        showInputBox();
        Gdx.input.setOnscreenKeyboardVisible(false);
        String inputText = input.getText();
        textProcessor.processInput(inputText);
        input.setText("");

        if (inputText.startsWith("/")) {
            hideInputBox();
        }
    }

    /**
     * Fills the field with the processor's history entry (up for older, as passed by the key
     * listener) and puts the cursor at its end.
     */
    private void doLogInput(boolean upDown) {
        String logOutput = textProcessor.doLogInput(upDown);
        input.setText(logOutput);
        input.setCursorPosition(logOutput.length());
    }

    public void toggleHelpWindow() {
        textProcessor.toggleHelpWindow();
    }

    /**
     * Opens the input for a command. "/" is inserted with the cursor after it only when the field
     * is empty, so typed text is never overwritten.
     */
    public void handleSlashInput() {
        if (!input.isVisible()) {
            showInputBox();
        }
        if (Strings.isEmpty(input.getText())) {
            input.setText("/");
            input.setCursorPosition(1);
        }
        input.focus();
    }

    public H5EInputBox getInput() {
        return input;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * FREE returns before the stored size changes. The floating overlays sit at 55% of the screen
     * height minus 22. DESKTOP width is two fifths of the screen, integer-divided, clamped to
     * 300..450 and capped at the screen width: 1280 gives 450, 600 gives 300, 250 gives 250.
     * Height is a third of the screen, centred at 40%: for 900 high that is height 300, y =
     * round(360 - 150) = 210.
     */
    public void resizeConsole(int screenWidth, int screenHeight) {
        if (windowMode == WindowMode.FREE) {
            return;
        }
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        mobileChatButton.setPosition(screenWidth - mobileChatButton.getWidth() - 8, screenHeight * 0.55f - 22);
        exclamationMark.setPosition(screenWidth - mobileChatButton.getWidth() - 8, screenHeight * 0.55f - 22);
        mobileToggleOffButton.setPosition(screenWidth - mobileToggleOffButton.getWidth() - 8, screenHeight * 0.55f - 22);
        mentionTable.setPosition(screenWidth + 30, (screenHeight * 0.55f) + mobileChatButton.getHeight(), Align.bottomRight);

        switch (windowMode) {
            case DESKTOP:
                int width = UPMath.min(UPMath.max(screenWidth * 2 / 5, 300), 450);
                if (width > screenWidth) {
                    width = screenWidth;
                }
                final float height = screenHeight / 3f;
                setSize(width, height);
                this.invalidateHierarchy();

                setY(Math.round(screenHeight * 0.4f - getHeight() / 2));

                // In DESKTOP the chat button and icon align with the table's top, overriding the y
                // set above.
                mobileChatButton.setY(getY() + getHeight() - mobileChatButton.getHeight() - 9);
                exclamationMark.setY(getY() + getHeight() - mobileChatButton.getHeight() - 9);
                break;
            case MOBILE:
                // MOBILE uses the full width and a fifth of the height, at least 160 pixels,
                // anchored at the bottom-left corner.
                int mobileHeight = UPMath.max(screenHeight / 5, 160);
                setSize(screenWidth, mobileHeight);
                this.invalidateHierarchy();
                setPosition(0, 0);
                break;
            case WINDOWED:
                if (consoleWindow.isFullscreen()) {
                    fullscreenButton.setPosition(125, gameClient.getGraphicsEngine().getHeight() + 100 + 48 - fullscreenButton.getHeight());
                } else {
                    fullscreenButton.setPosition(25, consoleWindow.getHeight() - fullscreenButton.getHeight() - 19);
                }
                break;
            default:
                break;
        }

        // The floor is set here for every mode, then show or hide reapplies the hidden state to
        // the new size.
        if (windowMode == WindowMode.MOBILE && !hidden) {
            gameClient.getGameUI().setFloorPosition((int) getHeight());
        } else {
            gameClient.getGameUI().setFloorPosition(0);
        }
        if (hidden) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Choosing the current mode returns at once, including skipping resizeConsole. Each branch
     * moves the shared tab strip, alert sprite, scroll pane and input into that mode's containers,
     * relying on scene2d moving an actor from its old parent. Every change ends in resizeConsole,
     * which also runs show or hide.
     */
    public void setWindowMode(WindowMode mode) {
        if (mode == windowMode) {
            return;
        }
        windowMode = mode;
        switch (mode) {
            case WINDOWED:
                consoleWindowTop.clearChildren();
                consoleWindowTop.add(tabPane);
                consoleWindowTop.add().growX();
                // In WINDOWED the fullscreen button is a free actor of the window, not a table
                // cell, so it is placed by coordinates.
                consoleWindow.addActor(fullscreenButton);
                if (consoleWindow.isFullscreen()) {
                    fullscreenButton.setPosition(10, gameClient.getGraphicsEngine().getHeight() - fullscreenButton.getHeight() - 10);
                } else {
                    fullscreenButton.setPosition(10, consoleWindow.getHeight() - fullscreenButton.getHeight() - 10);
                }
                consoleWindowContainer.clearChildren();
                consoleWindowContainer.add(newMessageAlert).left().top();
                consoleWindowContainer.row();
                consoleWindowContainer.add(scrollablePane).grow().pad(-23, 15, 12, 0).growX();
                consoleWindowContainer.row();
                consoleWindowContainer.add(input).bottom().left().pad(-8, 15, 8, 15).growX();
                backContainer.setVisible(false);
                mobileToggleOffButton.setVisible(false);
                break;
            case DESKTOP:
                backContainer.setBackground(NO_BACKGROUND);
                if (consoleWindow.isOpen()) {
                    consoleWindow.close();
                }
                backContainer.setVisible(true);
                mobileChatButton.setVisible(false);

                mobileToggleOffButton.setVisible(false);
                container.clearChildren();

                container.add(newMessageAlert).left().top();
                container.row();
                container.add(scrollablePane).grow().pad(-25, 15, 12, 0).grow();
                container.row();
                container.add(input).bottom().left().pad(-8, 15, 8, 15).growX();
                break;
            case MOBILE:
                // MOBILE gives the panel a black backing and turns the toggle into a close button.
                // The top bar is rebuilt with tabs, fullscreen and close.
                backContainer.setBackground(BLACK_BACKGROUND);

                if (consoleWindow.isOpen()) {
                    consoleWindow.close();
                }
                topTable.clearChildren();
                topTable.add(tabPane);
                topTable.add().growX();
                topTable.add(fullscreenButton).padLeft(5);
                topTable.add(toggleButton).padLeft(5);
                toggleButton.setStyle(gameClient.getGraphicsEngine().getSkin().get("btn-close-window", ImageButton.ImageButtonStyle.class));

                container.clearChildren();

                container.add(newMessageAlert).left().top();
                container.row();
                container.add(scrollablePane).grow().pad(-25, 15, 12, 0).grow();
                container.row();
                container.add(input).bottom().left().pad(-6, 15, 6, 15).growX();

                break;
            case FREE:
                // FREE always counts as shown and moves everything into freeTable. The floor is
                // reset because the caller, not this class, places the console.
                hidden = false;
                if (consoleWindow.isOpen()) {
                    consoleWindow.close();
                }
                backContainer.setVisible(false);
                mobileChatButton.setVisible(false);
                newMessageAlert.setVisible(false);
                newMessageAlertTask.cancel();
                freeTopTable.clearChildren();
                freeTopTable.add(tabPane);
                freeTopTable.add().growX();
                freeContainer.clearChildren();
                freeContainer.add(newMessageAlert).left().top();
                freeContainer.row();
                freeContainer.add(scrollablePane).grow().pad(-25, 15, 12, 0).growX();
                freeContainer.row();
                freeContainer.add(input).bottom().left().pad(-8, 15, 8, 15).growX();
                gameClient.getGameUI().setFloorPosition(0);
                mobileToggleOffButton.setVisible(false);
                break;
            default:
                break;
        }
        resizeConsole(gameClient.getGraphicsEngine().getWidth(), gameClient.getGraphicsEngine().getHeight());
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            resizeConsole(gameClient.getGraphicsEngine().getWidth(), gameClient.getGraphicsEngine().getHeight());
        } else {
            mobileChatButton.setVisible(false);
            mobileToggleOffButton.setVisible(false);
        }
    }

    public WindowMode getWindowMode() {
        return windowMode;
    }

    public Table getFreeTable() {
        return freeTable;
    }

    public void enableWindowButtonOnDesktop(boolean enable) {
        enableWindowButtonOnDesktop = enable;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        exclamationMark.getColor().a = animation.animate(delta);
        if (fadeOutLabel) {
            mentionTable.getColor().a -= delta / 2;
            if (mentionTable.getColor().a <= 0) {
                fadeOutLabel = false;
            }
        }
    }
}
