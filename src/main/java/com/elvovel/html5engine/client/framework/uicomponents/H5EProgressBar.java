package com.elvovel.html5engine.client.framework.uicomponents;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Align;
import com.elvovel.html5engine.client.framework.H5ELayer;

/**
 * A ProgressBar from 0 to 100 with a centred caption: none, the percentage, or a text set with
 * updateProgressText. The caption is brought up to date by syncText whenever the value, the range
 * or the display mode is set; subclasses override syncText to word it their own way.
 */
public class H5EProgressBar extends ProgressBar {

    public enum DisplayMode {
        NO_LABEL,
        LABEL_PERCENTAGE,
        LABEL_CUSTOM
    }

    private final H5ELayer layer;
    private final BitmapFont font;
    private final GlyphLayout glyphs = new GlyphLayout();
    private DisplayMode displayMode = DisplayMode.NO_LABEL;
    private String progressText = "";

    public H5EProgressBar(H5ELayer layer) {
        this(layer, "default-horizontal");
    }

    public H5EProgressBar(H5ELayer layer, String styleName) {
        this(layer, styleName, false);
    }

    public H5EProgressBar(H5ELayer layer, String styleName, boolean vertical) {
        super(0, 100, 0.01f, vertical, layer.getEngine().getSkin().get(styleName, ProgressBarStyle.class));
        this.layer = layer;
        this.font = layer.getEngine().getSkin().get(Label.LabelStyle.class).font;
        setAnimateDuration(0);
    }

    public H5ELayer getLayer() {
        return layer;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        syncText();
    }

    /**
     * Sets the caption from the current value: the percentage in LABEL_PERCENTAGE mode; the other
     * modes keep the text given to updateProgressText.
     */
    protected void syncText() {
        if (displayMode == DisplayMode.LABEL_PERCENTAGE)
            updateProgressText(Math.round(getPercent() * 100) + "%");
    }

    /**
     * The caption shown unless the mode is NO_LABEL.
     */
    public void updateProgressText(String text) {
        text = text == null ? "" : text;
        if (text.equals(progressText))
            return;
        this.progressText = text;
        layer.invalidateBuffer();
    }

    public String getCaption() {
        return displayMode == DisplayMode.NO_LABEL ? "" : progressText;
    }

    @Override
    public boolean setValue(float value) {
        boolean changed = super.setValue(value);
        if (changed)
            layer.invalidateBuffer();
        syncText();
        return changed;
    }

    @Override
    public void setRange(float min, float max) {
        super.setRange(min, max);
        syncText();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        String caption = getCaption();
        if (caption.isEmpty() || font == null)
            return;
        Color old = font.getColor().cpy();
        font.getColor().a *= parentAlpha * getColor().a;
        glyphs.setText(font, caption, font.getColor(), getWidth(), Align.center, false);
        font.draw(batch, glyphs, getX(), getY() + (getHeight() + glyphs.height) / 2f);
        font.setColor(old);
    }
}
