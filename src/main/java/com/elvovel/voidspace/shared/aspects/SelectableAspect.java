/*
 * Makes an object selectable on the client and drives its selection menu and inspect window.
 * Sprite clicks and the toggle event set the selection, and a double click asks the game UI's AI
 * controls to navigate to the object and act on it. While the object is selected, the build-menu
 * event adds an Inspect item. Inspect resolves the top-level parent object inside a simulator
 * source context and opens the inspect window above that object's sprite. Static handlers count
 * menu rebuilds in a field, which SelectableGraphicComponent watches, and forward each rebuild to
 * the top parent.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.EventTriggerService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.InternalEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler3Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.ai.AICommand;
import com.elvovel.voidspace.shared.aspects.ai.AICommandType;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.SelectableObject;
import com.elvovel.voidspace.shared.services.SelectionService;

public final class SelectableAspect extends SelectableBaseAspect<SelectableAspect> {

    /**
     * Network event that carries an object reference.
     */
    public final static NetworkEventType1Args<UPObjectReference> EVENTTYPE_SelectionSet = new NetworkEventType1Args<>(UPObjectReference.class);
    public final static InternalEventType0Args EVENTTYPE_RebuildMenu = new InternalEventType0Args();
    /**
     * Read-only event that carries an ActionList; SecuritySystemSlotAspect redirects it to its
     * items link.
     */
    public final static ReadonlyEventType1Args<ActionList> EVENTTYPE_ComposeActionList = new ReadonlyEventType1Args<>();
    public static final ReadonlyEventType0Args EVENTTYPE_ToggleSelect = new ReadonlyEventType0Args();

    /**
     * Counts menu rebuilds and cannot go below zero; SelectableGraphicComponent subscribes to its
     * monitor.
     */
    final SimpleField<Integer> FIELD_LastMenuUpdateCount = new SimpleField<>(this, Integer.class, 0, FieldValidators.greaterOrEqualToZero_Int());

    /**
     * These providers are package-visible so SelectableGraphicComponent can query the selection
     * service.
     */
    final ServiceProvider<SelectionService> SERVICE_Selection = ServiceProvider.forAspect(this, SelectionService.class);
    final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forAspect(this, InspectionService.class);
    final ServiceProvider<EventTriggerService> SERVICE_Event = ServiceProvider.forAspect(this, EventTriggerService.class);

    /**
     * Registers SelectableGraphicComponent for this aspect.
     */
    private final GraphicComponentDefinition<SelectableGraphicComponent> GRAPHIC_Refresh = new GraphicComponentDefinition<>(this, SelectableGraphicComponent.class);

    /**
     * Declares that this aspect requires a SpriteAspect.
     */
    private final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);

    public SelectableAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void onActivationClient() {
        // The toggle event and a single sprite click both run toggleSelection, which passes this
        // aspect to setSelection.
        subscribeClient(EVENTTYPE_ToggleSelect , this::toggleSelection);
        subscribeClient(SpriteAspect.EVENTTYPE_SpriteClicked,this::toggleSelection);
        subscribeClient(EVENTTYPE_BuildMenuSelected, this::buildMenu);
        // The double-click handler receives the clicking character's reference.
        subscribeClient(SpriteAspect.EVENTTYPE_SpriteDoubleClicked,this::doubleClick);
    }

    private void doubleClick(UPObjectReference character){
        AICommand command = new AICommand(AICommandType.ACTION);
        command.target = getObjectReference();
        // Navigation happens only when the game UI exists. A navigation pointer is placed at the
        // object's location, then the AI controls navigate to this object and perform its action.
        if(((VoidspaceSimulator) getSimulator()).getGameClient().getGameUI() != null){
            ((VoidspaceSimulator) getSimulator()).getGameClient().getGameUI().aiControls.addNavigationPointer(getObject().getCoreAspect().getLocation(),2f);
            ((VoidspaceSimulator) getSimulator()).getGameClient().getGameUI().aiControls.navigateToAndDoAction(getObjectReference());
        }

    }

    private void buildMenu(SelectionMenuBuilder menuBuilder) {
        // Inspect is offered only while this object is selected.
        if (isSelected()) {
            menuBuilder.addItem("/Inspect", 140f, this::inspect);
        }
    }

    UPObjectReference getTopParentObject() {
        // If a context is already active, it is reused. Otherwise a source context for this object
        // at the current tick is entered around the lookup and left in finally, even when the
        // lookup throws.
        if (getSimulator().getContext().isInContext()) {
            return getCoreAspect().getTopParentObject();
        } else {
            getSimulator().getContext().enterSource(getObject(), getObject(), getSimulator().getCurrentTick(), true);
            try {
                return getCoreAspect().getTopParentObject();
            } finally {
                getSimulator().getContext().leaveSource();
            }
        }
    }

    private void inspect() {
        UPObjectReference topParentObject = getTopParentObject();
        // Inspection runs on the top parent, not on this object, inside its context; a fresh
        // source context is created only when none is active.
        if (getSimulator().getContext().isInContext()) {
            inContext(topParentObject, this::openInspectForObject);
        } else {
            getSimulator().getContext().executeInSource(topParentObject, topParentObject, getSimulator().getCurrentTick(), true, this::openInspectForObject);
        }
    }


    private void openInspectForObject(UPObject object) {

        //Without a sprite, open the inspect window at the screen origin
        if (!object.hasAspect(SpriteAspect.class)) {

            SERVICE_Inspection.get().openInspectWindow(object.getReference(), 0, 0, 16, 2);
            return;
        }
        SpriteAspect spriteAspect = object.getAspect(SpriteAspect.class);


        // The root of the game layer, used to convert the object's local position to screen
        // coordinates.
        Group gameStageGroup = ((VoidspaceSimulator) getSimulator()).getGameClient().getGraphicsEngine().getGameLayer().getRoot();

        int height = spriteAspect.getSpriteType().getHeight();
        int width = spriteAspect.getSpriteType().getWidth();

        UPVector location = object.getCoreAspect().getLocation();
        Vector2 vector = pools().obtain(Vector2.class);
        try {
            // For example, location (100, 50) with width 32 gives (116, 50); the float division
            // keeps the half for odd widths, and height is only logged.
            vector.set(location.x + (width / 2f), location.y);

            //These local coordinates are to the game stage group, they need to be translated out to the screen stage
            gameStageGroup.localToScreenCoordinates(vector);

            logger().debug("Height: " + height + ", Width: " + width + ", Location: " + location);
            //Open the inspect window at the object's horizontal center on screen
            SERVICE_Inspection.get().openInspectWindow(object.getReference(), vector.x, vector.y, 8, 4);
        } finally {
            // The pooled vector is returned in finally, even if opening the window throws.
            pools().free(vector);
        }

    }

    /**
     * Each rebuild increments this object's counter, then forwards the rebuild event to the top
     * parent. The top parent's own handler increments its counter and stops, because it is its own
     * top parent.
     */
    private final StaticEventHandler0Args HANDLER_RebuildMenu = new StaticEventHandler0Args(this) {
        @Override
        public void call() {
            FIELD_LastMenuUpdateCount.set(FIELD_LastMenuUpdateCount.get() + 1);
            UPPhysicalCoreAspect physical = getCoreAspect();
            UPObjectReference topParent = physical.getTopParentObject();
            if (!getObjectReference().equals(topParent)) {
                fireEvent(topParent, EVENTTYPE_RebuildMenu);
            }
        }
    };

    /**
     * Adapts the three-argument slot events to the rebuild handler and ignores their arguments.
     */
    private final StaticEventHandler3Args<UPAspectReference, Integer, UPObjectReference> HANDLER_RebuildMenu3Args =
            new StaticEventHandler3Args<UPAspectReference, Integer, UPObjectReference>(this) {
                @Override
                public void call(UPAspectReference arg1, Integer arg2, UPObjectReference arg3) {
                    HANDLER_RebuildMenu.call();
                }
            };

    @Override
    protected void subscribeStaticEventHandlers() {
        // The base subscriptions are kept; entering, leaving, and slot connect or disconnect all
        // trigger a menu rebuild.
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_RebuildMenu, HANDLER_RebuildMenu);
        subscribeStatic(EnterableSlotAspect.EVENTTYPE_SomeoneEntered, HANDLER_RebuildMenu);
        subscribeStatic(EnterableSlotAspect.EVENTTYPE_SomeoneLeft, HANDLER_RebuildMenu);
        subscribeStatic(SlotAspect.EVENTTYPE_SlotWasConnected, HANDLER_RebuildMenu3Args);
        subscribeStatic(SlotAspect.EVENTTYPE_SlotWasDisconnected, HANDLER_RebuildMenu3Args);
    }

    private void toggleSelection() {
        SERVICE_Selection.get().setSelection(new SelectableObject(getSimulator(), getReference()));
    }

    private boolean isSelected() {
        return SERVICE_Selection.get().isSelected(getReference());
    }
}
