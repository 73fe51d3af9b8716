/*
 * Runs an operation on one live object inside a simulator and records what it sees. runOnHolder
 * gives the construct the fixed HOLDER uid, adds it to the setup and installs a state checker. On
 * the first tick the object exists, the checker runs the operation in the object's own context,
 * fills a result list and stops the simulation, and the tests compare that list. Cases cover
 * adding an aspect through a delegate, transparency limits, a sensor collider sized from a sprite
 * type and writing an object with a linked child.
 */
package com.elvovel.networking.framework.types;

import com.elvovel.common.shared.reflection.SimpleInstantiationHelper;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.html5engine.shared.abstractFramework.BaseSpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.aspects.CollisionSpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects._TemplateAspect;
import com.elvovel.networking.framework.aspects._TestAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.ConstructLinks;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.testing.SimulatorTestSetup;
import com.elvovel.vsdata.shared.objects.UPGameObject;
import com.elvovel.vsdata.shared.objects.UPGameObjectSerializer;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Aspects of an object in the simulator, changed from inside its context.
 */
public class LiveObjectAspectsTest {

    /**
     * One uid shared by every test's construct, so the state checker can look the object up by
     * this reference.
     */
    private static final UPObjectReference HOLDER = new UPObjectReference("Holder");

    @BeforeClass
    public static void initialize() {
        SimpleInstantiationHelper.initialize();
    }

    /** Runs the operation on the object, in its context, once it exists, and returns what it recorded. */
    private static List<Object> runOnHolder(SimpleObjectConstruct construct, Callable2 operation) {
        // A new setup from a new harness each call, so the tests do not share simulator state.
        return runOnHolder(new SensorSimulatorTestHarness().createTestSetup(), construct, operation);
    }

    private static List<Object> runOnHolder(SimulatorTestSetup setup, SimpleObjectConstruct construct, Callable2 operation) {
        // Set before addConstruct, so the object is created under HOLDER's uid and the lookup
        // below finds it.
        construct.setUid(HOLDER.getUid());
        setup.addConstruct(2, 2, construct);
        List<Object> results = new ArrayList<>();
        setup.addStateChecker((reporter, tick, simulator, lastTick) -> {
            UPObject object = TypeAccessHelper.getObject(HOLDER, simulator, false);
            // Skips ticks before the object exists, and returns once results holds anything, so
            // the operation runs a single time.
            if (object == null || !results.isEmpty()) return;
            simulator.getContext().executeInSource(object, object, simulator.getCurrentTick(), false, (UPObject o) -> operation.run(o, results));
            setup.stopSimulationOnSuccess();
        });
        // Ten ticks at most; if the object never appears, the list comes back empty and the
        // caller's assertion fails.
        setup.runSimulation(10);
        return results;
    }

    /**
     * The operation to run: it receives the live object and the list to record its results into.
     */
    private interface Callable2 {
        void run(UPObject object, List<Object> results);
    }

    @Test
    public void delegateFindsAnAspectAddedThroughIt() {
        List<Object> results = runOnHolder(new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields())), (o, r) -> {
            GameObject<String> delegate = o.asGameObject(DelegateMode.INCLUDE_DYNAMIC);
            // Recorded before and after addAspect, expecting false then true; this shows the
            // delegate sees an aspect added through it.
            r.add(delegate.hasAspect("SpriteAspect"));
            delegate.addAspect("SpriteAspect");
            r.add(delegate.hasAspect("SpriteAspect"));
            r.add(delegate.getAspect("SpriteAspect") != null);
        });
        assertEquals(Arrays.asList(false, true, true), results);
    }

    @Test
    public void spriteCanBeMadeFullyTransparent() {
        List<Object> results = runOnHolder(new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()),
                new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields())), (o, r) -> {
            SpriteAspect sprite = o.getAspect(SpriteAspect.class);
            sprite.setTransparency(0f);
            r.add(sprite.getTransparency());
            // A negative value; the test expects it to read back as 0, the same as the explicit 0
            // set before it.
            sprite.setTransparency(-0.5f);
            r.add(sprite.getTransparency());
        });
        assertEquals(Arrays.asList(0f, 0f), results);
    }

    @Test
    public void spriteColliderIsACircleWithinTheSprite() {
        SimulatorTestSetup setup = new SensorSimulatorTestHarness().createTestSetup();
        // The sprite type is made on the baseline simulator's resource manager before the object
        // is added, so the construct's reference to "box" has something to name.
        BaseSpriteType box = setup.getBaselineSimulator().getResourceManager().newSpriteType("box", "box");
        box.setAreaWidth(100);
        box.setAreaHeight(60);
        List<Object> results = runOnHolder(setup, new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()),
                new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields().simpleField("FIELD_SpriteType", new SpriteTypeReference("box"))),
                new SimpleAspectConstruct<>(CollisionSpriteAspect.class, new ConstructFields().simpleField("FIELD_ColliderTypeName", ColliderTypeService.TYPE_SENSOR))), (o, r) ->
                r.add(o.getAspect(CollisionSpriteAspect.class).getMaximumCollisionRadius()));
        // The collider scale 0.8 of the sprite's 100 width is a circle 80 across.
        assertEquals(Arrays.asList(40f), results);
    }

    @Test
    public void aLiveObjectIsWrittenWithItsChildren() {
        SimpleObjectConstruct child = new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()),
                new SimpleAspectConstruct<>(_TemplateAspect.class, new ConstructFields()));
        List<Object> results = runOnHolder(new SimpleObjectConstruct(
                new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class, new ConstructFields()),
                new SimpleAspectConstruct<>(_TestAspect.class, new ConstructFields(),
                        new ConstructLinks().singleChildLink("LINK_SingleChild", child))), (o, r) -> {
            GameObject<String> delegate = o.asGameObject(DelegateMode.INCLUDE_DYNAMIC);
            r.add(delegate.getClass().getSimpleName());
            UPGameObjectSerializer serializer = new UPGameObjectSerializer();
            // Writes the delegate and reads it into a plain UPGameObject, so the child below must
            // come through the written form.
            UPGameObject copy = serializer.deserialize(serializer.serialize(delegate), UPGameObject.class);
            GameObject<String> written = copy.getAspect("_TestAspect").getSubObjectsSingle().get("LINK_SingleChild");
            r.add(written != null && written.hasAspect("_TemplateAspect"));
        });
        // The first entry checks the runtime class of what asGameObject returned.
        assertEquals(Arrays.asList("GameObjectDelegate", true), results);
    }
}
