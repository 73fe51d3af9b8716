package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvovel.html5engine.shared.abstractFramework.AnimatedSpriteType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sprite type made of frames, each another sprite type shown for a number of milliseconds. Its
 * size, image and texture are those of the first frame.
 */
public class H5EAnimatedSpriteType extends H5ESpriteType implements AnimatedSpriteType {

    private final List<H5EAnimatedSpriteTypeFrame> frames = new ArrayList<>();

    public H5EAnimatedSpriteType(H5EResourceManager resourceManager, String spriteTypeKey) {
        super(resourceManager, spriteTypeKey, null);
    }

    private H5ESpriteType firstFrameSpriteType() {
        return frames.isEmpty() ? null : frames.get(0).getSpriteType();
    }

    @Override
    public String getImageKey() {
        H5ESpriteType first = firstFrameSpriteType();
        return first == null ? imageKey : first.getImageKey();
    }

    @Override
    public H5EImage getImage() {
        H5ESpriteType first = firstFrameSpriteType();
        return first == null ? super.getImage() : first.getImage();
    }

    @Override
    public int getWidth() {
        H5ESpriteType first = firstFrameSpriteType();
        return first == null ? super.getWidth() : first.getWidth();
    }

    @Override
    public int getHeight() {
        H5ESpriteType first = firstFrameSpriteType();
        return first == null ? super.getHeight() : first.getHeight();
    }

    @Override
    public TextureRegion getTextureRegion() {
        H5ESpriteType first = firstFrameSpriteType();
        return first == null ? super.getTextureRegion() : first.getTextureRegion();
    }

    @Override
    public int getFrameNumber() {
        return frames.size();
    }

    @Override
    public List<H5EAnimatedSpriteTypeFrame> getFrames() {
        return Collections.unmodifiableList(frames);
    }

    @Override
    public H5EAnimatedSpriteTypeFrame getFrame(int frame) {
        return frames.get(frame);
    }

    /**
     * Appends a frame showing the sprite type spriteTypeKey for durationMs milliseconds.
     */
    @Override
    public H5EAnimatedSpriteTypeFrame newFrame(String spriteTypeKey, int durationMs) {
        H5EAnimatedSpriteTypeFrame frame = new H5EAnimatedSpriteTypeFrame(resourceManager, spriteTypeKey, durationMs);
        frames.add(frame);
        return frame;
    }

    @Override
    public void reorderFrame(int frame, int index) {
        H5EAnimatedSpriteTypeFrame moved = frames.remove(frame);
        frames.add(Math.min(Math.max(index, 0), frames.size()), moved);
    }

    @Override
    public void removeFrame(int frame) {
        frames.remove(frame);
    }

    /**
     * The length of one run of the animation, in milliseconds.
     */
    public int getAnimationTimeMs() {
        int total = 0;
        for (H5EAnimatedSpriteTypeFrame frame : frames)
            total += frame.getDurationMs();
        return total;
    }

    /**
     * The index of the frame showing at timeMs into the animation (clamped to the last frame).
     */
    public int getFrameIndexAt(float timeMs) {
        float t = 0;
        for (int i = 0; i < frames.size(); i++) {
            t += frames.get(i).getDurationMs();
            if (timeMs < t)
                return i;
        }
        return frames.size() - 1;
    }
}
