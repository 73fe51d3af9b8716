/*
 * Extends the framework's SceneCompletePacket with one extra FluidTransferRecipes payload, held in
 * a private field behind a getter and setter and null until set.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.database.framework.shared.FluidTransferRecipes;
import com.elvovel.networking.framework.communication.packets.SceneCompletePacket;

public class VoidspaceSceneCompletePacket extends SceneCompletePacket {

    private FluidTransferRecipes fluidRecipes;

    public FluidTransferRecipes getFluidRecipes() {
        return fluidRecipes;
    }

    public void setFluidRecipes(FluidTransferRecipes fluidRecipes) {
        this.fluidRecipes = fluidRecipes;
    }
}
