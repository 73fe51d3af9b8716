package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite;

/**
 * An Image showing a sprite type of the engine's resource manager. A sprite type that is still
 * downloading shows the stand-in picture and switches once the download is done.
 */
public class H5EIcon extends Image {

    private final H5ELayer layer;
    private H5ESpriteType currentSpriteType;

    public H5EIcon(H5ELayer layer, H5ESpriteType spriteType) {
        this.layer = layer;
        setSpriteType(spriteType);
    }

    public H5EIcon(H5ELayer layer, String spriteTypeKey, int width, int height) {
        this(layer, spriteTypeKey, Scaling.stretch, Align.center, width, height);
    }

    public H5EIcon(H5ELayer layer, String spriteTypeKey, Scaling scaling, int align, int width, int height) {
        this(layer, (H5ESpriteType) layer.getEngine().getResourceManager().getSpriteType(spriteTypeKey));
        setScaling(scaling);
        setAlign(align);
        setSize(width, height);
    }

    public static H5EIcon fromSpriteType(H5ELayer layer, String spriteTypeKey) {
        return new H5EIcon(layer, (H5ESpriteType) layer.getEngine().getResourceManager().getSpriteType(spriteTypeKey));
    }

    public static H5EIcon fromSpriteType(H5ELayer layer, String spriteTypeKey, Scaling scaling, int align) {
        H5EIcon icon = fromSpriteType(layer, spriteTypeKey);
        icon.setScaling(scaling);
        icon.setAlign(align);
        return icon;
    }

    public H5ELayer getLayer() {
        return layer;
    }

    /**
     * Shows the sprite type (null shows nothing), following its download if it has one.
     */
    public void setSpriteType(final H5ESpriteType spriteType) {
        currentSpriteType = spriteType;
        if (spriteType == null || spriteType.getTextureRegion() == null) {
            setDrawable(null);
        } else {
            setDrawable(new TextureRegionDrawable(spriteType.getTextureRegion()));
            setSize(getPrefWidth(), getPrefHeight());
        }
        if (spriteType != null && spriteType.isLoading()) {
            spriteType.subscribeToLoadStateChange(state -> {
                if (state == DownloadingSprite.DownloadState.LOADED && currentSpriteType == spriteType
                        && spriteType.getTextureRegion() != null) {
                    setDrawable(new TextureRegionDrawable(spriteType.getTextureRegion()));
                    layer.invalidateBuffer();
                }
            });
        }
    }

    /**
     * The factor by which the picture is drawn larger than its own size after scaling to the
     * icon's bounds.
     */
    public float getActualScale() {
        if (getDrawable() == null || getDrawable().getMinWidth() == 0)
            return 1f;
        validate();
        return getImageWidth() / getDrawable().getMinWidth();
    }

    /** Public so that a drag payload can detach its icon from the stage. */
    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
    }
}
