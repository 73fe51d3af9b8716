package com.elvovel.voidspace.client.inputs;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds an on/off action for every equipped accessory and inventory item of the controlled object
 * that has the given aspect. The action counts as on while any of them is on: pressing it then
 * turns all of them off, otherwise it turns all of them on. The icon shows the on or off state and
 * follows the monitored field; without targets it is the disabled off icon.
 *
 * @param <A> the aspect the items must have
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EquipmentToggleActionBuilder<A extends UPAspect> {

    private final Class<A> aspectClass;
    private String onIcon;
    private String offIcon;
    private ReturningCallable1Args<?, UPObject> isOnFunction;
    private ReturningCallable1Args<FieldMonitor<?>, UPObject> isOnMonitorAccessor;
    private CommandCallback<UPObject> turnOnCallback;
    private CommandCallback<UPObject> turnOffCallback;
    private String name;
    private String description;

    private EquipmentToggleActionBuilder(Class<A> aspectClass) {
        this.aspectClass = Dev.checkNotNull(aspectClass);
    }

    public static <A extends UPAspect> EquipmentToggleActionBuilder<A> forEquipmentAndInventoryItemsHaving(Class<A> aspectClass) {
        return new EquipmentToggleActionBuilder<>(aspectClass);
    }

    public EquipmentToggleActionBuilder<A> withOnIcon(String onIcon) {
        this.onIcon = onIcon;
        return this;
    }

    public EquipmentToggleActionBuilder<A> withOffIcon(String offIcon) {
        this.offIcon = offIcon;
        return this;
    }

    /**
     * Tells whether one item is on. Called in a read-only context of the item.
     */
    public EquipmentToggleActionBuilder<A> withIsOnFunction(ReturningCallable1Args<?, UPObject> isOnFunction) {
        this.isOnFunction = isOnFunction;
        return this;
    }

    /**
     * The monitor of the field the on state is read from, so the icon is refreshed when it
     * changes.
     */
    public EquipmentToggleActionBuilder<A> withIsOnMonitorAccessor(ReturningCallable1Args<FieldMonitor<?>, UPObject> isOnMonitorAccessor) {
        this.isOnMonitorAccessor = isOnMonitorAccessor;
        return this;
    }

    public EquipmentToggleActionBuilder<A> withTurnOnCallback(CommandCallback<UPObject> turnOnCallback) {
        this.turnOnCallback = turnOnCallback;
        return this;
    }

    public EquipmentToggleActionBuilder<A> withTurnOffCallback(CommandCallback<UPObject> turnOffCallback) {
        this.turnOffCallback = turnOffCallback;
        return this;
    }

    public EquipmentToggleActionBuilder<A> withNameAndDescription(String name, String description) {
        this.name = name;
        this.description = description;
        return this;
    }

    public Action<H5ECommand0Args> build() {
        Dev.checkNotNull(isOnFunction, "The on state of the items must be set");
        Dev.checkNotNull(turnOnCallback, "The turn on callback must be set");
        Dev.checkNotNull(turnOffCallback, "The turn off callback must be set");

        return ActionBuilder.withDefaultTargetSet0Args(targets -> targets
                        .targetingAccessoriesAndInventory((Class) aspectClass)
                        .withMissingTargetAwareIconMapper(offIcon, (context, items) -> {
                            boolean on = isAnyOn(context, items, true);
                            return new ActionIconData(on ? onIcon : offIcon, null, false, items.size() > 1);
                        }))
                .forMultipleTargetsDo((context, items, params) -> {
                    boolean turnOff = isAnyOn(context, items, false);
                    // Items already in the wanted state are left alone, so a toggle event never
                    // flips one the wrong way.
                    List<UPObjectReference> toChange = new ArrayList<>();
                    for (UPObjectReference item : items) {
                        boolean on = context.inReturningReadOnlyContext(item, object -> isOn(object));
                        if (on == turnOff) {
                            toChange.add(item);
                        }
                    }
                    CommandCallback<UPObject> callback = turnOff ? turnOffCallback : turnOnCallback;
                    for (UPObjectReference item : toChange) {
                        context.inReadOnlyContext(item, object -> callback.execute(context, object, params));
                    }
                })
                .withNameAndDescription(name, description)
                .build();
    }

    /**
     * With watch set, the monitors of the read fields are added to the resolution context.
     */
    private boolean isAnyOn(ActionExecutionContext context, Collection<UPObjectReference> items, boolean watch) {
        boolean anyOn = false;
        for (UPObjectReference item : items) {
            anyOn |= context.inReturningReadOnlyContext(item, object -> {
                if (watch && isOnMonitorAccessor != null && context instanceof TargetResolutionContext) {
                    ((TargetResolutionContext) context).add(isOnMonitorAccessor.call(object));
                }
                return isOn(object);
            });
        }
        return anyOn;
    }

    private boolean isOn(UPObject object) {
        return object.hasAspect(aspectClass) && Boolean.TRUE.equals(isOnFunction.call(object));
    }
}
