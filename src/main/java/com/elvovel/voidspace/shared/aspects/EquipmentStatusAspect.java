/*
 * Builds status messages about a piece of equipment lazily. update() bumps a counter field. The
 * next getStatusMessages call clears the cached list and fires EVENTTYPE_GetStatusMessages so
 * listeners can fill it, and the same list is returned until the counter changes again. On the
 * client, an Equipment menu entry fires an inspection event that prints the object's name and each
 * message as low-importance game messages. onClear resets the cache so the next read refills it.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.FieldMonitor;
import com.elvovel.networking.framework.types.ReadonlyEventType0Args;
import com.elvovel.networking.framework.types.ReadonlyEventType1Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.MessageService;

import java.util.ArrayList;
import java.util.List;

public class EquipmentStatusAspect extends UPAspect<EquipmentStatusAspect> {

    // Events
    public static final ReadonlyEventType1Args<List<EquipmentStatusMessage>> EVENTTYPE_GetStatusMessages = new ReadonlyEventType1Args<>();
    public static final ReadonlyEventType0Args EVENTTYPE_OpenInspectionWindow = new ReadonlyEventType0Args();

    // Services
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);

    // Fields
    private final List<EquipmentStatusMessage> statusMessages = new ArrayList<>();
    /**
     * -1 never equals the counter, which starts at 0 and is only incremented here, so the first
     * read always fills the list.
     */
    private int lastStatusUpdateState = -1;
    /**
     * A change in this value marks the cached messages stale. For example, after two update calls
     * it is 2, and a cache last built at 1 is rebuilt on the next read.
     */
    private final SimpleField<Integer> FIELD_StatusUpdateCounter =
            new SimpleField<>(this, Integer.class, 0, FieldValidators.notNull());

    private final FieldMonitor<Integer> MONITOR_StatusUpdateCounter = FIELD_StatusUpdateCounter.getMonitor();

    public EquipmentStatusAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void onActivationClient() {
        // Adds a menu item under /Equipment/<name> that fires EVENTTYPE_OpenInspectionWindow on
        // this object when chosen.
        subscribeClient(SelectableAspect.EVENTTYPE_BuildMenuSelected, menuBuilder -> {
            String name = getCoreAspect().getNameOrNichname();
            menuBuilder.addItem("/Equipment/" + name, EVENTTYPE_OpenInspectionWindow, getObjectReference());
        });

        subscribeClient(EVENTTYPE_OpenInspectionWindow, () -> {
            String name = getCoreAspect().getNameOrNichname();
            SERVICE_Message.get().sendGameMessage(name, MessagePacket.Importance.LOW, getObjectReference());
            List<EquipmentStatusMessage> statusMessages = getStatusMessages();
            for (EquipmentStatusMessage statusMessage : statusMessages) {
                SERVICE_Message.get()
                        .sendGameMessage(statusMessage.getMessage(), MessagePacket.Importance.LOW, getObjectReference());
            }
        });
    }

    @Override
    protected void onClear() {
        statusMessages.clear();
        lastStatusUpdateState = -1;
    }

    public void update() {
        FIELD_StatusUpdateCounter.set(FIELD_StatusUpdateCounter.get() + 1);
    }

    /**
     * Returns the same list instance every time, so a list held by a caller is cleared and
     * refilled on the next stale read.
     */
    public List<EquipmentStatusMessage> getStatusMessages() {
        if (lastStatusUpdateState != FIELD_StatusUpdateCounter.get()) {
            lastStatusUpdateState = FIELD_StatusUpdateCounter.get();
            statusMessages.clear();
            fireEvent(EVENTTYPE_GetStatusMessages, statusMessages);
        }
        return statusMessages;
    }

    public static class EquipmentStatusMessage{
        private final String message;
        private final MessageType messageType;


        /**
         * Package-private, so messages can only be created from within this package.
         */
        EquipmentStatusMessage(String message, MessageType messageType) {
            this.message = message;
            this.messageType = messageType;
        }

        public String getMessage() {
            return message;
        }

        public MessageType getMessageType() {
            return messageType;
        }

        public enum MessageType{
            INFO, WARNING, ERROR
        }
    }
}
