/*
 * Builds a collectible gas cloud as a list of aspect constructs: a physical core at the given
 * location and rotation, a sprite, a map marker, a sensor collider, a gas store that destroys the
 * object when empty, and a non-obstacle permanency flag. The static factory makes one cloud out of
 * two constructs that share a location, and each holds half the gas. The upper flag alone decides
 * the sprite layer and the random depth range of each half, so a full cloud gets one layer above
 * and one below.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.networking.framework.aspects.CollisionSpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.aspects.CollectibleGasAspect;
import com.elvovel.voidspace.shared.aspects.MappableAspect;
import com.elvovel.voidspace.shared.aspects.PermanencyAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GasCloudConstruct extends SimpleObjectConstruct
{

    /**
     * Splits the amount evenly, so 3000 becomes two halves of 1500. The upper half keeps the given
     * angle. The lower half's rotation comes from a Random seeded with the angle cast to int, so
     * angles 45.2 and 45.9 share the seed 45. A total of 0 gives halves of 0, which the
     * constructor then raises to 2000 each.
     */
    public static List<GasCloudConstruct> newFullCloud(GasCloudType type, UPVector location, float angle, float scale, float transparency, String gasType, float amount) {
        List<GasCloudConstruct> list = new ArrayList<>();
        float halfAmount = amount / 2;
        list.add(new GasCloudConstruct(type, location, angle, scale, transparency, gasType, halfAmount, true));
        list.add(new GasCloudConstruct(type, location, RandomUtils.random(new Random((int) angle), 0, 360), scale, transparency, gasType, halfAmount, false));
        return list;
    }

    public GasCloudConstruct(GasCloudType type, UPVector location, float angle, float scale, float transparency, String gasType, float amount, boolean upper)
    {
        aspectConstructs.add(new SimpleAspectConstruct<>(
                UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", location)
                        .simpleField("FIELD_Rotation", angle)
                        .simpleField("FIELD_SectorGridSize", 1)
                        .simpleField("FIELD_Class", "Gas")
                        .simpleField("FIELD_Name", "Gas Cloud")
        ));

        String spriteLevel;
        float z;
        // Upper halves get a depth from 0 to 30 on the gas cloud level, and lower halves get a
        // depth from -30 to 0 on the low dust level.
        if (upper) {
            z = RandomUtils.random(0f, 30f);
            spriteLevel = GameLayer.Level.GAS_CLOUD.name();
        } else {
            z = RandomUtils.random(-30f, 0f);
            spriteLevel = GameLayer.Level.ASTEROID_LOW_DUST.name();
        }

        aspectConstructs.add(new SimpleAspectConstruct<>(
                SpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SpriteType", type.spriteKey)
                        .simpleField("FIELD_SpriteLevel", spriteLevel)
                        .simpleField("FIELD_SpriteScale", scale)
                        .simpleField("FIELD_SpriteRotationOffset", angle)
                        .simpleField("FIELD_SpriteTransparency", transparency)
                        .simpleField("FIELD_SpriteEventTransparent", true)
                        .simpleField("FIELD_Z", z)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(
                MappableAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_ObjectType", MapObjectType.CLOUD)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(
                CollisionSpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_ColliderTypeName", "CLOUD")
                        .simpleField("FIELD_Sensor", true)
        ));

        // Only an exact zero falls back to 2000, and negative amounts are kept as they are.
        // Through newFullCloud, a zero total therefore yields 4000 across both halves.
        if (amount == 0) amount = 2000;
        aspectConstructs.add(new SimpleAspectConstruct<>(
                CollectibleGasAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_MaximumAmount", amount)
                        .simpleField("FIELD_DestroyOnEmpty", true)
                        .simpleField("FIELD_Type", gasType)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(
                PermanencyAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Obstacle", false)
        ));
    }

    /**
     * Each constant carries the image key that the constructor writes to FIELD_SpriteType.
     */
    public enum GasCloudType {
        GAS_CLOUD_1("images/effects/clouds/gas-cloud1.png");

        private final String spriteKey;
        GasCloudType(String spriteKey) {
            this.spriteKey = spriteKey;
        }

        /**
         * Passes the last valid index, values.length - 1, as the upper bound. With the single
         * constant here both bounds are 0.
         */
        public static GasCloudType getRandom(Random rand) {
            GasCloudType[] values = GasCloudType.values();
            return values[RandomUtils.random(rand, 0, values.length - 1)];
        }

    }
}
