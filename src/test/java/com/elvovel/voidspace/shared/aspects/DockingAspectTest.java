package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.voidspace.shared.SimulatorTestSupport;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.constructs.ShipConstruct;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A light ship docking to a heavy one in the game's own simulator, as the server runs it. */
public class DockingAspectTest {

    @ClassRule
    public static final TestRule serverSide = SimulatorTestSupport.serverSide();

    /** Where the ship's docking port is when it stands at location with the given rotation. */
    private static UPVector port(UPObject ship, UPVector location, float rotation) {
        SpriteAspect sprite = ship.getAspect(SpriteAspect.class);
        for (Marker marker : sprite.getSpriteType().getMarkers())
            if (marker instanceof MarkerVector && "docking-port".equals(marker.getTypeLabel()))
                return ((MarkerVector) marker).calculatePosition(location, rotation, sprite.getSpriteType(), sprite.getScale());
        throw new AssertionError("no docking port");
    }

    @Test
    public void aLightShipDockedToAMovingHeavyShipMovesOnWithIt() throws Exception {
        VoidspaceSimulator simulator = SimulatorTestSupport.serverSimulator((sim, services) -> {
            services.bind(EffectsService.class, SimulatorTestSupport.noEffects(sim));
            services.bind(MessageService.class, SimulatorTestSupport.noMessages(sim));
        });

        // A ship of the usual 30 t and, away from it, one of 3 t
        List<CreateObjectPacket> packets = new ArrayList<>();
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new ShipConstruct(ShipConstruct.ShipType.FLY_SCOUT, new UPVector(0, 0), 0, true, true), "heavy", packets);
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new ShipConstruct(ShipConstruct.ShipType.FLY_SCOUT, new UPVector(2000, 2000), 180, true, true,
                0, 0, 0, false, false, 0.5F, 2F, 3000F, 3.241713E09F, 1.05E07F), "light", packets);
        SimulatorTestSupport.startScene(simulator, packets);
        for (int i = 0; i < 3; i++)
            simulator.doTick();

        // The light ship nose to nose with the heavy one, their ports just apart, both flying at 20 to the right; the light one docks
        UPObject heavy = simulator.getObjectById("heavy");
        UPObject light = simulator.getObjectById("light");
        UPVector heavyPort = port(heavy, heavy.getCoreAspect().getLocation(), heavy.getCoreAspect().getRotation());
        UPVector lightLocation = heavyPort.subtract(port(light, new UPVector(0, 0), 180)).scale(1.02f);
        simulator.getContext().executeInSource(heavy, heavy, simulator.getCurrentTick(), false,
                (UPObject object) -> object.getCoreAspect().setVelocity(new UPVector(20, 0)));
        simulator.getContext().executeInSource(light, light, simulator.getCurrentTick(), false, (UPObject object) -> {
            object.getCoreAspect().setLocation(lightLocation);
            object.getCoreAspect().setRotation(180);
            object.getCoreAspect().setVelocity(new UPVector(20, 0));
            object.getAspect(DockingAspect.class).startDocking();
        });
        // It docks within 40 ticks, and the two fly on together at the speed they had (less the drag of one tick)
        UPVector velocityBefore = heavy.getCoreAspect().getVelocity();
        for (int i = 0; i < 40 && !light.getCoreAspect().LINK_Attachments.isConnected(); i++) {
            velocityBefore = heavy.getCoreAspect().getVelocity();
            simulator.doTick();
        }
        assertTrue(light.getCoreAspect().LINK_Attachments.isConnected());
        assertEquals(velocityBefore.length(), heavy.getCoreAspect().getVelocity().length(), 0.5f);
        assertEquals(velocityBefore.length(), light.getCoreAspect().getVelocity().length(), 0.5f);
    }
}
