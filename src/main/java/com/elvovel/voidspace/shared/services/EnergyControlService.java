/*
 * Tracks one control dialog per energy node, keeping two mirrored maps so a node and its
 * controller can each find the other. openControlDialog registers and opens a dialog, and doTick
 * updates open dialogs every fifth tick and drops the controller of a destroyed node. clear and
 * remove tear dialogs down. On the client, the graphics engine and its UI layer are fetched once
 * at simulator initialization and exposed to controllers through getLayer; on the server they stay
 * null.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.EnergyNodeAspect;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnergyControlService extends Service implements TickAwareService, ClearableService, SimulatorInitializationAwareService {

    private final Logger log = Logger.getLogger(EnergyControlService.class);

    private final boolean isServer = UPUtils.isServer();

    /**
     * Both maps must always change together; insertion order sets the order in which doTick
     * updates dialogs.
     */
    private final Map<UPAspectReference<? extends EnergyNodeAspect>,EnergyNodeController> controllersByNode = new LinkedHashMap<>();
    private final Map<EnergyNodeController,UPAspectReference<? extends EnergyNodeAspect>> nodesByController = new LinkedHashMap<>();

    private VoidspaceGraphicsEngine engine;
    private H5ELayer layer;

    private boolean initialized = false;
    /**
     * Counts every dialog opened; neither remove nor clear lowers it.
     */
    private int totalOpenedCount = 0;

    final VoidspaceSimulator simulator;

    public EnergyControlService(final VoidspaceSimulator simulator) {
        super(simulator);
        this.simulator = Dev.checkNotNull(simulator);
    }

    @Override
    public void onSimulatorInitialization() {
        // Later calls return early, so the engine and layer are fetched at most once.
        if (this.initialized) return;

        this.initialized = true;

        if (isServer) return;

        if (this.engine != null) return;

        this.engine = Dev.checkNotNull(this.simulator.getGraphicsEngine());
        this.layer = Dev.checkNotNull(this.engine.getUILayer());
    }

    @Override
    public void clear() {
        // Dialogs are destroyed before the maps are emptied; the opened counter and the
        // initialization flag keep their values.
        for(final EnergyNodeController controller : this.nodesByController.keySet())
            controller.destroyDialog();
        this.controllersByNode.clear();
        this.nodesByController.clear();
    }

    H5ELayer getLayer() {
        return layer;
    }

    void remove(final EnergyNodeController controller) {
        // The check fails for a controller that was never registered or was already removed.
        Dev.check(this.nodesByController.containsKey(controller), "This controller is not registered");

        // Removing by controller yields its node, which is then removed from the other map,
        // keeping the two maps in step.
        this.controllersByNode.remove(this.nodesByController.remove(controller));
        controller.destroyDialog();
    }

    int getTotalOpenedDialogsCount() {
        return totalOpenedCount;
    }

    public void openControlDialog(final UPAspectReference<? extends EnergyNodeAspect<?>> node) {
        if(node == null)
            throw new IllegalArgumentException("Aspect reference can't be null");
        // A node already in the map keeps its existing dialog, and no second controller is made.
        if(this.controllersByNode.containsKey(node)) {
            log.info("Dialog is already open");
            return;
        }
        // A destroyed node gets no dialog and does not raise the opened count.
        if(isDestroyed(node))
            return;

        final EnergyNodeController controller = new EnergyNodeController(this,node);
        this.controllersByNode.put(node, controller);
        this.nodesByController.put(controller,node);
        controller.openDialog();
        this.totalOpenedCount++;
    }

    @Override
    public void doTick() {
        // Runs only on every fifth tick.
        if(!isNthTick(5)) return;

        for(final UPAspectReference<? extends EnergyNodeAspect> node : this.controllersByNode.keySet()) {
            final EnergyNodeController controller = this.controllersByNode.get(node);
            if(isDestroyed(node)) {
                // Stop iterating: removing the controller changes the map
                this.remove(controller);
                // Only one destroyed node is dropped per pass, and controllers after it are not
                // updated until the next fifth tick.
                return;
            }
            controller.updateDialog();
        }
    }
}
