package com.elvovel.voidspace.shared.services.tutorial.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One stage of a json tutorial as parsed, before JsonTutorialParser links the stages: its
 * objectives, markers, child stage ids, and its place in the tree (parent, nesting level and
 * index among its siblings).
 */
public class TutorialStageConfig {
    private String id;
    private final List<String> objectives = new ArrayList<>();
    private boolean activeDefault;
    private List<TutorialMarkerConfig> markers = new ArrayList<>();
    private List<String> nextStages = new ArrayList<>();
    private TutorialStageConfig parent;
    private int level;
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The live list: callers add objectives to it directly.
     */
    public List<String> getObjectives() {
        return objectives;
    }

    public void addObjective(String objective) {
        objectives.add(objective);
    }

    public boolean isActiveDefault() {
        return activeDefault;
    }

    public void setActiveDefault(boolean activeDefault) {
        this.activeDefault = activeDefault;
    }

    public List<TutorialMarkerConfig> getMarkers() {
        return markers;
    }

    public void setMarkers(List<TutorialMarkerConfig> markers) {
        this.markers = markers;
    }

    public List<String> getNextStages() {
        return nextStages;
    }

    public void setNextStages(List<String> nextStages) {
        this.nextStages = nextStages;
    }

    public TutorialStageConfig getParent() {
        return parent;
    }

    public void setParent(TutorialStageConfig parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
