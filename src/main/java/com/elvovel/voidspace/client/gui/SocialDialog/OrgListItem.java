package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.vsdata.shared.OrgListData;

/**
 * One row in the organisation list: the name on the first line and the bracketed tag beneath it.
 * It keeps the org ID for lookups on double-click.
 */
public class OrgListItem extends GCListItem {

    private final String name;
    private final long orgID;
    private final String tag;

    private final GCLabel nameLabel;
    private final GCLabel tagLabel;

    public OrgListItem(H5ELayer layer, GCListItemActionHandler<OrgListItem> actionHandler, OrgListData.OrgListDataItem dataItem) {
        super(layer, actionHandler);

        this.name = dataItem.getName();
        this.orgID = dataItem.getOrgID();
        this.tag = dataItem.getTag();

        nameLabel = add(new GCLabel(layer)).left().growX().padLeft(5).getActor();
        this.row();
        // A null or empty name shows as a blank label.
        String nameString = "";
        if (name != null) {
            if (name.length() > 0) {
                nameString = name;
            }
        }
        nameLabel.setColor(Color.valueOf("#EEEEEE"));
        nameLabel.setText(nameString);
        nameLabel.setTouchable(Touchable.disabled);
        nameLabel.setAlignment(Align.left);

        // An empty tag shows nothing, while a null tag shows the literal text "[null]".
        String tagString = "";
        if (tag != null) {
            if (tag.length() > 0) {
                tagString = "[" + tag + "]";
            }
        } else {
            tagString = "[null]";
        }
        tagLabel = add(new GCLabel(tagString, layer, "label-electrolize-small")).left().growX().padLeft(5).getActor();
        tagLabel.setColor(Color.GRAY);
        tagLabel.setTouchable(Touchable.disabled);
        tagLabel.setAlignment(Align.left);


        // Trim the name until it fits beside the tag
        boolean shortened = false;
        // The name must fit in 325 px minus the tag's width. For example, a tag 60 px wide leaves
        // 265 px for the name. Two characters are dropped per pass.
        while (nameLabel.getPrefWidth() > 325 - tagLabel.getPrefWidth() && nameLabel.getText().length() >= 2) {
            nameLabel.setText(nameLabel.getText().substring(0, nameLabel.getText().length() - 2));
            shortened = true;
        }

        // An ellipsis is appended only if trimming happened. It is added after the loop, so it is
        // not counted in the width check.
        if (shortened) {
            nameLabel.setText(nameLabel.getText() + "...");
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    public long getOrgID() {
        return orgID;
    }

    public String getTag() { return tag; }
}
