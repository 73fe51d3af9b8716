package com.elvovel.voidspace.shared.services.tutorial.config;

import com.elvovel.gamecomponents.client.tutorial.entities.TutorialMarkerStyle;

/**
 * One marker of a json tutorial stage: the object it points at, its text, an optional icon and
 * style, and whether it carries an OK button that completes the stage.
 */
public class TutorialMarkerConfig {
    private String objectId;
    private String description;
    private String icon;
    private boolean hasOkButton;
    private TutorialMarkerStyle style = TutorialMarkerStyle.ARROW;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean hasOkButton() {
        return hasOkButton;
    }

    public void setHasOkButton(boolean hasOkButton) {
        this.hasOkButton = hasOkButton;
    }

    public TutorialMarkerStyle getStyle() {
        return style;
    }

    public void setStyle(TutorialMarkerStyle style) {
        this.style = style;
    }
}
