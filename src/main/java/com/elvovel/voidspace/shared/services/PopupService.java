package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.gamecomponents.client.GCPopupService;
import com.elvovel.gamecomponents.client.dialogs.DestroyableDialog;
import com.elvovel.gamecomponents.client.dialogs.GCBasicInputDialog;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCPopupNewDiscovery;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.shared.VoidspaceSimulator;

import java.util.List;

/**
 * Delegates every popup to a GCPopupService for the simulator's UI layer. That service is created
 * lazily on first use.
 */
public class PopupService extends Service implements ClearableService {

    private GCPopupService gcPopupService;

    protected PopupService(VoidspaceSimulator simulator) {
        super(simulator);
    }

    /**
     * Created on the first call rather than in the constructor. Everything except clear() reaches
     * the popup service through this getter.
     */
    private GCPopupService getGcPopupService() {
        if (gcPopupService == null) {
            gcPopupService = GCPopupService.getInstance(getSimulator().getGraphicsEngine().getUILayer());
        }
        return gcPopupService;
    }

    /**
     * The builder is bound to this service and to the popup service's UI layer, so calling this
     * creates the popup service if needed.
     */
    public <T> ListSelectionDialog.InitialSetupBuilder<T> createListSelectionDialogBuilder() {

        return new ListSelectionDialog.Builder<>(this, getUILayer());
    }

    protected VoidspaceSimulator getSimulator() {
        return (VoidspaceSimulator) simulator;
    }




    /**
     * Opens immediately at 0.5 across and 0.7 down the screen's proportions. It is then registered
     * with the popup service as a destroyable dialog.
     */
    public void createDiscoveryPopup(String windowTitle, String iconUrl, String headingCaption, String description) {
        final GCPopupNewDiscovery<Void, VoidspaceInventoryItem> dialog = new GCPopupNewDiscovery<>(getUILayer(), windowTitle, iconUrl, headingCaption, description);
        dialog.positionProportionally(0.5f, 0.7f);
        dialog.open();
        registerDialog(dialog);
    }

    /**
     * Not opened or registered here; the popup service's schedule decides when it is shown.
     */
    public void scheduleDiscoveryPopup(String windowTitle, String iconUrl, String headingCaption, String description) {
        final GCPopupNewDiscovery<Void, VoidspaceInventoryItem> dialog = new GCPopupNewDiscovery<>(getUILayer(), windowTitle, iconUrl, headingCaption, description);
        schedule(dialog);
    }


    @SuppressWarnings({"UnusedReturnValue", "SameParameterValue"})
    public GCInfoDialog createYesNoPopup(String title, List<String> caption, Callable0Args onYes, Callable0Args onNo) {
        return getGcPopupService().createYesNoPopup(title, caption, onYes, onNo);
    }

    /**
     * Create a two-button popup dialog.
     *
     * @param title       The text to go on the title bar of the window.
     * @param caption     The text to go on the body of the window, where the "content" of the dialog should be presented.
     * @param confirmText The text that should be on the first button
     * @param denyText    The text that should be on the second button
     * @param onConfirm   A callable to perform when the user confirms
     * @param onDeny      A callable to perform when the user denies
     * @return The newly created {@link GCInfoDialog}.
     */
    public GCInfoDialog createConfirmPopup(String title, List<String> caption, String confirmText, String denyText, Callable0Args onConfirm, Callable0Args onDeny) {
        return getGcPopupService().createConfirmPopup(title, caption, confirmText, denyText, onConfirm, onDeny);
    }

    /**
     * Create a two-button popup dialog.
     *
     * @param title       The text to go on the title bar of the window.
     * @param caption     The text to go on the body of the window, where the "content" of the dialog should be presented.
     * @param confirmText The text that should be on the first button
     * @param denyText    The text that should be on the second button
     * @param onConfirm   A callable to perform when the user confirms
     * @param onDeny      A callable to perform when the user denies
     * @return The newly created {@link GCInfoDialog}.
     */
    public GCInfoDialog createConfirmPopup(String title, String[] caption, String confirmText, String denyText, Callable0Args onConfirm, Callable0Args onDeny) {
        return getGcPopupService().createConfirmPopup(title, caption, confirmText, denyText, onConfirm, onDeny);
    }

    /**
     * Create a simple OK popup dialog.
     *
     * @param title   The text to go on the title bar of the window.
     * @param caption The text to go on the body of the window, where the "content" of the dialog should be presented.
     * @return The newly created {@link GCInfoDialog}.
     */
    public GCInfoDialog createOKPopup(String title, String... caption) {
        return getGcPopupService().createOKPopup(title, caption);
    }

    /**
     * Create a simple OK popup dialog.
     *
     * @param title   The text to go on the title bar of the window.
     * @param caption The text to go on the body of the window, where the "content" of the dialog should be presented.
     * @param onOK    A callable to perform if the user clicks on the OK button
     * @return The newly created {@link GCInfoDialog}.
     */
    public GCInfoDialog createOKPopup(String title, String[] caption, Callable0Args onOK) {
        return getGcPopupService().createOKPopup(title, caption, onOK);
    }

    /**
     * Create a popup with a left and a right button.
     *
     * @param title           The text to go on the title bar of the window.
     * @param caption         The text to go on the body of the window, where the "content" of the dialog should be presented.
     * @param buttonLeftText  The text that should be on the left button
     * @param buttonRightText The text that should be on the right button
     * @param onClose         A callable to perform when the popup is closed
     * @param onLeftButton    A callable to perform when user clicks on the left button
     * @param onRightButton   A callable to perform when user clicks on the right button
     * @return The newly created {@link GCInfoDialog}.
     */
    public GCInfoDialog createPopup(String title, List<String> caption, String buttonLeftText, String buttonRightText, Callable0Args onClose, Callable0Args onLeftButton, Callable0Args onRightButton) {
        return getGcPopupService().createPopup(title, caption, buttonLeftText, buttonRightText, onClose, onLeftButton, onRightButton);
    }

    /**
     * Create a popup with a left and a right button.
     *
     * @param title           The text to go on the title bar of the window.
     * @param caption         The text to go on the body of the window, where the "content" of the dialog should be presented.
     * @param buttonLeftText  The text that should be on the left button
     * @param buttonRightText The text that should be on the right button
     * @param onClose         A callable to perform when the popup is closed
     * @param onLeftButton    A callable to perform when user clicks on the left button
     * @param onRightButton   A callable to perform when user clicks on the right button
     * @return The newly created {@link GCInfoDialog}.
     */
    public GCInfoDialog createPopup(String title, String[] caption, String buttonLeftText, String buttonRightText, Callable0Args onClose, Callable0Args onLeftButton, Callable0Args onRightButton) {
        return getGcPopupService().createPopup(title, caption, buttonLeftText, buttonRightText, onClose, onLeftButton, onRightButton);
    }

    /**
     * This overload discards the dialog and has no validator. Use the other overload to keep a
     * handle or validate the input.
     */
    public void createTextInputPopup(String title, String caption, String buttonText, Callable1Args<String> onSubmit) {
        getGcPopupService().createTextInputPopup(title, caption, buttonText, onSubmit);
    }

    public GCBasicInputDialog createTextInputPopup(String title, String caption, String buttonText, ReturningCallable1Args<String, String> validator, Callable1Args<String> onSubmit) {
        return getGcPopupService().createTextInputPopup(title, caption, buttonText, validator, onSubmit);
    }

    public void registerDialog(DestroyableDialog dialog) {
        getGcPopupService().registerDialog(dialog);
    }

    public void schedule(GCWindow dialog) {
        getGcPopupService().schedule(dialog);
    }

    /**
     * Calling this creates the popup service if it does not exist yet.
     */
    public H5ELayer getUILayer() {
        return getGcPopupService().getUILayer();
    }

    @Override
    public void clear() {
        // Returns early so that clearing never creates a popup service, or touches the graphics
        // engine, just to clear it.
        if (gcPopupService == null) {
            return;
        }
        getGcPopupService().clear();
    }

}
