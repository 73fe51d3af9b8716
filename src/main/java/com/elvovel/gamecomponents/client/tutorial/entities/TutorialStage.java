package com.elvovel.gamecomponents.client.tutorial.entities;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.gamecomponents.client.tutorial.TutorialDialogData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One step of a tutorial. It is done when any of its objectives is triggered, or when one of its
 * checkers finds the step already done (e.g. the item is already built). Then the stages listed
 * in nextStages become active.
 */
public class TutorialStage {
    private String id;
    private int priority;
    private boolean activeByDefault;
    private final List<String> objectives = new ArrayList<>();
    private final List<TutorialMarker> markers = new ArrayList<>();
    private final List<String> nextStages = new ArrayList<>();
    /**
     * Checkers by the id of the object they are given; an id may have several.
     */
    private final Map<String, List<ReturningCallable1Args<?, ?>>> checkers = new LinkedHashMap<>();
    private TutorialMonologue monologue;
    private TutorialDialogData dialog;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isActiveByDefault() {
        return activeByDefault;
    }

    public void setActiveByDefault(boolean activeByDefault) {
        this.activeByDefault = activeByDefault;
    }

    public List<String> getObjectives() {
        return objectives;
    }

    public void addObjective(String objective) {
        objectives.add(objective);
    }

    /**
     * Copies the list.
     */
    public void setObjectives(List<String> objectives) {
        this.objectives.clear();
        if (objectives != null) this.objectives.addAll(objectives);
    }

    /**
     * The live list; adding to it adds markers.
     */
    public List<TutorialMarker> getMarkers() {
        return markers;
    }

    public void addMarkers(Collection<TutorialMarker> markers) {
        this.markers.addAll(markers);
    }

    /**
     * The live list of the ids of the stages that follow this one.
     */
    public List<String> getNextStages() {
        return nextStages;
    }

    /**
     * Copies the list, so an immutable list may be passed.
     */
    public void setNextStages(List<String> nextStages) {
        this.nextStages.clear();
        if (nextStages != null) this.nextStages.addAll(nextStages);
    }

    public void addChecker(String id, ReturningCallable1Args<?, ?> checker) {
        checkers.computeIfAbsent(id, k -> new ArrayList<>()).add(checker);
    }

    public Map<String, List<ReturningCallable1Args<?, ?>>> getCheckers() {
        return checkers;
    }

    public TutorialMonologue getMonologue() {
        return monologue;
    }

    public void setMonologue(TutorialMonologue monologue) {
        this.monologue = monologue;
    }

    public TutorialDialogData getDialog() {
        return dialog;
    }

    public void setInfoDialog(TutorialDialogData dialog) {
        this.dialog = dialog;
    }

    public boolean hasObjective(String code) {
        return objectives.contains(code);
    }

    @Override
    public String toString() {
        return "TutorialStage{" + id + ", objectives=" + objectives + ", next=" + nextStages + "}";
    }
}
