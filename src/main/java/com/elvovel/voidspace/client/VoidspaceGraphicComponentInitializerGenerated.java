/*
 * Fills the global GraphicComponentManager with one registration per graphic component class, each
 * paired with a constructor reference, so the manager can later create a fresh component of that
 * class when asked for it by its class. The class is the game's implementation of the graphic
 * component initializer interface, and initialize holds no state of its own; all effects land in
 * the shared manager singleton. Every registration follows the same two-argument pattern with no
 * conditions or ordering dependencies between lines, so the list can be read as a flat table of
 * supported component types.
 */
package com.elvovel.voidspace.client;

import com.elvovel.networking.client.GraphicComponentManager;
import com.elvovel.voidspace.shared.aspects.AIControllerGraphicComponent;
import com.elvovel.voidspace.shared.aspects.ActiveInventionGraphics;
import com.elvovel.voidspace.shared.aspects.AnchoringGraphicComponent;
import com.elvovel.voidspace.shared.aspects.AnimationManagerGraphicComponent;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceGraphicsComponent;
import com.elvovel.voidspace.shared.aspects.EnergyShieldGraphics;
import com.elvovel.voidspace.shared.aspects.FluidConsumptionComponent;
import com.elvovel.voidspace.shared.aspects.InfoOverlayGraphics;
import com.elvovel.voidspace.shared.aspects.LaserBeamGraphics;
import com.elvovel.voidspace.shared.aspects.LightGraphicComponent;
import com.elvovel.voidspace.shared.aspects.MappableGraphicComponent;
import com.elvovel.voidspace.shared.aspects.RayTraceWeaponGraphics;
import com.elvovel.voidspace.shared.aspects.SchematicGraphicComponent;
import com.elvovel.voidspace.shared.aspects.SelectableGraphicComponent;
import com.elvovel.voidspace.shared.aspects.ShipThrusterGraphicComponent;
import com.elvovel.voidspace.shared.aspects.SpawnLocationGraphics;
import com.elvovel.voidspace.shared.aspects.TradeGraphicComponent;
import com.elvovel.voidspace.shared.aspects.TutorialAwareGraphicComponent;
import com.elvovel.voidspace.shared.aspects.WormholeGraphicsComponent;

/**
 * NOTE: This class is generated. Do not modify.
 */
public class VoidspaceGraphicComponentInitializerGenerated implements VoidspaceGraphicComponentInitializer{
    /**
     * Registers nineteen component classes in a fixed sequence that is alphabetical ignoring case,
     * for example ActiveInventionGraphics before AIControllerGraphicComponent because "ac" sorts
     * before "ai". Nothing here guards against being called twice; the effect of registering the
     * same class again depends on GraphicComponentManager. A component class missing from this
     * list has no factory in the manager, so code that asks the manager for it cannot get an
     * instance from this initializer.
     */
    @Override
    public void initialize(){
        // Class key and constructor reference always name the same type, so each key produces
        // instances of exactly the class it was looked up by.
        GraphicComponentManager.INSTANCE.register(ActiveInventionGraphics.class, ActiveInventionGraphics::new);
        GraphicComponentManager.INSTANCE.register(AIControllerGraphicComponent.class, AIControllerGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(AnchoringGraphicComponent.class, AnchoringGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(AnimationManagerGraphicComponent.class, AnimationManagerGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(EnclosedSpaceGraphicsComponent.class, EnclosedSpaceGraphicsComponent::new);
        GraphicComponentManager.INSTANCE.register(EnergyShieldGraphics.class, EnergyShieldGraphics::new);
        GraphicComponentManager.INSTANCE.register(FluidConsumptionComponent.class, FluidConsumptionComponent::new);
        GraphicComponentManager.INSTANCE.register(InfoOverlayGraphics.class, InfoOverlayGraphics::new);
        GraphicComponentManager.INSTANCE.register(LaserBeamGraphics.class, LaserBeamGraphics::new);
        GraphicComponentManager.INSTANCE.register(LightGraphicComponent.class, LightGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(MappableGraphicComponent.class, MappableGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(RayTraceWeaponGraphics.class, RayTraceWeaponGraphics::new);
        GraphicComponentManager.INSTANCE.register(SchematicGraphicComponent.class, SchematicGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(SelectableGraphicComponent.class, SelectableGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(ShipThrusterGraphicComponent.class, ShipThrusterGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(SpawnLocationGraphics.class, SpawnLocationGraphics::new);
        GraphicComponentManager.INSTANCE.register(TradeGraphicComponent.class, TradeGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(TutorialAwareGraphicComponent.class, TutorialAwareGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(WormholeGraphicsComponent.class, WormholeGraphicsComponent::new);
    }
}
