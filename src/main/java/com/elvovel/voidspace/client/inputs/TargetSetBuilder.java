/*
 * Records, through chained calls, how an action finds its targets and how those targets become an
 * icon. Each targeting mode funnels into using or usingBindingParametrizedFunction, which wrap a
 * resolver lambda in a TargetProvider that builds a fresh TargetResolutionContext on every lookup,
 * so a later targeting call replaces an earlier one. Icon methods store either a full
 * TargetIconMapper or a LiteTargetIconMapper. constructTargetProvider and constructIconMapper then
 * hand out the stored choices, with the smart icon taking priority over any mapper.
 */
package com.elvovel.voidspace.client.inputs;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.inputs.TargetProvider;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TargetIconMapper;
import com.elvovel.networking.framework.types.TargetWatcherCollection;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.AccessoryAspect;
import com.elvovel.voidspace.shared.aspects.AccessorySlotAspect;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class TargetSetBuilder {

    /**
     * Overwritten by every targeting method, so only the last mode chosen survives; null until one
     * is called, which constructTargetProvider checks.
     */
    private TargetProvider<?> customProvider;
    /**
     * Overwritten by each icon-mapper method and ignored entirely once smartIcon is set.
     */
    private TargetIconMapper mapper;
    /**
     * When non-null, constructIconMapper wraps this and never looks at mapper.
     */
    private LiteTargetIconMapper smartIcon;

    /**
     * Package-private, so builders are only created from within this package.
     */
    TargetSetBuilder() {}

    public TargetSetBuilder using(TargetProviderFunction function) {
        // Typing the provider on Void means no target parameter is bound; the parameter is ignored
        // and a new resolution context is built on each findTarget call.
        customProvider = new TargetProvider<Void>(Void.class) {
            @Override
            public Collection<UPObjectReference> findTarget(TargetWatcherCollection targetWatchers, Simulator simulator,
                    Void parameter) {
                return function.resolve(new TargetResolutionContext(targetWatchers,
                        simulator));
            }
        };
        return this;
    }

    public <A> TargetSetBuilder usingBindingParametrizedFunction(Class<A> parameterClass,
            ParametrizedTargetProviderFunction<A> function) {
        // parameterClass goes to TargetProvider so the bound target parameter reaches the function
        // typed as A, alongside the context.
        customProvider = new TargetProvider<A>(parameterClass) {
            @Override
            public Collection<UPObjectReference> findTarget(TargetWatcherCollection targetWatchers, Simulator simulator,
                    A parameter) {
                return function.resolve(new TargetResolutionContext(targetWatchers,
                        simulator), parameter);
            }
        };
        return this;
    }


    // Static Targeting Modes

    // Targets nothing. For Actions that don't depend on the target parameter
    public TargetSetBuilder targetingNothing() {
        // Always an empty set, never null.
        return using(context -> Collections.emptySet());
    }

    // Targets the local controlled object
    public TargetSetBuilder targetingLocalControlObject() {
        // Yields a one-element set holding whatever reference the context returns for the
        // controlled object.
        return using(context -> Collections.singleton(context.getLocalControlledObject()));
    }

    // Targets the top-most known parent of the local character
    public TargetSetBuilder targetingLocalParent() {
        // The top parent reference is read while the local character is entered in a read-only
        // context.
        return using(context -> Collections.singleton(
                context.inReturningReadOnlyContext(context.getLocalCharacter(), (object) -> object.getTopParentReference())));
    }

    // Targets the local Character
    public TargetSetBuilder targetingLocalCharacter() {
        return using(context -> Collections.singleton(context.getLocalCharacter()));
    }


    // Complex Targeting Modes

    // Targets something based on the controlled object
    public TargetSetBuilder usingLocalControlledObject(LocalObjectAwareTargetProviderFunction function) {
        // The supplied function only ever runs with the controlled object entered read-only; with
        // no controlled object the provider returns null rather than an empty set.
        return using(context -> {
            UPObjectReference objectRef = context.getLocalControlledObject();
            if (objectRef == null) return null;
            return context.inReturningReadOnlyContext(objectRef, (object) -> function.resolve(context, object));
        });
    }

    // Targets the object supplied as target parameter, if it is being simulated
    public TargetSetBuilder targetingProvidedObject() {
        // Binds UPObjectReference as the parameter type; a reference that is not being simulated
        // yields null instead of a set.
        return usingBindingParametrizedFunction(UPObjectReference.class, (context, param) -> {
            if (context.isSimulating(param))
                return Collections.singleton(param);
            return null;
        });
    }


    // Compound Targeting Modes

    /**
     * Targets the parent of the local controlled object.
     * 
     * It never includes null/missing objects
     */
    public TargetSetBuilder targetingSpaceSuit() {
        // Two exits give null: no controlled object, or a controlled object whose core aspect has
        // no parent; so a returned set never contains a null reference.
        return using(context -> {
            UPObjectReference objectRef = context.getLocalControlledObject();
            if (objectRef == null) return null;
            return context.inReturningReadOnlyContext(objectRef, (object) -> {
                UPObjectReference parentReference = object.getCoreAspect().getParentObject();
                if (parentReference == null) return null;
                return Collections.singleton(parentReference);
            });
        });
  
    }

    // Targets the local selected object
    public TargetSetBuilder targetingSelectedObject() {
        // Unlike the controlled-object modes, an absent selection gives an empty set rather than
        // null.
        return using(context -> {
            UPObjectReference objectRef = context.getSelectedObject();
            if (objectRef == null) return Collections.emptySet();
            return Collections.singleton(objectRef);
        });
    }

    /**
     * Targets any object with the given aspect inside the local controlled object's inventory and accessories.
     */

    // Common / Complex Targeting modes
    public TargetSetBuilder targetingAccessoriesAndInventory(Class<? extends UPAspect<?>> clazz) {
        // Inventory is scanned before accessories into one HashSet, so an object reachable both
        // ways appears only once.
        return using(context -> {
            UPObjectReference localObjectRef = context.getLocalControlledObject();
            if (localObjectRef == null) return null;
            return context.inReturningReadOnlyContext(localObjectRef, object -> {
                Set<UPObjectReference> items = new HashSet<>();
                extractInventoryFromObject(context, object, items, clazz);
                extractAccessoriesFromObject(context, object, items, clazz);
                return items;
            });
        });
    }

    /**
     * Same shape as targetingAccessoriesAndInventory, limited to inventory items and items inside
     * storage slots.
     */
    public TargetSetBuilder targetingInventoryItems(Class<? extends UPAspect<?>> clazz) {
        return using(context -> {
            UPObjectReference localObjectRef = context.getLocalControlledObject();
            if (localObjectRef == null) return null;
            return context.inReturningReadOnlyContext(localObjectRef, object -> {
                Set<UPObjectReference> items = new HashSet<>();
                extractInventoryFromObject(context, object, items, clazz);
                return items;
            });
        });
    }

    /**
     * Same shape as targetingAccessoriesAndInventory, limited to items held in accessory slots.
     */
    public TargetSetBuilder targetingAccessories(Class<? extends UPAspect<?>> clazz) {
        return using(context -> {
            UPObjectReference localObjectRef = context.getLocalControlledObject();
            if (localObjectRef == null) return null;
            return context.inReturningReadOnlyContext(localObjectRef, (object) -> {
                Set<UPObjectReference> items = new HashSet<>();
                extractAccessoriesFromObject(context, object, items, clazz);
                return items;
            });
        });
    }

    public TargetSetBuilder withCustomIconMapper(TargetIconMapper mapper) {
        this.mapper = mapper;
        return this;
    }

    /**
     * Use an AdvancedIconMapper to map targets to an ActionIconData
     */
    public TargetSetBuilder withCustomIconMapper(AdvancedIconMapper mapper) {
        // Wrapping lets the advanced mapper be stored in the same TargetIconMapper field as a
        // plain one.
        this.mapper = new IconMapperAdapter(mapper);
        return this;
    }

    /**
     * by default, if there are zero targets, assume disabled
     */
    public TargetSetBuilder withSmartIcon(LiteTargetIconMapper mapper) {
        // Takes priority over any mapper stored by the withCustomIconMapper overloads.
        this.smartIcon = mapper;
        return this;
    }

    /**
     * Returns a static Icon of the supplied name
     */
    public TargetSetBuilder withStaticIcon(String icon) {
        // Built once, so every lookup returns this same instance; as in wrapWithSmartIcon, the
        // arguments are action icon name, no item icon, not darkened, not multiple.
        final ActionIconData iconData = new ActionIconData(icon, null, false, false);
        return withCustomIconMapper((simulator, targetWatchers, targets) -> iconData);
    }

    /**
     * Uses a static icon without a name.
     */
    @Deprecated
    public TargetSetBuilder withMissingIcon() {
        // Passes a null name to withStaticIcon.
        return withStaticIcon(null);
    }

    /**
     * Delegates to a custom IconMapper unless there are no targets provided, in
     * which case it returns a disabled icon you can customize.
     * 
     * This version takes a TargetIconMapper
     */
    public TargetSetBuilder withMissingTargetAwareIconMapper(String missingTargetIcon, TargetIconMapper mapper) {
        return withCustomIconMapper((simulator, targetWatchers, targets) -> {
            // A null collection and an empty one are both treated as having no targets.
            if (targets != null && !targets.isEmpty())
                return mapper.getIconForTargets(simulator, targetWatchers, targets);
            else
                return ActionIconData.disabled(missingTargetIcon);
        });
    }

   /**
     * Delegates to a custom IconMapper unless there are no targets provided, in
     * which case it returns a disabled icon you can customize.
     * 
     * This call takes an AdvancedIconMapper
     */
    public TargetSetBuilder withMissingTargetAwareIconMapper(String missingTargetIcon, AdvancedIconMapper mapper) {
        // Adapts the advanced mapper, then reuses the TargetIconMapper overload.
        return withMissingTargetAwareIconMapper(missingTargetIcon, new IconMapperAdapter(mapper));
    }


    // Helpers
    protected void extractAccessoriesFromObject(TargetResolutionContext context, UPObject object,
            Set<UPObjectReference> items, Class<? extends UPAspect<?>> clazz) {
        // Objects without accessory slots contribute nothing.
        AccessorySlotAspect accessoryAspect = object.getAspect(AccessorySlotAspect.class);
        if (accessoryAspect == null)
            return; // none of our business!
        for (UPAspectReference<AccessoryAspect> aspectRef : accessoryAspect.getItemList()) {
            // Each accessory object is entered read-only only to test for the aspect; the
            // reference added is the one taken from the slot list.
            boolean hasAspect = context.inReturningReadOnlyContext(aspectRef.getObjectReference(),
                    (obj) -> obj.hasAspect(clazz));
            if (hasAspect) {
                items.add(aspectRef.getObjectReference());
            }
        }
    }

    /**
     * Searches two levels: items directly in the object's InventoryStorageAspect, then items
     * inside the inventory of each item held in its StorageSlotAspect.
     */
    protected void extractInventoryFromObject(ActionExecutionContext context, UPObject object,
            Set<UPObjectReference> items, Class<? extends UPAspect> aspectClass) {
        InventoryStorageAspect inventory = object.getAspect(InventoryStorageAspect.class);
        if (inventory != null) {
            context.iterateReadonlySlotItems(inventory, (upobj) -> {
                if (upobj.hasAspect(aspectClass))
                    items.add(upobj.getReference());
            });
        }
        // Only one level of nesting is searched; an inventory inside an item in a sub-inventory is
        // not opened.
        StorageSlotAspect slotAspect = object.getAspect(StorageSlotAspect.class);
        if (slotAspect != null) {
            context.iterateReadonlySlotItems(slotAspect, (upObject) -> {
                InventoryStorageAspect subInventory = upObject.getAspect(InventoryStorageAspect.class);
                // Slot items that have no inventory of their own are skipped.
                if (subInventory == null) return;
                context.iterateReadonlySlotItems(subInventory, item -> {
                    if(item.hasAspect(aspectClass)) {
                        items.add(item.getReference());
                    }
                });
                
            });
        }
    }

    TargetProvider<?> constructTargetProvider() {
        // Checked with Dev.checkNotNull before being handed out, so a builder with no targeting
        // mode is caught here.
        Dev.checkNotNull(customProvider, "You must make a choice about which TargetProvider to use");
        return customProvider;
    }

    TargetIconMapper constructIconMapper() {
        // The null check on mapper only applies when no smart icon was given.
        if (smartIcon != null)
            return wrapWithSmartIcon(smartIcon);
        else {
            Dev.checkNotNull(mapper, "You must make a choice about how to map Targets to Icons");
            return mapper;
        }
    }

    private TargetIconMapper wrapWithSmartIcon(LiteTargetIconMapper mapper) {
        // Example: with zero targets, darkened is true, the loop does nothing and the item icon
        // stays null; with two targets whose first has a core icon key, that key becomes the item
        // icon, the loop stops and the multiple flag is true.
        return (simulator, targetWatchers, targets) -> {
            String actionIconName = mapper.getIconForTargets(simulator, targetWatchers, targets);
            boolean darkened = false;
            boolean multipleFlag = false;
            if (targets.size() == 0)
                darkened = true;

            String itemIconName = null;
            for (UPObjectReference target : targets) {
                // Try-with-resources closes each entered object before moving to the next target.
                try (UPObject object = simulator.getContext().enter(target)) {
                    UPPhysicalCoreAspect physicalCoreAspect = object.getCoreAspect();
                    // A core-aspect icon key is preferred; the sprite's image key is only used
                    // when there is no such key.
                    if (physicalCoreAspect.getIcon() != null && physicalCoreAspect.getIcon().key != null) {
                        itemIconName = physicalCoreAspect.getIcon().key;
                    } else if (object.hasAspect(SpriteAspect.class)) {
                        SpriteAspect spriteAspect = object.getAspect(SpriteAspect.class);
                        itemIconName = spriteAspect.getSpriteType().getImageKey();
                    }
                }
                // Stops at the first target that yields an item icon, so later targets are never
                // entered.
                if (itemIconName != null) break;
            }

            // multipleFlag is never changed, so the last argument is exactly targets.size() > 1.
            return new ActionIconData(actionIconName, itemIconName, darkened, targets.size() > 1 ? true : multipleFlag);
        };
    }
}
