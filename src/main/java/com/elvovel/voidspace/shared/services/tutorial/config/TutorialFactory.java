package com.elvovel.voidspace.shared.services.tutorial.config;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.gamecomponents.client.tutorial.TutorialConfig;
import com.elvovel.gamecomponents.client.tutorial.TutorialDialogData;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarker;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarkerStyle;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMonologue;
import com.elvovel.gamecomponents.client.tutorial.entities.TutorialStage;

import java.util.List;
import java.util.Stack;

/**
 * Helper class to construct instances of TutorialStage
 */
public class TutorialFactory {
    /**
     * Cached lists of the current stage. They are filled lazily from it and repointed by
     * pushNextStage and popStage, so each add lands on the top stage.
     */
    private List<TutorialMarker> markers;
    private List<String> nextStages;

    /**
     * The root stage stays at the bottom, and every with* call writes to the stage on top.
     */
    private final Stack<TutorialStage> stageStack = new Stack<>();
    private final TutorialStage stage;
    private final List<TutorialStage> stages;

    private TutorialFactory(TutorialConfig config, String id, boolean activeByDefault) {
        stage = new TutorialStage();
        stage.setId(id);
        stage.setActiveByDefault(activeByDefault);

        // This is the config's own stage list. Follow-up stages are appended to it as they are
        // pushed, and the root only in build.
        stages = config.getTutorialStages();

        stageStack.push(stage);
    }

    /**
     * Creates a new TutorialFactory with a stage with specified id that is not active by default
     */
    public static TutorialFactory makeStage(TutorialConfig parentConfig, String id) {
        return makeStage(parentConfig, id, false);
    }

    public static TutorialFactory makeStage(TutorialConfig parentConfig, String id, boolean activeByDefault) {
        return new TutorialFactory(parentConfig, id, activeByDefault);
    }

    /**
     * Objective that should be done for this stage to progress
     */
    public TutorialFactory withObjective(String objective) {
        stageStack.peek().addObjective(objective);
        return this;
    }

    /**
     * Marks specified object with default marker style, `arrow`.
     *
     * @param objectId Object to mark
     */
    public TutorialFactory withMarker(String objectId) {
        return withMarker(objectId, TutorialMarkerStyle.ARROW);
    }

    /**
     * Marks specified object with specified marker style
     */
    public TutorialFactory withMarker(String objectId, TutorialMarkerStyle style) {
        TutorialMarker marker = new TutorialMarker(objectId);
        marker.setStyle(style);

        if (markers == null) {
            markers = stageStack.peek().getMarkers();
        }

        markers.add(marker);
        return this;
    }

    /**
     * Creates a follow-up stage, links it as the next stage of the current one and makes it the current stage.
     * Its id is the root stage id followed by the number of stages already in the tutorial.
     */
    public TutorialFactory pushNextStage() {
        if (nextStages == null) {
            nextStages = stageStack.peek().getNextStages();
        }

        // The id uses the list size before nextStage is added, so this link and the id set below
        // match. For example, root "crowbar" with 3 stages already listed gives "crowbar3".
        nextStages.add(stage.getId() + stages.size());

        TutorialStage nextStage = new TutorialStage();
        nextStage.setId(stage.getId() + stages.size());
        // Moving this add above either id line would make the link and the id differ by one.
        stages.add(nextStage);

        stageStack.push(nextStage);

        // Repoint the caches so later markers and links go to the new stage, not the one it
        // follows.
        nextStages = nextStage.getNextStages();
        markers = nextStage.getMarkers();

        return this;
    }

    /**
     * Add service getter that will check the service state to verify the tutorial is completed.
     * Ignored if either the id or the callable is null.
     */
    public TutorialFactory withChecker(String id, ReturningCallable1Args<?, ?> callable) {
        if (id != null && callable != null) {
            stageStack.peek().addChecker(id, callable);
        }
        return this;
    }

    /**
     * Specify monologue that should be shown to user; also specify the image file (icon)
     * that should be displayed next to the text
     *
     * @param text Monologue text
     * @param icon Uri to the icon
     */
    public TutorialFactory withMonologue(String text, String icon) {
        if (text != null) {
            TutorialMonologue monologue = new TutorialMonologue(text, icon);
            stageStack.peek().setMonologue(monologue);
        }
        return this;
    }

    /**
     * Attaches an info dialog to the current stage; a non-null trigger is also added as an objective.
     * Ignored if the dialog id is null.
     */
    public TutorialFactory withInfoDialog(String dialogId, String trigger) {
        if (dialogId != null) {
            TutorialStage stage = stageStack.peek();
            stage.setInfoDialog(new TutorialDialogData(dialogId, trigger));

            if (trigger != null) {
                stage.addObjective(trigger);
            }
        }
        return this;
    }

    /**
     * Saves stage to the tutorial
     */
    public TutorialStage build() {
        // Follow-ups were appended during pushNextStage, so the root ends up after them in the
        // list.
        stages.add(stage);
        return stage;
    }

    public TutorialFactory popStage() {
        // Popping the root empties the stack, and the peek below then throws EmptyStackException.
        stageStack.pop();

        nextStages = stageStack.peek().getNextStages();
        markers = stageStack.peek().getMarkers();

        return this;
    }

}
