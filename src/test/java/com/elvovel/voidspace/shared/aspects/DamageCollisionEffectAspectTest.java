package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.constructs.AspectConstruct;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.services.DeathService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.SimulatorTestSupport;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.constructs.CharacterConstruct;
import com.elvovel.voidspace.shared.constructs.PlasmaShotConstruct;
import com.elvovel.voidspace.shared.constructs.ShipConstruct;
import com.elvovel.voidspace.shared.constructs.SpaceSuitConstruct;
import com.elvovel.voidspace.shared.constructs.WreckageConstruct;
import com.elvovel.voidspace.shared.services.effects.DamageEffect;
import com.elvovel.voidspace.shared.services.effects.Effect;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;

/** A plasma shot's hits in the game's own simulator, its effects fired as the server fires them. */
public class DamageCollisionEffectAspectTest {

    @ClassRule
    public static final TestRule serverSide = SimulatorTestSupport.serverSide();

    /** The game's simulator, as the server sets it up, with one service replaced to record what it is told. */
    private static <S extends Service> VoidspaceSimulator simulatorWith(Class<S> serviceClass, Function<Simulator, S> service) throws Exception {
        return SimulatorTestSupport.serverSimulator((sim, services) -> services.bind(serviceClass, service.apply(sim)));
    }

    /** The game's simulator, recording the scale of each damage effect it fires into scales. */
    private static VoidspaceSimulator simulatorRecordingDamageScales(List<Float> scales) throws Exception {
        return simulatorWith(EffectsService.class, sim -> new EffectsService(sim) {
            @Override
            public <T extends Effect> void fireEffect(T effect) {
                if (effect instanceof DamageEffect)
                    scales.add(((DamageEffect) effect).scale);
            }
        });
    }

    /** A plasma shot that does not ignore what it starts out touching. */
    private static SimpleObjectConstruct plasmaShot() {
        Set<AspectConstruct<?>> shot = new HashSet<>(new PlasmaShotConstruct().getAspects());
        shot.removeIf(aspect -> aspect.getAspectClass() == DamageCollisionEffectAspect.class);
        shot.add(new SimpleAspectConstruct<>(DamageCollisionEffectAspect.class, new ConstructFields()
                .simpleField("FIELD_EffectAnimation", "PlasmaHullHit")
                .simpleField("FIELD_IgnoreInitialCollisionObject", false)));
        return new SimpleObjectConstruct(shot);
    }

    @Test
    public void aShotUsedUpOnAShipMakesNoEffectOnTheWreckItTouchesInTheSameStep() throws Exception {
        List<Float> scales = new ArrayList<>();
        VoidspaceSimulator simulator = simulatorRecordingDamageScales(scales);

        // A ship's wreck (a wall: solid, not damageable), a ship over it and, amid both, a plasma shot
        List<CreateObjectPacket> packets = new ArrayList<>();
        simulator.getObjectConstructor().constructObjectAsPacket(0, null,
                new WreckageConstruct(new SpriteTypeReference("images/ships/harbor/harbor-g7-class1a-wrecked.png"), new UPVector(14, -14), 0, 1, 10_000, 10_000, 20_000_000), "wreck", packets);
        simulator.getObjectConstructor().constructObjectAsPacket(0, null,
                new ShipConstruct(ShipConstruct.ShipType.FLY_SCOUT, new UPVector(14, -14), 0, true, true), "ship", packets);
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, plasmaShot(), "shot", packets);
        SimulatorTestSupport.startScene(simulator, packets);
        for (int i = 0; i < 10; i++)
            simulator.doTick();

        // The shot touches the ship, then the wreck, in one step: the ship takes all its damage, so the ship's hit is its
        // only effect (the wreck's would have the scale log10(0) * -0.5, infinite)
        assertEquals(List.of((float) Math.log10(5) * -0.5f), scales);
    }

    @Test
    public void aShotOnAnUnconsciousCharactersSuitIsUsedUp() throws Exception {
        List<Float> scales = new ArrayList<>();
        VoidspaceSimulator simulator = simulatorRecordingDamageScales(scales);

        // A character in its suit, and a plasma shot that reaches the suit only later
        List<CreateObjectPacket> packets = new ArrayList<>();
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new SpaceSuitConstruct(new UPVector(0, 0), 0, true), "suit", packets);
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new CharacterConstruct("Tester"), "character", packets);
        simulator.getObjectConstructor().constructObjectAsPacket(5, null, plasmaShot(), "shot", packets);
        SimulatorTestSupport.startScene(simulator, packets);
        for (int i = 0; i < 2; i++)
            simulator.doTick();

        // A hit takes the suit below zero health: the character is knocked out, not killed
        UPObject suit = simulator.getObjectById("suit");
        UPObjectReference character = simulator.getObjectById("character").getReference();
        simulator.getContext().executeInSource(suit, suit, simulator.getCurrentTick(), false, (UPObject object) -> {
            object.getAspect(SpaceSuitAspect.class).connectCharacter(character);
            object.getAspect(DamageableAspect.class).absorbDamage(null, 110f, null);
        });
        for (int i = 0; i < 10; i++)
            simulator.doTick();

        // The suit takes the shot's whole damage, so the shot is used up with its hit effect
        assertEquals(List.of((float) Math.log10(5) * -0.5f), scales);
    }

    @Test
    public void aCharacterKilledAndThenDestroyedIsReportedDeadOnceWithTheCauseOfItsDeath() throws Exception {
        List<DestructionCause> deaths = new ArrayList<>();
        VoidspaceSimulator simulator = simulatorWith(DeathService.class, sim -> new DeathService(sim) {
            @Override
            public void onCharacterDeath(UPObjectReference character, DestructionCause cause) {
                deaths.add(cause);
            }
        });
        List<CreateObjectPacket> packets = new ArrayList<>();
        simulator.getObjectConstructor().constructObjectAsPacket(0, null, new CharacterConstruct("Tester"), "character", packets);
        SimulatorTestSupport.startScene(simulator, packets);
        for (int i = 0; i < 3; i++)
            simulator.doTick();

        // Killed by a shot, then its body is destroyed: one death, of the shot
        DestructionCause shot = new DestructionCause("Test", "Shot");
        UPObject character = simulator.getObjectById("character");
        simulator.getContext().executeInSource(character, character, simulator.getCurrentTick(), false,
                (UPObject object) -> object.getAspect(CharacterAspect.class).kill(shot));
        simulator.destroyObjectWithChildren(character, FrameworkDestructionCauses.DAMAGE);
        assertEquals(List.of(shot), deaths);
    }
}
