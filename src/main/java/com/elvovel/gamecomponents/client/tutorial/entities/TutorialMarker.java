package com.elvovel.gamecomponents.client.tutorial.entities;

/**
 * Points the player at one registered object (a button, a window, a world object) while its stage
 * is active. A marker with a trigger also offers an OK button that fires it.
 */
public class TutorialMarker {
    private String objectId;
    private TutorialMarkerStyle style = TutorialMarkerStyle.ARROW;
    private String trigger;

    public TutorialMarker() {
    }

    public TutorialMarker(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public TutorialMarkerStyle getStyle() {
        return style;
    }

    public void setStyle(TutorialMarkerStyle style) {
        this.style = style == null ? TutorialMarkerStyle.ARROW : style;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    @Override
    public String toString() {
        return "TutorialMarker{" + objectId + ", " + style + (trigger != null ? ", " + trigger : "") + "}";
    }
}
