/*
 * Client-side controller for the invention system. It turns server data (recipes, ideas, skills,
 * knowledge) and the local character's active invention object into the contents of a tabbed
 * invention dialog and a floating progress bar. It turns the player's choices back into start
 * packets or into pause and cancel network events. Several entry points return at once on the
 * server, and most UI work waits for onSimulatorInitialization, which creates the progress bar and
 * sets the initialized flag that clear resets. The character's invention is tracked through
 * onCharacterFieldUpdate and doTick, which drive both progress bars from a shared start timestamp.
 * Recipe screens are matched against a merged snapshot of every inventory, equipment slot and
 * nearby object the controlled body can reach, and the inner dialog class sends its button presses
 * back into the service.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.hooks.Hooks;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.common.shared.util.ResourcesConfig;
import com.elvovel.common.shared.util.Strings;
import com.elvovel.database.framework.shared.IdeaCategoryData;
import com.elvovel.database.framework.shared.KnowledgeData;
import com.elvovel.database.framework.shared.KnowledgeDefData;
import com.elvovel.database.framework.shared.commands.simple.InventionResult;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.gamecomponents.client.GCUtils;
import com.elvovel.gamecomponents.client.dialogs.GCInventoryData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCIdeaCategoryData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCIdeasData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCInventionSystemDialog;
import com.elvovel.gamecomponents.client.dialogs.invention.GCKnowledgeData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCKnowledgeDefData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCRecipeData;
import com.elvovel.gamecomponents.client.dialogs.invention.GCSkillsData;
import com.elvovel.gamecomponents.client.dialogs.inventory.GCItemInspector;
import com.elvovel.gamecomponents.client.dialogs.inventory.Rarity;
import com.elvovel.gamecomponents.client.elements.actionbar.GCActionProgressBar;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.gefcommon.shared.elements.GameAspect;
import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.MatchType;
import com.elvovel.gefcommon.shared.elements.RecipeValidator;
import com.elvovel.html5engine.client.framework.H5EDelayedFadeOutBehaviour;
import com.elvovel.html5engine.client.framework.H5EDestroySelfBehaviour;
import com.elvovel.html5engine.client.framework.H5EEaseBehaviour;
import com.elvovel.html5engine.client.framework.H5EIcon;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.CollisionBaseAspect;
import com.elvovel.networking.framework.aspects.SlotAspect;
import com.elvovel.networking.framework.aspects.StackableBaseAspect;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.communication.Packet;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ColliderTypeService;
import com.elvovel.networking.framework.services.InventionUIBaseService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.ChildLinkReference;
import com.elvovel.networking.framework.types.DistanceSortableValue;
import com.elvovel.networking.framework.types.NetworkEventTrigger0Args;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.GCSkillDialog;
import com.elvovel.voidspace.client.gui.SkillInventoryItemLike;
import com.elvovel.voidspace.client.gui.VoidspaceInventoryItem;
import com.elvovel.voidspace.client.services.ClientCommandService;
import com.elvovel.voidspace.shared.ActiveInventionInitData;
import com.elvovel.voidspace.shared.VoidspacePermissions;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.ActiveInventionAspect;
import com.elvovel.voidspace.shared.aspects.ActiveInventionState;
import com.elvovel.voidspace.shared.aspects.InventoryStorageAspect;
import com.elvovel.voidspace.shared.aspects.SecuritySystemSlotAspect;
import com.elvovel.voidspace.shared.aspects.SpaceSuitAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.commands.ClientCommandDeleteSkillRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandIdeasResponse;
import com.elvovel.voidspace.shared.communication.packets.InventionResultPacket;
import com.elvovel.voidspace.shared.communication.packets.InventionStartPacket;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.communication.packets.PlannedBuildingsPacket;
import com.elvovel.voidspace.shared.services.building.BuildingService;
import com.elvovel.voidspace.shared.services.building.PlannedBuildingData;
import com.elvovel.voidspace.shared.services.quests.QuestService;
import com.elvovel.vsdata.shared.BuildQueueEntry;
import com.elvovel.vsdata.shared.DistributedFieldConfigurationData;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.RarityValue;
import com.elvovel.vsdata.shared.RecipeCategoryData;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeConstructionSlotData;
import com.elvovel.vsdata.shared.RecipeData;
import com.elvovel.vsdata.shared.RecipeSlotData;
import com.elvovel.vsdata.shared.RecipeSlotType;
import com.elvovel.vsdata.shared.SkillData;
import com.elvovel.vsdata.shared.UserFieldDistributionConfigurationData;
import com.elvovel.vsdata.shared.UserFieldUpgradeConfigurationData;
import com.elvovel.vsdata.shared.UserFieldValueConfigurationData;
import com.elvovel.vsdata.shared.VoidspaceSkillType;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InventionUIService extends InventionUIBaseService implements ClearableService, SimulatorInitializationAwareService, TickAwareService {

    /**
     * Filter handed to InventoryService.getInventoryData in getInventoryData below. It answers
     * true for any object that carries no ActiveInventionAspect and false for invention objects.
     */
    private static final ReturningCallable1Args<Boolean,UPObject> PREDICATE = obj -> !obj.hasAspect(ActiveInventionAspect.class);

    public static final String COMMAND_TYPE_BUILD = "build";
    /**
     * Base reach in world units for the nearby-objects listing. loadNearbyObjects queries this
     * radius, then admits an object only if its distance is within this value plus both objects'
     * maximum collision radii.
     */
    public static final float INVENTION_SERVICE_RADIUS = 200;
    /**
     * Milliseconds per second. Point totals divided by a per-second rate are multiplied by it to
     * get the millisecond values the progress bars use, and remaining milliseconds are divided by
     * it to get whole seconds for the countdown text.
     */
    private static final int MS = 1000;
    private static final String SOUND_OPEN_DIALOG = ResourcesConfig.getAudioUrl("sfx/ui/UI_invention_system.ogg");
    private static final String SOUND_NEW_DISCOVERY = ResourcesConfig.getAudioUrl("sfx/ui/ui_research_complete.ogg");
    public static final String UNKNOWN_ICON_KEY = "images/icons/unknown-icon-2.png";
    /**
     * Seconds the first icon of a fly-in animation takes to reach its target. Experiment results
     * add 0.075 s for each further icon so that several icons arrive one after another.
     */
    public static final float BASE_ICON_FLY_TIME = 0.25f;
    /**
     * Target edge length in pixels for flying icons. Each sprite's scale is this value divided by
     * its own width and height, so a 70-pixel icon ends at scale 0.5.
     */
    public static final float BASE_ICON_INTENDED_SIZE = 35f;

    /**
     * Sibling services are reached through providers and fetched with get() at the point of use
     * rather than held directly as fields.
     */
    private final ServiceProvider<InventoryService> SERVICE_Inventory = ServiceProvider.forService(this, InventoryService.class);
    private final ServiceProvider<EquipmentService> SERVICE_Equipment = ServiceProvider.forService(this, EquipmentService.class);
    private final ServiceProvider<InspectionService> SERVICE_Inspection = ServiceProvider.forService(this, InspectionService.class);
    private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forService(this, PopupService.class);
    private final ServiceProvider<ColliderTypeService> SERVICE_ColliderType = ServiceProvider.forService(this, ColliderTypeService.class);
    private final ServiceProvider<SoundEffectService> SERVICE_Sound = ServiceProvider.forService(this, SoundEffectService.class);
    private final ServiceProvider<QuestService> SERVICE_Quest = ServiceProvider.forService(this, QuestService.class);
    private final ServiceProvider<BuildingService> SERVICE_Building = ServiceProvider.forService(this, BuildingService.class);
    private final ServiceProvider<SkillCustomizationService> SERVICE_SkillCustomization = ServiceProvider.forService(this, SkillCustomizationService.class);

    /**
     * Written only in onCharacterFieldUpdate and nulled by onInventionRemoved and clear. doTick,
     * the progress bars, pauseCurrentJob, getCurrentOrLastRecipe and the confirmation popup all
     * key off whether it is set and still simulated.
     */
    private UPAspectReference<ActiveInventionAspect> currentCharacterInventionRef; // Invention Object which is assigned to the current character
    /**
     * Set in openSelectionDialogForRecipe so that a later startInvention names this object as
     * existingInvention. The openRecipeFor... paths clear it first, so a recipe picked from a tab
     * names no existing invention.
     */
    private UPAspectReference<ActiveInventionAspect> currentSelectionInventionRef; // Invention Object which was used for UI selection logic
    private VoidspaceGraphicsEngine engine;
    private VoidspaceInventionDialog inventionDialog;
    private GCItemInspector<Void, VoidspaceInventoryItem> inspector;
    private GCSkillDialog skillDialog;
    private GCActionProgressBar progressBar;
    private UPObjectReference lastControlObject;
    /**
     * Wall-clock time in milliseconds at which the current progress would have been zero. doTick
     * shows now minus this value, so whenever the invention reports progress it is shifted back by
     * the time already consumed.
     */
    private long progressBarStartMs;
    /**
     * Skills from the last items-tab load, keyed by skill id. openInventionDialogItemsTab clears
     * and refills it, and the build, delete, upgrade and info handlers read it and return without
     * action for ids that are not present.
     */
    private final Map<Long, SkillData> skillMap = new HashMap<>();
    /**
     * Prototype game objects per idea id and per skill id, which storageVolumeCheck uses to read
     * the produced item's volume and stack quantity. Entries are added on each tab load and
     * replaced when an id repeats.
     */
    private final Map<Long, UPGameObject> ideaInventionObjects = new HashMap<>();
    private final Map<Long, UPGameObject> skillInventionObjects = new HashMap<>();
    /**
     * Idea id to design-only flag. A TRUE entry makes storageVolumeCheck pass for that idea
     * without looking at volume, while a missing or false entry falls through to the volume check.
     */
    private final Map<Long, Boolean> designOnlyItems = new HashMap<>();
    /**
     * Names from the most recent ideas and items tab loads, rebuilt from scratch on each load.
     * hasIdea and hasSkill answer from them, so both return false until the matching tab has
     * loaded once. skillNames holds short names, which doRemoveSkillFromUI removes by value.
     */
    private final List<String> ideaNames = new ArrayList<>();
    private final List<String> skillNames = new ArrayList<>();
    /**
     * Snapshot of the recipe most recently built for the UI. buildRecipeForUI writes these three
     * fields, refreshDialog uses them to regenerate the recipe tab when an inventory changes, and
     * checkUserFieldValues and startInvention validate against lastRecipeData's configurations.
     */
    private RecipeData lastRecipeData = null;
    private GCRecipeData.RecipeMode lastRecipeMode = null;
    private Long lastReferenceId = null;
    /**
     * User-entered field values and distributions from the last start attempt, kept in insertion
     * order. startInvention rewrites them, and buildRecipeForUI and resetInventionDialog clear the
     * values. refreshDialog passes the values back in, so a rebuilt recipe tab keeps what the
     * player typed.
     */
    private final Map<String, String> lastUserFieldValues = new LinkedHashMap<>();
    private final Map<String, Double> lastUserFieldDistributions = new LinkedHashMap<>();
    /**
     * Recipe most recently shown in the recipe tab. getCurrentOrLastRecipe returns it when no
     * non-experiment character invention is running. It is dropped when the recipe is started and
     * when the skill it refers to is deleted.
     */
    private GCRecipeData blankRecipeData = null;
    /**
     * Repetitions used when an experiment is started from an item button. The experiments tab
     * supplies its own count instead.
     */
    private static final int DEFAULT_EXPERIMENT_COUNT = 500;
    /**
     * True between a successful client-side onSimulatorInitialization and clear. While it is
     * false, the dialog cannot be opened and the progress-bar setters do nothing, because
     * progressBar and engine may be null.
     */
    private boolean initialized = false;
    private final VoidspaceSimulator simulator;

    public InventionUIService(Simulator simulator) {
        super(simulator);
        // Kept as the concrete subtype so that the local character, the control object, the
        // graphics engine and the game client are reachable later without casts.
        this.simulator = (VoidspaceSimulator) simulator;

        // Any change of the locally controlled object closes the dialog and the item inspector,
        // because the inventory lists they show were built for the previous body.
        Hooks.subscribe(simulator.HOOK_LocalControlObjectChanged, (Callable1Args<UPObjectReference>) ref -> {
            closeInventionDialog();
        });
    }

    @Override
    public void onSimulatorInitialization() {
        // The UI exists only on the client. The server runs the same service but never builds a
        // progress bar or a dialog.
        if (UPUtils.isServer()) return;

        logger().info("Initializing invention service...");
        // A non-null engine means initialization already ran and clear has not reset it, so a
        // second call keeps the existing progress bar.
        if (engine != null) {
            logger().warn("Invention service already initialized!");
            return;
        }

        engine = Dev.checkNotNull(simulator.getGraphicsEngine());

        // One floating progress bar is created per initialization and then reused. Its left button
        // reopens the running invention's recipe and hides the bar, and its right button pauses
        // the job and dismisses the bar.
        progressBar = new GCActionProgressBar(engine.getUILayer(), "Open", "Stop") {
            @Override
            public void onLeftBtnPressed() {
                openCurrentRecipeInInventionDialog();
                hide();
            }

            @Override
            public void onRightBtnPressed() {
                pauseCurrentJob();
                dismiss();
            }

            @Override
            public void onMaximumReached() {
            }
        };
        engine.getUILayer().addActorToTop(progressBar);
        progressBar.positionProportionally(0.5f, PROGRESS_BAR_PROP_Y);
        // showProgressBar recomputes the proportional position every time the bar is shown, so
        // this explicit Y offset only holds until the first show.
        progressBar.setY(-250);
        progressBar.setMovable(false);
        GCUtils.preventSchematicWindowClosingFor(progressBar);

        Tutorials.registerCheckerObject("service:invention", this);

        // Set last, after the progress bar exists, because every method gated on this flag
        // dereferences progressBar.
        initialized = true;
    }

    /**
     * Uses the character's own invention rather than the last selected one, so the Open button
     * shows the running job even after another recipe was browsed.
     */
    private void openCurrentRecipeInInventionDialog() {
        openSelectionDialog(currentCharacterInventionRef);
    }

    private static final float PROGRESS_BAR_PROP_Y = 0.15f;

    /**
     * Updates from invention objects other than the character's current one are ignored.
     */
    public void onInventionUpdate(UPAspectReference<ActiveInventionAspect> ref) {
        if (ref.equals(currentCharacterInventionRef))
            updateFromInvention(ref);
    }

    @SuppressWarnings("WeakerAccess")
    public void triggerStart(UPObjectReference reference) {
        // An invention that is already configured is resumed by a start packet that only names the
        // existing object. An unconfigured one needs the player to pick inputs first, so the
        // selection dialog is opened for it instead.
        var inventionRef = getAspect(reference, ActiveInventionAspect.class);
        boolean configured = inReturningReadOnlyContext(inventionRef, ActiveInventionAspect::isConfigured);
        if (configured) {
            InventionStartPacket packet = new InventionStartPacket();
            packet.existingInvention = reference;
            sendPacket(packet);
        } else {
            openSelectionDialog(inventionRef);
        }
    }

    /**
     * Convenience overload that resolves the object's ActiveInventionAspect before delegating.
     */
    public void openSelectionDialog(UPObjectReference inventionRef) {
        openSelectionDialog(getAspect(inventionRef, ActiveInventionAspect.class));
    }

    /**
     * Builds a UI for the given invention object and shows it in the invention dialog.
     * If the invention has no recipe yet, the recipe is requested from the server first.
     *
     * @param inventionRef The invention object to open.
     */
    public void openSelectionDialog(UPAspectReference<ActiveInventionAspect> inventionRef) {
        // The init data decides the path. Experiments jump straight to the experiments tab, and a
        // known recipe is shown at once. A missing recipe is fetched asynchronously with
        // CMD_GetRecipe, after which the same display code runs.
        ActiveInventionInitData initData = inReturningReadOnlyContext(inventionRef, ActiveInventionAspect::getInitData);
        if (initData.recipe != null) {
            if (initData.inventionAction == InventionAction.EXPERIMENT) {
                openInventionDialog(false);
                // An experiment is built with exactly one construction slot (see
                // beginExperimentOn), so slot 0 names the item being experimented on and is
                // preselected in the tab.
                UPObjectReference selectedObjectRef = new UPObjectReference(initData.constructionData.slotData.get(0).objectUid);
                inventionDialog.loadDataForExperimentsTab(selectedObjectRef);
            } else {
                openSelectionDialogForRecipe(inventionRef, initData, initData.recipe);
            }
        } else {
            // The success callback runs when the server answers. On failure an error is only
            // logged and no dialog content changes.
            getCommandService().execute(SimpleCommands.CMD_GetRecipe, initData.inventionAction, initData.inventionId,
                    (RecipeData recipeData) -> openSelectionDialogForRecipe(inventionRef, initData, recipeData),
                    ex -> logger().error("Error loading recipe for " + initData, ex));
        }
    }

    private void openSelectionDialogForRecipe(UPAspectReference<ActiveInventionAspect> inventionRef, ActiveInventionInitData initData, RecipeData recipeData) {
        // Show invention dialog
        openInventionDialog(false);
        // openInventionDialog returns without creating the dialog when the service is
        // uninitialized or no object is locally controlled.
        if (inventionDialog == null)
            return; // Dialog could not be set up

        GCRecipeData recipe;
        // When the invention already carries construction data, its slot choices and user field
        // values pre-fill the generated recipe. Otherwise an empty construction is used.
        if (initData.constructionData != null)
            recipe = buildRecipeForUI(recipeData, toRecipeMode(initData.inventionAction), initData.inventionId, initData.constructionData);
        else
            recipe = buildRecipeForUI(recipeData, toRecipeMode(initData.inventionAction), initData.inventionId);
        // Remembered so that startInvention names this object as the existing invention instead of
        // leaving that field unset.
        currentSelectionInventionRef = inventionRef;
        inventionDialog.openItemRecipeTab(recipe);
    }

    public void processPlannedBuildings(List<PlannedBuildingData> plannedBuildings){

        PlannedBuildingsPacket packet = new PlannedBuildingsPacket();
        // Copied into a new list so the packet does not share the caller's list.
        packet.plannedBuildings = new ArrayList<>(plannedBuildings);

        sendPacket(packet);
    }

    private GCRecipeData.RecipeMode toRecipeMode(InventionAction inventionAction) {
        // Prototype and skill-upgrade actions both map to ITEM_IDEA, so the mapping is not
        // one-to-one. EXPERIMENT and any other unlisted action throw, so callers must handle
        // experiments before calling this.
        return switch (inventionAction) {
            case PROTOTYPE_BUILDING -> GCRecipeData.RecipeMode.STRUCTURE_IDEA;
            case CONSTRUCT_BUILDING -> GCRecipeData.RecipeMode.STRUCTURE_SKILL;
            case PROTOTYPE_ITEM, UPGRADE_SKILL -> GCRecipeData.RecipeMode.ITEM_IDEA;
            case CONSTRUCT_ITEM -> GCRecipeData.RecipeMode.ITEM_SKILL;
            default -> throw new IllegalStateException("Unexpected action: " + inventionAction);
        };
    }

    @SuppressWarnings("WeakerAccess")
    public void triggerPause(UPObjectReference reference) {
        // Pause and cancel are sent as network events fired on the invention object itself rather
        // than as packets. The event type selects stop-all or cancel.
        NetworkEventTrigger0Args evt = new NetworkEventTrigger0Args(getServiceSimulator(), reference, ActiveInventionAspect.EVENTTYPE_InputStopAll);
        evt.fireEvent();
    }

    @SuppressWarnings("WeakerAccess")
    public void triggerCancel(UPObjectReference reference) {
        NetworkEventTrigger0Args evt = new NetworkEventTrigger0Args(getServiceSimulator(), reference, ActiveInventionAspect.EVENTTYPE_InputCancel);
        evt.fireEvent();
    }

    @SuppressWarnings("unused")
    public void onItemBeginExperimentButtonPressed(UPObjectReference itemReference) {
        // Wrapped in the confirmation so that a running invention is paused first, with the
        // player's consent. The count is DEFAULT_EXPERIMENT_COUNT, which is 500 repetitions.
        withInventionConfirmation(() -> beginExperimentOn(itemReference, DEFAULT_EXPERIMENT_COUNT));
    }

    private UPAspectReference<ActiveInventionAspect> getCharacterInvention() {
        return currentCharacterInventionRef;
    }

    @Override
    public void onCharacterFieldUpdate(UPAspectReference<CharacterAspect> charRef) {
        // Only the local character matters. Updates for other characters, and a null reference,
        // are ignored.
        if (charRef == null || !charRef.equals(simulator.getLocalCharacterAspect()))
            return;

        UPAspectReference<ActiveInventionAspect> characterInventionRef = getInventionRef(charRef);

        // Fast exit if aspect is the same
        if (Objects.equals(currentCharacterInventionRef, characterInventionRef))
            return;

        // The field is nulled before the old invention is torn down, and then set to the new
        // reference. onStartedInvention runs only when the new object is currently simulated.
        UPAspectReference<ActiveInventionAspect> oldInventionRef = currentCharacterInventionRef;
        currentCharacterInventionRef = null;

        if (oldInventionRef != null)
            onStoppedInvention(oldInventionRef);

        currentCharacterInventionRef = characterInventionRef;

        if (isSimulating(characterInventionRef))
            onStartedInvention(characterInventionRef);
    }

    /**
     * Called once game data is loaded. If the local character and its linked invention are both
     * simulated, character state is synced through onCharacterFieldUpdate, and an invention that
     * is waiting for its character is told the character is ready.
     */
    public void onGameInitializationDone() {
        if (UPUtils.isServer()) return;

        if (!isSimulating(simulator.getLocalCharacter())) return;

        UPAspectReference<ActiveInventionAspect> characterInventionRef = getInventionRef(simulator.getLocalCharacterAspect());
        if (!isSimulating(characterInventionRef)) return;

        onCharacterFieldUpdate(simulator.getLocalCharacterAspect());
        boolean waitingForCharacter = inReturningReadOnlyContext(characterInventionRef, ActiveInventionAspect::isWaitingForCharacter);
        if (waitingForCharacter) {
            // The ready event is posted with Gdx.app.postRunnable, so it fires on a later pass of
            // the application loop rather than inside this call.
            Gdx.app.postRunnable(() -> {
                NetworkEventTrigger0Args evt = new NetworkEventTrigger0Args(simulator, characterInventionRef.getObjectReference(), ActiveInventionAspect.EVENTTYPE_InputCharacterReady);
                evt.fireEvent();
            });
        }
    }

    private void updateFromInvention(UPAspectReference<ActiveInventionAspect> inventionRef) {
        // Maps the invention state to the UI. Waiting and working states refresh the progress bar,
        // and error and idle hide it. REQUIRE_SELECTION reopens the recipe selection so the player
        // can supply new inputs, and any other state changes nothing.
        ActiveInventionState state = inReturningReadOnlyContext(inventionRef, ActiveInventionAspect::getState);

        switch (state) {
            case SLEEP_WAITING_FOR_CHARACTER:
            case ACTIVE_WAITING_FOR_CHARACTER:
            case WAIT_FOR_COMPLETION:
            case WORKING:
                updateProgressBar(inventionRef);
                break;
            case ERROR:
            case IDLE:
                hideProgressBar();
                break;
            case REQUIRE_SELECTION:
                openSelectionDialog(inventionRef);
                break;
        }
    }

    private void updateProgressBar(UPAspectReference<ActiveInventionAspect> inventionRef) {
        if (progressBar == null) return;
        // Reads the point fields inside a read-only context and converts them to milliseconds,
        // treating the last rate as points per second.
        inReadOnlyContext(inventionRef, invention -> {
            float total = invention.FIELD_TotalPointsRequired.get().floatValue();
            float consumed = invention.FIELD_ConsumedPoints.get().floatValue();
            float lastRate = invention.FIELD_LastTotalPointRate.get().floatValue();

            // Without a rate the duration is undefined, so nothing is updated. This also avoids
            // dividing by zero.
            if (lastRate == 0) return;

            // Example: 120 total points at a rate of 2 gives 60000 ms. 30 consumed points give
            // 15000 ms, which is capped at the total so the bar never overshoots.
            int totalMs = (int)((total / lastRate) * MS);
            int progressMs = UPMath.capMax((int)((consumed / lastRate) * MS), totalMs);
            if (inventionDialog != null) {
                inventionDialog.showEmbeddedProgressBar();
                inventionDialog.setProgressBarProgress(progressMs);
            }

            // setProgressBarTitle resets progressBarStartMs to now and sets both maxima, so the
            // start time is recomputed after it. With the numbers above the start becomes now
            // minus 15000, and doTick continues counting from 15000.
            setProgressBarTitle(invention.getObject().getCoreAspect().getNameOrNichname(), totalMs);
            progressBar.setProgress(progressMs);
            // The standalone bar is shown only while the dialog is closed, because the dialog
            // carries its own embedded copy.
            if(inventionDialog == null || !inventionDialog.isOpen())
                showProgressBar();
            progressBarStartMs = System.currentTimeMillis() - progressMs;
        });
    }

    private UPAspectReference<ActiveInventionAspect> getInventionRef(UPAspectReference<CharacterAspect> charRef) {
        // The link target is typed as a generic aspect reference, hence the raw cast to the
        // invention aspect type.
        return (UPAspectReference) inReturningReadOnlyContext(charRef, character -> character.LINK_ActiveInvention.getTargetAspectRef());
    }

    public boolean inventionDialogInitialized() {
        return inventionDialog != null;
    }

    @Override
    public void clear() {
        if (UPUtils.isServer()) return;

        // The dialog is closed but its instance is kept. The inspector, the skill dialog and the
        // progress bar are closed and dropped.
        if (inventionDialog != null) inventionDialog.close();
        if (inspector != null) {
            inspector.close();
            inspector = null;
        }
        closeSkillDialog();

        if (progressBar != null) {
            progressBar.dismiss();
            progressBar = null;
        }

        if (skillMap != null) skillMap.clear();

        currentCharacterInventionRef = null;
        clearCurrentInvention();
        // Resetting initialized and engine lets a later onSimulatorInitialization build the UI
        // again instead of stopping at its already-initialized guard.
        initialized = false;
        engine = null;
    }

    private void clearCurrentInvention() {
        currentSelectionInventionRef = null;
    }

    @Override
    public void doTick() {
        // Acts only on an initialized client with a tracked character invention.
        if (UPUtils.isServer() || !initialized || currentCharacterInventionRef == null) return;

        // An invention object that is no longer simulated is treated as removed, and the UI tied
        // to it is reset.
        if (!isSimulating(currentCharacterInventionRef)) {
            onInventionRemoved();
            return;
        }

        long now = System.currentTimeMillis();
        // Progress is the wall-clock time since progressBarStartMs, so the bars advance smoothly
        // between server updates. Example: a start 20000 ms ago shows 20000 of a 60000 maximum.
        int progress = (int)(now - progressBarStartMs);

        if (progressBar != null && progressBar.isVisible()){
            progressBar.setProgress(progress);
        }

        if (inventionDialog != null && inventionDialog.isOpen()) {
            // The embedded bar and the repeat counter are refreshed only while the dialog is open.
            inventionDialog.setProgressBarProgress(progress);
            updateInventionRepeats();
        }
    }

    /**
     * Resets everything tied to the character's invention: the tracked reference, the start time,
     * the standalone bar, the embedded bar and the fixed-repeats text.
     */
    private void onInventionRemoved() {
        logger().info("Invention Object removed");
        currentCharacterInventionRef = null;
        progressBarStartMs = 0;
        hideProgressBar();
        clearCancelAndProgress();
        if (inventionDialog != null)
            inventionDialog.clearFixedRepeats();
    }

    @SuppressWarnings("WeakerAccess")
    public void setProgressBarTitle(String caption, long durationMs) {
        if (UPUtils.isServer() || !initialized) return;

        // A new title restarts the elapsed-time clock at zero. Callers with partial progress must
        // adjust progressBarStartMs afterwards, as updateProgressBar does.
        progressBarStartMs = System.currentTimeMillis();

        progressBar.positionProportionally(0.5f, PROGRESS_BAR_PROP_Y);

        progressBar.setCaption(caption);
        // Negative durations are clamped to 0 before being used as the maximum of both bars.
        if (durationMs < 0) durationMs = 0;
        progressBar.setMaximum((int)durationMs);
        if (inventionDialog != null) inventionDialog.setProgressBarMaximum((int)durationMs);
    }

    @SuppressWarnings("WeakerAccess")
    public void setProgressBarSubtitle(UPObjectReference objectReference) {
        inReadOnlyContext(objectReference, object -> {
            GameObject<String> gameObject = TypeAccessHelper.asGameObject(object);
            setProgressBarSubtitle(gameObject.getItemClass());
        });
    }

    @SuppressWarnings("WeakerAccess")
    public void setProgressBarSubtitle(RecipeConstructionData constructionData) {
    }

    public void setProgressBarSubtitle(String subtitle) {
        progressBar.setSubtitle(subtitle);
    }

    /**
     * Sets a one-shot flag on the dialog. It has no effect before the dialog exists.
     */
    public void omitClearingRecipeTabOnInventionDialogOnce() {
        if (!inventionDialogInitialized()) return;
        inventionDialog.omitClearingRecipeTabOnce = true;
    }

    private void onStartedInvention(UPAspectReference<ActiveInventionAspect> inventionRef) {
        updateFromInvention(inventionRef);
    }

    private void onStoppedInvention(UPAspectReference<ActiveInventionAspect> inventionRef) {
        onInventionRemoved();
    }

    public void openInventionDialog() {
        openInventionDialog(true);
    }

    /**
     * When the dialog is not already open, reload selects between open and openWithoutReload. The
     * selection and recipe paths pass false.
     */
    public void openInventionDialog(boolean reload) {
        if(!initialized)
            return;

        // A visible standalone bar means a job is running. The bar is hidden and its maximum and
        // progress are copied into the embedded bar, and the dialog's close handler shows the
        // standalone bar again.
        boolean showProgressBar = progressBar.isVisible();
        if (showProgressBar)
            hideProgressBar();

        boolean success = setupInventionDialog();
        if( !success )
            return;

        inventionDialog.setProgressBarMaximum((int)progressBar.getMaximum());
        inventionDialog.setProgressBarProgress((int)progressBar.getProgress());
        if (showProgressBar) {
            inventionDialog.showEmbeddedProgressBar();
            updateInventionRepeats();
        }
        // A dialog that is already open stays where it is. Only a newly opened dialog is centred.
        if (!inventionDialog.isOpen()) {
            if (reload) {
                inventionDialog.open();
            } else {
                inventionDialog.openWithoutReload();
            }
            inventionDialog.positionProportionally(0.5f, 0.5f);
        }
    }

    /**
     * Shows the iteration counter of the running invention, for example "3 /10" for the third of
     * ten repeats.
     */
    private void updateInventionRepeats() {
        if (inventionDialog == null || !isSimulating(currentCharacterInventionRef))
            return;
        inReadOnlyContext(currentCharacterInventionRef, invention -> {
            Integer currentIt = invention.FIELD_CurrentIteration.get();
            Integer totalIt = invention.FIELD_TotalIterations.get();
            inventionDialog.setFixedRepeats(currentIt + " /" + totalIt);
        });
    }

    public void openInventionDialogFromToolbar() {
        openInventionDialog();
    }
    
    /**
     * Drops the dialog instance and the remembered user field values, then builds a new dialog
     * without opening it.
     */
    public void resetInventionDialog(){
        inventionDialog = null;
        lastUserFieldValues.clear();
        setupInventionDialog();
    }

    /**
     * Creates the dialog lazily on first use and reports whether it can be used. It fails when the
     * service is uninitialized or no object is locally controlled, and in that case
     * inventionDialog may stay null.
     */
    private boolean setupInventionDialog() {
        if (!initialized)
            return false;
        UPObjectReference controlObject = simulator.getLocalControlledObject();
        if (controlObject == null) {
            logger().warn("There is no local control object");
            return false;
        }
        if (inventionDialog == null) {
            inventionDialog = new VoidspaceInventionDialog(engine.getUILayer());
            inventionDialog.setProgressBarMaximum((int)progressBar.getMaximum());
        }
        return true;
    }

    public void closeInventionDialog() {
        if (inventionDialog != null) inventionDialog.close();
        if (inspector != null) {
            inspector.close();
            inspector = null;
        }
    }

    /**
     * Only an open dialog that shows the recipe tab or the experiments tab is refreshed. A null
     * inventoryRef means refresh regardless of which inventory changed.
     */
    public void refreshDialog(UPAspectReference<InventoryStorageAspect> inventoryRef){
        if (inventionDialog == null || !inventionDialog.isOpen() || (!inventionDialog.isRecipeTab() && !inventionDialog.isExperimentsTab())) {
            return;
        }
        if (inventionDialog.isRecipeTab()) {
            List<VoidspaceInventoryData> inventories = loadInventory();
            // Changes to inventories the controlled body cannot reach are ignored.
            if (!containsInventory(inventories, inventoryRef))
                return;
            // Without a recipe built yet, there is nothing to regenerate.
            if(lastReferenceId == null){
                return;
            }
            // Rebuilt from the last recipe and from the user field values of the last start
            // attempt, so the player's entries survive the refresh. Slot candidates come from the
            // freshly merged inventory.
            GCRecipeData recipe = generateGcRecipeData(lastRecipeData, lastRecipeMode, lastReferenceId, mergeInventoryData(inventories), lastUserFieldValues);
            inventionDialog.updateRecipeTab(recipe);
        } else if (inventionDialog.isExperimentsTab()) {
            List<VoidspaceInventoryData> inventories = loadInventory();
            if (!containsInventory(inventories, inventoryRef))
                return;
            inventionDialog.updateExperimentsTab(transformToGcInventoryData(inventories));
        }
    }
    
    /**
     * Returns true when inventoryRef is null or equals the inventory reference of any listed
     * entry. An empty list with a non-null reference gives false.
     */
    private boolean containsInventory(List<VoidspaceInventoryData> list, UPAspectReference<InventoryStorageAspect> inventoryRef) {
        if (inventoryRef == null)
            return true;
        for (VoidspaceInventoryData inventoryData : list) {
            if (inventoryRef.equals(inventoryData.getInventoryRef()))
                return true;
        }
        return false;
    }

    public void openInventionDialogKnowledgeTab(List<KnowledgeData> knowledgeData) {
        openInventionDialog();
        updateInventionDialogKnowledgeTab(knowledgeData);
    }

    public void updateInventionDialogKnowledgeTab(List<KnowledgeData> knowledgeData) {
        // The player's knowledge entries are copied first, and then the category definitions are
        // fetched. The tab opens in the success callback, and also on error with empty
        // definitions, so the player still sees their experience values.
        GCKnowledgeData displayData = GCKnowledgeData.createNew();
        for (KnowledgeData knowledgeDataItem : knowledgeData) {
            displayData.add(knowledgeDataItem.name, (int)knowledgeDataItem.experience, knowledgeDataItem.parentKey);
        }
        GCKnowledgeDefData defData = GCKnowledgeDefData.createNew();
        getCommandService().execute(SimpleCommands.CMD_KnowledgeDefGet,
                response -> {
                    for (KnowledgeDefData.KnowledgeDefDataItem i : response.children) {
                        getTreeInfo(i, defData);
                    }
                    inventionDialog.openKnowledgeTab(displayData, defData);
                },
                error -> {
                    simulator.getGameClient().showSystemMessage("ERROR: Failed to load knowledge category data");
                    inventionDialog.openKnowledgeTab(displayData, defData);
                });
    }
    
    
    public void openInventionDialogIdeasTab(ClientCommandIdeasResponse response) {
        openInventionDialogIdeasTab(response.ideaData);
    }

    /**
     * ideaNames is rebuilt, but ideaInventionObjects and designOnlyItems are only added to, so
     * entries for ideas absent from this response stay in those maps.
     */
    public void openInventionDialogIdeasTab(List<IdeaData> ideaData) {
        openInventionDialog();
        GCIdeasData displayData = GCIdeasData.createNew();
        ideaNames.clear();
        for (IdeaData ideaDataItem : ideaData) {
            String icon = UNKNOWN_ICON_KEY; // <-- Default icon when there's none
            if (!Strings.isEmpty(ideaDataItem.icon))
                icon = ideaDataItem.icon;
            // Idea entries in this tab all get the placeholder description.
            String description = "<None>";
            // A missing creation time is passed as 0.
            displayData.add(ideaDataItem.id, ideaDataItem.name, description, icon, ideaDataItem.parentCategoryId,
                    ideaDataItem.createdAt == null ? 0L : ideaDataItem.createdAt, ideaDataItem.baseTimeToRunSecs);
            ideaNames.add(ideaDataItem.name);
        }
        for (IdeaData ideaDataItem : ideaData) {
            ideaInventionObjects.put(ideaDataItem.id, ideaDataItem.gameObject);
            designOnlyItems.put(ideaDataItem.id, ideaDataItem.designOnly);
        }
        GCIdeaCategoryData categoryData = GCIdeaCategoryData.createNew();
        // The ideas tab uses the same item idea category tree as the items tab. It opens once the
        // categories arrive, or with an empty tree on error.
        getCommandService().execute(SimpleCommands.CMD_ConstructItemIdeaCategoryGet,
                response -> {
                    for (IdeaCategoryData.IdeaCategoryDataItem i : response.children) {
                        getTreeInfo(i, categoryData);
                    }
                    inventionDialog.openIdeasTab(displayData, categoryData);
                },
                error -> {
                    simulator.getGameClient().showSystemMessage("ERROR: Failed to load idea category data");
                    inventionDialog.openIdeasTab(displayData, categoryData);
                });
        Tutorials.update();
    }

    public void openInventionDialogItemsTab(List<SkillData> skillData) {
        openInventionDialog();
        GCSkillsData displayData = GCSkillsData.createNew();
        // skillMap and skillNames are reset so that deleted skills disappear.
        // skillInventionObjects keeps older entries until doRemoveSkillFromUI removes them.
        skillMap.clear();
        skillNames.clear();
        for (SkillData skillDataItem : skillData) {
            String icon = UNKNOWN_ICON_KEY; // <-- Default icon when there's none
            if (!Strings.isEmpty(skillDataItem.icon))
                icon = skillDataItem.icon;
            // Unlike ideas, skills show their own description when it is non-empty.
            String description = "<None>";
            if (!Strings.isEmpty(skillDataItem.description))
                description = skillDataItem.description;
            // Wrapped here only to compute the rarity colour shown for the skill.
            SkillInventoryItemLike itemLike = new SkillInventoryItemLike(skillDataItem);
            displayData.add(skillDataItem.id, skillDataItem.ideaId, skillDataItem.name, description, icon, skillDataItem.parentCategoryId,
                    skillDataItem.baseTimeToRunSecs.longValue(), itemLike.getRarityColor());
            skillMap.put(skillDataItem.id, skillDataItem);
            skillInventionObjects.put(skillDataItem.id, skillDataItem.gameObject);
            skillNames.add(skillDataItem.getShortName());
        }
        GCIdeaCategoryData categoryData = GCIdeaCategoryData.createNew();
        getCommandService().execute(SimpleCommands.CMD_ConstructItemIdeaCategoryGet,
                response -> {
                    for (IdeaCategoryData.IdeaCategoryDataItem i : response.children) {
                        getTreeInfo(i, categoryData);
                    }
                    inventionDialog.openItemsTab(displayData, categoryData);
                },
                error -> {
                    simulator.getGameClient().showSystemMessage("ERROR: Failed to load item category data");
                    inventionDialog.openItemsTab(displayData, categoryData);
                });
        Tutorials.update();
    }

    /**
     * The reload helpers do nothing unless the dialog is open.
     */
    public void reloadInventionDialogIdeasTab() {
        if (!inventionDialogIsOpen()) return;
        inventionDialog.reloadIdeasTab();
    }
    
    public void reloadInventionDialogExperimentsTab() {
        if (!inventionDialogIsOpen()) return;
        inventionDialog.reloadExperimentsTab();
    }
    
    public void reloadInventionDialogItemsTab() {
        if (!inventionDialogIsOpen()) return;
        inventionDialog.reloadItemsTab();
    }

    public void reloadInventionDialogBuildingsTab() {
        if (!inventionDialogIsOpen()) return;
        inventionDialog.reloadItemsTab();
    }

    /**
     * The three openRecipeFor... methods share one pattern. Each ensures the dialog exists,
     * forgets any selected invention object, builds the recipe in the given mode and shows it.
     * openRecipeForSkillUpgrade uses the idea's recipe in ITEM_IDEA mode and tags it with the
     * skill id, which startInvention turns into improvementSkillId.
     */
    public void openRecipeForIdea(long ideaId, RecipeData recipeData) {
        setupInventionDialog();
        clearCurrentInvention();
        GCRecipeData recipe = buildRecipeForUI(recipeData, GCRecipeData.RecipeMode.ITEM_IDEA, ideaId);
        inventionDialog.openItemRecipeTab(recipe);
    }

    public void openRecipeForSkillUpgrade(long ideaId, long skillId, RecipeData recipeData) {
        setupInventionDialog();
        clearCurrentInvention();
        GCRecipeData recipe = buildRecipeForUI(recipeData, GCRecipeData.RecipeMode.ITEM_IDEA, ideaId);
        recipe.setSkillId(skillId);
        inventionDialog.openItemRecipeTab(recipe);

    }

    public void openRecipeForItemSkill(long skillId, RecipeData recipeData) {
        setupInventionDialog();
        clearCurrentInvention();
        GCRecipeData recipe = buildRecipeForUI(recipeData, GCRecipeData.RecipeMode.ITEM_SKILL, skillId);
        inventionDialog.openItemRecipeTab(recipe);
    }

    /**
     * Reloads knowledge only when that tab is current, so results that arrive while another tab is
     * shown do not switch tabs.
     */
    public void updateKnowledgeTab(){
        if (!this.inventionDialogInitialized()) return;
        if(this.inventionDialog.isKnowledgeTab()){
            this.inventionDialog.loadDataForKnowledgeTab();
        }
    }

    private GCRecipeData buildRecipeForUI(RecipeData recipeData, GCRecipeData.RecipeMode recipeMode, long referenceId) {
        return buildRecipeForUI(recipeData, recipeMode, referenceId, new RecipeConstructionData());
    }
    
    /**
     * Records the recipe, mode and id for refreshDialog and for validation, and clears the
     * remembered user field values. It then matches every slot against a merged snapshot of all
     * reachable inventories.
     */
    private GCRecipeData buildRecipeForUI(RecipeData recipeData, GCRecipeData.RecipeMode recipeMode, long referenceId, RecipeConstructionData constructionData) {
        lastRecipeData = recipeData;
        lastRecipeMode = recipeMode;
        lastReferenceId = referenceId;
        lastUserFieldValues.clear();

        VoidspaceInventoryData inventoryData = loadInventoryAll();
        return generateGcRecipeData(recipeData, recipeMode, referenceId, inventoryData, constructionData);
    }
    
    /**
     * Carries the user field values into a fresh construction so that generateSlots can pre-fill
     * them.
     */
    private GCRecipeData generateGcRecipeData(RecipeData recipeData, GCRecipeData.RecipeMode recipeMode, long referenceId, VoidspaceInventoryData inventoryData, Map<String, String> userFieldValues) {
        RecipeConstructionData recipeConstructionData = new RecipeConstructionData();
        recipeConstructionData.userFieldValues = userFieldValues;

        return generateGcRecipeData(recipeData, recipeMode, referenceId, inventoryData, recipeConstructionData);
    }
    
    private GCRecipeData generateGcRecipeData(RecipeData recipeData, GCRecipeData.RecipeMode recipeMode, long referenceId, VoidspaceInventoryData inventoryData) {
        return generateGcRecipeData(recipeData, recipeMode, referenceId, inventoryData, new RecipeConstructionData());
    }
    
    /**
     * generateSlots calls the lambda for each slot to obtain the candidate items for its category
     * and slot definition.
     */
    private GCRecipeData generateGcRecipeData(RecipeData recipeData, GCRecipeData.RecipeMode recipeMode, long referenceId, VoidspaceInventoryData inventoryData, RecipeConstructionData constructionData){
        return GCRecipeData.createNew(recipeData, recipeMode, referenceId)
                .generateSlots(constructionData, (category, slot) -> findMatchingItems(inventoryData, category, slot));
    }

    private GCInventoryData findMatchingItems(VoidspaceInventoryData inventoryData, RecipeCategoryData category, RecipeSlotData slot) {
        GCInventoryData matchingItems = GCInventoryData.createNew();
        // Tool slots also accept equipped items. Every slot type considers inventory items.
        if (category.toSlotType() == RecipeSlotType.TOOL) {
            findMatchingItems(inventoryData.getEquipmentObjects(), slot, matchingItems);
        }
        findMatchingItems(inventoryData.getInventoryObjects(), slot, matchingItems);

        return matchingItems;
    }

    private void findMatchingItems(List<UPObjectReference> objectList, RecipeSlotData slot, GCInventoryData matchingItems) {
        for (UPObjectReference objectRef : objectList) {
            inReadOnlyContext(objectRef, object -> {
                GameObject<String> gameObject = TypeAccessHelper.asGameObject(object);
                // A MATCH is added with the flag true. Any other result except NO_MATCH is added
                // with the flag false, so partial candidates still appear.
                MatchType matchType = RecipeValidator.INSTANCE.matchesSlot(slot, gameObject);
                if (matchType != MatchType.NO_MATCH)
                    matchingItems.add(VoidspaceInventoryItem.createAndUpdate(SERVICE_Inventory.get(), object.getReference()), matchType == MatchType.MATCH);
            });
        }
    }

    /**
     * Collects one entry per item source, in display order. First come the controlled object's
     * equipment slots, then each collected inventory lettered A, B, C and so on. Last come either
     * nearby objects, when a suit is controlled, or the suit's storages and slots, when the
     * character is controlled. Returns an empty list when the controlled object is not simulated
     * or has no inventories.
     */
    private List<VoidspaceInventoryData> loadInventory() {
        List<VoidspaceInventoryData> invList = new ArrayList<>();

        UPObjectReference localControlledObjectRef = simulator.getLocalControlledObject();
        if (!isSimulating(localControlledObjectRef))
            return invList;
        boolean isSuit = hasAspect(localControlledObjectRef, SpaceSuitAspect.class);

        InventoryService inventoryService = SERVICE_Inventory.get();
        List<UPAspectReference<InventoryStorageAspect>> inventories = inventoryService.getAllInventoryReferences(localControlledObjectRef);
        if (inventories == null)
            return invList;
        List<UPAspectReference<InventoryStorageAspect>> nestedInventories = new ArrayList<>();
        for (UPAspectReference<InventoryStorageAspect> inventoryRef : inventories) {
            // findNestedInventories is run for each top-level inventory into one shared list,
            // which the naming loop below letters in order.
            inventoryService.findNestedInventories(nestedInventories, inventoryRef);
        }

        inReadOnlyContext(localControlledObjectRef, obj -> {
            // Load all equipped items
            VoidspaceInventoryData slots = VoidspaceInventoryData.createNew();
            boolean foundAny = false;
            List<SlotAspect> slotAspects = obj.getAspectsForSuperclass(SlotAspect.class);
            for (SlotAspect aspect : slotAspects) {
                // Slots that are themselves listed inventories are skipped here, because their
                // contents appear under the lettered storage entries.
                if (inventories.contains(aspect.getReference()))
                    continue;
                addInventoryItemsFromSlot(slots, aspect);
                foundAny = true;
            }
            // The equipment entry is added when at least one non-inventory slot exists, even if
            // those slots hold nothing.
            if (foundAny)
                invList.add(slots);
        });
        int count = 0;
        for (UPAspectReference<InventoryStorageAspect> inventory : nestedInventories) {
            VoidspaceInventoryData data = getInventoryData(inventory);
            String prefix = isSuit ? "Suit Storage " : "Storage ";
            // Letters follow list order. The first entry is "Storage A", or "Suit Storage A" when
            // a suit is controlled, and the second is "Storage B".
            char identifier = (char)('A' + count);
            String name = prefix + identifier;
            data.setInventoryName(name);
            invList.add(data);
            count++;
        }

        // A controlled suit sees loose objects around it. A controlled character instead lists the
        // storages from getSuitInventories, lettered from A again, and the slots of the
        // character's parent object.
        if (isSuit) {
            // Suit
            // Nearby Objects
            VoidspaceInventoryData nearbyData = VoidspaceInventoryData.createNew();
            nearbyData.setInventoryName("Nearby Objects");
            loadNearbyObjects(nearbyData, localControlledObjectRef, INVENTION_SERVICE_RADIUS);
            invList.add(nearbyData);
        } else {
            // Character
            // Suit storage
            // Suit Equipment
            int suitCount = 0;
            UPObjectReference localCharacterRef = simulator.getLocalCharacter();
            List<UPAspectReference<InventoryStorageAspect>> suitInventories = inventoryService.getSuitInventories(localCharacterRef);
            List<UPAspectReference<InventoryStorageAspect>> nestedSuitInventories = new ArrayList<>();
            for (UPAspectReference<InventoryStorageAspect> inventoryRef : suitInventories) {
                inventoryService.findNestedInventories(nestedSuitInventories, inventoryRef);
            }
            for (UPAspectReference<InventoryStorageAspect> inventory : nestedSuitInventories) {
                VoidspaceInventoryData data = getInventoryData(inventory);
                String prefix = "Suit Storage ";
                char identifier = (char)('A' + suitCount);
                String name = prefix + identifier;
                data.setInventoryName(name);
                invList.add(data);
                suitCount++;
            }
            UPObjectReference suitRef = inReturningReadOnlyContext(localCharacterRef, UPObject::getParentReference);
            inReadOnlyContext(suitRef, obj -> {
                // Load all equipped items
                VoidspaceInventoryData slots = VoidspaceInventoryData.createNew();
                boolean foundAny = false;
                List<SlotAspect> slotAspects = obj.getAspectsForSuperclass(SlotAspect.class);
                for (SlotAspect aspect : slotAspects) {
                    if (suitInventories.contains(aspect.getReference()))
                        continue;
                    addInventoryItemsFromSlot(slots, aspect);
                    foundAny = true;
                }
                if (foundAny)
                    invList.add(slots);
            });
        }

        return invList;
    }

    /**
     * Flattens all sources into one VoidspaceInventoryData for slot matching.
     */
    private VoidspaceInventoryData loadInventoryAll() {
        List<VoidspaceInventoryData> invList = loadInventory();
        return mergeInventoryData(invList);
    }

    private VoidspaceInventoryData mergeInventoryData(List<VoidspaceInventoryData> invList) {
        VoidspaceInventoryData data = VoidspaceInventoryData.createNew();
        for (VoidspaceInventoryData inventory : invList) {
            data.add(inventory);
        }
        return data;
    }

    private List<GCInventoryData> loadGCInventoryDataList() {
        List<VoidspaceInventoryData> invList = loadInventory();
        return transformToGcInventoryData(invList);
    }

    private List<GCInventoryData> transformToGcInventoryData(List<VoidspaceInventoryData> invList) {
        List<GCInventoryData> displayData = new ArrayList<>();
        for (VoidspaceInventoryData data : invList) {
            displayData.add(data.getDisplayData());
        }
        return displayData;
    }

    /**
     * Lists objects within reach of objectRef that do not belong to its own top-level object,
     * nearest first. Each object is followed by the contents of its slots when the player has
     * inventory access, and otherwise by the contents of its security system slot only.
     */
    private void loadNearbyObjects(VoidspaceInventoryData data, UPObjectReference objectRef, float radius) {
        inReadOnlyContext(objectRef, object -> {
            UPPhysicalCoreAspect physical = object.getCoreAspect();
            UPVector location = physical.getLocation();

            CollisionBaseAspect collisionAspect = object.getAspectForSuperclass(CollisionBaseAspect.class);
            float ownRadius;
            if (collisionAspect == null) {
                ownRadius = 0;
            } else {
                ownRadius = collisionAspect.getMaximumCollisionRadius();
            }
            UPObjectReference topParentRef = object.getTopParentReference();

            List<DistanceSortableValue<UPObjectReference>> nearbyObjectWithDistance = new ArrayList<>();

            final float baseRadius = ownRadius;
            // The spatial query uses the plain radius. The collision-aware distance test is
            // applied per candidate below.
            SERVICE_ColliderType.get().iterateObjectsInRadiusAtAnyDistance(location, radius, (short) 1, (short) 32767, nearbyRef -> {
                if (nearbyRef.equals(objectRef)) // Skip itself
                    return;

                inReadOnlyContext(nearbyRef, nearbyObject -> {
                    UPPhysicalCoreAspect nearbyPhysical = nearbyObject.getCoreAspect();
                    if (nearbyPhysical.getTopParentObject().equals(topParentRef))
                        return; // Skip sub-objects

                    float nearbyRadius;
                    CollisionBaseAspect nearbyCollisionAspect = nearbyObject.getAspectForSuperclass(CollisionBaseAspect.class);
                    if (nearbyCollisionAspect == null)
                        nearbyRadius = 0;
                    else
                        nearbyRadius = nearbyCollisionAspect.getMaximumCollisionRadius();

                    // Example: an own radius of 10 and a nearby radius of 5 give an allowed
                    // distance of 215. The squared distance is compared with 46225, which avoids a
                    // square root.
                    float allowedDist = INVENTION_SERVICE_RADIUS + baseRadius + nearbyRadius;
                    float distance2 = nearbyPhysical.getLocation().distance2(location);
                    if (distance2 > (allowedDist * allowedDist))
                        return; // Not in range

                    nearbyObjectWithDistance.add(new DistanceSortableValue<>(nearbyRef, distance2));
                });
            });

            // Sort nearby objects by distance
            Collections.sort(nearbyObjectWithDistance);

            for (DistanceSortableValue<UPObjectReference> value : nearbyObjectWithDistance) {
                UPObjectReference nearbyObjectRef = value.value;
                inReadOnlyContext(nearbyObjectRef, nearbyObject -> {
                    UPPhysicalCoreAspect nearbyPhysical = nearbyObject.getCoreAspect();
                    StackableBaseAspect aspectForSuperclass = nearbyObject.getAspectForSuperclass(StackableBaseAspect.class);
                    // An object that is already present, for example because it was listed as
                    // content of a nearer object's slot, is not added a second time.
                    if (!data.contains(nearbyPhysical.getObjectReference())) {
                        nearbyPhysical.getIcon();
                        data.addForInventory(VoidspaceInventoryItem.createAndUpdate(SERVICE_Inventory.get(), nearbyObjectRef));
                    }

                    // Full slot contents need ACCESS_INVENTORY. Without it, only a security system
                    // slot, if present, contributes items.
                    if (hasAccess(nearbyObjectRef, VoidspacePermissions.ACCESS_INVENTORY)) {
                        List<SlotAspect> slotAspects = nearbyObject.getAspectsForSuperclass(SlotAspect.class);
                        for (SlotAspect aspect : slotAspects) {
                            addInventoryItemsFromSlot(data, aspect);
                        }
                    } else {
                        // We might need to check the security system
                        SecuritySystemSlotAspect securitySystemSlot = nearbyObject.getAspect(SecuritySystemSlotAspect.class);
                        if (securitySystemSlot != null)
                            addInventoryItemsFromSlot(data, securitySystemSlot);
                    }
                });
            }
        });
    }

    /**
     * Items from storage slots go into the inventory list and everything else into the equipment
     * list. That decides whether findMatchingItems offers them to every slot or to tool slots
     * only.
     */
    private void addInventoryItemsFromSlot(VoidspaceInventoryData data, SlotAspect aspect) {
        InventoryService inventoryService = SERVICE_Inventory.get();
        List<UPAspectReference<? extends UPAspect>> items = aspect.getItemList();
        for (UPAspectReference<? extends UPAspect> slotObjectRef : items) {
            inReadOnlyContext(slotObjectRef, slotObject -> {
                UPPhysicalCoreAspect core = slotObject.getObject().getCoreAspect();
                core.getIcon();
                VoidspaceInventoryItem item = VoidspaceInventoryItem.createAndUpdate(inventoryService, core.getObjectReference());
                if (aspect instanceof StorageSlotAspect)
                    data.addForInventory(item);
                else
                    data.addForEquipment(item);
            });
        }
    }

    /**
     * Adds the inventory data of every storage held by the slot, treating each stored storage
     * aspect as an InventoryStorageAspect through an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private void loadFromStorageSlot(VoidspaceInventoryData data, UPAspectReference<StorageSlotAspect> storageSlot) {
        inReadOnlyContext(storageSlot, slot -> {
            List<UPAspectReference<StorageBaseAspect>> storages = slot.getItemList();
            for (UPAspectReference<StorageBaseAspect> storage : storages) {
                UPAspectReference<InventoryStorageAspect> inventory = (UPAspectReference<InventoryStorageAspect>) (UPAspectReference) storage;
                data.add(getInventoryData(inventory));
            }
        });
    }

    /**
     * Delegates to InventoryService with PREDICATE as the object filter.
     */
    private VoidspaceInventoryData getInventoryData(UPAspectReference<InventoryStorageAspect> inventory) {
        return SERVICE_Inventory.get().getInventoryData(inventory, false, PREDICATE);
    }

    private void pauseCurrentJob() {
        getCommandService();
        // Nothing is paused when no character invention is tracked.
        if (currentCharacterInventionRef != null) {
            triggerPause(currentCharacterInventionRef.getObjectReference());

            logger().info("Pausing job");
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void handleInventionResultPacket(InventionResultPacket packet) {
        // An ERROR result shows the server's message and closes the dialog and the progress bar.
        // Results without an action are ignored, and an action not listed in the switch below
        // throws.
        if (packet == null)
            return;
        if (packet.result == InventionResult.ERROR) {
            showSystemMessage(packet.errorMessage);
            closeInventionDialog();
            if (progressBar != null) {
                progressBar.dismiss();
            }
            return;
        }
        if (packet.action == null)
            return;
        switch (packet.action) {
            // Item and building prototypes share one handler, and so do item and building
            // constructions.
            case PROTOTYPE_BUILDING, PROTOTYPE_ITEM:
                handleInventionResultPacketForPrototype(packet);
                return;
            case CONSTRUCT_BUILDING, CONSTRUCT_ITEM:
                handleInventionResultPacketForItemSkill(packet);
                return;
            case EXPERIMENT:
                handleInventionResultPacketForExperiment(packet);
                return;
        }
        throw new IllegalStateException("Bad Action: " + packet.action);
    }

    private void handleInventionResultPacketForPrototype(InventionResultPacket packet) {
        GameClient gameClient = (GameClient) getServiceSimulator().getGameClient();
        gameClient.showSystemMessage("Prototype built successfully");
        // forStructure selects the tab reload and the animation.
        boolean forStructure = packet.action == InventionAction.PROTOTYPE_BUILDING;
        if (forStructure)
            reloadInventionDialogBuildingsTab();
        else
            reloadInventionDialogItemsTab();
        Tutorials.trigger("process:end:idea");
        // Without a dialog instance, the animation and the quest update below are skipped.
        if (!inventionDialogInitialized()) return;
        onFinishDesign(packet.icon, forStructure);
        // The quest service receives the new skill's name as a single-entry list.
        List<String> skills = new ArrayList<>();
        skills.add(packet.name);
        SERVICE_Quest.get().updateSkillsObjective(gameClient.getSimulator().getLocalCharacter(), skills);
    }

    private void handleInventionResultPacketForItemSkill(InventionResultPacket packet) {
        // Plays the build animation toward the equipment schematic, then announces the result.
        onFinishBuildItem(packet.icon);
        showSystemMessage(packet.name + " built successfully");
        Tutorials.trigger("process:end:builditem");
    }

    private void handleInventionResultPacketForExperiment(InventionResultPacket packet) {
        // Only KNOWLEDGE_INCREASED counts as progress. Any other non-error result is reported as
        // nothing left to learn.
        String outcome = (packet.result == InventionResult.KNOWLEDGE_INCREASED) ? "Knowledge Increased" : "You already know everything about this item";
        showSystemMessage("Experimentation concluded: " + outcome);
        boolean hasIdeas = (packet.addedIdeas != null) && !packet.addedIdeas.isEmpty();
        // These locals shadow the ideaNames field, so the list used by hasIdea is not changed
        // here. That list changes only when the ideas tab reloads.
        List<String> ideaNames = new ArrayList<>(), ideaIcons = new ArrayList<>(), ideaDescriptions = new ArrayList<>();
        if (hasIdeas) {
            for (IdeaData idea : packet.addedIdeas) {
                ideaNames.add(idea.getName());
                ideaIcons.add(idea.getIcon());
                ideaDescriptions.add(idea.getDescription());
            }
        }

        if (hasIdeas) {
            // Example: two ideas A and B give "Got ideas: A, B", and a single idea gives "Got
            // idea: A". Each idea also schedules its own discovery popup, which uses the idea's
            // description when it is non-empty.
            StringBuilder sb = new StringBuilder("Got idea");
            if (ideaNames.size() > 1)
                sb.append("s");
            sb.append(": ");
            int count = ideaNames.size();
            PopupService popupService = SERVICE_Popup.get();
            for (int i = 0; i < count; i++) {
                sb.append(ideaNames.get(i));
                if (i + 1 < count)
                    sb.append(", ");

                String description = "You have a new idea to make this. You can try to design "
                        + "or prototype this idea in your invention window.";
                String ideaDescription = ideaDescriptions.get(i);
                if (Strings.isNotEmpty(ideaDescription)) {
                    description = ideaDescription;
                }
                popupService.scheduleDiscoveryPopup("New Idea", ideaIcons.get(i),
                        ideaNames.get(i), description);
            }

            showInfoMessage(sb.toString());
            SERVICE_Sound.get().playObjectlessSound(SOUND_NEW_DISCOVERY, 0.7f, 1f);
        }

        // Tab reloads and the fly-in animation happen only while the dialog is open.
        if (inventionDialog != null && inventionDialog.isOpen()) {
            updateKnowledgeTab();
            if (hasIdeas) { // Only update Idea tab if it's relevant
                reloadInventionDialogIdeasTab();
                updateKnowledgeTab();
                onFinishExperiment(ideaIcons);
            }
        }

        Tutorials.trigger("process:end:experiment");
        // Quests and tutorials are told about each new idea by name.
        if (hasIdeas) {
            SERVICE_Quest.get().updateIdeasObjective(simulator.getLocalCharacter(), new ArrayList<>(ideaNames));
            for (String ideaName : ideaNames) {
                Tutorials.trigger("unlock-idea:" + ideaName);
            }
        }
    }

    private ClientCommandService getCommandService() {
        return simulator.getGameClient().getClientCommandService();
    }

    @SuppressWarnings("SameParameterValue")
    public void beginExperimentOn(UPObjectReference ref, int count) {
        InventionStartPacket packet = new InventionStartPacket();
        packet.action = InventionAction.EXPERIMENT;
        RecipeConstructionSlotData slotData = new RecipeConstructionSlotData();
        slotData.slotId = "0";
        slotData.objectUid = ref.getUid();
        packet.constructionData = new RecipeConstructionData();
        packet.constructionData.addSlot(slotData);
        packet.numRepetitions = count;
        packet.targetInventory = findTargetInventory(ref);
        sendPacket(packet);
    }

    /**
     * Returns the object that owns the InventoryStorageAspect the item is linked into. It returns
     * null when the item has no parent link or is linked under any other aspect type.
     */
    private UPObjectReference findTargetInventory(UPObjectReference ref) {
        ChildLinkReference<?> parentLink = inReturningReadOnlyContext(ref, obj -> obj.getCoreAspect().getParentLink());
        if (null != parentLink && parentLink.aspectReference.getAspectClass() == InventoryStorageAspect.class) {
            return parentLink.aspectReference.getObjectReference();
        }
        return null;
    }

    public void switchToExperimentsTab(UPObjectReference preselectedItem) {
        if (!inventionDialogInitialized()) return;
        inventionDialog.loadDataForExperimentsTab(preselectedItem);
    }

    public void showCancelAndProgress() {
        if (!inventionDialogInitialized()) return;
        inventionDialog.showEmbeddedProgressBar();
    }

    /**
     * Resets the embedded bar to 0 of 1000 and hides it.
     */
    public void clearCancelAndProgress() {
        if (!inventionDialogInitialized()) return;
        inventionDialog.clearProgressBar();
        inventionDialog.hideEmbeddedProgressBar();
    }

    public boolean inventionDialogIsOpen() {
        return (inventionDialog != null) && inventionDialog.isOpen();
    }

    public void showProgressBar() {
        if (progressBar == null)
            return;
        progressBar.positionProportionally(0.5f, PROGRESS_BAR_PROP_Y);
        progressBar.show();
    }

    public void hideProgressBar() {
        if (progressBar == null)
            return;
        progressBar.hide();
    }

    /**
     * Recursively mirrors the server's category tree into the display tree, depth-first. Children
     * are visited only for entries flagged as parent categories.
     */
    private void getTreeInfo(KnowledgeDefData.KnowledgeDefDataItem item, GCKnowledgeDefData dataItem) {
        GCKnowledgeDefData newItem = dataItem.add(item.name, item.isParentCategory, item.description, item.maxExperience);
        if (item.isParentCategory) {
            for (KnowledgeDefData.KnowledgeDefDataItem subitem : item.children) {
                getTreeInfo(subitem, newItem);
            }
        }
    }

    /**
     * Same recursive copy as the knowledge overload, for idea categories.
     */
    private void getTreeInfo(IdeaCategoryData.IdeaCategoryDataItem item, GCIdeaCategoryData dataItem) {
        GCIdeaCategoryData newItem = dataItem.add(item.id, item.name, item.isParentCategory, item.description);
        if (item.isParentCategory) {
            for (IdeaCategoryData.IdeaCategoryDataItem subitem : item.children) {
                getTreeInfo(subitem, newItem);
            }
        }
    }

    /**
     * Answers whether repeats copies of the produced item fit in the controlled object's
     * inventory. It passes without checking when the item is design-only, is a structure, has no
     * known prototype or has no readable volume. It fails when nothing is controlled.
     */
    private boolean storageVolumeCheck(GCRecipeData.RecipeMode mode, long id, int repeats) {
        if ((mode.isIdea() && designOnlyItems.get(id) == Boolean.TRUE) || mode.isStructure()) {
            // Design-only items and structures are not put into the player inventory
            return true;
        }
        Map<Long, UPGameObject> objects = (mode.isSkill()) ? skillInventionObjects : ideaInventionObjects;
        GameObject gameObject = objects.get(id);
        if (gameObject == null) {
            return true;
        }
        UPObjectReference localControlledObject = simulator.getLocalControlledObject();
        if (localControlledObject == null) {
            return false;
        }

        Object fieldVolume = gameObject.getProperty("FIELD_Volume");
        // Stackable prototypes count their stack size. Example: volume 2, quantity 5 and 3 repeats
        // need 30, which passes against 40 free but fails against exactly 30, because the
        // comparison is strict.
        long quantity = 1;
        GameAspect simpleStackableAspect = gameObject.getAspect("SimpleStackableAspect");
        if (simpleStackableAspect != null) {
            Object fieldQuantityObj = simpleStackableAspect.getProperty("FIELD_Quantity");
            Long fieldQuantity = SerializerFactory.deserialize(fieldQuantityObj, Long.class);
            if (fieldQuantity != null)
                quantity = fieldQuantity;
        }
        if (fieldVolume == null)
            return true;
        Float objVolume = SerializerFactory.deserialize(fieldVolume, Float.class);
        if (objVolume == null) {
            return true;
        }
        UPAspectReference<InventoryStorageAspect> inventoryRef = SERVICE_Inventory.get().getInventoryReference(localControlledObject);
        float storageVolume = inReturningReadOnlyContext(inventoryRef, InventoryStorageAspect::getFreeVolume);

        return objVolume * quantity * repeats < storageVolume;
    }

    public boolean isExperimentsTab(){
        if(!inventionDialogInitialized()) return false;
        return inventionDialog.isExperimentsTab();
    }

    public void onFinishExperiment(List<String> icons) {
        if (icons == null || icons.isEmpty() || (inventionDialog == null) ) {
            return;
        }
        inventionDialog.onFinishExperiment(icons);
    }

    /**
     * Picks the building or item animation, then fires the skill-unlock tutorial trigger named
     * after the last recipe, if one was built.
     */
    public void onFinishDesign(String icon, boolean isStructure) {
        if (icon == null) {
            return;
        }
        if (isStructure) {
            onFinishDesignBuilding(icon);
        } else {
            onFinishDesignItem(icon);
        }
        if (lastRecipeData != null) {
            Tutorials.trigger("unlock-skill:" + lastRecipeData.name);
        }
    }

    public void onFinishBuildItem(String icon) {
        if (!inventionDialogInitialized()) return;

        if (icon == null) {
            return;
        }

        inventionDialog.onFinishBuildItem(icon);
    }

    private void onFinishDesignItem(String icon) {
        if (!inventionDialogInitialized()) return;

        inventionDialog.onFinishDesignItem(icon);
    }

    private void onFinishDesignBuilding(String icon) {
        if (!inventionDialogInitialized()) return;

        inventionDialog.onFinishDesignBuilding(icon);
    }

    /**
     * Return true if current character have an idea with the given name.
     *
     * @param name Idea name.
     * @return true if current character have an idea with the given name.
     */
    public boolean hasIdea(String name) {
        // Reflects only the last ideas-tab load and is empty before that tab has been opened.
        return ideaNames.contains(name);
    }

    /**
     * Return true if current character have a skill with the given name.
     *
     * @param name Skill name.
     * @return true if current character have a skill with the given name.
     */
    public boolean hasSkill(String name) {
        return skillNames.contains(name);
    }

    private void sendPacket(Packet packet) {
        simulator.getGameClient().getPacketSystem().sendPacket(packet);
    }

    /**
     * Runs callable at once when no character invention is simulated. Otherwise it asks first, and
     * on confirmation pauses the current job before running callable. The warning text differs for
     * a running experiment, whose messages say it will be cancelled rather than paused.
     */
    private void withInventionConfirmation(Callable0Args callable) {
        if (isSimulating(currentCharacterInventionRef)) {
            InventionAction action = inReturningReadOnlyContext(currentCharacterInventionRef, invention -> invention.FIELD_InventionAction.get());
            List<String> messages;
            if (action == InventionAction.EXPERIMENT) {
                messages = Arrays.asList("You are already working on an experiment.",
                        "If you start another invention it will be cancelled.");
            } else {
                messages = Arrays.asList("You are already working on an invention.",
                        "If you start another invention it will be paused.");
            }
            SERVICE_Popup.get().createConfirmPopup("Invention already in progress", messages, "Start new invention", "Keep working", () -> {
                pauseCurrentJob();
                callable.call();
            }, () -> {
            });
        } else {
            callable.call();
        }
    }

    private void withInventionVolumeCheck(GCRecipeData recipeData, int repeats, Callable0Args onSuccess) {
        if (storageVolumeCheck(recipeData.getMode(), recipeData.getReferenceId(), repeats)) {
            onSuccess.call();
        } else {
            List<String> messages = new ArrayList<>();
            boolean singleItem = repeats <= 1;
            if (singleItem) {
                messages.add("You do not have enough space for this item in your inventory.");
                messages.add("It might be thrown into space.");
            } else {
                // Example with 3 repeats and room for only one: the full check fails and the
                // one-item check passes, so the popup warns that some items may be lost. Continue
                // still runs onSuccess, and Cancel does nothing.
                boolean spaceForOne = storageVolumeCheck(recipeData.getMode(), recipeData.getReferenceId(), 1);
                if (spaceForOne) {
                    messages.add("You do not have enough space for all of these items in your inventory.");
                    messages.add("Some of them might be thrown into space.");
                } else {
                    messages.add("You do not have enough space for any of these items in your inventory.");
                    messages.add("They might be thrown into space.");
                }
            }
            SERVICE_Popup.get().createConfirmPopup("Not enough space", messages, "Continue", "Cancel", onSuccess, () -> {
            });
        }
    }

    /**
     * Removes the skill from every local cache and from the items tab, and ignores ids not in
     * skillMap. The blank recipe is dropped when it builds or upgrades that skill, so
     * getCurrentOrLastRecipe cannot return it afterwards.
     */
    private void doRemoveSkillFromUI(long skillId) {
        SkillData skillData = skillMap.remove(skillId);
        if (skillData == null) return;
        String skillName = skillData.getShortName();
        skillInventionObjects.remove(skillId);
        skillNames.remove(skillName);
        if (blankRecipeData != null) {
            if ((blankRecipeData.getReferenceId() == skillId) || Objects.equals(blankRecipeData.getSkillId(), skillId)) {
                blankRecipeData = null;
            }
        }
        if (inventionDialog.isConstructItemsTab()) {
            inventionDialog.removeSkillById(skillId);
        }
    }

    /**
     * Once customization completes, the skill dialog closes and the items tab reloads if it is
     * showing, so the changed skill is displayed.
     */
    private void onCustomizeSkillButtonClicked(SkillData skillData){
        SERVICE_SkillCustomization.get().onCustomize(skillData, () -> {
            closeSkillDialog();
            if(inventionDialog.isConstructItemsTab()){
                inventionDialog.loadDataForItemsTab();
            }
        });
    }

    ///
    /// A collection of API-like methods which are called almost exclusively by the invention dialog itself.
    ///

    /**
     * (invention dialog/API) Check if all required slot fields has been filled.
     *
     * @param recipeData Recipe data for the recipe of the invention.
     * @return true if all required slot fields has been filled.
     */
    public boolean checkAllRequiredSlotsFilled(GCRecipeData recipeData) {
        // An empty slot list passes. The first required slot without a selected item fails the
        // check.
        for (GCRecipeData.GCRecipeSlotDataItem slot : recipeData.getSlots()) {
            RecipeConstructionSlotData slotData = new RecipeConstructionSlotData();
            slotData.slotId = slot.data.slotId;

            GCInventoryData.GCInventoryDataItem selectedItem = slot.getSelectedItem();
            if (selectedItem == null && slot.required) { // Missing required item
                return false;
            }
        }
        return true;
    }

    /**
     * (invention dialog/API) Check all user fields for proper values.
     *
     * @param recipeData Recipe data for the recipe of the invention.
     * @return true if all user field values are correct; otherwise false.
     */
    public boolean checkUserFieldValues(GCRecipeData recipeData) {
        // Values are checked against lastRecipeData's configurations rather than recipeData's own,
        // so this relies on buildRecipeForUI having recorded the same recipe. A missing value
        // reaches the validator as null.
        Map<String, String> userFieldValueData = recipeData.getUserFieldValueData();
        for (UserFieldValueConfigurationData config : lastRecipeData.getUserFieldValueConfigurationsSafe()) {
            String value = userFieldValueData.get(config.targetFieldName);
            boolean valid = RecipeValidator.INSTANCE.validateUserFieldValue(config, value);
            if (!valid) {
                return false;
            }
        }

        Map<String, Double> userFieldDistributionData = recipeData.getUserFieldDistributionData();
        List<UserFieldDistributionConfigurationData> distributionConfigs = lastRecipeData.getUserFieldDistributionConfigurationsSafe();
        return RecipeValidator.INSTANCE.validateRecipeUserFieldDistributions(distributionConfigs, userFieldDistributionData);
    }

    /**
     * (invention dialog/API) Send invention packet to the server based on the recipe.
     *
     * @param recipeData Recipe to be used to generate invention packet payload.
     * @param repeats    Number of time to repeat it.
     */
    private void startInvention(GCRecipeData recipeData, int repeats) {
        // Builds the construction payload, checks it locally and only then sends it. Any failed
        // check shows a message and sends nothing.
        RecipeConstructionData recipeConstructionData = new RecipeConstructionData();

        // A skill id marks a skill upgrade, so the payload carries the skill to improve and the
        // fields chosen for upgrading.
        if (recipeData.getSkillId() != null) {
            recipeConstructionData.improvementSkillId = recipeData.getSkillId();
            recipeConstructionData.fieldsToUpgrade = recipeData.getUpgradeFieldConfigs();
        }

        for (GCRecipeData.GCRecipeSlotDataItem slot : recipeData.getSlots()) {
            RecipeConstructionSlotData slotData = new RecipeConstructionSlotData();
            slotData.slotId = slot.data.slotId;

            GCInventoryData.GCInventoryDataItem selectedItem = slot.getSelectedItem();
            if (selectedItem == null) {
                if (slot.required) { // Missing required item
                    simulator.getGameClient().showSystemMessage("Please fill all required slots");
                    return;
                }
                continue; // We can skip missing optional item
            }
            // The game object is attached only for the local slot validation below.
            slotData.objectUid = selectedItem.item.getUid();
            slotData.object = inReturningReadOnlyContext(new UPObjectReference(slotData.objectUid), object -> TypeAccessHelper.asGameObject(object));
            recipeConstructionData.addSlot(slotData);
        }
        
        Map<String, String> userFieldValueData = recipeData.getUserFieldValueData();
        lastUserFieldValues.clear();
        for (UserFieldValueConfigurationData config : recipeData.getData().getUserFieldValueConfigurationsSafe()) {
            String value = userFieldValueData.get(config.targetFieldName);
            // Empty values are left out of both the payload and the remembered values.
            if (Strings.isNotEmpty(value)) {
                recipeConstructionData.addUserFieldValue(config.targetFieldName, value);
                lastUserFieldValues.put(config.targetFieldName, value);
            }
        }

        Map<String, Double> userFieldDistributionData = recipeData.getUserFieldDistributionData();
        lastUserFieldDistributions.clear();
        for (UserFieldDistributionConfigurationData distributionConfig : recipeData.getData().getUserFieldDistributionConfigurationsSafe()) {
            for (DistributedFieldConfigurationData config : distributionConfig.getFieldConfigurationsSafe()) {
                Double value = userFieldDistributionData.get(config.fieldName);
                if (value != null) {
                    recipeConstructionData.addUserFieldDistribution(config.fieldName, value);
                    lastUserFieldDistributions.put(config.fieldName, value);
                }
            }
        }

        boolean fulfilledRecipeUserFieldValues = checkUserFieldValues(recipeData);
        if (!fulfilledRecipeUserFieldValues) {
            simulator.getGameClient().showSystemMessage("Not all fields are filled in correctly!");
            return;
        }

        // Checks the chosen objects against the recipe's slot requirements, using the game objects
        // attached above.
        boolean fulfilledRecipeSlots = RecipeValidator.INSTANCE.validateRecipeSlotObjects(lastRecipeData, recipeConstructionData);
        if (!fulfilledRecipeSlots) {
            simulator.getGameClient().showSystemMessage("Not enough items!");
            return;
        }

        // Clear the object references used for validation before sending the packet
        for(RecipeConstructionSlotData slot : recipeConstructionData.getSlotData()){
            slot.object = null;
        }


        // Everything is valid, send the packet
        InventionStartPacket packet = new InventionStartPacket();
        // The reference is absent when the recipe came from a tab rather than from an existing
        // invention object, and then no existing invention is named.
        if (currentSelectionInventionRef != null)
            packet.existingInvention = currentSelectionInventionRef.getObjectReference();
        // Inverse of toRecipeMode for the four recipe modes. A skill upgrade is therefore sent as
        // PROTOTYPE_ITEM with improvementSkillId set.
        switch (recipeData.getMode()) {
            case ITEM_IDEA -> packet.action = InventionAction.PROTOTYPE_ITEM;
            case STRUCTURE_IDEA -> packet.action = InventionAction.PROTOTYPE_BUILDING;
            case ITEM_SKILL -> packet.action = InventionAction.CONSTRUCT_ITEM;
            case STRUCTURE_SKILL -> packet.action = InventionAction.CONSTRUCT_BUILDING;
            default -> throw new DevException("Unsupported recipe mode: " + recipeData.getMode());
        }
        packet.inventionId = Dev.checkNotNull(recipeData.getReferenceId());
        packet.constructionData = recipeConstructionData;
        packet.numRepetitions = repeats;
        sendPacket(packet);
    }

    private void closeSkillDialog() {
        if (skillDialog == null) return;
        skillDialog.close();
        skillDialog = null;
    }

    /**
     * Shows the text as a game message. Some calls in this file use the client's own
     * showSystemMessage instead.
     */
    private void showSystemMessage(String message) {
        simulator.getGameClient().showGameMessage(message);
    }

    private void showInfoMessage(String message) {
        simulator.getGameClient().showMessage(message, MessagePacket.MessageType.GAME, MessagePacket.Importance.LOW);
    }

    /**
     * Dialog subclass that fetches each tab's data through commands and runs the result
     * animations. It forwards button presses to the outer service's start, build and validation
     * logic, and as an inner class it reads and writes the service's state directly.
     */
    public class VoidspaceInventionDialog extends GCInventionSystemDialog {

        /**
         * Merged inventory snapshot taken when the experiments tab loads.
         */
        private VoidspaceInventoryData inventoryData;

        public void removeSkillById(long skillId) {
            itemsTab.removeById(skillId);
        }

        /**
         * Reports the error, falling back to a generic text when the exception has no message.
         * finishLoading then ends the loading state set by flagLoading, so the tab does not stay
         * busy.
         */
        private void onLoadError(Exception ex) {
            InventionUIService.this.logger().warn("Error loading data", ex);
            String errorMessage = ex.getMessage();
            if (errorMessage == null || errorMessage.isEmpty())
                errorMessage = "An error occurred while loading data";
            InventionUIService.this.showSystemMessage("Error: " + errorMessage);
            finishLoading();
        }

        public VoidspaceInventionDialog(H5ELayer layer) {
            super(layer);
            // The build queue is hidden, and the queue callbacks below do nothing.
            hideQueue();
            setShouldShowSkillButtons(true);

            // When the dialog closes while a character invention is tracked, the standalone
            // progress bar takes over from the embedded one.
            onClose.registerHandler(() -> {
                InventionUIService.this.getCommandService();
                if (currentCharacterInventionRef != null) {
                    InventionUIService.this.showProgressBar();
                }
            });
        }

        /**
         * Remembered as the fallback for getCurrentOrLastRecipe.
         */
        public void openItemRecipeTab(GCRecipeData recipeData) {
            super.openRecipeTab(recipeData);
            blankRecipeData = recipeData;
        }

        @Override
        public void openExperimentsTab(List<GCInventoryData> experimentsData) {
            super.openExperimentsTab(experimentsData);
            // The open sound plays every time the experiments tab opens.
            SERVICE_Sound.get().playObjectlessSound(SOUND_OPEN_DIALOG, 1.0f, 1.0f);
        }

        /**
         * Returns true if current tab is `experimentsTab`.
         *
         * @return true if the current tab is `experimentsTab`
         */
        @Override
        public boolean isExperimentsTab() {
            return isCurrentTab(experimentsTab);
        }

        /**
         * Returns true if current tab is knowledgeTab.
         *
         * @return true if the current tab is `knowledgeTab`
         */
        @SuppressWarnings("WeakerAccess")
        boolean isKnowledgeTab() {
            return isCurrentTab(knowledgeTab);
        }

        @Override
        public void loadDataForKnowledgeTab() {
            flagLoading();
            // Fetches knowledge asynchronously. The result goes through
            // updateInventionDialogKnowledgeTab, which opens the tab once the category definitions
            // arrive.
            getCommandService().execute(SimpleCommands.CMD_GetKnowledge,
                    InventionUIService.this::updateInventionDialogKnowledgeTab,
                    this::onLoadError);
        }

        @Override
        public void loadDataForExperimentsTab() {
            loadDataForExperimentsTab(null);
        }

        private void loadDataForExperimentsTab(UPObjectReference preselectedItem) {
            flagLoading();
            // Inventories are read twice, once merged into the field and once per source for the
            // tab's lists. The preselection is applied after the tab is filled.
            inventoryData = loadInventoryAll();
            openExperimentsTab(loadGCInventoryDataList());
            if (preselectedItem != null) {
                experimentsTab.setSelectedItem(preselectedItem.getUid());
            }
        }

        @Override
        public void loadDataForIdeasTab() {
            flagLoading();
            // Fetched ideas go to openInventionDialogIdeasTab, which also rebuilds the idea
            // caches.
            getCommandService().execute(SimpleCommands.CMD_GetIdeas,
                    InventionUIService.this::openInventionDialogIdeasTab,
                    this::onLoadError);
        }

        @Override
        public void loadDataForItemsTab() {
            flagLoading();
            // Requests item and structure skills together, and openInventionDialogItemsTab
            // refreshes skillMap from the answer.
            getCommandService().execute(SimpleCommands.CMD_GetSkills, VoidspaceSkillType.ItemOrStructure,
                    InventionUIService.this::openInventionDialogItemsTab,
                    this::onLoadError);
        }

        @Override
        public void loadDataForQueue() {
        }

        @Override
        public void onBeginExperimentsBtnPressed(String selectionUid, int repeats) {
            // A selection is required. The repetition count comes from the tab.
            if (selectionUid == null) {
                InventionUIService.this.showSystemMessage("Please make a selection");
                return;
            }
            UPObjectReference selectedObjectRef = new UPObjectReference(selectionUid);
            withInventionConfirmation(() -> beginExperimentOn(selectedObjectRef, repeats));
        }

        @Override
        public void onBeginPrototypingBtnPressed(final Long ideaId) {
            if (ideaId == null) {
                InventionUIService.this.showSystemMessage("Please make a selection");
                return;
            }
            // The recipe is fetched first and then opened in ITEM_IDEA mode for this idea.
            getCommandService().execute(SimpleCommands.CMD_GetRecipe, InventionAction.PROTOTYPE_ITEM, ideaId,
                    recipeData -> openRecipeForIdea(ideaId, recipeData),
                    this::onLoadError);
        }

        @Override
        public void onBuildItemBtnPressed(final Long skillId) {
            if (skillId == null) {
                simulator.getGameClient().showSystemMessage("Please make a selection");
                return;
            }

            SkillData skill = skillMap.get(skillId);
            if (skill == null) return;

            // Structure skills skip the recipe screen and go straight to the building service, and
            // the dialog closes. Item skills fetch their recipe instead.
            if (skill.skillType == VoidspaceSkillType.Structure) {
                simulator.getServiceConfiguration().getBinding(BuildingService.class).createBuildingDirect(skill);
                closeInventionDialog();
                return;
            }

            getCommandService().execute(SimpleCommands.CMD_GetRecipe, InventionAction.CONSTRUCT_ITEM, skillId,
                    recipeData -> openRecipeForItemSkill(skillId, recipeData),
                    this::onLoadError);
        }


        @Override
        public void onDeleteSkillBtnPressed(final Long skillId) {
            // Nothing is sent until the player confirms. The UI is updated only after the server
            // accepts the deletion, and failures are only logged.
            ClientCommandDeleteSkillRequest request = new ClientCommandDeleteSkillRequest();
            request.id = skillId;
            SERVICE_Popup.get().createYesNoPopup(null, Arrays.asList("Are you sure you want to forget this skill?", "This action is permanent!"), () -> {
                getCommandService().execute(SimpleCommands.CMD_DeleteSkill, skillId,
                        () -> doRemoveSkillFromUI(skillId),
                        ex -> InventionUIService.this.logger().warn("Error deleting skill", ex)
                );
            }, null);
        }

        @Override
        public void onBuildBuildingBtnPressed(final Long skillId) {
            if (skillId == null) {
                simulator.getGameClient().showSystemMessage("Please make a selection");
                return;
            }

            SkillData skill = skillMap.get(skillId);

            // Building mode takes over, so the dialog is closed.
            simulator.getServiceConfiguration().getBinding(BuildingService.class).startBuildingMode(skill);

            closeInventionDialog();
        }

        @Override
        public void onRecipeOkayBtnPressed(GCRecipeData recipeData, int repeats) {
            // Order matters. First the player confirms replacing any running invention, then the
            // inventory-space warning is handled, and only then does the invention start. The
            // blank recipe is cleared so getCurrentOrLastRecipe stops returning it, and the tab is
            // redrawn from the submitted data.
            withInventionConfirmation(() -> withInventionVolumeCheck(recipeData, repeats, () -> {
                InventionUIService.this.blankRecipeData = null;
                startInvention(recipeData, repeats);
                updateRecipeTab(recipeData);
            })
            );
        }

        @Override
        public void onItemIconInfoClicked(Actor actor, GCInventoryData.GCInventoryDataItem data) {
            InventionUIService.this.logger().info("Clicked info " + data);
            // Only one inspector is open at a time. A previous one is closed before the new window
            // opens for the clicked actor.
            if (inspector != null) {
                inspector.close();
                inspector = null;
            }
            inspector = SERVICE_Inspection.get().openInspectWindow(actor, new UPObjectReference(data.item.getUid()));
        }

        @Override
        public void onSkillIconInfoClicked(Actor actor, GCSkillsData.GCSkillDataItem skill) {
            SkillData skillData = skillMap.get(skill.id);
            if (skillData == null) {
                InventionUIService.this.logger().error("Skill not found in skillMap for id " + skill.id);
                return;
            }
            // Only one skill dialog is open at a time. Its customize action goes to the skill
            // customization service.
            closeSkillDialog();
            skillDialog = new GCSkillDialog(layer, skillData) {
                @Override
                protected void onCustomize() {
                    InventionUIService.this.onCustomizeSkillButtonClicked(getSkillData());
                }
            };
            // A pooled vector is borrowed and returned in finally, so a failure while positioning
            // does not leak it.
            Vector2 vec = Pools.obtain(Vector2.class);
            try {
                vec.set(0, 0);
                // On mobile the dialog is centred. Otherwise its top-right corner goes to the
                // clicked icon's top-left corner in stage coordinates; for example, an icon at
                // (300, 200) with height 40 puts the dialog's right edge at x 300 and its top at y
                // 240. keepWithinStage then keeps it inside the stage bounds.
                if (simulator.getGameClient().getGameUI().isMobileMode()) {
                    skillDialog.pack();
                    skillDialog.setPosition(layer.getWidth() / 2f, layer.getHeight() / 2f, Align.center);
                } else {
                    if (actor != null) {
                        actor.localToStageCoordinates(vec);
                        vec.add(0, actor.getHeight());
                    }
                    skillDialog.pack();
                    skillDialog.setX(vec.x, Align.right);
                    skillDialog.setY(vec.y, Align.top);
                }
                skillDialog.keepWithinStage();
            } finally {
                Pools.free(vec);
            }

            // The upgrade recipe loads after the dialog opens. If it has upgrade configurations, a
            // table is appended with one coloured row per upgradable field and its rarity. The
            // dialog grows by each label height plus 3, then by 20 more.
            getCommandService().execute(SimpleCommands.CMD_GetRecipe, InventionAction.UPGRADE_SKILL, skillData.id,
                    recipeData -> {
                        Cell<?> lastCell = null;
                        Table rarityTable = null;
                        if (!recipeData.getUserFieldUpgradeConfigurationsSafe().isEmpty()) {
                            rarityTable = new Table();
                            skillDialog.row();
                            skillDialog.add(rarityTable).grow().colspan(skillDialog.getColumns());
                        }
                        for (UserFieldUpgradeConfigurationData data : recipeData.getUserFieldUpgradeConfigurationsSafe()) {
                            Rarity rarity = Rarity.from(RarityValue.valueOf(data.getRarity()));
                            H5ELabel label = new H5ELabel(data.getName(), layer);
                            label.setColor(rarity.getColor());
                            rarityTable.add(label).padLeft(15).padTop(3).growX();
                            H5ELabel rarityLabel = new H5ELabel(data.getRarity(), layer);
                            rarityLabel.setColor(rarity.getColor());
                            rarityLabel.setAlignment(Align.right);
                            lastCell = rarityTable.add(rarityLabel).padTop(3).right().padRight(15);
                            rarityTable.row();
                            skillDialog.setHeight(skillDialog.getHeight() + label.getHeight() + 3);
                        }
                        if (lastCell != null) {
                            skillDialog.setHeight(skillDialog.getHeight() + 20);
                        }
                    },
                    this::onLoadError
            );
            skillDialog.open();
        }

        @Override
        public void onCancelBtnPressed() {
            // Cancel in the dialog pauses the job rather than firing the cancel event.
            pauseCurrentJob();
        }

        public void setProgressBarMaximum(int maximum) {
            // Both bar setters are no-ops on the server or before initialization, because
            // progressBar does not exist then.
            if (UPUtils.isServer() || !InventionUIService.this.initialized) return;

            InventionUIService.this.progressBar.setMaximum(maximum);
            setEmbeddedProgressBarMaximum(maximum);
        }

        public void setProgressBarProgress(int progress) {
            if (UPUtils.isServer() || !InventionUIService.this.initialized) return;

            // Remaining whole seconds come from integer division. Example: a maximum of 60000 and
            // progress of 15000 give 45 seconds remaining, while anything under 1000 ms left shows
            // Complete!.
            int msLeft = ((int)InventionUIService.this.progressBar.getMaximum() - progress) / MS;
            String text = "Complete!";
            if (msLeft > 0) {
                text = UPUtils.secondsToTimeLongString(msLeft) + " remaining";
            }

            InventionUIService.this.progressBar.setProgress(progress);

            setEmbeddedProgressBarProgress(progress, text);
        }

        public void clearProgressBar() {
            setProgressBarProgress(0);
            // Resets the bars to 0 of 1000 ms.
            setProgressBarMaximum(1000);
        }

        @Override
        public void onQueueEntrySelected(BuildQueueEntry queueEntry, boolean selected) {
            //no-op, queue is disabled
        }

        @Override
        public void onQueueCancelPressed() {
            //no-op, queue is disabled
        }

        @Override
        public void onFinishExperiment(List<String> icons) {
            // Icons start at the lower button row, or at the screen centre when the dialog is
            // closed. They fly to the ideas button, or to the toolbar's inventions button, growing
            // from scale 0 to BASE_ICON_INTENDED_SIZE pixels.
            Vector2 location = Pools.obtain(Vector2.class);
            float fallbackX;
            float fallbackY;
            float iconX;
            float iconY;
            if(InventionUIService.this.inventionDialogIsOpen()){
                localToTopParentCoordinates(location, getIdeasButton());
                iconX = location.x;
                iconY = location.y;
                localToTopParentCoordinates(location, lowerButtonRow);
                fallbackX = location.x;
                fallbackY = location.y;
            } else {
                H5EButton inventions = InventionUIService.this.simulator.getGameClient().getGameUI().mainToolbar.getBtnInventions();
                localToTopParentCoordinates(location, inventions);
                iconX = location.x;
                iconY = location.y;
                fallbackX = InventionUIService.this.simulator.getGraphicsEngine().getWidth() / 2f;
                fallbackY = InventionUIService.this.simulator.getGraphicsEngine().getHeight() / 2f;
            }
            // The vector can be freed here because only its float values were copied out.
            Pools.free(location);
            float targetTime = BASE_ICON_FLY_TIME;
            float targetDestinationSize = BASE_ICON_INTENDED_SIZE;
            for(String icon : icons) {
                // A null icon falls back to the unknown icon.
                if (icon == null) {
                    icon = UNKNOWN_ICON_KEY;
                }
                H5ESprite iconDisplay = new H5ESprite(layer, icon);
                float width = iconDisplay.getWidth();
                float height = iconDisplay.getHeight();
                float sizeX = targetDestinationSize/width;
                float sizeY = targetDestinationSize/height;

                iconDisplay.setScale(0f, 0f);
                iconDisplay.setPosition(fallbackX, fallbackY);
                H5EEaseBehaviour ease = new H5EEaseBehaviour(iconDisplay);
                ease.setEaseType(H5EEaseBehaviour.EaseType.OUT);
                ease.setPosition(iconX, iconY);
                ease.setTime(targetTime);
                ease.setScale(sizeX, sizeY);
                //give it an extra .1 seconds to finish everything up before removal
                H5EDestroySelfBehaviour destroySelf = new H5EDestroySelfBehaviour(iconDisplay, targetTime + .1f);
                // Example for three icons: flights of 0.25, 0.325 and 0.4 s. Each icon starts
                // fading 0.05 s after arrival, over 0.1 s, and is destroyed 0.1 s after arrival.
                H5EDelayedFadeOutBehaviour delayFadeOut = new H5EDelayedFadeOutBehaviour(iconDisplay);
                delayFadeOut.start(targetTime + .05f, 0.1f);
                targetTime += 0.075f; //stagger firings
                layer.addActorToTop(iconDisplay);
            }
            // Marks the ideas tab as having unread entries.
            setIdeasUnread(true);
        }

        @Override
        public void onFinishDesignItem(String icon) {
            // Same flight as for experiments, but with a single icon aimed at the items button.
            // Afterwards the build animation toward the equipment schematic also runs. The items
            // tab is marked unread even when icon is null.
            if(icon != null){
                Vector2 location = Pools.obtain(Vector2.class);
                float iconX;
                float iconY;
                float fallbackX;
                float fallbackY;

                if(InventionUIService.this.inventionDialogIsOpen()){
                    localToTopParentCoordinates(location, getItemsButton());
                    iconX = location.x;
                    iconY = location.y;
                    localToTopParentCoordinates(location, lowerButtonRow);
                    fallbackX = location.x;
                    fallbackY = location.y;
                } else {
                    H5EButton inventions = InventionUIService.this.simulator.getGameClient().getGameUI().mainToolbar.getBtnInventions();
                    localToTopParentCoordinates(location, inventions);
                    iconX = location.x;
                    iconY = location.y;
                    fallbackX = InventionUIService.this.simulator.getGraphicsEngine().getWidth() / 2f;
                    fallbackY = InventionUIService.this.simulator.getGraphicsEngine().getHeight() / 2f;
                }

                Pools.free(location);
                float targetTime = BASE_ICON_FLY_TIME;
                float targetDestinationSize = BASE_ICON_INTENDED_SIZE;
                H5ESprite iconDisplay = new H5ESprite(layer, icon);
                float width = iconDisplay.getWidth();
                float height = iconDisplay.getHeight();
                float sizeX = targetDestinationSize/width;
                float sizeY = targetDestinationSize/height;

                iconDisplay.setScale(0f, 0f);
                iconDisplay.setPosition(fallbackX, fallbackY);
                H5EEaseBehaviour ease = new H5EEaseBehaviour(iconDisplay);
                ease.setEaseType(H5EEaseBehaviour.EaseType.OUT);
                ease.setPosition(iconX, iconY);
                ease.setTime(targetTime);
                ease.setScale(sizeX, sizeY);
                //give it an extra .1 seconds to finish everything up before removal
                H5EDestroySelfBehaviour destroySelf = new H5EDestroySelfBehaviour(iconDisplay, targetTime + .1f);
                H5EDelayedFadeOutBehaviour delayFadeOut = new H5EDelayedFadeOutBehaviour(iconDisplay);
                delayFadeOut.start(targetTime + .05f, 0.1f);
                layer.addActorToTop(iconDisplay);
                onFinishBuildItem(icon);
            }
            setItemsUnread(true);
        }


        @Override
        public void onFinishBuildItem(String icon) {
            // Flies the icon toward the centre of the equipment schematic sprite over 0.5 s,
            // starting from the lower button row or from the screen centre.
            if(icon != null){
                Vector2 location = Pools.obtain(Vector2.class);
                float fallbackX;
                float fallbackY;
                float iconX;
                float iconY;
                if(InventionUIService.this.inventionDialogIsOpen()){
                    localToTopParentCoordinates(location, lowerButtonRow);
                    fallbackX = location.x;
                    fallbackY = location.y;
                } else {
                    fallbackX = InventionUIService.this.simulator.getGraphicsEngine().getWidth() / 2f;
                    fallbackY = InventionUIService.this.simulator.getGraphicsEngine().getHeight() / 2f;
                }
                // The icon flies towards the center of the equipment schematic icon
                EquipmentService equipmentService = InventionUIService.this.simulator.getServiceConfiguration().getBinding(EquipmentService.class);
                H5EIcon schematicSprite = equipmentService.getSchematicSprite();
                // Half the scaled size gives the sprite's centre in its local coordinates; for
                // example, a 64x64 sprite at scale 0.5 gives (16, 16).
                location.set((schematicSprite.getWidth()*schematicSprite.getScaleX()) / 2f, (schematicSprite.getHeight()*schematicSprite.getScaleY()) / 2f);

                // Convert to the top parent's coordinate system
                localRelativeToTopParentCoordinates(location, schematicSprite);
                iconX = location.x;
                iconY = location.y;

                Pools.free(location);
                float targetTime = 0.5f;
                float targetDestinationSize = BASE_ICON_INTENDED_SIZE;

                H5ESprite iconDisplay = new H5ESprite(layer, icon);
                float width = iconDisplay.getWidth();
                float height = iconDisplay.getHeight();
                float sizeX = targetDestinationSize/width;
                float sizeY = targetDestinationSize/height;

                iconDisplay.setScale(0f, 0f);
                iconDisplay.setPosition(fallbackX, fallbackY);
                H5EEaseBehaviour ease = new H5EEaseBehaviour(iconDisplay);
                ease.setEaseType(H5EEaseBehaviour.EaseType.OUT);
                ease.setPosition(iconX, iconY);
                ease.setTime(targetTime);
                ease.setScale(sizeX, sizeY);
                //give it an extra .25 seconds to finish everything up before removal
                H5EDestroySelfBehaviour destroySelf = new H5EDestroySelfBehaviour(iconDisplay, targetTime+.25f);
                H5EDelayedFadeOutBehaviour delayFadeOut = new H5EDelayedFadeOutBehaviour(iconDisplay);
                delayFadeOut.start(targetTime+.2f, 0.25f);
                layer.addActorToTop(iconDisplay);
            }
        }

        @Override
        public void onFinishDesignBuilding(String icon) {
            // Same flight as onFinishDesignItem toward the items button, without the follow-up
            // schematic animation.
            if(icon != null){
                Vector2 location = Pools.obtain(Vector2.class);
                float fallbackX;
                float fallbackY;
                float iconX;
                float iconY;

                if(InventionUIService.this.inventionDialogIsOpen()) {
                    localToTopParentCoordinates(location, getItemsButton());
                    iconX = location.x;
                    iconY = location.y;
                    localToTopParentCoordinates(location, lowerButtonRow);
                    fallbackX = location.x;
                    fallbackY = location.y;
                } else {
                    H5EButton inventions = InventionUIService.this.simulator.getGameClient().getGameUI().mainToolbar.getBtnInventions();
                    localToTopParentCoordinates(location, inventions);
                    iconX = location.x;
                    iconY = location.y;
                    fallbackX = InventionUIService.this.simulator.getGraphicsEngine().getWidth() / 2f;
                    fallbackY = InventionUIService.this.simulator.getGraphicsEngine().getHeight() / 2f;
                }
                Pools.free(location);
                float targetTime = BASE_ICON_FLY_TIME;
                float targetDestinationSize = BASE_ICON_INTENDED_SIZE;

                H5ESprite iconDisplay = new H5ESprite(layer, icon);
                float width = iconDisplay.getWidth();
                float height = iconDisplay.getHeight();
                float sizeX = targetDestinationSize/width;
                float sizeY = targetDestinationSize/height;

                iconDisplay.setScale(0f, 0f);
                iconDisplay.setPosition(fallbackX, fallbackY);
                H5EEaseBehaviour ease = new H5EEaseBehaviour(iconDisplay);
                ease.setEaseType(H5EEaseBehaviour.EaseType.OUT);
                ease.setPosition(iconX, iconY);
                ease.setTime(targetTime);
                ease.setScale(sizeX, sizeY);
                //give it an extra .1 seconds to finish everything up before removal
                H5EDestroySelfBehaviour destroySelf = new H5EDestroySelfBehaviour(iconDisplay, targetTime+.1f);
                H5EDelayedFadeOutBehaviour delayFadeOut = new H5EDelayedFadeOutBehaviour(iconDisplay);
                delayFadeOut.start(targetTime+.05f, 0.1f);
                layer.addActorToTop(iconDisplay);
            }
            setItemsUnread(true);
        }

        /**
         * A running character invention other than an experiment takes precedence and is rebuilt
         * from its own recipe and construction data against the current inventory. Otherwise the
         * last recipe opened in the recipe tab is returned, which may be null.
         */
        @Override
        public GCRecipeData getCurrentOrLastRecipe() {
            if (getCharacterInvention() != null) {
                return inReturningReadOnlyContext(getCharacterInvention(), invention -> {
                    if (invention.getAction() == InventionAction.EXPERIMENT)
                        return blankRecipeData;
                    GCRecipeData result = generateGcRecipeData(invention.getRecipe(), toRecipeMode(invention.getAction()),
                            invention.FIELD_InventionId.get(), loadInventoryAll(),invention.getConstructionData());
                    // The upgrade skill id is copied onto the rebuilt recipe so that validation
                    // and startInvention treat it as a skill upgrade.
                    result.setSkillId(invention.getConstructionData().improvementSkillId);
                    return result;
                });
            }
            return blankRecipeData;
        }

        @Override
        public void onSkillUpgradeButtonPressed(Long skillId) {
            // Unknown skill ids are ignored. Otherwise the upgrade recipe opens for the skill's
            // idea.
            SkillData skill = skillMap.get(skillId);
            if (skill == null) return;
            InventionUIService.this.getCommandService().execute(SimpleCommands.CMD_GetRecipe, InventionAction.UPGRADE_SKILL, skillId,
                    recipeData -> openRecipeForSkillUpgrade(skill.getIdeaId(), skillId, recipeData),
                    this::onLoadError
            );
        }

        @Override
        public boolean validateRecipeSlotsFilled(GCRecipeData data) {
            boolean filled = checkAllRequiredSlotsFilled(data);
            if(!filled){
                simulator.getGameClient().showSystemMessage("Please fill all required slots");
            }
            return filled;
        }

        @Override
        public boolean validateUserFieldValues(GCRecipeData data) {
            boolean filled = checkUserFieldValues(data);
            // A skill upgrade also needs at least one upgrade field, and this check runs before
            // the field-value message is shown.
            if (data.getSkillId() != null) {
                List<String> upgradeFields = data.getUpgradeFieldConfigs();
                if (upgradeFields == null || upgradeFields.isEmpty()) {
                    simulator.getGameClient().showSystemMessage("Select at least one parameter");
                    return false;
                }
            }
            if(!filled){
                simulator.getGameClient().showSystemMessage("Not all fields are filled in correctly!");
            }
            return filled;
        }

        /**
         * Starts from the actor's own origin and converts upward one parent at a time. It stops at
         * the root, giving stage-level coordinates, or at the first invisible actor, whose local
         * frame the result is then in. An invisible starting actor yields (0, 0).
         */
        private void localToTopParentCoordinates(Vector2 coordinate, Actor actor) {
            Actor current = actor;
            coordinate.setZero();
            // Stop at the first invisible actor
            while (current.isVisible()) {
                current.localToParentCoordinates(coordinate);
                current = current.getParent();
                if (current == null)
                    break;
            }
        }


        /**
         * Same upward walk but without zeroing, so the caller's point in the actor's local space
         * is what gets converted.
         */
        private void localRelativeToTopParentCoordinates(Vector2 coordinate, Actor actor) {
            Actor current = actor;
            // Stop at the first invisible actor
            while (current.isVisible()) {
                current.localToParentCoordinates(coordinate);
                current = current.getParent();
                if (current == null)
                    break;
            }
        }
    }
}
