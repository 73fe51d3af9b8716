/*
 * Each change to the slots, through setSlot, a drop or a swap, ends in updateTankChanges. It asks
 * sourceShares how the amount splits over the sources and then sets the slider bounds, the result
 * label and whether Transfer is enabled. Pressing Transfer turns the slider value into one delta
 * per source and the target delta. It passes them to executeTransfer, or to executePaidTransfer
 * when the dialog was built as paid. Locked slots refuse drops, swaps and jettison.
 */
package com.elvovel.gamecomponents.client.dialogs.inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.elements.GCSlider;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moves fluid from up to three source tanks into a target tank. Tanks are dragged in from
 * inventories (they stay where they are; the dialog only points at them). A slider picks the
 * amount, split over the sources by the mixing recipe's ratios; with reverse transfer allowed,
 * negative amounts flow from the target back into a single source.
 */
public abstract class GCFluidTransfer<T extends GCInventoryItem> extends GCInventoryBase<GCFluidTransfer.Slot, T, GCInventoryItemSlotComponent<GCFluidTransfer.Slot, T>> {

    public enum Slot {
        SOURCE_1, SOURCE_2, SOURCE_3, TARGET
    }

    /**
     * Components are laid out in list order, so TARGET comes last and the arrow label lands just
     * before it.
     */
    public static final List<Slot> ALL_SLOTS = Collections.unmodifiableList(Arrays.asList(Slot.SOURCE_1, Slot.SOURCE_2, Slot.SOURCE_3, Slot.TARGET));
    /**
     * One source, in the middle position, and the target.
     */
    public static final List<Slot> SOURCE_1_SLOTS = Collections.unmodifiableList(Arrays.asList(Slot.SOURCE_2, Slot.TARGET));

    protected final List<Slot> sourceSlots;
    private final List<Slot> slots;
    private final boolean paid;
    /**
     * lockSlot only adds to this set; drops into a slot, swaps and canJettison check it, but
     * setSlot does not.
     */
    private final Set<Slot> lockedSlots = EnumSet.noneOf(Slot.class);
    private final GCSlider slider;
    private final H5ELabel amountLabel;
    private final H5ELabel resultLabel;
    private final H5EButton transferButton;
    private final Table slotTable = new Table();
    private final Table noteCell = new Table();

    /**
     * Default dialog: all four slots, free transfers.
     */
    public GCFluidTransfer(H5ELayer layer) {
        this(layer, ALL_SLOTS, false);
    }

    /**
     * @param paid transfers are bought from another player ({@link #executePaidTransfer})
     */
    public GCFluidTransfer(H5ELayer layer, List<Slot> slots, boolean paid) {
        super(layer);
        this.slots = slots;
        this.paid = paid;
        // Copied before removing TARGET because the given list may be ALL_SLOTS or SOURCE_1_SLOTS,
        // which are unmodifiable and would throw on remove.
        this.sourceSlots = new java.util.ArrayList<>(slots);
        this.sourceSlots.remove(Slot.TARGET);

        slider = new GCSlider(layer);
        // Moving the slider only refreshes the amount text; the range is recomputed only when the
        // tanks change.
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateAmountLabel();
            }
        });
        amountLabel = new H5ELabel("", layer);
        amountLabel.setAlignment(Align.center);
        resultLabel = new H5ELabel("", layer);
        resultLabel.setFontScale(0.8f);
        transferButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Transfer").withButtonListener(this::onTransferPressed).build();
        H5EButton cancelButton = ButtonBuilder.inLayer(layer).withDefaultStyle().withText("Cancel").withButtonListener(this::onCancel).build();

        add(slotTable).growX().row();
        add(resultLabel).growX().row();
        add(slider).growX().pad(5).row();
        add(amountLabel).growX().row();
        add(noteCell).growX().row();
        Table buttons = new Table();
        buttons.add(cancelButton).pad(3);
        buttons.add(transferButton).pad(3);
        add(buttons).right();
    }

    // ------------------------------------------------------------------ hooks

    protected abstract void executeTransfer(Map<T, Float> sourceTankDeltas, T targetTank, float targetDelta);

    protected abstract void executePaidTransfer(Map<T, Float> sourceTankDeltas, T targetTank, float targetDelta);

    /**
     * Fluid type the current sources make in the target; null when they make nothing.
     */
    protected abstract String determineCurrentRecipeTargetType();

    /**
     * Share of each source fluid type in the mix.
     */
    protected abstract Map<String, Float> determineCurrentRecipeRatios();

    protected abstract boolean isReverseTransferAllowed();

    protected abstract void onCancel();

    // ------------------------------------------------------------------ slots

    public List<Slot> getSlots() {
        return slots;
    }

    public void setSlot(Slot slot, T item) {
        // putItem alone does not recompute the range, so this wrapper follows it with
        // updateTankChanges.
        putItem(slot, item);
        updateTankChanges();
    }

    public T getTargetTank() {
        return getItem(Slot.TARGET);
    }

    /**
     * The tank in the slot can't be replaced or removed.
     */
    public void lockSlot(Slot slot) {
        lockedSlots.add(slot);
    }

    public GCSlider getSlider() {
        return slider;
    }

    public H5EButton getTransferButton() {
        return transferButton;
    }

    /**
     * Shows the actor under the slider in place of the previous note.
     */
    public void replaceNote(Actor note) {
        // A null note just empties the area.
        noteCell.clearChildren();
        if (note != null) noteCell.add(note).growX();
    }

    /**
     * Rebuilds the slot components, sources left of the target.
     */
    public void updateComponents() {
        // Rebuilds every component from slots and then recomputes, so the new components show the
        // current amounts.
        clearComponents();
        slotTable.clearChildren();
        for (Slot slot : slots) {
            GCInventoryItemSlotComponent<Slot, T> component = new GCInventoryItemSlotComponent<>(layer, this, slot);
            addComponent(component);
            if (slot == Slot.TARGET) slotTable.add(new H5ELabel("->", layer)).pad(5);
            slotTable.add(component).size(ItemPayload.ICON_SIZE).pad(3);
        }
        updateTankChanges();
    }

    // ------------------------------------------------------------------ amounts

    private Map<T, Float> sourceShares() {
        Map<T, Float> shares = new LinkedHashMap<>();
        List<T> sources = new java.util.ArrayList<>();
        for (Slot slot : sourceSlots) {
            T item = getItem(slot);
            // Slots that are empty or hold an item without an internal tank do not count as
            // sources.
            if (item != null && item.getInternalTank() != null) sources.add(item);
        }
        // A single source takes the whole amount and the recipe is not consulted.
        if (sources.size() == 1) {
            shares.put(sources.get(0), 1f);
            return shares;
        }
        // With no source or no target the recipe is not asked and the result is empty, which
        // disables the transfer.
        Map<String, Float> ratios = sources.isEmpty() || getTargetTank() == null ? null : determineCurrentRecipeRatios();
        if (ratios == null) return shares;
        float total = 0;
        // Ratios are normalised over the sources present; with water 2 and oil 1 the shares become
        // 2/3 and 1/3. A fluid type missing from the ratios gets share 0 but stays in the map.
        for (T source : sources) total += ratios.getOrDefault(source.getInternalTank().getFluidType(), 0f);
        if (total <= 0) return shares;
        for (T source : sources) {
            shares.put(source, ratios.getOrDefault(source.getInternalTank().getFluidType(), 0f) / total);
        }
        return shares;
    }

    /**
     * Recomputes the slider range from the tanks' volumes and the recipe.
     */
    public void updateTankChanges() {
        invalidateItems();
        T target = getTargetTank();
        Map<T, Float> shares = sourceShares();
        float max = 0;
        float min = 0;
        String resultType = null;
        if (target != null && target.getInternalTank() != null && !shares.isEmpty()) {
            GCInternalTank targetTank = target.getInternalTank();
            // The upper bound starts as the target's free space.
            max = targetTank.getMaxVolume() - targetTank.getCurrentVolume();
            for (Map.Entry<T, Float> share : shares.entrySet()) {
                if (share.getValue() > 0) {
                    // Each source caps the total at its volume divided by its share. With 90 L
                    // free in the target, source A at 40 L with share 2/3 allows 60 and source B
                    // at 50 L with share 1/3 allows 150, so max becomes 60. Sources with share 0
                    // add no limit.
                    max = Math.min(max, share.getKey().getInternalTank().getCurrentVolume() / share.getValue());
                }
            }
            // One source keeps its own fluid type; a mix asks the recipe what it makes.
            resultType = shares.size() == 1 ? shares.keySet().iterator().next().getInternalTank().getFluidType() : determineCurrentRecipeTargetType();
            // No result type means nothing may flow forward.
            if (resultType == null) max = 0;
            if (shares.size() == 1 && isReverseTransferAllowed()) {
                GCInternalTank source = shares.keySet().iterator().next().getInternalTank();
                // Reverse flow is offered only with a single source and is bounded by what the
                // target holds and what the source can still take: a target with 30 L and a source
                // with 20 L free gives min -20.
                min = -Math.min(targetTank.getCurrentVolume(), source.getMaxVolume() - source.getCurrentVolume());
            }
        }
        max = Math.max(0, max);
        // The upper bound is kept at least 0.0001 so the range is never empty when max is 0.
        slider.setRange(Math.min(min, 0), Math.max(max, 0.0001f));
        // The old slider value is kept where it still fits and otherwise clamped into the new
        // range.
        slider.setValue(Math.min(Math.max(slider.getValue(), min), max));
        resultLabel.setText(resultType == null ? "No transfer possible" : "Result: " + resultType);
        // Disabled when there is no result type or when the range holds no amount other than 0.
        transferButton.setDisabled(resultType == null || (max <= 0 && min >= 0));
        updateAmountLabel();
    }

    private void updateAmountLabel() {
        amountLabel.setText(String.format("%.1f L", slider.getValue()));
    }

    private void onTransferPressed() {
        T target = getTargetTank();
        float amount = slider.getValue();
        Map<T, Float> shares = sourceShares();
        // Checks again at press time because the slots may have changed since the slider was set.
        if (target == null || shares.isEmpty() || amount == 0 || transferButton.isDisabled()) return;
        Map<T, Float> deltas = new LinkedHashMap<>();
        for (Map.Entry<T, Float> share : shares.entrySet()) {
            // Sources lose amount times their share: 30 L with shares 2/3 and 1/3 gives -20 and
            // -10 while the target gets +30. A negative amount with one source gives the source a
            // positive delta and the target a negative one.
            deltas.put(share.getKey(), -amount * share.getValue());
        }
        if (paid) executePaidTransfer(deltas, target, amount);
        else executeTransfer(deltas, target, amount);
    }

    // ------------------------------------------------------------------ drag and drop: tanks are only referenced

    @Override
    protected <KT> boolean canCrossInventoryDropFromHere(Slot startKey, T item, GCInventoryBase<KT, ?, ?> targetInventory) {
        // Tanks can't be dragged from here into another inventory.
        return false;
    }

    @Override
    protected <KT> void onCrossInventoryDropFromHere(Slot startKey, T item, GCInventoryBase<KT, ?, ?> targetInventory, boolean willBeUnlinkedLater) {
        // Only the reference in the slot is cleared; the tank itself stays where it is.
        setSlot(startKey, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <KS, I extends GCInventoryItem> void onCrossInventoryDropToHere(GCInventoryBase<KS, ?, ?> startInventory, KS startKey, I item, Slot targetKey) {
        // A locked slot ignores drops.
        if (lockedSlots.contains(targetKey)) return;
        // The same tank can't sit in two slots
        for (Slot slot : slots) {
            // Any slot already pointing at this tank is cleared first without a recompute, since
            // setSlot right after recomputes once.
            if (item.equals(getItem(slot))) putItem(slot, null);
        }
        setSlot(targetKey, (T) item);
    }

    @Override
    protected void onSameInventoryDrop(Slot startKey, T item, Slot targetKey) {
        // Nothing moves if either end is locked.
        if (lockedSlots.contains(startKey) || lockedSlots.contains(targetKey)) return;
        T previous = getItem(targetKey);
        putItem(targetKey, item);
        // The two slots swap contents; dropping on an empty slot moves the tank and leaves the
        // start slot empty.
        putItem(startKey, previous);
        updateTankChanges();
    }

    /**
     * Dropping a tank on the jettison target just takes it out of the dialog.
     */
    @Override
    protected void jettison(Slot startKey, T item) {
        // Only the reference is cleared and the range recomputed; the tank itself is untouched.
        setSlot(startKey, null);
    }

    @Override
    protected boolean canJettison(Slot startKey, T item) {
        return !lockedSlots.contains(startKey);
    }

    @Override
    protected GCItemInspector<Slot, T> createInspector() {
        return new GCItemInspector<>(layer);
    }

    /**
     * Tanks can't be customized from here.
     */
    @Override
    public void onCustomize(T item) {
    }

    /**
     * Tanks can't be experimented on from here.
     */
    @Override
    public void onStartExperiment(T item) {
    }
}
