/*
 * Client-side build mode: lets the player pick structure recipes, place previews and send the
 * placed ones on as planned buildings. onSimulatorInitialization takes the graphics engine, and
 * setupBuildingMode must come after it because it uses that engine for the menu and key handling.
 * A start method opens a session: it reuses the menu, creates a fresh PlannedBuildings, turns off
 * action inputs and adds a key handler. clear undoes all of this, and confirmBuilding turns each
 * placed construction into PlannedBuildingData, clears the mode, and passes the list to
 * InventionUIService. Separately, the service tracks building and asteroid references and resolves
 * their sprite components on request.
 */
package com.elvovel.voidspace.shared.services.building;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.services.ClientCommandService;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.StructureAspect;
import com.elvovel.voidspace.shared.services.InventionUIService;
import com.elvovel.voidspace.shared.services.MessageService;
import com.elvovel.voidspace.shared.services.VSUtils;
import com.elvovel.vsdata.shared.SkillData;
import com.elvovel.vsdata.shared.VoidspaceSkillType;
import com.elvovel.vsdata.shared.objects.UPGameAspect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BuildingService extends Service implements ClearableService, SimulatorInitializationAwareService {

    //
    //    Provider
    //
    private final ServiceProvider<InventionUIService> SERVICE_InventionUI     = ServiceProvider.forService(this, InventionUIService.class);
    private final ServiceProvider<MessageService>     SERVICE_Message     = ServiceProvider.forService(this, MessageService.class);

    /**
     * The constructor casts to VoidspaceSimulator, so passing any other Simulator type throws
     * ClassCastException.
     */
    final VoidspaceSimulator simulator;
    /**
     * Set only in onSimulatorInitialization and only on the client; it stays null on the server.
     */
    VoidspaceGraphicsEngine engine;
    /**
     * At most one handler is registered per session; clear removes and nulls it, so the next setup
     * adds a new one.
     */
    InputAdapter keyInputHandler;
    private BuildModeMenu menu;
    /**
     * Non-null from setupBuildingMode until clear; clear treats null as having nothing to undo.
     */
    PlannedBuildings plannedBuildings;
    /**
     * Insertion-ordered sets: a duplicate registration is ignored, and loadComponents returns
     * entries in registration order.
     */
    final Set<UPObjectReference> buildings = new LinkedHashSet<>();
    final Set<UPObjectReference> asteroids = new LinkedHashSet<>();

    public BuildingService(Simulator simulator) {
        super(simulator);
        this.simulator = (VoidspaceSimulator) simulator;
    }

    @Override
    public void onSimulatorInitialization() {
        // The server has no graphics engine or UI, so there is nothing to initialize.
        if (UPUtils.isServer()) return;

        logger().info("Initializing building service...");

        // A repeated initialization keeps the first engine and only logs a warning.
        if (engine != null) {
            logger().warn("Building service already initialized!");
            return;
        }

        engine = Dev.checkNotNull(simulator.getGraphicsEngine());
    }

    @Override
    public synchronized void clear() {
        if (UPUtils.isServer()) return;

        // This early return makes clear do nothing when called twice or before any session, so
        // inputs are not reactivated twice.
        if (plannedBuildings == null) return;

        simulator.getGameClient().getGameControls().activateActionInputs();
        // On-screen controls come back only when the configuration flag is Boolean.TRUE; a false
        // or null value leaves them hidden.
        if (ClientConfiguration.getInstance().getOnscreenControls()==Boolean.TRUE) simulator.getGameClient().getGameUI().showOnScreenControls();

        // The previews are destroyed before the reference is dropped, so their sprites leave the
        // stage with the session.
        plannedBuildings.destroy();
        plannedBuildings = null;
        if (keyInputHandler != null) {
            engine.removeInputProcessor(keyInputHandler);
            keyInputHandler = null;
        }

        menu.close();
    }

    public void setupBuildingMode() {
        // Only one menu is built per service; later sessions reuse it and just drop the previous
        // recipes.
        if (menu == null)
            menu = new BuildModeMenu(engine.getUILayer(), this);
        else
            menu.clearRecipes();

        // Each session gets a new PlannedBuildings, so placements from an earlier session never
        // carry over.
        plannedBuildings = new PlannedBuildings(this);
        simulator.getGameClient().getGameControls().deactivateActionInputs();
        simulator.getGameClient().getGameUI().hideOnScreenControls();

        // This guard stops repeated setups without a clear from stacking several handlers on the
        // engine.
        if (keyInputHandler == null) {
            keyInputHandler = new InputAdapter() {
                @Override
                public boolean keyDown(int keycode) {
                    onKeyDown(keycode);
                    // Returning false leaves the key unconsumed, so other input processors still
                    // receive it.
                    return false;
                }
            };
            engine.addInputProcessor(keyInputHandler);
        }
    }

    public void startBuildingMode() {
        // An open menu means a session is running; running setup again would replace
        // plannedBuildings mid-session.
        if (menu != null && menu.isOpen())
            return;

        setupBuildingMode();

        // Recipes load asynchronously: the menu opens at once and fills when the skill list
        // arrives. On error the failure is only logged and the menu stays open without recipes.
        getCommandService().execute(SimpleCommands.CMD_GetSkills, VoidspaceSkillType.Structure,
                (skills) -> {
                    for (SkillData skillData : skills) {
                        addRecipeFromSkill(skillData);
                    }
                },
                (ex) -> logger().error("Error loading building skills", ex));

        menu.open();
    }

    public void startBuildingMode(SkillData skill)
    {
        if (menu != null && menu.isOpen())
            return;

        setupBuildingMode();
        BuildingRecipeImpl recipe = addRecipeFromSkill(skill);
        if (recipe != null) {
            // The preview starts under the pointer, converted from screen coordinates to
            // game-layer stage coordinates.
            createBuilding(recipe, engine.getGameLayer().screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY())));
        }
        menu.open();
        SERVICE_Message.get().showSystemMessageOnClient("Please click where you want to place the building");
    }

    public void createBuildingDirect(SkillData skill)
    {
        if (menu != null && menu.isOpen()) return;

        setupBuildingMode();
        BuildingRecipeImpl recipe = addRecipeFromSkill(skill);
        if (recipe != null) {
            UPPhysicalCoreAspect coreAspect = inReturningReadOnlyContext(simulator.getLocalControlledObject(), UPObject::getCoreAspect);
            float controlledRadius = VSUtils.get(this).getCollisionRadius(coreAspect.getObject());
            UPVector location = coreAspect.getLocation();
            float controlledRotation = coreAspect.getRotation();
            // The point lies 200 units beyond the controlled object's collision radius, at
            // rotation+90 degrees. For example, location (0,0), rotation 0 and radius 50 give
            // angle 90, cos 0, sin 1, so (0, 250).
            Vector2 buildingPosition = new Vector2(
                    location.x + UPMath.cosDeg(controlledRotation+90)*(controlledRadius + 200),
                    location.y + UPMath.sinDeg(controlledRotation+90)*(200 + controlledRadius));
            createBuilding(recipe,buildingPosition);
            // The preview takes the controlled object's rotation and is marked placed before
            // confirmBuilding, which refuses an empty placed list.
            plannedBuildings.getCurrentBuilding().setRotation(controlledRotation);
            plannedBuildings.onCurrentBuildingPlaced();
        }
        // If the skill gave no recipe, nothing was placed, so build mode is cleared again.
        if (recipe == null) {
            clear();
            return;
        }
        // No click is awaited here: confirming at once ends the session through clear.
        confirmBuilding();
    }
    public void clearCurrentBuilding() {
        plannedBuildings.clearCurrentBuilding();
    }

    public void processRecipeResponse(List<SkillData> buildingSkills) {
        for (SkillData skill : buildingSkills)
            addRecipeFromSkill(skill);
    }

    public BuildingRecipeImpl addRecipeFromSkill(SkillData skill) {
        // Aspects are looked up on the skill's game object by the serializer's simple class name.
        UPGameAspect coreAspect = skill.gameObject.getAspect(SerializerFactory.getSimpleName(UPPhysicalCoreAspect.class));
        UPGameAspect spriteAspect = skill.gameObject.getAspect(SerializerFactory.getSimpleName(SpriteAspect.class));
        UPGameAspect structureAspect = skill.gameObject.getAspect(SerializerFactory.getSimpleName(StructureAspect.class));

        // Skills without a structure or sprite aspect add nothing to the menu; null tells callers
        // there is no recipe.
        if (structureAspect == null || spriteAspect == null) {
            return null;
        }

        String name = (String) coreAspect.getProperty("FIELD_Name");
        String description = (String) coreAspect.getProperty("FIELD_Description");
        String iconSpriteType = (String) coreAspect.getProperty("FIELD_Icon");

        String spriteType = (String) spriteAspect.getProperty("FIELD_SpriteType");
        Number scaleNum = (Number) spriteAspect.getProperty("FIELD_SpriteScale");
        // A missing sprite scale defaults to 1.0.
        float scale = scaleNum != null ? scaleNum.floatValue() : 1.0f;

        BuildingRecipeImpl recipe = new BuildingRecipeImpl(skill.id,
                name, description, iconSpriteType, spriteType, scale, false);
        menu.addRecipe(recipe);
        return recipe;
    }

    public void openBuildingConstructionDialog(UPObjectReference buildingMarkerRef) {
        SERVICE_InventionUI.get().openSelectionDialog(buildingMarkerRef);
    }
    
    private void onKeyDown(int keyCode) {
        // The Delete key discards only the current preview; other keys are ignored.
        if (keyCode == Input.Keys.DEL) {
            plannedBuildings.clearCurrentBuilding();
        }
    }

    public void createBuilding(BuildingRecipe recipe, Vector2 location) {
        plannedBuildings.createNewBuilding(recipe, location);
    }

    public void registerBuilding(UPObjectReference ref){
        buildings.add(ref);
    }

    public void unregisterAsteroid(UPObjectReference ref)
    {
        asteroids.remove(ref);
    }

    public void registerAsteroid(UPObjectReference ref) {
        asteroids.add(ref);
    }

    public void unregisterBuilding(UPObjectReference ref){
        buildings.remove(ref);
    }

    public Map<UPObjectReference, SpriteGraphicComponent> loadBuildingComponents() {
        return loadComponents(buildings);
    }

    public Map<UPObjectReference, SpriteGraphicComponent> loadAsteroidComponents()
    {
        return loadComponents(asteroids);
    }

    protected Map<UPObjectReference, SpriteGraphicComponent> loadComponents(Set<UPObjectReference> objects)
    {
        Map<UPObjectReference, SpriteGraphicComponent> map = new LinkedHashMap<>();
        // Each reference is read in a read-only context; objects lacking a SpriteAspect are
        // skipped, so the map can be smaller than the set.
        for (UPObjectReference ref : objects) {

            inReadOnlyContext(ref, (object) -> {
                SpriteAspect spriteAspect = object.getAspect(SpriteAspect.class);
                if(spriteAspect == null) return;
                map.put(ref, getComponent(spriteAspect.GRAPHIC_Sprite));
            });
        }
        return map;
    }


    void rotateBuilding(float amountDeg) {
        plannedBuildings.rotateCurrentBuilding(amountDeg);
    }

    void confirmBuilding() {

        // With nothing placed, the user gets a hint and the session stays open.
        if (plannedBuildings.getPlacedBuildings().isEmpty())
        {
            SERVICE_Message.get().showSystemMessageOnClient("You cannot start a build until you click or tap on the screen to place the building where you want it to go.");
            return;
        }

        // This local list shares the field's name, so the loop reaches the session through
        // this.plannedBuildings.
        List<PlannedBuildingData> plannedBuildings = new ArrayList<>();

        for (PlannedConstruction c : this.plannedBuildings.getPlacedBuildings()) {
            PlannedBuildingData p = new PlannedBuildingData();
            p.location = UPUtils.toUPVector(c.getPosition());
            p.rotation = c.getRotation();
            p.skillId = c.recipe.getId();
            p.name = c.recipe.getName();
            p.spriteTypeKey = c.recipe.getFullSizeSpriteType();
            p.spriteScale = c.recipe.getScale();
            // This copies the construction's snap state over PlannedBuildingData's default of
            // true.
            p.snap = c.isSnapped();
            plannedBuildings.add(p);
            }

        logger().info("Confirmed Building " + this.plannedBuildings);
        // clear runs before the hand-off, so build mode and its menu are closed by the time the
        // invention UI gets the list.
        clear();

        // Call InventionUI
        SERVICE_InventionUI.get().processPlannedBuildings(plannedBuildings);
    }

    void cancelBuilding() {
        clear();
    }

    private ClientCommandService getCommandService() {
        // The command service is fetched from the game client on every call rather than kept.
        return simulator.getGameClient().getClientCommandService();
    }
}
