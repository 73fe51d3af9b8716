package com.elvovel.html5engine.client.framework;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * How a sprite's colours combine with what is already drawn, as a GL blend function.
 * DEFAULT and SOURCE_OVER are normal alpha blending, LIGHTER adds the colours (glow, fire),
 * MAPPED_ALPHA shows the sprite only where the destination has alpha.
 */
public enum BlendingMode {
    DEFAULT(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
    SOURCE_OVER(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
    LIGHTER(GL20.GL_SRC_ALPHA, GL20.GL_ONE),
    MAPPED_ALPHA(GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

    public final int srcFunc;
    public final int dstFunc;

    BlendingMode(int srcFunc, int dstFunc) {
        this.srcFunc = srcFunc;
        this.dstFunc = dstFunc;
    }

    /**
     * The name stored in configuration fields, read back with valueOf.
     */
    public String getName() {
        return name();
    }

    public void applyToBatch(Batch batch) {
        batch.setBlendFunction(srcFunc, dstFunc);
    }

    /**
     * Sets the blend function only when the batch has another one, since a change flushes the
     * batch.
     */
    public void ifNotEqualsAssignTo(Batch batch) {
        if (batch.getBlendSrcFunc() != srcFunc || batch.getBlendDstFunc() != dstFunc)
            applyToBatch(batch);
    }
}
