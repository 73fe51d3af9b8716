/*
 * Lets a controller adjust an object's rotation and its sprite's scale, Z and transparency through
 * four network events, each carrying a float delta. Each handler reads the current value, adds the
 * delta and writes the sum back. The events are therefore relative, and repeated events
 * accumulate. constructBuildMenu offers fixed-step entries for each value, then adds the parent
 * class's entries.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

public class SpriteControllerAspect<T extends SpriteControllerAspect<T>> extends ObjectControllerAspect<T> {

    public static final NetworkEventType1Args<Float> EVENTTYPE_InputRotate = new NetworkEventType1Args<>(Float.class);
    public static final NetworkEventType1Args<Float> EVENTTYPE_InputScale = new NetworkEventType1Args<>(Float.class);
    public static final NetworkEventType1Args<Float> EVENTTYPE_InputZ = new NetworkEventType1Args<>(Float.class);
    public static final NetworkEventType1Args<Float> EVENTTYPE_InputTransparency = new NetworkEventType1Args<>(Float.class);

    /**
     * The scale, Z and transparency handlers read the sprite through this requirement; rotation
     * goes through the core aspect instead.
     */
    private final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);

    private final StaticEventHandler1Args<Float> HANDLER_Rotate = new StaticEventHandler1Args<Float>(this) {
        @Override
        public void call(Float amount) {

            UPPhysicalCoreAspect physical = getCoreAspect();
            float oldRotation = physical.getRotation();
            // A rotation of 350 plus a delta of 10 is written as 360; this code does not wrap the
            // angle.
            physical.setRotation(amount + oldRotation);
        }
    };

    private final StaticEventHandler1Args<Float> HANDLER_Scale = new StaticEventHandler1Args<Float>(this) {
        @Override
        public void call(Float amount) {

            SpriteAspect spriteAspect = getAspect(REQ_Sprite);
            float oldScale = spriteAspect.getScale();
            // No bound is applied here, so a scale of 0.1 with a delta of -0.1 writes about 0.
            spriteAspect.setScale(amount + oldScale);
        }
    };

    private final StaticEventHandler1Args<Float> HANDLER_Z = new StaticEventHandler1Args<Float>(this) {
        @Override
        public void call(Float amount) {

            SpriteAspect spriteAspect = getAspect(REQ_Sprite);
            float oldValue = spriteAspect.getZ();
            spriteAspect.setZ(amount + oldValue);
        }
    };

    private final StaticEventHandler1Args<Float> HANDLER_Transparency = new StaticEventHandler1Args<Float>(this) {
        @Override
        public void call(Float amount) {

            SpriteAspect spriteAspect = getAspect(REQ_Sprite);
            float oldValue = spriteAspect.getTransparency();
            spriteAspect.setTransparency(amount + oldValue);
        }
    };

    public SpriteControllerAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_InputRotate, HANDLER_Rotate);
        subscribeStatic(EVENTTYPE_InputScale, HANDLER_Scale);
        subscribeStatic(EVENTTYPE_InputZ, HANDLER_Z);
        subscribeStatic(EVENTTYPE_InputTransparency, HANDLER_Transparency);
    }

    @Override
    protected void constructBuildMenu(SelectionMenuBuilder menuBuilder) {

        // Each entry sends its event to this object with a fixed delta: ±10 for rotation, ±0.1 for
        // scale and transparency, and ±2 for Z.
        menuBuilder.addItem("/Rotate +10°", EVENTTYPE_InputRotate, getObjectReference(), 10f);
        menuBuilder.addItem("/Rotate -10°", EVENTTYPE_InputRotate, getObjectReference(), -10f);

        menuBuilder.addItem("/Scale +10%", EVENTTYPE_InputScale, getObjectReference(), 0.1f);
        menuBuilder.addItem("/Scale -10%", EVENTTYPE_InputScale, getObjectReference(), -0.1f);

        menuBuilder.addItem("/Z +2", EVENTTYPE_InputZ, getObjectReference(), 2f);
        menuBuilder.addItem("/Z -2", EVENTTYPE_InputZ, getObjectReference(), -2f);

        menuBuilder.addItem("/Transparency +10%", EVENTTYPE_InputTransparency, getObjectReference(), 0.1f);
        menuBuilder.addItem("/Transparency -10%", EVENTTYPE_InputTransparency, getObjectReference(), -0.1f);

        // Called last, so the parent's entries are added after these.
        super.constructBuildMenu(menuBuilder);
    }
}
