/*
 * Holds items for a simulated object and decides, from volume totals, per-slot matchers and stack
 * compatibility, whether an item may enter. Items refused during invention or mining are
 * jettisoned with a system message. When contents change, the server side refreshes quests,
 * currency and invention views for the controller of the top parent object, while the client side
 * refreshes its dialogs and offers an inventory menu entry. An explosion cargo reaction runs
 * handleCargoExplosion, which first sets the shared random generator, exploded mass and jettison
 * chance, and only then calls the equipment, cargo and positioning helpers that read them.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.RandomUtils;
import com.elvovel.networking.client.BaseGameClient;
import com.elvovel.networking.framework.AccessDeniedException;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.ControllableAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.aspects.LockableAspect;
import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.exceptions.InventoryCapacityException;
import com.elvovel.networking.framework.exceptions.NoFreeSlotsException;
import com.elvovel.networking.framework.fieldmatcher.FieldMatcher;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.EventRedirect;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.InternalEventType1Args;
import com.elvovel.networking.framework.types.Link;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler2Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler2Args;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.SlotConfiguration;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.constructs.WreckageConstruct;
import com.elvovel.voidspace.shared.services.CurrencyService;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.InventoryService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;
import com.elvovel.voidspace.shared.services.effects.EffectsService;
import com.elvovel.voidspace.shared.services.effects.FireballEffect;
import com.elvovel.voidspace.shared.services.quests.QuestService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Field objects and service providers are bound to this aspect at construction; the numeric state
 * below is only meaningful during a single explosion reaction.
 */
public class InventoryStorageAspect extends StorageBaseAspect<InventoryStorageAspect> {
	
	/**
	 * The two explosion proportion bounds set the narrow range from which
	 * positionJettisonedObjects draws its random distance factor.
	 */
	private static final float MAXIMUM_EXPLOSION_PROPORTION = 0.99997f;
	/**
	 * Total mass at or above which a jettisoned object is no longer thrown outward; lighter
	 * objects fly proportionally farther.
	 */
	private static final int MAXIMUM_OBSERVABLE_MASS = 10000;
	private static final float MINIMUM_EXPLOSION_PROPORTION = 0.99994f;
	/**
	 * Scales the mass-to-strength ratio when no explicit jettison chance is configured; for
	 * example mass 1200 and strength 1000 give 1 - 1.2 * 0.000833, about 0.999.
	 */
	private static final float WRECK_CHANCE_FACTOR = 0.000833f;
	
	public static final ReadonlyEventType0Args EVENTTYPE_InputOpenInventoryDialog = new ReadonlyEventType0Args();
	public static final InternalEventType1Args<List<UPObjectReference>> EVENTTYPE_JettisonEquipmentSlot = new InternalEventType1Args<>(); 
	public static final ReadonlyEventType0Args EVENTTYPE_OnContentsChanged = new ReadonlyEventType0Args();
	
	/**
	 * Set once per explosion; a random draw at or below it sends an item into a wreck, and a draw
	 * above it puts the item in the jettison list.
	 */
	private float chanceToBeJettisoned;
	
	/**
	 * A field rather than a local because it is assigned from inside lambdas, which cannot assign
	 * captured local variables.
	 */
	private float explodedMass;
	
	/**
	 * Replaced at the start of each explosion and shared by the helper methods that explosion
	 * calls.
	 */
	private Random random;
	
	/**
	 * Default slot configuration, combined with any per-slot entry in getSlotConfiguration.
	 */
	private final SimpleField<SlotConfiguration> FIELD_DefaultSlotConfiguration = new SimpleField<SlotConfiguration>(this, SlotConfiguration.class, null);
	private final MapField<Integer, SlotConfiguration> FIELD_SlotConfiguration = new MapField<Integer, SlotConfiguration>(this, Integer.class, SlotConfiguration.class);
	/**
	 * Total volume the storage can hold; the validator rejects negative values.
	 */
	private final SimpleField<Float> FIELD_Capacity = new SimpleField<Float>(this, Float.class, 1e7f, FieldValidators.greaterOrEqualToZero());
	private final SimpleField<Integer> FIELD_Count = new SimpleField<Integer>(this, Integer.class, 32, FieldValidators.greaterOrEqualToZero_Int());
	/**
	 * When null, the jettison chance is derived from mass and explosion strength instead.
	 */
	private final SimpleField<Float> FIELD_ChanceToBeJettisoned = new SimpleField<Float>(this, Float.class, null);

	private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forAspect(this, InventoryService.class);
	private final ServiceProvider<InventionUIService> SERVICE_Invention = ServiceProvider.forAspect(this, InventionUIService.class);
	private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
	private final ServiceProvider<QuestService> SERVICE_Quest = ServiceProvider.forAspect(this, QuestService.class);
	private final ServiceProvider<CurrencyService> SERVICE_Currency = ServiceProvider.forAspect(this, CurrencyService.class);
	private final ServiceProvider<EffectsService> SERVICE_Effects = ServiceProvider.forAspect(this, EffectsService.class);
	private final ServiceProvider<VoidspacePermissionService> SERVICE_Permission = ServiceProvider.forAspect(this, VoidspacePermissionService.class);
	
	private final StaticEventHandler2Args<Float, UPObjectReference> HANDLER_ExplosionCargoReaction = new SimpleStaticEventHandler2Args<Float, UPObjectReference>(this, this::handleCargoExplosion);

	/**
	 * Sends key collection and sector grid cell change events on to the stored items through the
	 * items link; any other event type gets no redirect.
	 */
	private final EventRedirect REDIRECT = new EventRedirect(this) {
		@Override
		public Link<?,?,?,?> findRedirect(EventType eventType)
		{
			if((eventType == LockableAspect.EVENTTYPE_CollectKeys) || (eventType == UPPhysicalCoreAspect.EVENTTYPE_SectorGridCellChanged))
				return InventoryStorageAspect.this.LINK_Items;
			
			return null;
		}
	};

	public InventoryStorageAspect(Simulator simulator) {
		super(simulator);
	}

	@Override
	protected void subscribeStaticEventHandlers()
	{
		// Base handlers are registered before the explosion reaction handler.
		super.subscribeStaticEventHandlers();
		subscribeStatic(ExplosiveAspect.EVENTTYPE_ExplosionCargoReaction, HANDLER_ExplosionCargoReaction);
	}
	
	@Override
	protected void onActivationClient() {
		super.onActivationClient();
		
		// Only client activation registers these, so the menu entry and dialog exist only on
		// clients.
		subscribeClient(SelectableBaseAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
		subscribeClient(EVENTTYPE_InputOpenInventoryDialog, this::openInventoryDialog);
	}

	/**
	 * Adds the inventory menu entry only if access is granted: the top parent has no controllable
	 * aspect, has no controller, the permission service grants inventory access, or the top parent
	 * is the object the local client controls.
	 */
	private void buildMenu(SelectionMenuBuilder menuBuilder) {
		final UPPhysicalCoreAspect physical = getAspectDirect(UPPhysicalCoreAspect.class);

		final boolean hasAccess = inReturningReadOnlyContext(physical.getTopParentObject(), topParent -> 
		{
			final ControllableAspect controllable = topParent.getAspect(ControllableAspect.class);
			if(controllable == null)
				return true;
			
			if(controllable.getController() == null)
				return true;

			if(SERVICE_Permission.get().hasAccess(getObject(), VoidspacePermissions.ACCESS_INVENTORY))
				return true;
			
			return topParent.getReference().equals(getSimulator().getLocalControlledObject());
		});
		
		if(hasAccess)
			menuBuilder.addItem("/Inventory/" + getName(), EVENTTYPE_InputOpenInventoryDialog, getObjectReference());
	}
	
	/**
	 * Opens the dialog only when the local character is within 100 units of this storage;
	 * otherwise it shows a message, and only when the client is a GameClient.
	 */
	private void openInventoryDialog()
	{
		final UPObjectReference characterRef = getSimulator().getLocalCharacter();
		final UPVector characterLocation = inReturningReadOnlyContext(characterRef, character -> character.getCoreAspect().getLocation());

		if(characterLocation.distance(getCoreAspect().getLocation()) <= 100) // TODO: Hardcoded
		{
			SERVICE_Inventory.get().openDialog(getReference());
		}
		else
		{
			final BaseGameClient gameClient = getSimulator().getGameClient();
			if(gameClient instanceof GameClient)
				((GameClient)gameClient).showSystemMessage("You are too far away.");
		}
	}
	
	/**
	 * Delegates to addItemOrJettison with an invention-specific message.
	 */
	public void addItemFromInvention(UPObjectReference item)
	{
		addItemOrJettison(item, "Could not put invention items into inventory - jettisoning");
	}

	/**
	 * Items that are not simulating are ignored without any message; a failed transfer into the
	 * given slot jettisons the item.
	 */
	public void transferItemToSlotFromInvention(Integer key, UPObjectReference itemRef) {
		if(!isSimulating(itemRef))
			return;
		
		boolean success = transferItemToSlot(key, itemRef);
		if (!success) {
			jettisonItemWithMessage(itemRef, "Could not put invention items into inventory - jettisoning");
		}
	}

	public void addItemFromMining(UPObjectReference item)
	{
		addItemOrJettison(item, "Could not put mined items into inventory - jettisoning");
	}

	/**
	 * A null or non-simulating item is logged and left alone rather than jettisoned. The whole
	 * quantity is offered at once, and capacity or access exceptions count as a refusal, so any
	 * refusal jettisons the item with the given message.
	 */
	public void addItemOrJettison(UPObjectReference item, String jettisonMessage)
	{

		if(item == null || !isSimulating(item))
		{
			logger().error("Unable to move item " + item + " to inventory - not simulating");
			return;
		}
		int quantity = getQuantity(item);
		boolean success;
		try {
			success = addItem(item, quantity);
		} catch (InventoryCapacityException | AccessDeniedException e) {
			success = false;
		}

		if(!success)
		{
			jettisonItemWithMessage(item, jettisonMessage);
		}
	}

	/**
	 * The message goes to this storage's reference before the inventory service jettisons the
	 * item.
	 */
	private void jettisonItemWithMessage(UPObjectReference item, String jettisonMessage) {
		SERVICE_Message.get().sendSystemMessage(
				jettisonMessage,
				getReference());
		
		SERVICE_Inventory.get().jettisonItem(item);
	}

	/**
	 * The work inside the lambda happens only when the top parent is controllable and has a
	 * controller with an aspect reference; quests are then updated for the controller's object,
	 * and that object receives the tutorial inventory-changed event. The contents-changed event on
	 * this aspect fires in every case.
	 */
	@Override
	public void onContentsChanged()
	{
		super.onContentsChanged();

		final UPObjectReference rootRef = getObject().getTopParentReference();
		inContext(rootRef, root ->
		{
			if(root.hasAspect(ControllableAspect.class))
			{
				final LinkReference<ControllerAspect> controller = root.getAspect(ControllableAspect.class).getController();
				if(controller != null)
				{
					final UPAspectReference<ControllerAspect> controllerAspectRef = controller.getAspectReference();
					if(controllerAspectRef != null)
					{
						SERVICE_Quest.get().updateQuests(controllerAspectRef.getObjectReference());
						SERVICE_Currency.get().refreshCurrencyDialog();
						InventionUIService inventionUIService = SERVICE_Invention.get();
						// A null invention service skips its refresh here.
						if(inventionUIService != null)
							inventionUIService.refreshDialog(getReference());
						fireEvent(controllerAspectRef.getObjectReference(), TutorialAwareAspect.EVENTTYPE_InventoryChanged, getObjectReference());
					}
				}
			}
		});
		
		fireEvent(EVENTTYPE_OnContentsChanged);
	}

	/**
	 * Client counterpart that refreshes the inventory, invention and currency dialogs for this
	 * storage.
	 */
	@Override
	protected void onContentsChangedOnClient()
	{
		SERVICE_Inventory.get().refreshDialog(getReference());
		
		SERVICE_Invention.get().refreshDialog(getReference());

		SERVICE_Currency.get().refreshCurrencyDialog();
	}

	/**
	 * With a null slot key the item may go anywhere: one unit's volume must fit the free volume,
	 * and then a compatible existing stack or a free compatible slot for the item's quantity is
	 * enough. With a slot key, the merged slot configuration's matcher must match and the slot
	 * must be empty or hold a compatible stackable item.
	 */
	public boolean acceptsItem(final UPObjectReference itemRef, final Integer slotKey)
	{
		// Items that are not being simulated are not accepted
		if(!isSimulating(itemRef))
			return false;
		
		// Access is checked after the simulating test, so a non-simulating item is refused without
		// consulting permissions.
		if(!hasAccess(Permissions.ACCESS_INVENTORY))
		{
			return false;
		}

		// Null when the item has no stackable aspect; both branches reuse it.
		final UPAspectReference<StackableBaseAspect> stackableRef = getAspectForSuperclass(itemRef, StackableBaseAspect.class);
		if(slotKey == null)
		{
			try
			{
				// Reads the volume of the item's core aspect only, not multiplied by quantity;
				// approveItemAddition checks the full quantity separately.
				final Float volume = inReturningReadOnlyContext(itemRef, obj -> obj.getCoreAspect().getVolume());
						
				// check if the item will fit in first
				if(volume > getFreeVolume())
				{
					return false;
				}
				else
				{
					// Check if this item is stackable and if this storage already contains another with the same properties
					if(stackableRef != null)
					{
						final UPAspectReference<StackableBaseAspect> stack = findCompatibleStack(stackableRef);
						if(stack != null)
							return true;
					}
					
					// Check if there is a free slot matching the item's requirements
					
					final Integer newSlotKey = findCompatibleFreeSlot(itemRef, getQuantity(itemRef));
					
					return (newSlotKey != null);
				}
			}
			catch(NoFreeSlotsException e)
			{
				// Thrown from the free-slot search when no slot is available, and treated as a
				// plain refusal.
				return false;
			}
		}
		else
		{
			final SlotConfiguration slotConfiguration = getSlotConfiguration(slotKey);
			
			// First, check if the item matches the item matcher
			final FieldMatcher itemMatcher = slotConfiguration.getFieldMatcher();
			if(itemMatcher != null)
			{
				final boolean matched = inReturningReadOnlyContext(itemRef, item -> {
					try
					{
						return itemMatcher.match(item);
					}
					catch (FieldMatcher.ParseException | IllegalStateException e) {
						// A matcher that fails to parse or is in an illegal state is logged and
						// counts as no match, so the item is refused for this slot.
						logger().error("Error on all-item matcher on "+this, e);
						return false;
					}
				});
				
				if(!matched)
				{
					return false;
				}
			}
			
			// OK, the item fits all criteria for this slot
			// The last thing to check is if the target slot is empty or not
			
			final UPAspectReference<UPPhysicalCoreAspect> currentItemRef = getItem(slotKey);
			
			// If there is no item in the slot, then we're good
			if(currentItemRef == null)
				return true;
			
			// If there is an item in the slot, then we still need to check if they might be compatible
			
			// If the new item isn't stackable, then we can't reuse the slot
			if(stackableRef == null)
				return false;
			
			// If the new item is stackable, then we can check if the one in the slot is stackable and compatible
			final UPAspectReference<StackableBaseAspect> currentItemStackableRef = getAspectForSuperclass(currentItemRef, StackableBaseAspect.class);
			
			// If the existing item isn't stackable, we can't put items in this slot
			if(currentItemStackableRef == null)
				return false;
			
			// If the existing item is stackable, then we can do a simple compatibility check
			
			return inReturningReadOnlyContext(currentItemStackableRef, currentItemStackable -> currentItemStackable.isCompatible(stackableRef));
		}
		
	}
	
	/**
	 * All-or-nothing approval: the result is either the full requested quantity or 0, never a
	 * partial amount. The volume check covers the whole quantity and runs first, so an item that
	 * is too large gets the volume message rather than the acceptance message.
	 */
	@Override
	protected int approveItemAddition(final UPObjectReference itemRef, final Integer slotKey, final int quantity)
	{
		Dev.checkNotNull(itemRef);
		Dev.check(quantity > 0);
		
		// First, check if we have enough volume for the item
		if(!checkSufficientVolume(itemRef, quantity)){
			onError("The storage has insufficient available container volume");
			return 0;
		}
		
		final boolean success = acceptsItem(itemRef, slotKey);
		if(!success)
			onError("Item is not accepted by the target storage");

		return (success ? quantity : 0);
	}
	
	/**
	 * The per-slot map entry is null for keys without an override; both it and the default are
	 * passed to SlotConfiguration.merge.
	 */
	public SlotConfiguration getSlotConfiguration(Integer key)
	{
		final SlotConfiguration defaultSlotConfig = FIELD_DefaultSlotConfiguration.get();
		final SlotConfiguration slotConfig = FIELD_SlotConfiguration.get().get(key);
		
		return SlotConfiguration.merge(slotConfig, defaultSlotConfig);
	}
	
	public float getCapacity() {
		return FIELD_Capacity.get();
	}
	
	public String getName() {
		return getCoreAspect().getNameOrNichname();
	}

	@Override
	public int getCount(){
		return FIELD_Count.get();
	}

	public void setCount(final int count){
		FIELD_Count.set(count);
	}

	/**
	 * Reports failures as medium-importance system messages addressed to this storage.
	 */
	@Override
	protected void onError(String message) {
		final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
		SERVICE_Message.get().sendSystemMessage(message, MessagePacket.Importance.MEDIUM, getReference());
	}

	/**
	 * Example: free volume 50 with unit volume 2 and quantity 30 needs 60, so the check fails.
	 */
	@Override
	protected boolean checkSufficientVolume(final UPObjectReference item, final int quantity) {

		final float freeVolume = findFreeVolume();

		final float itemVolume = inReturningReadOnlyContext(item, itemObject ->
		{
			UPPhysicalCoreAspect itemPhysicalAspect = itemObject.getAspect(UPPhysicalCoreAspect.class);
			return (itemPhysicalAspect.getVolume());
		});
		
		// Compares the item's unit volume times the quantity being added, matching how stored
		// stacks are counted.
		return freeVolume >= itemVolume * quantity;
	}

	/**
	 * Sums the volume of stored items that are simulating, counting a SimpleStackableAspect stack
	 * as quantity times unit volume and any other item as its own volume. The result is clamped at
	 * zero, so an overfull storage reports 0 free. For example, capacity 100 holding a stack of 10
	 * at 3 plus a single item of 20 has 50 free.
	 */
	private float findFreeVolume() {
		final List<UPAspectReference<UPPhysicalCoreAspect>> itemList = getItemList();
		
		float totalItemVolume = 0;
		
		for(final UPAspectReference<UPPhysicalCoreAspect> itemRef : itemList)
		{
			// Items that are not simulating add no volume.
			if(!isSimulating(itemRef))
				continue;
			
			//perform an overall check to see if our physical aspect has a stackable aspect on it
			StackableBaseAspect<?> stackableAspect = inReturningReadOnlyContext(itemRef.getObjectReference(), item -> item.<SimpleStackableAspect>getAspect(SimpleStackableAspect.class));
			
			if(stackableAspect != null)
			{
				//retrieve and read the total volume of all objects in this stack
				float itemStackVolume = inReturningContext(itemRef, (item) -> {
					return stackableAspect.getQuantity() * item.getVolume();
				});
				
				totalItemVolume += itemStackVolume;
			}
			else
			{
				float itemVolume = inReturningReadOnlyContext(itemRef, aspect -> aspect.getVolume());
				totalItemVolume += itemVolume;
			}
		}

		// If the inventory is full/over full, then there is no free volume
		if(getCapacity() - totalItemVolume < 0)
			return 0;
		else return getCapacity() - totalItemVolume;
	}

	public float getFreeVolume(){
		return findFreeVolume();
	}

	/**
	 * Derived from the clamped free volume, so an overfull storage reports exactly its capacity;
	 * capacity 100 with 120 stored gives 100.
	 */
	public float getUsedCapacity(){
		return (getCapacity() - findFreeVolume());
	}

	/**
	 * Runs the explosion steps in a fixed order: equipment is handed to wrecks before cargo is
	 * processed, and every object the cargo step jettisons is collected so it can be positioned in
	 * one pass afterwards.
	 */
	private void handleCargoExplosion(float explosionStrength, UPObjectReference wreck)
	{
		random = getNewRandomGenerator();
		
		final UPVector wreckLocation;
		// Without a wreck object, the mass and location come from the top parent object.
		if(wreck == null)
		{
			wreckLocation = inReturningReadOnlyContext(getCoreAspect().getTopParentObject(), parent -> {
				final UPPhysicalCoreAspect parentCore = parent.getCoreAspect();
				
				// If no wreck object is found, use the top parent object mass instead
				explodedMass = parentCore.getSelfMass();
				
				return parentCore.getLocation();
			});
		}
		else
		{
			wreckLocation = inReturningReadOnlyContext(wreck, wreckObject -> {
				final UPPhysicalCoreAspect wreckCore = wreckObject.getCoreAspect();
				
				explodedMass = wreckCore.getSelfMass();
				
				return wreckCore.getLocation();
			});
		}

		final Float jettisonChanceField = FIELD_ChanceToBeJettisoned.get();
		// A configured chance overrides the formula; otherwise a heavier wreck relative to
		// explosion strength gives a lower chance.
		this.chanceToBeJettisoned = jettisonChanceField==null?(1 - explodedMass / explosionStrength * WRECK_CHANCE_FACTOR):jettisonChanceField.floatValue();

		addEquipmentToWrecks(wreck);

		final List<UPObjectReference> jettisonedObjects = new ArrayList<>();
		
		jettisonAndRigCargo(jettisonedObjects, wreck);
		
		positionJettisonedObjects(explosionStrength, wreckLocation, jettisonedObjects);
	}
	
	// When an explosion happens, each undamaged equipment item is either put into its own small wreck or added to the main wreck
	private void addEquipmentToWrecks(final UPObjectReference wreckRef) {
		// Collected while the owner is open read-only, then used once the wreck is open for
		// changes.
		final List<UPObjectReference> attachedEquipment = new ArrayList<>();
		inReadOnlyContext(getObject().getTopParentReference(), owner -> {
			final List<EquipmentSlotBaseAspect> slots = owner.getAspectsForSuperclass(EquipmentSlotBaseAspect.class);

			for(EquipmentSlotBaseAspect slot : slots) {
				final int itemCount = slot.getItemCount();

				for(int i = 0; i < itemCount; i++) {
					final UPObjectReference item = slot.getItem(i).getObjectReference();
					
					// Equipment without an explosion sensitivity aspect always counts as intact;
					// destroyed pieces are simply not collected.
					final boolean destroyed = inReturningReadOnlyContext(item, itemPhysical -> {
						final ExplosionSensitivityAspect sensitivity =
								itemPhysical.getAspect(ExplosionSensitivityAspect.class);

						return (sensitivity != null && sensitivity.checkIfDamaged());
					});
					
					if(!destroyed)
						attachedEquipment.add(item);
				}
			}
		});

		inContext(wreckRef, wreck -> {
			// Location, mass and volume are read once from the main wreck and reused for every
			// small wreck.
			final UPPhysicalCoreAspect wreckCore = wreck.getCoreAspect();
			final UPVector location = wreckCore.getLocation();
			final float mass = wreckCore.getTotalMass();
			final float volume = wreckCore.getVolume();
			ScavengingMineableAspect scavenge = wreck.getAspect(ScavengingMineableAspect.class);
			for(UPObjectReference resources: attachedEquipment) {
				// Same draw rule as the cargo step: at or below the chance, the piece gets its own
				// small wreck; otherwise it goes into the main wreck's scavenging aspect.
				if (random.nextFloat() <= chanceToBeJettisoned) {
					inContext(resources, resourcePhysical -> {
						// The small wreck gets a random value below 360, half the main wreck's
						// total mass for both mass arguments, and a fifth of its volume.
						WreckageConstruct smallWreck = WreckageConstruct.buildSmallWrecks(location, random.nextFloat() * 360, 1, mass/2f, mass/2f, volume/5f);
						final UPObjectReference wreckActual = createObject(smallWreck);
						inContext(wreckActual, wreckActualObject -> {
							wreckActualObject.<ScavengingMineableAspect>getAspect(ScavengingMineableAspect.class).addResource(resources);
							// The fireball lasts between 2.5 and 3.5 and sits at the main wreck's
							// location.
							final float duration = RandomUtils.random(random, 2.5f, 3.5f);
							final FireballEffect fireballEffect = new FireballEffect(location.x, location.y, 2f, duration, 5f, wreckActual);
							SERVICE_Effects.get().fireEffect(fireballEffect);
						});
					});
				} else {
					scavenge.addResource(resources);
				}
			}
		});
	}

	// Cargo is destroyed, rigged to explode, added to the wreck or jettisoned into space
	private void jettisonAndRigCargo(final List<UPObjectReference> jettisonedObjects, final UPObjectReference wreckRef) {
		// Items with a sprite aspect are handled by kind; items that are neither stackable nor
		// explosion-sensitive stay in storage.
		final List<UPAspectReference<UPPhysicalCoreAspect>> itemPhysicalList = getItemList();
		for (final UPAspectReference<UPPhysicalCoreAspect> itemPhysical : itemPhysicalList) {
			inContext(itemPhysical.getObjectReference(), item -> {
				StackableBaseAspect stackable = item.<SimpleStackableAspect>getAspect(SimpleStackableAspect.class);
				ExplosionSensitivityAspect sensitivity = item.<ExplosionSensitivityAspect>getAspect(ExplosionSensitivityAspect.class);
				ExplosiveAspect explosive = item.<ExplosiveAspect>getAspect(ExplosiveAspect.class);
				SpriteAspect sprite = item.<SpriteAspect>getAspect(SpriteAspect.class);
				if (sprite == null)
					return;
				
				if(stackable != null)
				{
					// Example: for 10 units, 3 pass the explosion check and 2 of the remaining 7
					// are damaged. The 3 are rigged and jettisoned one by one, the 2 are removed
					// as destroyed, and the last 5 go together to the wreck or the jettison list.
					int quantity = stackable.getQuantity();
					if(sensitivity!=null) {
						int explodingAmount = 0;
						int destroyedAmount = 0;
						// Only explosive items roll the per-unit explosion check; the damage check
						// then runs on the units that do not explode.
						if (explosive != null) {
							for(int i = 0; i < quantity; i++) {
								if (sensitivity.checkIfExplodes()) {
									explodingAmount++;
								}
							}
						}

						for(int i = 0; i < quantity - explodingAmount; i++) {
							if (sensitivity.checkIfDamaged()) {
								destroyedAmount++;
							}
						}

						// When every unit explodes, the last one is rigged separately and the
						// method returns, so no further removals are attempted on the emptied
						// stack.
						final boolean stackableException = explodingAmount == stackable.getQuantity();
						for(int i = 0; i < explodingAmount - (stackableException ? 1 : 0); i++) {
							rigExplosiveJettison(item.getReference(), jettisonedObjects, sensitivity);
						}

						if(stackableException) {
							rigExplosiveJettison(item.getReference(), jettisonedObjects, sensitivity);
							return;
						}

						quantity -= explodingAmount;
						// The damaged event fires once for the stack, even when destroyedAmount is
						// 0.
						sensitivity.triggerDamagedEvent();
						// Removes the destroyed units with the flag set to true and discards the
						// result, unlike the removals that keep the returned object.
						removeItem(item.getReference(), destroyedAmount, true);
						quantity -= destroyedAmount;
						if(quantity > 0) {
							if (random.nextFloat() <= chanceToBeJettisoned) {
								// Copied into an effectively final local so the lambda can capture
								// it.
								final int finalQuantity = quantity;
								inContext(wreckRef, wreck -> {
									wreck.<ScavengingMineableAspect>getAspect(ScavengingMineableAspect.class).addResource(removeItem(item.getReference(), finalQuantity, false));
								});
							} else {
								// The stack effect is disabled on the stored stack before the
								// removal that yields the jettisoned object.
								item.<SimpleStackableAspect>getAspect(SimpleStackableAspect.class).disableStackEffect();
								jettisonedObjects.add(removeItem(item.getReference(), quantity, false));
							}
						}
					} else {
						// Stackable items without sensitivity move as a whole stack to the wreck
						// or to the jettison list.
						if (random.nextFloat() <= chanceToBeJettisoned) {
							inContext(wreckRef, wreck -> {
								wreck.<ScavengingMineableAspect>getAspect(ScavengingMineableAspect.class).addResource(removeItem(item.getReference(), stackable.getQuantity(), false));
							});
						} else {
							item.<SimpleStackableAspect>getAspect(SimpleStackableAspect.class).disableStackEffect();
							jettisonedObjects.add(removeItem(item.getReference(), stackable.getQuantity(), false));
						}
					}
				} else if(sensitivity != null) {
					// A damaged explosive item is rigged only if its explosion check also passes;
					// otherwise it stays in storage. A damaged non-explosive item fires its
					// damaged event and is removed as destroyed.
					if (sensitivity.checkIfDamaged()) {
						if (explosive != null) {
							if (sensitivity.checkIfExplodes()) {
								rigExplosiveJettison(item.getReference(), jettisonedObjects, sensitivity);
							}
						} else {
							sensitivity.triggerDamagedEvent();
							removeItem(item.getReference(), 1, true);
						}
					} else {
						// An undamaged sensitive item moves as one unit to the wreck or to the
						// jettison list.
						if (random.nextFloat() <= chanceToBeJettisoned) {
							inContext(wreckRef, wreck -> {
								wreck.<ScavengingMineableAspect>getAspect(ScavengingMineableAspect.class).addResource(removeItem(item.getReference(), 1, false));
							});
						} else {
							jettisonedObjects.add(removeItem(item.getReference(), 1, false));
						}
					}
				}
			});
		}
	}

	/**
	 * Removes a single unit, schedules its explosion after the sensitivity's randomized tick
	 * delay, and queues it for positioning.
	 */
	private void rigExplosiveJettison(final UPObjectReference jettisonRef, final List<UPObjectReference> jettisonedObjects, final ExplosionSensitivityAspect sensitivity) {
		final UPObjectReference explodingItemRef = removeItem(jettisonRef, 1, false);
		inContext(explodingItemRef, explodingItem -> {
			explodingItem.<ExplosiveAspect>getAspect(ExplosiveAspect.class).delayedExplosion(sensitivity.getRandomizedTickDelay());
		});
		jettisonedObjects.add(explodingItemRef);
	}

	/**
	 * Each object is placed along the base direction vector rotated by a random whole number from
	 * 0 to 360 around the wreck location. The maximum distance is strength * 5 times a factor
	 * between 0.99994 and 0.99997, shrunk linearly by mass. Strength 100 gives about 500; a mass
	 * of 1 keeps the full distance, a mass of 5000.5 halves it, and 10000 or more leaves the
	 * object at the wreck location.
	 */
	private void positionJettisonedObjects(final float explosionStrength, final UPVector wreckLocation, final List<UPObjectReference> jettisonedObjects) {
		for (final UPObjectReference jettisonedRef : jettisonedObjects) {
			inContext(jettisonedRef, jettisoned -> {
				final UPPhysicalCoreAspect itemCore = jettisoned.getCoreAspect();
				final UPVector randomUnitVector = UPPhysicalCoreAspect.BASE_DIRECTION_VECTOR.rotateDeg(random.nextInt(361));
				final float randomFactor = random.nextFloat() * ((MAXIMUM_EXPLOSION_PROPORTION - MINIMUM_EXPLOSION_PROPORTION)) + MINIMUM_EXPLOSION_PROPORTION;
				final float maxDistance = explosionStrength / 0.1f / 2.0f * randomFactor;
				final float massFactor = UPMath.cap((itemCore.getTotalMass() - 1) / (MAXIMUM_OBSERVABLE_MASS - 1), 0, 1);
				final float distance = maxDistance - maxDistance * massFactor;
				
				itemCore.setLocation(wreckLocation.add(randomUnitVector.multiply(distance)));
				
				final float duration = RandomUtils.random(random, 2.5f, 3.5f);
				// The fireball reads the new location, so it must come after setLocation.
				final FireballEffect fireballEffect = new FireballEffect(itemCore.getLocation().x, itemCore.getLocation().y, 2f, duration, 5f, jettisonedRef);
				SERVICE_Effects.get().fireEffect(fireballEffect);
			});
			// Fired once per jettisoned object, after that object's context has been left.
			fireEvent(jettisonedRef, StackableBaseAspect.EVENTTYPE_DroppedInSpace);
		}
	}
}
