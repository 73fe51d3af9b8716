/*
 * Fires an energy gun mounted in a ship's weapon slot inside the game's server-side simulator and
 * checks the shot's speed relative to the ship. Ship, gun and shot come from the game's
 * constructs, with single aspects swapped by replacing, and are nested as ship, then weapon slot,
 * then gun, then projectile. SimulatorTestSupport starts the scene from the ship's create packets,
 * with effects bound to a service that shows nothing. After three ticks the gun fires once inside
 * the simulation context, and the new free shot is found among the simulator's objects.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.constructs.AspectConstruct;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.SimulatorTestSupport;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.constructs.EnergyGunConstruct;
import com.elvovel.voidspace.shared.constructs.PlasmaShotConstruct;
import com.elvovel.voidspace.shared.constructs.ShipConstruct;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import com.elvovel.voidspace.shared.SlotConfiguration;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** An energy gun's shots in the game's own simulator, as the server fires them. */
public class EnergyGunAspectTest {

    /**
     * Before any test, sets the server runtime side and starts a headless application; after the
     * tests, clears the side.
     */
    @ClassRule
    public static final TestRule serverSide = SimulatorTestSupport.serverSide();

    /** The construct's aspects, the one of the given class replaced. */
    private static Set<AspectConstruct<?>> replacing(Set<AspectConstruct<?>> aspects, AspectConstruct<?> replacement) {
        // Works on a new HashSet, so the set passed in keeps its aspects.
        Set<AspectConstruct<?>> replaced = new HashSet<>(aspects);
        // Drops every aspect of the replacement's class; if none matched, the replacement is
        // simply added.
        replaced.removeIf(aspect -> aspect.getAspectClass() == replacement.getAspectClass());
        replaced.add(replacement);
        return replaced;
    }

    @Test
    public void aShotOfTwoKilogramsLeavesAtTheGunsShotSpeed() throws Exception {
        // Only EffectsService is replaced; messages and all other services stay the game's.
        VoidspaceSimulator simulator = SimulatorTestSupport.serverSimulator((sim, services) ->
                services.bind(EffectsService.class, SimulatorTestSupport.noEffects(sim)));

        // A plasma shot of 2 kg, in the weapon slot's energy gun (shot speed 1000) of a ship at rest
        SimpleObjectConstruct shot = new SimpleObjectConstruct(replacing(new PlasmaShotConstruct().getAspects(),
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()
                        .simpleField("FIELD_SelfMass", 2f)
                        .simpleField("FIELD_TotalMass", 2f)
                        .simpleField("FIELD_IsBullet", true))));
        // The gun's own aspect is swapped: the 2 kg shot construct becomes its child under
        // LINK_Projectile, and the load to fire is 10, the same 10f passed to EnergyGunConstruct.
        SimpleObjectConstruct gun = new SimpleObjectConstruct(replacing(new EnergyGunConstruct("Energy gun", 10f, true).getAspects(),
                new SimpleAspectConstruct<>(EnergyGunAspect.class, new ConstructFields().simpleField("FIELD_LoadToFire", 10f),
                        new ConstructLinks().singleChildLink("LINK_Projectile", shot))));
        // The weapon slot is cut to one slot with a serialized default configuration, and the gun
        // sits in its map link at key 0.
        SimpleObjectConstruct ship = new SimpleObjectConstruct(replacing(new ShipConstruct(ShipConstruct.ShipType.FLY_SCOUT, new UPVector(0, 0), 0, true, true).getAspects(),
                new SimpleAspectConstruct<>(WeaponSlotAspect.class, new ConstructFields()
                        .simpleField("FIELD_NumSlots", 1)
                        .simpleField("FIELD_DefaultSlotConfiguration", SerializerFactory.serialize(new SlotConfiguration("Weapon", null, "images/slots/ship-weapon1.png", null))),
                        new ConstructLinks().mapChildLink("LINK_Items", 0, gun))));
        List<CreateObjectPacket> packets = new ArrayList<>();
        // Only the ship is built at the top level; the gun and shot come in with it through the
        // nested child links.
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, ship, "ship", packets);
        SimulatorTestSupport.startScene(simulator, packets);
        for (int i = 0; i < 3; i++)
            simulator.doTick();

        // The gun has no id of its own, so it is taken as the first object carrying
        // EnergyGunAspect; get() fails the test if there is none.
        UPObject gunObject = simulator.getObjects().values().stream().filter(object -> object.getAspect(EnergyGunAspect.class) != null).findFirst().get();
        // The gun fires as the source object at the current tick, with null as fire's only
        // argument.
        simulator.getContext().executeInSource(gunObject, gunObject, simulator.getCurrentTick(), false,
                (UPObject object) -> object.getAspect(EnergyGunAspect.class).fire(null));

        // The shot (the one without a parent; the gun's own stays its template) flies at 1000 past the ship
        UPObject shipObject = simulator.getObjectById("ship");
        // The gun's template and the fired shot both carry DamageCollisionEffectAspect; only the
        // free one has no parent.
        UPObject shotObject = simulator.getObjects().values().stream()
                .filter(object -> object.getAspect(DamageCollisionEffectAspect.class) != null && !object.hasParent()).findFirst().get();
        UPVector shipVelocity = shipObject.getCoreAspect().getVelocity();
        // The ship's velocity is subtracted so that the shot's speed is measured relative to the
        // ship: for a ship at rest, a shot at (1000, 0) gives length 1000, within 0.01.
        assertEquals(1000f, shotObject.getCoreAspect().getVelocity().subtract(shipVelocity).length(), 0.01f);
    }
}
