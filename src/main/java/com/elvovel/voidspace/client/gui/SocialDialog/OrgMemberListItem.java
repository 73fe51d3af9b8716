package com.elvovel.voidspace.client.gui.SocialDialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.gamecomponents.client.elements.GCLabel;
import com.elvovel.gamecomponents.client.elements.GCListItem;
import com.elvovel.gamecomponents.client.elements.GCListItemActionHandler;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.vsdata.shared.OrgMemberData;

/**
 * One member row in an organisation member list: the name on the left and an optional position on
 * the right, coloured by role.
 */
public class OrgMemberListItem extends GCListItem {


    private final String name;
    private final long memberID;
    private final boolean admin;
    private final boolean mod;
    private final String position;
    private final String joinDate;

    private final GCLabel nameLabel;
    private final GCLabel positionLabel;

    public OrgMemberListItem(H5ELayer layer, GCListItemActionHandler<OrgMemberListItem> actionHandler, OrgMemberData.OrgMemberDataItem dataItem) {
        super(layer, actionHandler);


        this.name = dataItem.name;
        this.memberID = dataItem.memberID;
        this.admin = dataItem.isAdmin;
        this.mod = dataItem.isMod;
        this.position = dataItem.position;
        this.joinDate = dataItem.joinDate;

        // A blank or missing name is rejected. The check runs after the fields are copied, so the
        // exception is the only result.
        if (Strings.isEmpty(dataItem.name)) {
            throw new IllegalArgumentException("Item name can't be blank");
        }

        nameLabel = add(new GCLabel(layer)).left().growX().padLeft(8).getActor();
        positionLabel = add(new GCLabel(layer)).right().padLeft(8).padRight(8).getActor();

        // Admin takes precedence over mod when both flags are set. Name and position always share
        // one colour.
        if(admin) {
            nameLabel.setColor(Color.valueOf("#EE3030"));
            positionLabel.setColor(Color.valueOf("#EE3030"));
        } else if(mod) {
            nameLabel.setColor(Color.valueOf("#4286f4"));
            positionLabel.setColor(Color.valueOf("#4286f4"));
        } else {
            nameLabel.setColor(Color.valueOf("#EEEEEE"));
            positionLabel.setColor(Color.valueOf("#EEEEEE"));
        }

        String nameString = dataItem.name;
        nameLabel.setText(nameString);
        nameLabel.setTouchable(Touchable.disabled);
        nameLabel.setAlignment(Align.left);

        // A null or empty position shows nothing. Otherwise the position is shown in brackets with
        // a leading space, e.g. " [Officer]".
        String positionString = "";
        if (position != null) {
            if (position.length()>0) {
                positionString = " [" + position + "]";
            }
        }
        positionLabel.setText(positionString);
        positionLabel.setTouchable(Touchable.disabled);
        positionLabel.setAlignment(Align.right);
    }


    @Override
    public String getName() {
        return name;
    }

    public long getMemberID() {
        return memberID;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getPosition() {
        return position;
    }

    public boolean isMod() {
        return mod;
    }

    public String getJoinDate() {
        return joinDate;
    }

}
