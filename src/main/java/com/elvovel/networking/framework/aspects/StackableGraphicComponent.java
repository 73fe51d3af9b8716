/*
 * Turns a stack's quantity into a pile of extra sprite configurations drawn around the object's
 * main sprite. Each quantity change works out how many pile sprites are wanted, grows or trims
 * pileConfigs to that count, and hands the same list to the SpriteGraphicComponent, which reads it
 * on every update. Positions come from a generator seeded by the object's uid, so a pile looks the
 * same each time it is rebuilt. Nothing is done when the object has no SpriteAspect.
 */
package com.elvovel.networking.framework.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.types.UPAspectGraphicComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StackableGraphicComponent extends UPAspectGraphicComponent<StackableBaseAspect<?>> {

    private SpriteAspect spriteAspect;
    private SpriteGraphicComponent spriteComponent;
    private final List<SpriteConfiguration> pileConfigs = new ArrayList<>();
    /**
     * This always equals pileConfigs.size() after a change has been handled.
     */
    private int lastSpriteCount = 0;

    @Override
    protected void initialize(StackableBaseAspect<?> aspect) {
        spriteAspect = aspect.getObject().getAspect(SpriteAspect.class);
        // Without a SpriteAspect there is no subscription, so the component stays inert.
        if (spriteAspect != null) {
            subscribe(aspect.getQuantityMonitor(), this::onQuantityChanged);
            onQuantityChanged();
        }
    }

    private void onQuantityChanged() {

        // One is subtracted so that a single item shows no pile sprites.
        final int quantity = aspect().getQuantity() - 1;
        SpriteTypeReference spriteTypeReference = spriteAspect.getSpriteTypeKey();

        // The count grows slowly with quantity. For example, quantity 33 gives 32^0.4 = 4 sprites,
        // and quantity 10 gives 9^0.4 ≈ 2.4, truncated to 2.
        int spriteCount = (int) UPMath.pow(quantity , .4f);
        int delta = spriteCount - lastSpriteCount;
        // Add or remove sprites
        if (delta != 0) {
            // Seeded with the object's uid hash, so the same object rolls the same sequence on
            // each change. The draws of the sprites already shown are skipped, so sprite i always
            // gets the i-th draws.
            Random random = new Random(aspect().getObject().getUid().hashCode());
            if (delta > 0) {
                // Add sprites
                for (int i = 0; i < spriteCount; i++) {
                    // Because of the max, the radius factor is at least 2, so pile sprites sit at
                    // least 8 units from the centre.
                    float distance = UPMath.max(UPMath.log2(i),  2f) * RandomUtils.random(random, 4f, 24f);
                    UPVector position = new UPVector(
                            RandomUtils.random(random, -1f, 1f),
                            RandomUtils.random(random, -1f, 1f)
                    ).norm().multiply(distance);
                    float rotation = RandomUtils.random(random, 0f, 360f);
                    // Skipped only after drawing, so the random sequence stays aligned with each
                    // sprite's index.
                    if (i < lastSpriteCount)
                        continue;

                    SpriteConfiguration configuration = new SpriteConfiguration();
                    configuration.offsetX = position.x;
                    configuration.offsetY = position.y;
                    configuration.rotation = rotation;
                    configuration.spriteType = spriteTypeReference;
                    configuration.spriteLevel = "SINGLE_ITEM";
                    configuration.scale = 1f;

                    pileConfigs.add(configuration);
                }
            } else {
                // Remove sprites
                for (int i = lastSpriteCount - 1; i >= spriteCount; i--) {
                    // Removes by index from the end, dropping the newest configurations first.
                    pileConfigs.remove(i);
                }
            }

            // The lookup is repeated on later changes until the component is found.
            if (spriteComponent == null) {
                spriteComponent = getComponent(spriteAspect.GRAPHIC_Sprite);
            }
            if (spriteComponent != null) {
                spriteComponent.setAdditionalConfigs(pileConfigs);
            }
            lastSpriteCount = spriteCount;
        }
    }
}
