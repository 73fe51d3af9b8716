/*
 * Flashes a full-screen tinted overlay on the UI viewport for half a second after damage, blue for
 * shield hits and red for hull hits, and adds screenshake when an effect starts. trigger starts or
 * restarts the effect. act advances its timer each frame, creates the sprite on demand, sets its
 * tint and opacity and stretches it over the layer, then removes it once the time runs out.
 */
package com.elvovel.voidspace.client.gui.layers;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.gamecomponents.client.tutorial.visualization.animations.EasedAnimation;
import com.elvovel.html5engine.client.framework.H5EEngine;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

public class DamageOverlayLayer extends H5ELayer
{
    /**
     * Max alpha at peak of the damage effect.
     */
    private static final float DAMAGE_EFFECT_PEAK_OPACITY = .4f;
    /**
     * Total time of the damage effect in seconds.
     */
    private static final float DAMAGE_EFFECT_TIME = .5f;

    private H5EIcon damageSprite = null;

    private boolean shieldDamage = true;

    private float delta = 0.0f;

    /**
     * Starting at three times the effect time (1.5 s) keeps isEffectActive false from the first
     * frame.
     */
    private float secondsPassed = DAMAGE_EFFECT_TIME * 3;
    // This layer is effectively dormant until trigger() is invoked

    public DamageOverlayLayer(H5EEngine engine)
    {
        super(engine, "Damage Overlay Layer", engine.getUiViewport());
    }

    /**
     * Only one effect (shield or hull) can be active at a time.
     */
    public void trigger(boolean shieldDamage, float delta)
    {
        // A hit starts the effect when none is running. It replaces a running effect only if its
        // delta is larger, so a weaker hit cannot restart a stronger one's flash.
        if (!this.isEffectActive() || delta > this.delta)
        {
            this.secondsPassed = 0f;
            this.shieldDamage = shieldDamage;
            this.delta = delta;

            VoidspaceGraphicsEngine graphicsEngine = (VoidspaceGraphicsEngine) getEngine();
            graphicsEngine.addScreenshake(3, .15f);
        }
    }

    public boolean isEffectActive()
    {
        return this.secondsPassed < DAMAGE_EFFECT_TIME;
    }

    @Override
    public void act(float delta)
    {
        if (this.isEffectActive())
        {
            this.secondsPassed += delta;
            // The sprite is rebuilt if it was never made or has been detached from the stage.
            if (this.damageSprite == null || this.damageSprite.getStage() == null)
            {
                this.damageSprite = H5EIcon.fromSpriteType(this, "images/GUI/damage-indicator1.png", Scaling.stretch, Align.center);
                this.addActorToTop(this.damageSprite);
            }

            // The eased term takes minus the peak as its change argument, and the peak is added
            // back, so opacity is 0.4 wherever the eased term is zero.
            float opacity = EasedAnimation.quadInOutEasing(this.secondsPassed, -DAMAGE_EFFECT_PEAK_OPACITY, DAMAGE_EFFECT_TIME) + DAMAGE_EFFECT_PEAK_OPACITY;
            if (this.shieldDamage)
                this.damageSprite.setColor(0.047058824f, 0.67058825f, 0.96862745f, opacity);
            else
                this.damageSprite.setColor(1f, 0f, 0f, opacity);
            this.damageSprite.setX(0f);
            this.damageSprite.setY(0f);
            this.damageSprite.setWidth(this.getWidth());
            this.damageSprite.setHeight(this.getHeight());
        }
        else if (this.damageSprite != null)
        {
            this.damageSprite.remove();
            this.damageSprite = null;
        }
    }
}
