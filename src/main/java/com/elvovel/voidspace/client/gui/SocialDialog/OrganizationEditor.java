/*
 * Edits an existing organization: the inherited form is prefilled from the given OrganizationData
 * and a banner preview is loaded. Save compares every field with the original values. With nothing
 * changed it offers to close; otherwise it validates name and tag like the create dialog, lists
 * the changed fields in a confirmation popup, and sends an edit command whose data merges the form
 * with untouched original values. Success reloads the owning viewer and any parent list, then
 * closes; failure marks the name or tag field.
 */
package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.elvovel.database.framework.shared.OrganizationData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;
import com.elvovel.html5engine.client.framework.resourceloader.DownloadingSprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.voidspace.client.gui.MessageReporter;
import com.elvovel.voidspace.shared.commands.CommandService;
import com.elvovel.vsdata.shared.OrgMemberData;

import java.util.ArrayList;

public class OrganizationEditor extends OrganizationEditorWindow {
    /**
     * Original data, kept to detect changes and to supply the fields the form does not edit.
     */
    private final OrganizationData orgData;
    /**
     * Viewer that is reloaded after a successful save; it is called without a null check, so
     * callers must pass one.
     */
    private final OrganizationViewer orgViewer;

    /**
     * Copies of the stored descriptions with carriage returns removed, used both to fill the text
     * areas and to detect changes.
     */
    private final String oldShortDescription;
    private final String oldLongDescription;

    public OrganizationEditor(H5ELayer layer, CommandService commandService, MessageReporter messageReporter, OrganizationData orgData,
                              OrganizationViewer orgViewer) {
        super(layer, commandService, messageReporter);

        this.orgData = orgData;
        this.orgViewer = orgViewer;

        // The field is filled with the same stripped string it is later compared to. Comparing
        // against the raw stored text would flag a description containing "\r" as changed even
        // when untouched.
        this.oldShortDescription = orgData.getShortDescription().replaceAll("\r", "");
        this.oldLongDescription = orgData.getLongDescription().replaceAll("\r", "");

        inputName.setText(orgData.getName());
        inputTag.setText(orgData.getClanTag());
        inputBanner.setText(orgData.getBannerImage());
        inputWebsite.setText(orgData.getWebsite());
        listedSwitch.setChecked(orgData.getListed());
        inviteOnlySwitch.setChecked(orgData.getInviteOnly());
        inputShortDescription.setText(oldShortDescription);
        inputLongDescription.setText(oldLongDescription);

        String bannerUrl = orgData.getBannerImage();
        // A missing or empty banner falls back to the sprite key "voidspace".
        if (bannerUrl == null || bannerUrl.length() == 0)
            bannerUrl = "voidspace";
        // The returned sprite type may still be downloading; the icon is created at once and
        // filled in from load-state callbacks.
        H5ESpriteType spriteType = (H5ESpriteType) layer.getEngine().getResourceManager().getSpriteType(bannerUrl);
        H5EIcon bannerIcon = new H5EIcon(layer, spriteType);
        bannerIcon.setScaling(Scaling.fit);
        // Every state change refreshes the drawable. The icon replaces the banner cell's content
        // only once loading has finished and the image key is not the unknown-icon path, so a
        // failed or placeholder image leaves the cell as it was.
        spriteType.subscribeToLoadStateChange(state -> {
            bannerIcon.setDrawable(new TextureRegionDrawable(spriteType.getGraphicData()));
            if (state == DownloadingSprite.DownloadState.LOADED
                    && !spriteType.getImageKey().equals("images/icons/unknown-icon-2.png")) {
                    bannerCell.setActor(bannerIcon);
                }
        });

        H5EButton saveButton = ButtonBuilder.inLayer(layer).withDefaultStyle()
                .withText("Save")
                .build();
        // As in the create dialog, any open popup is destroyed before applyChanges may open a new
        // one.
        saveButton.addButtonListener(() -> {
            if (saveWindow != null) {
                saveWindow.destroy();
                saveWindow = null;
            }
            applyChanges();
        });
        bottomControls.add(saveButton).left().width(120);
    }

    /**
     * The flags compare raw field text, so a name with added trailing spaces counts as changed
     * even though it is saved trimmed.
     */
    private void applyChanges () {
        boolean nameChanged = !inputName.getText().equals(orgData.getName());
        boolean tagChanged = !inputTag.getText().equals(orgData.getClanTag());
        boolean bannerChanged = !inputBanner.getText().equals(orgData.getBannerImage());
        boolean websiteChanged = !inputWebsite.getText().equals(orgData.getWebsite());
        // (!checked) == original is true exactly when the two differ. For example, checked true
        // with original false gives false == false, so the flag is set.
        boolean inviteOnlyChanged = !inviteOnlySwitch.isChecked() == orgData.getInviteOnly();
        boolean listedChanged = !listedSwitch.isChecked() == orgData.getListed();
        boolean shortDescripChanged = !inputShortDescription.getText().equals(oldShortDescription);
        boolean longDescripChanged = !inputLongDescription.getText().equals(oldLongDescription);

        // With no differences, the popup asks whether to close the editor instead of sending
        // anything.
        if (!nameChanged && !tagChanged && !bannerChanged && !websiteChanged && !inviteOnlyChanged && !listedChanged
                && !shortDescripChanged && !longDescripChanged) {
            GCSimpleWindow responseWindow = new GCSimpleWindow(layer, "org-edit-response", "Organization Editor",
                    300, 140, true);
            saveWindow = responseWindow;
            responseWindow.positionProportionally(0.5f, 0.5f);
            responseWindow.add(new Label("Exit without changing anything?", skin)).center();
            responseWindow.row();

            Table responseButtonTable = new Table();
            responseWindow.add(responseButtonTable).center();

            H5EButton btnN = ButtonBuilder.inLayer(layer).withDefaultStyle()
                    .withText("NO")
                    .build();
            responseButtonTable.add(btnN).left().padBottom(15).padTop(15);
            btnN.addButtonListener(responseWindow::destroy);

            H5EButton btnY = ButtonBuilder.inLayer(layer).withDefaultStyle()
                    .withText("YES")
                    .build();
            responseButtonTable.add(btnY).right().padBottom(15).padTop(15).padLeft(100);
            btnY.addButtonListener(() -> {
                // YES closes both the editor and its popup; NO leaves both open.
                close();
                responseWindow.destroy();
            });
            responseWindow.open();
        }
        else {
            // Validation runs only when something changed, and mirrors the create dialog's name
            // and tag rules and warning labels.
            ArrayList<String> warnings = new ArrayList<>();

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
                // This window uses the same id as the no-change popup.
                GCSimpleWindow confirmationWindow = new GCSimpleWindow(layer, "org-edit-response", "Organization Editor",
                        300, 140, true);
                saveWindow = confirmationWindow;
                confirmationWindow.positionProportionally(0.5f, 0.5f);
                confirmationWindow.add(new Label("Are you sure you want to change the following:", skin)).center();
                confirmationWindow.row();

                // Labels are appended in a fixed order with ", " after each, and the last
                // separator is cut off; changing name and listed gives "Name, Listed". This branch
                // runs only when some flag is set, so the string is not empty here.
                String changeString = "";
                if (nameChanged)
                    changeString += "Name, ";
                if (tagChanged)
                    changeString += "Tag, ";
                if (bannerChanged)
                    changeString += "Banner, ";
                if (websiteChanged)
                    changeString += "Website, ";
                if (shortDescripChanged)
                    changeString += "Short Description, ";
                if (longDescripChanged)
                    changeString += "Long Description, ";
                if (inviteOnlyChanged)
                    changeString += "Invite Only, ";
                if (listedChanged)
                    changeString += "Listed, ";
                if (changeString.length() > 0)
                    changeString = changeString.substring(0, changeString.length()-2);
                confirmationWindow.add(new Label(changeString, skin)).center().padTop(15);
                confirmationWindow.row();

                Table confirmationButtonTable = new Table();
                confirmationWindow.add(confirmationButtonTable).center();

                H5EButton btnN = ButtonBuilder.inLayer(layer).withDefaultStyle()
                        .withText("NO")
                        .build();
                confirmationButtonTable.add(btnN).left().padBottom(15).padTop(15);
                btnN.addButtonListener(confirmationWindow::destroy);

                H5EButton btnY = ButtonBuilder.inLayer(layer).withDefaultStyle()
                        .withText("YES")
                        .build();
                confirmationButtonTable.add(btnY).right().padBottom(15).padTop(15).padLeft(100);
                btnY.addButtonListener(() -> {
                    // Edited fields come from the form, with name and tag trimmed. User count,
                    // flag image, donation values and organization id are copied from orgData, and
                    // three member slots get fresh OrgMemberData.createNew() values.
                    OrganizationData newOrgData = new OrganizationData(inputName.getText().trim(), orgData.getUserCount(),
                            inputTag.getText().trim(), inviteOnlySwitch.isChecked(), inputShortDescription.getText(), inputLongDescription.getText(),
                            inputWebsite.getText(), listedSwitch.isChecked(), inputBanner.getText(), orgData.getFlagImage(),
                            orgData.getSwDonationTags(), orgData.getTotalDonationAmount(), orgData.getUnusedDonationAmount(),
                            OrgMemberData.createNew(), true, true, orgData.getOrgID(), OrgMemberData.createNew(),
                            null, OrgMemberData.createNew(), true);

                    // Unlike the create command, this success callback takes no argument.
                    commandService.execute(SimpleCommands.CMD_OrganizationEdit,
                            newOrgData, () -> {
                                // The viewer is refreshed before the editor closes, so it shows
                                // the saved values.
                                orgViewer.reloadData();
                                if (parentOrgList != null)
                                    parentOrgList.reloadData();
                                messageReporter.info("Organization info updated successfully");
                                close();
                            },
                            error -> {
                                // Lowercased so the phrase checks ignore case. Name and tag are
                                // tested separately, so one message can mark both fields.
                                String errorString = error.getMessage().toLowerCase();
                                if (errorString.contains("name invalid")) {
                                    inputName.setColor(warningColor);
                                    nameWarningText.setText("Name invalid");
                                    nameWarningText.setVisible(true);
                                }
                                else if (errorString.contains("name taken")) {
                                    inputName.setColor(warningColor);
                                    nameWarningText.setText("Name taken");
                                    nameWarningText.setVisible(true);
                                }
                                if (errorString.contains("tag invalid")) {
                                    inputTag.setColor(warningColor);
                                    tagWarningText.setText("Tag invalid");
                                    tagWarningText.setVisible(true);
                                }
                                else if (errorString.contains("tag taken")) {
                                    inputTag.setColor(warningColor);
                                    tagWarningText.setText("Tag taken");
                                    tagWarningText.setVisible(true);
                                }
                            });
                    // The popup closes as soon as the request is sent; the editor stays open to
                    // show any field errors.
                    confirmationWindow.destroy();
                });

                confirmationWindow.open();
            }
        }
    }
}
