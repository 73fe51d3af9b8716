/*
 * Exposes a game object to snapshot consumers through SnapshotGameObject: quantity, running
 * events, event subscriptions, creation data, tags and location. Reads that depend on time use
 * getTick, which prefers an injected tick provider and otherwise falls back to the framework
 * delegate. The quantity lookup caches the stackable aspect's quantity field after the first
 * search. Location reads go through the simulator context.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.types.DelegateMode;
import com.elvovel.networking.framework.types.EventType;
import com.elvovel.networking.framework.types.GameObjectDelegate;
import com.elvovel.networking.framework.types.SerializationHelper;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.vsdata.shared.SnapshotGameObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoidspaceGameObjectDelegate extends GameObjectDelegate implements SnapshotGameObject<String> {

    /**
     * Set by the first getQuantity call; stays null when the object has no stackable aspect.
     */
    private SimpleField<Integer> quantityField;
    /**
     * Guards the one-time search, so later calls skip scanning the aspects.
     */
    private boolean searchedForStackableBaseAspect;

    private final DelegateTickProvider delegateTickProvider;

    public VoidspaceGameObjectDelegate(UPObject object, DelegateTickProvider delegateTickProvider, DelegateMode delegateMode) {
		super(object, delegateMode);
		this.delegateTickProvider = delegateTickProvider;
	}

	/**
	 * synchronized so that concurrent first calls do not interleave the lazy search and the cache
	 * write.
	 */
	@Override
	public synchronized Long getQuantity() {

        if (!searchedForStackableBaseAspect){
            List<StackableBaseAspect> list = object.getAspectsForSuperclass(StackableBaseAspect.class);
            // Exactly one stackable aspect supplies the quantity; with none, quantityField stays
            // null and the method returns 1.
            if (list.size() == 1){
                StackableBaseAspect stackableBaseAspect = list.get(0);
                quantityField = (SimpleField<Integer>) stackableBaseAspect.getMetaClass().getFieldByName("FIELD_Quantity").get(stackableBaseAspect);
            }
            else if (list.size() > 1){
                // The flag is not set when this throws, so every later call repeats the search and
                // throws again.
                throw new IllegalStateException("Can't get quantity with more than one stackable aspect on " + object);
            }

            searchedForStackableBaseAspect = true;
        }

        if (quantityField != null){
            // Quantity is read at this delegate's tick; a stack holding 5 returns 5L.
            Integer quantity = TypeAccessHelper.getRawFieldData(quantityField, getTick());
            return quantity.longValue();
        }
        // Objects without a stackable aspect count as a single item.
        return 1L;
	}

	@Override
	public SerializedDataList getRunningEvents() {
		// Events are serialized at the current tick, with the negated universe start tick passed
		// as the offset argument.
		return TypeAccessHelper.getRunningEvents(object).serialize(getTick(), -simulator.getUniverseStartTick());
	}

	@Override
	public SerializedDataMap<String, SerializedDataList> getEventSubscriptions() {
		final Map<EventType, SerializedDataList> map;
		map = TypeAccessHelper.getEventSubscriptions(object).serializeToMap(getTick(), -simulator.getUniverseStartTick());
		final Map<String, SerializedDataList> modifiedMap = new LinkedHashMap<>();

		// Rewrites EventType keys as strings for serialization; the LinkedHashMap keeps the source
		// map's iteration order.
		for (Map.Entry<EventType, SerializedDataList> entry : map.entrySet()) {
			final EventType eventType = entry.getKey();
			modifiedMap.put(SerializationHelper.INSTANCE.eventTypeToString(eventType), entry.getValue());
		}

		return SerializerFactory.createSerializedDataMap(modifiedMap);
	}

	@Override
	public Long getCreationTick() {
		return object.getCreatedUniverseTick();
	}

	@Override
	public String getCreatorUid() {
		return object.getCreatorUid();
	}

	@Override
	public boolean isDestroyed() {
		return object.isDestroyed();
	}

	@Override
	public UPVector getActualLocation() {
        // Inside an active context the read runs there directly; otherwise it runs in the object's
        // own source at the simulator's current tick.
        if (simulator.getContext().isInContext()){
            return simulator.getContext().execute(object, true, () -> object.getCoreAspect().getLocation());
        }

        return simulator.getContext().executeInSource(object,object,
                simulator.getCurrentTick(), true, () -> object.getCoreAspect().getLocation());
	}

	@Override
	public Set<String> getTags() {
		return TypeAccessHelper.getTags(object);
	}

	@Override
	public int getTick() {
		// A non-null provider overrides the framework tick, and every tick-based read above relies
		// on this method.
		if (delegateTickProvider != null) {
			return delegateTickProvider.getTick();
		}

		return super.getTick();
	}
}
