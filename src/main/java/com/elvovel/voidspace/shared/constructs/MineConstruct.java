/*
 * Describes a mine that can sit in space or in an inventory as a stack. Both public constructors
 * lead to the private one. The first sets position, velocity and spin with a stack of one, and the
 * second gives a stack of any size at rest at the zero vector. The private constructor checks its
 * inputs, then adds a physical core with drag, a sprite, an explosive of strength 35 with a sound,
 * field-less selection and timed activation and destruction aspects, a circle collider of radius
 * 10, an explode-on-collision effect and the stack quantity.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.aspects.CollisionCircleAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.gui.layers.GameLayer;
import com.elvovel.voidspace.shared.SoundConfiguration;
import com.elvovel.voidspace.shared.aspects.ExplodeCollisionEffectAspect;
import com.elvovel.voidspace.shared.aspects.ExplosiveAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.aspects.SimpleStackableAspect;
import com.elvovel.voidspace.shared.aspects.TimedActivationAspect;
import com.elvovel.voidspace.shared.aspects.TimedDestructionAspect;

public class MineConstruct extends SimpleObjectConstruct
{

    /**
     * startMomentum is written to FIELD_Velocity as it is. Because the self and total mass set
     * below are 1, momentum and velocity have the same value here.
     */
    public MineConstruct(UPVector startLocation, UPVector startMomentum, Float startAngularMomentum)
    {
        this(startLocation, startMomentum, startAngularMomentum, 1);
    }

    /**
     * This is the inventory form with zero location and velocity and no spin. MineDropperConstruct
     * uses it with a stack size of 5.
     */
    public MineConstruct(int stackSize)
    {
        this(UPVector.ZERO_VECTOR, UPVector.ZERO_VECTOR, 0f, stackSize);
    }

    private MineConstruct(UPVector startLocation, UPVector startMomentum, Float startAngularMomentum, int stackSize)
    {

        Dev.checkNotNull(startLocation);
        Dev.checkNotNull(startMomentum);
        Dev.checkNotNull(startAngularMomentum);

        // A stack size of 0 or less fails this check, so every mine holds at least one unit.
        Dev.check(stackSize > 0);

        // The same string fills both class and name. MineDropperConstruct's slot matcher tests
        // FIELD_Class==Mine, so changing this text stops mines from matching that slot.
        String className = "Mine";
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Location", startLocation)
                        .simpleField("FIELD_Rotation", 0f)
                        .simpleField("FIELD_Velocity", startMomentum)
                        .simpleField("FIELD_AngularVelocity", startAngularMomentum)
                        .simpleField("FIELD_Drag", 0.5f)
                        .simpleField("FIELD_RotationDrag", 0.1f)
                        .simpleField("FIELD_SelfMass", 1f)
                        .simpleField("FIELD_TotalMass", 1f)
                        .simpleField("FIELD_SectorGridSize", 0)

                        .simpleField("FIELD_Class", className)
                        .simpleField("FIELD_Name", className)
                        .simpleField("FIELD_Icon", "images/mine1")
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_SpriteType", "mine1")
                        .simpleField("FIELD_SpriteLevel", GameLayer.Level.SINGLE_ITEM.name())
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(ExplosiveAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Strength", 35f)
                        .simpleField("FIELD_SoundExplosion", new SoundConfiguration("audio/sfx/combat/explosions/sfx_combat_explosion_basic_08.ogg", "explosion", 1f, 1f, false))
        ));

        // These three aspects are added with no fields.
        aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(TimedActivationAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(TimedDestructionAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(CollisionCircleAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Radius", 10f)
        ));
        aspectConstructs.add(new SimpleAspectConstruct<>(ExplodeCollisionEffectAspect.class));
        // The quantity is the stack size given to the constructor, which is 1 for the in-space
        // constructor.
        aspectConstructs.add(new SimpleAspectConstruct<>(SimpleStackableAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Quantity", stackSize)
        ));
    }
}
