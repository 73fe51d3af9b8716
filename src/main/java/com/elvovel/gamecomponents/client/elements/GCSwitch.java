/*
 * A checkable button whose label follows its checked state, starting as OFF. The text is refreshed
 * from change events after clicks and also from the overridden setChecked, so setting the state in
 * code updates it too.
 */
package com.elvovel.gamecomponents.client.elements;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;

/**
 * An on/off switch: a checkable button saying {@value #ON_TEXT} or {@value #OFF_TEXT}.
 */
public class GCSwitch extends H5EButton {

    public static final String STYLE = "switch";
    public static final String ON_TEXT = "ON";
    public static final String OFF_TEXT = "OFF";

    public GCSwitch(H5ELayer layer) {
        super(OFF_TEXT, layer, STYLE);
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateText();
            }
        });
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(isChecked);
        // This runs after the super call, so isChecked already reports the new state.
        updateText();
    }

    private void updateText() {
        setText(isChecked() ? ON_TEXT : OFF_TEXT);
    }
}
