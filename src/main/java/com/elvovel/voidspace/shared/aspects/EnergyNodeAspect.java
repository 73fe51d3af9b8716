/*
 * Defines an abstract energy-grid node aspect that links a simulated object to an EnergyHubAspect
 * through the network adapter base. Two fields hold whether the node is internal and whether it is
 * enabled. A change to the enabled value is the only thing here that schedules a hub update.
 * Subscribed handlers send a selection-menu build to buildMenu, an open-dialog event to the
 * EnergyControlService and a remote enable input to setEnabled. Subclasses supply the energy
 * figures, an internal node name and the submenu path used to build the menu entry.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Strings;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.aspects.SelectableBaseAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.services.EnergyControlService;

/**
 * The aspect for any object that can become part of an energy grid, or "node".
 */
public abstract class EnergyNodeAspect<T extends EnergyNodeAspect<T>> extends NetworkAdapterBaseAspect<T, EnergyNodeAspect<?>, EnergyHubAspect> {

    // ===========================================================================
    // Events
    public final static ReadonlyEventType0Args EVENTTYPE_OpenControlDialog = new ReadonlyEventType0Args();
    /**
     * Carries one Boolean; its handler forwards to setEnabled, so sending the value the node
     * already has causes no hub update.
     */
    public final static NetworkEventType1Args<Boolean> EVENTTYPE_InputSetEnabled = new NetworkEventType1Args<>(Boolean.class);

    // ===========================================================================
    // Fields
    private final SimpleField<Boolean> FIELD_Internal = new SimpleField<>(this, Boolean.class, false, FieldValidators.notNull(Boolean.class));
    /**
     * Nodes start enabled, and Internal above starts false; the notNull validators keep isEnabled
     * and isInternal from ever reading null.
     */
    private final SimpleField<Boolean> FIELD_Enabled = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull(Boolean.class));

    // ===========================================================================
    // Services
    public final ServiceProvider<EnergyControlService> SERVICE_EnergyControl = ServiceProvider.forAspect(this, EnergyControlService.class);

    // ===========================================================================
    // Handlers
    private final StaticEventHandler0Args HANDLER_OpenControlDialog = new StaticEventHandler0Args(this) {
        @Override
        public void call() {
            // Passes this aspect's own reference so the control service knows which node's dialog
            // to open.
            SERVICE_EnergyControl.get().openControlDialog(EnergyNodeAspect.this.getReference());
        }
    };
    private final StaticEventHandler1Args<Boolean> HANDLER_SetEnabled = new StaticEventHandler1Args<Boolean>(this) {
        @Override
        public void call(Boolean enabled) {
            EnergyNodeAspect.this.setEnabled(enabled);
        }
    };

    // ===========================================================================
    // Constructor
    public EnergyNodeAspect(Simulator simulator) {
        super(simulator);
    }

    // ===========================================================================
    // Initialization
    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();
        // Adds this node's entry each time a selection menu is built for its object.
        subscribeStatic(SelectableBaseAspect.EVENTTYPE_BuildMenuSelected, this::buildMenu);
        subscribeStatic(EVENTTYPE_OpenControlDialog, HANDLER_OpenControlDialog);
        subscribeStatic(EVENTTYPE_InputSetEnabled, HANDLER_SetEnabled);
    }

    // ===========================================================================
    // Public Methods
    protected abstract float getDesiredEnergy();
    protected abstract float getEnergyStorageCapacity();
    protected abstract String getInternalNodeName();
    protected abstract float getProvidedEnergy();

    /**
     * Returns the path of a submenu under which to place the control dialog for this aspect.
     */
    protected abstract String getSubmenuPath();

    protected void buildMenu(SelectionMenuBuilder menuBuilder) {
        // Only offer the control dialog when the selected object is the player's own root object
        final UPObjectReference rootRefSelected = menuBuilder.getSelectedObject();
        final UPObjectReference rootRefPlayer = inReturningReadOnlyContext(getSimulator().getLocalControlledObject(), object -> object.getTopParentReference());
        // Compares the selected object with the player's root object using equals inside both
        // read-only contexts; when there is no player root the result is false and no entry is
        // added.
        boolean selectedSelf = inReturningReadOnlyContext(rootRefSelected, rootSelected -> {
            if (rootRefPlayer == null)
                return false;
            else
                return inReturningReadOnlyContext(rootRefPlayer, rootSelected::equals);
        });
        if (!selectedSelf)
            return;

        String submenuPath = getSubmenuPath();
        // Guarantees exactly one separator before the name: "Power" becomes "Power/", "Power/"
        // stays as is, and with display name "Reactor" the item path is "Power/Reactor".
        if (!submenuPath.endsWith("/")) submenuPath += "/";
        String path = submenuPath + getDisplayName();
        // Choosing the item fires EVENTTYPE_OpenControlDialog back at this object, where
        // HANDLER_OpenControlDialog asks the control service to open the dialog.
        menuBuilder.addItem(path, EVENTTYPE_OpenControlDialog, getObjectReference());
    }

    public final Boolean isEnabled() {
        return FIELD_Enabled.get();
    }

    public final void setEnabled(boolean enabled) {
        boolean oldEnabled = FIELD_Enabled.get();
        // Writes and notifies the hub only on a real change, so repeated inputs with the same
        // value cost nothing.
        if (oldEnabled != enabled) {
            FIELD_Enabled.set(enabled);
            scheduleUpdateOnHub();
        }
    }

    /**
     * A non-empty nickname wins over the info name; for example, nickname "Aurora" on an internal
     * node whose node name is "Reactor" gives "Aurora reactor".
     */
    public final String getDisplayName() {

        UPPhysicalCoreAspect coreAspect = getCoreAspect();
        String objectName = coreAspect.getInfoName();
        String objectNickname = coreAspect.getNickname();
        String name;

        if (Strings.isNotEmpty(objectNickname))
            name = objectNickname;
        else
            name = objectName;

        // Append the internal node name if this is an internal node
        if (isInternal())
            return name + " " + getInternalNodeName().toLowerCase();
        else
            return name;
    }

    public boolean isInternal() {
        return FIELD_Internal.get();
    }

    // ===========================================================================
    // Protected Methods
    @Override
    protected Class<EnergyHubAspect> getHubClass() {
        // Fixes the hub type of the generic adapter base to EnergyHubAspect.
        return EnergyHubAspect.class;
    }

}
