/*
 * Networked accessory aspect describing a light source, declaring LightGraphicComponent as its
 * client graphic. It holds per-index light configurations, an enabled flag flipped by a toggle
 * network event, a slot-toggle flag flipped on each slot connection, and scale factors for light
 * distance and cone degrees. A toggle action is registered in the selectable action list, and
 * toggling sends an on or off system message to the parent object. isActive combines enabled
 * state, slot membership and, when present, integrated energy storage; the graphic component reads
 * configs, factors and marker position from here.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.voidspace.client.actionbar.ActionBindingOperation;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.EquipmentToggleActionBuilder;
import com.elvovel.voidspace.shared.LightConfiguration;
import com.elvovel.voidspace.shared.services.MessageService;

import java.util.Map;

public class LightSourceAspect<T extends LightSourceAspect<T>> extends AccessoryAspect<T> {
	public static final NetworkEventType0Args EVENTTYPE_ToggleLight = new NetworkEventType0Args();
    /**
     * The icon follows FIELD_IsEnabled, while both the on and off callbacks fire the same toggle
     * event, so the handler picks the new state by inverting the field.
     */
    public static final Action<H5ECommand0Args> ACTION_ToggleLight = EquipmentToggleActionBuilder
            .<LightSourceAspect>forEquipmentAndInventoryItemsHaving(LightSourceAspect.class)
            .withOnIcon("images/aspect-action-icons/lights1-on.png")
            .withOffIcon("images/aspect-action-icons/lights1-off.png")
            .withIsOnFunction(object -> object.getAspect(LightSourceAspect.class).FIELD_IsEnabled.get())
            .withIsOnMonitorAccessor(object -> object.getAspect(LightSourceAspect.class).FIELD_IsEnabled.getMonitor())
            .withTurnOffCallback((context, target, params) -> context.fireEvent(target.getReference(), EVENTTYPE_ToggleLight))
            .withTurnOnCallback((context, target, params) -> context.fireEvent(target.getReference(), EVENTTYPE_ToggleLight))
            .withNameAndDescription("Toggle Light", "").build();

    /**
     * Taken from FIELD_LightConfigurations on client activation and null before that.
     */
    private Map<Integer,LightConfiguration> configs;

    private final ServiceProvider<MessageService> SERVICE_Message= ServiceProvider.forAspect(this,MessageService.class);

    private final MapField<Integer,LightConfiguration> FIELD_LightConfigurations = new MapField<>(this, Integer.class, LightConfiguration.class);
    private final GraphicComponentDefinition<LightGraphicComponent> GRAPHIC_Light = new GraphicComponentDefinition<>(this,LightGraphicComponent.class);

    private final SimpleField<Boolean> FIELD_IsEnabled = new SimpleField<>(this, Boolean.class,true);
    /**
     * Its value carries no meaning; only the flip matters, because each flip fires
     * MONITOR_InSlotToggle and the graphic component rebuilds its lights.
     */
    private final SimpleField<Boolean> FIELD_ConnectedInSlotToggle = new SimpleField<>(this, Boolean.class,false);

    /**
     * Package-private multipliers applied by the graphic component to each configured distance and
     * degrees; 1.0 leaves configs unscaled.
     */
    final SimpleField<Float> FIELD_DistanceFactor = new SimpleField<>(this, Float.class,1.0f);
    final SimpleField<Float> FIELD_DegreesFactor = new SimpleField<>(this, Float.class,1.0f);

    public final FieldMonitor<Boolean> MONITOR_Enabled = FIELD_IsEnabled.getMonitor();
    public final FieldMonitor<Boolean> MONITOR_InSlotToggle = FIELD_ConnectedInSlotToggle.getMonitor();

    public LightSourceAspect(final Simulator simulator) {
        super(simulator);
    }

    /**
     * Checks run in order: disabled or not slotted returns false before energy storage is looked
     * at.
     */
    public boolean isActive() {
        if (!isEnabled()) 
        	return false;
        if (!isInSlot()) 
        	return false;

        final IntegratedEnergyStorageAspect energyAspect = getAspectDirect(IntegratedEnergyStorageAspect.class);
        // An object without integrated energy storage counts as powered; with one, it must be
        // enabled and not in NO_POWER.
        return energyAspect == null || (energyAspect.isEnabled() && energyAspect.getEnergyState() != EnergyState.NO_POWER);
    }

	private void onSlotChange(final ChildLinkReference childlink) {
        // Inverted on every slot connection so that monitor subscribers are notified even when the
        // slot is connected again.
        FIELD_ConnectedInSlotToggle.set(!FIELD_ConnectedInSlotToggle.get());
    }

    @Override
	protected void onActivationClient() {
        super.onActivationClient();
        configs = FIELD_LightConfigurations.get();
    }

    public boolean isEnabled() {
        return FIELD_IsEnabled.get();
    }

    private final StaticEventHandler1Args<ActionList> HANDLER_RegisterItemAction = new SimpleStaticEventHandler1Args<>(this,list -> {
        final ActionBindingOperation operation = list.add(ACTION_ToggleLight, getObjectReference());
        operation.setActionBarTargetParam(null);
        operation.setActionBarTargetSet("all");
    });

    private final StaticEventHandler0Args HANDLER_ToggleLight = new SimpleStaticEventHandler0Args(this, this::toggleLight);

	private final StaticEventHandler1Args<ChildLinkReference> HANDLER_ConnectedInSlot = new SimpleStaticEventHandler1Args<>(this, this::onSlotChange);

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        this.subscribeStatic(EVENTTYPE_ToggleLight, HANDLER_ToggleLight);
        this.subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_RegisterItemAction);
		this.subscribeStatic(SlotAspect.EVENTTYPE_ConnectedInSlot,HANDLER_ConnectedInSlot);
    }

    Map<Integer,LightConfiguration> getConfigs() {
        return configs;
    }

    /**
     * Finds the marker lazily; returns null when both marker and owner sprite type are missing,
     * and the zero vector when only the marker is missing.
     */
    UPVector getMarkerPosition(){
        if (marker == null || ownerSpriteType == null) {
            findTargetIndexMarker();
            if (marker == null && ownerSpriteType == null)
                return null;
            if (marker == null)
                return UPVector.ZERO_VECTOR;
        }
        // It's not a box2d factor/transformation, it's just a transform into a system
        // within that needs sprite center to be 0,0.  Rely on caller to transform for box2d coordinate system
        return new UPVector(marker.x - ownerSpriteType.getWidth()/2f, ownerSpriteType.getHeight()/2f - marker.y);
    }

    private void toggleLight(){
        // The new state is computed before the field is set so the message matches the stored
        // value.
        final boolean isNowEnabled = !FIELD_IsEnabled.get();
        FIELD_IsEnabled.set(isNowEnabled);
        if (isNowEnabled)
            SERVICE_Message.get().sendSystemMessage("Lights turned on",getObject().getParentReference());
        else
            SERVICE_Message.get().sendSystemMessage("Lights turned off",getObject().getParentReference());
    }

    @Override
    protected void onClear() {
        super.onClear();
    }
}
