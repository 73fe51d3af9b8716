/*
 * Builds the aspect list for a wreck object in the inherited aspectConstructs collection: a
 * physical core, a sprite, map, info-overlay and selection aspects, a collision aspect and a
 * scavenging aspect. One path builds a wreck from scratch with a chosen or random sprite, fixed or
 * given masses and, unless skipped, three 200-unit resource links. The other path derives the
 * wreck from an existing UPObject, copying its location, masses, volume and name and taking its
 * sprite from an ExplosiveAspect when one is present. In that path the scavenging aspect gets no
 * fields and no links.
 */
package com.elvovel.voidspace.shared.constructs;

import com.badlogic.gdx.math.MathUtils;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.aspects.CollisionCircleAspect;
import com.elvovel.networking.framework.aspects.CollisionMarkerAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.aspects.ExplosiveAspect;
import com.elvovel.voidspace.shared.aspects.InfoOverlayAspect;
import com.elvovel.voidspace.shared.aspects.MappableAspect;
import com.elvovel.voidspace.shared.aspects.ScavengingMineableAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.WeaponAspect;
import com.elvovel.voidspace.shared.aspects.WreckedWeaponAspect;
import com.elvovel.voidspace.shared.map.MapObjectType;

@SuppressWarnings("SpellCheckingInspection")
public class WreckageConstruct extends SimpleObjectConstruct {

    /**
     * Uses a random WreckageType sprite with default physics: self mass 10,000, total mass 10,000
     * and volume 20,000,000.
     */
    public WreckageConstruct(UPVector location, float wreckRotation, float wreckScale) {
        this(WreckageType.getRandom(), location, wreckRotation, wreckScale, 10_000, 10_000, 20_000_000);
    }

    /**
     * Resolves the enum constant to its image path and wraps it in a SpriteTypeReference before
     * delegating.
     */
    private WreckageConstruct(WreckageType wreckageType, UPVector location, float wreckRotation, float wreckScale, float selfMass, float totalMass, float volume) {
        this(new SpriteTypeReference(getSpriteKey(wreckageType)), location, wreckRotation, wreckScale, selfMass, totalMass, volume);
    }

    /**
     * Keeps resources and normal scavenging speed, and names the wreck "Wreckage".
     */
    public WreckageConstruct(SpriteTypeReference spriteTypeRef, UPVector location, float wreckRotation, float wreckScale, float selfMass, float totalMass, float volume) {
        this(spriteTypeRef, location, wreckRotation, wreckScale, selfMass, totalMass, volume, false, false, "Wreckage");
    }

    /**
     * The name fills both FIELD_Class and FIELD_Name. The two flags only change the scavenging
     * aspect built at the end.
     */
    private WreckageConstruct(SpriteTypeReference spriteTypeRef, UPVector location, float wreckRotation, float wreckScale, float selfMass, float totalMass, float volume, boolean skipResources, boolean fastScavenge, String name) {
        //Core Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", location)
                        .simpleField("FIELD_Rotation", wreckRotation)
                        .simpleField("FIELD_SelfMass", selfMass)
                        .simpleField("FIELD_TotalMass", totalMass)
                        .simpleField("FIELD_SectorGridSize", 1)
                        .simpleField("FIELD_Class", name)
                        .simpleField("FIELD_Name", name)
                        .simpleField("FIELD_Volume", volume)));

        //Sprite Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SpriteType", spriteTypeRef)
                        .simpleField("FIELD_SpriteLevel", GameLayer.Level.SINGLE_ITEM.name())
                        .simpleField("FIELD_SpriteScale", wreckScale)));

        //Mappable Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(MappableAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_ObjectType", MapObjectType.UNKNOWN)));

        //Info Overlay Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));

        //Selectable Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));

        //Collision Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(CollisionMarkerAspect.class));

        //Scavenging Aspect
        ConstructFields scavengingFields = new ConstructFields();
        // With fastScavenge the analyze time is set to 0.5. Otherwise the field is not set here at
        // all.
        if (fastScavenge) {
            scavengingFields.simpleField("FIELD_TimeToAnalyze", 0.5f);
        }
        ConstructLinks scavengingLinks = new ConstructLinks();
        // Unless skipResources is set, three resource children of 200 each (glass, iron, plastic)
        // are linked for scavenging.
        if (!skipResources) {
            scavengingLinks.multiChildLink("LINK_Resources",
                    new ResourceConstruct(ResourceType.GLASS_FRAGMENTS, 200),
                    new ResourceConstruct(ResourceType.IRON_SCRAPS, 200),
                    new ResourceConstruct(ResourceType.PLASTIC_SCRAPS, 200));
        }

        //Scavenging Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(ScavengingMineableAspect.class, scavengingFields, scavengingLinks));
    }

    /**
     * Turns an existing object into its wreck. The sprite scale and sprite type come from the
     * object's aspects, falling back to a random small-wreck image at scale 0.5.
     */
    public WreckageConstruct(UPObject item) {
        // Grab some values from the object first:
        SpriteTypeReference spriteTypeRef = null;
        Float wreckSpriteScale = null; //sprite wreckage scale (how big the wreckage sprite looks)

        // The sprite's raw scale is read first so that an explosive's wreckage scale, checked
        // next, can override it.
        if (item.hasAspect(SpriteAspect.class)) {
            SpriteAspect spriteAspect = item.getAspect(SpriteAspect.class);
            Float rawScale = spriteAspect.getRawScale();
            if (rawScale != null)
                wreckSpriteScale = rawScale;
        }

        if (item.hasAspect(ExplosiveAspect.class)) {
            ExplosiveAspect explosiveAspect = item.getAspect(ExplosiveAspect.class);
            // If this yields null, the check below switches to a random small-wreck sprite.
            spriteTypeRef = explosiveAspect.getWreckageSpriteType();

            if (explosiveAspect.getWreckageSpriteScale() != null)
                wreckSpriteScale = explosiveAspect.getWreckageSpriteScale();
        }

        //Fixing up the null values
        boolean usedGenericWreck = false;
        if (spriteTypeRef == null) {
            // The flag records the fallback so a fixed-radius collision circle can be chosen
            // further down.
            spriteTypeRef = new SpriteTypeReference(getRandomSmallWreck());
            usedGenericWreck = true;
        }
        if (wreckSpriteScale == null)
            wreckSpriteScale = 0.5f;

        UPPhysicalCoreAspect core = item.getCoreAspect();

        // Attempt to determine the item's physical values:
        UPVector curLocation = core.getLocation();
        // Averages a random whole degree with the object's rotation, e.g. random 200 and rotation
        // 100 give (200 + 100) / 2 = 150. The sum is a float, so the halving keeps fractions.
        float curRotation = (MathUtils.random.nextInt(360) + core.getRotation()) / 2;
        float selfMass = core.getSelfMass();
        float totalMass = core.getTotalMass();
        float volume = core.getVolume();

        //Core Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", curLocation)
                        .simpleField("FIELD_Rotation", curRotation)
                        .simpleField("FIELD_SelfMass", selfMass)
                        .simpleField("FIELD_TotalMass", totalMass)
                        .simpleField("FIELD_SectorGridSize", 1)
                        .simpleField("FIELD_Class", "Wreckage")
                        .simpleField("FIELD_Name", core.getInfoName() + " Wreckage")
                        .simpleField("FIELD_Volume", volume)));

        //Sprite Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SpriteType", spriteTypeRef)
                        .simpleField("FIELD_SpriteLevel", GameLayer.Level.SINGLE_ITEM.name())
                        .simpleField("FIELD_SpriteScale", wreckSpriteScale)));

        //Mappable Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(MappableAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_ObjectType", MapObjectType.UNKNOWN)));

        //Info Overlay Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(InfoOverlayAspect.class));

        //Selectable Aspect
        aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));

        // Fallback sprites get a CollisionCircleAspect of radius 10. A wreck using the item's own
        // wreckage sprite gets a CollisionMarkerAspect instead.
        if (usedGenericWreck)
            aspectConstructs.add(new SimpleAspectConstruct<>(CollisionCircleAspect.class,
                    new ConstructFields().simpleField("FIELD_Radius", 10f)));
        else
            aspectConstructs.add(new SimpleAspectConstruct<>(CollisionMarkerAspect.class));

        //Wreck aspect
        if (item.hasAspectsForSuperclass(WeaponAspect.class)) {
            // Added only when the source item passes hasAspectsForSuperclass for WeaponAspect.
            aspectConstructs.add(new SimpleAspectConstruct<>(WreckedWeaponAspect.class));
        }

        //Scavenging Aspect
        ConstructFields scavengingFields = new ConstructFields();
        // Both fields and links stay empty, so this wreck has no linked resources and no
        // analyze-time override, unlike the other constructor path.
        ConstructLinks scavengingLinks = new ConstructLinks();
        aspectConstructs.add(new SimpleAspectConstruct<>(ScavengingMineableAspect.class, scavengingFields, scavengingLinks));
    }

    private static String getRandomSmallWreck() {
        // Picks a numbered small-wreck image, e.g. 4 gives "images/wrecks/small-wreck4.png".
        int rNum = RandomUtils.random(1, 11);
        return "images/wrecks/small-wreck" + rNum + ".png";
    }

    /**
     * Returns RandomUtils.random between 0.8 and 1.2.
     */
    public static float getRandomScale() {
        return RandomUtils.random(0.8f, 1.2f);
    }

    private static String getSpriteKey(WreckageType type) {
        return type.spriteKey;
    }

    /**
     * Passes skipResources and fastScavenge as true. The result scavenges with a 0.5 analyze time,
     * links no resources, and is named "Wrecked Hardpoint".
     */
    public static WreckageConstruct buildSmallWrecks(UPVector pos, float rotation, float scale, float selfMass, float totalMass, float volume) {
        return new WreckageConstruct(new SpriteTypeReference(getRandomSmallWreck()),
                pos, rotation, scale,
                selfMass,
                totalMass,
                volume,
                true, true, "Wrecked Hardpoint");
    }

    /**
     * Each constant carries the image path used as its sprite key.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public enum WreckageType {
        WRECKAGE1("images/wrecks/GenericWreck1.png"),
        WRECKAGE2("images/wrecks/GenericWreck2.png"),
        WRECKAGE3("images/wrecks/GenericWreck3.png");

        public static WreckageType getRandom() {
            WreckageType[] values = values();
            // The random value is passed through UPMath.cap with bounds 0 and values.length - 1,
            // the valid index range of the three constants.
            int rNum = UPMath.cap(RandomUtils.random(0, values.length), 0, values.length - 1);
            return values[rNum];
        }

        public final String spriteKey;

        WreckageType(String spriteKey) {
            this.spriteKey = spriteKey;
        }
    }
}
