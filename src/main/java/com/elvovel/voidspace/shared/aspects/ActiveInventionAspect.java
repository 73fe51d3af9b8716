/*
 * Runs an invention object (item or building construction, prototype or experiment) from item
 * selection to completion, destroying itself when done or cancelled. A character starts it as main
 * builder through startMain, and other characters join through startHelper. While it runs, it is
 * subscribed to a 50-tick system event whose handler, execute, turns elapsed ticks times the
 * summed point rates into consumed points, rechecks reach and linked equipment, and hands off to
 * the invention manager service once an iteration's points are reached. Progress and errors live
 * in the aspect's fields, with FIELD_State changed only through setState, together with the links
 * to main builder, helpers and equipment; stopAll is the shared teardown that releases them.
 * Further iterations are started by onInventionStepCompletion, and the aspect also contributes the
 * start and cancel actions and menu entries.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.graphics.Color;
import com.elvovel.common.shared.log.Marker;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.Ref;
import com.elvovel.gefcommon.shared.elements.Recipe;
import com.elvovel.gefcommon.shared.elements.RecipeValidator;
import com.elvovel.html5engine.client.framework.inputs.H5ECommand0Args;
import com.elvovel.html5engine.shared.ActionIconData;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.AccessDeniedException;
import com.elvovel.networking.framework.FieldValidators;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.MapLinkChangeAdapter;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.SelectionMenuBuilder;
import com.elvovel.networking.framework.VetoCollectingVerifier;
import com.elvovel.networking.framework.aspects.ActiveInventionBaseAspect;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Action;
import com.elvovel.networking.framework.types.AspectRequirement;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.DynamicEventHandler0Args;
import com.elvovel.networking.framework.types.FrameworkDestructionCauses;
import com.elvovel.networking.framework.types.GraphicComponentDefinition;
import com.elvovel.networking.framework.types.LinkReference;
import com.elvovel.networking.framework.types.ListField;
import com.elvovel.networking.framework.types.MapDirectLink;
import com.elvovel.networking.framework.types.MapField;
import com.elvovel.networking.framework.types.NetworkEventType0Args;
import com.elvovel.networking.framework.types.ObjectNotFoundException;
import com.elvovel.networking.framework.types.SimpleDynamicEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler0Args;
import com.elvovel.networking.framework.types.SimpleStaticEventHandler1Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.StaticEventHandler0Args;
import com.elvovel.networking.framework.types.StaticEventHandler1Args;
import com.elvovel.networking.framework.types.SystemEventType;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.actionbar.ActionList;
import com.elvovel.voidspace.client.inputs.ActionBuilder;
import com.elvovel.voidspace.client.inputs.TargetResolutionContext;
import com.elvovel.voidspace.shared.ActiveInventionInitData;
import com.elvovel.voidspace.shared.VoidspaceDestructionCauses;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentAspect;
import com.elvovel.voidspace.shared.aspects.equipment.EquipmentResult;
import com.elvovel.voidspace.shared.services.InventionManagerService;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;
import com.elvovel.voidspace.shared.services.building.BuildingService;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeConstructionSlotData;
import com.elvovel.vsdata.shared.RecipeData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class ActiveInventionAspect extends ActiveInventionBaseAspect<ActiveInventionAspect> {

    /**
     * Reach limit in world units for the accessibility checks; the squared companion lets those
     * checks compare against distance2 without a square root, here 200 * 200 = 40000.
     */
    public static final float MAX_ACCESS_DISTANCE = 200f;
    public static final float MAX_ACCESS_DISTANCE2 = MAX_ACCESS_DISTANCE * MAX_ACCESS_DISTANCE;

    /**
     * Shares the invention manager's log marker so the manager and every invention object log
     * under one marker.
     */
    public static final Marker MARKER_Invention = InventionManagerService.MARKER_Invention;

    // Events
    public static final NetworkEventType0Args EVENTTYPE_InputStopAll = new NetworkEventType0Args();
    /**
     * Input events handled by the static handlers registered in subscribeStaticEventHandlers:
     * stop-all runs stopAll, cancel stops and destroys the object, and character-ready moves a
     * character-waiting invention back to WORKING.
     */
    public static final NetworkEventType0Args EVENTTYPE_InputCancel = new NetworkEventType0Args();
    public static final NetworkEventType0Args EVENTTYPE_InputCharacterReady = new NetworkEventType0Args();

    // Actions
    public static Action<H5ECommand0Args> ACTION_Start = ActionBuilder.withDefaultTargetSet0Args(
            builder -> builder.targetingProvidedObject()
                    .withCustomIconMapper(ActiveInventionAspect::findStartIcon))
            .forSingleTargetDo((context, target, params) -> {
                // Does not start the invention here but asks the UI service to trigger it for the
                // target; the icon comes from findStartIcon, so it shows the invention kind and
                // turns dark gray while working.
                context.getService(InventionUIService.class).triggerStart(target);
            }).withNameAndDescription("Start Working", "")
            .build();

    /**
     * Cancel action with a fixed icon; like Start, it goes through the UI service rather than
     * calling cancel on the aspect directly.
     */
    public static Action<H5ECommand0Args> ACTION_Cancel = ActionBuilder.withDefaultTargetSet0Args(
            builder -> builder.targetingProvidedObject()
                    .withStaticIcon("images/aspect-action-icons/power-off.png"))
            .forSingleTargetDo((context, target, params) -> {
                context.getService(InventionUIService.class).triggerCancel(target);
            }).withNameAndDescription("Cancel Invention", "")
            .build();

    /**
     * Points needed for a single iteration; forceComplete and canCompleteAllIterations multiply it
     * by the number of iterations still open.
     */
    public final SimpleField<Float> FIELD_TotalPointsRequired = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());

    /**
     * Points accumulated so far; prepareAndProcessExecution stores the uncapped sum, so it can
     * exceed one iteration's requirement, and onInventionStepCompletion subtracts one iteration's
     * worth and keeps the remainder.
     */
    public final SimpleField<Float> FIELD_ConsumedPoints = new SimpleField<>(this, Float.class, 0f, FieldValidators.greaterOrEqualToZero());

    /**
     * Invention id, copied into the init data together with the action and owner id.
     */
    public final SimpleField<Long> FIELD_InventionId = new SimpleField<>(this, Long.class);
    public final SimpleField<InventionAction> FIELD_InventionAction = new SimpleField<>(this, InventionAction.class);

    public final SimpleField<String> FIELD_OwnerPublicId = new SimpleField<>(this, String.class);

    /**
     * Recipe the selected items are validated against; without a recipe validateRecipe accepts
     * anything.
     */
    public final SimpleField<RecipeData> FIELD_Recipe = new SimpleField<>(this, RecipeData.class);

    /**
     * Items chosen per recipe slot; null means not configured, so startMain refuses and buildMenu
     * offers item selection instead of starting.
     */
    public final SimpleField<RecipeConstructionData> FIELD_ConstructionData = new SimpleField<>(this, RecipeConstructionData.class);

    @Deprecated
    public final ListField<UPObjectReference> FIELD_ConstructionDataObjects = new ListField<>(this, UPObjectReference.class);

    /**
     * Base rate of the main builder; execute adds every remaining helper's rate from
     * FIELD_HelperPointRate on top of it each round.
     */
    public final SimpleField<Float> FIELD_MainBuilderPointRate = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());

    /**
     * Per-helper rates keyed by the character aspect; a helper linked without an entry here is
     * disconnected by execute with an error message.
     */
    public final MapField<UPAspectReference<CharacterAspect>, Float> FIELD_HelperPointRate = new MapField<>(this, UPAspectReference.getTypedClass(), Float.class);

    /**
     * Summed rate of the last successful round, set to 0 while equipment reports a temporary
     * pause.
     */
    public final SimpleField<Float> FIELD_LastTotalPointRate = new SimpleField<>(this, Float.class, 1f, FieldValidators.greaterThanZero());

    /**
     * One-based iteration counter compared with FIELD_TotalIterations; reaching past the total in
     * onInventionStepCompletion ends the invention.
     */
    public final SimpleField<Integer> FIELD_CurrentIteration = new SimpleField<>(this, Integer.class, 1, FieldValidators.greaterThanZero_Int());
    public final SimpleField<Integer> FIELD_TotalIterations = new SimpleField<>(this, Integer.class, 1, FieldValidators.greaterThanZero_Int());

    public final SimpleField<Boolean> FIELD_StructureSnap = new SimpleField<>(this, Boolean.class, true, FieldValidators.notNull(Boolean.class));

    /**
     * Package-visible state; change it through setState so the selection menu is rebuilt on every
     * real change.
     */
    final SimpleField<ActiveInventionState> FIELD_State = new SimpleField<>(this, ActiveInventionState.class, ActiveInventionState.IDLE);

    /**
     * Tick up to which progress was credited; null means not running, which makes execute stop,
     * and stopAll clears it.
     */
    private final SimpleField<Long> FIELD_LastActiveTick = new SimpleField<>(this, Long.class);

    /**
     * Error lists replaced by processErrors and doProcessErrors, and cleared when a main builder
     * starts and after every successful round.
     */
    public final ListField<String> FIELD_TempErrors = new ListField<>(this, String.class);
    public final ListField<String> FIELD_FatalErrors = new ListField<>(this, String.class);

    /**
     * Equipment started for this invention, keyed by recipe slot id; startEquipment creates the
     * entries via getReference(slotId) and stopEquipment disconnects them all.
     */
    public final MapDirectLink<String, ActiveInventionAspect, EquipmentAspect> LINK_ActiveEquipment = new MapDirectLink<>(this, String.class, new MapLinkChangeAdapter<String, EquipmentAspect>() {
        private boolean processingUnlink = false;

        @Override
        public void postUnlink(String key, LinkReference<EquipmentAspect> targetAspect) {
            // Guard against re-entrant unlink processing
            if (processingUnlink) return;
            // processError with fatal set runs stopAll, whose stopEquipment disconnects every
            // equipment link and so reaches postUnlink again; the flag makes those nested calls
            // return at once.
            try {
                processingUnlink = true;

                // Only a running invention with a main builder reports the lost equipment, as a
                // fatal error that stops it and sets ERROR.
                if (isWorking() && LINK_MainBuilder.isConnected()) {
                    processError("Equipment disconnected", true);
                }
            } finally {
                processingUnlink = false;
            }
        }
    });

    // =========================================
    // Event Handlers
    // =========================================

    private final StaticEventHandler0Args HANDLER_InputCancel = new SimpleStaticEventHandler0Args(this, this::cancel);
    /**
     * Static handlers stay subscribed for the aspect's lifetime, unlike HANDLER_Execute.
     */
    private final StaticEventHandler0Args HANDLER_InputStopAll = new SimpleStaticEventHandler0Args(this, this::stopAll);
    private final StaticEventHandler0Args HANDLER_InputCharacterReady = new SimpleStaticEventHandler0Args(this, this::characterReady);

    /**
     * Subscribed only while the invention runs: subscribeForExecution adds it and stopAll removes
     * it.
     */
    private final DynamicEventHandler0Args HANDLER_Execute = new SimpleDynamicEventHandler0Args(this, this::execute);

    private final StaticEventHandler1Args<ActionList> HANDLER_AddActions = new SimpleStaticEventHandler1Args<>(this, this::addActions);

    private final StaticEventHandler1Args<SelectionMenuBuilder> HANDLER_BuildMenu = new SimpleStaticEventHandler1Args<>(this, this::buildMenu);

    /**
     * Lets pickup validation veto picking up building constructions, see canBePickedUp.
     */
    private final StaticEventHandler1Args<VetoCollectingVerifier> HANDLLR_ValidatePickup = new SimpleStaticEventHandler1Args<>(this, this::validatePickup);

    // =========================================
    // Services
    // =========================================

    private final ServiceProvider<InventionManagerService> SERVICE_InventionManager = ServiceProvider.forAspect(this, InventionManagerService.class);
    /**
     * Package-visible so other classes in this package can reach the UI service.
     */
    final ServiceProvider<InventionUIService> SERVICE_InventionUI = ServiceProvider.forAspect(this, InventionUIService.class);
    private final ServiceProvider<MessageService> SERVICE_Message = ServiceProvider.forAspect(this, MessageService.class);
    private final ServiceProvider<BuildingService> SERVICE_Building = ServiceProvider.forAspect(this, BuildingService.class);
    private final ServiceProvider<VoidspacePermissionService> SERVICE_Permission = ServiceProvider.forAspect(this, VoidspacePermissionService.class);

    // =========================================
    // Misc
    // =========================================

    private final AspectRequirement<SpriteAspect> REQ_Sprite = new AspectRequirement<>(this, SpriteAspect.class);

    /**
     * Graphics component of type ActiveInventionGraphics attached to this aspect.
     */
    private final GraphicComponentDefinition<ActiveInventionGraphics> GRAPHICS = new GraphicComponentDefinition<>(this, ActiveInventionGraphics.class);

    // =========================================
    // Methods
    // =========================================

    public ActiveInventionAspect(Simulator sim) {
        super(sim);
    }

    /**
     * Builds the start icon only for exactly one target, otherwise returns null; values are
     * gathered in Ref holders because the lambda cannot assign local variables, and the colour
     * stays white unless the invention is working.
     */
    private static ActionIconData findStartIcon(TargetResolutionContext context, Collection<UPObjectReference> targets) {
        if (targets.size() != 1) return null;
        UPObjectReference targetRef = targets.iterator().next();

        Ref<String> actionIcon = new Ref<>();
        Ref<String> itemIcon = new Ref<>();
        Ref<Color> color = new Ref<>(Color.WHITE);

        // Read-only context: the icon is computed from the target's fields without changing the
        // target.
        context.inReadOnlyContext(targetRef, target -> {
            ActiveInventionAspect invention = target.getAspect(ActiveInventionAspect.class);
            InventionAction action = invention.FIELD_InventionAction.get();
            // findActionIcon throws for an action not listed; a null action makes the switch throw
            // NullPointerException.
            actionIcon.set(findActionIcon(action));

            SpriteTypeReference itemIconRef = target.getCoreAspect().getIcon();
            if (itemIconRef != null) {
                itemIcon.set(itemIconRef.getKey());
            }

            if (invention.isWorking()) {
                color.set(Color.DARK_GRAY);
            }
        });

        return new ActionIconData(actionIcon.get(), itemIcon.get(), color.get(), false);
    }

    /**
     * Maps the invention kind to its tab image; both prototype kinds share the ideas image.
     */
    private static String findActionIcon(InventionAction action) {
        switch (action) {
            case CONSTRUCT_ITEM:
                return "images/invention/tab-build-item.png";
            case CONSTRUCT_BUILDING:
                return "images/invention/tab-build-building.png";
            case PROTOTYPE_ITEM:
            case PROTOTYPE_BUILDING:
                return "images/invention/tab-ideas.png";
            case EXPERIMENT:
                return "images/invention/tab-experiments.png";
            default:
                throw new IllegalStateException("Bad invention-action: " + action);
        }
    }

    /**
     * Target resolver yielding the object as a one-element list only if it is simulated and has
     * construction data, null otherwise.
     */
    private static Collection<UPObjectReference> resolveIfConfigured(TargetResolutionContext context, UPObjectReference ref) {
        if (!context.isSimulating(ref)) return null;

        if (context.inReturningReadOnlyContext(ref, obj -> obj.getAspect(ActiveInventionAspect.class).isConfigured())) {
            return Collections.singletonList(ref);
        }

        return null;
    }

    /**
     * Mirror of resolveIfConfigured: a one-element list only for a simulated object without
     * construction data, null otherwise.
     */
    private static Collection<UPObjectReference> resolveIfNotConfigured(TargetResolutionContext context, UPObjectReference ref) {
        if (!context.isSimulating(ref)) return null;

        if (context.inReturningReadOnlyContext(ref, obj -> obj.getAspect(ActiveInventionAspect.class).isConfigured())) {
            return null;
        }

        return Collections.singletonList(ref);
    }

    /**
     * Clearing the selection makes isConfigured false, so the menu falls back to item selection.
     */
    public void resetConstructionData() {
        FIELD_ConstructionData.set(null);
    }

    /**
     * Validates against a copy the manager fills with the actual objects, leaving the stored
     * selection unchanged; recipe with no selection, a missing object or denied access all yield
     * false.
     */
    public boolean validateRecipe() {
        // No recipe means anything is alright
        RecipeData recipe = getRecipe();
        if (recipe == null) return true;

        RecipeConstructionData constructionData = FIELD_ConstructionData.get();
        if (constructionData == null) return false;

        RecipeConstructionData constructionDataCopy;
        try {
            constructionDataCopy = SERVICE_InventionManager.get().copyConstructionDataAndFillObjects(constructionData);
        } catch (ObjectNotFoundException | AccessDeniedException e) {
            return false;
        }

        return RecipeValidator.INSTANCE.validateRecipeConstruction(recipe, constructionDataCopy);
    }

    public UPAspectReference<CharacterAspect> getMainBuilder() {
        return LINK_MainBuilder.getTargetAspectRef();
    }

    public RecipeData getRecipe() {
        return FIELD_Recipe.get();
    }

    /**
     * Example: with 3 total iterations, current 2 is not last and current 3 is; a total of 1 or
     * less is last without reading the counter.
     */
    public boolean isLastIteration() {
        int totalIterations = FIELD_TotalIterations.get();

        // A single (or no) iteration is always the last one
        if (totalIterations <= 1) return true;

        int currentIteration = FIELD_CurrentIteration.get();
        return currentIteration >= totalIterations;
    }

    public InventionAction getAction() {
        return FIELD_InventionAction.get();
    }

    /**
     * Adds a veto only for building constructions; other kinds never object here.
     */
    private void validatePickup(VetoCollectingVerifier verifier) {
        if (!canBePickedUp())
            verifier.veto("Buildings can not be picked up");
    }

    public boolean canBePickedUp() {
        return FIELD_InventionAction.get() != InventionAction.CONSTRUCT_BUILDING;
    }

    public void selectConstructionData(RecipeConstructionData constructionData) {
        // The menu rebuild swaps "Select Items" for "Start Working" once a selection exists.
        FIELD_ConstructionData.set(constructionData);
        fireEvent(SelectableAspect.EVENTTYPE_RebuildMenu);
    }

    public void forceComplete() {
        // Counts the current iteration too, e.g. total 5, current 3 needs 3 iterations, so with 10
        // points each consumed becomes 30.
        int numCompletedNeeded = FIELD_TotalIterations.get() - FIELD_CurrentIteration.get() + 1;
        FIELD_ConsumedPoints.set(FIELD_TotalPointsRequired.get() * numCompletedNeeded);
    }

    private void characterReady() {
        // Ignored in every other state, so a stray ready event cannot restart a stopped or failed
        // invention.
        if (isWaitingForCharacter()) {
            setState(ActiveInventionState.WORKING);
        }
    }

    public boolean isWaitingForCharacter() {
        return (FIELD_State.get() == ActiveInventionState.SLEEP_WAITING_FOR_CHARACTER) ||
                (FIELD_State.get() == ActiveInventionState.ACTIVE_WAITING_FOR_CHARACTER);
    }

    /**
     * Advances to the next iteration after one has been completed: past the last iteration it ends
     * via processDone, otherwise it carries surplus points, revalidates items, and restarts
     * equipment and the tick subscription if the invention may continue.
     */
    public void onInventionStepCompletion() {
        logger().debug(MARKER_Invention, "onInventionStepCompletion()");

        int currentIteration = FIELD_CurrentIteration.get();
        int totalIterations = FIELD_TotalIterations.get();
        int newCurrent = currentIteration + 1;
        if (newCurrent > totalIterations) {
            processDone();
            return;
        }
        FIELD_CurrentIteration.set(newCurrent);

        float totalPointsRequired = FIELD_TotalPointsRequired.get();
        float consumedPoints = FIELD_ConsumedPoints.get();
        // Keeps the surplus of the previous round, e.g. 13 consumed with 10 required leaves 3,
        // never below 0.
        float newConsumed = UPMath.capMin(consumedPoints - totalPointsRequired, 0f);
        FIELD_ConsumedPoints.set(newConsumed);

        // Items are checked again before another round; on failure stopAll runs first, then the
        // selection is cleared and the state set to REQUIRE_SELECTION, which stopAll would
        // otherwise overwrite only for working states.
        boolean nextStepValid = validateRecipe();
        if (!nextStepValid) {
            logger().debug(MARKER_Invention, "Recipe validation failed for more iterations on " + this);
            sendMessage("Unable to continue invention - please select new items");
            stopAll();
            resetConstructionData();
            setState(ActiveInventionState.REQUIRE_SELECTION);
            return;
        }

        // If we can't run another round, let's stop
        boolean canRestart = (FIELD_State.get() == ActiveInventionState.WAIT_FOR_COMPLETION) && LINK_MainBuilder.isConnected() && (FIELD_MainBuilderPointRate.get() >= 0f);
        if (!canRestart) {
            stopAll();
            return;
        }

        // If we can't start our equipment again, let's stop
        boolean started = startEquipment();
        if (!started) {
            stopAll();
            return;
        }

        // We can run another round!
        setState(ActiveInventionState.WORKING);
        // Restarting the tick count here keeps the time spent waiting for completion from being
        // credited to the new iteration.
        FIELD_LastActiveTick.set(getUniverseTick());
        logger().debug(MARKER_Invention, "Starting next iteration of invention-object " + this + ": " + currentIteration + "/" + totalIterations);

        subscribeForExecution();
    }

    public void processDone() {
        // stopAll runs first so links, equipment and the tick subscription are released before the
        // object is destroyed.
        stopAll();
        onDone();
    }

    @Override
    public void onBeforeDestruction(DestructionCause cause) {
        // Unloading leaves everything as is; any other destruction only stops the linked equipment
        // and keeps state and builders.
        if (FrameworkDestructionCauses.isUnload(cause)) return;

        // Dont cancel the invention, but just stop the equipment
        stopEquipment();
    }

    /**
     * True once items were selected for the recipe slots, whether or not they still validate.
     */
    public boolean isConfigured() {
        return FIELD_ConstructionData.get() != null;
    }

    @Override
    protected void subscribeStaticEventHandlers() {
        // The base class subscriptions come first, then the input, menu and pickup handlers.
        super.subscribeStaticEventHandlers();

        subscribeStatic(EVENTTYPE_InputStopAll, HANDLER_InputStopAll);
        subscribeStatic(EVENTTYPE_InputCancel, HANDLER_InputCancel);
        subscribeStatic(EVENTTYPE_InputCharacterReady, HANDLER_InputCharacterReady);

        subscribeStatic(SelectableAspect.EVENTTYPE_ComposeActionList, HANDLER_AddActions);
        subscribeStatic(SelectableAspect.EVENTTYPE_BuildMenuSelected, HANDLER_BuildMenu);
        subscribeStatic(CollectorAspect.EVENTTYPE_ValidatePickup, HANDLLR_ValidatePickup);
    }

    private void addActions(ActionList actionList) {
        // Both actions are always offered; findStartIcon greys out Start while working, and the UI
        // service decides what triggering does.
        actionList.add(ACTION_Start, getObjectReference());
        actionList.add(ACTION_Cancel, getObjectReference());
    }

    /**
     * Entries depend on isConfigured: configured inventions offer Start Working, others open the
     * building construction dialog; Cancel is always present.
     */
    private void buildMenu(SelectionMenuBuilder selectionMenuBuilder) {
        if (isConfigured()) {
            selectionMenuBuilder.addItem("/Start Working", () -> SERVICE_InventionUI.get().triggerStart(getObjectReference()));
        } else {
            selectionMenuBuilder.addItem("/Select Items", () -> SERVICE_Building.get().openBuildingConstructionDialog(getObjectReference()));
        }
        selectionMenuBuilder.addItem("/Cancel Invention", () -> SERVICE_InventionUI.get().triggerCancel(getObjectReference()));
    }

    /**
     * Stops everything first so links and equipment are released, then destroys the object as
     * cancelled.
     */
    public void cancel() {
        stopAll();
        onCancel();
    }

    private void onDone() {
        logger().debug(MARKER_Invention, "InventionObject is done - destroying " + this);
        destroySelf(VoidspaceDestructionCauses.INVENTION_DONE);
    }

    private void onCancel() {
        logger().debug(MARKER_Invention, "Invention cancelled " + this);
        destroySelf(VoidspaceDestructionCauses.INVENTION_CANCELLED);
    }

    /**
     * Execution cadence: execute runs once per 50-tick system event while subscribed.
     */
    private SystemEventType getInventionEventType() {
        return EVENTTYPE_SystemEvery50Ticks;
    }

    public ActiveInventionState getState() {
        return FIELD_State.get();
    }

    /**
     * True for the four states in isWorkingState, so a waiting or temporarily failing invention
     * still counts as occupied.
     */
    public boolean isWorking() {
        ActiveInventionState state = getState();
        return isWorkingState(state);
    }

    /**
     * IDLE, ERROR, REQUIRE_SELECTION and WAIT_FOR_COMPLETION are the states outside this set.
     */
    private boolean isWorkingState(ActiveInventionState state) {
        return (state == ActiveInventionState.WORKING) ||
                (state == ActiveInventionState.SLEEP_WAITING_FOR_CHARACTER) ||
                (state == ActiveInventionState.ACTIVE_WAITING_FOR_CHARACTER) ||
                (state == ActiveInventionState.TEMP_ERROR_WAITING_FOR_CORRECTION);
    }

    /**
     * Stores the points per iteration before the checks in startMain, so the value stays set even
     * when starting fails.
     */
    public void startMain(UPAspectReference<CharacterAspect> charRef, float pointRate, float totalPoints) {
        logger().debug(MARKER_Invention, "startMain() called on " + this);

        FIELD_TotalPointsRequired.set(totalPoints);
        startMain(charRef, pointRate);
    }

    /**
     * Sends through the invention manager to the given character and always logs the text.
     */
    private void sendMessage(String msg, UPAspectReference<CharacterAspect> targetRef) {
        // Without a target character the message is only logged
        if (targetRef != null)
            SERVICE_InventionManager.get().sendMessageForInventionError(getObjectReference(), targetRef, msg);

        logger().debug(MARKER_Invention, msg);
    }

    /**
     * Addresses the main builder; with none connected the message is only logged.
     */
    private void sendMessage(String msg) {
        UPAspectReference<CharacterAspect> mainBuilderRef = LINK_MainBuilder.getTargetAspectRef();
        sendMessage(msg, mainBuilderRef);
    }

    /**
     * Snapshot of identity, display data, points per iteration, selection and recipe; the name and
     * sprite key come from the core and required sprite aspects.
     */
    public ActiveInventionInitData getInitData() {
        ActiveInventionInitData initData = new ActiveInventionInitData();

        initData.ownerPublicId = FIELD_OwnerPublicId.get();
        initData.inventionAction = FIELD_InventionAction.get();
        initData.inventionId = FIELD_InventionId.get();

        initData.name = getCoreAspect().getInfoName();
        initData.spriteTypeKey = getAspect(REQ_Sprite).getSpriteTypeKey().key;

        initData.totalPointsRequired = FIELD_TotalPointsRequired.get();

        initData.constructionData = FIELD_ConstructionData.get();
        initData.recipe = getRecipe();

        return initData;
    }

    public RecipeConstructionData getConstructionData() {
        return FIELD_ConstructionData.get();
    }

    /**
     * Measures item reach from the object's top parent and its own location.
     */
    public AccessibleResult checkItemsAccessible() {
        UPObjectReference topParentRef = getObject().getTopParentReference();
        UPVector ownLocation = getCoreAspect().getLocation();
        return checkItemsAccessible(topParentRef, ownLocation);
    }

    private boolean isAccessible(UPAspectReference<?> aspectRef) {
        if (aspectRef == null) return false;
        return isAccessible(aspectRef.getObjectReference());
    }

    /**
     * Computes the own radius on every call; execute instead uses the four-argument overload with
     * values computed once per round.
     */
    private boolean isAccessible(UPObjectReference objectRef) {
        if (objectRef == null) return false;

        UPObjectReference topParentRef = getCoreAspect().getTopParentObject();
        float radius = findRadius(topParentRef);

        return isAccessible(objectRef, getCoreAspect().getLocation(), radius, topParentRef);
    }

    /**
     * Largest collision radius of the given object, or 0 when it is not simulated or has no
     * collision aspect of any subclass.
     */
    private float findRadius(UPObjectReference ref) {
        if (!isSimulating(ref)) return 0;

        return inReturningReadOnlyContext(ref, obj -> {
            CollisionBaseAspect<?> collisionAspect = obj.getAspectForSuperclass(CollisionBaseAspect.class);
            if (collisionAspect == null) return 0f;

            return collisionAspect.getMaximumCollisionRadius();
        });
    }

    private boolean isAccessible(UPAspectReference<?> aspectRef, UPVector ownLocation, float ownRadius, UPObjectReference ownTopParentRef) {
        if (aspectRef == null) return false;
        return isAccessible(aspectRef.getObjectReference(), ownLocation, ownRadius, ownTopParentRef);
    }

    /**
     * Three tiers: same top parent always succeeds, then plain reach within 200, then reach
     * widened by both radii, e.g. radii 30 and 20 give 250 and a limit of 62500 for dist2.
     */
    private boolean isAccessible(UPObjectReference objectRef, UPVector ownLocation, float ownRadius, UPObjectReference ownTopParentRef) {
        if (!isSimulating(objectRef)) return false;

        return inReturningReadOnlyContext(objectRef, object -> {
            UPPhysicalCoreAspect coreAspect = object.getCoreAspect();

            // Trivial: They are within the same Container/Character
            if (ownTopParentRef.equals(coreAspect.getTopParentObject())) return true;

            // They are close-by
            float dist2 = ownLocation.distance2(coreAspect.getLocation());
            if (dist2 <= MAX_ACCESS_DISTANCE2) return true;

            // More expensive:
            // We check the radiuses (find max collision-radius on tops of stack) + the MAX_ACCESS_DISTANCE for actual "reach"
            float objectRadius = findRadius(coreAspect.getTopParentObject());
            float totalRadius = ownRadius + objectRadius;
            float maxDistWithRadius = MAX_ACCESS_DISTANCE + totalRadius;
            return dist2 <= maxDistWithRadius * maxDistWithRadius;
        });
    }

    /**
     * Records each unreachable slot's object by slot id; with no selection the result is empty and
     * counts as success.
     */
    private AccessibleResult checkItemsAccessible(UPObjectReference topParentRef, UPVector ownLocation) {
        AccessibleResult result = new AccessibleResult();

        RecipeConstructionData constructionData = FIELD_ConstructionData.get();
        if (constructionData == null) return result;

        float ownRadius = findRadius(topParentRef);

        for (RecipeConstructionSlotData slotData : constructionData.getSlotData()) {
            UPObjectReference itemRef = new UPObjectReference(slotData.objectUid);
            boolean accessible = isAccessible(itemRef, ownLocation, ownRadius, topParentRef);
            if (!accessible) {
                result.inaccessibleItems.put(slotData.slotId, itemRef);
            }
        }

        return result;
    }

    /**
     * Checks run in order (reach, rate, already working, already completed, other invention,
     * selection, item reach, equipment) and only then change fields, links and subscription; an
     * already-running main builder gets true back.
     */
    public boolean startMain(UPAspectReference<CharacterAspect> charRef, float pointRate) {
        if (!isAccessible(charRef)) {
            logger().debug(MARKER_Invention, "startMain(): Character can't access invention");
            sendMessage("Character can't access invention - too far away", charRef);
            return false;
        }

        if (pointRate <= 0f) {
            logger().error(MARKER_Invention, "Cannot start invention with rate <= 0f: " + pointRate);
            return false;
        }

        ActiveInventionState state = getState();
        if (isWorking()) {
            if (charRef.equals(LINK_MainBuilder.getTargetAspectRef())) {
                logger().debug(MARKER_Invention, "startMain(): Character already working on invention");
                sendMessage("Character already working on the invention", charRef);
                return true;
            } else {
                sendMessage("Somebody else is already working on the invention", charRef);
                return false;
            }
        }

        if (state == ActiveInventionState.WAIT_FOR_COMPLETION) {
            sendMessage("Invention is already completed", charRef);
            return false;
        }

        // A true result from the character's active-invention link check means the character is
        // busy elsewhere, so the start is refused.
        boolean charHasActiveInvention = inReturningContext(charRef, character -> {
            return checkAndCleanUpLink(character.LINK_ActiveInvention);
        });
        if (charHasActiveInvention) {
            logger().debug(MARKER_Invention, "startMain(): Character already working on another invention");
            sendMessage("Character already working on another invention", charRef);
            return false;
        }

        RecipeConstructionData constructionData = FIELD_ConstructionData.get();
        if (constructionData == null) {
            sendMessage("construction data is not set on invention", charRef);
            return false;
        }

        AccessibleResult accessibleResult = checkItemsAccessible();
        if (accessibleResult.failed()) {
            String report = accessibleResult.getFailedSlotReport();

            logger().info(MARKER_Invention, "Failed slots: " + report);
            sendMessage("Items were not accessible: " + report + ". You need to re-select items for the invention", charRef);
            // The selection is kept but the state demands a new one; the report lists each failed
            // slot.
            setState(ActiveInventionState.REQUIRE_SELECTION);
            return false;
        }

        boolean successfullyStarted = startEquipment();
        if (!successfullyStarted) {
            sendMessage("Failed to start equipment. You need to re-select items for the invention", charRef);
            setState(ActiveInventionState.REQUIRE_SELECTION);
            return false;
        }

        // The tick is set before WORKING so the first execute credits only time from this start
        // onwards.
        FIELD_LastActiveTick.set(getUniverseTick());
        FIELD_MainBuilderPointRate.set(pointRate);

        // Errors left over from an earlier failed run are cleared for the new start.
        FIELD_TempErrors.set(null);
        FIELD_FatalErrors.set(null);
        setState(ActiveInventionState.WORKING);

        // The builder link is connected last, after every check and equipment start succeeded, and
        // the tick subscription follows it.
        inContext(charRef, character -> LINK_MainBuilder.connect(character.LINK_ActiveInvention));
        subscribeForExecution();

        return true;
    }

    private void subscribeForExecution() {
        subscribe(getInventionEventType(), HANDLER_Execute);
    }

    /**
     * Starts each equipment the recipe asks for via a tool usage fraction, linking it under its
     * slot id; no selection counts as success, while a missing object, missing equipment aspect or
     * refused start returns false at once.
     */
    private boolean startEquipment() {
        Recipe recipe = getRecipe();
        RecipeConstructionData constructionData = FIELD_ConstructionData.get();
        if (constructionData == null) return true;

        RecipeConstructionData constructionDataWithObjects;
        try {
            constructionDataWithObjects = SERVICE_InventionManager.get().copyConstructionDataAndFillObjects(constructionData);
        } catch (ObjectNotFoundException | AccessDeniedException e) {
            return false;
        }

        // Combinations are keyed by slot id, the same key later used for the equipment link.
        Map<String, RecipeValidator.RecipeSlotCombination> combinations = RecipeValidator.INSTANCE.findRecipeSlotCombinations(recipe, constructionDataWithObjects);

        for (Map.Entry<String, RecipeValidator.RecipeSlotCombination> entry : combinations.entrySet()) {
            String slotId = entry.getKey();
            RecipeValidator.RecipeSlotCombination combination = entry.getValue();

            Float toolUsageTimeFraction = combination.recipeSlotOption.getToolUsageTimeFraction();
            if (toolUsageTimeFraction == null) continue;

            RecipeConstructionSlotData slotData = (RecipeConstructionSlotData) combination.constructionSlot;
            UPObjectReference ref = new UPObjectReference(slotData.objectUid);
            if (!isSimulating(ref)) {
                logger().error(MARKER_Invention, "Cannot start equipment " + slotData.objectUid + " because it could not be found");
                return false;
            }

            // try-with-resources closes the entered context on every return path inside the block.
            try (UPObject obj = enterContext(ref)) {
                EquipmentAspect equipmentAspect = obj.getAspect(EquipmentAspect.class);

                if (equipmentAspect == null) {
                    logger().error(MARKER_Invention, "Unable to find equipment-aspect on object " + obj +
                            " but toolUsageTimeFraction is set: " + toolUsageTimeFraction);
                    return false;
                }

                boolean success = equipmentAspect.startForInvention(LINK_ActiveEquipment.getReference(slotId), toolUsageTimeFraction);
                if (!success) {
                    logger().error(MARKER_Invention, "Error starting invention " + ref);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Fires each linked equipment's completion trigger and merges the results, stopping at the
     * first missing equipment or fatal result.
     */
    private EquipmentResult executeOneShotEquipment() {
        EquipmentResult mergedResult = new EquipmentResult();

        for (Map.Entry<String, DirectLinkReference<EquipmentAspect>> entry : LINK_ActiveEquipment.getTargets().entrySet()) {
            UPAspectReference<EquipmentAspect> equipmentRef = entry.getValue().aspectReference;
            if (!isSimulating(equipmentRef)) {
                mergedResult.addFatal("Equipment not found");
                return mergedResult;
            }

            EquipmentResult result = inReturningContext(equipmentRef, equipment -> equipment.executeTriggerForInventionCompletion(getReference()));

            mergedResult.merge(result);
            if (result.isFatalError()) return mergedResult;
        }

        return mergedResult;
    }

    /**
     * Same loop as executeOneShotEquipment but only queries each equipment's state for this
     * invention.
     */
    private EquipmentResult checkEquipment() {
        EquipmentResult mergedResult = new EquipmentResult();

        for (Map.Entry<String, DirectLinkReference<EquipmentAspect>> entry : LINK_ActiveEquipment.getTargets().entrySet()) {
            UPAspectReference<EquipmentAspect> equipmentRef = entry.getValue().aspectReference;
            if (!isSimulating(equipmentRef)) {
                mergedResult.addFatal("Equipment not found");
                return mergedResult;
            }

            EquipmentResult result = inReturningContext(equipmentRef, equipment -> equipment.getStateForInvention(getReference()));

            mergedResult.merge(result);
            if (result.isFatalError()) return mergedResult;
        }

        return mergedResult;
    }

    /**
     * Equipment no longer simulated is skipped, yet every link is disconnected afterwards
     * regardless.
     */
    private void stopEquipment() {
        for (Map.Entry<String, DirectLinkReference<EquipmentAspect>> entry : LINK_ActiveEquipment.getTargets().entrySet()) {
            UPAspectReference<EquipmentAspect> equipmentRef = entry.getValue().aspectReference;
            if (!isSimulating(equipmentRef)) continue;

            inContext(equipmentRef, equipment -> {
                equipment.stopForInvention(getReference());
            });
        }
        LINK_ActiveEquipment.disconnectAll();
    }

    public boolean startHelper(UPAspectReference<CharacterAspect> charRef) {
        return startHelper(charRef, 1f);
    }

    /**
     * Joins a character as helper of a running invention; the main builder cannot also help, and a
     * character already on an invention gets true only when it is this invention.
     */
    public boolean startHelper(UPAspectReference<CharacterAspect> charRef, float pointRate) {
        if (!isAccessible(charRef)) return false;
        if (pointRate <= 0f) {
            logger().error(MARKER_Invention, "Cannot start helping with invention with rate <= 0f: " + pointRate);
            return false;
        }

        if (!isWorking()) {
            sendMessage("Cannot start helping with inactive invention", charRef);
            return false;
        }

        if (charRef.equals(LINK_MainBuilder.getTargetAspectRef())) {
            sendMessage("Cannot start helping with invention where character is the main builder", charRef);
            return false;
        }

        UPAspectReference<ActiveInventionBaseAspect> charActiveInvention = inReturningReadOnlyContext(charRef, character -> {
            return character.LINK_ActiveInvention.getTargetAspectRef();
        });
        if (charActiveInvention != null) {
            sendMessage("Cannot start helping with invention while already working on an invention", charRef);
            return getReference().equals(charActiveInvention);
        }

        // Connecting from the character's side registers it in LINK_Helpers.
        inReturningContext(charRef, character -> character.LINK_ActiveInvention.connect(LINK_Helpers));

        // The map is read, changed and written back so the field records the new rate.
        Map<UPAspectReference<CharacterAspect>, Float> map = FIELD_HelperPointRate.get();
        map.put(charRef, pointRate);
        FIELD_HelperPointRate.set(map);

        return true;
    }

    /**
     * The main builder leaving stops the whole invention; a helper leaving only removes that
     * helper's link.
     */
    public void stop(UPAspectReference<CharacterAspect> charRef) {
        if (!isSimulating(charRef)) return;

        if (charRef.equals(LINK_MainBuilder.getTargetAspectRef())) {
            stopAll();
            return;
        }

        inContext(charRef, character -> {
            LINK_Helpers.disconnect(character.LINK_ActiveInvention);
        });
    }

    /**
     * Does nothing when both sets are empty; otherwise both lists are replaced where they differ,
     * and fatal errors take precedence, stopping the invention with ERROR, while temp errors only
     * set TEMP_ERROR_WAITING_FOR_CORRECTION.
     */
    public void processErrors(SortedSet<String> tempErrors, SortedSet<String> fatalErrors) {
        boolean hasTempErrors = !tempErrors.isEmpty();
        boolean hasFatalErrors = !fatalErrors.isEmpty();
        boolean hasAnyErrors = hasTempErrors || hasFatalErrors;

        if (!hasAnyErrors) return;

        setListIfDifferent(FIELD_TempErrors, tempErrors);
        setListIfDifferent(FIELD_FatalErrors, fatalErrors);

        if (hasFatalErrors) {
            handleFatalError();
        } else {
            handleTempError();
        }
    }

    /**
     * Merges the new messages into the existing list through a TreeSet, so the stored list is
     * sorted and free of duplicates.
     */
    private void doProcessErrors(Collection<String> messages, boolean fatal) {
        ListField<String> field;
        if (fatal) {
            field = FIELD_FatalErrors;
        } else {
            field = FIELD_TempErrors;
        }

        Set<String> currentErrors = new TreeSet<>(field.get());
        currentErrors.addAll(messages);

        if (fatal) {
            handleFatalError();
        } else {
            handleTempError();
        }

        field.set(new ArrayList<>(currentErrors));
    }

    private void handleFatalError() {
        // Stopping first sets a working state to IDLE, which is then replaced by ERROR.
        stopAll();
        setState(ActiveInventionState.ERROR);
    }

    private void handleTempError() {
        // The invention stays subscribed and counts as working; execute keeps trying each round.
        setState(ActiveInventionState.TEMP_ERROR_WAITING_FOR_CORRECTION);
    }

    public void processTempError(String message) {
        processError(message, false);
    }

    public void processFatalError(String message) {
        processError(message, true);
    }

    public void processError(String message, boolean fatal) {
        // A null message is replaced by a generic text before recording.
        Set<String> messages = Collections.singleton(Dev.withDefault(message, "Unexpected error"));
        doProcessErrors(messages, fatal);
    }

    /**
     * Common teardown: builder and helper links, state, tick, equipment and the execute
     * subscription are all released here.
     */
    private void stopAll() {
        LINK_MainBuilder.disconnect();
        LINK_Helpers.disconnectAll();

        ActiveInventionState state = FIELD_State.get();
        // All working states, including the waiting ones, fall back to IDLE. ERROR,
        // REQUIRE_SELECTION and WAIT_FOR_COMPLETION states survive a stop.
        if (isWorkingState(state)) {
            setState(ActiveInventionState.IDLE);
        }
        // A null tick makes any later execute stop immediately.
        FIELD_LastActiveTick.set(null);

        stopEquipment();

        unsubscribe(getInventionEventType(), HANDLER_Execute);

        // Special case -> experiments are cancelled whenever they stop
        if (FIELD_InventionAction.get() == InventionAction.EXPERIMENT) {
            onCancel();
        }
    }

    /**
     * Note: This method is only being executed, when the invention-object is subscribed to the invention-execution-event
     */
    private void execute() {
        // Runs one progress round: validates state, tick and builder, drops helpers out of reach,
        // sums the rates and hands the points to prepareAndProcessExecution.
        ActiveInventionState state = FIELD_State.get();

        // Don't do anything while in these states. We will need to wait for outside input to progress
        if ((state == ActiveInventionState.SLEEP_WAITING_FOR_CHARACTER)
                || (state == ActiveInventionState.WAIT_FOR_COMPLETION)) {
            return;
        }

        // Any other non-working state ends the subscription via stopAll.
        if (!isWorkingState(state)) {
            logger().debug(MARKER_Invention, "Stopping execute() because the state is not WORKING: " + getState());
            stopAll();
            return;
        }

        Long lastActiveTick = FIELD_LastActiveTick.get();
        if (lastActiveTick == null) {
            logger().debug(MARKER_Invention, "Stopping execute() because the lastActiveTick == null");
            stopAll();
            return;
        }

        // Elapsed ticks since the last credited tick; zero or negative returns without changes,
        // e.g. a second call in the same tick.
        int tickDiff = (int) (getUniverseTick() - lastActiveTick);
        if (tickDiff <= 0) return;

        if (!LINK_MainBuilder.isConnected()) {
            logger().debug(MARKER_Invention, "Stopping execute() because no mainBuilder is connected");
            stopAll();
            return;
        }

        // Own position and radius are computed once and reused for the builder and every helper
        // this round.
        UPObjectReference topParentRef = getCoreAspect().getTopParentObject();
        UPVector ownLocation = getCoreAspect().getLocation();
        float ownRadius = findRadius(topParentRef);
        UPAspectReference<CharacterAspect> mainBuilderRef = LINK_MainBuilder.getTargetAspectRef();

        if (!isAccessible(mainBuilderRef, ownLocation, ownRadius, topParentRef)) {
            sendMessage("Can no longer work on invention - too far away");
            stopAll();
            return;
        }

        PermissionKeySet mainBuilderPermissions = SERVICE_Permission.get().calculatePermissionKeySet(mainBuilderRef);

        // The point and equipment work of this round runs with the main builder's permission keys.
        withPermissions(mainBuilderPermissions, () -> {
            float pointRate = FIELD_MainBuilderPointRate.get();

            // Check if helpers are still ok for us
            List<DirectLinkReference<CharacterAspect>> linksToDisconnect = new ArrayList<>();
            // Each helper is checked against this round's values and then against fresh ones; only
            // the second failure messages the helper, and a missing rate entry also removes it.
            for (DirectLinkReference<CharacterAspect> targetLinkRef : LINK_Helpers.getTargets()) {
                UPAspectReference<CharacterAspect> targetCharRef = targetLinkRef.getAspectReference();

                if (!isAccessible(targetCharRef, ownLocation, ownRadius, topParentRef)) {
                    linksToDisconnect.add(targetLinkRef);
                    continue;
                }

                if (!isAccessible(targetCharRef)) {
                    sendMessage("Can no longer help with invention - too far away", targetCharRef);
                    linksToDisconnect.add(targetLinkRef);
                    continue;
                }

                Float helperPointRate = FIELD_HelperPointRate.get().get(targetCharRef);
                if (helperPointRate == null) {
                    sendMessage("Error helping on invention", targetCharRef);
                    linksToDisconnect.add(targetLinkRef);
                    continue;
                }

                // Example: main rate 1 with helpers at 0.5 and 1 gives 2.5 points per second.
                pointRate += helperPointRate;
            }
            // Disconnects happen after the loop so LINK_Helpers is not changed while its targets
            // are iterated.
            for (DirectLinkReference<CharacterAspect> linkRef : linksToDisconnect) {
                LINK_Helpers.disconnect(linkRef);
            }

            prepareAndProcessExecution(tickDiff, pointRate, topParentRef, ownLocation);
        });
    }

    /**
     * Splits this round's points at the iteration boundary, e.g. 8 of 10 consumed plus 5 new gives
     * 13, so 2 points go to the equipment, 3 overflow, and this is the final execution.
     */
    private void prepareAndProcessExecution(int tickDiff, float pointRate, UPObjectReference topParentRef, UPVector ownLocation) {
        float secondsDiff = tickDiff * FrameworkSettings.secondsPerTick;
        float totalPointsRequired = FIELD_TotalPointsRequired.get();
        float currentPoints = FIELD_ConsumedPoints.get();

        // Do the point calculation
        float pointsToExecute;
        float overflowPoints;
        boolean finalExecution;
        float newPoints = secondsDiff * pointRate;
        float newCurrentPoints = currentPoints + newPoints;
        if (newCurrentPoints < totalPointsRequired) {
            overflowPoints = 0f;
            finalExecution = false;
            pointsToExecute = newPoints;
        } else {
            overflowPoints = newCurrentPoints - totalPointsRequired;
            finalExecution = true;
            pointsToExecute = totalPointsRequired - currentPoints;
        }

        EquipmentResult result = processExecution(pointsToExecute, totalPointsRequired, finalExecution, topParentRef, ownLocation);
        // Success stores the uncapped sum (13 in the example), clears errors, returns to WORKING
        // and on the final round finishes the iteration.
        if (result.isSuccessful()) {
            FIELD_FatalErrors.set(null);
            FIELD_TempErrors.set(null);

            FIELD_ConsumedPoints.set(newCurrentPoints);
            FIELD_LastTotalPointRate.set(pointRate);
            FIELD_LastActiveTick.set(getUniverseTick());

            setState(ActiveInventionState.WORKING);

            if (finalExecution) {
                finishInvention(overflowPoints);
            }

        } else if (result.isTempPaused()) {
            // The tick still advances, so the paused time is never credited later.
            FIELD_LastTotalPointRate.set(0f);
            FIELD_LastActiveTick.set(getUniverseTick());

            // Only temp errors are passed on, leading to TEMP_ERROR_WAITING_FOR_CORRECTION.
            processErrors(result.tempErrors, Dev.emptySortedSet());

        } else if (result.isFatalError()) {
            // Both sets go on, so processErrors stops the invention and sets ERROR.
            processErrors(result.tempErrors, result.fatalErrors);

        } else {
            // Any result outside success, temporary pause and fatal error is rejected.
            throw new IllegalStateException("Unexpected execution-result: " + result);
        }
    }

    /**
     * Compares as sets, so order alone never counts as a change; the field's own list is refilled
     * and set back only on a difference.
     */
    private void setListIfDifferent(ListField<String> field, SortedSet<String> newErrors) {
        List<String> errors = field.get();

        Set<String> existingErrorsSet = new TreeSet<>(errors);
        if (!existingErrorsSet.equals(newErrors)) {
            errors.clear();
            errors.addAll(newErrors);

            field.set(errors);
        }
    }

    /**
     * Equipment errors end the round; the final round additionally fires the completion triggers,
     * and other rounds succeed without them.
     */
    private EquipmentResult processExecution(float points, float totalPoints, boolean finalExecution, UPObjectReference topParentRef, UPVector ownLocation) {
        // Check invention equipment
        EquipmentResult equipmentResult = checkEquipment();
        if (equipmentResult.hasAnyErrors()) return equipmentResult;

        if (finalExecution) {
            return executeOneShotEquipment();
        }

        return EquipmentResult.SUCCESS;
    }

    /**
     * In ACTIVE_WAITING_FOR_CHARACTER it only switches to sleeping once enough points cover every
     * remaining iteration; from WORKING it validates items and asks the manager to finish; all
     * other states return.
     */
    private void finishInvention(float pointsLeft) {
        if (FIELD_State.get() == ActiveInventionState.ACTIVE_WAITING_FOR_CHARACTER) {
            if (canCompleteAllIterations()) {
                setupSleepWaitingForCharacter();
            }
            return;
        } else if (FIELD_State.get() != ActiveInventionState.WORKING) return;

        boolean recipeValid = validateRecipe();
        if (!recipeValid) {
            processFatalError("THe items do not match the recipe");
            return;
        }

        try {
            // A missing character parks the invention: sleeping if the points already cover every
            // remaining iteration, otherwise active waiting, so points keep accumulating.
            SERVICE_InventionManager.get().finishInvention(this);
        } catch (CharacterNotPresentException e) {
            if (canCompleteAllIterations()) {
                // Enough points for all remaining iterations: sleep until the character is back
                setupSleepWaitingForCharacter();
            } else {
                setState(ActiveInventionState.ACTIVE_WAITING_FOR_CHARACTER);
            }
            return;
        } catch (ObjectNotFoundException e) {
            // A missing object is recorded as a fatal error.
            processFatalError(e.getMessage());
            return;
        } catch (Exception ex) {
            logger().error(MARKER_Invention, "Error finishing invention " + this, ex);
            // Other failures are logged and recorded as fatal, using the exception text when
            // present.
            processFatalError(Dev.withDefault(ex.getMessage(), "Unexpected error: " + ex));
            return;
        }

        // execute idles in this state until onInventionStepCompletion starts another iteration or
        // the invention ends.
        setState(ActiveInventionState.WAIT_FOR_COMPLETION);
    }

    private void setupSleepWaitingForCharacter() {
        // Sleeping stops the equipment, while execute returns early until the character is ready
        // again.
        setState(ActiveInventionState.SLEEP_WAITING_FOR_CHARACTER);

        // We sleep and equipment waits
        stopEquipment();
    }

    public void setState(ActiveInventionState newState) {
        // Logging and the menu rebuild happen only when the value actually changes.
        boolean wasChanged = FIELD_State.setIfDifferent(newState);
        if (wasChanged) {
            logger().debug(MARKER_Invention, "Setting invention state to " + newState + " on " + this);
            fireEvent(SelectableAspect.EVENTTYPE_RebuildMenu);
        }
    }

    /**
     * Strict comparison: total 3, current 2 leaves 2 iterations of 10 points, so consumed must
     * exceed 20; exactly 20 is not enough.
     */
    private boolean canCompleteAllIterations() {
        int totalIterations = FIELD_TotalIterations.get();
        int currentIteration = FIELD_CurrentIteration.get();

        int iterationsToComplete = totalIterations - currentIteration + 1;

        float totalRequired = FIELD_TotalPointsRequired.get();
        float consumed = FIELD_ConsumedPoints.get();
        return consumed > (iterationsToComplete * totalRequired);
    }

    /**
     * Non-static inner class so the report can look up item names through this aspect's contexts.
     */
    private class AccessibleResult {
        final Map<String, UPObjectReference> inaccessibleItems = new HashMap<>();

        public boolean successful() {
            return inaccessibleItems.isEmpty();
        }

        public boolean failed() {
            return !successful();
        }

        /**
         * Produces entries such as "Slot a: with item X is out of range, ", each ending in a comma
         * and space, including the last.
         */
        public String getFailedSlotReport() {
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, UPObjectReference> entry : inaccessibleItems.entrySet()) {
                sb.append("Slot ").append(entry.getKey()).append(":");

                UPObjectReference itemRef = entry.getValue();
                if (isSimulating(itemRef)) {
                    String name = inReturningReadOnlyContext(itemRef, item -> {
                        return item.getCoreAspect().getNameOrNichname();
                    });
                    sb.append(" with item ").append(name).append(" is out of range");
                } else {
                    sb.append(" item not found");
                }

                sb.append(", ");
            }

            return sb.toString();
        }
    }
}
