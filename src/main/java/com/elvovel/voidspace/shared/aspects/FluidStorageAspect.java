package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.database.framework.shared.FluidType;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.FluidStorageBaseAspect;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.NetworkEventType2Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.constructs.GasCloudConstruct;
import com.elvovel.voidspace.shared.services.FluidService;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.MessageService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FluidStorageAspect extends FluidStorageBaseAspect<FluidStorageAspect> {
    public static final NetworkEventType2Args<Float, UPObjectReference> EVENTTYPE_TransferFluidFromContainer = new NetworkEventType2Args<>(Float.class, UPObjectReference.class);
    public static final NetworkEventType2Args<MultiTankMap, String> EVENTTYPE_TransferFluidFromMultiContainer = new NetworkEventType2Args<>(MultiTankMap.class, String.class);
    public static final NetworkEventType1Args<FluidService.TankTransferData> EVENTTYPE_ExecuteFluidTransfer = new NetworkEventType1Args<>(FluidService.TankTransferData.class);
    public static final NetworkEventType0Args EVENTTYPE_ReleaseContents = new NetworkEventType0Args();

    public static Action<H5ECommand0Args> ACTION_Release = ActionBuilder
        .withDefaultTargetSet0Args(builder -> builder.targetingProvidedObject().withStaticIcon("images/aspect-action-icons/release-fluid1.png"))
        .requiresPermission(VoidspacePermissions.ACCESS_INVENTORY)
        .forNoTargetDo((context, params) -> context.getService(MessageService.class).showSystemMessageOnClient("Unable to release fluid, you do not have permission and/or access"))
        .forSingleTargetEmit(EVENTTYPE_ReleaseContents)
        .withNameAndDescription("Release fluid tank content", "")
        .confirmBeforeAction("Are you sure?", Arrays.asList(
            "If this is a tank with oxygen in it, this action will use the oxygen to replenish atmospheric oxygen levels. HOWEVER if this tank contains anything else this action will cause it to be vented into space.",
            "Are you sure you want to vent this tank?"))
        .build();
    public static Action<H5ECommand0Args> ACTION_Fill = ActionBuilder
            .withDefaultTargetSet0Args(builder -> builder.targetingProvidedObject().withStaticIcon("images/aspect-action-icons/fluid-transfer1.png"))
            .requiresPermission(VoidspacePermissions.ACCESS_INVENTORY)
            .forNoTargetDo((context, params) -> context.getService(MessageService.class).showSystemMessageOnClient("Unable to transfer fluid, you do not have permission and/or access"))
            .forSingleTargetDo((context, target, params) -> context.getService(FluidService.class).openFluidTransferDialog(target))
            .withNameAndDescription("Fill fluid tank", "")
            .build();

    private final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forAspect(this, InspectionService.class);
    private final ServiceProvider<FluidService> SERVICE_Fluid = ServiceProvider.forAspect(this, FluidService.class);

    protected final SimpleField<String> FIELD_FluidType = new SimpleField<>(this, String.class);
    protected final SimpleField<String> FIELD_ForcedType = new SimpleField<>(this, String.class);
    protected final SimpleField<Float> FIELD_CurrentVolume = new SimpleField<>(this, Float.class, 0.0f, FieldValidators.greaterOrEqualToZero());
    protected final SimpleField<Float> FIELD_MaxVolume = new SimpleField<>(this, Float.class, 500.0f, FieldValidators.greaterOrEqualToZero());
    protected final SimpleField<Boolean> FIELD_DisplayType = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());

    public FluidStorageAspect(Simulator simulator) {
        super(simulator);
    }

    public float getCurrentVolume() {
        return FIELD_CurrentVolume.get();
    }

    public String getFluidType() {
        return FIELD_FluidType.get();
    }

    public String getForcedType() {
        return FIELD_ForcedType.get();
    }

    public float getMaxVolume() {
        return FIELD_MaxVolume.get();
    }

    @Override
    public float getFluidMass() {
        FluidType fluidType = SERVICE_Fluid.get().getFluidType(FIELD_FluidType.get());
        if (fluidType == null) return 0.0f;
        return fluidType.getMassPerL() * getCurrentVolume();
    }

    public boolean isFull() {
        return FIELD_CurrentVolume.get() >= FIELD_MaxVolume.get();
    }

    public static boolean isFluidCompatible(String fluidType, String holdingFluidType, String restrictedByFluidType) {
        if (fluidType == null) return false;

        // If the tank is empty but has a set 'restrictedByFluidType' we may need to consider that
        // value for determining fluid compatibility
        if (holdingFluidType == null) {
            if (restrictedByFluidType == null) return true;  // no restriction
            return restrictedByFluidType.equals(fluidType);  // check against restriction
        }

        // For non-empty holding tanks, the fluid *type* does not change, so we consider that
        // a safe (fast) way to determine fluid *compatibility*
        return fluidType.equals(holdingFluidType);
    }

    public static class MultiTankMap {
        public Map<UPObjectReference, Float> transferMap;
    }

    private void executeFluidTransfer(FluidService.TankTransferData tankTransferData) {
        SERVICE_Fluid.get().executeFluidTransfer(tankTransferData);
    }

    private void addFieldsToParameterMap(InspectionInfoCollector collector) {
        collector.addInfoString("Fluid Type", FIELD_FluidType);
        collector.addInfoFloatGaugeWithPrefix(" - Contents", FIELD_CurrentVolume, FIELD_MaxVolume, "L");
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_ShowFluidFields);
        subscribeStatic(EVENTTYPE_TransferFluidFromContainer, HANDLER_FluidTransfer);
        subscribeStatic(EVENTTYPE_TransferFluidFromMultiContainer, HANDLER_FluidTransferMultiContainer);
        subscribeStatic(ExplosionSensitivityAspect.EVENTTYPE_Damaged, HANDLER_Damaged);
        subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_RegisterItemAction);
        subscribeStatic(EVENTTYPE_ReleaseContents, HANDLER_ReleaseContents);
        subscribeStatic(EVENTTYPE_ExecuteFluidTransfer, HANDLER_ExecuteFluidTransfer);
    }

    @Override
    protected void onActivationClient() {

    }

    @Override
    protected void onFieldsSetOnClient() {
        // Refresh the inspector
        SERVICE_Inspection.get().refreshInspector(getObjectReference());

        // Let the FluidService know that this fluid storage has been updated
        SERVICE_Fluid.get().onFluidStorageUpdate(getReference());
    }

    private void handleFluidTransfer(Float askedAmount, UPObjectReference fromObjectRef) {
        checkAccess(VoidspacePermissions.ACCESS_INVENTORY);
        checkAccess(fromObjectRef, VoidspacePermissions.ACCESS_INVENTORY);

        inContext(fromObjectRef, fromObject -> {
            FluidStorageAspect sourceFluidAspect = fromObject.getAspect(FluidStorageAspect.class);
            String type = sourceFluidAspect.getFluidType();
            if (!isFluidCompatible(type)) {
                logger().error("Unable to transfer fluid " + type + " from {} to {}: incompatible fluids", fromObject, this);
                return;
            }
            if (FIELD_FluidType.get() == null) {
                setFluidType(sourceFluidAspect.FIELD_FluidType.get());
            }
            float amount = Math.min(Math.min(askedAmount, sourceFluidAspect.getCurrentVolume()), getMaxVolume() - getCurrentVolume());
            if (!(amount > 0.0f)) return;

            FIELD_CurrentVolume.set(FIELD_CurrentVolume.get() + amount);

            float newAmount = sourceFluidAspect.FIELD_CurrentVolume.get() - amount;

            // If the tank is emptied, we remove the held fluid type
            sourceFluidAspect.setFluidAmount(newAmount);

            //Fire Update Total Mass event for both containing source object and taking here object
            fireEvent(fromObjectRef, UPPhysicalCoreAspect.EVENTTYPE_UpdateTotalMass);
            fireEvent(getObjectReference(), UPPhysicalCoreAspect.EVENTTYPE_UpdateTotalMass);
        });
    }

    /**
     * Determines if the given fluid type is currently compatible with the contents of this tank.
     * This will return true in any of the following conditions:
     *  a. 'fluidType' is not null, the tank is empty and 'fluidType' matches 'getForcedType()' (if it has a set value)
     *  b. 'fluidType' is not null, and tank has fluid of same type inside
     *  c. 'fluidType' is not null, and tank is empty with no forced type
     *
     * Worth noting that this method is intended to be used to validate fluid *additions* into the tank, NOT removals.
     * For checking fluid removals, see {@link FluidStorageAspect#getFluidType()}
     *
     * @param fluidType the fluid type to check compatibility for
     */
    public boolean isFluidCompatible(String fluidType) {
        return isFluidCompatible(fluidType, getFluidType(), getForcedType());
    }

    private void handleMultiFluidTransfer(MultiTankMap multiTankMap, String fluidResultType) {
        checkAccess(VoidspacePermissions.ACCESS_INVENTORY);
        for (UPObjectReference tankRef : multiTankMap.transferMap.keySet()) {
            checkAccess(tankRef, VoidspacePermissions.ACCESS_INVENTORY);
        }

        float totalTransferred = 0.0f;
        for (Map.Entry<UPObjectReference, Float> sourceEntry : multiTankMap.transferMap.entrySet()) {
            float askedAmount = sourceEntry.getValue();
            UPObjectReference sourceTank = sourceEntry.getKey();
            // Volume already taken from earlier sources, not yet added to this tank
            float alreadyTransferred = totalTransferred;
            totalTransferred += inReturningContext(sourceTank, fromObject -> {
                FluidStorageAspect sourceFluidAspect = fromObject.getAspect(FluidStorageAspect.class);
                if (!isFluidCompatible(fluidResultType) || !fluidResultType.equals(sourceFluidAspect.getFluidType())) {
                    logger().error("Unable to transfer fluid " + sourceFluidAspect.getFluidType() + " from {} to {}: incompatible fluids", fromObject, this);
                    return 0.0f;
                }

                float amount = Math.min(Math.min(askedAmount, sourceFluidAspect.getCurrentVolume()), getMaxVolume() - getCurrentVolume() - alreadyTransferred);
                if (!(amount > 0.0f)) return 0.0f;

                float newAmount = sourceFluidAspect.FIELD_CurrentVolume.get() - amount;

                // If the tank is emptied, we remove the held fluid type
                sourceFluidAspect.setFluidAmount(newAmount);

                return amount;
            });
        }

        // If we start with an empty tank, it takes on the resulting fluid type
        if (FIELD_FluidType.get() == null) {
            setFluidType(fluidResultType);
        }
        FIELD_CurrentVolume.set(FIELD_CurrentVolume.get() + totalTransferred);
        fireEvent(getObjectReference(), UPPhysicalCoreAspect.EVENTTYPE_UpdateTotalMass);
    }

    public void setFluidType(String type) {
        String currentType = FIELD_FluidType.get();
        if (currentType == null && type != null) {
            FIELD_FluidType.set(type);
        }
        else if (type == null && currentType != null) {
            String forcedType = FIELD_ForcedType.get();
            // Note that in addition to possible setting the FluidType value to 'null', the FIELD_CurrentVolume should
            // already have been set to 0.0f as well

            // If the forcedType is not null, then we shouldn't allow this tank to get 'unset', we'd lose restrictions
            if (forcedType != null) return;
            FIELD_FluidType.set(null);
        }
    }
    
    public void setFluidAmount(float newAmount){
        FIELD_CurrentVolume.set(newAmount);
        if (newAmount <= 0f) setFluidType(null);
        fireEvent(getObjectReference(), UPPhysicalCoreAspect.EVENTTYPE_UpdateTotalMass);
    }

    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_ShowFluidFields = new SimpleStaticEventHandler1Args<>(this, this::addFieldsToParameterMap);
    private final StaticEventHandler2Args<Float, UPObjectReference> HANDLER_FluidTransfer = new SimpleStaticEventHandler2Args<>(this, this::handleFluidTransfer);
    private final StaticEventHandler2Args<MultiTankMap, String> HANDLER_FluidTransferMultiContainer = new SimpleStaticEventHandler2Args<>(this, this::handleMultiFluidTransfer);
    private final StaticEventHandler1Args<FluidService.TankTransferData> HANDLER_ExecuteFluidTransfer = new SimpleStaticEventHandler1Args<>(this, this::executeFluidTransfer);
    private final StaticEventHandler0Args HANDLER_Damaged = new SimpleStaticEventHandler0Args(this, this::ejectGasCloud);
    private void ejectGasCloud() {
        boolean multiplayer = !UPUtils.isServer() && !((VoidspaceSimulator) getSimulator()).getGameClient().isSinglePlayer(); 
        
        if (!multiplayer && FIELD_CurrentVolume.get() > 0.0f) {
            UPPhysicalCoreAspect coreAspect = getCoreAspect();
            UPVector location = coreAspect.getLocation();
            
            float rotation = RandomUtils.random(0.0f, 360.0f);
            float scale = RandomUtils.random(1.0f, 2.0f);
            float transparency = RandomUtils.random(0.20f, 0.5f);
            List<GasCloudConstruct> clouds = GasCloudConstruct.newFullCloud(GasCloudConstruct.GasCloudType.GAS_CLOUD_1, location, rotation, scale, transparency, FIELD_FluidType.get(), FIELD_CurrentVolume.get());
            for (GasCloudConstruct cloud : clouds) {
                createObject(cloud);
            }
            
            setFluidAmount(0);
        }
    }

    private final StaticEventHandler1Args<ActionList> HANDLER_RegisterItemAction = new SimpleStaticEventHandler1Args<>(this, (list) -> {
        if (list == null) throw new IllegalStateException("Event System didn't pass the proper ActionList instance in this event handler");

        list.add(ACTION_Release, getObjectReference());
        list.add(ACTION_Fill, getObjectReference());

    });

    /**
     * Attempts to inject the current fluid amount into the enclosing EnclosedSpaceAspect (if any)
     * @return A boolean indicating whether the ejection was successful or not
     */
    private boolean ejectToEnclosingSpace() {
        // Only Oxygen should be injected into an enclosing space
        if(!"Oxygen".equalsIgnoreCase(FIELD_FluidType.get())) {
            return false;
        }
        
        UPObjectReference enclosingSpaceObject = EnclosedSpaceAspect.findEnclosingSpace(getSimulator(), getObject());
        if(enclosingSpaceObject != null) {
            Float availableFluid = FIELD_CurrentVolume.get();
            float transferred;

            try(UPObject spaceObj = enterContext(enclosingSpaceObject)) {
                EnclosedSpaceAspect enclosedSpace = spaceObj.getAspect(EnclosedSpaceAspect.class);

                /*
                 * Check the 'leaky container' flag - if the enclosing space is a leak container then we should not be
                 * able to inject Oxygen to it, as the oxygen would have leaked directly into space where the container
                 * is floating
                 */
                if(enclosedSpace.FIELD_LeakyContainer.get()) {
                    return false;
                }

                // Add as much Oxygen to the enclosing space as possible
                transferred = enclosedSpace.addOxygenLitres(availableFluid);
            }
            setFluidAmount(UPMath.max(FIELD_CurrentVolume.get()-transferred,0));
            // Trigger tutorial
            Tutorials.trigger("action:release-fluid");
            return true;
        }
        else {
            return false;
        }
    }

    private void releaseContents() {
        // First, attempt to inject the current fluid amount into any enclosing EnclosedSpaceAspect, and if that fails
        // then just dispense the cloud normally
        boolean ejected = ejectToEnclosingSpace();


        if(!ejected) {
            ejectGasCloud();
        }

        updateParamMap();
    }

    private final StaticEventHandler0Args HANDLER_ReleaseContents = new SimpleStaticEventHandler0Args(this, VoidspacePermissions.ACCESS_INVENTORY, this::releaseContents);

    private void updateParamMap() {
        InspectionService service = SERVICE_Inspection.get();
        service.restartInspectors();
    }

    public boolean displaysTypeInName() {
        return FIELD_DisplayType.get();
    }
}
