/*
 * Parses admin console commands typed on the client and either runs them locally or forwards them
 * to the server. fireCommand trims the text and walks a chain of string checks in a fixed order:
 * first commands that need no simulator (UI, sync-check flags, physics debug, zoom), then
 * simulator debug and camera commands, then commands sent through ClientCommandService. Any text
 * that no branch matches goes to sendAdminCommandToServer as an AdminCommandPacket carrying the
 * selected object's uid. In single-player, make and set-field commands are handled locally by
 * queueing timelined packets one tick ahead; in multiplayer they are also forwarded to the server.
 * Reads of simulator objects run inside the simulator context, through enterSource/leaveSource
 * pairs or executeInSource.
 */
package com.elvovel.voidspace.client;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Clipboard;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.database.framework.shared.store.StoreOrderData;
import com.elvovel.gamecomponents.client.dialogs.battleRoyaleLobby.BattleRoyaleLobby;
import com.elvovel.gamecomponents.client.tutorial.Tutorials;
import com.elvovel.html5engine.client.framework.proxy.UILayerProxy;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.FrameworkSettings;
import com.elvovel.networking.framework.aspects.StorageBaseAspect;
import com.elvovel.networking.framework.communication.PacketHandler;
import com.elvovel.networking.framework.communication.TimelinedPacket;
import com.elvovel.networking.framework.communication.packets.CreateObjectPacket;
import com.elvovel.networking.framework.communication.packets.EventPacket;
import com.elvovel.networking.framework.communication.packets.UpdateFieldPacket;
import com.elvovel.networking.framework.inputs.BindingManager;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.reflection.MetaClassSimpleField;
import com.elvovel.networking.framework.types.DelegateMode;
import com.elvovel.networking.framework.types.DirectLinkReference;
import com.elvovel.networking.framework.types.FrameworkUtils;
import com.elvovel.networking.framework.types.SectorGrid;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.services.ClientCommandService;
import com.elvovel.voidspace.shared.BodySerializer;
import com.elvovel.voidspace.shared.GameCommands;
import com.elvovel.voidspace.shared.GameObjectTransformer;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.aspects.BaseGasAgentAspect;
import com.elvovel.voidspace.shared.aspects.BoundedGasAgentAspect;
import com.elvovel.voidspace.shared.aspects.BreathingCreatureAspect;
import com.elvovel.voidspace.shared.aspects.ConstantGasAgentAspect;
import com.elvovel.voidspace.shared.aspects.EnclosedSpaceAspect;
import com.elvovel.voidspace.shared.aspects.EnterableSlotAspect;
import com.elvovel.voidspace.shared.aspects.ReleasingGasAgentAspect;
import com.elvovel.voidspace.shared.aspects.StorageSlotAspect;
import com.elvovel.voidspace.shared.communication.packets.AdminCommandPacket;
import com.elvovel.voidspace.shared.services.AIRelationship;
import com.elvovel.voidspace.shared.services.ClientMusicService;
import com.elvovel.voidspace.shared.services.InspectionService;
import com.elvovel.voidspace.shared.services.SelectionService;
import com.elvovel.voidspace.shared.services.VoidspacePermissionService;
import com.elvovel.voidspace.shared.services.building.BuildingService;
import com.elvovel.vsdata.shared.objects.UPGameObject;
import com.elvovel.vsdata.shared.objects.UPGameObjectSerializer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.elvovel.common.shared.util.Dev.checkNotNull;
import static com.elvovel.common.shared.util.Strings.isEmpty;
import static com.elvovel.voidspace.shared.AdminCommands.*;

public class ClientAdminCommandHandler {

    private static final Logger log = Logger.getLogger(ClientAdminCommandHandler.class);

    /**
     * Splits a trailing count off a make argument: "Drill 3" gives group 1 "Drill" and group 2
     * "3". Text with no space followed by digits at its end, such as "Drill", does not match, and
     * the count stays 1.
     */
    private final static Pattern multiPattern = Pattern.compile("(.+) (\\d+)$");
    /**
     * Matches an optional aspect name and colon, then a FIELD_ name, "=", and a value of at least
     * one character. For "Health:FIELD_Hp=50", group 1 is "Health", group 2 "FIELD_Hp" and group 4
     * "50"; group 3 is the "=" itself. Without the prefix, group 1 is null.
     */
    private final static Pattern PATTERN_SET = Pattern.compile("^(?:(_?[a-zA-Z]+):)?(FIELD_\\w+)(=)(.+)$");

    private final GameClient gameClient;

    /**
     * Package-private, and rejects a null client through checkNotNull, so every later use of
     * gameClient can skip null checks.
     */
    ClientAdminCommandHandler(GameClient gameClient) {
        this.gameClient = checkNotNull(gameClient);
    }

    /**
     * Dispatches one console line. Most branches use exact, case-sensitive equals, while min-zoom,
     * quest, make, set-field and music use startsWith so that an argument can follow. A command
     * that matches no branch is not reported as unknown; it is sent to the server, which decides
     * what it means.
     */
    public void fireCommand(String cmd) {
        // Null becomes "" and surrounding spaces are trimmed, so "  help " still equals the help
        // constant in the checks below.
        cmd = isEmpty(cmd) ? "" : cmd.trim();

        // Both empty input and the help command print the help text without raising a console
        // alert.
        if (isEmpty(cmd) || cmd.equals(CMD_HELP)) {
            gameClient.getGameUI().gameConsole.printWithoutAlert(getHelp());
            return;
        }

        // This is the only case-insensitive comparison; every other command must match its
        // constant's case exactly.
        if (cmd.equalsIgnoreCase(CMD_UI_SHOWUPDATES)) {
            UILayerProxy uiLayerProxy = gameClient.getGraphicsEngine().getUiLayerProxy();
            uiLayerProxy.setShowBufferUpdates(!uiLayerProxy.isShowBufferUpdates());
            gameClient.getGameUI().statusMessage.setStatus("Showing UI buffer updates toggled", (Float) null, 1, false);

        } else if (cmd.equals(CMD_SYNC_FULL)) {
            // When continuous sync checks are off, a one-shot check is also scheduled, so the full
            // check still runs once. When they are on, only the full flag is set.
            if (!FrameworkSettings.useSyncCheck) gameClient.doOneshotSyncCheck = true;
            gameClient.doFullSyncCheck = true;
            log.info("Scheduling oneshot full check");

        } else if (cmd.equals(CMD_SYNC_NOW)) {
            // Does nothing while continuous checks are already on, and logs nothing in that case
            // either.
            if (!FrameworkSettings.useSyncCheck) {
                gameClient.doOneshotSyncCheck = true;
                log.info("Scheduling oneshot sync check");
            }

        } else if (cmd.equals(CMD_SYNC_ON)) {
            if (!FrameworkSettings.useSyncCheck) {
                FrameworkSettings.useSyncCheck = true;
                log.info("Turning on sync checks");
            }

        } else if (cmd.equals(CMD_SYNC_OFF)) {
            if (FrameworkSettings.useSyncCheck) {
                FrameworkSettings.useSyncCheck = false;
                log.info("Turning off sync checks");
            }

        } else if (cmd.equals(CMD_DEBUG_PHYSICS)) {
            gameClient.toggleDebugPhysics();

        } else if (cmd.equals(CMD_DEBUG_COLLIDERS)) {
            gameClient.toggleDebugColliders();

        } else if (cmd.equals(CMD_DEBUG_PLAYBACK)) {
            // Plays the bundled intro.mp4 from internal files on the UI layer.
            gameClient.applicationManager.videoManager.play(gameClient.getGraphicsEngine().getUILayer(),
                    Gdx.files.internal("intro.mp4"));
        } else if (cmd.equals(CMD_TEST_BINDING)) {
            // The status message has a null duration, while the success message below lasts 5
            // seconds.
            gameClient.getGameUI().statusMessage.setStatus("Waiting for input", (Float) null, 1, false);
            // Waits for the next input and binds it to the enter-or-leave action. The callback
            // registers and stores the binding, then serializes all bindings to JSON and loads
            // that JSON straight back, a round trip through the binding serializer.
            gameClient.getGameControls().getInputManager().getBindingListener().listenForBinding(EnterableSlotAspect.ACTION_EnterOrLeave, binding -> {
                log.info("Bound: " + binding);
                gameClient.getGameUI().statusMessage.setStatus("Bound " + binding, 5f, 1, false);
                binding.registerAndStore(gameClient);
                BindingManager bindingManager = gameClient.getGameControls().getInputManager().getBindingManager();
                String bindingsJson = bindingManager.serializeBindings().toJSONString();
                log.info("Bindings: " + bindingsJson);
                bindingManager.deserializeBindings(gameClient, SerializerFactory.createSerializedDataList(bindingsJson));
            });
        } else if (cmd.startsWith(CMD_MIN_ZOOM)) {
            // The argument is whatever follows the constant, trimmed; for the constant followed by
            // " 0.5", paramString is "0.5".
            String paramString = cmd.substring(CMD_MIN_ZOOM.length()).trim();

            // "reset" restores the engine's default minimum zoom. An empty argument applies 0.1.
            // Text that is not a float is logged and the zoom stays unchanged.
            if ("reset".equals(paramString)) {
                gameClient.getGraphicsEngine().resetMinZoomLevel();
            } else {
                float min = 0.1f;
                if (!paramString.isEmpty()) {
                    try {
                        min = Float.parseFloat(paramString);
                    } catch (NumberFormatException ex) {
                        log.error("Bad number " + paramString, ex);
                        return;
                    }
                }
                gameClient.getGraphicsEngine().overrideMinZoomLevel(min);
            }
        } else {
            // Every branch below needs the running simulator.
            VoidspaceSimulator simulator = gameClient.getSimulator();

            if (cmd.equals(CMD_BUILD_MODE)) {
                simulator.getServiceConfiguration().getBinding(BuildingService.class).startBuildingMode();

            } else if (cmd.equals(CMD_UID)) {
                // Prints the selected object's uid and also copies it to the system clipboard;
                // with no selection, nothing happens.
                UPObjectReference selection = getSelection(simulator);
                if (selection != null) {
                    gameClient.getGameUI().gameConsole.print("UID = " + selection.getUid());
                    Clipboard clipboard = Gdx.app.getClipboard();
                    clipboard.setContents(selection.getUid());
                }

            } else if (cmd.equals(CMD_BREAKPOINT_CLIENT)) {
                UPObjectReference selection = getSelection(simulator);
                if (selection != null) {
                    // The reference is resolved to the live object so the breakpoint line is
                    // reached only when that object exists.
                    UPObject object = TypeAccessHelper.getObject(selection, simulator, false);
                    if (object != null) {
                        // statement to put a debugger breakpoint on
                        System.currentTimeMillis();
                    } else {
                        gameClient.showSystemMessage("Object not found");
                    }
                } else {
                    gameClient.showSystemMessage("No object selected");
                }

            } else if (cmd.equals(CMD_DUMP_TARGET)) {
                // Server-side dumps make sense only with a server game, so in single-player this
                // returns silently.
                if (gameClient.isSinglePlayer()) return;

                UPObjectReference selection = getSelection(simulator);
                if (selection != null) {
                    // LinkedHashMap keeps the parameters in insertion order, game first and then
                    // uid.
                    Map<String, String> properties = new LinkedHashMap<>();
                    properties.put("game", Long.toString(gameClient.applicationManager.getLastGameId()));
                    properties.put("uid", selection.getUid());
                    gameClient.openQueryWindow("dump", properties);
                }

            } else if (cmd.equals(CMD_DUMP_PHYSICS)) {
                if (gameClient.isSinglePlayer()) return;

                UPObjectReference selection = getSelection(simulator);
                if (selection != null) {
                    Map<String, String> properties = new LinkedHashMap<>();
                    properties.put("game", Long.toString(gameClient.applicationManager.getLastGameId()));
                    properties.put("uid", selection.getUid());
                    gameClient.openQueryWindow("dumpPhysics", properties);
                }
            } else if (cmd.equals(CMD_DUMP_TARGET_CLIENT)) {
                UPObjectReference selection = getSelection(simulator);
                if (selection != null) {
                    UPObject object = TypeAccessHelper.getObject(selection, simulator, false);
                    if (object != null) {
                        // Builds a snapshot game object that includes linked objects and dynamic
                        // delegates, so the dump covers what hangs off the target as well as the
                        // target itself.
                        UPGameObject rootUPGameObject = new GameObjectTransformer(simulator).upObjectToSnapshotGameObjectWithLinks(object, DelegateMode.INCLUDE_DYNAMIC);
                        // The serializer is initialized before each use, ahead of the serialize
                        // call below.
                        UPGameObjectSerializer.initialize();
                        Object serialized = new UPGameObjectSerializer().serialize(rootUPGameObject, true);
                        // The serialized tree is wrapped under a single "root" key before it is
                        // logged and opened.
                        com.elvovel.json.shared.JSONObject jsonObject = new com.elvovel.json.shared.JSONObject();
                        jsonObject.put("root", serialized);
                        log.info("dump target client " + object.getUid() + ": " + jsonObject.toJSONString());
                        // show the JSON in the browser through an echo service
                        Gdx.net.openURI("http://urlecho.appspot.com/echo?status=200&Content-Type=application%2Fjson&body=" + encodeQueryValue(jsonObject.toJSONString()));
                    }
                }
            } else if (cmd.equals(CMD_DUMP_PHYSICS_CLIENT)) {
                UPObjectReference selection = getSelection(simulator);
                if (selection != null) {
                    UPObject object = TypeAccessHelper.getObject(selection, simulator, false);
                    if (object != null) {
                        // Dumps only the physics body data of the resolved object, in the same
                        // log-and-open way as the target dump above.
                        com.elvovel.json.shared.JSONObject jsonObject = BodySerializer.INSTANCE.serializeBodyData(object);
                        log.info("dump target physics " + object.getUid() + ": " + jsonObject.toJSONString());
                        // show the JSON in the browser through an echo service
                        Gdx.net.openURI("http://urlecho.appspot.com/echo?status=200&Content-Type=application%2Fjson&body=" + encodeQueryValue(jsonObject.toJSONString()));
                    }
                }
            } else if (cmd.equals(CMD_LAYER)) {
                gameClient.getGraphicsEngine().getDebugLayer().toggleVisibility();

            } else if (cmd.equals(CMD_DRAWCALLS)) {
                gameClient.getGraphicsEngine().setShowRenderCalls(!gameClient.getGraphicsEngine().isShowRenderCalls());

            } else if (cmd.equals(CMD_CRASHCLIENT)) {
                // Fails deliberately through Dev.fail, to test how the client behaves when it
                // crashes.
                Dev.fail("Crashing client manually");

            } else if (cmd.equals(CMD_CAM_RESET)) {
                gameClient.getGameControls().setCameraCharacter();

            } else if (cmd.equals(CMD_CAM_GHOST)) {
                gameClient.getGameControls().toggleCameraGhost();

            } else if (cmd.equals(CMD_CAM_FOLLOW)) {
                UPObjectReference selection = getSelection(simulator);
                // The selection is passed on as is, so it is null when nothing is selected.
                gameClient.getGameControls().setCameraFollowSelected(selection);

            } else if (cmd.equals(CMD_PREC_PRINT)) {
                gameClient.printPacketRecordingData();

            } else if (cmd.equals(CMD_TICKDELAY)) {
                gameClient.toggleTicksDelayed();

            } else if (cmd.equals(CMD_DEATHFADE_START)) {
                gameClient.getGraphicsEngine().startDeathFadeout();

            } else if (cmd.equals(CMD_DEATHFADE_STOP)) {
                gameClient.getGraphicsEngine().removeDeathFadeout();

            } else {
                // These commands go through ClientCommandService; each result or error is reported
                // from the callbacks and written to the game console.
                ClientCommandService clientCommandService = gameClient.getClientCommandService();

                if (cmd.equals(CMD_COMMAND_SIMPLE_TEST)) {
                    clientCommandService.execute(SimpleCommands.CMD_Test, "test1", (response) -> {
                        String message = "SimpleCommand test returned " + response;
                        gameClient.getGameUI().gameConsole.print(message);
                        log.warn(message);
                    }, error -> {
                        gameClient.getGameUI().gameConsole.print("SimpleCommand test failed: " + error.getMessage());
                        log.warn("SimpleCommand test failed", error);
                    });

                } else if (cmd.equals(CMD_COMMAND_GAME_TEST)) {
                    clientCommandService.execute(GameCommands.CMD_Test, "testGame", (response) -> {
                        String message = "GameCommand test returned " + response;
                        gameClient.getGameUI().gameConsole.print(message);
                        log.warn(message);
                    }, error -> {
                        gameClient.getGameUI().gameConsole.print("GameCommand test failed: " + error.getMessage());
                        log.warn("GameCommand test failed", error);
                    });

                } else if (cmd.equals(CMD_QUEST_RESTART_NOOB)) {
                    // Takes no argument; the quest restart applies to the calling player.
                    clientCommandService.execute(SimpleCommands.CMD_QuestRestartNoob, (response) -> gameClient.getGameUI().gameConsole.print("Restarted noob quests"),
                            error -> gameClient.getGameUI().gameConsole.print("Failed to restart noob quests: " + error.getMessage())
                    );

                } else if (cmd.startsWith(CMD_QUEST_CHOOSE_QUEST + " ")) {
                    // Requires a space after the constant; the quest name is the rest of the line,
                    // trimmed, so "quest  Mining " gives "Mining".
                    final String questName = cmd.substring(CMD_QUEST_CHOOSE_QUEST.length()).trim();
                    clientCommandService.execute(SimpleCommands.CMD_QuestChooseQuest, questName,
                            (response) -> gameClient.getGameUI().gameConsole.print("Starting the '" + questName + "' quest."),
                            error -> gameClient.getGameUI().gameConsole.print("Failed to start quest: " + error.getMessage())
                    );

                } else if (cmd.equals(CMD_COMMAND_STORE_ORDER_LIST)) {
                    // Lists the store order keys for the local character's uid, printing each key
                    // on its own console line.
                    clientCommandService.execute(SimpleCommands.CMD_StoreOrderList, gameClient.getSimulator().getLocalCharacter().getUid(), response -> {
                        gameClient.getGameUI().gameConsole.print("Current store orders:");
                        for (String key : response.storeOrders.keySet()) {
                            gameClient.getGameUI().gameConsole.print(key);
                        }
                    }, error -> gameClient.getGameUI().gameConsole.print("Failed to get store orders: " + error.getMessage()));

                } else if (cmd.equals(CMD_COMMAND_STORE_ORDER_CREATE)) {
                    // Creates a fixed test order built from 11L and two null values.
                    StoreOrderData testOrder = new StoreOrderData(11L, null, null);
                    clientCommandService.execute(SimpleCommands.CMD_StoreOrderCreate, testOrder, () -> gameClient.getGameUI().gameConsole.print("Added store order to database"),
                            error -> gameClient.getGameUI().gameConsole.print("Failed to create store order: " + error.getMessage()));

                } else if (cmd.equals(CMD_COMMAND_STORE_ORDER_DELETE)) {
                    // Deletion runs in two steps: fetch the order list, then delete one order from
                    // inside the success callback, so the delete starts only once the list has
                    // arrived.
                    clientCommandService.execute(SimpleCommands.CMD_StoreOrderList, gameClient.getSimulator().getLocalCharacter().getUid(), response -> {
                        String deleteKey = null;
                        // Loops over every key, so deleteKey ends up as the last key in the map's
                        // iteration order, or null when there are no orders.
                        for (String key : response.getStoreOrders().keySet()) {
                            deleteKey = key;
                        }
                        clientCommandService.execute(SimpleCommands.CMD_StoreOrderDelete, deleteKey, () -> gameClient.getGameUI().gameConsole.print("Deleted last store order"),
                                error -> gameClient.getGameUI().gameConsole.print("Failed to delete store order: " + error.getMessage()));
                    }, (error -> gameClient.getGameUI().gameConsole.print("Failed to get store orders to test deletion: " + error.getMessage())));

                } else if (cmd.equals(CMD_LOCATION)) {
                    // Reports the position of the object the player controls, such as a ship,
                    // rather than the selection.
                    UPObjectReference ref = simulator.getLocalControlledObject();
                    if (ref != null) {
                        UPObject object = TypeAccessHelper.getObject(ref, simulator, false);
                        if (object != null) {
                            // Reads the location inside the object's own source context at the
                            // current tick, then converts it to sector cell coordinates for the
                            // same printout.
                            simulator.getContext().executeInSource(object, object, simulator.getCurrentTick(), true, () -> {
                                UPVector location = object.getAspect(UPPhysicalCoreAspect.class).getLocation();
                                SectorGrid.SectorCoordinate coords = SectorGrid.createCoordinateForLocation(location);
                                gameClient.getGameUI().gameConsole.print("x=" + location.x + ", y=" + location.y
                                        + ", cellX=" + coords.x + ", cellY=" + coords.y);
                            });
                        }
                    }

                } else if (cmd.startsWith(CMD_MAKE + " ")) {
                    makeCommand(cmd);

                } else if (cmd.equals(CMD_REALM_LOBBY)) {
                    // An anonymous subclass whose close also destroys the ship selector and the
                    // lobby, so closing the window releases both.
                    BattleRoyaleLobby battleRoyaleLobby = new BattleRoyaleLobby(gameClient.getGraphicsEngine().getUILayer()) {
                        @Override
                        protected void onClose() {
                            super.onClose();
                            getShipSelector().destroy();
                            destroy();
                        }
                    };
                    battleRoyaleLobby.setCloseButtonEnabled(true);
                    battleRoyaleLobby.open();

                } else if (cmd.startsWith(CMD_SET_FIELD + " ")) {
                    handleSetField(cmd);

                } else if (cmd.startsWith(CMD_MUSIC + " ")) {
                    // Plays the music category named by the text after the constant, trimmed.
                    ClientMusicService.getInstance().playCategory(cmd.substring(CMD_MUSIC.length()).trim());
                } else if (cmd.equals(CMD_DEBUG_OXYGEN)) {
                    dumpOxygenObject();
                } else if (cmd.equals(CMD_TUTORIAL_CODES)) {
                    toggleTutorialCodeWatch();
                } else if (cmd.equals(CMD_RELATIONSHIP)) {
                    // Prints how the local character relates to the owner of the selected object;
                    // stops early when nothing is selected.
                    UPObjectReference selection = getSelection(simulator);
                    if (selection == null) {
                        gameClient.getGameUI().gameConsole.print("Nothing selected");
                        return;
                    }
                    VoidspacePermissionService permissionService = simulator.getServiceConfiguration().getBinding(VoidspacePermissionService.class);
                    AIRelationship relationship = permissionService.findOwnerRelationship(simulator.getLocalCharacterAspect(), selection);
                    gameClient.getGameUI().gameConsole.print("Relationship: " + relationship);
                } else {
                    // Fallback for every unmatched command, including real server-side admin
                    // commands.
                    sendAdminCommandToServer(cmd);
                }
            }
        }
    }

    /**
     * Returns the current selection from SelectionService, which may be null.
     */
    private UPObjectReference getSelection(VoidspaceSimulator simulator) {
        return simulator.getServiceConfiguration().getBinding(SelectionService.class).getSelectionObject();
    }

    /**
     * Encodes a value for use as a URL query parameter.
     */
    private static String encodeQueryValue(String value) {
        // The platform requires UTF-8 support, so this catch is not expected to run; it rethrows
        // unchecked so callers need no throws clause. URLEncoder form-encodes, turning spaces into
        // '+'.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * In single-player, spawns a named construct next to the local character and queues a move
     * into the controlled object's storage. In multiplayer, the whole command goes to the server
     * unchanged.
     */
    private void makeCommand(String cmd) {
        if (gameClient.isSinglePlayer()) {
            String objectName = cmd.substring(CMD_MAKE.length()).trim();

            long count = 1;
            Matcher matcher = multiPattern.matcher(objectName);
            // For "make Drill 3", count becomes 3 and objectName becomes "Drill".
            if (matcher.matches()) {
                count = Integer.parseInt(matcher.group(2));
                objectName = matcher.group(1).trim();
            }

            // Searches the defined names case-insensitively. An exact match ends the loop;
            // otherwise any later prefix or suffix match replaces the current guess. With names
            // [DrillSmall, BigDrill] and input "drill", DrillSmall is taken as a prefix match,
            // then BigDrill replaces it as a suffix match.
            String bestGuess = null;
            for (String object : gameClient.getSingleplayerConstructDatabase().getDefinedConstructNames()) {
                if (object.equalsIgnoreCase(objectName)) {
                    bestGuess = object;
                    break;
                }

                // Good guess, we'll keep this as an option until we find a better one
                if (object.toLowerCase().startsWith(objectName.toLowerCase())) {
                    bestGuess = object;
                    continue;
                }

                // Meh, not really close but is better than nothing.
                if (object.toLowerCase().endsWith(objectName.toLowerCase())) {
                    bestGuess = object;
                }
            }

            // With no match of any kind, the message goes both to the game messages and to a
            // status line shown for 5 seconds, and nothing is spawned.
            if (bestGuess == null) {
                gameClient.showGameMessage("Unable to find '" + objectName + "' in local construct database");
                gameClient.getGameUI().statusMessage.setStatus("Unable to find '" + objectName + "' in local construct database", 5f, 1, false);
                return;
            }

            UPGameObject gameObject = gameClient.getSingleplayerConstructDatabase().get(bestGuess);
            UPObject localCharObject = gameClient.getSimulator().getLocalCharacterObject();
            // The character's location can only be read inside its source context; the finally
            // block makes sure leaveSource always follows enterSource, even if setProperty throws.
            gameClient.getSimulator().getContext().enterSource(localCharObject, localCharObject, gameClient.getSimulator().getCurrentTick(), true);
            try {
                gameObject.setProperty("FIELD_Location", localCharObject.getCoreAspect().getLocation());
            } finally {
                gameClient.getSimulator().getContext().leaveSource();
            }
            // This success message is shown before the packets are queued.
            gameClient.showGameMessage("'" + bestGuess + "' successfully created");

            // The parsed count becomes the item quantity, so "make Drill 3" creates one object
            // with quantity 3.
            gameObject.setQuantity(count);

            PacketHandler packetHandler = gameClient.getPacketHandler();
            List<CreateObjectPacket> packets = new ArrayList<>();
            VoidspaceSimulator simulator = gameClient.getSimulator();

            // The create packets and the inventory event share this tick, which is one past the
            // current tick.
            int spawnTick = simulator.getCurrentTick() + 1;

            // One-element array used as an out parameter: the transformer stores the primary
            // object's id in id[0], which the inventory event then refers to.
            String[] id = new String[1];
            List<CreateObjectPacket> createObjectPackets = gameClient.getSingleplayerConstructDatabase().getGameObjectTransformer().gameObjectToCreateObjectPacketSaveId(gameObject, "commandServer", spawnTick, id);

            for (CreateObjectPacket packet : createObjectPackets) {
                // Each create packet is marked local and simulated on the client, with the
                // client's packet handler, so the client simulator applies it without a server.
                packet.setLocal(true);
                packet.setPacketHandler(packetHandler);
                packet.setSimulatedOnClient(true);
                packets.add(packet);
            }

            // The item goes into the storage of the object the player controls.
            UPObjectReference shipRef = simulator.getLocalControlledObject();

            EventPacket moveObjectToInventoryEventPacket = createMoveObjectToInventoryEventPacket(simulator, spawnTick, id[0], shipRef, packetHandler);

            // Locking the simulator makes all the create packets and the inventory event be added
            // in one block with respect to other code that locks the simulator.
            synchronized (gameClient.getSimulator()) {
                for (TimelinedPacket packet : packets) {
                    simulator.addTimelinedPacket(packet);
                }
                simulator.addTimelinedPacket(moveObjectToInventoryEventPacket);
            }
        } else {
            sendAdminCommandToServer(cmd);
        }
    }

    private void toggleTutorialCodeWatch() {
        // Flips the shared static flag in Tutorials; each call inverts the previous state.
        Tutorials.watchTutorialCodes = !Tutorials.watchTutorialCodes;
    }


    /**
     * Needs a selection. It enters the selected object's source context at the current tick and
     * starts the recursive dump at depth 0.
     */
    private void dumpOxygenObject() {
        UPObjectReference object = getSelection(gameClient.getSimulator());
        if (object == null) {
            gameClient.showGameMessage("Please make a selection first.");
            return;
        }

        gameClient.getSimulator().getContext().executeInSource(object, object, gameClient.getSimulator().getCurrentTick(), true, o -> {
            dumpOxygenObject(o.getReference(), 0);
        });
    }

    /**
     * Prints one line per object to standard output, indented by one tab per level, then recurses
     * into linked slave hubs and adapters. Level 2 gives two leading tabs.
     */
    private void dumpOxygenObject(UPObjectReference objectRef, int level) {

        StringBuilder output = new StringBuilder();

        for (int i = 0; i < level; i++) {
            output.append('\t');
        }

        // Stops past level 5, so at most six levels (0 to 5) are printed. This bounds the
        // recursion even if the links form a loop.
        if (level > 5) {
            output.append("~~~ MAX LEVEL REACHED. STOPPING. ~~~");
            System.out.println(output);
            return;
        }
        gameClient.getSimulator().getContext().execute(objectRef, object -> {
            output.append(object.getCoreAspect().getNameOrNichname()).append(" (").append(objectRef.getUid()).append("): ");

            List<UPObjectReference> listToVisit = new ArrayList<>();

            if (object.hasAspect(EnclosedSpaceAspect.class)) {
                EnclosedSpaceAspect aspect = object.getAspect(EnclosedSpaceAspect.class);
                // Prints the master hub's object uid or "null", link counts, volume in litres,
                // flags, the last delta, and the self concentration with its share of the maximum:
                // self 5 with max 20 prints 25.0%.
                output.append("EnclosedSpaceAspect [master: ").append(aspect.LINK_MasterHub.isConnected() ? aspect.LINK_MasterHub.getReference().aspectReference.getObjectReference().getUid() : "null")
                        .append(", adapters: ").append(aspect.LINK_Adapters.getTargets().size())
                        .append(", slaves: ").append(aspect.LINK_SlaveHubs.getTargets().size())
                        .append(", volume: ").append(aspect.FIELD_Volume.get()).append("L")
                        .append(", leaky: ").append(aspect.FIELD_LeakyContainer.get())
                        .append(", diffuseWithParent: ").append(aspect.FIELD_AllowDiffusionWithParent.get())
                        .append(", alwaysSuckIn: ").append(aspect.FIELD_AlwaysSuckIn.get())
                        .append(", lastDelta: ").append(aspect.FIELD_LastOxygenDelta.get())
                        .append(", maxConcentration: ").append(aspect.getMaxConcentration())
                        .append(", selfConcentration: ").append(aspect.FIELD_SelfConcentration.get())
                        .append(" (").append((aspect.FIELD_SelfConcentration.get() / aspect.getMaxConcentration()) * 100).append("%)");

                // Slave hubs are queued so that they are dumped one level deeper.
                for (DirectLinkReference<EnclosedSpaceAspect> enclosedSpaceAspectDirectLinkReference : aspect.LINK_SlaveHubs.getTargets()) {
                    listToVisit.add(enclosedSpaceAspectDirectLinkReference.getAspectReference().getObjectReference());
                }
                for (DirectLinkReference<BaseGasAgentAspect<?>> s : aspect.LINK_Adapters.getTargets()) {
                    UPObjectReference reference = s.getAspectReference().getObjectReference();
                    // An adapter on the same object is noted inline instead of queued, so the
                    // object is not visited again.
                    if (reference.equals(objectRef)) {
                        output.append(", ").append(reference.getUid()).append(" references to self");
                    } else {
                        listToVisit.add(reference);
                    }
                }
                output.append("] ");
            }

            // Each gas agent aspect adds the uid of its hub's object and then fields specific to
            // its subtype. Fractions are multiplied by 100, so 0.21 prints as 21.0%.
            for (BaseGasAgentAspect aspect : object.getAspectsForSuperclass(BaseGasAgentAspect.class)) {
                output.append(aspect.getClass().getSimpleName()).append(" [master: ").append(aspect.LINK_Hub.isConnected() ? aspect.LINK_Hub.getReference().aspectReference.getObjectReference().getUid() : "null");

                if (aspect instanceof BoundedGasAgentAspect) {
                    BoundedGasAgentAspect<?> baspect = (BoundedGasAgentAspect) aspect;
                    output.append(", min: ").append(baspect.FIELD_MinOxygenPercentage.get() * 100.0).append("%")
                            .append(", max: ").append(baspect.FIELD_MaxOxygenPercentage.get() * 100.0).append("%")
                            .append(", output: ").append(baspect.FIELD_OxygenOutput.get());
                } else if (aspect instanceof BreathingCreatureAspect) {
                    BreathingCreatureAspect<?> baspect = (BreathingCreatureAspect) aspect;
                    output.append(", consumption: ").append(baspect.FIELD_OxygenConsumption.get())
                            .append(", damage: ").append(baspect.FIELD_SuffocationDamage.get())
                            .append(", min concentration: ").append(baspect.FIELD_BreathableConcentration.get() * 100).append("%");
                } else if (aspect instanceof ConstantGasAgentAspect) {
                    ConstantGasAgentAspect<?> baspect = (ConstantGasAgentAspect) aspect;
                    output.append(", delta: ").append(baspect.FIELD_OxygenOutput.get());
                } else if (aspect instanceof ReleasingGasAgentAspect) {
                    ReleasingGasAgentAspect<?> baspect = (ReleasingGasAgentAspect) aspect;
                    output.append(", amount: ").append(baspect.FIELD_AmountToDischarge.get());
                }

                output.append("]");
            }

            // The line is printed before any child is visited, so parents always appear above
            // their children.
            System.out.println(output);

            // The recursion runs from inside the execute callback, one level deeper for each
            // queued reference.
            for (UPObjectReference reference : listToVisit) {
                dumpOxygenObject(reference, level + 1);
            }
        });
    }

    /**
     * Builds the event that adds the new object to the controlled object's storage. The ship's own
     * aspect extending StorageBaseAspect is used when present; otherwise item 0 of its
     * StorageSlotAspect.
     */
    private EventPacket createMoveObjectToInventoryEventPacket(Simulator simulator, int tick, String primaryGameObjectUid, UPObjectReference shipRef, PacketHandler packetHandler) {
        UPAspectReference<StorageBaseAspect> targetStorage = simulator.getContext().executeInSource(shipRef, shipRef, simulator.getCurrentTick(), true, ship -> {
            StorageBaseAspect storageBaseAspect = ship.getAspectForSuperclass(StorageBaseAspect.class);
            if (storageBaseAspect != null) {
                return FrameworkUtils.getReference(storageBaseAspect);
            }
            StorageSlotAspect storageSlot = ship.getAspect(StorageSlotAspect.class);
            return storageSlot.getItem(0);
        });

        EventPacket eventPacket = new EventPacket();
        eventPacket.setEventType(StorageBaseAspect.EVENTTYPE_InputAddItem);
        // The single argument is a reference built from the uid that the create packets saved.
        eventPacket.setArguments(SerializerFactory.createSerializedDataList(new UPObjectReference(primaryGameObjectUid)));
        eventPacket.setPacketHandler(packetHandler);
        // The event both comes from and goes to the storage's owning object.
        eventPacket.setSource(targetStorage.getObjectReference());
        eventPacket.setTarget(targetStorage.getObjectReference());
        // The uid@commandServer order string reuses the "commandServer" source name that was
        // passed when the create packets were built.
        eventPacket.setOrderString(primaryGameObjectUid + "@commandServer");
        eventPacket.setLocal(true);
        eventPacket.setTick(tick);
        return eventPacket;
    }

    /**
     * Directly edits a field of the inspected or selected object.
     * Format: [AspectName:]FIELD_<field>=<value>
     */
    private void handleSetField(String command) {
        if (gameClient.isSinglePlayer()) {
            // The text after the constant, for example "Health:FIELD_Hp=50".
            String cmd = command.substring(CMD_SET_FIELD.length()).trim();
            // Uses the String overload, which prefers the inspected object over the ordinary
            // selection for set-field commands.
            UPObjectReference targetRef = getSelection(command);
            if (targetRef == null) {
                gameClient.showGameMessage("No target for command SET");
                log.warn("No target for command SET");
                return;
            }

            int currentTick = gameClient.getSimulator().getCurrentTick();
            UPObject target = gameClient.getSimulator().getObjectById(targetRef.getUid());

            Matcher matcher = PATTERN_SET.matcher(cmd);
            String aspectName, fieldName, value;

            if (matcher.matches()) {
                try {
                    aspectName = matcher.group(1);
                    fieldName = matcher.group(2);
                    value = matcher.group(4);
                    // The literal "null" clears the field by passing a null value to the
                    // deserializer.
                    if (value.equals("") || value.equals("null")) {
                        value = null;
                    }
                } catch (Throwable e) {
                    gameClient.showGameMessage("Incorrect command format! AspectName:FieldName=Value");
                    log.warn("Incorrect command format! AspectName:FieldName=Value");
                    return;
                }
            } else {
                gameClient.showGameMessage("Incorrect command format! AspectName:FieldName=Value");
                log.warn("Incorrect command format! AspectName:FieldName=Value");
                return;
            }

            // The target must be present at the current tick before its aspects can be read.
            if (!TypeAccessHelper.isPresent(target, currentTick)) {
                gameClient.showGameMessage("Target is not present for command SET!");
                log.warn("Target " + target + " is not present for command SET!");
                return;
            }

            // Every return inside the try still reaches the finally block, so leaveSource always
            // pairs with this enterSource.
            gameClient.getSimulator().getContext().enterSource(target, target, currentTick, false);
            try {


                // Looks up the aspect's reflection metadata by the name given before the colon.
                AspectMetaClass<UPAspect> metaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectName);
                if (metaClass == null) {
                    gameClient.showGameMessage("No aspect by name " + aspectName + " exists!");
                    log.warn("No aspect by name " + aspectName + " exists!");
                    return;
                }

                UPAspect<?> aspect = target.getAspect(metaClass.aspectClass);
                if (aspect == null) {
                    gameClient.showGameMessage("Target does not have aspect " + aspectName);
                    log.warn("Target does not have aspect " + aspectName);
                    return;
                }

                MetaClassField metaField = metaClass.getFieldByName(fieldName);
                // Only simple fields can be set; any other kind of field is reported as missing.
                if (!(metaField instanceof MetaClassSimpleField)) {
                    gameClient.showGameMessage("Field " + fieldName + " does not exist");
                    log.warn("Field " + fieldName + " does not exist");
                    return;
                }

                SimpleField field = (SimpleField) metaField.get(aspect);
                if (field == null) {
                    gameClient.showGameMessage("Field " + fieldName + " does not exist");
                    log.warn("Field " + fieldName + " does not exist");
                    return;
                }

                // we have the field ref, lets take the internal field and decide what to do with it
                Class<?> fieldClass = field.getFieldClass();

                if (fieldClass == null) {
                    //TODO: Figure out how to handle this
                    return;
                }

                // Converts the text value into the field's own class, so "50" becomes a number for
                // a numeric field.
                Object deserialized = SerializerFactory.deserialize(value, fieldClass);
                Map<UPAspectReference, SerializedDataMap> packetData = new LinkedHashMap<>();

                // The "=" operation plus the new value form the change entry for one field.
                SerializedDataList fieldData = SerializerFactory.createSerializedDataList("=", deserialized);

                // The change is keyed by the field's metadata index, not by its name.
                Map<Integer, SerializedDataList> fieldMap = Collections.singletonMap(metaField.getIndex(), fieldData);

                // The change map is keyed by the target's core aspect reference.
                packetData.put(target.getCoreAspect().getReference(), SerializerFactory.createSerializedDataMap(fieldMap));

                UpdateFieldPacket updateFieldPacket = new UpdateFieldPacket();

                updateFieldPacket.setData(SerializerFactory.createSerializedDataMap(packetData));
                updateFieldPacket.setLocal(true);
                updateFieldPacket.setOrderString(targetRef.getUid());
                updateFieldPacket.setPacketHandler(gameClient.getPacketHandler());
                // Applied on the next tick, through the packet timeline rather than by writing the
                // field directly.
                updateFieldPacket.setTick(currentTick + 1);

                gameClient.getSimulator().addTimelinedPacket(updateFieldPacket);


            } catch (Throwable ex) {
                // Any error is only logged, with the field and aspect names; no game message is
                // shown.
                log.error("ERROR WHILE SETTING: " + fieldName + " ON ASPECT: " + aspectName, ex);
            } finally {
                gameClient.getSimulator().getContext().leaveSource();
            }
        } else {
            sendAdminCommandToServer(command);
        }
    }

    /**
     * Sends the full command text with the local character's name, or "unknown-player" when there
     * is none, and the selected object's uid, which is null when nothing is selected.
     */
    private void sendAdminCommandToServer(String cmd) {
        String username = gameClient.getLocalCharacterName("unknown-player");
        UPObjectReference selection = getSelection(cmd);

        final String selectionUid;
        if (selection != null) {
            selectionUid = selection.getUid();
        } else {
            selectionUid = null;
        }

        AdminCommandPacket packet = new AdminCommandPacket();
        packet.setUserName(username);
        packet.setObjectId(selectionUid);
        packet.setCommand(cmd);

        gameClient.getPacketSystem().sendPacket(packet);
    }

    /**
     * For set-field commands, the object open in the InspectionService wins and SelectionService
     * is the fallback; every other command uses only SelectionService.
     */
    private UPObjectReference getSelection(String cmd) {
        UPObjectReference selection;
        if (cmd.startsWith(CMD_SET_FIELD + " ")) {
            UPObjectReference inventorySelection = gameClient.getSimulator().getServiceConfiguration().getBinding(InspectionService.class).getSelection();
            if (inventorySelection != null) {
                selection = inventorySelection;
            } else {
                selection = getSelection(gameClient.getSimulator());
            }
        } else {
            selection = getSelection(gameClient.getSimulator());
        }
        return selection;
    }
}
