/*
 * Builds scene2d image-text buttons for an engine layer. InitialButtonBuilder turns a skin style
 * name, a style object or a sprite image into a StyledButtonBuilder that owns a private copy of
 * that style. The with-methods either edit that copy (font, text colour, foreground image) or
 * record values. build() then copies the style once more, creates the H5EButton and applies the
 * recorded name, tint, font scale, origin, tooltip and listeners.
 */
package com.elvovel.gamecomponents.client.common;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.gamecomponents.client.windows.GCTextTooltip;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;

/**
 * Builds {@link H5EButton}s step by step: first the layer, then the style, then the optional parts.
 * A styled builder can build several buttons; each {@link StyledButtonBuilder#build()} makes a new one
 * from the current settings.
 */
public final class ButtonBuilder {

    public static final String DEFAULT_STYLE = "default";

    private ButtonBuilder() {
    }

    /**
     * A listener without arguments that also serves where the clicked button is passed. Method
     * references such as {@code window::close} (close() and close(boolean)) fit both listener kinds;
     * being a subtype of both, this one is chosen for them.
     */
    public interface ButtonAction extends Callable0Args, Callable1Args<H5EButton> {
        /**
         * Lets the same lambda be passed where a button-taking listener is expected; it just
         * ignores the button.
         */
        @Override
        default void call(H5EButton button) {
            call();
        }
    }

    public static InitialButtonBuilder inLayer(H5ELayer layer) {
        return new InitialButtonBuilder(layer);
    }

    public static final class InitialButtonBuilder {
        private final H5ELayer layer;

        private InitialButtonBuilder(H5ELayer layer) {
            this.layer = layer;
        }

        public StyledButtonBuilder withDefaultStyle() {
            return withStyle(DEFAULT_STYLE);
        }

        public StyledButtonBuilder withStyle(String styleName) {
            // Looks the style up in the engine's skin by name.
            return withStyle(layer.getEngine().getSkin().get(styleName, ImageTextButton.ImageTextButtonStyle.class));
        }

        public StyledButtonBuilder withStyle(ImageTextButton.ImageTextButtonStyle style) {
            // Copies the style so that withFont, withTextColor and the foreground setters never
            // change the style the skin shares with other buttons.
            return new StyledButtonBuilder(layer, new ImageTextButton.ImageTextButtonStyle(style));
        }

        /**
         * A button drawn with the image of the given sprite type.
         */
        public StyledButtonBuilder withBackground(String spriteTypeKey) {
            // Sprite-backed buttons always use the skin's "default" font.
            BitmapFont font = layer.getEngine().getSkin().getFont("default");
            return new StyledButtonBuilder(layer, StyleFactory.createButtonStyle(spriteType(layer, spriteTypeKey).getTextureRegion(), font));
        }
    }

    private static H5ESpriteType spriteType(H5ELayer layer, String key) {
        return (H5ESpriteType) layer.getEngine().getResourceManager().getSpriteType(key);
    }

    public static final class StyledButtonBuilder {
        private final H5ELayer layer;
        private final ImageTextButton.ImageTextButtonStyle style;
        private String text = "";
        private String name;
        private String tooltip;
        private Color color;
        /**
         * Boxed so that null means "leave the label's scale alone".
         */
        private Float fontScale;
        private boolean originCenter;
        private Callable0Args listener;
        private Callable1Args<H5EButton> listenerWithButton;

        private StyledButtonBuilder(H5ELayer layer, ImageTextButton.ImageTextButtonStyle style) {
            this.layer = layer;
            this.style = style;
        }

        public StyledButtonBuilder withText(String text) {
            // Null text becomes empty text.
            this.text = text == null ? "" : text;
            return this;
        }

        public StyledButtonBuilder withFont(BitmapFont font) {
            style.font = font;
            return this;
        }

        public StyledButtonBuilder withFontScale(float fontScale) {
            this.fontScale = fontScale;
            return this;
        }

        public StyledButtonBuilder withTextColor(Color color) {
            style.fontColor = color;
            return this;
        }

        /** Tints the whole button. */
        public StyledButtonBuilder withColor(Color color) {
            this.color = color;
            return this;
        }

        public StyledButtonBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public StyledButtonBuilder withTooltip(String tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** Shows the image of the given sprite type on the button. */
        public StyledButtonBuilder withForegroundSpriteType(String spriteTypeKey) {
            return withForegroundDrawable(new TextureRegionDrawable(spriteType(layer, spriteTypeKey).getTextureRegion()));
        }

        public StyledButtonBuilder withForegroundDrawable(Drawable drawable) {
            style.imageUp = drawable;
            // Clearing the other image states makes the button fall back to imageUp in every
            // state, instead of keeping the images from the original style.
            style.imageDown = null;
            style.imageOver = null;
            style.imageChecked = null;
            return this;
        }

        public StyledButtonBuilder withOriginCenter() {
            this.originCenter = true;
            return this;
        }

        public StyledButtonBuilder withButtonListener(Callable0Args listener) {
            this.listener = listener;
            return this;
        }

        public StyledButtonBuilder withButtonListener(ButtonAction listener) {
            // Stored as a no-argument listener, so it runs through the listener slot and not
            // listenerWithButton.
            return withButtonListener((Callable0Args) listener);
        }

        /** The listener gets the clicked button. */
        public StyledButtonBuilder withButtonListener(Callable1Args<H5EButton> listener) {
            this.listenerWithButton = listener;
            return this;
        }

        public H5EButton build() {
            // A fresh style copy per button, so changing the builder after build() does not alter
            // buttons already made.
            final H5EButton button = new H5EButton(text, layer, new ImageTextButton.ImageTextButtonStyle(style));
            if (name != null) button.setName(name);
            if (color != null) button.setColor(color);
            if (fontScale != null) button.getLabel().setFontScale(fontScale);
            if (originCenter) button.setOrigin(Align.center);
            if (tooltip != null) button.addListener(new GCTextTooltip(tooltip, layer.getEngine().getSkin()));
            // Both listener kinds can be set; the no-argument one is added first.
            if (listener != null) button.addButtonListener(listener);
            // Captured in a final local so the button's listener keeps the listener set at build
            // time, even if the builder is changed later.
            final Callable1Args<H5EButton> withButton = listenerWithButton;
            if (withButton != null) button.addButtonListener(() -> withButton.call(button));
            return button;
        }
    }
}
