/*
 * A quest log window. addQuest creates one list item per quest, kept both in the quests list and
 * in the on-screen GCList, and selecting an item fills the details table through the handler. Set
 * active records activeQuestId, tells questManagement and calls refresh, which picks the sidebar
 * quest from getActiveQuests and prefers a match on that id. clearQuests empties the items and
 * details but keeps activeQuestId.
 */
package com.elvovel.gamecomponents.client.dialogs.quests;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EScrollablePane;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Quest log: the list of quests on the left, the selected quest's description and objectives on
 * the right with buttons to make it the active quest or skip it. The first incomplete quest (or
 * the one made active) is shown in the quest sidebar.
 */
public class GCQuestManager extends GCWindow {
    private final QuestManagementCapable questManagement;
    private final GCQuestSidebar sidebar;
    private final GCList<GCQuestListItem> questList;
    private final Table details = new Table();
    /**
     * The same items as those in questList, in the order added; getActiveQuests and refresh read
     * this list.
     */
    private final List<GCQuestListItem> quests = new ArrayList<>();
    /**
     * The id chosen with Set active, null until then. refresh falls back to the first active quest
     * when none of them matches.
     */
    private String activeQuestId;
    /**
     * Shared by every list item; a change in selection rebuilds the details pane.
     */
    private final GCListItemActionHandler<GCQuestListItem> handler = new GCListItemActionHandler<GCQuestListItem>() {
        @Override
        protected void onSelectionUpdate(GCQuestListItem newItemSelection) {
            showDetails(newItemSelection);
        }
    };

    public GCQuestManager(QuestManagementCapable questManagement, H5ELayer layer, int width, int height, GCQuestSidebar sidebar) {
        super(layer, width, height);
        this.questManagement = questManagement;
        this.sidebar = sidebar;
        setTitle("Quests");
        questList = new GCList<>(layer, 1, true);
        H5EScrollablePane pane = new H5EScrollablePane(layer);
        pane.add(questList).grow().top();
        // The list column takes 40% of the window width, and the details take the rest.
        add(pane).width(width * 0.4f).growY().top();
        details.top().left();
        add(details).grow().top().left().pad(5);
    }

    public List<GCQuestListItem> getActiveQuests() {
        List<GCQuestListItem> active = new ArrayList<>();
        // A quest counts as active only if it is not complete and its state is Incomplete.
        for (GCQuestListItem quest : quests) if (!quest.isComplete() && quest.getQuestState() == QuestState.Incomplete) active.add(quest);
        return active;
    }

    public void clearQuests() {
        quests.clear();
        questList.clearChildren();
        details.clearChildren();
    }

    public void addQuest(String id, String name, String description, Map<String, GCQuestObjective> objectives, QuestState state, int completion, String helperUrl) {
        GCQuestListItem item = new GCQuestListItem(layer, handler, id, name, description, objectives, state, completion, helperUrl);
        quests.add(item);
        questList.addItem(item);
    }

    /**
     * Shows the active quest in the sidebar: the one chosen, else the first incomplete one.
     */
    public void refresh() {
        GCQuestListItem shown = null;
        for (GCQuestListItem quest : getActiveQuests()) {
            // Takes the first active quest, then replaces it with any later one whose id matches.
            // For example, with active quests A, B and C and activeQuestId B it shows B; with an
            // unknown id it shows A; with no active quests it shows null.
            if (shown == null || quest.getId().equals(activeQuestId)) shown = quest;
        }
        // The sidebar is optional.
        if (sidebar != null) sidebar.setQuest(shown);
    }

    private void showDetails(GCQuestListItem quest) {
        details.clearChildren();
        // A null selection leaves the details pane empty.
        if (quest == null) return;
        H5ELabel name = new H5ELabel(quest.name, layer);
        details.add(name).left().row();
        H5ELabel description = new H5ELabel(quest.getDescription(), layer);
        description.setWrap(true);
        details.add(description).growX().left().padBottom(8).row();
        for (GCQuestObjective objective : quest.objectiveMap.values()) {
            // "+ " marks a completed objective and "- " an open one.
            H5ELabel label = new H5ELabel((objective.isComplete() ? "+ " : "- ") + objective.getProgressText(), layer);
            label.setWrap(true);
            details.add(label).growX().left().row();
        }
        // Completed quests get no buttons.
        if (!quest.isComplete()) {
            Table buttons = new Table();
            buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Set active").withButtonListener(() -> {
                activeQuestId = quest.getId();
                questManagement.markActive(quest.getId());
                refresh();
            }).build()).pad(2);
            // Skip only tells questManagement; this window's list is not changed here.
            buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Skip").withButtonListener(() -> questManagement.skipQuest(quest.getId())).build()).pad(2);
            details.add(buttons).left().padTop(8);
        }
    }
}
