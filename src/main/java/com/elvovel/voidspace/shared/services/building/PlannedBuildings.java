/*
 * Runs an interactive building-placement session on the game layer: one current building follows
 * the mouse, and committed buildings stay in a placed list. On each mouse move the current
 * building is moved to the cursor. It may snap one of its connectors onto a compatible connector
 * of a nearby construction. Its collision markers are then tested against nearby existing and
 * placed constructions, and it is tinted placeable or blocked. Clicking its sprite commits it if
 * valid, and clicking a placed building while none is current picks that one up again. Existing
 * constructions are re-read from the building service at most every five seconds.
 */
package com.elvovel.voidspace.shared.services.building;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.elvovel.common.shared.math.UPMath;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.shared.CollisionManager;
import com.elvovel.html5engine.shared.Transformation;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.Marker;
import com.elvovel.html5engine.shared.abstractFramework.MarkerVector;
import com.elvovel.networking.framework.aspects.SpriteGraphicComponent;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlannedBuildings
{
    /**
     * Existing buildings and asteroids are reloaded only when the cached list is older than this
     * many seconds.
     */
    private static final int EXISTING_SPRITE_CACHE_SECONDS = 5;
    /**
     * Only constructions whose position lies within this distance of the cursor take part in
     * snapping and collision; the squared form (4,000,000) is compared against squared distances,
     * so no square root is needed.
     */
    public static final int MIN_COLLISION_RANGE = 2_000;
    public static final int MIN_COLLISION_RANGE_SQ = MIN_COLLISION_RANGE * MIN_COLLISION_RANGE;
    /**
     * Two compatible connector markers must be closer than this to snap; squared it is 900.
     */
    public static final int MIN_SNAP_RANGE = 30;
    public static final int MIN_SNAP_RANGE_SQ = MIN_SNAP_RANGE * MIN_SNAP_RANGE;
    /**
     * Bound on the absolute connector angle difference accepted in snapToConnectors.
     */
    public static final int SNAP_MIN_ANGLE = 360;

    private final BuildingService buildingService;

    /**
     * Cached constructions from the service, rebuilt wholesale by loadExistingBuildings.
     */
    private final List<ExistingConstruction> existingBuildings = new ArrayList<>();
    /**
     * Buildings committed this session; the current building is kept out of this list while
     * current, because setCurrentBuilding removes it and onCurrentBuildingPlaced adds it back.
     */
    private final List<PlannedConstruction> placedBuildings = new ArrayList<>();
    /**
     * Read-only view returned by getPlacedBuildings; it follows later changes to placedBuildings
     * without copying.
     */
    private final List<PlannedConstruction> placedBuildings_vew = Collections.unmodifiableList(placedBuildings);
    /**
     * Building that follows the mouse, or null when nothing is being positioned.
     */
    private PlannedConstruction currentBuilding;
    /**
     * Milliseconds of the last reload; zero makes the first lookup reload at once.
     */
    private long lastExistingUpdate = 0;

    /**
     * Mouse-move listener on the game layer; non-null exactly while tracking is on, which keeps it
     * from being added twice.
     */
    private InputListener moveTracker;
    /**
     * A single shared instance, so the contains check in setCurrentBuilding can stop the same
     * sprite getting it twice.
     */
    private final ClickListener clickListener;

    public PlannedBuildings(BuildingService buildingService)
    {
        this.buildingService = buildingService;

        // The click reports its target actor, which onBuildingClicked matches by identity against
        // building sprites.
        clickListener = new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                onBuildingClicked(event.getTarget());
            }
        };
    }

    VoidspaceGraphicsEngine getEngine()
    {
        return buildingService.engine;
    }

    /**
     * Removes the sprites of the current and all placed buildings and stops mouse tracking; the
     * cached existing constructions are left alone.
     */
    public void destroy()
    {
        if (currentBuilding != null) {
            currentBuilding.destroy();
        }

        untrackMouseMovement();

        for (PlannedConstruction building : placedBuildings) {
            building.destroy();
        }
        placedBuildings.clear();
    }

    private List<ExistingConstruction> getExistingBuildings()
    {
        // Example: with lastExistingUpdate 10,000 and now 15,001 the gap 5,001 exceeds 5,000 and
        // reloads; at 15,000 the cache is still used.
        if ((System.currentTimeMillis() - lastExistingUpdate) > (EXISTING_SPRITE_CACHE_SECONDS * 1_000)) {
            loadExistingBuildings();
            lastExistingUpdate = System.currentTimeMillis();
        }

        return existingBuildings;
    }

    private void loadExistingBuildings()
    {
        // Cleared first so repeated reloads don't pile up duplicates; buildings and asteroids end
        // up in one list.
        this.existingBuildings.clear();
        registerBuildings(buildingService.loadBuildingComponents());
        registerBuildings(buildingService.loadAsteroidComponents());
    }

    /**
     * Wraps each component's sprite together with its object reference.
     */
    private void registerBuildings(Map<UPObjectReference, SpriteGraphicComponent> components)
    {
        for (Map.Entry<UPObjectReference, SpriteGraphicComponent> entry : components.entrySet()) {
            H5ESprite sprite = entry.getValue().getSprite();
            ExistingConstruction construction = new ExistingConstruction(entry.getKey(), sprite);
            existingBuildings.add(construction);
        }
    }

    /**
     * Adds a sprite of the recipe's full-size type to the game layer and makes it current, which
     * destroys any previous current building.
     */
    public void createNewBuilding(BuildingRecipe recipe, Vector2 location)
    {
        H5ESprite sprite = new H5ESprite(getEngine().getGameLayer(), recipe.getFullSizeSpriteType());
        sprite.addTo(getEngine().getGameLayer());
        PlannedConstruction building = new PlannedConstruction(recipe, sprite, location);
        setCurrentBuilding(building);
    }

    public List<PlannedConstruction> getPlacedBuildings()
    {
        return placedBuildings_vew;
    }

    @Override
    public String toString()
    {
        return "BuildingPlan{" +
               "currentBuilding=" + currentBuilding +
               ", placedBuildings=" + placedBuildings +
               '}';
    }

    public void rotateCurrentBuilding(float amountDeg)
    {
        if (currentBuilding == null) {
            return;
        }
        currentBuilding.setRotation(currentBuilding.getRotation() + amountDeg);
    }

    /**
     * A previous current building is destroyed rather than returned to the placed list; the new
     * one is removed from the placed list in case it was picked up from there.
     */
    public void setCurrentBuilding(PlannedConstruction currentBuilding)
    {
        Dev.checkNotNull(currentBuilding);

        // Re-selecting the current building does nothing; without this check clearCurrentBuilding
        // would destroy the very sprite being selected.
        if (currentBuilding == this.currentBuilding) {
            return;
        }

        clearCurrentBuilding();

        placedBuildings.remove(currentBuilding);

        this.currentBuilding = currentBuilding;
        currentBuilding.setPlacing();

        // Placed buildings keep this listener after being committed, so a re-selected one must not
        // get a second copy, which would handle each click twice.
        if (!currentBuilding.getSprite().getListeners().contains(clickListener, true)) {
            currentBuilding.getSprite().addListener(clickListener);
        }

        trackMouseMovement();
    }

    /**
     * With no current building, a click selects the placed building whose sprite was hit; with
     * one, only a click on its own sprite tries to commit it and other clicks are ignored.
     */
    private void onBuildingClicked(Actor clickedActor)
    {
        if (currentBuilding == null) {
            for (PlannedConstruction planned : placedBuildings) {
                if (planned.getSprite() == clickedActor) {
                    setCurrentBuilding(planned);
                    return;
                }
            }
        }
        else {
            if (currentBuilding.getSprite() == clickedActor) {
                onCurrentBuildingPlaced();
            }
        }
    }

    /**
     * Commits only if the last collision check left the building valid; otherwise it stays current
     * and keeps following the mouse.
     */
    public void onCurrentBuildingPlaced()
    {
        if (currentBuilding == null) {
            return;
        }

        if (!currentBuilding.isValid()) {
            return;
        }

        currentBuilding.setPlaced();
        placedBuildings.add(currentBuilding);
        // Mouse tracking stays on; moves are ignored until another building becomes current.
        currentBuilding = null;
    }

    private void trackMouseMovement()
    {
        if (moveTracker != null) {
            return;
        }

        // Stage coordinates are used so the position does not depend on which actor under the
        // cursor received the event.
        moveTracker = new InputListener()
        {
            @Override
            public boolean mouseMoved(InputEvent event, float x, float y)
            {
                onTrackedMouseMove(event.getStageX(), event.getStageY());

                return super.mouseMoved(event, x, y);
            }
        };
        getEngine().getGameLayer().addListener(moveTracker);
    }

    private void untrackMouseMovement()
    {
        if (moveTracker == null) {
            return;
        }

        getEngine().getGameLayer().removeListener(moveTracker);
        moveTracker = null;
    }

    /**
     * Each move places the building at the cursor, gathers nearby constructions, optionally snaps,
     * then tests collisions and tints the building. Snapping rotates and moves the sprite itself,
     * so the collision test sees the snapped pose.
     */
    private void onTrackedMouseMove(float x, float y)
    {
        if (currentBuilding == null) {
            return;
        }

        Vector2 location = new Vector2(x, y);

        boolean requiresSnap = currentBuilding.recipe.requiresSnap();

        // Holding left shift disables snapping, unless the recipe requires it
        boolean snap = requiresSnap || !Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT);

        // Set before snapping, because snapToConnectors reads the sprite's new position and then
        // offsets it.
        setCurrentBuildingLocation(location);

        H5ESprite mySprite = currentBuilding.getSprite();

        List<Construction> nearbyConstructions = new ArrayList<>();
        findNearbyConstructions(location, nearbyConstructions);

        Construction snappedConstruct = null;

        if (snap) {
            snappedConstruct = snapToConnectors(mySprite, nearbyConstructions);

            // A recipe that must snap is marked blocked when no connector is in range, and
            // collisions are not tested.
            if (snappedConstruct == null && requiresSnap) {
                currentBuilding.setCantPlace();
                return;
            }
        }

        // Read after snapping so the collision test uses the adjusted position.
        UPVector buildingLocation = UPUtils.toUPVector(currentBuilding.getPosition());
        currentBuilding.setSnapped(snappedConstruct != null);

        // The construction snapped to is left out of the test, so overlapping it at the joint does
        // not block placement.
        boolean colliding = findCollision(mySprite, nearbyConstructions, buildingLocation, snappedConstruct);
        if (colliding) {
            currentBuilding.setCantPlace();
        }
        else {
            currentBuilding.setPlacing();
        }
    }

    /**
     * Returns true on the first overlap between any collision marker of the current building and
     * any marker of a nearby construction other than snapConstruct; false when either side has no
     * markers.
     */
    private boolean findCollision(H5ESprite mySprite,
                                  List<Construction> nearbyConstructions,
                                  UPVector buildingLocation,
                                  Construction snapConstruct)
    {
        Transformation myTransformation = generateTransformation(mySprite);

        for (Marker myMarker : currentBuilding.collisionMarkers) {
            for (Construction other : nearbyConstructions) {
                if (other == snapConstruct) {
                    continue;
                }

                for (Marker otherMarker : other.collisionMarkers) {
                    Transformation otherTransformation = generateTransformation(other.sprite);

                    boolean colliding = CollisionManager.isColliding(buildingLocation, myTransformation,
                            mySprite.getSpriteType(),
                            myMarker,
                            UPUtils.toUPVector(other.getPosition()), otherTransformation,
                            other.sprite.getSpriteType(),
                            otherMarker);

                    if (colliding) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The location passed is the sprite's pivot, its bottom-left corner plus origin, along with
     * the origin, rotation and both scales.
     */
    private Transformation generateTransformation(H5ESprite sprite)
    {
        float locationX = sprite.getX() + sprite.getOriginX();
        float locationY = sprite.getY() + sprite.getOriginY();
        return new Transformation(locationX,
                locationY,
                sprite.getOriginX(),
                sprite.getOriginY(),
                sprite.getRotation(),
                sprite.getScaleX(),
                sprite.getScaleY());
    }

    /**
     * Appends without clearing, so the caller supplies a fresh list; existing constructions come
     * from the time-limited cache, placed ones are always up to date.
     */
    private void findNearbyConstructions(Vector2 location, List<Construction> list)
    {
        for (ExistingConstruction construction : getExistingBuildings()) {
            if (construction.getPosition().dst2(location) < MIN_COLLISION_RANGE_SQ) {
                list.add(construction);
            }
        }

        for (PlannedConstruction construction : placedBuildings) {
            if (construction.getPosition().dst2(location) < MIN_COLLISION_RANGE_SQ) {
                list.add(construction);
            }
        }
    }

    public PlannedConstruction getCurrentBuilding()
    {
        return currentBuilding;
    }

    /**
     * Picks the closest compatible pair of connectors within snap range, one on the current
     * building and one nearby. It then rotates and shifts the current sprite so the two markers
     * meet facing opposite ways. Returns the owner of the matched connector, or null with the
     * sprite untouched when no pair is in range.
     */
    private Construction snapToConnectors(H5ESprite mySprite, List<Construction> nearbyConstructions)
    {
        Connector myClosestConnector = null;
        Connector otherClosestConnector = null;
        H5ESprite otherClosestConnectorSprite = null;
        float closestDis2 = Float.MAX_VALUE;

        for (Connector myConnector : currentBuilding.getConnectors()) {
            for (Construction other : nearbyConstructions) {
                H5ESprite otherSprite = other.sprite;

                for (Connector otherConnector : other.connectors) {

                    if (!myConnector.isCompatible(otherConnector)) {
                        continue;
                    }

                    float dist2 = markerDist2(mySprite, myConnector.connectorMarker.marker,
                            otherSprite, otherConnector.connectorMarker.marker);
                    // Strict less-than keeps the first pair found when distances tie.
                    if (dist2 < MIN_SNAP_RANGE_SQ && dist2 < closestDis2) {
                        // Adding 180 compares the connectors as facing each other rather than
                        // pointing the same way.
                        float angle = (markerAngle(mySprite, myConnector.connectorMarker.marker,
                                otherSprite, otherConnector.connectorMarker.marker)
                                       + 180) % 360;
                        if (UPMath.abs(angle) < SNAP_MIN_ANGLE) {
                            myClosestConnector = myConnector;
                            otherClosestConnector = otherConnector;
                            otherClosestConnectorSprite = otherSprite;
                            closestDis2 = dist2;
                        }
                    }
                }
            }
        }

        if (myClosestConnector != null) {
            float myRotation = myClosestConnector.connectorMarker.marker.calculateRotation(
                    mySprite.getRotation());
            float otherRotation = otherClosestConnector.connectorMarker.marker.calculateRotation(
                    otherClosestConnectorSprite.getRotation());
            // Example: my marker at 30 degrees and the other at 90 give (90 - 30 + 180) % 360 =
            // 240, turning my marker to 270, opposite the other's 90.
            float angle = (otherRotation - myRotation + 180) % 360;
            mySprite.setRotation(mySprite.getRotation() + angle);

            // Marker positions are recomputed after the rotation, since turning about the origin
            // moves the marker; the remaining gap is then added to the sprite's position so the
            // markers coincide.
            UPVector myMarkerVec = markerLocation(mySprite, myClosestConnector.connectorMarker.marker);
            UPVector otherMarkerVec = markerLocation(otherClosestConnectorSprite,
                    otherClosestConnector.connectorMarker.marker);
            float diffX = (otherMarkerVec.x - myMarkerVec.x);
            float diffY = (otherMarkerVec.y - myMarkerVec.y);
            mySprite.setX(mySprite.getX() + diffX);
            mySprite.setY(mySprite.getY() + diffY);
            return otherClosestConnector.owner;
        }

        return null;
    }

    /**
     * Difference of the two markers' world rotations, each derived from the marker and its
     * sprite's rotation.
     */
    private float markerAngle(H5ESprite sprite1, MarkerVector marker1, H5ESprite sprite2, MarkerVector marker2)
    {
        float rotation1 = marker1.calculateRotation(sprite1.getRotation());
        float rotation2 = marker2.calculateRotation(sprite2.getRotation());
        return rotation2 - rotation1;
    }

    /**
     * Squared distance, so it can be compared against squared ranges directly.
     */
    private float markerDist2(H5ESprite sprite1, MarkerVector marker1, H5ESprite sprite2, MarkerVector marker2)
    {
        UPVector vec1 = markerLocation(sprite1, marker1);
        UPVector vec2 = markerLocation(sprite2, marker2);

        return vec1.distance2(vec2);
    }

    /**
     * Gives the marker the sprite's pivot point, rotation, origin, horizontal scale and height to
     * compute its world position.
     */
    private UPVector markerLocation(H5ESprite sprite, MarkerVector marker)
    {
        float locationX = sprite.getX() + sprite.getOriginX();
        float locationY = sprite.getY() + sprite.getOriginY();
        return marker.calculatePosition(locationX, locationY, sprite.getRotation(),
                sprite.getOriginX(),
                sprite.getOriginY(),
                sprite.getScaleX(),
                sprite.getHeight());
    }

    private void setCurrentBuildingLocation(Vector2 location)
    {
        currentBuilding.setPosition(location);
    }

    /**
     * Destroys the current building's sprite instead of placing it; mouse tracking stays on.
     */
    public void clearCurrentBuilding()
    {
        if (currentBuilding == null) {
            return;
        }

        currentBuilding.destroy();
        currentBuilding = null;
    }
}
