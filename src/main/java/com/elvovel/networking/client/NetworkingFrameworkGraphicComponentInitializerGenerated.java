/*
 * Registers three framework graphic components, collider, sprite and stackable, with the shared
 * GraphicComponentManager. Each is mapped to its no-argument constructor, so construct can create
 * them by class. Calling initialize again replaces the same entries.
 */
package com.elvovel.networking.client;

import com.elvovel.networking.framework.aspects.ColliderGraphicComponent;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.aspects.StackableGraphicComponent;

public class NetworkingFrameworkGraphicComponentInitializerGenerated implements NetworkingFrameworkGraphicComponentInitializer {

    @Override
    public void initialize() {
        GraphicComponentManager.INSTANCE.register(ColliderGraphicComponent.class, ColliderGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(SpriteGraphicComponent.class, SpriteGraphicComponent::new);
        GraphicComponentManager.INSTANCE.register(StackableGraphicComponent.class, StackableGraphicComponent::new);
    }
}
