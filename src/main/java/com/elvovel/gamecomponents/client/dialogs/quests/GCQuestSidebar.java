/*
 * A non-modal window without a close button that draws the current quest into a content table
 * above a fixed row of three buttons. The content table is rebuilt from scratch on every setQuest
 * or refresh. The button actions are abstract, and subclasses get the current quest's helper URL
 * or id, or null when no quest is set. Visibility combines two separate flags, toggledOn and
 * disabled: the panel shows only when it is toggled on and not disabled.
 */
package com.elvovel.gamecomponents.client.dialogs.quests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * Small panel at the screen edge with the current quest: its name, description and objectives
 * (done ones in green), and buttons for help, skipping the quest and replaying the tutorials.
 * It can be toggled on and off, or disabled altogether.
 */
public abstract class GCQuestSidebar extends GCWindow {
    public static final int WIDTH = 260;
    public static final int HEIGHT = 300;

    private final Table content = new Table();
    private GCQuestListItem currentQuest;
    private boolean toggledOn = true;
    private boolean disabled;

    public GCQuestSidebar(H5ELayer layer) {
        super(layer, WIDTH, HEIGHT);
        setTitle("Quest");
        setCloseButtonEnabled(false);
        setModal(false);
        content.top().left();
        add(content).grow().top().left().row();
        Table buttons = new Table();
        // The lambdas read currentQuest when clicked, not when built, so buttons made once here
        // follow later setQuest calls.
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Help").withButtonListener(() -> onHelpButtonClick(currentQuest == null ? null : currentQuest.getHelperUrl())).build()).pad(2);
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Skip").withButtonListener(() -> onSkipQuestButtonClick(currentQuest == null ? null : currentQuest.getId())).build()).pad(2);
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Replay tutorials").withButtonListener(this::onReplayTutorialsButtonClick).build()).pad(2);
        add(buttons).right();
    }

    protected abstract void onHelpButtonClick(String helperUrl);

    protected abstract void onSkipQuestButtonClick(String currentQuestId);

    protected abstract void onReplayTutorialsButtonClick();

    public GCQuestListItem getCurrentQuest() {
        return currentQuest;
    }

    /**
     * Shows the quest, or "No active quest" for null.
     */
    public void setQuest(GCQuestListItem quest) {
        this.currentQuest = quest;
        refresh();
    }

    public void refresh() {
        // Clearing first is needed, or each refresh would add another copy of the quest below the
        // old one.
        content.clearChildren();
        H5ELayer layer = getLayer();
        if (currentQuest == null) {
            content.add(new H5ELabel("No active quest", layer)).left();
            return;
        }
        H5ELabel name = new H5ELabel(currentQuest.name, layer);
        name.setWrap(true);
        content.add(name).growX().left().row();
        H5ELabel description = new H5ELabel(currentQuest.getDescription(), layer);
        description.setWrap(true);
        description.setFontScale(0.75f);
        content.add(description).growX().left().padBottom(4).row();
        // Objectives appear in the map's iteration order, each marked "+ " when complete and "- "
        // when still open.
        for (GCQuestObjective objective : currentQuest.objectiveMap.values()) {
            H5ELabel label = new H5ELabel((objective.isComplete() ? "+ " : "- ") + objective.getProgressText(), layer);
            label.setWrap(true);
            label.setFontScale(0.75f);
            if (objective.isComplete()) label.setColor(Color.GREEN);
            content.add(label).growX().left().row();
        }
    }

    public boolean isToggledOn() {
        return toggledOn;
    }

    /**
     * Shows or hides the panel.
     */
    public void toggle() {
        toggledOn = !toggledOn;
        // Toggling while disabled still flips the flag but keeps the panel hidden. The flag then
        // decides whether it shows again after disableBar(false).
        setVisible(toggledOn && !disabled);
    }

    public void disableBar(boolean disable) {
        this.disabled = disable;
        // toggledOn is left as it is, so enabling again restores whatever toggle state the user
        // last chose.
        setVisible(toggledOn && !disable);
    }
}
