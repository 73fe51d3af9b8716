package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.constructs.ResourceConstruct;
import com.elvovel.voidspace.shared.constructs.ResourceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds a resource amount that is split into resource objects by per-type shares when mined.
 */
public class MineableAspect extends MineableBaseAspect<MineableAspect> {

    public final SimpleField<Integer> FIELD_MaximumAmount =
            new SimpleField<Integer>(this, Integer.class, 1000, FieldValidators.greaterOrEqualToZero_Int());
    /**
     * Starts full, at the same default as the maximum.
     */
    public final SimpleField<Integer> FIELD_CurrentAmount =
            new SimpleField<Integer>(this, Integer.class, 1000, FieldValidators.greaterOrEqualToZero_Int());

    /**
     * Whether or not the entity self-destructs when it's resources are depleted.
     */
    public final SimpleField<Boolean> FIELD_DestroyOnEmpty =
            new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull());
    /**
     * Keys must be ResourceType constant names, since mine() passes them to ResourceType.valueOf.
     */
    private final MapField<String, Integer> FIELD_TypeShares =
            new MapField<String, Integer>(this, String.class, Integer.class);

    public MineableAspect(Simulator simulator) {
        super(simulator);
    }

    /**
     * Indicates whether the resource is depleted.
     */
    public boolean isEmpty() {
        int current = FIELD_CurrentAmount.get();
        return (current == 0);
    }

    /**
     * Calculates the exact amount of resources that can be extracted at the
     * provided fracture level.
     *
     * @param fracture Fracture percentage, from 0 to 1.
     */
    public int getMineableAmount(float fracture) {
        // Fracture must lie in [0, 1].
        Dev.check((fracture >= 0) && (fracture <= 1));
        int current = FIELD_CurrentAmount.get();
        if (current == 0) return 0;
        int maximum = FIELD_MaximumAmount.get();
        // Caps the yield at what is left. Example: maximum 1000, current 300, fracture 0.5 gives
        // min(0.5, 0.3) and returns 300.
        float left = (float) current / (float) maximum;
        float effectiveFracture = Math.min(fracture, left);
        return (int) Math.floor(maximum * effectiveFracture);
    }

    /**
     * Extracts the specified amount of resources.
     */
    public List<UPObjectReference> mine(int amount) {
        //extract resources
        int available = FIELD_CurrentAmount.get();
        // A request larger than the stock is cut down to the stock.
        int amountToMine = Math.min(amount, available);
        if (amountToMine <= 0) return new ArrayList<>();
        Map<String, Integer> map = FIELD_TypeShares.get();
        int totalShares = 0;
        for (Integer share: map.values()) {
            totalShares += share;
        }
        List<String> types = new ArrayList<>(map.keySet());
        // Rounding up favours the first types, and the last ones may get a smaller amount or none.
        // Shuffling picks at random who gets the shortfall. Example: three equal shares and 10
        // units give 4, 4, 2.
        Collections.shuffle(types, getNewRandomGenerator()); // Shuffle so the first is random
        int created = 0;
        List<UPObjectReference> list = new ArrayList<>();
        for(String type : types) {
            // The cap keeps the total created from going past amountToMine.
            int amountToCreate = Math.min((int) Math.ceil((float)(map.get(type) * amountToMine) / totalShares), amountToMine - created);
            UPObjectReference resource = createObject(new ResourceConstruct(ResourceType.valueOf(type), amountToCreate));
            list.add(resource);
            created += amountToCreate;
            // Once the full amount is handed out, the remaining types get nothing.
            if (created == amountToMine) break;
        }

        //calculate remaining resource amount
        int newAmount = available - amountToMine;

        //if amount is 0, delegate to method designed to handle the event
        if (newAmount == 0) {
            // This runs before the new amount is stored, so a self-destroy sees the old current
            // amount. It does not run when the stock was already 0.
            onResourceDepleted();
        }

        //set remaining resources
        FIELD_CurrentAmount.set(newAmount);

        return list;
    }

    /**
     * Fired when resources are depleted.
     */
    private void onResourceDepleted() {
        if (FIELD_DestroyOnEmpty.get()) {
            getObject().getCoreAspect().destroySelf(VoidspaceDestructionCauses.RESOURCE_DEPLETED);
        }
    }
}
