package com.elvovel.gamecomponents.client.elements.actionbar;

import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.common.GCEffects;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

/**
 * A floating bar showing how far a running job is: a caption, a subtitle, the bar and two buttons.
 * It sits in its layer all the time and is shown and hidden. Reaching the maximum calls
 * {@link #onMaximumReached()} once per run.
 */
public abstract class GCActionProgressBar extends GCWindow {

    public static final int WIDTH = 360;
    public static final int HEIGHT = 110;

    private final H5ELabel captionLabel;
    private final H5ELabel subtitleLabel;
    private final ProgressBar bar;
    private boolean maximumReached = false;

    public GCActionProgressBar(H5ELayer layer, String leftBtnText, String rightBtnText) {
        super(layer, WIDTH, HEIGHT, "popup-window-no-title");
        setCloseButtonEnabled(false);
        captionLabel = new H5ELabel("", layer, "label-bold");
        subtitleLabel = new H5ELabel("", layer, "label-small");
        bar = new ProgressBar(0, 1, 1, false, layer.getEngine().getSkin(), "default-horizontal");
        bar.setAnimateDuration(0);

        add(captionLabel).left().pad(4, 8, 0, 8).colspan(2);
        row();
        add(subtitleLabel).left().padLeft(8).colspan(2);
        row();
        add(bar).growX().pad(4, 8, 4, 8).colspan(2);
        row();
        Table buttons = new Table();
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText(leftBtnText)
                .withButtonListener(this::onLeftBtnPressed).build()).pad(2);
        buttons.add(ButtonBuilder.inLayer(layer).withDefaultStyle().withText(rightBtnText)
                .withButtonListener(this::onRightBtnPressed).build()).pad(2);
        add(buttons).colspan(2);
        setVisible(false);
    }

    public abstract void onLeftBtnPressed();

    public abstract void onRightBtnPressed();

    /** The progress reached the maximum. */
    public abstract void onMaximumReached();

    public void setCaption(String caption) {
        captionLabel.setText(caption == null ? "" : caption);
    }

    public void setSubtitle(String subtitle) {
        subtitleLabel.setText(subtitle == null ? "" : subtitle);
    }

    /** A new maximum starts a new run. */
    public void setMaximum(int maximum) {
        bar.setRange(0, Math.max(1, maximum));
        maximumReached = false;
    }

    public float getMaximum() {
        return bar.getMaxValue();
    }

    public void setProgress(int progress) {
        bar.setValue(progress);
        if (!maximumReached && progress >= bar.getMaxValue()) {
            maximumReached = true;
            onMaximumReached();
        }
    }

    public float getProgress() {
        return bar.getValue();
    }

    public void show() {
        toFront();
        GCEffects.show(this);
    }

    /** Hides the bar; the job goes on and the bar can be shown again. */
    public void hide() {
        GCEffects.hide(this);
    }

    /** Hides the bar for good: the run is over. */
    public void dismiss() {
        hide();
        setCaption("");
        setSubtitle("");
        bar.setValue(0);
        maximumReached = false;
    }
}
