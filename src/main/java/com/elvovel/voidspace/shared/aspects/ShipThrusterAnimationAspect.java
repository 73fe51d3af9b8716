/*
 * Aspect that holds the settings for a ship thruster's animation and declares its dependencies: a
 * sprite type, an optional particle emitter name and a required EngineAspect. It registers
 * ShipThrusterGraphicComponent to draw the animation from these settings.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPCoreAspect;

public final class ShipThrusterAnimationAspect extends UPAspect<ShipThrusterAnimationAspect> {

    /**
     * Defaults to the core aspect's unknown sprite reference and cannot be null.
     */
    final SimpleField<SpriteTypeReference> FIELD_SpriteType = new SimpleField<>(this, SpriteTypeReference.class, UPCoreAspect.UNKNOWN_SPRITE_TYPE_REF, FieldValidators.notNull());
    /**
     * Declares the EngineAspect this aspect depends on.
     */
    final AspectRequirement<EngineAspect> REQ_Engine = new AspectRequirement<>(this, EngineAspect.class, true);
    /**
     * Has a null default and no validator, so it may stay unset.
     */
    final SimpleField<String> FIELD_ParticleEmitter = new SimpleField<>(this,String.class,null);

    /**
     * Registers the graphic component that renders this aspect on the client.
     */
    final GraphicComponentDefinition<ShipThrusterGraphicComponent> GRAPHICS = new GraphicComponentDefinition<ShipThrusterGraphicComponent>(this, ShipThrusterGraphicComponent.class);

    public ShipThrusterAnimationAspect(Simulator simulator) {
        super(simulator);
    }
}
