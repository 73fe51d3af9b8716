/*
 * Draws the client's fog-of-war map: explored cells, their territory names and colours, the icons
 * of the data points inside them, and a bubble that follows the local character. Cells are stored
 * by an "x_y" key. setFOWCell fills a cell from server data and queues its key, and each doTick
 * drains that queue to build sprites and map objects. Only after a batch is processed does it
 * recompute which data point icons are shown. setCustomDataPoint and updateSpawnLocation change
 * single points directly, and clear removes every sprite and label and all cell state.
 */
package com.elvovel.voidspace.shared.services;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.FOWCell;
import com.elvovel.database.framework.shared.FOWCellDataPoint;
import com.elvovel.database.framework.shared.FOWCustomMarkerData;
import com.elvovel.database.framework.shared.FOWDataPointType;
import com.elvovel.database.framework.shared.FOWMarkerType;
import com.elvovel.gamecomponents.client.common.GCEffects;
import com.elvovel.html5engine.client.framework.BlendingMode;
import com.elvovel.html5engine.client.framework.H5EDestroySelfBehaviour;
import com.elvovel.html5engine.client.framework.H5ESprite;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.html5engine.shared.abstractFramework.SpriteType;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.services.ClearableService;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.services.SimulatorInitializationAwareService;
import com.elvovel.networking.framework.services.TickAwareService;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.VoidspaceGraphicsEngine;
import com.elvovel.voidspace.client.gui.map.MapObjectContainer;
import com.elvovel.voidspace.shared.FOWClientCell;
import com.elvovel.voidspace.shared.FOWClientCellDataPoint;
import com.elvovel.voidspace.shared.communication.packets.FOWCellPacket;
import com.elvovel.voidspace.shared.map.MapObject;
import com.elvovel.voidspace.shared.map.MapObjectType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapGraphicsService extends VoidspaceService implements SimulatorInitializationAwareService,
        TickAwareService, ClearableService {

    /**
     * Duration given both to the fade effects and to the self-destroy behaviour, so a faded-out
     * icon is removed when its fade ends.
     */
    private static final float FADE_TIME = 1f;
    private static final float FOW_SCALE = 90.82031f;
    private static final float FOW_TEXTURE_COMPENSATION = 0.2421875f;

    /**
     * Scale applied to every data point icon sprite built in createMapObject.
     */
    public static final float MAP_OBJECT_SCALE = 18f;

    /**
     * Fill colour of an explored cell's bubble, and also the territory colour used when a cell has
     * none of its own.
     */
    private static final Color COLOR_EXPLORED = new Color(0.1f, 0.1f, 0.1f, 1f);

    public final static Color PLAYER = new Color(0.3f, 0.3f, 0.3f, 0.5f);
    /**
     * Default tint for data point icons whose marker type has no colour of its own in
     * findIconColor.
     */
    public final static Color DATA = new Color(0.2f, 0.2f, 0.2f, 0f);
    /**
     * Icon colours chosen by findIconColor from a data point's marker type.
     */
    public final static Color PING = Color.GREEN;
    public final static Color CUSTOM_MARKER = Color.CYAN;
    public final static Color SPAWN_LOCATION = Color.SCARLET;

    private VoidspaceGraphicsEngine engine;

    private final SpriteTypeReference FOW_BUBBLE_SPRITE_TYPE_KEY = new SpriteTypeReference(
            "images/map-indicators/fow-graphic1.png");

    private final SpriteTypeReference FOW_TERRITORY_SPRITE_TYPE_KEY = new SpriteTypeReference(
            "images/map-indicators/fow-territory1.png");

    /**
     * Every known cell, keyed by getFOWCellKey. Entries are added but never removed until clear.
     */
    private final Map<String, FOWClientCell> fowCells = new HashMap<>();
    /**
     * Keys queued by setFOWCell and drained on the next tick by processFOWQueue. A key with no
     * matching cell is skipped.
     */
    private final Set<String> fowCellsToUpdate = new HashSet<>();

    private final ServiceProvider<TerritoryManagerService> SERVICE_TerritoryManager
            = ServiceProvider.forService(this, TerritoryManagerService.class);

    private final ServiceProvider<SelectionService> SERVICE_Selection
            = ServiceProvider.forService(this, SelectionService.class);

    /**
     * Set before the server check, so initialization runs only once and the engine stays null on a
     * server.
     */
    private boolean initialized = false;
    /**
     * Raised by processFOWQueue and consumed by updateDatapointsVisibility in the same tick.
     */
    private boolean justUpdatedData = false;

    private H5ESprite fowBubble;
    private MapObjectContainer mapObjectsContainer;
    /**
     * The most recently processed data point of type SPAWN_LOCATION. updateSpawnLocation only
     * moves this point.
     */
    private FOWClientCellDataPoint spawnPointDataPoint;

    MapGraphicsService(Simulator simulator) {
        super(simulator);
    }

    @Override
    public void onSimulatorInitialization() {
        // Every sprite built later is added to mapObjectsContainer, so the client-side code here
        // depends on this having run first.
        if(initialized) return;
        initialized = true;
        if(UPUtils.isServer()) return;
        if(engine != null) return;

        // Register the engine and its map object container
        engine = (VoidspaceGraphicsEngine)Dev.checkNotNull(simulator.getGraphicsEngine());
        mapObjectsContainer = Dev.checkNotNull(engine.getMapObjectContainer());
    }

    @Override
    public void doTick() {
        // The queue is processed before the visibility pass, so map objects created this tick are
        // shown or hidden in the same tick.
        updatePlayerFOWViewBubble();
        processFOWQueue();
        updateDatapointsVisibility();
    }

    public void updateFowCell(SectorGrid.SectorCoordinate coord) {
        updateFowCell(coord.x, coord.y);
    }

    /**
     * The cell is found from the point's own world position, so the point is removed only if it is
     * stored in the cell its coordinates map to. Only the first entry equal to it is removed.
     * Selection is cleared whenever that cell exists, even if no entry matched.
     */
    public void deleteDataPoint(FOWCellDataPoint dataPoint) {
        // Find the client data point
        SectorGrid.SectorCoordinate coord = SectorGrid
                .createCoordinateForLocation((float) dataPoint.x, (float) dataPoint.y);
        String fowCellKey = getFOWCellKey(coord.x, coord.y);
        FOWClientCell clientCell = fowCells.get(fowCellKey);
        if (clientCell == null) return;

        // Remove the point from the current cell
        for (Iterator<FOWClientCellDataPoint> it = clientCell.dataPoints.iterator(); it.hasNext(); ) {
            FOWClientCellDataPoint clientDataPoint = it.next();
            if (clientDataPoint.dataPoint.equals(dataPoint)) {
                clientDataPoint.clearSprite();
                it.remove();
                break;
            }
        }

        SERVICE_Selection.get().clearSelection();
    }

    /**
     * Adds or replaces a custom marker in the cell that contains its location, creating that cell
     * if needed. Any existing point with the same uid in that cell is deleted first.
     */
    public synchronized void setCustomDataPoint(String uid, FOWCustomMarkerData markerData) {
        SectorGrid.SectorCoordinate coord = SectorGrid.createCoordinateForLocation(markerData.location);
        String fowCellKey = getFOWCellKey(coord.x, coord.y);
        FOWClientCell clientCell = fowCells.get(fowCellKey);

        // Setup the cell, if needed
        if (clientCell == null) {
            // Create the cell with its key and coordinates, as a server's cell is, so a later
            // FOWCellPacket for it refreshes it
            clientCell = getOrCreateCell(fowCellKey, new FOWCell(coord.x, coord.y));
        }

        // Set when the point being replaced is the current selection, so the new point can be
        // selected again once its map object exists.
        boolean forceSelect = false;
        // Remove the point from an existing cell
        FOWClientCellDataPoint existingClientDataPoint = clientCell.findDataPoint(uid);
        if (existingClientDataPoint != null) {
            Selectable selection = SERVICE_Selection.get().getSelection();
            if (selection instanceof FOWDataPointSelectable) {
                FOWDataPointSelectable fowSelection = (FOWDataPointSelectable)selection;
                if (fowSelection.dataPoint.UID.equals(uid)) {
                    forceSelect = true;
                    SERVICE_Selection.get().clearSelection();
                }
            }
            // Deleting clears the selection as well, which is why the match is checked before this
            // call.
            deleteDataPoint(existingClientDataPoint.dataPoint);
        }

        // Create the client data point
        FOWCellDataPoint dataPoint = new FOWCellDataPoint();
        FOWClientCellDataPoint clientDataPoint = new FOWClientCellDataPoint();
        clientDataPoint.dataPoint = dataPoint;
        clientCell.dataPoints.add(clientDataPoint);

        // Update data point
        dataPoint.x = markerData.location.x;
        dataPoint.y = markerData.location.y;
        dataPoint.markerType = FOWMarkerType.CUSTOM_MARKER;
        dataPoint.UID = uid;
        dataPoint.name = markerData.name;
        dataPoint.dataType = FOWDataPointType.valueOf(markerData.type);
        dataPoint.additionalData = markerData.additionalData;

        // The cell is not queued, so the marker gets its map object here rather than in
        // processFOWQueue.
        createMapObject(clientDataPoint);

        if (forceSelect) {
            MapObject mapObject = clientDataPoint.mapObject;
            // onUnpress of the new map object selects the new data point, replacing the cleared
            // selection.
            mapObject.onUnpress();
        }
    }

    /**
     * Ignores any object other than the remembered spawn point. For a match, it moves the icon to
     * the object's current location, creating the map object first if missing, and stores the same
     * x and y on the data point.
     */
    public void updateSpawnLocation(UPPhysicalCoreAspect physical) {
        if (spawnPointDataPoint == null) return;
        if (!physical.getUid().equals(spawnPointDataPoint.dataPoint.UID)) return;

        UPVector location = physical.getLocation();

        if (spawnPointDataPoint.mapObject == null) {
            // Create it if needed
            createMapObject(spawnPointDataPoint);
        }

        spawnPointDataPoint.mapObject.update(location.x, location.y, 0);
        spawnPointDataPoint.dataPoint.x = location.x;
        spawnPointDataPoint.dataPoint.y = location.y;
    }

    /**
     * The spawn location can take while to load on the client. This makes sure it's updated with the latest map data.
     */
    private void updateSpawnDataPointLocation() {
        if (spawnPointDataPoint == null) return;

        UPObjectReference objectRef = new UPObjectReference(spawnPointDataPoint.dataPoint.UID);

        // The location is read only when the object is simulated locally. Otherwise the data point
        // keeps the coordinates sent with the cell.
        if (isSimulating(objectRef)) {
            inReadOnlyContext(objectRef, (obj) -> updateSpawnLocation(obj.getCoreAspect()));
        }
    }

    private void updatePlayerFOWViewBubble() {
        // Only create on the client
        if (!UPUtils.isClient()) return;

        // Create a view bubble if it's not created yet
        if (fowBubble == null) {
            createPlayerFOWViewBubble();
        }

        // Reads the local character's location in a read-only context on every tick, so the bubble
        // tracks it continuously.
        UPVector location = inReturningReadOnlyContext(getServiceSimulator().getLocalCharacter(),
                                                       (localCharacter) -> localCharacter.getCoreAspect().getLocation());

        fowBubble.setX(location.x);
        fowBubble.setY(location.y);
    }

    /**
     * Draws the local player's view bubble, scaled up and blended with LIGHTER, on its own level
     * above the container's other actors.
     */
    private void createPlayerFOWViewBubble() {
        fowBubble = new H5ESprite(mapObjectsContainer, FOW_BUBBLE_SPRITE_TYPE_KEY);
        fowBubble.setScale(112.5f);
        fowBubble.setColor(PLAYER);
        fowBubble.setOrigin(Align.center);
        fowBubble.setBlendingMode(BlendingMode.LIGHTER);
        mapObjectsContainer.addActorToTop(fowBubble, MapObjectContainer.LEVEL_FOW_PLAYER_BUBBLE);
    }

    private void updateDatapointsVisibility() {
        // Update all data points if there are new ones
        if (!justUpdatedData) return;

        // Runs over every known cell, not only the ones processed this tick.
        for (FOWClientCell cell : fowCells.values()) {
            // Set current data points visible / invisible
            toggleFOWDataPointsVisibility(cell);
        }

        justUpdatedData = false;
    }

    private void processFOWQueue() {
        if (fowCellsToUpdate.isEmpty()) return;

        // Update all cells that have either been filled or received new FOW data (PING, ENTERED, etc)
        for (String cellKey : fowCellsToUpdate) {
            FOWClientCell cell = fowCells.get(cellKey);
            if (cell == null) continue;

            // A cell's bubble sprite is created once, the first time the cell is processed. Later
            // updates only refresh its territory and data points.
            if (cell.sprite == null) {
                // For new cells, create sprite
                cell.sprite = createBubbleSprite(cell,
                                                 MapObjectContainer.LEVEL_FOW_BUBBLE,
                                                 FOW_SCALE,
                                                 FOW_BUBBLE_SPRITE_TYPE_KEY);
                cell.sprite.setBlendingMode(BlendingMode.SOURCE_OVER);
                cell.sprite.setColor(COLOR_EXPLORED);
                // Alpha is set to zero so the show effect fades the explored bubble in from
                // invisible.
                cell.sprite.getColor().a = 0f;
                GCEffects.show(cell.sprite, FADE_TIME);
            }

            updateCellTerritoryData(cell);

            // Create data points
            for (FOWClientCellDataPoint clientDataPoint : cell.dataPoints) {
                // A new map object is built for every data point each time the cell is processed,
                // replacing any earlier one.
                createMapObject(clientDataPoint);

                // Remember the spawn location so it can be updated later
                if (clientDataPoint.getMapObjectType() == MapObjectType.SPAWN_LOCATION) {
                    // If several spawn-location points are processed, the last one wins.
                    spawnPointDataPoint = clientDataPoint;

                    // If the cell had been previously updated without spawn data point info, update now
                    updateSpawnDataPointLocation();
                }
            }

            // Set only for cells that exist, so a queue holding only missing keys triggers no
            // visibility pass.
            justUpdatedData = true;
        }

        fowCellsToUpdate.clear();
    }

    private void createMapObject(FOWClientCellDataPoint clientDataPoint) {
        // Create the map object to handle data point interaction
        clientDataPoint.mapObject = new MapObject(clientDataPoint.getMapObjectType()) {
            @Override
            public H5ESprite createSprite(String spriteType) {
                H5ESprite sprite = new H5ESprite(mapObjectsContainer, spriteType);
                // Icons use DATA as the default tint, while onUnpress passes white as the default
                // for the selection colour.
                Color iconColor = findIconColor(clientDataPoint.dataPoint, MapGraphicsService.DATA);
                sprite.setColor(iconColor);
                sprite.setX(clientDataPoint.getX());
                sprite.setY(clientDataPoint.getY());
                sprite.setScale(MAP_OBJECT_SCALE);
                sprite.addTo(mapObjectsContainer, MapObjectContainer.LEVEL_OBJECTS);
                return sprite;
            }

            @Override
            public void onUnpress() {
                Color iconColor = findIconColor(clientDataPoint.dataPoint, Color.WHITE);
                SERVICE_Selection.get().setSelection(new FOWDataPointSelectable(clientDataPoint.dataPoint, iconColor));
            }
        };
    }

    /**
     * Picks a colour by marker type and returns the given default for any other type. A null
     * markerType makes the switch throw a NullPointerException.
     */
    private Color findIconColor(FOWCellDataPoint dataPoint, Color defaultColor) {
        // Default color
        Color iconColor = defaultColor;
        switch (dataPoint.markerType) {
        case PING:
            iconColor = PING;
            break;
        case CUSTOM_MARKER:
            iconColor = CUSTOM_MARKER;
            break;
        case SPAWN_LOCATION:
            iconColor = SPAWN_LOCATION;
            break;
        }
        return iconColor;
    }

    private H5ESprite createBubbleSprite(FOWClientCell cell, int level, float scale, SpriteTypeReference spriteType) {
        // Cells are 4800 world units square. The sprite is centred in its cell, so cell (2, -1)
        // puts it at x = 2*4800 + 2400 = 12000 and y = -4800 + 2400 = -2400.
        int cellSize = 4800;
        H5ESprite sprite = new H5ESprite(mapObjectsContainer, spriteType);
        sprite.addTo(mapObjectsContainer, level);
        sprite.setOrigin(Align.center);
        sprite.setScale(scale);
        // Starts fully transparent. Callers set the real colour after creation.
        sprite.setColor(0, 0, 0, 0);

        sprite.setX(cell.x * cellSize + cellSize / 2f);
        sprite.setY(cell.y * cellSize + cellSize / 2f);
        return sprite;
    }

    private void updateCellTerritoryData(FOWClientCell cell) {
        // Find the name to display in the cell. First try to find combined marker
        TerritoryManagerService territoryManagerService = SERVICE_TerritoryManager.get();
        // A combined marker from the territory manager takes priority over the name and colour the
        // server sent with the cell.
        TerritoryManagerService.TerritoryMarkerData combinedMarkerData =
                territoryManagerService.getCombinedMarker(cell.coordinate);

        String name;
        Color color;
        if (combinedMarkerData != null) {
            name = combinedMarkerData.name;
            color = combinedMarkerData.color;
        } else {
            name = cell.fowTerritoryName;
            if (cell.fowTerritoryColor == null) color = COLOR_EXPLORED;
            else color = Color.valueOf(cell.fowTerritoryColor);
        }

        if (cell.territorySprite != null) {
            // An existing territory sprite is hidden only when a combined marker supplies a null
            // colour.
            cell.territorySprite.setVisible(color != null);
        } else if (color != null) {

            // Create the territory mark, if it doesn't exist yet
            int cellSize = 4800;
            SpriteTypeReference spriteTypeRef = this.FOW_TERRITORY_SPRITE_TYPE_KEY;
            SpriteType spriteType = spriteTypeRef.getSpriteType(getUILayer().getEngine().getResourceManager());
            // Scales the texture to cover exactly one cell. For example, a 256-pixel-wide texture
            // gets 4800 / 256 = 18.75.
            float scale = (float)cellSize / spriteType.getWidth();
            cell.territorySprite = createBubbleSprite(cell, MapObjectContainer.LEVEL_TERRITORY, scale, spriteTypeRef);
            cell.territorySprite.setBlendingMode(BlendingMode.SOURCE_OVER);
        }

        if (color != null) {
            // Set the alpha
            color.a = 1f;
            // Update the color
            cell.territorySprite.setColor(color);
        }

        if (name != null) {
            // Create the text label, if needed
            if (cell.territoryLabel != null) {
                cell.territoryLabel.setText(name);
            } else {
                cell.territoryLabel = new H5ELabel(name, mapObjectsContainer) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        super.draw(batch, parentAlpha);
                    }
                };
                cell.territoryLabel.setAlignment(Align.center, Align.center);
                cell.territoryLabel.setFontScale(20f);
                cell.territoryLabel.setColor(Color.BLUE);
                mapObjectsContainer.addActorToTop(cell.territoryLabel,
                                                  MapObjectContainer.LEVEL_TERRITORY_LABEL);
            }
        } else if (cell.territoryLabel != null) {
            // A cell that loses its name keeps its label with empty text, so it can be reused
            // later.
            cell.territoryLabel.setText("");
        }

        // Reposition label
        if (cell.territoryLabel != null) {
            // Layout runs first so the label has its current size when it is centred on the cell
            // middle.
            cell.territoryLabel.layout();
            cell.territoryLabel.setPosition(cell.x * 4800 + 4800 / 2f, cell.y * 4800 + 4800 / 2f, Align.center);
        }
    }

    /**
     * Refreshes only the territory name and colour of a known cell. Unknown cells and data points
     * are left unchanged.
     */
    public void updateFowCell(int x, int y) {
        String fowCellKey = getFOWCellKey(x, y);
        FOWClientCell cell = fowCells.get(fowCellKey);
        if (cell == null) return;
        updateCellTerritoryData(cell);
    }

    private void toggleFOWDataPointsVisibility(FOWClientCell cell) {
        for (Iterator<FOWClientCellDataPoint> it = cell.dataPoints.iterator(); it.hasNext(); ) {
            FOWClientCellDataPoint dataPoint = it.next();

            // Entries with no map object are dropped from the list.
            if (dataPoint.mapObject == null) {
                it.remove();
                continue;
            }

            // Fade out non-marker data points in visible cells and remove them from the list
            if (cell.visible && !dataPoint.dataPoint.isMarker()) {
                GCEffects.hide(dataPoint.mapObject.getMapSprite(), FADE_TIME);
                H5EDestroySelfBehaviour destroy = new H5EDestroySelfBehaviour(
                        dataPoint.mapObject.getMapSprite(), FADE_TIME);
                // The destroy behaviour is paced at the framework's tick length so its countdown
                // runs in step with the ticks.
                destroy.setPace(FrameworkSettings.secondsPerTick);
                dataPoint.clearSprite();
                it.remove();
            } else {
                // Show the remaining data points
                GCEffects.show(dataPoint.mapObject.getMapSprite(), FADE_TIME);
            }
        }
    }

    /**
     * Replaces the cell's data points with the server's list and copies the territory name and
     * colour. The visual refresh is only queued for the next tick.
     */
    public void setFOWCell(FOWCell fowCell, FOWCellPacket.FOWStatus status) {
        String cellKey = getFOWCellKey(fowCell.cellX, fowCell.cellY);
        FOWClientCell cell = getOrCreateCell(cellKey, fowCell);
        cell.clearDataPoints();

        for (FOWCellDataPoint dataPoint : fowCell.dataPoints) {
            FOWClientCellDataPoint clientDataPoint = new FOWClientCellDataPoint();
            clientDataPoint.dataPoint = dataPoint;
            cell.dataPoints.add(clientDataPoint);
        }

        cell.fowTerritoryName = fowCell.territoryName;
        cell.fowTerritoryColor = fowCell.territoryColor;

        // Refresh cell display
        fowCellsToUpdate.add(cell.key);

        // Only ENTERED and LEFT change visibility. Any other status keeps the cell's previous
        // visible flag.
        if (status == FOWCellPacket.FOWStatus.ENTERED) {
            cell.visible = true;
        } else if (status == FOWCellPacket.FOWStatus.LEFT) {
            cell.visible = false;
        }
    }

    /**
     * An existing cell is returned unchanged. fowCell is read only for the coordinates of a new
     * cell.
     */
    protected FOWClientCell getOrCreateCell(String cellKey, FOWCell fowCell) {
        FOWClientCell cell = fowCells.get(cellKey);
        if (cell == null) {
            cell = new FOWClientCell();
            cell.key = cellKey;
            cell.x = fowCell.cellX;
            cell.y = fowCell.cellY;
            cell.coordinate = SectorGrid.createCoordinateForSector(cell.x, cell.y);
            fowCells.put(cell.key, cell);
        }

        return cell;
    }

    private String getFOWCellKey(long x, long y) {
        // For example, cell (3, -2) gets the key "3_-2", matching the keys built for setFOWCell,
        // deleteDataPoint and updateFowCell.
        return x + "_" + y;
    }

    @Override
    public void clear() {
        // Clear all graphics elements
        for (FOWClientCell cell : fowCells.values()) {
            for (FOWClientCellDataPoint dataPoint : cell.dataPoints) {
                dataPoint.clearSprite();
            }

            if (cell.sprite != null) {
                cell.sprite.remove();
                cell.sprite = null;
            }

            if (cell.territorySprite != null) {
                cell.territorySprite.remove();
                cell.territorySprite = null;
            }

            if (cell.territoryLabel != null) {
                cell.territoryLabel.remove();
                cell.territoryLabel = null;
            }
        }

        // Clear all engine managed objects
        fowCells.clear();
        fowCellsToUpdate.clear();
        // The engine and container are kept, so on a client the next tick creates a new view
        // bubble.
        if (fowBubble != null) {
            fowBubble.remove();
            fowBubble = null;
        }

        spawnPointDataPoint = null;
    }
}
