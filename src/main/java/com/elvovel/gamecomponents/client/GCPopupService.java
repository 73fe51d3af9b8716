/*
 * Creates and tracks the popups of one UI layer, with one service per layer held in a static map.
 * The create methods build a dialog, register it with track() so it is dropped from the open list
 * when it closes, and open it; show() also centres it. schedule() queues windows and opens them
 * one at a time: each window's close handler opens the next. clear() tears everything down, and a
 * layer can keep using its service afterwards because only the lists are emptied.
 */
package com.elvovel.gamecomponents.client;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.gamecomponents.client.dialogs.DestroyableDialog;
import com.elvovel.gamecomponents.client.dialogs.GCBasicInputDialog;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Creates the standard popups of a layer and keeps track of them: scheduled windows are shown one
 * after the other, registered dialogs and open popups are cleaned up by {@link #clear()}.
 */
public class GCPopupService {

    /**
     * Keyed weakly by layer, while each service refers to its layer only through a WeakReference,
     * so the value does not itself keep its key reachable.
     */
    private static final Map<H5ELayer, GCPopupService> instances = new WeakHashMap<>();

    /**
     * get() may return null once the layer has been collected; every create method passes that
     * value on as the dialog's layer.
     */
    private final WeakReference<H5ELayer> layer;
    private final List<DestroyableDialog> dialogs = new ArrayList<>();
    /**
     * Holds only popups that are still open, because track() removes each one in its close
     * handler.
     */
    private final List<GCWindow> popups = new ArrayList<>();
    private final Deque<GCWindow> scheduled = new ArrayDeque<>();
    /**
     * The scheduled window now open, or null. At most one scheduled window is open at a time.
     */
    private GCWindow scheduledShowing;

    private GCPopupService(H5ELayer layer) {
        this.layer = new WeakReference<>(layer);
    }

    /**
     * Synchronized so that two threads asking for the same layer get the same service.
     */
    public static synchronized GCPopupService getInstance(H5ELayer layer) {
        return instances.computeIfAbsent(layer, GCPopupService::new);
    }

    public H5ELayer getUILayer() {
        return layer.get();
    }

    public GCInfoDialog createYesNoPopup(String title, List<String> caption, Callable0Args onYes, Callable0Args onNo) {
        return createConfirmPopup(title, caption, "YES", "NO", onYes, onNo);
    }

    public GCInfoDialog createConfirmPopup(String title, List<String> caption, String confirmText, String denyText, Callable0Args onConfirm, Callable0Args onDeny) {
        return createConfirmPopup(title, toArray(caption), confirmText, denyText, onConfirm, onDeny);
    }

    /** Closing the popup without choosing counts as denying. */
    public GCInfoDialog createConfirmPopup(String title, String[] caption, String confirmText, String denyText, Callable0Args onConfirm, Callable0Args onDeny) {
        // onDeny is passed twice to SimpleDialog, once as the deny button's callable and once as
        // the argument in the close position.
        return show(new GCInfoDialog.SimpleDialog(layer.get(), title, caption, confirmText, denyText, onConfirm, onDeny, onDeny, null));
    }

    public GCInfoDialog createOKPopup(String title, String[] caption) {
        return createOKPopup(title, caption, null);
    }

    /** onOK also runs when the popup is closed otherwise. */
    public GCInfoDialog createOKPopup(String title, String[] caption, Callable0Args onOK) {
        // The left text is null, so the popup has only the right-hand "OK" button.
        return show(new GCInfoDialog.SimpleDialog(layer.get(), title, caption, null, "OK", null, onOK, onOK, null));
    }

    public GCInfoDialog createPopup(String title, List<String> caption, String buttonLeftText, String buttonRightText, Callable0Args onClose, Callable0Args onLeftButton, Callable0Args onRightButton) {
        return createPopup(title, toArray(caption), buttonLeftText, buttonRightText, onClose, onLeftButton, onRightButton);
    }

    /** onClose runs whenever the popup closes, after a button's callable if one was pressed. */
    public GCInfoDialog createPopup(String title, String[] caption, String buttonLeftText, String buttonRightText, Callable0Args onClose, Callable0Args onLeftButton, Callable0Args onRightButton) {
        return show(new GCInfoDialog.SimpleDialog(layer.get(), title, caption, buttonLeftText, buttonRightText, onLeftButton, onRightButton, null, onClose));
    }

    /**
     * Delegates with no validator and discards the returned dialog.
     */
    public void createTextInputPopup(String title, String caption, String buttonText, Callable1Args<String> onSubmit) {
        createTextInputPopup(title, caption, buttonText, null, onSubmit);
    }

    /**
     * @param validator gets the input and returns an error message, or null if the input is fine; may be null
     */
    public GCBasicInputDialog createTextInputPopup(String title, String caption, String buttonText, ReturningCallable1Args<String, String> validator, Callable1Args<String> onSubmit) {
        GCBasicInputDialog dialog = new GCBasicInputDialog(layer.get(), "text-input-popup") {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getCaption() {
                return caption;
            }

            @Override
            public String getButtonText() {
                return buttonText;
            }

            @Override
            public String validate() {
                // Without a validator every input passes, because null means no error.
                return validator == null ? null : validator.call(getInput());
            }

            @Override
            public void handleSubmit() {
                onSubmit.call(getInput());
            }
        };
        // Tracks the dialog's window rather than the dialog, so clear() closes it. Unlike show(),
        // this path does not centre the dialog.
        track(dialog.getWindow());
        dialog.open();
        return dialog;
    }

    /** The dialog gets destroyed when the service is cleared. */
    public void registerDialog(DestroyableDialog dialog) {
        dialogs.add(dialog);
    }

    /**
     * Shows the window when no other scheduled window is showing, else after the ones before it have
     * closed.
     */
    public void schedule(GCWindow window) {
        scheduled.addLast(window);
        // Only the window currently showing advances the queue. For example, if A and then B are
        // scheduled, A opens and B waits; when A closes, this handler clears scheduledShowing and
        // opens B.
        window.onClose.registerHandler(() -> {
            if (scheduledShowing == window) {
                scheduledShowing = null;
                showNextScheduled();
            }
        });
        // If nothing scheduled is showing, the window just added opens at once.
        showNextScheduled();
    }

    private void showNextScheduled() {
        if (scheduledShowing != null || scheduled.isEmpty()) return;
        scheduledShowing = scheduled.pollFirst();
        scheduledShowing.positionProportionally(0.5f, 0.5f);
        scheduledShowing.open();
    }

    /** Destroys the registered dialogs and closes the popups, including the scheduled ones. */
    public void clear() {
        // Iterates over copies because destroying a dialog or closing a popup can run close
        // handlers, and track()'s handler removes entries from popups while the loop runs.
        for (DestroyableDialog dialog : new ArrayList<>(dialogs)) {
            dialog.destroy();
        }
        dialogs.clear();
        scheduled.clear();
        // scheduledShowing is nulled before close() so the close handler's identity check fails
        // and does not open a queued window. The queue is already empty anyway.
        GCWindow showing = scheduledShowing;
        scheduledShowing = null;
        if (showing != null) showing.close();
        for (GCWindow popup : new ArrayList<>(popups)) {
            popup.close();
        }
        popups.clear();
    }

    private GCInfoDialog show(GCInfoDialog dialog) {
        track(dialog);
        dialog.positionProportionally(0.5f, 0.5f);
        dialog.open();
        return dialog;
    }

    private void track(GCWindow window) {
        popups.add(window);
        window.onClose.registerHandler(() -> popups.remove(window));
    }

    private static String[] toArray(List<String> lines) {
        // A null list becomes an empty caption instead of failing.
        return lines == null ? new String[0] : lines.toArray(new String[0]);
    }
}
