/*
 * Manages the client-side item inspector windows. It opens an inspector at a given, actor-relative
 * or screen-centred position and clamps it to the screen. It fills the inspector's extra table
 * with the item's status messages, an inventory view and action buttons. All tracked inspectors
 * sit in inspectorList, which the refresh, close and selection methods walk; openInspector marks
 * the newest one opened, and opening another closes and untracks it. The engine and layer are set
 * only by client-side onSimulatorInitialization, so openInspectWindow needs that to have run
 * first. ACTION_OpenInspector is registered in the constructor and, when run, reaches this service
 * through its context to open a centred inspector.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Log;
import com.elvovel.gamecomponents.client.common.EquipmentNavigation;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCInventoryItem;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCItemInspector;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCItemInspectorWithActions;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionButton;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.reflection.ActionRegistry;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.ObjectNotFoundException;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.gui.VoidspaceInventory;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.EquipmentSlotBaseAspect;
import com.elvovel.voidspace.shared.aspects.EquipmentStatusAspect;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InspectionService extends Service implements ClearableService, SimulatorInitializationAwareService {

    // region ACTIONS
    private static final String INSPECT_ICON = "images/GUI/ui2/icons/info1.png";

    /**
     * The icon mapper overlays the item's own icon on the inspect icon, using the first target
     * that the context is simulating; the action itself looks up this service from the context and
     * opens a centred inspector for the target.
     */
    private final static Action<H5ECommand0Args> ACTION_OpenInspector = ActionBuilder.withDefaultTargetSet0Args(b -> b
            .targetingProvidedObject()
            .withCustomIconMapper((context, targets) -> {
				// Targets that are not simulating are skipped, so the item is only read through a
				// read-only context for simulated objects; the first simulating target decides the
				// icon.
				for (final UPObjectReference targetRef : targets) {
					if (!context.isSimulating(targetRef)) continue;
					return context.inReturningReadOnlyContext(targetRef, item -> {
						String icon = item.getCoreAspect().getIcon().getKey();
						return new ActionIconData(INSPECT_ICON, icon, false, false);
					});
				}
				// No simulating target, so fall back to the plain inspect icon
				return new ActionIconData(INSPECT_ICON, null, true, false);
			}))
            .withNameAndDescription("Open Inspector", "Opens the inspector")
            .forSingleTargetDo((context, target, param) ->
					context.getService(InspectionService.class).openInspectWindow(target)
			).build();
    // endregion

    private VoidspaceGraphicsEngine engine;
    /**
     * UI layer cached at client initialization; status labels, inventory views and action buttons
     * are created on it, and it stays null on a server instance.
     */
    private H5ELayer layer;
    /**
     * The inspector most recently opened by openInspectWindow; it is replaced, after closing the
     * previous one, on every open.
     */
    private GCItemInspector<Void, VoidspaceInventoryItem> openInspector = null;
    /**
     * Tracked inspectors in the order they were added, so the last entry is the newest;
     * getSelection relies on this order.
     */
    private final List<GCItemInspector> inspectorList = new ArrayList<>();

	private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forService(this, InventoryService.class);
	private final ServiceProvider<ItemCustomizationService> SERVICE_ItemCustomization = ServiceProvider.forService(this, ItemCustomizationService.class);
    private final ServiceProvider<PermissionService> SERVICE_Permission = ServiceProvider.forService(this, PermissionService.class);

    /**
     * Makes the initialization body run at most once, even on a server where engine stays null.
     */
    private boolean initialized = false;
    final VoidspaceSimulator simulator;

    public InspectionService(VoidspaceSimulator simulator) {
        super(simulator);
        this.simulator = Dev.checkNotNull(simulator);

        // The action is given its name before it is registered, so the registry sees it already
        // set up.
        TypeAccessHelper.setupAction(ACTION_OpenInspector, "OpenInspector");
        ActionRegistry.INSTANCE.registerCustomAction(ACTION_OpenInspector);
    }

    @Override
    public void onSimulatorInitialization() {
        if (initialized) return;
        initialized = true;

        // We don't do client stuff if our instance is server-side
        if (UPUtils.isServer()) return;
        // Best check to see if we've already been initialized for the client-side
        if (engine != null) return;

        // Only reached on the client, and only once per instance; openInspectWindow and the label
        // and inventory code depend on these fields.
        engine = Dev.checkNotNull(simulator.getGraphicsEngine());
        layer = Dev.checkNotNull(engine.getUILayer());
    }

    @Override
    public void clear() {
        // Destroys every tracked window and then empties the list; openInspector is left
        // untouched.
        for (GCWindow window : inspectorList) {
            window.destroy();
        }
        inspectorList.clear();
    }

    /**
     * Creates and adds additional components to a GCItemInspector based on the provided itemRef.
     *
     * @param layer                     The layer to add the components to.
     * @param additionalComponentsTable The table to add the components to.
     * @param itemRef                   The reference to the item for which additional components are to be created.
     * @param inventories               A list to store the created inventories.
     * @return True if an inventory was added, false otherwise.
     */
    public boolean createAdditionalInspectorComponents(H5ELayer layer, Table additionalComponentsTable, UPObjectReference itemRef, List<GCInventory<?>> inventories) {
        // Clearing first means repeated calls rebuild the table instead of appending to it.
        additionalComponentsTable.clearChildren();
        // Status messages, then the inventory, then action buttons are added in that order; the
        // result is true only when an inventory view was created.
        return inReturningReadOnlyContext(itemRef, object -> {
            // add status messages
            addStatusMessagesToInspector(itemRef, additionalComponentsTable);
            // add inventory if the object has one
            GCInventory<?> addedInventory = addInventoryToInspector(object, layer, additionalComponentsTable);
            // A null inventory means the caller lacks inventory access or the object has no
            // storage aspect.
            if (addedInventory != null) {
                inventories.add(addedInventory);
            }
            // add selection options
            addSelectionOptionsToInspector(itemRef, additionalComponentsTable);
            return addedInventory != null;
        });
    }

    /**
     * Opens an item inspector for the specified item reference. The inspector is positioned relative to the specified actor.
     */
    public GCItemInspector<Void, VoidspaceInventoryItem> openInspectWindow(final Actor actor, final UPObjectReference ref) {
        // A pooled vector avoids an allocation per open; the finally block returns it to the pool
        // even when opening throws.
        Vector2 vec = Pools.obtain(Vector2.class);
        try {
            vec.set(0, 0);
            // With no actor the anchor point stays at stage (0,0).
            if (actor != null) {
                // Converts the actor's local origin to stage coordinates and moves it up by the
                // height, giving its top-left corner. With Align.right and Align.top, an actor at
                // (200,100) of height 40 puts the inspector's top-right corner at (200,140).
                actor.localToStageCoordinates(vec);
                vec.add(0, actor.getHeight());
            }
            return openInspectWindow(ref, vec.x, vec.y, Align.right, Align.top);
        } finally {
            Pools.free(vec);
        }
    }

    public GCItemInspector<Void, VoidspaceInventoryItem> openInspectWindow(UPObjectReference ref, float x, float y, int xAlign, int yAlign) {
        // Only one inspector is treated as open: the previous one is closed if still open and
        // dropped from tracking before a new one is built.
        if (openInspector != null) {
            if (openInspector.isOpen())
                openInspector.close();
            removeInspectorFromInspectorList(openInspector);
            openInspector = null;
        }

        // The anonymous subclass routes the customize button to ItemCustomizationService for this
        // same reference.
        GCItemInspector<Void, VoidspaceInventoryItem> inspector = new GCItemInspectorWithActions<Void, VoidspaceInventoryItem>(engine.getUILayer(), false) {
            /**{@inheritDoc}*/
            @Override
            protected void onCustomizeBtnClick() {
                SERVICE_ItemCustomization.get().onCustomize(ref);
            }
        };
        // The item wraps the reference through InventoryService; it is updated before being handed
        // to the inspector, so the first draw shows current data.
        VoidspaceInventoryItem item = new VoidspaceInventoryItem(SERVICE_Inventory.get(), ref);
        EquipmentNavigation equipmentNavigation = new EquipmentNavigation(layer, inspector, null);

        item.update();
        inspector.setItem(item);
        inspector.setNavigation(equipmentNavigation);
        equipmentNavigation.setWindow(inspector, inspector);

        // Packing first gives the window its real width and height, which the centring and
        // clamping below need.
        inspector.pack();
        // Screen size in UI units: for example, 1920 pixels at UI scale 2 gives 960.
        final float screenWidth = (float) Gdx.graphics.getWidth() / engine.getUiScale();
        final float screenHeight = (float) Gdx.graphics.getHeight() / engine.getUiScale();

        // In mobile mode the given coordinates and alignments are ignored.
        if (simulator.getGameClient().getGameUI().isMobileMode()) {
            // On mobile, center the window on the screen
            inspector.setX(screenWidth / 2, Align.center);
            inspector.setY(screenHeight / 2, Align.center);
        } else {
            inspector.setX(x, xAlign);
            inspector.setY(y, yAlign);
        }
        inspector.setKeepWithinStage(true);

        // Keep the window from running past the right and top edges of the screen
        if (inspector.getX() + inspector.getWidth() > screenWidth) {
            // Example: screen width 960, window width 300 and x 800 give 1100 > 960, so x becomes
            // 660.
            inspector.setX(screenWidth - inspector.getWidth());
        }
        if (inspector.getY() + inspector.getHeight() > screenHeight) {
            // An overflowing window is placed 30 units below the top edge, but never below 0. For
            // example, height 540, window 400 and y 300 give max(0, 110) = 110; a window of 600
            // gives 0.
            inspector.setY(Math.max(0, screenHeight - inspector.getHeight() - 30));
        }
        inspector.open();
        Tutorials.trigger("window:inspect");

        // The new inspector becomes the open one and is tracked, so the refresh, close and
        // selection methods reach it.
        openInspector = inspector;
        addInspectorToInspectorList(inspector);

        return inspector;
    }

    /**
     * Does nothing when the item has no EquipmentStatusAspect; otherwise it adds one label row per
     * message, between two empty rows.
     */
    private void addStatusMessagesToInspector (UPObjectReference itemRef, Table additionalComponents) {
        inReadOnlyContext(itemRef, item -> {
            EquipmentStatusAspect equipmentStatus = item.getAspect(EquipmentStatusAspect.class);

            if (equipmentStatus!=null) {
                additionalComponents.row();
                for (EquipmentStatusAspect.EquipmentStatusMessage statusMessage : equipmentStatus.getStatusMessages()) {
                    H5ELabel label = new H5ELabel(statusMessage.getMessage(), layer);
                    label.setFontScale(0.8f);
                    // Message types other than these three keep the label's default colour.
                    switch (statusMessage.getMessageType()) {
                        case INFO:
                            label.setColor(Color.GREEN);
                            break;
                        case WARNING:
                            label.setColor(Color.YELLOW);
                            break;
                        case ERROR:
                            label.setColor(Color.RED);
                            break;
                    }
                    additionalComponents.add(label).row();
                }
                additionalComponents.row();
            }
        });
    }

    private GCInventory<?> addInventoryToInspector(UPObject object, H5ELayer layer, Table additionalComponentsTable) {
        // The permission check comes first, so an item without ACCESS_INVENTORY never gets an
        // inventory view, even if it has storage.
        if (!SERVICE_Permission.get().hasAccess(object, VoidspacePermissions.ACCESS_INVENTORY)) return null;

        // Takes the first aspect that is an InventoryStorageAspect or a subclass of it.
        InventoryStorageAspect itemStorage = object.getFirstAspectForSuperclass(InventoryStorageAspect.class);
        if (itemStorage != null) {
            VoidspaceInventory inv = new VoidspaceInventory(layer, SERVICE_Inventory.get(),
                    itemStorage.getReference(), itemStorage.getCount(), itemStorage.getUsedCapacity(), itemStorage.getCapacity());
            inv.update();
            inv.setBackground(StyleFactory.INSTANCE.panelStyleBlueCornersSemiTransparent);
            // Height is capped at 75% of the parent's height. The preferred width counts slots up
            // to five plus 0.65, times 50: 3 slots give 182.5, and 8 slots give 5.65*50 = 282.5.
            additionalComponentsTable.add(inv).grow().maxHeight(Value.percentHeight(.75f, additionalComponentsTable.getParent()))
                    .prefWidth((itemStorage.getCount() > 5 ? 5.65f : itemStorage.getCount() + 0.65f) * 50);
            // InventoryService is told about this view, so it can be included in its handling of
            // inspection inventories.
            SERVICE_Inventory.get().addToInspectionInventoryList(inv);
            return inv;
        } else {
            return null;
        }
    }

    private void addSelectionOptionsToInspector(UPObjectReference itemRef, Table additionalComponentsTable) {
        // Listeners on the item fill the list through the compose event, and the OpenInspector
        // action is then appended for the item itself.
        ActionList actionReg = new ActionList(simulator);
        fireEvent(itemRef, SelectableAspect.EVENTTYPE_ComposeActionList, actionReg);
        actionReg.add(ACTION_OpenInspector, itemRef);

        inReadOnlyContext(itemRef, item -> {
            // When the item is linked to a parent aspect that is an equipment slot, that slot adds
            // its slot-related actions for the item.
            if (item.getCoreAspect().getParentLink() != null) {
                inReadOnlyContext(item.getCoreAspect().getParentLink().getAspectReference(), aspect -> {
                    if (aspect instanceof EquipmentSlotBaseAspect)
                        ((EquipmentSlotBaseAspect) aspect).addSlotRelatedActions(itemRef, actionReg);
                });
            }
        });

        List<GCOperation> actions = actionReg.getOperations();
        // With no actions, no button table is added. Buttons wrap after every fifth, so 7 actions
        // give a row of 5 and a row of 2.
        if (actions.size() > 0) {
            Table table = new Table();
            additionalComponentsTable.row();
            additionalComponentsTable.add(table).expandX().fillX().padTop(5);
            int count = 0;
            for (GCOperation action : actions) {
                GCActionButton button = GCActionButton.newActionButton(layer, action);
                String humanName = action.getActionHumanName();
                if (humanName!=null) {
                    // Buttons with a human name are registered with Tutorials under "inspect:"
                    // plus that name.
                    Tutorials.registerObject("inspect:"+humanName, button);
                }
                table.add(button).expandX();
                count++;
                if (count % 5 == 0)
                    table.row();
            }
        }
    }

    /**
     * Used by ACTION_OpenInspector. The window is centred on a point halfway across the screen
     * size in UI units.
     */
    private void openInspectWindow(UPObjectReference itemRef) {
        // Half the screen size in UI units, with centre alignment on both axes, places the
        // inspector's centre at the screen centre.
        openInspectWindow(itemRef, Gdx.graphics.getWidth() / engine.getUiScale() / 2.0f, Gdx.graphics.getHeight() / engine.getUiScale() / 2.0f, Align.center, Align.center);
    }

    /** Strips the path of everything up to the last slash and returns only the final file name. */
    private String getShortPath(String longPath) {
        return longPath.substring(longPath.lastIndexOf('/') + 1);
    }

    /**
     * This method is called whenever you need a full refresh of the inspector windows.
     */
    public void refreshInspectors() {
        // Inspectors exist only on the client, so a server returns at once.
        if (UPUtils.isServer()) return;

        // Iterating over a copy means changes to inspectorList during the loop cannot disturb it.
        for (GCItemInspector inspector : new ArrayList<>(inspectorList)) {
            // Every tracked inspector must hold an item.
            Dev.check(inspector.getItem() != null, "The inspector window does not have an associated item.");
            try {
                ((VoidspaceInventoryItem) inspector.getItem()).update();
            } catch (ObjectNotFoundException e) {
                // If the object that the item had come from has been deleted then don't update the item, and close the window
                inspector.close();
                // An inspector whose object is gone is closed and skipped, so it is never redrawn
                // with stale data.
                continue;
            }

            inspector.redrawInspector();
        }
    }

    /**
     * Updates only the inventory view of each inspector that has one; the item and the rest of the
     * window are not redrawn.
     */
    public void refreshInspectorInventories() {
        if (UPUtils.isServer()) return;

        for (GCItemInspector inspector : new ArrayList<>(inspectorList)) {
            Dev.check(inspector.getItem() != null, "The inspector window does not have an associated item.");
            if (inspector.getInventory()!=null) {
                inspector.getInventory().update();
            }
        }
    }

	/**
	 * Refreshes only the inspectors whose item refers to objectRef; a null reference or a server
	 * instance does nothing.
	 */
	public void refreshInspector(UPObjectReference objectRef) {
		if (UPUtils.isServer()) return;
		if (objectRef == null) return;

		for (GCItemInspector inspector : new ArrayList<>(inspectorList)) {
			GCInventoryItem item = inspector.getItem();
			// Inspectors holding other item types cannot match a reference, so they are skipped.
			if (!(item instanceof VoidspaceInventoryItem)) continue;
			VoidspaceInventoryItem vsItem = (VoidspaceInventoryItem)item;
			if (!Objects.equals(vsItem.getItemReference(), objectRef)) continue;
			try {
				((VoidspaceInventoryItem) inspector.getItem()).update();
			} catch (ObjectNotFoundException e) {
				// If the object that the item had come from has been deleted then don't update the item, and close the window
				inspector.close();
				continue;
			}

			inspector.redrawInspector();
		}
	}

    /**
     * This method is called for whenever inspectors need to be updated, but possibly a full refresh cannot be performed.
     */
    public void restartInspectors() {
        // Performs the same update, close-on-missing and redraw steps as refreshInspectors, but
        // without the server check.
        for (GCItemInspector inspector : new ArrayList<>(inspectorList)) {
            Dev.check(inspector.getItem() != null, "The inspector window does not have an associated item.");
            try {
                ((VoidspaceInventoryItem) inspector.getItem()).update();
            } catch (ObjectNotFoundException e) {
                // If the object that the item had come from has been deleted then don't update the item, and close the window
                inspector.close();
                continue;
            }

            inspector.redrawInspector();
        }
    }

    /**
     * Closes each tracked inspector over a copy of the list; the list itself is not cleared here.
     */
    public void closeInspectors() {
        for (GCItemInspector inspector : new ArrayList<>(inspectorList)) {
            inspector.close();
        }
    }

    public void addInspectorToInspectorList(GCItemInspector inspector) {
        inspectorList.add(inspector);
    }

    /**
     * List.remove(Object) drops only the first equal entry.
     */
    public void removeInspectorFromInspectorList(GCItemInspector inspector) {
        inspectorList.remove(inspector);
    }

    /**
     * Walks from newest to oldest and returns the reference of the newest visible inspector
     * holding a VoidspaceInventoryItem, or null if there is none.
     */
    public UPObjectReference getSelection() {
        // Typically, there will be no more than one selected inspector
		// We will iterate from last to first, so the one on top will be at the front
        UPObjectReference reference = null;
        int count = 0;
        for (int i = inspectorList.size() - 1; i >= 0; i--) {
            GCItemInspector inspector = inspectorList.get(i);
            if (inspector != null && inspector.isVisible()) {
                GCInventoryItem item = inspector.getItem();
                if (item instanceof VoidspaceInventoryItem) {
                    if (reference == null) {
                        reference = ((VoidspaceInventoryItem)item).getItemReference();
                    }
					count++;
                }
            }
        }
		// A count above one means reference was already set, so it can be printed; the newest
		// match is still returned after the warning.
		if (count > 1) {
			Log.info("WARNING: Multiple selections! " + reference.toString() + " was returned as selected!");
			simulator.getGameClient().showGameMessage("WARNING: Multiple selections! " + reference + " was returned as selected object!");
		}
        return reference;
    }

}
