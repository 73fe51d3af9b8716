/*
 * Hosts four panels (quests, automatic controls, character switching and tutorial narrative) in a
 * click-through window pinned to the top right of the screen, with one panel shown at a time. Each
 * tab button clears the main area, saves that tab's index in ClientConfiguration, adds the panel
 * and opens it, and the constructor restores the saved index through loadLastTab. Active tutorial
 * stages arrive through a hook and can push monologue text into the narrative panel, which reveals
 * its button and switches to it. dismissNarrative hides that button again and falls back to
 * quests. On every resize the width and position are recomputed from the engine size.
 */
package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.gamecomponents.client.dialogs.quests.GCQuestSidebar;
import com.elvovel.gamecomponents.client.tutorial.TutorialController;
import com.elvovel.gamecomponents.client.tutorial.TutorialDialogData;
import com.elvovel.gamecomponents.client.tutorial.TutorialInfoDialogs;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarker;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMonologue;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;
import com.elvovel.gamecomponents.client.windows.GCTextTooltip;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.gui.map.MarkerMapControls;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.PopupService;
import com.elvovel.voidspace.shared.services.quests.QuestManagerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the quest sidebar controller that appears at the top right of the map
 */
@SuppressWarnings("WeakerAccess")
public class GCSidebarController extends GCWindow {
    
    /**
     * Upper bound only: updatePosition narrows the window to a third of the screen width when that
     * is smaller.
     */
    private static final int DEFAULT_WIDTH = 370;
    private static final int DEFAULT_HEIGHT = 300;

    private static final String DEFAULT_STYLE = "clear-window";
    private static final float DEFAULT_Y_PROPORTION = 0.95f; // Place it at 95% of screen height

    /**
     * True while the active tutorial stage has a marker on the sidebar dismiss button;
     * dismissNarrative clears it.
     */
    private boolean dismissHighlighted;

    private GCAIMapControls mapControls;
    /**
     * Minimum distance in pixels from the screen top to the window top. With 0, only the 5% margin
     * from DEFAULT_Y_PROPORTION applies.
     */
    private int maxHeightFromTop = 0;

    /**
     * Expanded or minimized visual state, flipped by toggle(); starts expanded.
     */
    private boolean toggledOn = true;

    /**
     * Only stored by disableBar and reported by isDisabled; no other code in this class reads it.
     */
    private boolean disabled = false;

    /**
     * Panels in the order quest (0), AI (1), character switch (2), narrative (3). The saved
     * last-tab setting is an index into this list, so changing the order of the adds changes which
     * panel a stored value restores.
     */
    private final List<GCWindow> tabs = new ArrayList<>();

    private final GCAIControls aiControls;
    private final H5ELayer layer;
    private final VoidspaceSimulator simulator;
    private final GameClient gameClient;
    private final GCQuestSidebar questSidebar;
    private final GCNarrativeSidebar narrativeSidebar;

    /**
     * While true, toggle() keeps the narrative button hidden even when the sidebar is expanded.
     */
    private boolean narrativeDismissed;

    private final GCCharcterSwitchSidebar charSwitchSidebar;
    private final Table topTabsLeft;
    private final ImageButton questButton;
    private final ImageButton aiButton;
    private final ImageButton charSwitchButton;
    private final ImageButton narrativeButton;
    private final Table topTabsRight;
    private final ImageButton minimizeButton;
    private final Table mainArea;

    public GCSidebarController(H5ELayer layer, VoidspaceSimulator simulator, GCAIControls aiControls) {
        super(layer, DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_STYLE);
        setStage(layer);
        setMovable(false);
        setPackOnOpen(false);
        setCloseButtonEnabled(false);
        setCloseable(false);
        setClickThrough(true);
        this.aiControls = aiControls;
        // Stops and handles every touch-down on the window so it does not reach actors behind it.
        // Returning false means this listener receives no later events for that touch.
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                event.handle();
                return false;
            }
        });

        this.layer = layer;
        this.simulator = simulator;
        this.gameClient = simulator.getGameClient();

        // Every tutorial stage that becomes active is routed to stageChange; the cast gives the
        // method reference its target type.
        Hooks.subscribe(TutorialController.HOOK_StageBecameActive, (Callable1Args<TutorialStage>) this::stageChange);

        questSidebar = new GCQuestSidebar(layer) {
            @Override
            protected void onHelpButtonClick(String helperUrl) {
                if (helperUrl != null) {
                    Gdx.net.openURI(helperUrl);
                }
            }
            
            @Override
            protected void onSkipQuestButtonClick(final String currentQuestId) {
                // Without a current quest there is nothing to skip, so no popup is shown.
                if (currentQuestId == null) return;

                PopupService popupService = gameClient.getService(PopupService.class);
                // "Yes" skips the quest through the service; "No" only dismisses the popup.
                popupService.createConfirmPopup("Skip quest?", Collections.singletonList("Are you sure you want to skip this quest?"), "Yes", "No",
                        () -> {
                            QuestManagerService questManagerService = gameClient.getService(QuestManagerService.class);
                            questManagerService.skipQuest(currentQuestId);
                        }, () -> {});
            }
            
            @Override
            protected void onReplayTutorialsButtonClick() {
                gameClient.getClientActions().resetTutorial();
            }
        };

        narrativeSidebar = new GCNarrativeSidebar(layer, this, simulator);
        // The narrative panel starts dismissed, so its button stays hidden until setNarrative
        // runs.
        narrativeDismissed = true;
        charSwitchSidebar = new GCCharcterSwitchSidebar(layer, this.gameClient);
        // First row, left cell: holds the tab buttons and grows horizontally, which pushes the
        // minimize button into the right cell.
        this.topTabsLeft = add(new Table(layer.getEngine().getSkin())).left().top().growX().getActor();
        topTabsLeft.align(Align.left);
        questButton = new ImageButton(layer.getEngine().getSkin(), "btn-quest");
        questButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                questButtonClicked();
                TooltipManager.getInstance().hideAll();
                event.handle();
            }
        });
        tabs.add(questSidebar);
        questButton.addListener(new GCTextTooltip("Quest objectives", layer.getEngine().getSkin()));

        aiButton = new ImageButton(layer.getEngine().getSkin(), "btn-ai");
        aiButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                aiButtonClicked();
                TooltipManager.getInstance().hideAll();
                event.handle();
            }
        });
        tabs.add(aiControls);
        aiButton.addListener(new GCTextTooltip("Automatic controls", layer.getEngine().getSkin()));

        charSwitchButton = new ImageButton(layer.getEngine().getSkin(), "btn-switch-char");
        charSwitchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                charSwitchButtonClicked();
                TooltipManager.getInstance().hideAll();
                event.handle();

            }
        });
        tabs.add(charSwitchSidebar);
        charSwitchButton.addListener(new GCTextTooltip("Switch Character", layer.getEngine().getSkin()));
        // Character switching is offered only outside single-player; toggle() reapplies the same
        // rule when expanding.
        charSwitchButton.setVisible(!gameClient.isSinglePlayer());

        narrativeButton = new ImageButton(layer.getEngine().getSkin(), "btn-notification");
        narrativeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                narrativeButtonClicked();
                TooltipManager.getInstance().hideAll();
                event.handle();
            }
        });

        tabs.add(narrativeSidebar);
        narrativeButton.setVisible(false);
        narrativeButton.addListener(new GCTextTooltip("Dialog", layer.getEngine().getSkin()));

        this.topTabsRight = add(new Table(layer.getEngine().getSkin())).right().top().growX().getActor();
        topTabsRight.align(Align.right);
        minimizeButton = new ImageButton(layer.getEngine().getSkin(), "btn-arrow-right");
        minimizeButton.align(Align.right);
        minimizeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                toggleButton();
                TooltipManager.getInstance().hideAll();
                event.handle();
            }
        });
        minimizeButton.addListener(new GCTextTooltip("Toggle sidebar", layer.getEngine().getSkin()));

        // On screen the order is narrative, quest, AI, character switch, which differs from the
        // index order in tabs.
        topTabsLeft.add(narrativeButton).pad(5).left();
        topTabsLeft.add(questButton).pad(5).left();
        topTabsLeft.add(aiButton).pad(5).left();
        topTabsLeft.add(charSwitchButton).pad(5).left();

        topTabsRight.add(minimizeButton).pad(5).right();
        minimizeButton.align(Align.right);


        // Starts the second row so the main area sits below both button tables.
        row();
        // Hits on this table itself return null, so only its children receive input.
        this.mainArea = add(new Table(layer.getEngine().getSkin()) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                Actor actor = super.hit(x, y, touchable);
                if (actor == this) {
                    return null;
                }
                return actor;
            }
        }).top().center().grow().colspan(2).padTop(10f).getActor();
        // The quest panel is the default content; loadLastTab may replace it a few lines below.
        mainArea.add(questSidebar).grow();
        open();

        // Click-through inner
        setTouchable(Touchable.childrenOnly);

        // Sizes and places the window against the current engine size before any resize event
        // arrives.
        positionOnResize();

        loadLastTab();
    }

    public boolean isDismissHighlighted() {
        return dismissHighlighted;
    }

    /**
     * Applies a newly active tutorial stage: it sets the dismiss highlight, shows any monologue in
     * the narrative tab with an optional icon, and opens the stage's info dialog if it names one.
     */
    private void stageChange(TutorialStage stage) {

        TutorialMonologue monologue = stage.getMonologue();
        boolean isDismissHighlighted = false;
        for (TutorialMarker marker : stage.getMarkers()) {
            // A single marker on the sidebar dismiss button is enough; the OR keeps the flag set
            // once one is found.
            isDismissHighlighted |= marker.getObjectId().equals("button:sidebar:dismiss");
        }
        // Stored even when the stage has no monologue, so such a stage still updates the
        // highlight.
        this.dismissHighlighted = isDismissHighlighted;
        if (monologue != null) {
            if (monologue.getIcon() == null) {
                setNarrative(monologue.getText(), null, isDismissHighlighted);
            } else {
                setNarrative(monologue.getText(), H5EIcon.fromSpriteType(layer, monologue.getIcon(), Scaling.fit, Align.center), isDismissHighlighted);
            }
        }
        TutorialDialogData dialogData = stage.getDialog();
        // A dialog opens only when both the dialog data and its id are present.
        if (dialogData != null && dialogData.dialogId != null)
            TutorialInfoDialogs.openDialog(layer, dialogData.dialogId, dialogData.trigger);
    }

    /**
     * Restores the panel whose index ClientConfiguration saved. For example, 1 shows the AI
     * controls and 3 shows the narrative panel. An index of 4 or more leaves the default quest
     * panel in place.
     */
    private void loadLastTab() {
        int lastTab = ClientConfiguration.getInstance().getSidebarLastTab();
        if (lastTab < tabs.size()) {
            toFront();
            this.mainArea.clearChildren();

            // The AI controls keep their own size anchored top-centre, while the other panels
            // stretch to fill the area; aiButtonClicked follows the same rule.
            if (tabs.get(lastTab) != aiControls) {
                mainArea.add(tabs.get(lastTab)).grow();
            } else {
                // Location of AIControls window specified, rather than just allowing it to stretch.
                mainArea.add(aiControls).top().center();
            }
            tabs.get(lastTab).open();
        }
    }

    private void questButtonClicked() {
        this.mainArea.clearChildren();
        // Records the index before switching, so the next construction of the sidebar restores
        // this tab.
        ClientConfiguration.getInstance().setLastSidebarTab(tabs.indexOf(questSidebar));
        mainArea.add(questSidebar).grow();
        questSidebar.open();
    }

    protected void aiButtonClicked() {
        this.mainArea.clearChildren();
        ClientConfiguration.getInstance().setLastSidebarTab(tabs.indexOf(aiControls));
        // Location of AIControls window specified, rather than just allowing it to stretch.
        mainArea.add(aiControls).top().center();
        aiControls.open();
    }

    private void narrativeButtonClicked() {
        toFront();
        this.mainArea.clearChildren();
        ClientConfiguration.getInstance().setLastSidebarTab(tabs.indexOf(narrativeSidebar));
        mainArea.add(narrativeSidebar).grow();
        narrativeSidebar.open();
    }

    private void charSwitchButtonClicked() {
        toFront();
        this.mainArea.clearChildren();
        ClientConfiguration.getInstance().setLastSidebarTab(tabs.indexOf(charSwitchSidebar));
        mainArea.add(charSwitchSidebar).grow();
        charSwitchSidebar.open();
    }

    public void dismissNarrative() {
        // Fires the tutorial trigger by default.
        dismissNarrative(true);
    }

    /**
     * Hides the narrative button, clears the dismiss highlight, returns to the quest tab and sends
     * the window behind its siblings. It fires the "window:sidebar:dismiss" tutorial trigger
     * unless the caller passes false.
     */
    public void dismissNarrative(boolean triggerTutorial) {
        this.narrativeButton.setVisible(false);
        narrativeDismissed = true;
        dismissHighlighted = false;
        // Switching to quests also overwrites the saved last tab with the quest index.
        questButtonClicked();
        toBack();
        if (triggerTutorial) {
            Tutorials.trigger("window:sidebar:dismiss");
        }
    }

    /**
     * Loads text and an optional icon into the narrative panel, reveals its button and switches to
     * that tab.
     */
    public void setNarrative(String text, H5EIcon image, boolean isDismissHighlighted){
        this.narrativeButton.setVisible(true);
        narrativeDismissed = false;
        narrativeSidebar.setText(text, image, isDismissHighlighted);
        // When minimized, this asks ClientConfiguration to toggle the sidebar before switching
        // tabs.
        if (!isToggledOn()) {
            toggleButton();
        }
        narrativeButtonClicked();
    }

    public void setMaxHeightFromTop(int max) {
        this.maxHeightFromTop = max;
    }
    
    void setMapControls(GCAIMapControls mapControls, MarkerMapControls markerMapControls) {
        aiControls.setMapControls(mapControls, markerMapControls);
    }

    /**
     * Example on a 1920×1080 screen with a height of 300 and maxHeightFromTop 0: width = min(370,
     * 640) = 370, distanceFromTop = max(54, 0) = 54, so x = 1550 and y = 1080 − 54 − 300 = 726. On
     * a 900-wide screen the integer division gives a width of 300.
     */
    public void updatePosition(int screenWidth, int screenHeight) {
        setWidth(UPMath.min(DEFAULT_WIDTH, screenWidth / 3));
        final float distanceFromTop = UPMath.max(screenHeight * (1 - DEFAULT_Y_PROPORTION), maxHeightFromTop);
        setPosition(screenWidth - getWidth(), screenHeight - distanceFromTop - getHeight());
        capLeft();
    }

    /**
     * Flips the setting in ClientConfiguration; the visual change is made by toggle(), which this
     * method does not call.
     */
    private void toggleButton() {
        ClientConfiguration.getInstance().toggleQuestSidebar();
    }

    /**
     * Flips the expanded state. Expanded shows the main area and the tab buttons, minimized hides
     * them, and the arrow style points right when expanded and left when minimized. The narrative
     * and character-switch buttons also keep their own visibility conditions.
     */
    public void toggle() {
        toggledOn = !toggledOn;
        final String buttonStyle;
        if (toggledOn) {
            buttonStyle = "btn-arrow-right";
        } else {
            buttonStyle = "btn-arrow-left";
        }
        this.minimizeButton.setStyle(layer.getEngine().getSkin().get(buttonStyle, ImageButton.ImageButtonStyle.class));
        this.mainArea.setVisible(toggledOn);
        this.questButton.setVisible(toggledOn);
        this.aiButton.setVisible(toggledOn);
        this.narrativeButton.setVisible(toggledOn && !narrativeDismissed);
        this.charSwitchButton.setVisible(toggledOn && !gameClient.isSinglePlayer());
    }

    public boolean isToggledOn() {
        return toggledOn;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public void refresh() {
        // Forwards the refresh to the quest panel only.
        if (questSidebar != null) questSidebar.refresh();
    }

    public void disableBar(boolean disabled) {
        this.disabled = disabled;
    }
    /**
     * There are times when you need direct access to the quest sidebar.
     * @return The private field questSidebar.
     */
    public GCQuestSidebar getQuestSidebar() {
        return questSidebar;
    }

    public GCAIControls getAiControls() {
        return aiControls;
    }

    public GCNarrativeSidebar getNarrativeSidebar() {
        return narrativeSidebar;

    }

    @Override
    protected void positionOnResize() {
        super.positionOnResize();
        updatePosition(layer.getEngine().getWidth(), layer.getEngine().getHeight());
    }
}
