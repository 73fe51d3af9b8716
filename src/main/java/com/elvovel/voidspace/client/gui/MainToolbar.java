/*
 * Builds the main toolbar as one row of square icon buttons, each made by addButton from a sprite
 * key, a click callback and a tooltip. The two docking buttons share one stacked cell and are
 * registered with the tutorial system. In single-player the invention, quest, currency, shop and
 * group buttons are tinted grey and only show a system message, while in multiplayer they open the
 * matching dialogs through the client actions. After construction, a runnable posted to the
 * application thread registers the same dialogs as radial pie-menu actions.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.windows.GCTextTooltip;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.H5EStack;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;

public class MainToolbar extends Table {
    /**
     * Every key is resolved through the resource manager's getSpriteType in addButton, and several
     * keys point at the same image file.
     */
    private static final String BASE_PATH = "images/GUI/ui2/button-bar-buttons/";
    public static final String BTN_UNSET_KEY = BASE_PATH + "help1.png";
    public static final String BTN_HELP_KEY = BASE_PATH + "help1.png";
    public static final String BTN_BUILD_MODE_KEY = BASE_PATH + "help1.png";
    public static final String BTN_ANCHOR_MODE_ON_KEY = BASE_PATH + "anchor1-active.png";
    public static final String BTN_ANCHOR_MODE_OFF_KEY = BASE_PATH + "anchor1-inactive.png";
    public static final String BTN_INVENTION_KEY = BASE_PATH + "invention1.png";
    public static final String BTN_NEW_GROUP_KEY = BASE_PATH + "group1.png";
    public static final String BTN_VIEW_GROUP_KEY = BASE_PATH + "group1.png";
    public static final String BTN_QUEST_LOG_KEY = BASE_PATH + "quests1.png";
    public static final String BTN_CURRENCY_MANAGER_KEY = BASE_PATH + "coins1.png";
    public static final String BTN_PRODUCT_DIALOG_KEY = BASE_PATH + "product-store1.png";
    public static final String BTN_SHIP_EQUIPMENT_KEY = BASE_PATH + "ship-equipment1.png";
    public static final String BTN_CHARACTER_EQUIPMENT_KEY = BASE_PATH + "suit-equipment1.png";
    public static final String BTN_TOGGLE_ROTATION_MODE_KEY = BASE_PATH + "rotation-mode1.png";
    public static final String BTN_CLOSE_ALL_WINDOWS_KEY = BASE_PATH + "quests1.png";
    public static final String BTN_GAUGES_DIALOG_KEY = "images/GUI/ui2/minimap-buttons/zoom-in1.png";

    /**
     * Padding applied to every button cell; both are zero, so buttons sit edge to edge.
     */
    public static final int PAD_LEFT = 0;
    public static final int PAD_TOP = 0;
    private final GameClient gameClient;
    private final UILayer layer;
    private final BitmapFont font;

    /**
     * Edge length used for every button cell, including the stacked anchor cell.
     */
    private final float buttonSize;

    // Buttons to notify the tutorial system
    private final H5EButton btnAnchorModeOn;
    /**
     * Starts visible, while btnAnchorModeOn is hidden below.
     */
    private final H5EButton btnAnchorModeOff;
    private final H5EButton btnInvention;

    /**
     * layer, font and buttonSize must be assigned before the first addButton call, because
     * addButton reads all three.
     */
    public MainToolbar(final GameClient gameClient, float buttonSize) {
        this.gameClient = gameClient;
        layer = gameClient.getGraphicsEngine().getUILayer();
        font = layer.getEngine().getSkin().getFont("default");
        this.buttonSize = buttonSize;

        // Both anchor buttons fire this same action, so which one is visible changes only the icon
        // shown, not what a click does.
        Callable0Args fireAnchor = () -> gameClient.getClientActions().onAnchorButtonClicked();

        // The stack takes the first cell of the row, and both anchor buttons are layered inside
        // it, each wrapped in its own Table by addButton, so they occupy the same spot.
        H5EStack anchorStack = add(new H5EStack()).size(buttonSize).padTop(PAD_TOP).padLeft(PAD_LEFT).getActor();
        btnAnchorModeOn = addButton(anchorStack, BTN_ANCHOR_MODE_ON_KEY, fireAnchor, "Docking mode on");
        btnAnchorModeOff = addButton(anchorStack, BTN_ANCHOR_MODE_OFF_KEY, fireAnchor, "Docking mode off");
        btnAnchorModeOn.setVisible(false); // Only one button should be visible at a time

        Tutorials.registerObject("button:toolbar:anchor:on", btnAnchorModeOff); // these are swapped on purpose: "on" means it's now ON, which means that it was "off" before - and vice versa
        Tutorials.registerObject("button:toolbar:anchor:off", btnAnchorModeOn);

        // Registers the whole toolbar under "main-toolbar" as a checker object, separate from the
        // per-button registrations.
        Tutorials.registerCheckerObject("main-toolbar", this);

        // btnInvention is final, so both branches must assign it; the single-player branch keeps
        // the same buttons and tooltips so the layout matches multiplayer.
        if (gameClient.isSinglePlayer()) {
            btnInvention = addButton(BTN_INVENTION_KEY, () -> {
                gameClient.showSystemMessage("The invention system is not available in this game mode");
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "Inventions (O)");
            H5EButton btnQuests = addButton(BTN_QUEST_LOG_KEY, () -> {
                gameClient.showSystemMessage("Quests are not available in this game mode");
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "Quests");
            H5EButton btnCurrency = addButton(BTN_CURRENCY_MANAGER_KEY, () -> {
                gameClient.showSystemMessage("Currency management not available in this game mode");
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "Currencies");
            H5EButton btnPurchase = addButton(BTN_PRODUCT_DIALOG_KEY, () -> {
                gameClient.showSystemMessage("Product Store not available in this game mode");
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "Shop");
            H5EButton btnNewGroup = addButton(BTN_VIEW_GROUP_KEY, () -> {
                gameClient.showSystemMessage("Groups are not available in this game mode");
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "View Groups");

            // Grey tint marks these five buttons as unavailable; they stay clickable and only show
            // the message.
            btnInvention.setColor(Color.GRAY);
            btnNewGroup.setColor(Color.GRAY);
            btnQuests.setColor(Color.GRAY);
            btnCurrency.setColor(Color.GRAY);
            btnPurchase.setColor(Color.GRAY);

        } else {
            btnInvention = addButton(BTN_INVENTION_KEY, () -> {
                gameClient.getClientActions().openInventionDialog();
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "Inventions (O)");
            // The tutorial key is set as the user object before the one-argument registerObject
            // call, whereas the anchor buttons pass their keys explicitly.
            btnInvention.setUserObject("button:toolbar:invention");
            Tutorials.registerObject(btnInvention);

            addButton(BTN_QUEST_LOG_KEY, () -> {
                gameClient.getClientActions().openQuestManager();
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "Quests");
            addButton(BTN_CURRENCY_MANAGER_KEY, () -> {
                gameClient.getClientActions().openCurrencyManager();
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "Currencies");
            addButton(BTN_PRODUCT_DIALOG_KEY, () -> {
                gameClient.getClientActions().openStoreDialog();
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "Shop");
            addButton(BTN_NEW_GROUP_KEY, () -> {
                gameClient.getClientActions().openSocialDialog();
                // Prevent stuck tooltips
                TooltipManager.getInstance().hideAll();
            }, "View groups");
        }
        // Added in both modes, so it is always the last button in the row.
        addButton(BTN_TOGGLE_ROTATION_MODE_KEY, () -> {
            ClientConfiguration.getInstance().toggleViewportRotation();
            // Prevent stuck tooltips
            TooltipManager.getInstance().hideAll();
        }, "Rotate view on/off");

        // Runs after every cell is added, so the toolbar width equals the summed preferred widths
        // of all buttons and paddings.
        setWidth(getPrefWidth());

        // postRunnable runs this on the application thread on a later loop iteration, so the game
        // UI's pie menu is looked up after this constructor returns; the trailing integer is the
        // slot index 0 to 5, and the invention entry uses the overload that also takes a banner
        // image.
        Gdx.app.postRunnable(() -> {
            gameClient.getGameUI().pieMenu.registerAction(
                    gameClient.getClientActions()::openSocialDialog, BTN_NEW_GROUP_KEY, "Group manager text", 0);
            gameClient.getGameUI().pieMenu.registerAction(
                    gameClient.getClientActions()::openStoreDialog, BTN_PRODUCT_DIALOG_KEY, "Store text", 1);
            gameClient.getGameUI().pieMenu.registerAction(
                    gameClient.getClientActions()::openInventionDialog, BTN_INVENTION_KEY, "Invention dialog text", "gamepad/radial-menu-banner-invention1.png", 2);
            gameClient.getGameUI().pieMenu.registerAction(
                    gameClient.getClientActions()::openSchematicViewerDialog, "GUI/ui2/button-bar-buttons/inventory1.png", "Equipment text", 4);
            gameClient.getGameUI().pieMenu.registerAction(
                    gameClient.getClientActions()::openQuestManager, BTN_QUEST_LOG_KEY, "Quest manager text", 5);
            gameClient.getGameUI().pieMenu.registerAction(
                    gameClient.getClientActions()::openGaugesDialog, "GUI/ui2/button-graph1-normal", "Gauges window", 3);
        });
    }

    private GroupManagementUI getGroupManagementUI() {
        return gameClient.getGameUI().groupManagementUI;
    }

    /**
     * Passing a null stack makes the button a new cell at the end of this toolbar row.
     */
    private H5EButton addButton(String spriteTypeKey, Callable0Args callable, String tooltipText) {
        return addButton(null, spriteTypeKey, callable, tooltipText);
    }

    /**
     * Looks up the sprite, builds a button style from its texture region and the default font,
     * then places the button either directly in this row or wrapped in a one-cell Table inside the
     * given stack. A null callable or null tooltip skips that listener; the cast requires the
     * resource manager to return an H5ESpriteType for the key.
     */
    private H5EButton addButton(H5EStack stack, String spriteTypeKey, Callable0Args callable, String tooltipText) {
        H5ESpriteType spriteType = (H5ESpriteType) gameClient.getGraphicsEngine().getResourceManager().getSpriteType(spriteTypeKey);
        ImageTextButton.ImageTextButtonStyle buttonStyle = StyleFactory.createButtonStyle(spriteType.getTextureRegion(), font);
        H5EButton btn = new H5EButton(layer, buttonStyle);
        if (stack == null) {
            add(btn).size(buttonSize).padTop(PAD_TOP).padLeft(PAD_LEFT);
        } else {
            Table buttonTable = new Table();
            buttonTable.add(btn).size(buttonSize).padTop(PAD_TOP).padLeft(PAD_LEFT);
            stack.add(buttonTable);
        }
        if (callable != null)
            btn.addButtonListener(callable);
        if (tooltipText != null)
            btn.addListener(new GCTextTooltip(tooltipText, layer.getEngine().getSkin()));
        return btn;
    }

    public void updateGraphic() {
    }

    private UPAspectReference getGroupReference() {
        return null;
    }

    /**
     * Outside callers reach the stacked anchor buttons through these; within this class their
     * visibility is set only once in the constructor.
     */
    public H5EButton getBtnAnchorModeOn() {
        return btnAnchorModeOn;
    }

    public H5EButton getBtnAnchorModeOff() {
        return btnAnchorModeOff;
    }

    /**
     * Never null after construction, since both constructor branches assign it.
     */
    public H5EButton getBtnInventions() {
        return btnInvention;
    }

}
