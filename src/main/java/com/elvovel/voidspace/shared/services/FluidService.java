/*
 * Moves fluid between tanks and builds the client dialogs that set up those moves, either as a
 * free transfer or as a store purchase priced per unit of volume. Recipe lookups match a set of
 * source fluid types against the loaded recipes to give a target type, source ratios and whether
 * the move may run in reverse. triggerTransfer packs the chosen tanks into TankTransferData and
 * fires a network event at the target tank; executeFluidTransfer checks such data in full and only
 * then adds each signed amount to its tank. State is shared across calls: the recipe table, the
 * open window and widget, and the store order and counterpart aspect saved by the trade dialog for
 * triggerPaidTransfer. Each dialog opener closes any open dialog first, so at most one is open at
 * a time.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.elvovel.database.framework.shared.FluidTransferRecipeData;
import com.elvovel.database.framework.shared.FluidTransferRecipes;
import com.elvovel.database.framework.shared.FluidType;
import com.elvovel.gamecomponents.client.common.EquipmentNavigation;
import com.elvovel.gamecomponents.client.common.SliderNavigationExtension;
import com.elvovel.gamecomponents.client.common.StyleFactory;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCFluidTransfer;
import com.elvovel.gamecomponents.client.elements.GCSlider;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.gamecomponents.client.windows.WindowManager;
import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.gefcommon.shared.elements.StoreOrderRequirement;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ETextTooltip;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.UILayer;
import com.elvovel.voidspace.client.gui.VoidspaceFluidTransfer;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.aspects.StoreAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FluidService extends Service implements ClearableService, ItemRelatedService, SimulatorInitializationAwareService {

	/**
	 * Control-object inventory opened beside the transfer window; the transfer window's close
	 * handler closes it too, and it may be null when no inventory was opened.
	 */
	private GCWindow inventoryWindow;

	/**
	 * Sibling services are fetched through get() at each use rather than held directly.
	 */
	private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forService(this, InventoryService.class);
	private final ServiceProvider<EquipmentService> SERVICE_Equipment = ServiceProvider.forService(this, EquipmentService.class);
	private final ServiceProvider<StoreService> SERVICE_Store = ServiceProvider.forService(this, StoreService.class);

	/**
	 * The open transfer widget, non-null only while a dialog is open; closeFluidTransferDialog
	 * resets it, and onFluidStorageUpdate forwards to it.
	 */
	private VoidspaceFluidTransfer fluidTransfer;
	/**
	 * Recipe table, null until setFluidTransferRecipes runs or the single-player setup builds one;
	 * findRecipe, getRecipeData and getFluidType return null while it is null.
	 */
	private FluidTransferRecipes fluidTransferRecipes;
	private GCSimpleWindow fluidTransferWindow;

	//to keep it easy, keeping a reference to the store order here
	private StoreOrder storeOrder;
	/**
	 * Store aspect of the other trading party, saved with storeOrder by the trade dialog and
	 * passed on by triggerPaidTransfer; closing the dialog does not reset either field.
	 */
	private UPAspectReference<StoreAspect> targetPlayerAspect;

	public FluidService(Simulator simulator) {
		super(simulator);
	}

	@Override
	public void onSimulatorInitialization() {
		// Only a single-player client builds the local recipe table here; in every other case the
		// table must come through setFluidTransferRecipes.
		if (!UPUtils.isClient()) return;

		//noinspection CastToConcreteClassNotAllowed
		final GameClient gameClient = (GameClient) simulator.getGameClient();
		if (!gameClient.isSinglePlayer()) return;//only do the following for single player

		initializeSinglePlayerRecipes();
	}

	/**
	 * Builds a one-recipe table under id 1 that mixes Hydrogen and Oxygen at ratios 1 and 5 into
	 * Hydrolox; it fills only recipeMap, not the fluid-type map.
	 */
	private void initializeSinglePlayerRecipes() {
		FluidTransferRecipeData recipe = new FluidTransferRecipeData();
		recipe.sourceTypeRatios = new HashMap<String, Float>();
		recipe.sourceTypeRatios.put("Hydrogen", 1f);
		recipe.sourceTypeRatios.put("Oxygen", 5f);
		recipe.targetType = "Hydrolox";
		fluidTransferRecipes = new FluidTransferRecipes();
		fluidTransferRecipes.recipeMap = new HashMap<Long, FluidTransferRecipeData>();
		fluidTransferRecipes.recipeMap.put(1L, recipe);
	}

	public FluidTransferRecipes getFluidRecipes() {
		return fluidTransferRecipes;
	}

	public List<FluidType> getFluidTypes() {
		// Copies the type values into a new list, so the recipe table and its fluidTypes map must
		// both be set before this is called.
		return new ArrayList<FluidType>(fluidTransferRecipes.fluidTypes.values());
	}

	public void setFluidTransferRecipes(FluidTransferRecipes recipes) {
		this.fluidTransferRecipes = recipes;
	}

	public void openFluidTransferDialog() {
		// Overloads pass null for the unused slots, and setupTanks leaves those slots empty.
		openFluidTransferDialog(null, null, null, null);
	}

	public void openFluidTransferDialog(UPObjectReference target) {
		openFluidTransferDialog(null, null, null, target);
	}

	public void openFluidTransferDialog(UPObjectReference source1, UPObjectReference target) {
		openFluidTransferDialog(source1, null, null, target);
	}

	/**
	 * Store-purchase variant: the seller's tank goes in SOURCE_2, which is then locked, reverse
	 * transfer is turned off, and a cost row is shown under the slider.
	 */
	public void openTradeFluidTransferDialog(UPObjectReference source, UPObjectReference target, UPAspectReference<StoreAspect> player2StoreAspect, StoreOrder order) {
		if (!UPUtils.isClient()) return;

		closeFluidTransferDialog();
		SERVICE_Equipment.get().closeSchematicViewer();

		UILayer uiLayer = ((VoidspaceGraphicsEngine) simulator.getGraphicsEngine()).getUILayer();

		fluidTransferWindow = new GCSimpleWindow(uiLayer, "fluid-transfer-v2", "Transfer Fluid");

		fluidTransfer = new VoidspaceFluidTransfer(uiLayer, GCFluidTransfer.SOURCE_1_SLOTS, this);
		setupTanks(fluidTransfer, null, source, null, target);
		fluidTransferWindow.add(fluidTransfer);

		fluidTransfer.lockSlot(GCFluidTransfer.Slot.SOURCE_2);
		fluidTransfer.setAllowReverseTransfer(false);

		//Adding label telling you the cost to purchase chosen amount
		Table costTable = new Table();
		final Cell<H5ELabel> labelCell = costTable.add(new H5ELabel("", uiLayer)).center();
		final H5ELabel label = labelCell.getActor();
		// Icon name and tooltip text fall back to these values when the order has no payment
		// requirement.
		String paymentIconUrl = "null";
		String paymentItemName = "";

		// Every payment requirement overwrites the previous one, so only the last one the loop
		// visits is shown.
		for (StoreOrderRequirement requirement : order.getPaymentRequirements().values()) {
			paymentIconUrl = requirement.getIconName();
			paymentItemName = requirement.getName();
		}

		final H5EIcon icon = costTable.add(H5EIcon.fromSpriteType(uiLayer, paymentIconUrl)).left().padLeft(5).size(24).getActor();
		icon.addListener(new H5ETextTooltip(paymentItemName, uiLayer.getEngine().getSkin()));

		label.setStyle(StyleFactory.INSTANCE.labelSmallElectrolize);
		final GCSlider fluidSlider = fluidTransfer.getSlider();
		float volume = 0;
		long price = 0;
		// Volume and price are read only when the order offers something; otherwise both stay 0.
		if (order.getOfferRequirements().size() > 0) {
			volume = Float.parseFloat((String) SERVICE_Store.get().getFieldFilterValue(order, "volume", false));
			// The last payment requirement's quantity is the price for one block of volumeToSell
			// units.
			for (StoreOrderRequirement requirement : order.getPaymentRequirements().values()) {
				price = requirement.getQuantity();
			}
		}

		final float volumeToSell = volume;
		final long pricePerVolumeUnit = price;
		// Initial label, e.g. slider 50, volume 10, price 3 gives "50.0L - 15.0"; the transfer
		// button stays disabled until a slider change has checked that the buyer can pay.
		label.setText(fluidSlider.getValue() + "L - " + (fluidSlider.getValue() / volumeToSell) * pricePerVolumeUnit);
		fluidTransfer.getTransferButton().setDisabled(true);
		fluidSlider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Cost is truncated to int: with volume 10 and price 3, a slider at 30 costs 9,
				// and a fractional result such as 7.5 would drop to 7.
				final int required = (int) (fluidSlider.getValue() / volumeToSell * pricePerVolumeUnit);
				label.setText(fluidSlider.getValue() + "L - " + required);
				// Affordable only when the store service finds payment items for this cost on the
				// local character, meaning it returns a non-null result.
				boolean canAfford = SERVICE_Store.get().getAllRequiredItemsForPayment(order, FluidService.this.simulator.getLocalCharacter(), required, false) != null;
				// Disable button if character can not afford to buy this amount
				fluidTransfer.getTransferButton().setDisabled(!canAfford);
			}
		});

		// Only allow increments of the order's volume
		if (volumeToSell > fluidSlider.getMaxValue()) return;
		// Reached only when one block of the order's volume fits on the slider; minimum and step
		// both become that volume. If it does not fit, the method returns before the window opens
		// or the order is stored.
		fluidSlider.setRange(volumeToSell, fluidSlider.getMaxValue(), volumeToSell);

		// The cost row takes the place of the widget's own note.
		fluidTransfer.replaceNote(costTable);

		// One navigation drives both the transfer window and the inventory window, with a slider
		// extension that uses a step of 0.1.
		final EquipmentNavigation equipmentNavigation = new EquipmentNavigation(uiLayer, fluidTransferWindow);
		equipmentNavigation.addExtension(new SliderNavigationExtension(equipmentNavigation, 0.1f));
		fluidTransferWindow.setNavigation(equipmentNavigation);

		fluidTransferWindow.open();
		// Positioning comes after open(), and the inventory window is placed relative to this
		// position below.
		fluidTransferWindow.positionProportionally(0.6f, 0.5f);

		// The returned inventory window may be null, which is why every use below checks it.
		this.inventoryWindow = SERVICE_Inventory.get().openControlObjectInventory();
		// Closing the transfer window also closes the inventory and clears this service's dialog
		// state.
		fluidTransferWindow.onClose.registerHandler(() -> {
			if (inventoryWindow != null)
				inventoryWindow.close();
			closeFluidTransferDialog();
		});
		if (this.inventoryWindow != null) {
			// Drops the inventory's own navigation from the window manager so that the shared
			// navigation alone handles input for both windows.
			WindowManager.getInstance(uiLayer.getEngine()).unregisterNavigation(this.inventoryWindow.getNavigation());
			this.inventoryWindow.setNavigation(equipmentNavigation);
		}
		if (this.inventoryWindow != null) {
			this.inventoryWindow.positionProportionally(0.4f, 0.5f);
			this.inventoryWindow.deactivateAutoPositioning();
			// Auto-positioning is turned off so the inventory keeps its right edge on the transfer
			// window's left edge, placing the two windows side by side.
			this.inventoryWindow.setX(fluidTransferWindow.getX(Align.left), Align.right);
		}
		equipmentNavigation.setSecondaryWindow(inventoryWindow);
		// Saved last, after the window is open; triggerPaidTransfer reads these two fields.
		this.targetPlayerAspect = player2StoreAspect;
		this.storeOrder = order;
	}

	/**
	 * Free-transfer dialog that builds the window, navigation and inventory pairing the same way
	 * as the trade dialog, without pricing, slot locking or the source-slot argument.
	 */
	public void openFluidTransferDialog(UPObjectReference source1, UPObjectReference source2, UPObjectReference source3, UPObjectReference target) {
		if (!UPUtils.isClient()) return;

		closeFluidTransferDialog();
		SERVICE_Equipment.get().closeSchematicViewer();

		UILayer uiLayer = ((VoidspaceGraphicsEngine) simulator.getGraphicsEngine()).getUILayer();

		fluidTransferWindow = new GCSimpleWindow(uiLayer, "fluid-transfer-v2", "Transfer Fluid");

		fluidTransfer = new VoidspaceFluidTransfer(uiLayer, this);
		setupTanks(fluidTransfer, source1, source2, source3, target);
		fluidTransferWindow.add(fluidTransfer);

		final EquipmentNavigation equipmentNavigation = new EquipmentNavigation(uiLayer, fluidTransferWindow);
		equipmentNavigation.addExtension(new SliderNavigationExtension(equipmentNavigation, 0.1f));
		fluidTransferWindow.setNavigation(equipmentNavigation);

		fluidTransferWindow.open();
		fluidTransferWindow.positionProportionally(0.6f, 0.5f);

		this.inventoryWindow = SERVICE_Inventory.get().openControlObjectInventory();
		fluidTransferWindow.onClose.registerHandler(() -> {
			if (inventoryWindow != null)
				inventoryWindow.close();
			closeFluidTransferDialog();
		});
		if (this.inventoryWindow != null) {
			WindowManager.getInstance(uiLayer.getEngine()).unregisterNavigation(this.inventoryWindow.getNavigation());
			this.inventoryWindow.setNavigation(equipmentNavigation);
		}
		if (this.inventoryWindow != null) {
			this.inventoryWindow.positionProportionally(0.4f, 0.5f);
			this.inventoryWindow.deactivateAutoPositioning();
			this.inventoryWindow.setX(fluidTransferWindow.getX(Align.left), Align.right);
		}
		equipmentNavigation.setSecondaryWindow(inventoryWindow);
	}

	public void onFluidStorageUpdate(UPAspectReference<FluidStorageAspect> reference) {
		// Storage updates are ignored when no dialog is open.
		if (fluidTransfer != null)
			fluidTransfer.onFluidStorageUpdate(reference);
	}

	/**
	 * Each non-null reference is wrapped as an inventory item and refreshed with update(), and the
	 * result fills the matching slot; null references leave their slot untouched.
	 */
	private void setupTanks(VoidspaceFluidTransfer fluidTransfer, UPObjectReference source1, UPObjectReference source2, UPObjectReference source3, UPObjectReference target) {
		if (source1 != null)
			fluidTransfer.setSlot(GCFluidTransfer.Slot.SOURCE_1, new VoidspaceInventoryItem(this, source1).update());
		if (source2 != null)
			fluidTransfer.setSlot(GCFluidTransfer.Slot.SOURCE_2, new VoidspaceInventoryItem(this, source2).update());
		if (source3 != null)
			fluidTransfer.setSlot(GCFluidTransfer.Slot.SOURCE_3, new VoidspaceInventoryItem(this, source3).update());
		if (target != null)
			fluidTransfer.setSlot(GCFluidTransfer.Slot.TARGET, new VoidspaceInventoryItem(this, target).update());
	}

	/**
	 * An empty type set gives null, and a single type is returned unchanged as the result; two or
	 * more types need an exact recipe match, e.g. {Hydrogen, Oxygen} yields Hydrolox under the
	 * single-player recipe.
	 */
	public String getFluidTransferResultFor(Collection<String> sourceTypes, String targetType) {
		if (sourceTypes.size() == 0) return null;
		if (sourceTypes.size() == 1) return sourceTypes.iterator().next();

		Long recipeId = findRecipe(sourceTypes);
		if (recipeId == null) return null;
		FluidTransferRecipeData recipeData = getRecipeData(recipeId);
		if (recipeData == null) return null;

		return recipeData.targetType;
	}

	/**
	 * A single source type maps to ratio 1; a mixed set returns the matched recipe's own ratio
	 * map, so callers that change it change the recipe.
	 */
	public Map<String, Float> getFluidTransferRatiosFor(Set<String> sourceTypes, String targetType) {
		if (sourceTypes.size() == 0) return null;
		if (sourceTypes.size() == 1) {
			String singleSourceType = sourceTypes.iterator().next();
			return Collections.singletonMap(singleSourceType, 1f);
		}

		Long recipeId = findRecipe(sourceTypes);
		if (recipeId == null) return null;
		FluidTransferRecipeData recipeData = getRecipeData(recipeId);
		if (recipeData == null) return null;

		return recipeData.sourceTypeRatios;
	}

	/**
	 * A single-type transfer can always run in reverse, an empty set never can, and a mixed set
	 * follows its recipe's canReverse flag.
	 */
	public boolean allowReverseTransferFor(Set<String> sourceTypes) {
		if (sourceTypes.size() == 0) return false;
		if (sourceTypes.size() == 1) return true;

		Long recipeId = findRecipe(sourceTypes);
		if (recipeId == null) return false;
		FluidTransferRecipeData recipeData = getRecipeData(recipeId);
		if (recipeData == null) return false;

		return recipeData.canReverse;
	}

	/**
	 * Matches a recipe only when the source types equal the recipe's types exactly. Each recipe
	 * type is removed from a copy of the sources, any missing type skips that recipe, and anything
	 * left over also rejects it: [Hydrogen, Oxygen, Water] leaves Water, and [Hydrogen, Hydrogen,
	 * Oxygen] leaves one Hydrogen. The first match in the map's iteration order wins.
	 */
	private Long findRecipe(Collection<String> sourceTypes) {
		if (fluidTransferRecipes == null) return null;

		recipes:
		for (Map.Entry<Long, FluidTransferRecipeData> entry : fluidTransferRecipes.getRecipes().entrySet()) {
			Long recipeId = entry.getKey();
			FluidTransferRecipeData recipe = entry.getValue();
			List<String> unmatchedSourceTypes = new ArrayList<String>(sourceTypes);
			for (String type : recipe.sourceTypeRatios.keySet())
				if (!unmatchedSourceTypes.remove(type)) continue recipes;

			if (unmatchedSourceTypes.isEmpty()) return recipeId;
		}
		return null;
	}

	/**
	 * Unlike getFluidTransferRatiosFor, a single source maps the target type to 1; a mixed set
	 * also needs the recipe's target type to equal targetType.
	 */
	public Map<String, Float> getIngredientProportionsForRecipe(Collection<String> sourceTypes, String targetType) {
		if (sourceTypes.size() == 0) return null;
		if (sourceTypes.size() == 1) return Collections.singletonMap(targetType, 1f);

		Long recipeId = findRecipe(sourceTypes);
		if (recipeId == null) return null;
		FluidTransferRecipeData recipe = getRecipeData(recipeId);
		if (recipe == null || !recipe.targetType.equals(targetType)) return null;

		return recipe.sourceTypeRatios;
	}

	public void triggerTransfer(Map<VoidspaceInventoryItem, Float> sourceTanks, VoidspaceInventoryItem targetTank, float amount) {

		// A single tank needs no recipe: the call passes a null recipe id and the tank's own fluid
		// type as the target type.
		if (sourceTanks.size() == 1) {
			String type = sourceTanks.keySet().iterator().next().getInternalTank().getFluidType();
			triggerTransfer(null, sourceTanks, targetTank, type, amount);
			return;
		}

		List<String> sourceTypes = new ArrayList<String>();
		for (VoidspaceInventoryItem tank : sourceTanks.keySet())
			sourceTypes.add(tank.getInternalTank().getFluidType());
		// With several tanks, the recipe is found by their fluid types; if none matches, the error
		// is logged and no event is sent.
		Long recipeId = findRecipe(sourceTypes);
		if (recipeId == null) {
			logger().error("Bad transfer-trigger with source=" + sourceTanks + ", target=" + targetTank);
			return;
		}
		FluidTransferRecipeData recipeData = getRecipeData(recipeId);
		if (recipeData == null) {
			logger().error("Bad recipe-id " + recipeId);
			return;
		}

		triggerTransfer(recipeId, sourceTanks, targetTank, recipeData.targetType, amount);
	}

	public void triggerPaidTransfer(Map<VoidspaceInventoryItem, Float> sourceTanks, VoidspaceInventoryItem targertTank, float fluidTransferQuantity) {
		// Uses the order and counterpart saved by the last trade dialog, so
		// openTradeFluidTransferDialog must have reached its end first.
		SERVICE_Store.get().triggerPaidTransfer(sourceTanks, targertTank, fluidTransferQuantity, this.storeOrder, this.targetPlayerAspect);
	}

	private FluidTransferRecipeData getRecipeData(Long recipeId) {
		if (fluidTransferRecipes == null) return null;
		return fluidTransferRecipes.getRecipes().get(recipeId);
	}

	public FluidType getFluidType(String fluidTypeName) {
		// Returns null while the recipe table or its fluid-type map is unset.
		if (fluidTransferRecipes == null || fluidTransferRecipes.getFluidTypes() == null) {
			return null;
		}
		return fluidTransferRecipes.getFluidTypes().get(fluidTypeName);
	}

	public void triggerTransfer(Long recipeId, Map<VoidspaceInventoryItem, Float> sourceTanks, VoidspaceInventoryItem targetTank, String targetType, float targetAmount) {

		// Tank items are reduced to object references, and each amount is carried over unchanged.
		Map<UPObjectReference, Float> sourceTankMap = new HashMap<UPObjectReference, Float>();
		for (Map.Entry<VoidspaceInventoryItem, Float> entry : sourceTanks.entrySet())
			sourceTankMap.put(entry.getKey().getItemReference(), entry.getValue());

		TankTransferData transferData = new TankTransferData(recipeId, sourceTankMap, targetTank.getItemReference(), targetType, targetAmount);

		// The event is addressed to the target tank's reference and carries the whole transfer
		// description.
		new NetworkEventTrigger1Args<TankTransferData>(simulator, targetTank.getItemReference(), FluidStorageAspect.EVENTTYPE_ExecuteFluidTransfer).fireEvent(transferData);
	}

	/**
	 * Both checks finish before any tank is written, so a rejected map changes nothing. Each
	 * source value is added to its tank, and the target takes the target type plus targetAmount.
	 * With the Hydrolox recipe, targetAmount 2 needs sources of -2 Hydrogen and -10 Oxygen.
	 */
	public void executeFluidTransfer(TankTransferData transferMap) {
		boolean mapIsValid = transferMapIsValid(transferMap);
		if (!mapIsValid) {
			logger().error("Invalid fluid-transfer map: " + transferMap);
			return;
		}
		boolean transferAmountsAreValid = transferAmountsAreValid(transferMap);
		if (!transferAmountsAreValid) {
			logger().error("Invalid amounts in fluid-transfer-map: " + transferMap);
			return;
		}

		for (Map.Entry<UPObjectReference, Float> entry : transferMap.sourceMap.entrySet()) {
			inContext(entry.getKey(), (tank) -> {
				FluidStorageAspect fluidStorageAspect = tank.getAspect(FluidStorageAspect.class);
				fluidStorageAspect.setFluidAmount(fluidStorageAspect.getCurrentVolume() + entry.getValue());
			});
		}

		inContext(transferMap.targetTank, (tank) -> {
			FluidStorageAspect fluidStorageAspect = tank.getAspect(FluidStorageAspect.class);
			fluidStorageAspect.setFluidType(transferMap.targetType);
			fluidStorageAspect.setFluidAmount(fluidStorageAspect.getCurrentVolume() + transferMap.targetAmount);
		});
	}

	/**
	 * Every tank's new volume must stay within 0 and its maximum; e.g. a tank holding 3 with a
	 * change of -5 would reach -2 and is rejected.
	 */
	private boolean transferAmountsAreValid(TankTransferData transferMap) {
		for (final Map.Entry<UPObjectReference, Float> entry : transferMap.sourceMap.entrySet()) {
			boolean valid = inReturningReadOnlyContext(entry.getKey(), (tank) -> {
				FluidStorageAspect fluidStorage = tank.getAspect(FluidStorageAspect.class);
				float newValue = fluidStorage.getCurrentVolume() + entry.getValue();
				return newValue >= 0 && newValue <= fluidStorage.getMaxVolume();
			});
			if (!valid) return false;
		}

		return inReturningReadOnlyContext(transferMap.targetTank, (tank) -> {
			FluidStorageAspect fluidStorage = tank.getAspect(FluidStorageAspect.class);
			float newValue = fluidStorage.getCurrentVolume() + transferMap.targetAmount;
			return newValue >= 0 && newValue <= fluidStorage.getMaxVolume();
		});
	}

	/**
	 * Checks the structure of the transfer: all tanks exist, the types agree, and the amounts
	 * match the recipe ratios, or a plain one-to-one move when there is no recipe.
	 */
	private boolean transferMapIsValid(final TankTransferData transferMap) {
		//Checking source tanks
		final Map<String, Float> sourceTypes = new HashMap<String, Float>();
		for (final Map.Entry<UPObjectReference, Float> sourceTankEntry : transferMap.sourceMap.entrySet()) {

			//Entry invalid if fluid-tank cannot be found
			final UPObjectReference sourceTankRef = sourceTankEntry.getKey();
			// A source reference that is not being simulated makes the whole map invalid.
			if (!isSimulating(sourceTankRef)) return false;

			//Check if tank has FLuidStorageAspect
			boolean valid = inReturningReadOnlyContext(sourceTankRef, (sourceTank) -> {
				FluidStorageAspect fluidStorage = sourceTank.getAspect(FluidStorageAspect.class);
				if (fluidStorage == null) return false;//invalid if no FluidStorage aspect

				String fluidType = fluidStorage.getFluidType();
				// Entries are keyed by fluid type. Two source tanks of the same type make the map
				// invalid, so each entry stands for exactly one tank. The size check against the
				// recipe below then compares distinct types, which match the tanks.
				if (sourceTypes.containsKey(fluidType)) return false;
				sourceTypes.put(fluidType, sourceTankEntry.getValue());
				return true;
			});
			if (!valid) return false;
		}

		//Check if the target is a valid fluid-tank
		if (!isSimulating(transferMap.targetTank)) return false;

		//Check if target tank has aspects
		boolean validType = inReturningReadOnlyContext(transferMap.targetTank, (targetTank) -> {
			FluidStorageAspect fluidStorageAspect = targetTank.getAspect(FluidStorageAspect.class);
			if (fluidStorageAspect == null) return false;//invalid if no FluidStorage aspect

			// A tank that already holds fluid must hold the target type; an empty tank accepts it
			// unless it has a forced type that differs.
			if (fluidStorageAspect.getFluidType() != null) {
				return fluidStorageAspect.getFluidType().equals(transferMap.targetType);
			} else {
				return fluidStorageAspect.getForcedType() == null
						|| fluidStorageAspect.getForcedType().equals(transferMap.targetType);
			}
		});
		if (!validType) return false;

		// A recipe id must resolve to a recipe whose source types match the tanks one-to-one.
		if (transferMap.recipeId != null) {
			if (fluidTransferRecipes == null) return false;//invalid, since no recipe-data, but there is a recipe-id

			FluidTransferRecipeData recipeData = fluidTransferRecipes.getRecipes().get(transferMap.recipeId);
			if (recipeData == null || recipeData.sourceTypeRatios.size() != sourceTypes.size()) return false;

			for (Map.Entry<String, Float> sourceEntry : sourceTypes.entrySet()) {
				String sourceType = sourceEntry.getKey();
				Float sourceAmount = sourceEntry.getValue();
				Float sourceRatio = recipeData.sourceTypeRatios.get(sourceType);
				if (sourceRatio == null) return false;
				// Each source amount must be within 0.001 of minus targetAmount times its ratio,
				// e.g. targetAmount 2 with ratio 5 expects -10.
				if (!UPUtils.equalsWithinDelta(sourceAmount, (-transferMap.targetAmount) * sourceRatio, 0.001f))
					return false;
			}
			return true;

		} else {
			// Without a recipe there must be exactly one source, of the target's type, and its
			// amount must equal -targetAmount exactly; no tolerance is applied here.
			if (sourceTypes.size() != 1) return false;

			Map.Entry<String, Float> sourceEntry = sourceTypes.entrySet().iterator().next();
			String sourceType = sourceEntry.getKey();
			if (sourceType == null || !sourceType.equals(transferMap.targetType)) return false;

			return sourceEntry.getValue() == (-transferMap.targetAmount);
		}
	}

	public void closeFluidTransferDialog() {
		if (fluidTransferWindow != null) {
			// The field is cleared before close() runs, so when the window's close handler calls
			// back into this method it finds null and does not close the window a second time.
			GCSimpleWindow fluidTransferWindow = this.fluidTransferWindow;
			this.fluidTransferWindow = null;
			fluidTransferWindow.close();
			fluidTransfer = null;
		}
	}

	@Override
	public void collectItemInfo(UPObjectReference itemRef, InspectionInfoCollector collector) {
		// Item details come entirely from the inventory service.
		SERVICE_Inventory.get().collectItemInfo(itemRef, collector);
	}

	@Override
	public boolean canJettison(VoidspaceInventoryItem item) {
		// No item is ever jettisoned through this service.
		return false;
	}

	@Override
	public void clear() {
		// Clearing the service only closes the dialog; the recipe table and the stored order stay.
		closeFluidTransferDialog();
	}

	/**
	 * Network payload for one transfer. Source values are signed changes added to each tank,
	 * targetAmount is added to the target, and a null recipeId marks a plain same-type move;
	 * toString feeds the error logs.
	 */
	public static class TankTransferData {

		public Long recipeId;
		public Map<UPObjectReference, Float> sourceMap;
		public UPObjectReference targetTank;
		public String targetType;
		public float targetAmount;

		public TankTransferData() {
		}

		public TankTransferData(Long recipeId, Map<UPObjectReference, Float> sourceMap, UPObjectReference targetTank, String targetType, float targetAmount) {
			this.recipeId = recipeId;
			this.sourceMap = sourceMap;
			this.targetTank = targetTank;
			this.targetType = targetType;
			this.targetAmount = targetAmount;
		}

		@Override
		public String toString() {
			return "TankTransferData{" +
					"recipeId=" + recipeId +
					", sourceMap=" + sourceMap +
					", targetTank=" + targetTank +
					", targetType='" + targetType + '\'' +
					", targetAmount=" + targetAmount +
					'}';
		}
	}
}
