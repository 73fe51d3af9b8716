/*
 * Switches a piece of equipment on and off and runs its sibling EquipmentModule aspects while it
 * is on. Starting sets a positive active factor, asks every module to start processing and
 * subscribes a run handler to a system event. Each run asks every module to prepare and runs their
 * executors only when none reported an error. The errors found are kept in synced list fields, and
 * the client reports them to the player. An invention can hold the equipment through a direct
 * link. It is then used continuously, or triggered once when the invention completes.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.InspectionInfoCollector;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.SingleDirectLink;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPCoreAspect;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.shared.aspects.ActiveInventionAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.PopupService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class EquipmentAspect extends UPAspect<EquipmentAspect>
{
    /**
     * Shown while the equipment is enabled, so the toggle icon shows what a click will do (turn it
     * off).
     */
    public static final String DISABLE_ICON = "images/GUI/ui2/AI-clear1.png";
    public static final String ENABLE_ICON = "images/GUI/ui2/AI-enable1.png";

    // region Event Types

    public static final NetworkEventType0Args EVENTTYPE_InputEnable = new NetworkEventType0Args();

    public static final NetworkEventType0Args EVENTTYPE_InputDisable = new NetworkEventType0Args();

    // endregion

    // region Actions

    private static final int ticksPerRun = FrameworkSettings.ticksPerSecond;

    /**
     * The icon mapper looks only at the first target. While that equipment is enabled it shows
     * DISABLE_ICON, otherwise ENABLE_ICON, with the equipment's own icon as the second image. The
     * action itself only reads the target and fires an input event. The actual start or stop
     * happens in HANDLER_Start or HANDLER_Stop.
     */
    public static final Action<H5ECommand0Args> ACTION_Toggle = ActionBuilder.withDefaultTargetSet0Args(builder -> builder.targetingProvidedObject().withCustomIconMapper((context, targets) -> {
        Iterator<UPObjectReference> iterator = targets.iterator();
        if (iterator.hasNext()) {
            UPObjectReference targetRef = iterator.next();
            return context.inReturningReadOnlyContext(targetRef, equipment -> {
                String icon = equipment.getCoreAspect().getIcon().getKey();
                EquipmentAspect aspect = equipment.getAspect(EquipmentAspect.class);
                if (aspect.isEnabled()) {
                    return new ActionIconData(DISABLE_ICON, icon, true, false);
                }
                return new ActionIconData(ENABLE_ICON, icon, false, false);
            });
        }
        // With no targets there is no equipment to read, so the enable icon is returned with no
        // second image.
        return new ActionIconData(ENABLE_ICON, null, true, false);
    }))
        .forSingleTargetDo((context, target, params) -> {
            // State is only read here. Changes go through EVENTTYPE_InputEnable or
            // EVENTTYPE_InputDisable, whose static handlers call start() or stop().
            context.inReadOnlyContext(target, obj -> {
                EquipmentAspect aspect = obj.getAspect(EquipmentAspect.class);
                if (aspect.isEnabled()) {
                    if (aspect.isUsedByInvention()) {
                        // Turning off equipment an invention is using also stops the invention, so
                        // the player confirms first. Only the yes callback fires the disable
                        // event. The no callback does nothing.
                        aspect.SERVICE_Popup.get().createYesNoPopup("Invention will be stopped",
                            Arrays.asList("This item is currently in use by an invention.",
                                "If you stop it the invention will also be stopped.",
                                "Continue?"),
                            () -> context.fireEvent(target, EVENTTYPE_InputDisable),
                            () -> {
                            });
                    } else {
                        // Enabled but not linked to an invention, so it is disabled without
                        // asking.
                        context.fireEvent(target, EVENTTYPE_InputDisable);
                    }
                } else {
                    // Fires the enable event, whose handler calls start() with factor 1. That call
                    // does nothing if the equipment is already enabled.
                    context.fireEvent(target, EVENTTYPE_InputEnable);
                }
            });
        })
        .withNameAndDescription("Toggle", "Toggles the equipment on or off")
        .build();

    // endregion

    // region Fields

    private final SimpleField<Boolean> FIELD_DefaultToOn = new SimpleField<>(
        this,
        Boolean.class,
        false,
        FieldValidators.notNull()
    );

    /**
     * When false, composeActionList adds no toggle action, so players cannot switch the equipment
     * themselves.
     */
    private final SimpleField<Boolean> FIELD_UserActivated = new SimpleField<>(
        this,
        Boolean.class,
        true,
        FieldValidators.notNull()
    );

    /**
     * True means the work is done on every scheduled run, in proportion to the ticks that have
     * passed. False means trigger mode: one unit of work per run, or one per invention completion.
     */
    private final SimpleField<Boolean> FIELD_Continuous = new SimpleField<>(
        this,
        Boolean.class,
        true,
        FieldValidators.notNull()
    );

    /**
     * Zero means off. Any positive value means on, and it scales the time given to modules in each
     * execution. For example, a factor of 0.5 on a trigger run passes 0.5 to prepareAndExecute.
     */
    private final SimpleField<Float> FIELD_ActiveFactor = new SimpleField<>(
        this,
        Float.class,
        0f,
        FieldValidators.greaterOrEqualToZero()
    );

    /**
     * Links the invention currently using this equipment. It is disconnected on every start and on
     * every stop.
     */
    private final SingleDirectLink<EquipmentAspect, ActiveInventionAspect> LINK_CurrentInvention = new SingleDirectLink<>(this);

    /**
     * Remembers whether the player had the equipment on before an invention took it, so
     * stopForInvention can switch it back on. A null value counts as off, because the check is
     * against Boolean.TRUE.
     */
    private final SimpleField<Boolean> FIELD_ActiveBeforeInvention = new SimpleField<>(
        this,
        Boolean.class
    );

    /**
     * The universe tick up to which continuous work has been done. It is set on start and on each
     * continuous run, so elapsed ticks are counted from here.
     */
    private final SimpleField<Long> FIELD_LastActiveTick = new SimpleField<>(
        this,
        Long.class,
        0L,
        FieldValidators.greaterOrEqualToZero_Long()
    );

    /**
     * Errors that stop the equipment. They are replaced by processPreparationErrors, added to by
     * addFatalError and cleared by clearErrors on every start.
     */
    private final ListField<String> FIELD_LastFatalErrors = new ListField<>(this, String.class);

    /**
     * Errors that pause runs but leave the equipment enabled. isTemporarilyStopped is true while
     * this list is not empty.
     */
    private final ListField<String> FIELD_LastTempErrors = new ListField<>(this, String.class);

    // endregion

    // region Event Handlers

    private final DynamicEventHandler0Args HANDLER_ExecuteRun = new SimpleDynamicEventHandler0Args(
        this,
        this::executeScheduledRun
    );

    /**
     * Answers the core aspect's info-collection event, filling the inspector for this object.
     */
    private final StaticEventHandler1Args<InspectionInfoCollector> HANDLER_CollectInfo = new SimpleStaticEventHandler1Args<>(
        this,
        this::collectItemInfo
    );

    // endregion

    // region Service Providers

    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forAspect(this, PopupService.class);

    /**
     * Used both for client-side reports of synced errors and for game messages when an error is
     * added directly.
     */
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);

    /**
     * Used after each client field update, so the inspector shows the new state.
     */
    private final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forAspect(
        this,
        InspectionService.class
    );

    // endregion

    // region Fields

    private final List equipmentAspects = new ArrayList<>();

    // We keep the last error states so we don't keep spamming the player with the same errors over and over
    private final SortedSet<String> reportedTempErrors = new TreeSet<>();
    /**
     * Like reportedTempErrors, these are plain sets rather than network fields. They exist per
     * instance and are emptied in onClear.
     */
    private final SortedSet<String> reportedFatalErrors = new TreeSet<>();

    // endregion

    // region Event Handlers

    private final StaticEventHandler0Args HANDLER_Start = new SimpleStaticEventHandler0Args(this, this::start);

    /**
     * Bound to EVENTTYPE_InputDisable. Its stop() returns true even when the equipment was already
     * off.
     */
    private final StaticEventHandler0Args HANDLER_Stop = new SimpleStaticEventHandler0Args(this, this::stop);

    // endregion

    public EquipmentAspect(Simulator simulator)
    {
        super(simulator);
    }

    public boolean isEnabled()
    {
        return getActiveFactor() > 0f;
    }

    public float getActiveFactor()
    {
        return FIELD_ActiveFactor.get();
    }

    /**
     * doStart subscribes and doStop unsubscribes through this one lookup, so both always refer to
     * the same event type, keyed by the number of ticks in one second.
     */
    private SystemEventType getRunSystemEvent()
    {
        return getSimulator().systemEventTypes.get(ticksPerRun);
    }

    /**
     * Errors that were synced before activation are reported once the aspect is active on the
     * client.
     */
    @Override
    protected void onActivationClient()
    {
        super.onActivationClient();

        // We want to report on the client if there are any errors after activation
        reportErrorsOnClient();
    }

    /**
     * The inspector shows a status line followed by each module's details. The flag passed to a
     * module tells it whether the equipment is enabled.
     */
    private void collectItemInfo(InspectionInfoCollector collector)
    {
        if (!isEnabled()) {
            collector.addInfoString("Status", "Disabled");

            for (EquipmentModule module : getEquipmentAspects()) {
                module.collectInfo(collector, false);
            }

            collector.addInfoString("This equipment is currently off. \r\nUse the power button at the bottom to turn it on.", Color.RED);
            return;
        }

        // Past the early return the equipment is enabled, so isRunning is true exactly when there
        // are no temporary errors.
        if (isRunning()) {
            collector.addInfoString("Status", "Running");
        } else if (isTemporarilyStopped()) {
            collector.addInfoString("Status", "Temporary Issue", Color.YELLOW);
        } else if (!getFatalErrors().isEmpty()) {
            collector.addInfoString("Status", "Fatal Error", Color.RED);
        }

        for (EquipmentModule module : getEquipmentAspects()) {
            module.collectInfo(collector, true);
        }
    }

    /**
     * Messages are only sent when the set of errors differs from the last set reported. Sorted
     * sets make order and duplicates irrelevant. For example, after ["B", "A"] has been reported,
     * an update with ["A", "B"] sends nothing. A later update with ["A"] sends the header and then
     * "A". An empty list resets memory, so the same error is reported again if it comes back.
     */
    private void reportErrorsOnClient()
    {
        // First report temporary errors
        List<String> tempErrors = getTempErrors();
        if (tempErrors.isEmpty()) {
            // Everything is fine now, clear last known state
            reportedTempErrors.clear();
        } else {
            // Report all the known errors to the player
            TreeSet<String> errorsSet = new TreeSet<>(tempErrors);
            if (!errorsSet.equals(reportedTempErrors)) {
                reportedTempErrors.clear();
                reportedTempErrors.addAll(errorsSet);

                SERVICE_Message.get().sendGameMessageOnClient("Detected fixable issues on Equipment " + getCoreAspect().getNameOrNichname() + ":",
                    getReference());
                for (String tempError : reportedTempErrors) {
                    SERVICE_Message.get().sendGameMessageOnClient(tempError, getReference());
                }
            }
        }

        // Now handle fatal errors
        List<String> fatalErrors = getFatalErrors();
        if (fatalErrors.isEmpty()) {
            // Everything is fine now, clear last known state
            reportedFatalErrors.clear();
        } else {
            // Report all the known errors to the player
            TreeSet<String> errorsSet = new TreeSet<>(fatalErrors);
            if (!errorsSet.equals(reportedFatalErrors)) {
                reportedFatalErrors.clear();
                reportedFatalErrors.addAll(errorsSet);

                SERVICE_Message.get().sendGameMessageOnClient("Detected fatal issues on Equipment " + getCoreAspect().getNameOrNichname() + ":",
                    getReference());
                for (String tempError : reportedFatalErrors) {
                    SERVICE_Message.get().sendGameMessageOnClient(tempError, getReference());
                }
            }
        }
    }

    /**
     * Both conditions are needed, because an invention link alone does not mean the equipment is
     * doing work.
     */
    public boolean isUsedByInvention()
    {
        return isEnabled() && LINK_CurrentInvention.isConnected();
    }

    /**
     * True only while enabled and linked to exactly the given invention.
     */
    public boolean isUsedByInvention(UPAspectReference<ActiveInventionAspect> inventionRef)
    {
        return isEnabled() && (inventionRef.equals(LINK_CurrentInvention.getTargetAspectRef()));
    }

    /**
     * Called when an invention completes. If this invention does not own the equipment, a disabled
     * equipment with fatal errors returns those errors, so the invention sees why it stopped. Any
     * other case gets a generic fatal error. A trigger equipment runs one execution scaled by its
     * active factor. The result is rebuilt from the error fields that this execution just updated.
     */
    public EquipmentResult executeTriggerForInventionCompletion(UPAspectReference<ActiveInventionAspect> inventionRef)
    {
        if (!isUsedByInvention(inventionRef)) {
            if (!isEnabled() && !FIELD_LastFatalErrors.get().isEmpty()) {
                return generateEquipmentResult();
            }
            EquipmentResult result = new EquipmentResult();
            result.addFatal("Equipment is not in use by this invention");
            return result;
        }

        // We don't trigger any effects if this is a continuous process
        if (isContinuous()) {
            // Continuous equipment already did its work on each scheduled run, so completion adds
            // nothing.
            return EquipmentResult.SUCCESS;
        }

        prepareAndExecute(getActiveFactor());
        return generateEquipmentResult();
    }

    /**
     * Same ownership check as executeTriggerForInventionCompletion. For continuous equipment it
     * returns the errors recorded by the last run.
     */
    public EquipmentResult getStateForInvention(UPAspectReference<ActiveInventionAspect> inventionRef)
    {
        if (!isUsedByInvention(inventionRef)) {
            if (!isEnabled() && !FIELD_LastFatalErrors.get().isEmpty()) {
                return generateEquipmentResult();
            }
            EquipmentResult result = new EquipmentResult();
            result.addFatal("Equipment is not in use by this invention");
            return result;
        }

        // If the equipment is working then it means the invention will just keep on running,
        // but if it's a trigger equipment then it doesn't matter while it's running
        if (isTrigger()) {
            return EquipmentResult.SUCCESS;
        }

        return generateEquipmentResult();
    }

    /**
     * Copies the stored lists, so later changes to the fields do not alter the returned result.
     */
    private EquipmentResult generateEquipmentResult()
    {
        // Let's compile the results
        EquipmentResult result = new EquipmentResult();

        result.fatalErrors.addAll(FIELD_LastFatalErrors.get());
        result.tempErrors.addAll(FIELD_LastTempErrors.get());

        return result;
    }

    /**
     * Links the toggle's two input events to start and stop, and the core info event to the
     * inspector output.
     */
    @Override
    protected void subscribeStaticEventHandlers()
    {
        super.subscribeStaticEventHandlers();
        subscribeStatic(EVENTTYPE_InputEnable, HANDLER_Start);
        subscribeStatic(EVENTTYPE_InputDisable, HANDLER_Stop);

        subscribeStatic(UPCoreAspect.EVENTTYPE_CollectInfoMap, HANDLER_CollectInfo);
    }

    /**
     * The module list must be filled before any run, because every start, prepare and stop step
     * walks only this cached list.
     */
    @Override
    protected void onActivation()
    {
        super.onActivation();
        // Make sure to collect the equipment aspects so we don't have to look them up every time we run
        collectEquipmentAspects();

        subscribeClient(SelectableAspect.EVENTTYPE_ComposeActionList, this::composeActionList);
    }

    /**
     * Clearing first lets repeated calls, from onActivation and onConstruction, avoid duplicate
     * entries. Modules are kept in the order the object's aspect map returns them.
     */
    private void collectEquipmentAspects()
    {
        equipmentAspects.clear();
        for (UPAspect aspect : getObject().getAspects().values()) {
            if (aspect instanceof EquipmentModule) {
                equipmentAspects.add(aspect);
            }
        }
    }

    /**
     * Adds the toggle only for user-activated equipment, targeting this object.
     */
    private void composeActionList(ActionList actionList)
    {
        if (!FIELD_UserActivated.get()) {
            return;
        }

        actionList.add(ACTION_Toggle, getObjectReference());
    }

    /**
     * Drops the cached modules and the client's memory of reported errors. A later activation
     * fills and reports them again.
     */
    @Override
    protected void onClear()
    {
        super.onClear();
        equipmentAspects.clear();
        reportedTempErrors.clear();
        reportedFatalErrors.clear();
    }

    /**
     * start() walks the cached module list, so the list is filled here before default-on equipment
     * starts.
     */
    @Override
    protected void onConstruction()
    {
        if (FIELD_DefaultToOn.get()) {
            collectEquipmentAspects();
            start();
        }
    }

    public UPAspectReference<ActiveInventionAspect> getCurrentInvention()
    {
        return LINK_CurrentInvention.getTargetAspectRef();
    }

    /**
     * Returns false on a null link. It also returns false if another invention that is still
     * simulated and working holds the equipment. A stale holder is disconnected instead. Unlike
     * start(float), this also proceeds when the equipment is already enabled, taking it over with
     * the new factor.
     */
    public boolean startForInvention(DirectLinkReference<ActiveInventionAspect> inventionLinkRef, float factor)
    {
        if (inventionLinkRef == null) {
            final String msg = "Equipment-startForInvention called with null inventionLinkRef";
            logger().error(msg, new IllegalStateException(msg));
            return false;
        }

        UPAspectReference<ActiveInventionAspect> currentInventionRef = LINK_CurrentInvention.getTargetAspectRef();

        if (currentInventionRef != null) {
            // A current invention that is still working keeps the equipment; otherwise it gets disconnected
            if (isSimulating(currentInventionRef) && inReturningReadOnlyContext(currentInventionRef, ActiveInventionAspect::isWorking)) {
                final String msg = "Equipment-startForInvention called for invention " + inventionLinkRef + " while already on use by invention " + currentInventionRef;
                logger().error(msg, new IllegalStateException(msg));
                return false;
            }
            // Disconnect from the old invention
            logger().info("Disconnecting old invention " + currentInventionRef + " using equipment " + getUid());
            LINK_CurrentInvention.disconnect();
        }

        // Recorded before doStart changes the active factor. Afterwards isEnabled would always be
        // true.
        FIELD_ActiveBeforeInvention.set(isEnabled());

        return doStart(inventionLinkRef, factor);
    }

    /**
     * Uses a factor of 1, the value also used when stopForInvention restores player-enabled
     * equipment.
     */
    public boolean start()
    {
        return start(1f);
    }

    /**
     * Returns false if the equipment is already on, so a second start does not subscribe the run
     * handler twice.
     */
    public boolean start(float factor)
    {
        if (isEnabled()) {
            return false;
        }

        return doStart(null, factor);
    }

    /**
     * A factor of zero or less is rejected, since it would leave the equipment off. Setting the
     * last active tick to now means the first continuous run counts only ticks since this start.
     * For example, a start at tick 100 and a run at tick 160 give 60 ticks. Old errors are cleared
     * before the modules try to start.
     */
    private boolean doStart(DirectLinkReference<ActiveInventionAspect> linkRef, float factor)
    {
        if (factor <= 0f) {
            final String msg = "Equipment-start called with factor <= 0: " + factor;
            logger().error(msg, new IllegalStateException(msg));
            return false;
        }

        // Disconnect the old invention before connecting the new one, if any
        LINK_CurrentInvention.disconnect();
        if (linkRef != null) {
            LINK_CurrentInvention.connect(linkRef);
        }

        FIELD_ActiveFactor.set(factor);
        FIELD_LastActiveTick.set(getUniverseTick());

        // Clear out any errors
        clearErrors();

        return doStart(factor);
    }

    /**
     * Stops even if the equipment is already off, and keeps the current errors.
     */
    public void forceStop()
    {
        doStop();
    }

    /**
     * The error is recorded and messaged before stopping, so the stopped equipment still shows the
     * reason.
     */
    public void forceStop(String message)
    {
        addFatalError(message);
        doStop();
    }

    /**
     * Only the invention currently linked may stop the equipment. If the player had it on before,
     * it is restarted with factor 1 and no invention. For example, on at 1, taken by an invention
     * at 0.5, then released, gives on at 1 again.
     */
    public boolean stopForInvention(UPAspectReference<ActiveInventionAspect> inventionRef)
    {
        if (inventionRef == null) {
            final String msg = "Equipment-stop called with null inventionRef";
            logger().error(msg, new IllegalStateException(msg));
            return false;
        }

        UPAspectReference<ActiveInventionAspect> currentInventionRef = LINK_CurrentInvention.getTargetAspectRef();
        if (!inventionRef.equals(currentInventionRef)) {
            logger().warn("Attempted to stop " + getReference() + " with invention " + inventionRef + " but the current invention is " + currentInventionRef);
            return false;
        }

        boolean success = stop();
        if (!success) {
            return false;
        }

        if (FIELD_ActiveBeforeInvention.get() == Boolean.TRUE) {
            start();
        }

        return true;
    }

    /**
     * Calling this on equipment that is already off returns true without doing anything.
     */
    public boolean stop()
    {
        if (!isEnabled()) {
            return true;
        }

        doStop();
        return true;
    }

    /**
     * If any module refuses, forceStop sets the factor back to 0 and ends processing on every
     * module, including those that had already started. The run handler is only subscribed after
     * every module has started.
     */
    private boolean doStart(float factor)
    {
        boolean success = tryStartProcessing(factor);

        if (!success) {
            forceStop();
            return false;
        }

        subscribe(getRunSystemEvent(), HANDLER_ExecuteRun);

        return true;
    }

    /**
     * Stops at the first module that returns false or throws, so later modules are never asked.
     */
    private boolean tryStartProcessing(float factor)
    {
        return VoidspacePermissionService.withInternalPermissions(this, () -> {
            List<? extends EquipmentModule> aspects = getEquipmentAspects();

            for (EquipmentModule aspect : aspects) {
                try {
                    boolean success = aspect.tryStartProcessing(factor);
                    if (!success) {
                        return false;
                    }
                } catch (Throwable ex) {
                    logger().error("Error starting processing on aspect " + aspect, ex);
                    return false;
                }
            }

            return true;
        });
    }

    /**
     * The factor goes to 0 first, so isEnabled is already false while modules end. An exception
     * from one module is logged and the remaining modules still end.
     */
    private void doStop()
    {
        FIELD_ActiveFactor.set(0f);

        List<? extends EquipmentModule> aspects = getEquipmentAspects();

        for (EquipmentModule aspect : aspects) {
            try {
                aspect.endProcessing();
            } catch (Throwable ex) {
                logger().error("Error ending processing on aspect " + aspect, ex);
            }
        }

        LINK_CurrentInvention.disconnect();

        unsubscribe(getRunSystemEvent(), HANDLER_ExecuteRun);
    }

    /**
     * True unless the equipment is enabled and has temporary errors.
     */
    public boolean isRunning()
    {
        return !isTemporarilyStopped();
    }

    /**
     * A disabled equipment is never temporarily stopped, whatever temporary errors remain stored.
     */
    public boolean isTemporarilyStopped()
    {
        return isEnabled() && !getTempErrors().isEmpty();
    }

    public List<String> getFatalErrors()
    {
        return FIELD_LastFatalErrors.get();
    }

    public List<String> getTempErrors()
    {
        return FIELD_LastTempErrors.get();
    }

    /**
     * Runs on every subscribed system event. A temporary pause leaves the equipment enabled and
     * subscribed, so the next run tries again. A fatal result stops it but keeps the errors.
     */
    private void executeScheduledRun()
    {
        VoidspacePermissionService.withInternalPermissions(this, () -> {
            boolean continuous = isContinuous();
            ProcessingState state = doExecute(continuous);

            if (state == ProcessingState.FATAL_STOPPED) {
                forceStop();
            }

            // A non-continuous equipment is stopped after every scheduled run, whatever the state,
            // unless an invention is using it.
            // If forceStop already ran, stop() finds it off and does nothing.
            if (!continuous && !isUsedByInvention()) {
                stop();
            }

        });

    }

    public boolean isContinuous()
    {
        return FIELD_Continuous.get();
    }

    public boolean isTrigger()
    {
        return !isContinuous();
    }

    /**
     * Works out how much time the modules should process, then scales it by the active factor. A
     * zero factor or a linked invention that is no longer simulated makes the run fatal.
     */
    private ProcessingState doExecute(boolean continuous)
    {
        final float activeFactor = getActiveFactor();
        if (activeFactor <= 0f) {
            return ProcessingState.FATAL_STOPPED;
        }

        UPAspectReference<ActiveInventionAspect> inventionRef = LINK_CurrentInvention.getTargetAspectRef();
        if (inventionRef != null) {
            if (!isSimulating(inventionRef)) {
                logger().error("Owner " + inventionRef + " not found in simulation - stopping");
                return ProcessingState.FATAL_STOPPED;
            }
        }

        final float effectiveTime; //total production to achieve, taking delays & stop/starts into account

        if (continuous) {
            long lastActiveTick = FIELD_LastActiveTick.get();
            long universeTick = getUniverseTick();
            // The stored tick should never be later than the current tick. If it is, the elapsed
            // count would be negative, so the run fails.
            if (lastActiveTick > universeTick) {
                logger().error("FIELD_LastActiveTick > universeTick: FIELD_LastActiveTick=" + lastActiveTick + ", universeTick=" + universeTick);
                return ProcessingState.FATAL_STOPPED;
            }

            // A second run in the same tick has no elapsed time, so it succeeds without doing any
            // work.
            if (lastActiveTick == universeTick) {
                return ProcessingState.SUCCESS;
            }
            
            // Updated before preparation, so a run that ends in errors still uses up these ticks,
            // and the next run counts only from here. For example, a last tick of 100 and a
            // current tick of 130 give 30 ticks, passed on as 30 * secondsPerTick * activeFactor.
            FIELD_LastActiveTick.set(universeTick);
            
            long ticks = universeTick - lastActiveTick;
            
            effectiveTime = ticks * FrameworkSettings.secondsPerTick;
        } else {
            // A trigger equipment held by an invention works only through
            // executeTriggerForInventionCompletion, so the scheduled run skips it.
            if (isUsedByInvention()) {
                return ProcessingState.SUCCESS;
            }

            effectiveTime = 1f;
        }
        return prepareAndExecute(effectiveTime * activeFactor);
    }

    /**
     * Executors run only when no module reported any error, fatal or temporary. Fatal takes
     * priority over temporary. Both error fields are updated first, so they show this attempt's
     * errors even when nothing runs.
     */
    private ProcessingState prepareAndExecute(float effectiveTime)
    {
        EquipmentPreparations preparations = prepareAspects(effectiveTime);

        processPreparationErrors("fatal", preparations.anyFatalErrors, preparations::collectFatalErrors, FIELD_LastFatalErrors);
        processPreparationErrors("temp", preparations.anyTempErrors, preparations::collectTempErrors, FIELD_LastTempErrors);

        if (preparations.anyFatalErrors) {
            return ProcessingState.FATAL_STOPPED;
        }
        if (preparations.anyTempErrors) {
            return ProcessingState.TEMP_PAUSED;
        }

        // If there were no errors, we'll try to run it.
        return runExecution(preparations);
    }

    /**
     * Errors are compared as sorted sets, so only a real change writes the field and logs it. When
     * there are no errors, the field is cleared only if it still holds some.
     */
    private void processPreparationErrors(String logName, boolean anyError, Callable1Args<Set<String>> retriever, ListField<String> field)
    {
        final List<String> lastErrors = field.get();
        if (anyError) {
            Set<String> errors = new TreeSet<>();
            retriever.call(errors);

            Set<String> previousErrors = new TreeSet<>(lastErrors);
            if (!errors.equals(previousErrors)) {
                logger().info("Object " + getReference() + " reports " + logName + " errors: " + errors);
                lastErrors.clear();
                lastErrors.addAll(errors);
                field.set(lastErrors);
            }
        } else if (!lastErrors.isEmpty()) {
            field.set(null);
        }
    }

    /**
     * Modules without an executor are skipped. Executors run in HashMap order, not module order.
     * The first exception records a fatal "Internal Error" and skips the rest, but executors that
     * already ran are not undone.
     */
    private ProcessingState runExecution(EquipmentPreparations preparations)
    {
        for (Map.Entry<EquipmentModule, EquipmentPreparerImpl> entry : preparations.preparers.entrySet()) {
            EquipmentExecutor executor = entry.getValue().executor;
            if (executor == null) {
                continue;
            }
            try {
                executor.execute();
            } catch (Throwable ex) {
                logger().error("Error during execution for aspect " + entry.getValue().aspect, ex);
                addFatalError("Internal Error");
                return ProcessingState.FATAL_STOPPED;
            }
        }
        return ProcessingState.SUCCESS;
    }

    /**
     * Ignores a message already present, so repeated calls neither grow the list nor send messages
     * again. Unlike reportErrorsOnClient, this uses sendGameMessage.
     */
    private void addFatalError(String msg)
    {
        UPList<String> messages = FIELD_LastFatalErrors.get();
        if (messages.contains(msg)) {
            // Already has that message
            return;
        }
        messages.add(msg);
        FIELD_LastFatalErrors.set(messages);

        SERVICE_Message.get().sendGameMessage("Detected fatal issue on Equipment " + getCoreAspect().getNameOrNichname() + ":",
            getReference());
        SERVICE_Message.get().sendGameMessage(msg, getReference());
    }

    /**
     * The same duplicate check and messaging as addFatalError, but for temporary errors. This one
     * is public.
     */
    public void addTempError(String msg)
    {
        UPList<String> messages = FIELD_LastTempErrors.get();
        if (messages.contains(msg)) {
            // Already has that message
            return;
        }
        messages.add(msg);
        FIELD_LastTempErrors.set(messages);

        SERVICE_Message.get().sendGameMessage("Detected fixable issue on Equipment " + getCoreAspect().getNameOrNichname() + ":", getReference());
        SERVICE_Message.get().sendGameMessage(msg, getReference());
    }

    /**
     * Only FATAL_STOPPED changes what executeScheduledRun does. TEMP_PAUSED leaves the equipment
     * enabled.
     */
    private enum ProcessingState
    {
        SUCCESS,
        TEMP_PAUSED,
        FATAL_STOPPED,
    }

    /**
     * This method clears the current lists of errors.
     */
    private void clearErrors()
    {
        FIELD_LastFatalErrors.set(null);
        FIELD_LastTempErrors.set(null);
    }

    /**
     * Runs each time synced fields arrive on the client, so newly changed errors are reported and
     * the inspector is refreshed.
     */
    @Override
    protected void onFieldsSetOnClient()
    {
        super.onFieldsSetOnClient();

        reportErrorsOnClient();

        // Refresh the inspector so it shows the current state
        SERVICE_Inspection.get().refreshInspector(getObjectReference());
    }

    /**
     * Every module gets its own preparer holding the same time. An exception from a module becomes
     * a fatal "Internal Error" on that module's preparer. All modules are prepared even after one
     * fails, so every error is collected.
     */
    private EquipmentPreparations prepareAspects(float time)
    {
        List<? extends EquipmentModule> aspects = getEquipmentAspects();

        EquipmentPreparations preparations = new EquipmentPreparations();

        for (EquipmentModule aspect : aspects) {
            EquipmentPreparerImpl preparer = new EquipmentPreparerImpl(time, aspect);
            preparations.preparers.put(aspect, preparer);

            try {
                aspect.prepareExecution(preparer, time);
            } catch (Throwable ex) {
                logger().error("Error preparing aspect " + aspect + " for equipment execution", ex);
                // Consider this a fatal error
                preparer.fatalError("Internal Error");
            }

            // Report any errors
            if (!preparer.fatalErrors.isEmpty()) {
                preparations.anyFatalErrors = true;
            }

            if (!preparer.tempErrors.isEmpty()) {
                preparations.anyTempErrors = true;
            }
        }
        return preparations;
    }

    /**
     * Returns the cached list through an unchecked cast. Entries are only ever added after an
     * instanceof EquipmentModule check.
     */
    private <A extends UPAspect<?> & EquipmentModule> List<A> getEquipmentAspects()
    {
        return equipmentAspects;
    }

    /**
     * Holds the results of one preparation pass. The flags are true if at least one module
     * reported an error of that kind.
     */
    private static class EquipmentPreparations
    {
        final Map<EquipmentModule, EquipmentPreparerImpl> preparers = new HashMap<>();
        boolean anyFatalErrors = false;
        boolean anyTempErrors = false;

        /**
         * Fills a set, so the same error from several modules appears only once.
         */
        void collectFatalErrors(Set<String> set)
        {
            for (EquipmentPreparerImpl preparer : preparers.values()) {
                set.addAll(preparer.fatalErrors);
            }
        }

        void collectTempErrors(Set<String> set)
        {
            for (EquipmentPreparerImpl preparer : preparers.values()) {
                set.addAll(preparer.tempErrors);
            }
        }

    }

    /**
     * Handed to each module's prepareExecution. The module records errors, or an executor to run
     * later if every module succeeds.
     */
    private static class EquipmentPreparerImpl implements EquipmentPreparer, EquipmentPreparationResult
    {

        private EquipmentPreparerImpl(float time, EquipmentModule aspect)
        {
            this.time = time;
            this.aspect = aspect;
        }

        /**
         * Stays null unless success(executor) is called, and runExecution skips modules whose
         * executor is null.
         */
        private EquipmentExecutor executor;
        private final List<String> fatalErrors = new ArrayList<>();
        private final List<String> tempErrors = new ArrayList<>();
        private final float time;
        private final EquipmentModule aspect;

        /**
         * Reports success with nothing to execute for this module.
         */
        @Override
        public EquipmentPreparationResult success()
        {
            // Since this is a fluent interface, we want to make sure the result of this call is
            // not ignored in the code using it
            return this;
        }

        private boolean isSuccessful()
        {
            return tempErrors.isEmpty() && fatalErrors.isEmpty();
        }

        /**
         * Requires that an error was recorded first, so failed() is only valid after tempError or
         * fatalError.
         */
        @Override
        public EquipmentPreparationResult failed()
        {
            Dev.check(!isSuccessful());
            return this;
        }

        /**
         * A null executor fails the check, so a recorded executor is never null.
         */
        @Override
        public EquipmentPreparationResult success(EquipmentExecutor executor)
        {
            this.executor = Dev.checkNotNull(executor);
            return this;
        }

        /**
         * Empty error strings are rejected, so every stored error has text to show the player.
         */
        @Override
        public EquipmentPreparationResult tempError(String error)
        {
            tempErrors.add(Dev.checkNotEmpty(error));
            return this;
        }

        @Override
        public EquipmentPreparationResult fatalError(String error)
        {
            fatalErrors.add(Dev.checkNotEmpty(error));
            return this;
        }

        /**
         * The time this module should process, already scaled by the active factor.
         */
        @Override
        public float getTime()
        {
            return time;
        }

    }
}
