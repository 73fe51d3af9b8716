package com.elvovel.voidspace.client.gui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.common.ButtonBuilder;
import com.elvovel.gamecomponents.client.windows.GCWindow;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.vsdata.shared.SkillData;

/**
 * Shows one skill: its icon, name and description, with a button to customise it. What
 * customising does is left to the subclass; callers may append more rows (the upgradeable
 * fields) after the dialog is built.
 */
public abstract class GCSkillDialog extends GCWindow {

    private static final int WIDTH = 350;
    private static final int HEIGHT = 200;
    private static final int ICON_SIZE = 64;

    private final SkillData skillData;

    public GCSkillDialog(H5ELayer layer, SkillData skillData) {
        super(layer, WIDTH, HEIGHT);
        this.skillData = skillData;
        setTitle(skillData.getName());

        Table header = add(new Table()).growX().top().getActor();
        if (skillData.icon != null) {
            header.add(new H5EIcon(layer, skillData.icon, ICON_SIZE, ICON_SIZE)).size(ICON_SIZE).pad(5);
        }
        header.add(new H5ELabel(skillData.getName(), layer)).growX().left().pad(5);

        row();
        H5ELabel description = new H5ELabel(Strings.nullToEmpty(skillData.getDescription()), layer);
        description.setWrap(true);
        add(description).growX().width(WIDTH - 20).pad(5);

        row();
        add(ButtonBuilder.inLayer(layer)
                .withDefaultStyle()
                .withText("Customize")
                .withButtonListener(this::onCustomize)
                .build()).right().pad(5);
    }

    public SkillData getSkillData() {
        return skillData;
    }

    /**
     * Called when the customise button is pressed.
     */
    protected abstract void onCustomize();
}
