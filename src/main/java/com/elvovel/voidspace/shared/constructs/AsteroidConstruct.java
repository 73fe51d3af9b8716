/*
 * Builds an asteroid object from a sprite type, location, rotation and scale. It adds a heavy
 * physical core with fixed mass and volume, a sprite on the asteroid layer, map and collision
 * markers, overlay and selection, a collision effect, a scavenging aspect linked to two resource
 * child constructs, and a permanency aspect marking it as an obstacle. AsteroidType supplies the
 * sprite path and decides the rotation threshold, while getRandomScale and AsteroidType.getRandom
 * offer random inputs for callers.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.networking.framework.aspects.CollisionMarkerAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.aspects.AsteroidCollisionEffectAspect;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.MappableAspect;
import com.elvovel.voidspace.shared.aspects.PermanencyAspect;
import com.elvovel.voidspace.shared.aspects.ScavengingMineableAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;

import java.util.Random;

public class AsteroidConstruct extends SimpleObjectConstruct {

    /**
     * Returns a scale drawn by RandomUtils between 0.5 and 1.0, meant for the constructor's scale
     * argument.
     */
    public static float getRandomScale() { return RandomUtils.random(0.5f, 1.0f); };

    public AsteroidConstruct(AsteroidType type, UPVector location, float rotation, float scale) {
        // Mass and volume are fixed for every asteroid regardless of scale, so a sprite at scale
        // 0.5 still has the full 22679600 mass.
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
            new ConstructFields()
                    .simpleField("FIELD_Location", location)
                    .simpleField("FIELD_Rotation", rotation)
                    .simpleField("FIELD_Drag", 0.5f)
                    .simpleField("FIELD_RotationDrag", 10.0)
                    .simpleField("FIELD_SelfMass", 22679600f)
                    .simpleField("FIELD_TotalMass", 22679600f)
                    .simpleField("FIELD_Volume", 4546174000f)
                    .simpleField("FIELD_SectorGridSize", 1)
                    .simpleField("FIELD_Class", "Asteroid")
                    .simpleField("FIELD_Name", "Asteroid")
        ));
        // The sprite level is passed as the name string of GameLayer.Level.ASTEROIDS, not as the
        // enum value.
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SpriteType", type.spriteKey)
                        .simpleField("FIELD_SpriteLevel", GameLayer.Level.ASTEROIDS.name())
                        .simpleField("FIELD_SpriteScale", scale)
        ));
        aspectConstructs.add(new SimpleAspectConstruct<>(MappableAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_ObjectType", MapObjectType.ASTEROID)
        ));
        aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));
        // The collider type is given as the plain string ASTEROID.
        aspectConstructs.add(new SimpleAspectConstruct<>(CollisionMarkerAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_ColliderTypeName", "ASTEROID")
        ));
        aspectConstructs.add(new SimpleAspectConstruct<>(AsteroidCollisionEffectAspect.class));
        // Every asteroid gets the same two resource children under LINK_Resources: 800 iron ore
        // with default placement, and 200 copper ore with the trailing arguments ZERO_VECTOR, 0
        // and 0.3f.
        aspectConstructs.add(new SimpleAspectConstruct<>(ScavengingMineableAspect.class,
                new ConstructFields(),
                new ConstructLinks()
                        .multiChildLink(
                                "LINK_Resources",
                                new ResourceConstruct(ResourceType.IRON_ORE, 800),
                                new ResourceConstruct(ResourceType.COPPER_ORE, 200, UPVector.ZERO_VECTOR, 0, 0.3f)
                        )
        ));
        // Limit asteroid rotation below a certain threshold
        aspectConstructs.add(new SimpleAspectConstruct<>(PermanencyAspect.class,
            new ConstructFields()
                .simpleField("FIELD_Obstacle", true)
                .simpleField("FIELD_RotationThreshold", type == AsteroidType.ASTEROID5 ? 15f : 45f)
        ));
    }

    /**
     * Each constant holds only its sprite image path; the constructor also tests for ASTEROID5 to
     * pick a rotation threshold of 15 instead of 45.
     */
    public enum AsteroidType {
        ASTEROID1("images/asteroids/Asteroid1.png"),
        ASTEROID2("images/asteroids/Asteroid2.png"),
        ASTEROID3("images/asteroids/Asteroid3.png"),
        ASTEROID4("images/asteroids/Asteroid4.png"),
        ASTEROID5("images/asteroids/Asteroid5.png");
        private final String spriteKey;
        AsteroidType(String spriteKey) {
            this.spriteKey = spriteKey;
        }
        /**
         * Chooses by index into values() with bounds 0 and length-1, which for the five constants
         * is 0 to 4; adding a constant widens the range automatically.
         */
        public static AsteroidType getRandom(Random random) {
            AsteroidType[] values = AsteroidType.values();
            return values[RandomUtils.random(random, 0, values.length-1)];
        }
    }
}
