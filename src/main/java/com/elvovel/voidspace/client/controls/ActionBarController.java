/*
 * Keeps the operations assigned to action bar slots, grouped by bar type, then by row, then by
 * button index, and drives their lifecycle. setAction fills a slot: it creates missing rows,
 * deactivates the operation it replaces, activates the new one, redraws the on-screen row and can
 * ask the action bar service to save. callAction looks a slot up and queues its operation to run
 * on the application thread. getOperations flattens every filled slot into a map keyed by type,
 * row and index, which refreshIcons walks.
 */
package com.elvovel.voidspace.client.controls;

import com.badlogic.gdx.Gdx;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBar;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBarController;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionBarType;
import com.elvovel.gamecomponents.client.elements.actionbar.GCOperation;
import com.elvovel.networking.framework.inputs.binding.ActionBarBinding;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.actionbar.ActionBindingOperation;
import com.elvovel.voidspace.client.actionbar.GroupActionBindingOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionBarController implements GCActionBarController {
    /**
     * Per bar type, a list of rows; every row array is sized by MAIN's button count whatever the
     * type, and empty slots hold null.
     */
    private final Map<GCActionBarType, List<GCOperation[]>> bars = new HashMap<>();
    private final GameClient gameClient;

    public ActionBarController(GameClient client) {
        this.gameClient = client;
    }

    public GCActionBar getActionBar() {
        return gameClient.getGameUI().actionBar;
    }

    @Override
    public void callAction(GCActionBarType type, int row, int index) {
        GCOperation action = getAction(type, row, index);
        if (action == null)
            return;//Calling an empty slot does nothing

        // Posted through Gdx.app.postRunnable, so the operation runs on the render thread before
        // the next frame rather than inside this call.
        Gdx.app.postRunnable(action::call);
    }

    @Override
    public void clear() {
        // Each filled slot gets its deactivate call before the map is emptied; the on-screen row
        // is not redrawn here.
        for (Map.Entry<GCActionBarType, List<GCOperation[]>> entry : bars.entrySet()) {
            for (GCOperation[] ops : entry.getValue()) {
                for (GCOperation op : ops) {
                    if (op == null)
                        continue;
                    op.deactivate();
                }
            }
        }

        bars.clear();
    }

    @Override
    public GCOperation getAction(GCActionBarType type, int rowIndex, int index) {
        // Returns null for a type with no rows, a row past the end of the list or an index past
        // the row's length; a negative row or index throws from the list or array access instead.
        List<GCOperation[]> bar = bars.get(type);
        if (bar == null)
            return null;

        GCOperation[] row = extractRowFromBar(bar, rowIndex);
        if (row == null || index >= row.length)
            return null;

        return row[index];
    }

    public GCOperation[] extractRowFromBar(List<GCOperation[]> bar, int rowId) {
        // Example: with 2 rows, rowId 2 gives null and rowId 1 gives the second row.
        return bar.size() <= rowId ? null : bar.get(rowId);
    }

    @Override
    public void setAction(GCActionBarType type, int row, int index, GCOperation myAction, boolean save) {
        // The index is checked against this type's button count, though each row array is created
        // with MAIN's count.
        if (index < 0 || index >= type.getButtonCount())
            throw new IllegalArgumentException("Unable to set action bar button for index " + index);

        List<GCOperation[]> bar = bars.get(type);
        if (bar == null){
            bar = new ArrayList<>();
            bars.put(type, bar);
        }
        // Pads the list with empty rows so the row exists; row 3 on an empty bar adds four rows, 0
        // to 3.
        while(bar.size() <= row)
            bar.add(new GCOperation[GCActionBarType.MAIN.getButtonCount()]);
        GCOperation[] buttonRow = extractRowFromBar(bar, row);
        // Setting the same instance again neither deactivates nor reactivates it.
        if (buttonRow[index] != myAction) {
            // Deactivate old action
            if (buttonRow[index] != null) buttonRow[index].deactivate();
            buttonRow[index] = myAction;
            // Activate new action
            if (myAction != null) myAction.activate();
        }

        // The visible row is redrawn on every call, even when the slot kept the same operation.
        getActionBar().updateButtonRow();

        // Only when save is true is the action bar service told that the bars changed.
        if (save) {
            gameClient.getActionBarService().onBarChanged();
        }
    }

    @Override
    public void refreshIcons() {
        // Plain bindings and each binding inside a group refresh against the current simulator;
        // other operation kinds are skipped.
        for (GCOperation operation : getOperations().values()) {
            if (operation instanceof ActionBindingOperation) {
                ((ActionBindingOperation) operation).getBinding().refreshIcon(gameClient.getSimulator());
            } else if (operation instanceof GroupActionBindingOperation) {
                for (ActionBarBinding binding : ((GroupActionBindingOperation) operation).getBindings()) {
                    binding.refreshIcon(gameClient.getSimulator());
                }
            }
        }
    }

    @Override
    public void addActionToFiringGroup(GCActionBarType type, int row, int index, GCOperation action) {
        GCOperation lastAction = getAction(type, row, index);
        // Merges the slot's current operation, null when empty, with the new action into one group
        // operation, then stores it with save set.
        GroupActionBindingOperation groupActionBindingOperation = GroupActionBindingOperation.combineBindingOperations(gameClient, lastAction, action);
        setAction(type, row, index, groupActionBindingOperation, true);
    }

    @Override
    public Map<GCActionBarController.RowIndexPair, GCOperation> getOperations() {
        Map<RowIndexPair, GCOperation> operations = new HashMap<>();
        for (Map.Entry<GCActionBarType, List<GCOperation[]>> entry : bars.entrySet()) {
            GCActionBarType type = entry.getKey();
            List<GCOperation[]> actions = entry.getValue();
            for(int row=0;row<actions.size();row++) {
                // Iterates to MAIN's button count, matching how each row array was allocated in
                // setAction.
                for(int index=0;index<GCActionBarType.MAIN.getButtonCount();index++) {
                    GCOperation action = actions.get(row)[index];
                    if (action == null)
                        continue;

                    operations.put(new GCActionBarController.RowIndexPair(type, row, index), action);
                }
            }
        }
        return operations;
    }
}
