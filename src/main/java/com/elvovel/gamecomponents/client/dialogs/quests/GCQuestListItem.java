/*
 * List row for one quest: a centred name label above a level gauge that shows objectives completed
 * out of the total. The constructor normalises missing input to an empty name, a default
 * description and the Incomplete state. It then copies the objective map and builds the widgets.
 * updateCompletion counts the completed objectives, updates the gauge and raises the state to
 * Complete once every objective is done. questCompletion and helperUrl are only stored for callers
 * to read.
 */
package com.elvovel.gamecomponents.client.dialogs.quests;

import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.elements.GCLevelGauge;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.LinkedHashMap;
import java.util.Map;

public class GCQuestListItem extends GCListItem {

    private static final String DEFAULT_DESCRIPTION = "No description";

    private GCLevelGauge progressBar;

    H5ELayer layer;
    protected final String id;
    protected final String name;
    protected final String description;
    protected QuestState questState;
    /**
     * LinkedHashMap keeps objectives in the iteration order of the map passed in. Because the
     * entries are copied, later changes to the caller's map do not change this row.
     */
    protected Map<String, GCQuestObjective> objectiveMap = new LinkedHashMap<>();
    protected GCListItemActionHandler<GCQuestListItem> actionHandler;
    private final int questCompletion;
    protected String helperUrl;

    GCQuestListItem(H5ELayer layer, GCListItemActionHandler<GCQuestListItem> actionHandler, String id, String name, String description, Map<String, GCQuestObjective> objectiveMap, QuestState questState, int questCompletion, String helperUrl) {
        super(layer, actionHandler);
        this.layer = layer;
        this.id = id;
        // A null name becomes an empty label. A null or empty description becomes "No
        // description".
        this.name = name == null ? "" : name;
        this.description = (description == null || description.isEmpty()) ? DEFAULT_DESCRIPTION : description;
        // putAll throws NullPointerException if the objective map passed in is null.
        this.objectiveMap.putAll(objectiveMap);
        this.questState = questState == null ? QuestState.Incomplete : questState;
        this.actionHandler = actionHandler;
        this.questCompletion = questCompletion;
        this.helperUrl = helperUrl;
        // Runs last because it reads name and objectiveMap, and its completion update may
        // overwrite questState.
        initializeGraphics();
    }

    private void initializeGraphics() {
        H5ELabel nameLabel = add(new GCLabel(layer)).left().growX().padLeft(5).height(20).getActor();
        nameLabel.setText(name);
        nameLabel.setAlignment(Align.center);
        nameLabel.setFontScale(0.6f);

        progressBar = new GCLevelGauge(layer);
        row();
        add(progressBar).growX();
        // The value 0 and the label "0 / n" are placeholders that updateCompletion replaces
        // straight away.
        progressBar.setValue(0);
        final int numObjectives = objectiveMap.size();
        progressBar.setRange(numObjectives, 1);
        progressBar.setLabel("0 / " + numObjectives);
        updateCompletion();
    }

    private void updateCompletion() {
        int numObjectivesCompleted = 0;
        final int numObjectives = objectiveMap.size();
        for (GCQuestObjective objective : objectiveMap.values())
            if (objective.isComplete())
                numObjectivesCompleted++;
        progressBar.setValue(numObjectivesCompleted);
        progressBar.setLabel(numObjectivesCompleted + " / " + numObjectives);
        // Example: with 3 objectives and 2 complete, the gauge shows "2 / 3" and the state stays
        // as it is. With an empty map, both counts are 0, so the quest is marked Complete
        // immediately. This method only raises the state, so a Skipped or Abandoned quest whose
        // objectives are all done also becomes Complete.
        if (numObjectivesCompleted == numObjectives) {
            questState = QuestState.Complete;
        }
    }

    /**
     * True when the state was passed in as Complete, or when updateCompletion found every
     * objective complete.
     */
    public boolean isComplete() {
        return questState == QuestState.Complete;
    }

    public String getDescription() {
        return description;
    }

    public QuestState getQuestState() {
        return questState;
    }

    /**
     * Stored exactly as given. It is independent of the objective count shown in the gauge.
     */
    public int getQuestCompletion() {
        return questCompletion;
    }

    public String getId() {
        return id;
    }

    public String getHelperUrl() {
        return this.helperUrl;
    }
}
