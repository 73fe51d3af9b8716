package com.elvovel.html5engine.client.framework.uicomponents;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ETextTooltip;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageTextButton of a layer, styled from the engine's skin. Button listeners run whenever its
 * checked state changes: a click (by pointer, key binding or click()) or setChecked, unless
 * changed through setCheckedWithoutEvent; checked listeners when it becomes checked.
 */
public class H5EButton extends ImageTextButton {

    private final H5ELayer layer;
    private final List<Callable0Args> buttonListeners = new ArrayList<>();
    private final List<Callable0Args> checkedListeners = new ArrayList<>();
    private boolean programmaticChangeEvents = true;

    public H5EButton(String text, H5ELayer layer) {
        this(text, layer, layer.getEngine().getSkin().get(ImageTextButtonStyle.class));
    }

    public H5EButton(String text, H5ELayer layer, String styleName) {
        this(text, layer, layer.getEngine().getSkin().get(styleName, ImageTextButtonStyle.class));
    }

    public H5EButton(H5ELayer layer, ImageTextButtonStyle style) {
        this("", layer, style);
    }

    public H5EButton(String text, H5ELayer layer, ImageTextButtonStyle style) {
        super(text, style);
        this.layer = layer;
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (actor != H5EButton.this)
                    return;
                H5EButton.this.layer.invalidateBuffer();
                for (Callable0Args listener : new ArrayList<>(buttonListeners))
                    listener.call();
                if (isChecked())
                    for (Callable0Args listener : new ArrayList<>(checkedListeners))
                        listener.call();
            }
        });
    }

    public H5ELayer getLayer() {
        return layer;
    }

    public void addButtonListener(Callable0Args listener) {
        buttonListeners.add(listener);
    }

    public void removeButtonListener(Callable0Args listener) {
        buttonListeners.remove(listener);
    }

    public void addCheckedButtonListener(Callable0Args listener) {
        checkedListeners.add(listener);
    }

    /**
     * Clicks the button as a pointer would: toggles its checked state (subject to its button
     * group), which runs the listeners. A disabled button ignores it.
     */
    public void click() {
        if (isDisabled())
            return;
        boolean events = programmaticChangeEvents;
        setProgrammaticChangeEvents(true);
        try {
            toggle();
        } finally {
            setProgrammaticChangeEvents(events);
        }
    }

    /**
     * Changes the checked state without running change or checked listeners.
     */
    public void setCheckedWithoutEvent(boolean checked) {
        boolean events = programmaticChangeEvents;
        setProgrammaticChangeEvents(false);
        try {
            setChecked(checked);
        } finally {
            setProgrammaticChangeEvents(events);
        }
    }

    @Override
    public void setProgrammaticChangeEvents(boolean programmaticChangeEvents) {
        super.setProgrammaticChangeEvents(programmaticChangeEvents);
        this.programmaticChangeEvents = programmaticChangeEvents;
    }

    /**
     * Shows the text as it is, without colour markup.
     */
    public void setRawText(String text) {
        setText(text == null ? "" : text.replace("[", "[["));
    }

    public void setTooltip(String text) {
        addListener(new H5ETextTooltip(text, layer.getEngine().getSkin()));
    }
}
