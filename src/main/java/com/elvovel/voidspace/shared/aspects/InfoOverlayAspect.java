/*
 * Aspect that declares a requirement on a SpriteAspect, obtains the selection service and defines
 * an InfoOverlayGraphics component, all wired in its constructor; it has no logic of its own.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.voidspace.shared.services.SelectionService;

public final class InfoOverlayAspect extends UPAspect<InfoOverlayAspect> {

    private final AspectRequirement<SpriteAspect> REQ_Sprite;
    final ServiceProvider<SelectionService> SERVICE_Selection;

    public final GraphicComponentDefinition<InfoOverlayGraphics> GRAPHICS;

    /**
     * All three members are bound to this aspect at construction, and no other method here uses
     * them.
     */
    public InfoOverlayAspect(Simulator description) {
        super(description);
        REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);

        SERVICE_Selection = ServiceProvider.forAspect(this, SelectionService.class);
        GRAPHICS = new GraphicComponentDefinition<>(this, InfoOverlayGraphics.class);
    }

}
