/*
 * Validates the name and tag fields inherited from the editor window, asks for confirmation in a
 * small popup, and sends a create command with an OrganizationData built from the inputs. On
 * success it refreshes the parent organization list if one is set, looks up the new organization
 * from the create response, opens a viewer for it and closes itself. On failure it maps known
 * server messages onto the name and tag warning labels. Any other message goes to the general
 * error reporter.
 */
package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.database.framework.shared.OrganizationData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.gui.MessageReporter;
import com.elvovel.voidspace.shared.commands.CommandService;

import java.util.ArrayList;

public class OrganizationCreateDialog extends OrganizationEditorWindow {
    public OrganizationCreateDialog (H5ELayer layer, CommandService commandService, MessageReporter messageReporter) {
        super(layer, commandService, messageReporter);

        setTitle("Create Organization");

        H5EButton createButton = ButtonBuilder.inLayer(layer).withDefaultStyle()
                .withText("Create")
                .build();
        // Any previous confirmation popup held in saveWindow is destroyed first, so repeated
        // clicks leave at most one popup open; createOrganization then stores the new one.
        createButton.addButtonListener(() -> {
            if (saveWindow != null) {
                saveWindow.destroy();
                saveWindow = null;
            }
            createOrganization();
        });
        bottomControls.add(createButton).left().width(120);
    }

    /**
     * Runs both field checks every time, so each field's warning state is refreshed. The
     * confirmation popup is built only when no warning was collected; the warnings list is used
     * just for its size.
     */
    private void createOrganization () {
        ArrayList<String> warnings = new ArrayList<>();

        // A name of only spaces, such as "   ", trims to length zero and is rejected.
        if (inputName.getText().trim().length() == 0) {
            warnings.add("Name is required");
            inputName.setColor(warningColor);
            nameWarningText.setText("Name invalid");
            nameWarningText.setVisible(true);
        }
        else {
            inputName.setColor(Color.WHITE);
            nameWarningText.setVisible(false);
        }

        // The blank check comes first, so "  " shows the same "Tag invalid" label without reaching
        // the pattern test.
        if (inputTag.getText().trim().length() == 0) {
            warnings.add("Tag is required");
            inputTag.setColor(warningColor);
            tagWarningText.setText("Tag invalid");
            tagWarningText.setVisible(true);
        }
        else if (!inputTag.getText().matches("[A-Za-z0-9 ]+")) {
                warnings.add("Tag must contain only letters and numbers");
                inputTag.setColor(warningColor);
                tagWarningText.setText("Tag invalid");
                tagWarningText.setVisible(true);
        }
        else {
            inputTag.setColor(Color.WHITE);
            tagWarningText.setVisible(false);
        }

        if (warnings.size() == 0) {
            GCSimpleWindow confirmationWindow = new GCSimpleWindow(layer, "org-create-confirm", "Create New Organization",
                    300, 140, true);
            // Recording the popup lets the Create listener tear it down on the next click.
            saveWindow = confirmationWindow;
            confirmationWindow.positionProportionally(0.5f, 0.5f);

            confirmationWindow.add(new Label("Create a new organization with this info?", skin)).center();
            confirmationWindow.row();

            Table confirmationButtonTable = new Table();
            confirmationWindow.add(confirmationButtonTable).center();

            H5EButton btnN = ButtonBuilder.inLayer(layer).withDefaultStyle()
                    .withText("NO")
                    .build();
            confirmationButtonTable.add(btnN).left().padBottom(15).padTop(15);
            // NO only discards the popup; the form keeps its values.
            btnN.addButtonListener(confirmationWindow::destroy);

            H5EButton btnY = ButtonBuilder.inLayer(layer).withDefaultStyle()
                    .withText("YES")
                    .build();
            confirmationButtonTable.add(btnY).right().padBottom(15).padTop(15).padLeft(100);

            btnY.addButtonListener(() -> {
                // Name and tag are sent trimmed, while the descriptions, website and banner go as
                // typed. The remaining arguments are filled with zeros, nulls and true flags.
                OrganizationData newOrgData = new OrganizationData(inputName.getText().trim(), 0L,
                        inputTag.getText().trim(), inviteOnlySwitch.isChecked(), inputShortDescription.getText(), inputLongDescription.getText(),
                        inputWebsite.getText(), listedSwitch.isChecked(), inputBanner.getText(), null, null, 0L, 0L,
                        null, true, true, 0L, null, null, null, true);

                // The success response is handed unchanged to the info-by-ID command, which
                // supplies the data for the viewer.
                commandService.execute(SimpleCommands.CMD_OrganizationCreate,
                        newOrgData, response -> {
                            messageReporter.info("Organization created successfully");
                            if (parentOrgList != null)
                                parentOrgList.reloadData();
                            commandService.execute(SimpleCommands.CMD_OrganizationInfoFromID, response, orgInfo -> {
                                OrganizationViewer orgViewer = new OrganizationViewer(layer, commandService, messageReporter, orgInfo);
                                orgViewer.positionProportionally(0.5f, 0.55f);
                                // The new viewer inherits the list reference so that edits made
                                // from it can refresh the same list.
                                orgViewer.parentOrgList = parentOrgList;
                                orgViewer.open();
                            }, error -> messageReporter.error("Organization viewer failed to open: " + error.getMessage()));
                            // close runs right after the info request is issued, not inside its
                            // callback.
                            close();
                        },
                        error -> {
                            // Lowercasing makes the substring checks ignore case. Name and tag are
                            // tested independently, so one message can flag both fields.
                            String errorString = error.getMessage().toLowerCase();
                            boolean shownError = false;
                            if (errorString.contains("name invalid")) {
                                inputName.setColor(warningColor);
                                nameWarningText.setText("Name invalid");
                                nameWarningText.setVisible(true);
                                shownError = true;
                            }
                            else if (errorString.contains("name taken")) {
                                inputName.setColor(warningColor);
                                nameWarningText.setText("Name taken");
                                nameWarningText.setVisible(true);
                                shownError = true;
                            }
                            if (errorString.contains("tag invalid")) {
                                inputTag.setColor(warningColor);
                                tagWarningText.setText("Tag invalid");
                                tagWarningText.setVisible(true);
                                shownError = true;
                            }
                            else if (errorString.contains("tag taken")) {
                                inputTag.setColor(warningColor);
                                tagWarningText.setText("Tag taken");
                                tagWarningText.setVisible(true);
                                shownError = true;
                            }
                            // Only messages that matched none of the four phrases reach the
                            // general reporter, prefixed with "ERROR: ".
                            if (!shownError) {
                                messageReporter.error("ERROR: " + errorString);
                            }
                        });
                // The popup is destroyed as soon as the command is sent, before any reply, so
                // server errors appear on the still-open form.
                confirmationWindow.destroy();
            });

            confirmationWindow.open();
        }
    }
}
