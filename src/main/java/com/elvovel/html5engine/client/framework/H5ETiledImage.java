package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;

/**
 * An Image that repeats a sprite type's picture over its size (e.g. a dotted aiming line).
 */
public class H5ETiledImage extends Image {

    private final H5ELayer layer;
    private final H5ESpriteType type;
    private TextureRegion region;

    /**
     * @param spriteTypeKey the picture; "images/" is put in front when the key lacks it
     */
    public H5ETiledImage(H5ELayer layer, int width, int height, String spriteTypeKey) {
        this.layer = layer;
        H5EResourceManager rm = layer.getEngine().getResourceManager();
        H5ESpriteType type = (H5ESpriteType) rm.getSpriteType(spriteTypeKey);
        if (type == null && !spriteTypeKey.startsWith("images/"))
            type = (H5ESpriteType) rm.getSpriteType("images/" + spriteTypeKey);
        this.type = type;
        updateDrawable();
        setSize(width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        updateDrawable();
        super.draw(batch, parentAlpha);
    }

    private void updateDrawable() {
        TextureRegion region = type == null ? null : type.getTextureRegion();
        if (region == null || region == this.region)
            return;
        this.region = region;
        setDrawable(new TiledDrawable(region) {
            /** TiledDrawable can't draw rotated or scaled: the batch's transform turns its plain tiling about the origin. */
            @Override
            public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
                Matrix4 transform = batch.getTransformMatrix().cpy();
                batch.setTransformMatrix(transform.cpy().translate(x + originX, y + originY, 0).rotate(0, 0, 1, rotation).scale(scaleX, scaleY, 1));
                draw(batch, -originX, -originY, width, height);
                batch.setTransformMatrix(transform);
            }
        });
    }

    public H5ELayer getLayer() {
        return layer;
    }
}
