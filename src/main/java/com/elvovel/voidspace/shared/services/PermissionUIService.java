/*
 * Provides client-side dialogs for locks: picking a replacement physical key, entering or changing
 * a pass code, and showing a lock's current pass code. The pass-code dialogs read the lock's
 * format regex and description once, when they are built. They check the typed code locally, then
 * send a game command through the client command service. That command's success or failure
 * callback closes the dialog and reports a message or a popup. Key replacement lists only the
 * local character's keys of type "KEY" and fires a network event on the lock's object with the
 * chosen key. Every public entry point calls GCUtils.preventSchematicWindowClosingFor on its
 * window before opening it.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.database.framework.shared.CommandException;
import com.elvovel.gamecomponents.client.GCUtils;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.dialogs.GCInfoDialog;
import com.elvovel.gamecomponents.client.elements.GCList;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.gamecomponents.client.elements.GCLoadingIndicator;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5EInputBox;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.Permissions;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.services.PermissionService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.shared.GameCommands;
import com.elvovel.voidspace.shared.aspects.PassCodeLockAspect;
import com.elvovel.voidspace.shared.aspects.PhysicalKeyLockAspect;

import java.util.Map;

public class PermissionUIService extends VoidspaceService {
    private final ServiceProvider<PermissionService> SERVICE_Permission = ServiceProvider.forService(this, PermissionService.class);
    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forService(this, PopupService.class);
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forService(this, MessageService.class);

    public PermissionUIService(Simulator simulator) {
        super(simulator);
    }

    /**
     * Returns without showing anything in four cases: on the server, when the lock is not
     * simulated, when the hasAccess check for Permissions.RE_KEY fails, or when the local
     * character is not simulated.
     */
    public void replaceLock(UPAspectReference<PhysicalKeyLockAspect> lockRef) {
        if (UPUtils.isServer() || !isSimulating(lockRef))
            return;

        if (!hasAccess(lockRef, Permissions.RE_KEY))
            return;

        var localCharRef = simulator.getLocalCharacterAspect();
        if (!isSimulating(localCharRef))
            return;

        // The dialog captures both references, so a later OK fires the replace event for this
        // lock, and its key list is built from this character's keys.
        var dialog = new KeyReplaceDialog(getServiceSimulator().getGraphicsEngine().getUILayer(), lockRef, localCharRef);
        GCUtils.preventSchematicWindowClosingFor(dialog.window);
        dialog.open();
    }

    /**
     * Builds an EnterKeyDialog whose onSubmit sends CMD_EnterPassCode with the lock reference and
     * the code. onSubmit runs only after the code has matched the lock's regex.
     */
    public void enterPassCode(UPAspectReference<PassCodeLockAspect> padLockRef) {
        var dialog = new EnterKeyDialog(getUILayer(), "Enter Pass Code", padLockRef) {
            @Override
            protected void onSubmit(String code) {
                var gameClient = (GameClient) simulator.getGameClient();
                // Both callbacks close the dialog first. Success then posts "Lock opened" to the
                // local character, and failure shows an OK popup.
                gameClient.getClientCommandService().execute(
                        GameCommands.CMD_EnterPassCode,
                        padLockRef,
                        code,
                        () -> {
                            close();
                            SERVICE_Message.get().sendGameMessageOnClient("Lock opened", getServiceSimulator().getLocalCharacter());
                        },
                        ex -> {
                            close();
                            String message;
                            // A CommandException's own message is shown to the player; any other
                            // exception is reported as the generic "Unexpected Error".
                            if (ex instanceof CommandException) {
                                message = ex.getMessage();
                            } else {
                                message = "Unexpected Error";
                            }
                            var popup = SERVICE_Popup.get().createOKPopup("Failed", new String[]{message});
                            popup.preventSchematicWindowClosing();
                        }
                );
            }
        };
        GCUtils.preventSchematicWindowClosingFor(dialog.window);
        dialog.open();
    }

    /**
     * Follows the same flow as enterPassCode but sends CMD_ReplacePassCode. The new code must
     * match the format regex the lock had when the dialog was built.
     */
    public void changeKeyPad(UPAspectReference<PassCodeLockAspect> padLockRef) {
        var dialog = new EnterKeyDialog(getUILayer(), "Change Pass Code", padLockRef) {
            @Override
            protected void onSubmit(String code) {
                var gameClient = (GameClient) simulator.getGameClient();
                gameClient.getClientCommandService().execute(
                    GameCommands.CMD_ReplacePassCode,
                    padLockRef,
                    code,
                    () -> {
                        close();
                        SERVICE_Message.get().sendGameMessageOnClient("Code changed", getServiceSimulator().getLocalCharacter());
                    },
                    ex -> {
                        close();
                        String message;
                        if (ex instanceof CommandException) {
                            message = ex.getMessage();
                        } else {
                            message = "Unexpected Error";
                        }
                        var popup = SERVICE_Popup.get().createOKPopup("Failed", new String[]{message});
                        popup.preventSchematicWindowClosing();
                    }
                );
            }
        };
        GCUtils.preventSchematicWindowClosingFor(dialog.window);
        dialog.open();
    }

    /**
     * Opens the window at once with a single-space label and a loading indicator, then requests
     * the code with CMD_ShowPassCode. The label later receives the code, or red error text if the
     * request fails. Because pack runs before the reply arrives, the window is sized for the
     * placeholder text.
     */
    public void showPassCode(UPAspectReference<PassCodeLockAspect> padLockRef) {
        GCWindow window = new GCWindow(getUILayer(), 400, 200);
        window.setTitle("PassCode");
        H5ELabel label = new H5ELabel(" ", getUILayer());
        window.add(label);
        window.row();
        var okButton = ButtonBuilder
                .inLayer(getUILayer())
                .withDefaultStyle()
                .withText("OK")
                .withButtonListener(window::close)
                .build();
        window.add(okButton);
        GCLoadingIndicator loadingIndicator = new GCLoadingIndicator(getUILayer());
        window.pack();
        window.positionProportionally(0.5f, 0.5f);
        GCUtils.preventSchematicWindowClosingFor(window);
        window.open();
        // The indicator is activated on the window only after the window has been opened.
        loadingIndicator.activate(window);
        var gameClient = (GameClient) simulator.getGameClient();
        // Both callbacks deactivate the indicator and write to the label even if the player has
        // already closed the window with OK.
        gameClient.getClientCommandService().execute(
                GameCommands.CMD_ShowPassCode,
                padLockRef,
                code -> {
                    loadingIndicator.deactivate();
                    label.setText(code);
                },
                ex -> {
                    loadingIndicator.deactivate();
                    label.setColor(Color.RED);
                    if (ex instanceof CommandException) {
                        label.setText(ex.getMessage());
                    } else {
                        label.setText("Unexpected error");
                    }
                }
        );
    }

    /**
     * Base pass-code dialog. Subclasses supply onSubmit, which is reached only through trySubmit
     * after a successful format check, with the loading indicator already active. The window field
     * is package-private so the enclosing service can pass it to GCUtils.
     */
    public abstract class EnterKeyDialog {
        final GCWindow window;
        private final String codeRegex;
        private final H5EInputBox inputBox;
        protected final H5ELabel errorLabel;
        private final GCLoadingIndicator loadingIndicator;

        public EnterKeyDialog(H5ELayer layer, String title, UPAspectReference<PassCodeLockAspect> padLockRef) {
            this.window = new GCWindow(layer, 200, 200);
            String codeDescription;
            // The read-only context is closed by try-with-resources after both fields are read.
            // Later changes to the lock's regex or description do not reach a dialog that is
            // already open.
            try (var padLock = enterReadOnlyContext(padLockRef)) {
                codeRegex = padLock.FIELD_ValidPassCodeRegex.get();
                codeDescription = padLock.FIELD_ValidPassCodeDescription.get();
            }
            window.setTitle(title);
            H5ELabel descriptionLabel = new H5ELabel(codeDescription, layer);
            descriptionLabel.setWrap(true);
            window.add(descriptionLabel).fillX();
            window.row();
            inputBox = new H5EInputBox(layer);
            // Password mode hides the typed characters.
            inputBox.setPasswordMode(true);
            window.add(inputBox);
            window.row();
            errorLabel = new H5ELabel(layer);
            // The error text stays hidden until a failed format check makes it visible; trySubmit
            // then re-packs the window to fit it.
            errorLabel.setText("Pass Code did not match the format");
            errorLabel.setColor(Color.RED);
            errorLabel.setVisible(false);
            window.add(errorLabel);
            window.row();
            Table btnTable = new Table();
            window.add(btnTable);
            var submitButton = ButtonBuilder
                    .inLayer(layer)
                    .withDefaultStyle()
                    .withText("Submit")
                    .withButtonListener(this::trySubmit)
                    .build();
            btnTable.add(submitButton);
            var cancelButton = ButtonBuilder
                    .inLayer(layer)
                    .withDefaultStyle()
                    .withText("Cancel")
                    .withButtonListener(this::close)
                    .build();
            btnTable.add(cancelButton);
            loadingIndicator = new GCLoadingIndicator(layer);
            // Pressing Enter in the window triggers the Submit button, so it goes through the same
            // trySubmit validation.
            UPUtils.tieButtonToKey(window, Input.Keys.ENTER, submitButton);
        }

        /**
         * String.matches requires the whole input to match the regex. For example, with a regex of
         * \d{4}, "1234" passes, while "12345" and "12a4" show the error and return without calling
         * onSubmit.
         */
        private void trySubmit() {
            String code = inputBox.getText();
            if (!code.matches(codeRegex)) {
                errorLabel.setVisible(true);
                window.pack();
                return;
            }
            showLoadingIndicator();
            onSubmit(code);
        }

        protected abstract void onSubmit(String code);

        /**
         * pack runs before positionProportionally, so the window is centred using its final size;
         * the input box then gets focus so the player can type straight away.
         */
        public void open() {
            window.pack();
            window.positionProportionally(0.5f, 0.5f);
            window.open(false);
            inputBox.focus();
        }

        public void close() {
            window.close();
        }

        protected void showLoadingIndicator() {
            loadingIndicator.activate(window);
        }

        protected void hideLoadingIndicator() {
            loadingIndicator.deactivate();
        }
    }

    /**
     * Lists the character's physical keys. OK fires the replace event with the selected key and
     * closes the window; OK with nothing selected does nothing.
     */
    public class KeyReplaceDialog {
        private final H5ELayer layer;
        private final UPAspectReference<CharacterAspect> charRef;
        private final GCWindow window;
        private final GCList<KeyListItem> keyList;
        private final NetworkEventTrigger1Args<PermissionKey> trigger;

        public KeyReplaceDialog(H5ELayer layer, UPAspectReference<PhysicalKeyLockAspect> lockRef, UPAspectReference<CharacterAspect> charRef) {
            this.layer = layer;
            this.charRef = charRef;
            this.window = new GCWindow(layer, 200, 200);
            keyList = new GCList<>(layer, 1, true);
            // The trigger is bound to the lock's object and to EVENTTYPE_InputReplaceKey when the
            // dialog is built; onOKClicked only supplies the key.
            trigger = new NetworkEventTrigger1Args<>(simulator, lockRef.getObjectReference(), PhysicalKeyLockAspect.EVENTTYPE_InputReplaceKey);

            window.setTitle("Replace Key");
            window.add(keyList).grow();
            window.row();
            Table btnTable = new Table();
            window.add(btnTable).grow();
            var okButton = ButtonBuilder
                    .inLayer(layer)
                    .withDefaultStyle()
                    .withText("OK")
                    .withButtonListener(this::onOKClicked)
                    .build();
            var cancelButton = ButtonBuilder
                    .inLayer(layer)
                    .withDefaultStyle()
                    .withText("Cancel")
                    .withButtonListener(this::onCancelClicked)
                    .build();
            btnTable.add(okButton);
            btnTable.add(cancelButton);
        }

        private void onCancelClicked() {
            this.window.close();
        }

        private void onOKClicked() {
            var selected = keyList.getSelectedItem();
            if (selected == null)
                return;
            trigger.fireEvent(selected.permissionKey);
            this.window.close();
        }

        /**
         * The key list is rebuilt on each open, before the window is centred and shown.
         */
        public void open() {
            updateKeyList();
            window.centerOnScreen();
            window.open(false);
        }

        /**
         * Clears the list, then adds one item per map entry whose key type is "KEY", in the map's
         * iteration order. Writing "KEY".equals(...) means a key with a null type is simply
         * skipped. If the character holds no such keys, the list stays empty and OK has no effect.
         */
        private void updateKeyList() {
            Map<PermissionKey, String> permissionMap = SERVICE_Permission.get().calculatePermissionKeyNameMap(charRef);
            keyList.clearChildren();
            for (Map.Entry<PermissionKey, String> entry : permissionMap.entrySet()) {
                String name = entry.getValue();
                PermissionKey permissionKey = entry.getKey();
                if (!"KEY".equals(permissionKey.type))
                    continue;
                KeyListItem listItem = new KeyListItem(layer, name, permissionKey);
                keyList.addItem(listItem);
            }
        }
    }

    /**
     * A list row with two growing label columns, the key's name and then its id with 5 units of
     * left padding. It keeps the PermissionKey so onOKClicked can fire it; its selection handler
     * does nothing.
     */
    private static class KeyListItem extends GCListItem {
        public final PermissionKey permissionKey;

        protected KeyListItem(H5ELayer layer, String name, PermissionKey permissionKey) {
            super(layer, new GCListItemActionHandler<GCListItem>() {
                @Override
                protected void onSelectionUpdate(GCListItem t) {
                }
            });
            this.permissionKey = permissionKey;
            add(new H5ELabel(name, layer)).growX();
            add(new H5ELabel(permissionKey.id, layer)).padLeft(5).growX();
        }
    }
}
