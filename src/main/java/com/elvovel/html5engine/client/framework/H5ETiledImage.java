package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;

/**
 * An Image that repeats a sprite type's picture over its size (e.g. a dotted aiming line).
 */
public class H5ETiledImage extends Image {

    private final H5ELayer layer;

    /**
     * @param spriteTypeKey the picture; "images/" is put in front when the key lacks it
     */
    public H5ETiledImage(H5ELayer layer, int width, int height, String spriteTypeKey) {
        this.layer = layer;
        H5EResourceManager rm = layer.getEngine().getResourceManager();
        H5ESpriteType type = (H5ESpriteType) rm.getSpriteType(spriteTypeKey);
        if (type == null && !spriteTypeKey.startsWith("images/"))
            type = (H5ESpriteType) rm.getSpriteType("images/" + spriteTypeKey);
        TextureRegion region = type == null ? null : type.getTextureRegion();
        if (region != null)
            setDrawable(new TiledDrawable(region));
        setSize(width, height);
    }

    public H5ELayer getLayer() {
        return layer;
    }
}
