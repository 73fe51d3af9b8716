/*
 * Gives an object a radio transmitter that broadcasts a typed text burst, limited by a cooldown.
 * On the client, the selection menu entry either shows the remaining charge time or opens a text
 * popup; submitting it fires EVENTTYPE_SendBurst carrying the message. The handler for that event
 * runs sendBurst, which checks the cooldown again, records the send tick and hands off to
 * doSendBurst. doSendBurst builds a ping notification with the sender and sector cell, then passes
 * it, together with the exact location and range, to the notification service. The only cooldown
 * state is the last-sent tick, compared against the universe tick.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.database.framework.shared.FOWPingData;
import com.elvovel.database.framework.shared.Notification;
import com.elvovel.database.framework.shared.NotificationType;
import com.elvovel.gamecomponents.client.dialogs.inventory.InspectorParameter;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.UserErrorException;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.NetworkEventTrigger1Args;
import com.elvovel.networking.framework.types.NetworkEventType1Args;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.map.MapObjectType;
import com.elvovel.voidspace.shared.services.NotificationService;
import com.elvovel.voidspace.shared.services.PopupService;
import com.elvovel.voidspace.shared.services.notification.PingNotificationData;

import java.util.ArrayList;
import java.util.List;

public final class BurstTransmitterAspect extends UPAspect<BurstTransmitterAspect> {

    /**
     * Carries the typed message text from the client popup to sendBurst.
     */
    public static final NetworkEventType1Args<String> EVENTTYPE_SendBurst = new NetworkEventType1Args<>(String.class);

    /**
     * Broadcast range, copied unchanged into the ping data; the validator requires it to be
     * positive.
     */
    private final SimpleField<Float> FIELD_MaxRange = new SimpleField<>(this, Float.class, 240000f, FieldValidators.greaterThanZero());
    /**
     * Cooldown in seconds, converted to ticks in getTicksTillReady; the default of 300 is five
     * minutes.
     */
    private final SimpleField<Integer> FIELD_TimeBetweenBursts = new SimpleField<>(this, Integer.class, 300, FieldValidators.greaterThanZero_Int());
    /**
     * Universe tick of the last accepted burst; it stays null until the first burst, and
     * getTicksTillReady treats null as ready.
     */
    private final SimpleField<Long> FIELD_LastSentTick = new SimpleField<>(this, Long.class);

    /**
     * Sending is registered with the CONTROL permission, unlike the menu, action list and info
     * handlers.
     */
    private final StaticEventHandler1Args<String> HANDLER_SendBurst = new SimpleStaticEventHandler1Args<>(this, VoidspacePermissions.CONTROL, this::sendBurst);
    private final StaticEventHandler1Args<SelectionMenuBuilder> HANDLER_BuildMenu = new SimpleStaticEventHandler1Args<>(this, this::buildMenu);
    private final StaticEventHandler1Args<ActionList> HANDLER_ComposeActionList = new SimpleStaticEventHandler1Args<>(this, this::composeActionList);
    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_CollectInfoMap = new SimpleStaticEventHandler1Args<>(this, this::collectInfoMap);
    private final ServiceProvider<NotificationService> SERVICE_Notification = ServiceProvider.forAspect(this, NotificationService.class);
    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forAspect(this, PopupService.class);

    public BurstTransmitterAspect(Simulator simulator) {
        super(simulator);
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_SendBurst, HANDLER_SendBurst);
        subscribeStatic(SelectableAspect.EVENTTYPE_BuildMenuSelected, HANDLER_BuildMenu);
        subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_ComposeActionList);
        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_CollectInfoMap);
    }

    private void buildMenu(SelectionMenuBuilder selectMenuBuilder) {
        selectMenuBuilder.addItem("/Radio/Send Burst Message", this::onSendBurst);
    }

    /**
     * Runs from the menu entry; the ready check here only chooses which popup to show, because
     * sendBurst checks again when the event arrives.
     */
    private void onSendBurst() {
        int secondsTillReady = getSecondsTillReady();
        if (secondsTillReady == 0) {
            // The trigger targets this object, so the text submitted in the popup becomes the
            // argument of EVENTTYPE_SendBurst.
            var trigger = new NetworkEventTrigger1Args<>(getSimulator(),getObjectReference(), EVENTTYPE_SendBurst);
            SERVICE_Popup.get().createTextInputPopup("Enter message", "Enter the message to transmit", "Send", trigger::fireEvent);
        } else {
            String[] text = new String[]{"The transmitter is currently charging", "It will be available again in ",
                    UPUtils.secondsToTimeLongString(secondsTillReady)};
            SERVICE_Popup.get().createOKPopup("Transmitter charging", text);
        }

    }

    private void composeActionList(ActionList actionList) {
        // Nothing
    }

    private void collectInfoMap(InspectionInfoCollector collector) {
        String name;
        // Objects that also have a space suit get a fixed label instead of the core aspect's name.
        if (getObject().hasAspect(SpaceSuitAspect.class)) {
            name = "Suit Transmitter";
        } else {
            name = getCoreAspect().getNameOrNichname();
        }

        boolean ready = isReady();
        // Shows "Ready" in the base colour when no ticks remain, otherwise "Charging" in yellow.
        collector.addInfoString(name, ready ? "Ready" : "Charging", ready ? InspectorParameter.BASE_COLOR : Color.YELLOW);
        collector.addInfoFloat("Transmitter range", FIELD_MaxRange);
    }

    //*********************************************************************************************
    //* Implementation methods
    //*********************************************************************************************

    public boolean isReady() {
        return getTicksTillReady() == 0;
    }

    /**
     * The ceiling makes any partial second count as a whole one: with, say, 0.05 seconds per tick,
     * 10 remaining ticks give 0.5 seconds and report 1.
     */
    public int getSecondsTillReady() {
        int ticksTillReady = getTicksTillReady();
        if (ticksTillReady == 0)
            return 0;

        return (int)UPMath.ceil(ticksTillReady * FrameworkSettings.secondsPerTick);
    }
    /**
     * Returns the ticks until the next burst is allowed and is never negative. For example, with
     * the default 300 seconds, say 20 ticks per second, and a burst at tick 1000, the next is
     * allowed at tick 7000; at tick 6990 this returns 10, and from tick 7000 onward it returns 0.
     */
    public int getTicksTillReady(){
        int timeBetweenBursts = FIELD_TimeBetweenBursts.get();
        Long lastSentTick = FIELD_LastSentTick.get();
        long universeTick = getUniverseTick();
        if (lastSentTick == null)
            return 0;

        // The cast to long makes the multiplication run in long arithmetic before it is added to
        // the tick.
        long nextAllowedSendTick = lastSentTick + ((long) timeBetweenBursts * FrameworkSettings.ticksPerSecond);
        int ticks = (int) (nextAllowedSendTick - universeTick);
        if (ticks < 0)
            return 0;
        return ticks;
    }

    public void sendBurst(String message) {
        // Does nothing where UPUtils.isClient() is true, so the cooldown and broadcast happen only
        // on the other side.
        if (UPUtils.isClient())
            return;

        // Rejects a burst during cooldown with a user-facing error, so an event fired directly
        // cannot skip the menu's check.
        if (!isReady()) {
            throw new UserErrorException("You cannot send another transmission yet");
        }

        // The tick is recorded before the broadcast is built, so the cooldown starts from this
        // universe tick.
        FIELD_LastSentTick.set(getUniverseTick());
        float range = FIELD_MaxRange.get();
        doSendBurst(message, range);
    }

    private void doSendBurst(String message, float range) {
        UPVector location = getCoreAspect().getLocation();

        // First compose the notification to send
        var notification = new Notification();
        notification.timestamp = System.currentTimeMillis();
        notification.type = NotificationType.PING;
        var pingNotificationData = new PingNotificationData();
        List<String> messageRows = new ArrayList<>();
        // The sender name is read only when the current character is being simulated here;
        // otherwise it stays null. The caption rows are then either the name followed by the
        // message, e.g. [name, "help"], or just ["help"].
        UPAspectReference<CharacterAspect> charRef = getCurrentCharacter();
        String senderName = null;
        if (isSimulating(charRef)) {
            senderName = inReturningReadOnlyContext(charRef, CharacterAspect::getName);
            messageRows.add(senderName);
        }
        messageRows.add(message);
        pingNotificationData.caption = messageRows;
        pingNotificationData.title = "Distress Call Received";

        // Calculate the approximate location
        SectorGrid.SectorCoordinate coord = SectorGrid.createCoordinateForLocation(location);
        pingNotificationData.cellX = (long) coord.x;
        pingNotificationData.cellY = (long) coord.y;

        notification.data = pingNotificationData.toJSON();

        // Now send the notification in range of the ping
        var fowPingData = new FOWPingData();
        fowPingData.location = location;
        fowPingData.notification = notification;
        fowPingData.range = range;
        fowPingData.type = MapObjectType.PING.name();
        fowPingData.uid = getUid();
        // fowPingData also repeats the sender name and raw message alongside the serialised
        // notification.
        fowPingData.senderName = senderName;
        fowPingData.message = message;

        SERVICE_Notification.get().sendBurstTransmissionInRange(fowPingData);
    }
}
