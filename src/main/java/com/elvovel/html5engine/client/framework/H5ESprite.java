package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvovel.html5engine.shared.abstractFramework.LevelAwareGraphicsElement;
import com.elvovel.html5engine.shared.abstractFramework.Sprite;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;

/**
 * A graphic element showing a sprite type, sized to it. An animated sprite type is played frame by
 * frame when started (forwards or reversed, once or looped, at a speed multiplier). An optional HD
 * sprite type is drawn instead while the layer's camera is zoomed in beyond 100%.
 */
public class H5ESprite extends H5EGraphicElement implements Sprite, LevelAwareGraphicsElement {

    private H5ESpriteType spriteType;
    private H5EAnimatedSpriteType animatedSpriteType;
    private H5ESpriteType spriteTypeHD;
    private BlendingMode blendingMode = BlendingMode.DEFAULT;
    private final TextureRegion drawRegion = new TextureRegion();

    private float areaAdjustX = 0, areaAdjustY = 0, areaAdjustWidth = 0, areaAdjustHeight = 0;

    private boolean animationPlaying = false;
    private boolean animationLoop = false;
    private boolean animationReversed = false;
    private boolean skipLastFrameOnReversedAnimation = false;
    private boolean hideWhenFinished = false;
    private float animationSpeedMultiplier = 1f;
    private float animationDelay = 0;
    private float animationTimeMs = 0;
    private long animationStartWallMs = 0;
    private int frame = 0;

    public H5ESprite(H5ELayer layer, SpriteType spriteType) {
        super(layer);
        setSpriteType(spriteType);
    }

    public H5ESprite(H5ELayer layer, String spriteTypeKey) {
        this(layer, layer.getEngine().getResourceManager().getSpriteType(spriteTypeKey));
    }

    public H5ESprite(H5ELayer layer, SpriteTypeReference reference) {
        this(layer, reference.getSpriteType(layer));
    }

    @Override
    public H5ESpriteType getSpriteType() {
        return spriteType;
    }

    /**
     * Takes the size of the new sprite type and restarts at its first frame.
     */
    @Override
    public void setSpriteType(SpriteType spriteType) {
        this.spriteType = (H5ESpriteType) spriteType;
        this.animatedSpriteType = spriteType instanceof H5EAnimatedSpriteType ? (H5EAnimatedSpriteType) spriteType : null;
        frame = 0;
        animationTimeMs = 0;
        updateSize();
    }

    /**
     * Plays the animation over a base sprite type: size, markers and getSpriteType stay those of
     * the base, the frames are drawn at their offsets against it.
     */
    public void setSpriteType(H5EAnimatedSpriteType animation, H5ESpriteType base) {
        setSpriteType(base);
        this.animatedSpriteType = animation;
    }

    public void setSpriteTypeHD(H5ESpriteType spriteTypeHD) {
        this.spriteTypeHD = spriteTypeHD;
    }

    public H5ESpriteType getSpriteTypeHD() {
        return spriteTypeHD;
    }

    public H5EAnimatedSpriteType getAnimatedSpriteType() {
        return animatedSpriteType;
    }

    private void updateSize() {
        if (spriteType == null)
            return;
        setSize(spriteType.getWidth() + areaAdjustWidth, spriteType.getHeight() + areaAdjustHeight);
    }

    /**
     * Shifts and resizes the shown part of the sprite type's area by these pixels (y down, as in
     * the image); the sprite's size follows.
     */
    @Override
    public void setAreaAdjustments(float x, float y, float width, float height) {
        areaAdjustX = x;
        areaAdjustY = y;
        areaAdjustWidth = width;
        areaAdjustHeight = height;
        updateSize();
    }

    public BlendingMode getBlendingMode() {
        return blendingMode;
    }

    public void setBlendingMode(BlendingMode blendingMode) {
        this.blendingMode = blendingMode == null ? BlendingMode.DEFAULT : blendingMode;
    }

    @Override
    public void setLevel(Integer level) {
        super.setLevel(level);
    }

    // ---- animation ---------------------------------------------------------------------------

    public void startAnimation(boolean loop) {
        startAnimation(loop, 0);
    }

    /**
     * Plays the animated sprite type from its first frame (its last when reversed) after delay
     * seconds. Does nothing for a sprite type without frames.
     */
    public void startAnimation(boolean loop, float delay) {
        H5EAnimatedSpriteType animated = getAnimatedSpriteType();
        if (animated == null || animated.getFrameNumber() == 0)
            return;
        animationLoop = loop;
        animationDelay = delay;
        animationTimeMs = 0;
        animationStartWallMs = System.currentTimeMillis() + Math.round(delay * 1000f);
        animationPlaying = true;
        frame = animationReversed ? lastFrameIndex(animated) : 0;
        setVisible(true);
    }

    public void stopAnimation() {
        animationPlaying = false;
    }

    public boolean isAnimationPlaying() {
        return animationPlaying;
    }

    public void setAnimationReversed(boolean animationReversed) {
        this.animationReversed = animationReversed;
    }

    /**
     * When reversed, start from the frame before the last one.
     */
    public void setSkipLastFrameOnReversedAnimation(boolean skip) {
        this.skipLastFrameOnReversedAnimation = skip;
    }

    public void setHideWhenFinished(boolean hideWhenFinished) {
        this.hideWhenFinished = hideWhenFinished;
    }

    public void setAnimationSpeedMultiplier(float animationSpeedMultiplier) {
        this.animationSpeedMultiplier = animationSpeedMultiplier;
    }

    /**
     * The index of the frame showing now.
     */
    public int getFrame() {
        return frame;
    }

    /**
     * The length of one run of the animation in ms, at normal speed (0 without an animated
     * sprite type).
     */
    public int getTotalTimeMs() {
        H5EAnimatedSpriteType animated = getAnimatedSpriteType();
        if (animated == null || animated.getFrameNumber() == 0)
            return 0;
        int frames = lastFrameIndex(animated) + 1;
        int total = 0;
        for (int i = 0; i < frames; i++)
            total += animated.getFrame(animationReversed ? frames - 1 - i : i).getDurationMs();
        return total;
    }

    /**
     * How far the animation started last has run at the wall-clock time nowMs, in ms of an
     * animation of totalTimeMs: 0 before its delay is over, wrapped when looping, at most
     * totalTimeMs otherwise.
     */
    public int getAnimationTimeMs(long nowMs, int totalTimeMs) {
        if (totalTimeMs <= 0 || nowMs <= animationStartWallMs)
            return 0;
        long elapsed = Math.round((nowMs - animationStartWallMs) * (double) animationSpeedMultiplier);
        if (animationLoop)
            return (int) (elapsed % totalTimeMs);
        return (int) Math.min(elapsed, totalTimeMs);
    }

    private int lastFrameIndex(H5EAnimatedSpriteType animated) {
        int last = animated.getFrameNumber() - 1;
        return skipLastFrameOnReversedAnimation && last > 0 ? last - 1 : last;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        H5EAnimatedSpriteType animated = getAnimatedSpriteType();
        if (!animationPlaying || animated == null || animated.getFrameNumber() == 0)
            return;
        if (animationDelay > 0) {
            animationDelay -= delta;
            if (animationDelay > 0)
                return;
            delta = -animationDelay;
            animationDelay = 0;
        }
        animationTimeMs += delta * 1000f * animationSpeedMultiplier;
        int frames = lastFrameIndex(animated) + 1;
        float total = 0;
        for (int i = 0; i < frames; i++)
            total += animated.getFrame(animationReversed ? frames - 1 - i : i).getDurationMs();
        if (total <= 0)
            return;
        if (animationTimeMs >= total) {
            if (animationLoop) {
                animationTimeMs %= total;
            } else {
                animationPlaying = false;
                frame = animationReversed ? 0 : frames - 1;
                if (hideWhenFinished)
                    setVisible(false);
                return;
            }
        }
        float t = 0;
        for (int i = 0; i < frames; i++) {
            int index = animationReversed ? frames - 1 - i : i;
            t += animated.getFrame(index).getDurationMs();
            if (animationTimeMs < t) {
                frame = index;
                break;
            }
        }
    }

    // ---- drawing -----------------------------------------------------------------------------

    private H5ESpriteType typeToDraw() {
        if (spriteTypeHD != null && layer != null && layer.getCamera() instanceof OrthographicCamera
                && ((OrthographicCamera) layer.getCamera()).zoom < 1f && spriteTypeHD.getTextureRegion() != null)
            return spriteTypeHD;
        return spriteType;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        H5ESpriteType type = animatedSpriteType != null ? animatedSpriteType : typeToDraw();
        if (type != null) {
            float offsetX = 0, offsetY = 0;
            H5ESpriteType shown = type;
            if (type == animatedSpriteType && animatedSpriteType.getFrameNumber() > 0) {
                H5EAnimatedSpriteTypeFrame current = animatedSpriteType.getFrame(
                        Math.min(frame, animatedSpriteType.getFrameNumber() - 1));
                if (current.getSpriteType() != null)
                    shown = current.getSpriteType();
                offsetX = current.getAdjustedX();
                offsetY = -current.getAdjustedY();
            }
            TextureRegion region = shown.getTextureRegion();
            if (region != null) {
                drawRegion.setRegion(region);
                if (areaAdjustX != 0 || areaAdjustY != 0 || areaAdjustWidth != 0 || areaAdjustHeight != 0) {
                    drawRegion.setRegion(region.getRegionX() + Math.round(areaAdjustX),
                            region.getRegionY() + Math.round(areaAdjustY),
                            Math.max(0, Math.round(region.getRegionWidth() + areaAdjustWidth)),
                            Math.max(0, Math.round(region.getRegionHeight() + areaAdjustHeight)));
                }
                Color color = getColor();
                batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
                blendingMode.ifNotEqualsAssignTo(batch);
                float zoom = getViewportZoomCompensation();
                batch.draw(drawRegion, getX() + offsetX, getY() + offsetY, getOriginX(), getOriginY(),
                        getWidth(), getHeight(), getScaleX() * zoom, getScaleY() * zoom,
                        getRotation() + getViewportRotationCompensation());
                BlendingMode.DEFAULT.ifNotEqualsAssignTo(batch);
                batch.setColor(Color.WHITE);
            }
        }
        super.draw(batch, parentAlpha);
    }
}
