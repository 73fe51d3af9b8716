/*
 * Packet with an InventionResult, the InventionAction it concerns, a reference to the invention
 * object, a list of added IdeaData, and display strings for name, icon and an error message.
 */
package com.elvovel.voidspace.shared.communication.packets;

import com.elvovel.database.framework.shared.commands.simple.InventionResult;
import com.elvovel.networking.framework.communication.packets.AbstractPacket;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.InventionAction;

import java.util.List;

public class InventionResultPacket extends AbstractPacket {

    public InventionResult result;
    public InventionAction action;
    public UPObjectReference inventionRef;

    public List<IdeaData> addedIdeas;

    public String name;
    public String icon;
    public String errorMessage;

}
