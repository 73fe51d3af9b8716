/*
 * Converts a fixed set of game command, packet, effect and data types to and from
 * SerializedDataList and SerializedDataMap values, and registers one shared instance with
 * SerializerFactory for each of them. initializeSerializer has to run before SerializerFactory can
 * route those classes here. After that, serialize picks a branch by the instance's exact runtime
 * class and deserialize picks one by the requested class; every class registered in
 * initializeSerializer has a branch in both methods, in the same order. Most types travel as
 * positional lists, so the slot order in serialize must match the Class array order in
 * deserialize. AICommand and the two notification data types travel instead as keyed maps that
 * leave null fields out. The class keeps no state, so calls do not depend on each other.
 */
package com.elvovel.voidspace.shared.serialization;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.database.framework.shared.AnimationSets;
import com.elvovel.database.framework.shared.ChangeLogEntry;
import com.elvovel.database.framework.shared.FOWCell;
import com.elvovel.database.framework.shared.FluidTransferRecipes;
import com.elvovel.database.framework.shared.KnowledgeData;
import com.elvovel.database.framework.shared.Notification;
import com.elvovel.database.framework.shared.commands.simple.InventionResult;
import com.elvovel.html5engine.shared.abstractFramework.SpriteTypeReference;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.DestructionCause;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.voidspace.shared.ClientCommandJobInfo;
import com.elvovel.voidspace.shared.ItemCustomizationResult;
import com.elvovel.voidspace.shared.PlayConfiguration;
import com.elvovel.voidspace.shared.aspects.FluidStorageAspect;
import com.elvovel.voidspace.shared.aspects.TutorialAwareAspect;
import com.elvovel.voidspace.shared.aspects.ai.AICommand;
import com.elvovel.voidspace.shared.aspects.ai.AICommandType;
import com.elvovel.voidspace.shared.aspects.ai.AIReaction;
import com.elvovel.voidspace.shared.aspects.ai.AIReactionConfig;
import com.elvovel.voidspace.shared.aspects.ai.AfterCombatBehaviour;
import com.elvovel.voidspace.shared.commands.ClientCommandBuildForItemSkillRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandBuildForStructureSkillRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandBuildPrototypeForIdeaRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandBuildSuccessResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandChangeLogResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandDeleteSkillRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandExperimentRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandExperimentResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandGetChangeLogRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandGetIdeasRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandGetKnowledgeRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandGetPrototypeRecipeForIdeaRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandGetRecipeForItemSkillRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandGetRecipeForStructureSkillRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandGetSkillsRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandIdeasResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandKnowledgeResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandMessageResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandRecipeResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandRequestWrapper;
import com.elvovel.voidspace.shared.commands.ClientCommandResponseWrapper;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandResponse;
import com.elvovel.voidspace.shared.commands.ClientCommandSimpleRequest;
import com.elvovel.voidspace.shared.commands.ClientCommandSkillsResponse;
import com.elvovel.voidspace.shared.communication.packets.AdminCommandPacket;
import com.elvovel.voidspace.shared.communication.packets.AnimationSetsPacket;
import com.elvovel.voidspace.shared.communication.packets.ChatPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandCancelPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandRequestPacket;
import com.elvovel.voidspace.shared.communication.packets.CommandResponsePacket;
import com.elvovel.voidspace.shared.communication.packets.ConfigPacket;
import com.elvovel.voidspace.shared.communication.packets.DeathPacket;
import com.elvovel.voidspace.shared.communication.packets.DirectNotificationPacket;
import com.elvovel.voidspace.shared.communication.packets.FOWCellPacket;
import com.elvovel.voidspace.shared.communication.packets.HeartbeatRequestPacket;
import com.elvovel.voidspace.shared.communication.packets.HeartbeatResponsePacket;
import com.elvovel.voidspace.shared.communication.packets.InventionResultPacket;
import com.elvovel.voidspace.shared.communication.packets.InventionStartPacket;
import com.elvovel.voidspace.shared.communication.packets.ItemCustomizationResultPacket;
import com.elvovel.voidspace.shared.communication.packets.ItemCustomizationStartPacket;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.communication.packets.NotificationUpdateTriggerPacket;
import com.elvovel.voidspace.shared.communication.packets.PlannedBuildingsPacket;
import com.elvovel.voidspace.shared.communication.packets.RecordingPacket;
import com.elvovel.voidspace.shared.communication.packets.TimelinedRecordingPacket;
import com.elvovel.voidspace.shared.communication.packets.TutorialTriggerPacket;
import com.elvovel.voidspace.shared.communication.packets.VoidspaceSceneCompletePacket;
import com.elvovel.voidspace.shared.services.FluidService;
import com.elvovel.voidspace.shared.services.building.PlannedBuildingData;
import com.elvovel.voidspace.shared.services.effects.DamageEffect;
import com.elvovel.voidspace.shared.services.effects.ExplosionEffect;
import com.elvovel.voidspace.shared.services.effects.FireballEffect;
import com.elvovel.voidspace.shared.services.effects.MoveTowardsEffect;
import com.elvovel.voidspace.shared.services.effects.ObjectlessSoundEffect;
import com.elvovel.voidspace.shared.services.effects.ScreenshakeEffect;
import com.elvovel.voidspace.shared.services.effects.SoundCommand;
import com.elvovel.voidspace.shared.services.effects.SoundEffect;
import com.elvovel.voidspace.shared.services.notification.PingNotificationData;
import com.elvovel.voidspace.shared.services.notification.PopupNotificationData;
import com.elvovel.voidspace.shared.systems.events.EnergyNetworkUpdateEvent;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeData;
import com.elvovel.vsdata.shared.SkillData;
import com.elvovel.vsdata.shared.VoidspaceSkillType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so the single instance registered for every class can be shared and reused. Each
 * call builds its own local array or map and leaves nothing behind. Both methods are long chains
 * of exact-class tests. To support a new type, add a registration line, a serialize branch and a
 * deserialize branch, and keep their field orders in step.
 */
public class VoidspaceAutoSerializerGenerated implements VoidspaceAutoSerializer {

    /**
     * Passes each supported class, paired with this same instance, to
     * SerializerFactory.registerSerializer. Nested types such as FluidStorageAspect.MultiTankMap
     * and FluidService.TankTransferData are registered by their own Class objects, so the
     * enclosing classes are not covered by these lines. A class registered here but given no
     * branch below would reach the IllegalArgumentException at the end of serialize or
     * deserialize. A class with branches but no registration line is never handed to this instance
     * through the factory by that class.
     */
    @Override
    public void initializeSerializer() {
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.aspects.ai.AICommand.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.aspects.ai.AIReactionConfig.class, this);
        // Registers the nested MultiTankMap type itself. The serialize and deserialize branches
        // for it test this exact nested class, not FluidStorageAspect.
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.aspects.FluidStorageAspect.MultiTankMap.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.WorldObjectRequestList.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.aspects.TutorialAwareAspect.WorldObjectByDistanceRequestMap.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.ClientCommandJobInfo.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandBuildForItemSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandBuildForStructureSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandBuildPrototypeForIdeaRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandBuildSuccessResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandChangeLogResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandDeleteSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandExperimentRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandExperimentResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandGetChangeLogRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandGetIdeasRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandGetKnowledgeRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandGetPrototypeRecipeForIdeaRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandGetRecipeForItemSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandGetRecipeForStructureSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandGetSkillsRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandIdeasResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandKnowledgeResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandMessageResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandRecipeResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandSimpleCommandResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandSimpleRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.commands.ClientCommandSkillsResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.AdminCommandPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.AnimationSetsPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.ChatPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.CommandCancelPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.CommandRequestPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.CommandResponsePacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.ConfigPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.DeathPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.DirectNotificationPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.FOWCellPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.HeartbeatRequestPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.HeartbeatResponsePacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.InventionResultPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.InventionStartPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.ItemCustomizationResultPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.ItemCustomizationStartPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.MessagePacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.NotificationUpdateTriggerPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.PlannedBuildingsPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.RecordingPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.TimelinedRecordingPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.TutorialTriggerPacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.communication.packets.VoidspaceSceneCompletePacket.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.PlayConfiguration.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.building.PlannedBuildingData.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.effects.DamageEffect.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.effects.ExplosionEffect.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.effects.FireballEffect.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.effects.MoveTowardsEffect.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.effects.ObjectlessSoundEffect.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.effects.ScreenshakeEffect.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.effects.SoundCommand.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.effects.SoundEffect.class, this);
        // TankTransferData is a nested type of FluidService and has its own registration. The
        // branches for it sit near the end of both methods, just before the two notification data
        // types.
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.FluidService.TankTransferData.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.notification.PingNotificationData.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.services.notification.PopupNotificationData.class, this);
        SerializerFactory.registerSerializer(com.elvovel.voidspace.shared.systems.events.EnergyNetworkUpdateEvent.class, this);
    }

    /**
     * Returns null for null. Otherwise it fills either an Object[] sized to the type's field count
     * or a LinkedHashMap from the instance's fields, and passes it to
     * SerializerFactory.createSerializedDataList or createSerializedDataMap. Branches are chosen
     * with getClass().equals, so a subclass of a supported type matches none of them and ends in
     * the IllegalArgumentException. The tests run top to bottom, so types near the end are reached
     * only after every earlier comparison fails.
     */
    @Override
    public Object serialize(Object instance) {
        // A null instance is mapped to null rather than to an empty list or map. deserialize
        // mirrors this by returning null for null input, so a null value survives a round trip as
        // null.
        if (instance == null) {
            return null;
        }
        // AICommand is written as a keyed map rather than a list, and each field is added only
        // when it is non-null. Example: type set, target null, two waypoints, reactionConfig null
        // gives a map with only "type" and "waypoints", in that order, because LinkedHashMap keeps
        // insertion order. The key strings must match the ones the AICommand branch of deserialize
        // passes to dataMap.get.
        if (instance.getClass().equals(AICommand.class)) {
            // Type: AICommand
            Map<String,Object> dataMap = new LinkedHashMap<>();
            // type, target and reactionConfig go into the map as raw objects. Only the waypoints
            // list is converted inside this branch; the other values are passed to
            // SerializerFactory as they are.
            Object serialized_type = ((AICommand) instance).type;
            if (serialized_type != null) {
                dataMap.put("type", serialized_type);
            }
            Object serialized_target = ((AICommand) instance).target;
            if (serialized_target != null) {
                dataMap.put("target", serialized_target);
            }
            // A null waypoints list adds no entry at all. An empty list still adds an entry
            // holding an empty SerializedDataList, so the reader can tell an empty list from a
            // missing one.
            List<UPVector> listData_waypoints = ((AICommand) instance).waypoints;
            if (listData_waypoints != null) {
                // toArray copies the list's current elements into a new array before the
                // SerializedDataList is built. Changing the list afterwards does not change what
                // was handed over here. deserialize reads these elements back with UPVector as
                // their class.
                SerializedDataList serializedList_waypoints = SerializerFactory.createSerializedDataList(listData_waypoints.toArray());
                dataMap.put("waypoints", serializedList_waypoints);
            }
            Object serialized_reactionConfig = ((AICommand) instance).reactionConfig;
            if (serialized_reactionConfig != null) {
                dataMap.put("reactionConfig", serialized_reactionConfig);
            }
            // The returned map holds at most four entries. A key renamed here but not in
            // deserialize would come back as a missing key there, and that field would be left
            // unset without any error.
            return SerializerFactory.createSerializedDataMap(dataMap);
        }
        // From here on most types use the positional form: slot i of dataArray must line up with
        // classes[i] in the matching deserialize branch. For AIReactionConfig, the reader expects
        // AIReaction in slots 0 to 2 and AfterCombatBehaviour in slot 3. Reordering these lines
        // alone would swap onLowHealth, onAttacked and onNearbyEnemy silently, since all three
        // slots share a class, or make the slot 3 cast fail.
        if (instance.getClass().equals(AIReactionConfig.class)) {
            // Type: AIReactionConfig
            Object[] dataArray = new Object[4];
            dataArray[0] = ((AIReactionConfig) instance).onLowHealth;
            dataArray[1] = ((AIReactionConfig) instance).onAttacked;
            dataArray[2] = ((AIReactionConfig) instance).onNearbyEnemy;
            dataArray[3] = ((AIReactionConfig) instance).afterCombat;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // A single slot holds transferMap converted to a SerializedDataMap. When transferMap is
        // null, slot 0 keeps the array default of null, but the list still has length 1. That
        // keeps index 0 valid for the reader, which then leaves the field as the constructor set
        // it.
        if (instance.getClass().equals(FluidStorageAspect.MultiTankMap.class)) {
            // Type: MultiTankMap
            Object[] dataArray = new Object[1];
            Map<UPObjectReference,Float> directMap_transferMap = ((FluidStorageAspect.MultiTankMap) instance).transferMap;
            if (directMap_transferMap != null) {
                SerializedDataMap serializedMap_transferMap = SerializerFactory.createSerializedDataMap(directMap_transferMap);
                dataArray[0] = serializedMap_transferMap;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // The list field is flattened with toArray into a nested SerializedDataList, which becomes
        // slot 0 of the outer list. This gives a list inside a list. The reader asks for
        // SerializedDataList in slot 0 and then String for each element.
        if (instance.getClass().equals(TutorialAwareAspect.WorldObjectRequestList.class)) {
            // Type: WorldObjectRequestList
            Object[] dataArray = new Object[1];
            List<String> listData_objectList = ((TutorialAwareAspect.WorldObjectRequestList) instance).objectList;
            if (listData_objectList != null) {
                SerializedDataList serializedList_objectList = SerializerFactory.createSerializedDataList(listData_objectList.toArray());
                dataArray[0] = serializedList_objectList;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Despite its name, objectList here is a Map<String,Integer>, so it goes out as a
        // SerializedDataMap. The reader restores it with String keys and Integer values.
        if (instance.getClass().equals(TutorialAwareAspect.WorldObjectByDistanceRequestMap.class)) {
            // Type: WorldObjectByDistanceRequestMap
            Object[] dataArray = new Object[1];
            Map<String,Integer> directMap_objectList = ((TutorialAwareAspect.WorldObjectByDistanceRequestMap) instance).objectList;
            if (directMap_objectList != null) {
                SerializedDataMap serializedMap_objectList = SerializerFactory.createSerializedDataMap(directMap_objectList);
                dataArray[0] = serializedMap_objectList;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Four slots: serverJobId, clientJobId, clientRequestWrapper and timeLeftMs. The wrapper
        // is stored raw. The reader asks for String, String, ClientCommandRequestWrapper and Long
        // in that order and casts each slot, so timeLeftMs has to come back as a Long for the cast
        // in slot 3 to succeed.
        if (instance.getClass().equals(ClientCommandJobInfo.class)) {
            // Type: ClientCommandJobInfo
            Object[] dataArray = new Object[4];
            dataArray[0] = ((ClientCommandJobInfo) instance).serverJobId;
            dataArray[1] = ((ClientCommandJobInfo) instance).clientJobId;
            dataArray[2] = ((ClientCommandJobInfo) instance).clientRequestWrapper;
            dataArray[3] = ((ClientCommandJobInfo) instance).timeLeftMs;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // The item-skill, structure-skill and prototype build requests share the same first four
        // slots: recipeId, constructionData, numRepetitions and skillType. The structure request
        // adds marker as slot 4. Keeping the shared prefix in this order keeps the three reader
        // branches parallel, each asking for Long, RecipeConstructionData, Integer and
        // VoidspaceSkillType.
        if (instance.getClass().equals(ClientCommandBuildForItemSkillRequest.class)) {
            // Type: ClientCommandBuildForItemSkillRequest
            Object[] dataArray = new Object[4];
            dataArray[0] = ((ClientCommandBuildForItemSkillRequest) instance).recipeId;
            dataArray[1] = ((ClientCommandBuildForItemSkillRequest) instance).constructionData;
            dataArray[2] = ((ClientCommandBuildForItemSkillRequest) instance).numRepetitions;
            dataArray[3] = ((ClientCommandBuildForItemSkillRequest) instance).skillType;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // marker is the last slot, so this type's list has five entries. The reader asks for
        // UPObjectReference at index 4. Any new field should go after it so the earlier indexes
        // stay where they are.
        if (instance.getClass().equals(ClientCommandBuildForStructureSkillRequest.class)) {
            // Type: ClientCommandBuildForStructureSkillRequest
            Object[] dataArray = new Object[5];
            dataArray[0] = ((ClientCommandBuildForStructureSkillRequest) instance).recipeId;
            dataArray[1] = ((ClientCommandBuildForStructureSkillRequest) instance).constructionData;
            dataArray[2] = ((ClientCommandBuildForStructureSkillRequest) instance).numRepetitions;
            dataArray[3] = ((ClientCommandBuildForStructureSkillRequest) instance).skillType;
            dataArray[4] = ((ClientCommandBuildForStructureSkillRequest) instance).marker;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Same four-slot layout as the item-skill build request. Only the class test tells the two
        // apart, because nothing in the list marks which type produced it.
        if (instance.getClass().equals(ClientCommandBuildPrototypeForIdeaRequest.class)) {
            // Type: ClientCommandBuildPrototypeForIdeaRequest
            Object[] dataArray = new Object[4];
            dataArray[0] = ((ClientCommandBuildPrototypeForIdeaRequest) instance).recipeId;
            dataArray[1] = ((ClientCommandBuildPrototypeForIdeaRequest) instance).constructionData;
            dataArray[2] = ((ClientCommandBuildPrototypeForIdeaRequest) instance).numRepetitions;
            dataArray[3] = ((ClientCommandBuildPrototypeForIdeaRequest) instance).skillType;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // primaryObject goes in slot 0 and skillName in slot 1. The reader asks for
        // UPObjectReference and then String, so swapping these two lines would make both casts
        // fail on read.
        if (instance.getClass().equals(ClientCommandBuildSuccessResponse.class)) {
            // Type: ClientCommandBuildSuccessResponse
            Object[] dataArray = new Object[2];
            dataArray[0] = ((ClientCommandBuildSuccessResponse) instance).primaryObject;
            dataArray[1] = ((ClientCommandBuildSuccessResponse) instance).skillName;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // One slot, holding the change-log entries as a nested SerializedDataList, or null when
        // the list is null. On read, each element is rebuilt with ChangeLogEntry as its class.
        if (instance.getClass().equals(ClientCommandChangeLogResponse.class)) {
            // Type: ClientCommandChangeLogResponse
            Object[] dataArray = new Object[1];
            List<ChangeLogEntry> listData_changeLogData = ((ClientCommandChangeLogResponse) instance).changeLogData;
            if (listData_changeLogData != null) {
                SerializedDataList serializedList_changeLogData = SerializerFactory.createSerializedDataList(listData_changeLogData.toArray());
                dataArray[0] = serializedList_changeLogData;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Single id slot, read back as Long. The two recipe-fetch request types and the
        // prototype-recipe request below use the same one-slot Long layout, but each has its own
        // branch.
        if (instance.getClass().equals(ClientCommandDeleteSkillRequest.class)) {
            // Type: ClientCommandDeleteSkillRequest
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ClientCommandDeleteSkillRequest) instance).id;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // objectToExperimentOn goes in slot 0 and numRepetitions in slot 1. The reader asks for
        // UPObjectReference and then Integer.
        if (instance.getClass().equals(ClientCommandExperimentRequest.class)) {
            // Type: ClientCommandExperimentRequest
            Object[] dataArray = new Object[2];
            dataArray[0] = ((ClientCommandExperimentRequest) instance).objectToExperimentOn;
            dataArray[1] = ((ClientCommandExperimentRequest) instance).numRepetitions;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Mixes a raw value with a converted list: message goes in slot 0 as is, and ideas goes in
        // slot 1 as a nested SerializedDataList. A null ideas list leaves slot 1 null, and the
        // array length stays 2.
        if (instance.getClass().equals(ClientCommandExperimentResponse.class)) {
            // Type: ClientCommandExperimentResponse
            Object[] dataArray = new Object[2];
            dataArray[0] = ((ClientCommandExperimentResponse) instance).message;
            List<IdeaData> listData_ideas = ((ClientCommandExperimentResponse) instance).ideas;
            if (listData_ideas != null) {
                SerializedDataList serializedList_ideas = SerializerFactory.createSerializedDataList(listData_ideas.toArray());
                dataArray[1] = serializedList_ideas;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // version is the only field and is read back as a String.
        if (instance.getClass().equals(ClientCommandGetChangeLogRequest.class)) {
            // Type: ClientCommandGetChangeLogRequest
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ClientCommandGetChangeLogRequest) instance).version;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Has no fields, so it goes out as an empty list. On read, the type comes only from the
        // class the caller passes to deserialize, since the empty list carries nothing to identify
        // it.
        if (instance.getClass().equals(ClientCommandGetIdeasRequest.class)) {
            // Type: ClientCommandGetIdeasRequest
            Object[] dataArray = new Object[0];
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Also sent as an empty list, built exactly like the ideas request above. The two are told
        // apart only by the class requested on read.
        if (instance.getClass().equals(ClientCommandGetKnowledgeRequest.class)) {
            // Type: ClientCommandGetKnowledgeRequest
            Object[] dataArray = new Object[0];
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        if (instance.getClass().equals(ClientCommandGetPrototypeRecipeForIdeaRequest.class)) {
            // Type: ClientCommandGetPrototypeRecipeForIdeaRequest
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ClientCommandGetPrototypeRecipeForIdeaRequest) instance).id;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        if (instance.getClass().equals(ClientCommandGetRecipeForItemSkillRequest.class)) {
            // Type: ClientCommandGetRecipeForItemSkillRequest
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ClientCommandGetRecipeForItemSkillRequest) instance).id;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // id goes in slot 0 and marker in slot 1, matching the Long and UPObjectReference order
        // the reader expects.
        if (instance.getClass().equals(ClientCommandGetRecipeForStructureSkillRequest.class)) {
            // Type: ClientCommandGetRecipeForStructureSkillRequest
            Object[] dataArray = new Object[2];
            dataArray[0] = ((ClientCommandGetRecipeForStructureSkillRequest) instance).id;
            dataArray[1] = ((ClientCommandGetRecipeForStructureSkillRequest) instance).marker;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // skillType goes in slot 0 and toBuildService in slot 1. The reader casts slot 1 to
        // Boolean.
        if (instance.getClass().equals(ClientCommandGetSkillsRequest.class)) {
            // Type: ClientCommandGetSkillsRequest
            Object[] dataArray = new Object[2];
            dataArray[0] = ((ClientCommandGetSkillsRequest) instance).skillType;
            dataArray[1] = ((ClientCommandGetSkillsRequest) instance).toBuildService;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // ideaData goes out as a nested list of IdeaData elements. A null list leaves slot 0 null,
        // so the reader skips rebuilding it.
        if (instance.getClass().equals(ClientCommandIdeasResponse.class)) {
            // Type: ClientCommandIdeasResponse
            Object[] dataArray = new Object[1];
            List<IdeaData> listData_ideaData = ((ClientCommandIdeasResponse) instance).ideaData;
            if (listData_ideaData != null) {
                SerializedDataList serializedList_ideaData = SerializerFactory.createSerializedDataList(listData_ideaData.toArray());
                dataArray[0] = serializedList_ideaData;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Same single-list layout as the ideas response, but the reader uses KnowledgeData as the
        // element class.
        if (instance.getClass().equals(ClientCommandKnowledgeResponse.class)) {
            // Type: ClientCommandKnowledgeResponse
            Object[] dataArray = new Object[1];
            List<KnowledgeData> listData_knowledgeData = ((ClientCommandKnowledgeResponse) instance).knowledgeData;
            if (listData_knowledgeData != null) {
                SerializedDataList serializedList_knowledgeData = SerializerFactory.createSerializedDataList(listData_knowledgeData.toArray());
                dataArray[0] = serializedList_knowledgeData;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        if (instance.getClass().equals(ClientCommandMessageResponse.class)) {
            // Type: ClientCommandMessageResponse
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ClientCommandMessageResponse) instance).message;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // recipeData is stored raw. The reader asks for RecipeData in slot 0, so whatever
        // SerializerFactory makes of this value has to be readable back as that class.
        if (instance.getClass().equals(ClientCommandRecipeResponse.class)) {
            // Type: ClientCommandRecipeResponse
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ClientCommandRecipeResponse) instance).recipeData;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // data is stored as it is, and the reader asks for SerializedDataList in slot 1. So this
        // field is expected to already hold a SerializedDataList, and it passes through both
        // methods without being unpacked here. Decoding its contents is left to whoever reads
        // commandName.
        if (instance.getClass().equals(ClientCommandSimpleCommandRequest.class)) {
            // Type: ClientCommandSimpleCommandRequest
            Object[] dataArray = new Object[2];
            dataArray[0] = ((ClientCommandSimpleCommandRequest) instance).commandName;
            dataArray[1] = ((ClientCommandSimpleCommandRequest) instance).data;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // As with the simple command request, data passes through in its serialized form. This
        // branch neither inspects nor converts it.
        if (instance.getClass().equals(ClientCommandSimpleCommandResponse.class)) {
            // Type: ClientCommandSimpleCommandResponse
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ClientCommandSimpleCommandResponse) instance).data;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        if (instance.getClass().equals(ClientCommandSimpleRequest.class)) {
            // Type: ClientCommandSimpleRequest
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ClientCommandSimpleRequest) instance).message;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        if (instance.getClass().equals(ClientCommandSkillsResponse.class)) {
            // Type: ClientCommandSkillsResponse
            Object[] dataArray = new Object[1];
            List<SkillData> listData_skillData = ((ClientCommandSkillsResponse) instance).skillData;
            if (listData_skillData != null) {
                SerializedDataList serializedList_skillData = SerializerFactory.createSerializedDataList(listData_skillData.toArray());
                dataArray[0] = serializedList_skillData;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Packets from here on read their fields through getters, and the reader restores them
        // through the matching setters. The slot order is userName, objectId, command. All three
        // are Strings, so swapping two lines here and not in deserialize would compile and read
        // without error but put the values in the wrong fields.
        if (instance.getClass().equals(AdminCommandPacket.class)) {
            // Type: AdminCommandPacket
            Object[] dataArray = new Object[3];
            dataArray[0] = ((AdminCommandPacket) instance).getUserName();
            dataArray[1] = ((AdminCommandPacket) instance).getObjectId();
            dataArray[2] = ((AdminCommandPacket) instance).getCommand();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        if (instance.getClass().equals(AnimationSetsPacket.class)) {
            // Type: AnimationSetsPacket
            Object[] dataArray = new Object[1];
            dataArray[0] = ((AnimationSetsPacket) instance).getAnimationSets();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // The order here is objectId, destUserName, message, which differs from
        // AdminCommandPacket's userName-first layout. As all three are Strings, only the line
        // order ties each value to its setter on read.
        if (instance.getClass().equals(ChatPacket.class)) {
            // Type: ChatPacket
            Object[] dataArray = new Object[3];
            dataArray[0] = ((ChatPacket) instance).getObjectId();
            dataArray[1] = ((ChatPacket) instance).getDestUserName();
            dataArray[2] = ((ChatPacket) instance).getMessage();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // jobId is the only slot and is read back as a String.
        if (instance.getClass().equals(CommandCancelPacket.class)) {
            // Type: CommandCancelPacket
            Object[] dataArray = new Object[1];
            dataArray[0] = ((CommandCancelPacket) instance).jobId;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // id goes in slot 0 and request in slot 1. The reader asks for
        // ClientCommandSimpleCommandRequest in slot 1, so the request field is rebuilt through
        // that type's branch layout whatever its declared type.
        if (instance.getClass().equals(CommandRequestPacket.class)) {
            // Type: CommandRequestPacket
            Object[] dataArray = new Object[2];
            dataArray[0] = ((CommandRequestPacket) instance).id;
            dataArray[1] = ((CommandRequestPacket) instance).request;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // The reader asks for ClientCommandResponseWrapper in slot 1. The wrapper value goes out
        // raw here, so its own form is handled outside this branch.
        if (instance.getClass().equals(CommandResponsePacket.class)) {
            // Type: CommandResponsePacket
            Object[] dataArray = new Object[2];
            dataArray[0] = ((CommandResponsePacket) instance).id;
            dataArray[1] = ((CommandResponsePacket) instance).response;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // getData is stored raw and read back as a SerializedDataMap, so this configuration data
        // passes through this branch in map form without being unpacked.
        if (instance.getClass().equals(ConfigPacket.class)) {
            // Type: ConfigPacket
            Object[] dataArray = new Object[1];
            dataArray[0] = ((ConfigPacket) instance).getData();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // cause goes in slot 0 and state in slot 1. The reader asks for DestructionCause and
        // CharacterAspect.CharacterState, so these two lines cannot be swapped without the casts
        // failing on read.
        if (instance.getClass().equals(DeathPacket.class)) {
            // Type: DeathPacket
            Object[] dataArray = new Object[2];
            dataArray[0] = ((DeathPacket) instance).cause;
            dataArray[1] = ((DeathPacket) instance).state;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // The single notification slot is read back with Notification as its class.
        if (instance.getClass().equals(DirectNotificationPacket.class)) {
            // Type: DirectNotificationPacket
            Object[] dataArray = new Object[1];
            dataArray[0] = ((DirectNotificationPacket) instance).notification;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Five slots: charId, superCellX, superCellY, fowCell, status. Example: a packet with
        // superCellX 3 and superCellY -2 gives [charId, 3, -2, fowCell, status]. The reader asks
        // for Long in both coordinate slots and FOWCellPacket.FOWStatus in slot 4. Since X and Y
        // share a class, swapping their lines would transpose the cell silently.
        if (instance.getClass().equals(FOWCellPacket.class)) {
            // Type: FOWCellPacket
            Object[] dataArray = new Object[5];
            dataArray[0] = ((FOWCellPacket) instance).charId;
            dataArray[1] = ((FOWCellPacket) instance).superCellX;
            dataArray[2] = ((FOWCellPacket) instance).superCellY;
            dataArray[3] = ((FOWCellPacket) instance).fowCell;
            dataArray[4] = ((FOWCellPacket) instance).status;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Mixes getters and a public field. tick and orderString come from getters, and
        // clientUniverseTick is read from the field directly. The reader expects Integer, String
        // and Long in that order, and restores the first two through setters and the third by
        // field assignment.
        if (instance.getClass().equals(HeartbeatRequestPacket.class)) {
            // Type: HeartbeatRequestPacket
            Object[] dataArray = new Object[3];
            dataArray[0] = ((HeartbeatRequestPacket) instance).getTick();
            dataArray[1] = ((HeartbeatRequestPacket) instance).getOrderString();
            dataArray[2] = ((HeartbeatRequestPacket) instance).clientUniverseTick;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Client tick comes first and server tick second. Both are Long, so the reader cannot
        // catch a swap: the line order alone keeps clientUniverseTick and serverUniverseTick
        // apart.
        if (instance.getClass().equals(HeartbeatResponsePacket.class)) {
            // Type: HeartbeatResponsePacket
            Object[] dataArray = new Object[2];
            dataArray[0] = ((HeartbeatResponsePacket) instance).clientUniverseTick;
            dataArray[1] = ((HeartbeatResponsePacket) instance).serverUniverseTick;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Seven slots, with the addedIdeas list converted at slot 5. A null list leaves slot 5
        // null rather than removing it, so errorMessage always stays at index 6, where the reader
        // expects it.
        if (instance.getClass().equals(InventionResultPacket.class)) {
            // Type: InventionResultPacket
            Object[] dataArray = new Object[7];
            dataArray[0] = ((InventionResultPacket) instance).action;
            dataArray[1] = ((InventionResultPacket) instance).name;
            dataArray[2] = ((InventionResultPacket) instance).icon;
            dataArray[3] = ((InventionResultPacket) instance).inventionRef;
            dataArray[4] = ((InventionResultPacket) instance).result;
            List<IdeaData> listData_addedIdeas = ((InventionResultPacket) instance).addedIdeas;
            if (listData_addedIdeas != null) {
                SerializedDataList serializedList_addedIdeas = SerializerFactory.createSerializedDataList(listData_addedIdeas.toArray());
                dataArray[5] = serializedList_addedIdeas;
            }
            dataArray[6] = ((InventionResultPacket) instance).errorMessage;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Eight slots in a fixed order: action, inventionId, existingInvention, targetInventory,
        // constructionData, structureLocation, structureRotation, numRepetitions.
        // existingInvention and targetInventory are both read as UPObjectReference, so their line
        // order is the only thing that keeps them apart.
        if (instance.getClass().equals(InventionStartPacket.class)) {
            // Type: InventionStartPacket
            Object[] dataArray = new Object[8];
            dataArray[0] = ((InventionStartPacket) instance).action;
            dataArray[1] = ((InventionStartPacket) instance).inventionId;
            dataArray[2] = ((InventionStartPacket) instance).existingInvention;
            dataArray[3] = ((InventionStartPacket) instance).targetInventory;
            dataArray[4] = ((InventionStartPacket) instance).constructionData;
            dataArray[5] = ((InventionStartPacket) instance).structureLocation;
            dataArray[6] = ((InventionStartPacket) instance).structureRotation;
            dataArray[7] = ((InventionStartPacket) instance).numRepetitions;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // result goes in slot 0 and message in slot 1, both through getters. The reader asks for
        // ItemCustomizationResult and then String.
        if (instance.getClass().equals(ItemCustomizationResultPacket.class)) {
            // Type: ItemCustomizationResultPacket
            Object[] dataArray = new Object[2];
            dataArray[0] = ((ItemCustomizationResultPacket) instance).getResult();
            dataArray[1] = ((ItemCustomizationResultPacket) instance).getMessage();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // objectRef goes in slot 0 and tokenId in slot 1. The reader restores them through
        // setObjectRef and setTokenId, with tokenId read as Long.
        if (instance.getClass().equals(ItemCustomizationStartPacket.class)) {
            // Type: ItemCustomizationStartPacket
            Object[] dataArray = new Object[2];
            dataArray[0] = ((ItemCustomizationStartPacket) instance).getObjectRef();
            dataArray[1] = ((ItemCustomizationStartPacket) instance).getTokenId();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // message, messageType and importance. The reader asks for the nested
        // MessagePacket.MessageType and MessagePacket.Importance classes in slots 1 and 2.
        if (instance.getClass().equals(MessagePacket.class)) {
            // Type: MessagePacket
            Object[] dataArray = new Object[3];
            dataArray[0] = ((MessagePacket) instance).message;
            dataArray[1] = ((MessagePacket) instance).messageType;
            dataArray[2] = ((MessagePacket) instance).importance;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Carries no fields and goes out as an empty list, like the two empty request types above.
        if (instance.getClass().equals(NotificationUpdateTriggerPacket.class)) {
            // Type: NotificationUpdateTriggerPacket
            Object[] dataArray = new Object[0];
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // The elements are PlannedBuildingData values, a type that also has its own branches
        // further down in this class. The reader rebuilds each element with PlannedBuildingData as
        // the element class.
        if (instance.getClass().equals(PlannedBuildingsPacket.class)) {
            // Type: PlannedBuildingsPacket
            Object[] dataArray = new Object[1];
            List<PlannedBuildingData> listData_plannedBuildings = ((PlannedBuildingsPacket) instance).plannedBuildings;
            if (listData_plannedBuildings != null) {
                SerializedDataList serializedList_plannedBuildings = SerializerFactory.createSerializedDataList(listData_plannedBuildings.toArray());
                dataArray[0] = serializedList_plannedBuildings;
            }
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // command goes in slot 0 and data in slot 1. The reader takes data as a SerializedDataList
        // and hands it to setData without unpacking it.
        if (instance.getClass().equals(RecordingPacket.class)) {
            // Type: RecordingPacket
            Object[] dataArray = new Object[2];
            dataArray[0] = ((RecordingPacket) instance).getCommand();
            dataArray[1] = ((RecordingPacket) instance).getData();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Same as RecordingPacket with the tick added at the front. Slots 1 and 2 therefore hold
        // command and data here rather than 0 and 1.
        if (instance.getClass().equals(TimelinedRecordingPacket.class)) {
            // Type: TimelinedRecordingPacket
            Object[] dataArray = new Object[3];
            dataArray[0] = ((TimelinedRecordingPacket) instance).getTick();
            dataArray[1] = ((TimelinedRecordingPacket) instance).getCommand();
            dataArray[2] = ((TimelinedRecordingPacket) instance).getData();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        if (instance.getClass().equals(TutorialTriggerPacket.class)) {
            // Type: TutorialTriggerPacket
            Object[] dataArray = new Object[1];
            dataArray[0] = ((TutorialTriggerPacket) instance).getText();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Six slots. timelinedPackets and systemEvents are stored raw and read back as
        // SerializedDataList and SerializedDataMap, so this branch never unpacks the packets or
        // events they contain. fluidRecipes is read as FluidTransferRecipes.
        if (instance.getClass().equals(VoidspaceSceneCompletePacket.class)) {
            // Type: VoidspaceSceneCompletePacket
            Object[] dataArray = new Object[6];
            dataArray[0] = ((VoidspaceSceneCompletePacket) instance).getUniverseTick();
            dataArray[1] = ((VoidspaceSceneCompletePacket) instance).getUser();
            dataArray[2] = ((VoidspaceSceneCompletePacket) instance).getClientType();
            dataArray[3] = ((VoidspaceSceneCompletePacket) instance).getTimelinedPackets();
            dataArray[4] = ((VoidspaceSceneCompletePacket) instance).getSystemEvents();
            dataArray[5] = ((VoidspaceSceneCompletePacket) instance).getFluidRecipes();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Ten slots. Indexes 5 to 8 are four Booleans in a row: loop, reverse, skipOnFinish,
        // reverseOnAnimationComplete. Because they share a class, reordering them on one side only
        // would flip behaviour flags without any error. Index 9 is cleanupUniverseTick, read as
        // Long.
        if (instance.getClass().equals(PlayConfiguration.class)) {
            // Type: PlayConfiguration
            Object[] dataArray = new Object[10];
            dataArray[0] = ((PlayConfiguration) instance).queueId;
            dataArray[1] = ((PlayConfiguration) instance).triggeringObject;
            dataArray[2] = ((PlayConfiguration) instance).animation;
            dataArray[3] = ((PlayConfiguration) instance).priority;
            dataArray[4] = ((PlayConfiguration) instance).category;
            dataArray[5] = ((PlayConfiguration) instance).loop;
            dataArray[6] = ((PlayConfiguration) instance).reverse;
            dataArray[7] = ((PlayConfiguration) instance).skipOnFinish;
            dataArray[8] = ((PlayConfiguration) instance).reverseOnAnimationComplete;
            dataArray[9] = ((PlayConfiguration) instance).cleanupUniverseTick;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Seven slots. rotation at 2 and spriteScale at 6 are both read as Float, and name at 4
        // and spriteTypeKey at 5 are both read as String. Only the line order keeps each pair
        // apart.
        if (instance.getClass().equals(PlannedBuildingData.class)) {
            // Type: PlannedBuildingData
            Object[] dataArray = new Object[7];
            dataArray[0] = ((PlannedBuildingData) instance).skillId;
            dataArray[1] = ((PlannedBuildingData) instance).location;
            dataArray[2] = ((PlannedBuildingData) instance).rotation;
            dataArray[3] = ((PlannedBuildingData) instance).snap;
            dataArray[4] = ((PlannedBuildingData) instance).name;
            dataArray[5] = ((PlannedBuildingData) instance).spriteTypeKey;
            dataArray[6] = ((PlannedBuildingData) instance).spriteScale;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Position comes from getX and getY, while the reader writes it back straight into the x
        // and y fields. Seven slots: x, y, scale, rotation, blendingMode, animatedSpriteType,
        // lightPower. The reader expects Float for the numeric slots and String for slots 4 and 5.
        if (instance.getClass().equals(DamageEffect.class)) {
            // Type: DamageEffect
            Object[] dataArray = new Object[7];
            dataArray[0] = ((DamageEffect) instance).getX();
            dataArray[1] = ((DamageEffect) instance).getY();
            dataArray[2] = ((DamageEffect) instance).scale;
            dataArray[3] = ((DamageEffect) instance).rotation;
            dataArray[4] = ((DamageEffect) instance).blendingMode;
            dataArray[5] = ((DamageEffect) instance).animatedSpriteType;
            dataArray[6] = ((DamageEffect) instance).lightPower;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // x, y, scale and the chunks flag. The reader expects three Floats followed by a Boolean.
        if (instance.getClass().equals(ExplosionEffect.class)) {
            // Type: ExplosionEffect
            Object[] dataArray = new Object[4];
            dataArray[0] = ((ExplosionEffect) instance).getX();
            dataArray[1] = ((ExplosionEffect) instance).getY();
            dataArray[2] = ((ExplosionEffect) instance).scale;
            dataArray[3] = ((ExplosionEffect) instance).chunks;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Six slots, with attachedEmitter at 4, between the Float duration and burningDensity. The
        // reader asks for UPObjectReference there and Float everywhere else.
        if (instance.getClass().equals(FireballEffect.class)) {
            // Type: FireballEffect
            Object[] dataArray = new Object[6];
            dataArray[0] = ((FireballEffect) instance).getX();
            dataArray[1] = ((FireballEffect) instance).getY();
            dataArray[2] = ((FireballEffect) instance).scale;
            dataArray[3] = ((FireballEffect) instance).duration;
            dataArray[4] = ((FireballEffect) instance).attachedEmitter;
            dataArray[5] = ((FireballEffect) instance).burningDensity;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // spriteRef goes in slot 0 and is read as SpriteTypeReference. startLocation and
        // destination are both UPVector, so only their line order keeps them apart. speed and
        // scale are both Float.
        if (instance.getClass().equals(MoveTowardsEffect.class)) {
            // Type: MoveTowardsEffect
            Object[] dataArray = new Object[5];
            dataArray[0] = ((MoveTowardsEffect) instance).spriteRef;
            dataArray[1] = ((MoveTowardsEffect) instance).startLocation;
            dataArray[2] = ((MoveTowardsEffect) instance).destination;
            dataArray[3] = ((MoveTowardsEffect) instance).speed;
            dataArray[4] = ((MoveTowardsEffect) instance).scale;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // key, volume and pitch, read as String, Float and Float. volume and pitch share a class,
        // so swapping them would go unnoticed on read.
        if (instance.getClass().equals(ObjectlessSoundEffect.class)) {
            // Type: ObjectlessSoundEffect
            Object[] dataArray = new Object[3];
            dataArray[0] = ((ObjectlessSoundEffect) instance).key;
            dataArray[1] = ((ObjectlessSoundEffect) instance).volume;
            dataArray[2] = ((ObjectlessSoundEffect) instance).pitch;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // All four slots are read as Float: x, y, amount, duration. The reader cannot catch any
        // reordering here.
        if (instance.getClass().equals(ScreenshakeEffect.class)) {
            // Type: ScreenshakeEffect
            Object[] dataArray = new Object[4];
            dataArray[0] = ((ScreenshakeEffect) instance).getX();
            dataArray[1] = ((ScreenshakeEffect) instance).getY();
            dataArray[2] = ((ScreenshakeEffect) instance).amount;
            dataArray[3] = ((ScreenshakeEffect) instance).duration;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // objectReference goes in slot 0 and updateValue in slot 3. soundName and soundCommand, in
        // slots 1 and 2, are both Strings and rely only on line order.
        if (instance.getClass().equals(SoundCommand.class)) {
            // Type: SoundCommand
            Object[] dataArray = new Object[4];
            dataArray[0] = ((SoundCommand) instance).objectReference;
            dataArray[1] = ((SoundCommand) instance).soundName;
            dataArray[2] = ((SoundCommand) instance).soundCommand;
            dataArray[3] = ((SoundCommand) instance).updateValue;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Thirteen slots, the widest list in this class. The reader expects Integer for
        // fadeInTime, fadeOutTime and ampFadeOutTime (slots 8 to 10) but Float for x, y and
        // pitchVariance. soundKeys is converted at slot 11, and a null list leaves that slot null
        // while pitchVariance stays at 12.
        if (instance.getClass().equals(SoundEffect.class)) {
            // Type: SoundEffect
            Object[] dataArray = new Object[13];
            dataArray[0] = ((SoundEffect) instance).soundKey;
            dataArray[1] = ((SoundEffect) instance).soundVolume;
            dataArray[2] = ((SoundEffect) instance).soundPitch;
            dataArray[3] = ((SoundEffect) instance).looping;
            dataArray[4] = ((SoundEffect) instance).objectReference;
            dataArray[5] = ((SoundEffect) instance).soundName;
            dataArray[6] = ((SoundEffect) instance).getX();
            dataArray[7] = ((SoundEffect) instance).getY();
            dataArray[8] = ((SoundEffect) instance).fadeInTime;
            dataArray[9] = ((SoundEffect) instance).fadeOutTime;
            dataArray[10] = ((SoundEffect) instance).ampFadeOutTime;
            // soundKeys is a separate list of keys next to the single soundKey in slot 0. It goes
            // out as a nested SerializedDataList of Strings.
            List<String> listData_soundKeys = ((SoundEffect) instance).soundKeys;
            if (listData_soundKeys != null) {
                SerializedDataList serializedList_soundKeys = SerializerFactory.createSerializedDataList(listData_soundKeys.toArray());
                dataArray[11] = serializedList_soundKeys;
            }
            dataArray[12] = ((SoundEffect) instance).pitchVariance;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Five slots, with sourceMap converted to a SerializedDataMap at index 1. A null sourceMap
        // leaves slot 1 null, so targetTank, targetType and targetAmount stay at indexes 2 to 4.
        if (instance.getClass().equals(FluidService.TankTransferData.class)) {
            // Type: TankTransferData
            Object[] dataArray = new Object[5];
            dataArray[0] = ((FluidService.TankTransferData) instance).recipeId;
            Map<UPObjectReference,Float> directMap_sourceMap = ((FluidService.TankTransferData) instance).sourceMap;
            if (directMap_sourceMap != null) {
                SerializedDataMap serializedMap_sourceMap = SerializerFactory.createSerializedDataMap(directMap_sourceMap);
                dataArray[1] = serializedMap_sourceMap;
            }
            dataArray[2] = ((FluidService.TankTransferData) instance).targetTank;
            dataArray[3] = ((FluidService.TankTransferData) instance).targetType;
            dataArray[4] = ((FluidService.TankTransferData) instance).targetAmount;
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Keyed form like AICommand: title, caption, cellX and cellY are each added only when
        // non-null. Example: title and caption set, cells null gives a map with just "title" and
        // "caption". The reader then finds no cellX or cellY key.
        if (instance.getClass().equals(PingNotificationData.class)) {
            // Type: PingNotificationData
            Map<String,Object> dataMap = new LinkedHashMap<>();
            Object serialized_title = ((PingNotificationData) instance).title;
            if (serialized_title != null) {
                dataMap.put("title", serialized_title);
            }
            List<String> listData_caption = ((PingNotificationData) instance).caption;
            if (listData_caption != null) {
                SerializedDataList serializedList_caption = SerializerFactory.createSerializedDataList(listData_caption.toArray());
                dataMap.put("caption", serializedList_caption);
            }
            Object serialized_cellX = ((PingNotificationData) instance).cellX;
            if (serialized_cellX != null) {
                dataMap.put("cellX", serialized_cellX);
            }
            Object serialized_cellY = ((PingNotificationData) instance).cellY;
            if (serialized_cellY != null) {
                dataMap.put("cellY", serialized_cellY);
            }
            return SerializerFactory.createSerializedDataMap(dataMap);
        }
        // Uses the same "title" and "caption" keys as PingNotificationData but has no cell
        // entries. The keyed form does not record which of the two types produced it.
        if (instance.getClass().equals(PopupNotificationData.class)) {
            // Type: PopupNotificationData
            Map<String,Object> dataMap = new LinkedHashMap<>();
            Object serialized_title = ((PopupNotificationData) instance).title;
            if (serialized_title != null) {
                dataMap.put("title", serialized_title);
            }
            List<String> listData_caption = ((PopupNotificationData) instance).caption;
            if (listData_caption != null) {
                SerializedDataList serializedList_caption = SerializerFactory.createSerializedDataList(listData_caption.toArray());
                dataMap.put("caption", serializedList_caption);
            }
            return SerializerFactory.createSerializedDataMap(dataMap);
        }
        // target goes in slot 0 through getTarget, and the flag goes in slot 1 through
        // isRecalculateRoot. The reader restores them through setTarget and setRecalculateRoot.
        if (instance.getClass().equals(EnergyNetworkUpdateEvent.class)) {
            // Type: EnergyNetworkUpdateEvent
            Object[] dataArray = new Object[2];
            dataArray[0] = ((EnergyNetworkUpdateEvent) instance).getTarget();
            dataArray[1] = ((EnergyNetworkUpdateEvent) instance).isRecalculateRoot();
            return SerializerFactory.createSerializedDataList(dataArray);
        }
        // Reached for any non-null instance whose exact class has no branch above, including
        // subclasses of supported types. The message names that runtime class.
        throw new IllegalArgumentException("Cannot find serializer for class " + instance.getClass());
    }

    /**
     * Returns null for null. A value whose class already equals clazz is returned as it is,
     * without copying. Otherwise the branch for clazz first converts serialized into a
     * SerializedDataList or SerializedDataMap through SerializerFactory.deserialize, then builds a
     * new instance and sets its fields in slot order. The casts to A are unchecked; they hold
     * because each branch builds exactly the class it tested for.
     */
    @Override
    public <A> A deserialize(Object serialized, Class<A> clazz) {
        if (serialized == null) {
            return null;
        }
        // An exact class match means serialized is already the wanted object, for example a value
        // that was never converted. It is returned as it is, so the caller gets that same object
        // rather than a copy.
        if ((serialized.getClass().equals(clazz))) {
            return (A) serialized;
        }
        // Reads back the keyed form written by serialize. A key left out because its field was
        // null gives null from dataMap.get, and that null is passed on to
        // SerializerFactory.deserialize with the expected class. Each value is typed here, because
        // the map hands values back as Object.
        if (clazz.equals(AICommand.class)) {
            // Type: AICommand
            Map<String,Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            AICommand instance = new AICommand();
            AICommandType deserialized_type = SerializerFactory.deserialize(dataMap.get("type"), AICommandType.class);
            instance.type = deserialized_type;
            UPObjectReference deserialized_target = SerializerFactory.deserialize(dataMap.get("target"), UPObjectReference.class);
            instance.target = deserialized_target;
            // When the "waypoints" key is missing, the null check skips the block, so
            // instance.waypoints keeps whatever new AICommand() gave it.
            SerializedDataList serializedList_waypoints = SerializerFactory.deserialize(dataMap.get("waypoints"), SerializedDataList.class);
            if (serializedList_waypoints != null) {
                List listData_waypoints = new ArrayList<>();
                // deserializeConsistentData gets UPVector as the one element class for all
                // entries. The resulting array is copied into a new ArrayList, so the list stored
                // in the field is growable, unlike the fixed-size view that Arrays.asList returns.
                Object[] dataArray_waypoints = serializedList_waypoints.deserializeConsistentData(UPVector.class);
                listData_waypoints.addAll(Arrays.asList(dataArray_waypoints));
                instance.waypoints = listData_waypoints;
            }
            AIReactionConfig deserialized_reactionConfig = SerializerFactory.deserialize(dataMap.get("reactionConfig"), AIReactionConfig.class);
            instance.reactionConfig = deserialized_reactionConfig;
            return (A) instance;
        }
        // classes[i] gives the expected class for slot i. It must mirror the order in which the
        // AIReactionConfig branch of serialize fills dataArray. deserializeData returns the
        // converted slots as an array, and the casts below depend on that order.
        if (clazz.equals(AIReactionConfig.class)) {
            // Type: AIReactionConfig
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[4];
            classes[0] = AIReaction.class;
            classes[1] = AIReaction.class;
            classes[2] = AIReaction.class;
            classes[3] = AfterCombatBehaviour.class;
            // After this call, dataArray[0] to dataArray[2] are cast to AIReaction and
            // dataArray[3] to AfterCombatBehaviour, one field each.
            Object[] dataArray = dataList.deserializeData(classes);
            AIReactionConfig instance = new AIReactionConfig();
            AIReaction deserialized_onLowHealth = (AIReaction) dataArray[0];
            instance.onLowHealth = deserialized_onLowHealth;
            AIReaction deserialized_onAttacked = (AIReaction) dataArray[1];
            instance.onAttacked = deserialized_onAttacked;
            AIReaction deserialized_onNearbyEnemy = (AIReaction) dataArray[2];
            instance.onNearbyEnemy = deserialized_onNearbyEnemy;
            AfterCombatBehaviour deserialized_afterCombat = (AfterCombatBehaviour) dataArray[3];
            instance.afterCombat = deserialized_afterCombat;
            return (A) instance;
        }
        // Slot 0 is requested as a SerializedDataMap, not as the final map type. It is converted
        // separately below with UPObjectReference keys and Float values.
        if (clazz.equals(FluidStorageAspect.MultiTankMap.class)) {
            // Type: MultiTankMap
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataMap.class;
            Object[] dataArray = dataList.deserializeData(classes);
            FluidStorageAspect.MultiTankMap instance = new FluidStorageAspect.MultiTankMap();
            SerializedDataMap serializedMap_transferMap = (SerializedDataMap) dataArray[0];
            if (serializedMap_transferMap != null) {
                Map<UPObjectReference,Float> directMap_transferMap = new LinkedHashMap<>();
                // deserializeData returns a raw Map. putAll copies its entries into a new
                // LinkedHashMap, which keeps them in the order the returned map iterates them.
                Map deserializedMap_transferMap = serializedMap_transferMap.deserializeData(UPObjectReference.class, Float.class);
                directMap_transferMap.putAll(deserializedMap_transferMap);
                instance.transferMap = directMap_transferMap;
            }
            return (A) instance;
        }
        // Mirrors the serialize side: slot 0 is asked for as a nested SerializedDataList, and its
        // elements are then read as Strings. A null slot leaves objectList as the constructor set
        // it.
        if (clazz.equals(TutorialAwareAspect.WorldObjectRequestList.class)) {
            // Type: WorldObjectRequestList
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            TutorialAwareAspect.WorldObjectRequestList instance = new TutorialAwareAspect.WorldObjectRequestList();
            SerializedDataList serializedList_objectList = (SerializedDataList) dataArray[0];
            if (serializedList_objectList != null) {
                List listData_objectList = new ArrayList<>();
                Object[] dataArray_objectList = serializedList_objectList.deserializeConsistentData(String.class);
                listData_objectList.addAll(Arrays.asList(dataArray_objectList));
                instance.objectList = listData_objectList;
            }
            return (A) instance;
        }
        // The field named objectList is rebuilt as a String-to-Integer LinkedHashMap from the
        // SerializedDataMap in slot 0.
        if (clazz.equals(TutorialAwareAspect.WorldObjectByDistanceRequestMap.class)) {
            // Type: WorldObjectByDistanceRequestMap
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataMap.class;
            Object[] dataArray = dataList.deserializeData(classes);
            TutorialAwareAspect.WorldObjectByDistanceRequestMap instance = new TutorialAwareAspect.WorldObjectByDistanceRequestMap();
            SerializedDataMap serializedMap_objectList = (SerializedDataMap) dataArray[0];
            if (serializedMap_objectList != null) {
                Map<String,Integer> directMap_objectList = new LinkedHashMap<>();
                Map deserializedMap_objectList = serializedMap_objectList.deserializeData(String.class, Integer.class);
                directMap_objectList.putAll(deserializedMap_objectList);
                instance.objectList = directMap_objectList;
            }
            return (A) instance;
        }
        // Slot classes are String, String, ClientCommandRequestWrapper and Long, matching the
        // serialize order of serverJobId, clientJobId, clientRequestWrapper and timeLeftMs.
        if (clazz.equals(ClientCommandJobInfo.class)) {
            // Type: ClientCommandJobInfo
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[4];
            classes[0] = String.class;
            classes[1] = String.class;
            classes[2] = ClientCommandRequestWrapper.class;
            classes[3] = Long.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandJobInfo instance = new ClientCommandJobInfo();
            String deserialized_serverJobId = (String) dataArray[0];
            instance.serverJobId = deserialized_serverJobId;
            String deserialized_clientJobId = (String) dataArray[1];
            instance.clientJobId = deserialized_clientJobId;
            ClientCommandRequestWrapper deserialized_clientRequestWrapper = (ClientCommandRequestWrapper) dataArray[2];
            instance.clientRequestWrapper = deserialized_clientRequestWrapper;
            Long deserialized_timeLeftMs = (Long) dataArray[3];
            instance.timeLeftMs = deserialized_timeLeftMs;
            return (A) instance;
        }
        // Same Long, RecipeConstructionData, Integer, VoidspaceSkillType layout as the other two
        // build-request readers. Only the class created differs.
        if (clazz.equals(ClientCommandBuildForItemSkillRequest.class)) {
            // Type: ClientCommandBuildForItemSkillRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[4];
            classes[0] = Long.class;
            classes[1] = RecipeConstructionData.class;
            classes[2] = Integer.class;
            classes[3] = VoidspaceSkillType.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandBuildForItemSkillRequest instance = new ClientCommandBuildForItemSkillRequest();
            Long deserialized_recipeId = (Long) dataArray[0];
            instance.recipeId = deserialized_recipeId;
            RecipeConstructionData deserialized_constructionData = (RecipeConstructionData) dataArray[1];
            instance.constructionData = deserialized_constructionData;
            Integer deserialized_numRepetitions = (Integer) dataArray[2];
            instance.numRepetitions = deserialized_numRepetitions;
            VoidspaceSkillType deserialized_skillType = (VoidspaceSkillType) dataArray[3];
            instance.skillType = deserialized_skillType;
            return (A) instance;
        }
        // Adds the fifth slot, marker, read as UPObjectReference. A four-slot list written by
        // another build request would not supply it.
        if (clazz.equals(ClientCommandBuildForStructureSkillRequest.class)) {
            // Type: ClientCommandBuildForStructureSkillRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[5];
            classes[0] = Long.class;
            classes[1] = RecipeConstructionData.class;
            classes[2] = Integer.class;
            classes[3] = VoidspaceSkillType.class;
            classes[4] = UPObjectReference.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandBuildForStructureSkillRequest instance = new ClientCommandBuildForStructureSkillRequest();
            Long deserialized_recipeId = (Long) dataArray[0];
            instance.recipeId = deserialized_recipeId;
            RecipeConstructionData deserialized_constructionData = (RecipeConstructionData) dataArray[1];
            instance.constructionData = deserialized_constructionData;
            Integer deserialized_numRepetitions = (Integer) dataArray[2];
            instance.numRepetitions = deserialized_numRepetitions;
            VoidspaceSkillType deserialized_skillType = (VoidspaceSkillType) dataArray[3];
            instance.skillType = deserialized_skillType;
            UPObjectReference deserialized_marker = (UPObjectReference) dataArray[4];
            instance.marker = deserialized_marker;
            return (A) instance;
        }
        if (clazz.equals(ClientCommandBuildPrototypeForIdeaRequest.class)) {
            // Type: ClientCommandBuildPrototypeForIdeaRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[4];
            classes[0] = Long.class;
            classes[1] = RecipeConstructionData.class;
            classes[2] = Integer.class;
            classes[3] = VoidspaceSkillType.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandBuildPrototypeForIdeaRequest instance = new ClientCommandBuildPrototypeForIdeaRequest();
            Long deserialized_recipeId = (Long) dataArray[0];
            instance.recipeId = deserialized_recipeId;
            RecipeConstructionData deserialized_constructionData = (RecipeConstructionData) dataArray[1];
            instance.constructionData = deserialized_constructionData;
            Integer deserialized_numRepetitions = (Integer) dataArray[2];
            instance.numRepetitions = deserialized_numRepetitions;
            VoidspaceSkillType deserialized_skillType = (VoidspaceSkillType) dataArray[3];
            instance.skillType = deserialized_skillType;
            return (A) instance;
        }
        // Reads slot 0 as UPObjectReference and slot 1 as String, in the same order serialize
        // wrote primaryObject and skillName.
        if (clazz.equals(ClientCommandBuildSuccessResponse.class)) {
            // Type: ClientCommandBuildSuccessResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = UPObjectReference.class;
            classes[1] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandBuildSuccessResponse instance = new ClientCommandBuildSuccessResponse();
            UPObjectReference deserialized_primaryObject = (UPObjectReference) dataArray[0];
            instance.primaryObject = deserialized_primaryObject;
            String deserialized_skillName = (String) dataArray[1];
            instance.skillName = deserialized_skillName;
            return (A) instance;
        }
        // Slot 0 arrives as a nested SerializedDataList. It is unpacked below with ChangeLogEntry
        // as the element class and copied into a growable ArrayList.
        if (clazz.equals(ClientCommandChangeLogResponse.class)) {
            // Type: ClientCommandChangeLogResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandChangeLogResponse instance = new ClientCommandChangeLogResponse();
            SerializedDataList serializedList_changeLogData = (SerializedDataList) dataArray[0];
            if (serializedList_changeLogData != null) {
                List listData_changeLogData = new ArrayList<>();
                Object[] dataArray_changeLogData = serializedList_changeLogData.deserializeConsistentData(ChangeLogEntry.class);
                listData_changeLogData.addAll(Arrays.asList(dataArray_changeLogData));
                instance.changeLogData = listData_changeLogData;
            }
            return (A) instance;
        }
        if (clazz.equals(ClientCommandDeleteSkillRequest.class)) {
            // Type: ClientCommandDeleteSkillRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = Long.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandDeleteSkillRequest instance = new ClientCommandDeleteSkillRequest();
            Long deserialized_id = (Long) dataArray[0];
            instance.id = deserialized_id;
            return (A) instance;
        }
        // Reads the UPObjectReference target and then the Integer repetition count, matching the
        // two serialize slots.
        if (clazz.equals(ClientCommandExperimentRequest.class)) {
            // Type: ClientCommandExperimentRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = UPObjectReference.class;
            classes[1] = Integer.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandExperimentRequest instance = new ClientCommandExperimentRequest();
            UPObjectReference deserialized_objectToExperimentOn = (UPObjectReference) dataArray[0];
            instance.objectToExperimentOn = deserialized_objectToExperimentOn;
            Integer deserialized_numRepetitions = (Integer) dataArray[1];
            instance.numRepetitions = deserialized_numRepetitions;
            return (A) instance;
        }
        // String first, then a nested list. When the list slot is null, the ideas field keeps its
        // constructor value rather than being set to an empty list.
        if (clazz.equals(ClientCommandExperimentResponse.class)) {
            // Type: ClientCommandExperimentResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = String.class;
            classes[1] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandExperimentResponse instance = new ClientCommandExperimentResponse();
            String deserialized_message = (String) dataArray[0];
            instance.message = deserialized_message;
            SerializedDataList serializedList_ideas = (SerializedDataList) dataArray[1];
            if (serializedList_ideas != null) {
                List listData_ideas = new ArrayList<>();
                Object[] dataArray_ideas = serializedList_ideas.deserializeConsistentData(IdeaData.class);
                listData_ideas.addAll(Arrays.asList(dataArray_ideas));
                instance.ideas = listData_ideas;
            }
            return (A) instance;
        }
        if (clazz.equals(ClientCommandGetChangeLogRequest.class)) {
            // Type: ClientCommandGetChangeLogRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandGetChangeLogRequest instance = new ClientCommandGetChangeLogRequest();
            String deserialized_version = (String) dataArray[0];
            instance.version = deserialized_version;
            return (A) instance;
        }
        // deserializeData is still called with an empty class array even though its result is
        // thrown away. The new instance gets no fields set.
        if (clazz.equals(ClientCommandGetIdeasRequest.class)) {
            // Type: ClientCommandGetIdeasRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[0];
            dataList.deserializeData(classes);
            ClientCommandGetIdeasRequest instance = new ClientCommandGetIdeasRequest();
            return (A) instance;
        }
        // Same pattern as the ideas request: an empty class array, an unused result, and a bare
        // new instance.
        if (clazz.equals(ClientCommandGetKnowledgeRequest.class)) {
            // Type: ClientCommandGetKnowledgeRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[0];
            dataList.deserializeData(classes);
            ClientCommandGetKnowledgeRequest instance = new ClientCommandGetKnowledgeRequest();
            return (A) instance;
        }
        // Single Long id slot. The two recipe-fetch readers for item and structure skills below
        // use the same first slot.
        if (clazz.equals(ClientCommandGetPrototypeRecipeForIdeaRequest.class)) {
            // Type: ClientCommandGetPrototypeRecipeForIdeaRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = Long.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandGetPrototypeRecipeForIdeaRequest instance = new ClientCommandGetPrototypeRecipeForIdeaRequest();
            Long deserialized_id = (Long) dataArray[0];
            instance.id = deserialized_id;
            return (A) instance;
        }
        if (clazz.equals(ClientCommandGetRecipeForItemSkillRequest.class)) {
            // Type: ClientCommandGetRecipeForItemSkillRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = Long.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandGetRecipeForItemSkillRequest instance = new ClientCommandGetRecipeForItemSkillRequest();
            Long deserialized_id = (Long) dataArray[0];
            instance.id = deserialized_id;
            return (A) instance;
        }
        // Adds marker at slot 1 after the Long id, read as UPObjectReference.
        if (clazz.equals(ClientCommandGetRecipeForStructureSkillRequest.class)) {
            // Type: ClientCommandGetRecipeForStructureSkillRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = Long.class;
            classes[1] = UPObjectReference.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandGetRecipeForStructureSkillRequest instance = new ClientCommandGetRecipeForStructureSkillRequest();
            Long deserialized_id = (Long) dataArray[0];
            instance.id = deserialized_id;
            UPObjectReference deserialized_marker = (UPObjectReference) dataArray[1];
            instance.marker = deserialized_marker;
            return (A) instance;
        }
        // skillType is read as VoidspaceSkillType and toBuildService as Boolean.
        if (clazz.equals(ClientCommandGetSkillsRequest.class)) {
            // Type: ClientCommandGetSkillsRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = VoidspaceSkillType.class;
            classes[1] = Boolean.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandGetSkillsRequest instance = new ClientCommandGetSkillsRequest();
            VoidspaceSkillType deserialized_skillType = (VoidspaceSkillType) dataArray[0];
            instance.skillType = deserialized_skillType;
            Boolean deserialized_toBuildService = (Boolean) dataArray[1];
            instance.toBuildService = deserialized_toBuildService;
            return (A) instance;
        }
        // The ideaData list is rebuilt only when slot 0 is non-null. Elements are read with
        // IdeaData as their class.
        if (clazz.equals(ClientCommandIdeasResponse.class)) {
            // Type: ClientCommandIdeasResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandIdeasResponse instance = new ClientCommandIdeasResponse();
            SerializedDataList serializedList_ideaData = (SerializedDataList) dataArray[0];
            if (serializedList_ideaData != null) {
                List listData_ideaData = new ArrayList<>();
                Object[] dataArray_ideaData = serializedList_ideaData.deserializeConsistentData(IdeaData.class);
                listData_ideaData.addAll(Arrays.asList(dataArray_ideaData));
                instance.ideaData = listData_ideaData;
            }
            return (A) instance;
        }
        // Same shape as the ideas response, but KnowledgeData is the element class.
        if (clazz.equals(ClientCommandKnowledgeResponse.class)) {
            // Type: ClientCommandKnowledgeResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandKnowledgeResponse instance = new ClientCommandKnowledgeResponse();
            SerializedDataList serializedList_knowledgeData = (SerializedDataList) dataArray[0];
            if (serializedList_knowledgeData != null) {
                List listData_knowledgeData = new ArrayList<>();
                Object[] dataArray_knowledgeData = serializedList_knowledgeData.deserializeConsistentData(KnowledgeData.class);
                listData_knowledgeData.addAll(Arrays.asList(dataArray_knowledgeData));
                instance.knowledgeData = listData_knowledgeData;
            }
            return (A) instance;
        }
        if (clazz.equals(ClientCommandMessageResponse.class)) {
            // Type: ClientCommandMessageResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandMessageResponse instance = new ClientCommandMessageResponse();
            String deserialized_message = (String) dataArray[0];
            instance.message = deserialized_message;
            return (A) instance;
        }
        // Slot 0 is asked for as RecipeData directly, so this branch builds no nested list or map.
        if (clazz.equals(ClientCommandRecipeResponse.class)) {
            // Type: ClientCommandRecipeResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = RecipeData.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandRecipeResponse instance = new ClientCommandRecipeResponse();
            RecipeData deserialized_recipeData = (RecipeData) dataArray[0];
            instance.recipeData = deserialized_recipeData;
            return (A) instance;
        }
        // Slot 1 is kept as a SerializedDataList and stored in data unchanged, so its contents
        // stay in serialized form after this call.
        if (clazz.equals(ClientCommandSimpleCommandRequest.class)) {
            // Type: ClientCommandSimpleCommandRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = String.class;
            classes[1] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandSimpleCommandRequest instance = new ClientCommandSimpleCommandRequest();
            String deserialized_commandName = (String) dataArray[0];
            instance.commandName = deserialized_commandName;
            SerializedDataList deserialized_data = (SerializedDataList) dataArray[1];
            instance.data = deserialized_data;
            return (A) instance;
        }
        // data stays a SerializedDataList, as in the request branch above.
        if (clazz.equals(ClientCommandSimpleCommandResponse.class)) {
            // Type: ClientCommandSimpleCommandResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandSimpleCommandResponse instance = new ClientCommandSimpleCommandResponse();
            SerializedDataList deserialized_data = (SerializedDataList) dataArray[0];
            instance.data = deserialized_data;
            return (A) instance;
        }
        if (clazz.equals(ClientCommandSimpleRequest.class)) {
            // Type: ClientCommandSimpleRequest
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandSimpleRequest instance = new ClientCommandSimpleRequest();
            String deserialized_message = (String) dataArray[0];
            instance.message = deserialized_message;
            return (A) instance;
        }
        if (clazz.equals(ClientCommandSkillsResponse.class)) {
            // Type: ClientCommandSkillsResponse
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ClientCommandSkillsResponse instance = new ClientCommandSkillsResponse();
            SerializedDataList serializedList_skillData = (SerializedDataList) dataArray[0];
            if (serializedList_skillData != null) {
                List listData_skillData = new ArrayList<>();
                Object[] dataArray_skillData = serializedList_skillData.deserializeConsistentData(SkillData.class);
                listData_skillData.addAll(Arrays.asList(dataArray_skillData));
                instance.skillData = listData_skillData;
            }
            return (A) instance;
        }
        // Values are restored through setters instead of direct field assignment, in the same
        // order serialize read them through getters: userName, objectId, command.
        if (clazz.equals(AdminCommandPacket.class)) {
            // Type: AdminCommandPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[3];
            classes[0] = String.class;
            classes[1] = String.class;
            classes[2] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            AdminCommandPacket instance = new AdminCommandPacket();
            String deserialized_userName = (String) dataArray[0];
            instance.setUserName(deserialized_userName);
            String deserialized_objectId = (String) dataArray[1];
            instance.setObjectId(deserialized_objectId);
            String deserialized_command = (String) dataArray[2];
            instance.setCommand(deserialized_command);
            return (A) instance;
        }
        if (clazz.equals(AnimationSetsPacket.class)) {
            // Type: AnimationSetsPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = AnimationSets.class;
            Object[] dataArray = dataList.deserializeData(classes);
            AnimationSetsPacket instance = new AnimationSetsPacket();
            AnimationSets deserialized_animationSets = (AnimationSets) dataArray[0];
            instance.setAnimationSets(deserialized_animationSets);
            return (A) instance;
        }
        // All three slots are Strings, assigned by index to objectId, destUserName and message.
        // Only the order shared with serialize ties each value to the right setter.
        if (clazz.equals(ChatPacket.class)) {
            // Type: ChatPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[3];
            classes[0] = String.class;
            classes[1] = String.class;
            classes[2] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ChatPacket instance = new ChatPacket();
            String deserialized_objectId = (String) dataArray[0];
            instance.setObjectId(deserialized_objectId);
            String deserialized_destUserName = (String) dataArray[1];
            instance.setDestUserName(deserialized_destUserName);
            String deserialized_message = (String) dataArray[2];
            instance.setMessage(deserialized_message);
            return (A) instance;
        }
        if (clazz.equals(CommandCancelPacket.class)) {
            // Type: CommandCancelPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            CommandCancelPacket instance = new CommandCancelPacket();
            String deserialized_jobId = (String) dataArray[0];
            instance.jobId = deserialized_jobId;
            return (A) instance;
        }
        // Slot 1 is asked for as ClientCommandSimpleCommandRequest, so the request is rebuilt in
        // that type's two-slot layout of commandName then data.
        if (clazz.equals(CommandRequestPacket.class)) {
            // Type: CommandRequestPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = String.class;
            classes[1] = ClientCommandSimpleCommandRequest.class;
            Object[] dataArray = dataList.deserializeData(classes);
            CommandRequestPacket instance = new CommandRequestPacket();
            String deserialized_id = (String) dataArray[0];
            instance.id = deserialized_id;
            ClientCommandSimpleCommandRequest deserialized_request = (ClientCommandSimpleCommandRequest) dataArray[1];
            instance.request = deserialized_request;
            return (A) instance;
        }
        // Slot 1 is asked for as ClientCommandResponseWrapper. The id in slot 0 is a String, as in
        // the request packet.
        if (clazz.equals(CommandResponsePacket.class)) {
            // Type: CommandResponsePacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = String.class;
            classes[1] = ClientCommandResponseWrapper.class;
            Object[] dataArray = dataList.deserializeData(classes);
            CommandResponsePacket instance = new CommandResponsePacket();
            String deserialized_id = (String) dataArray[0];
            instance.id = deserialized_id;
            ClientCommandResponseWrapper deserialized_response = (ClientCommandResponseWrapper) dataArray[1];
            instance.response = deserialized_response;
            return (A) instance;
        }
        // The configuration comes back as a SerializedDataMap and is passed to setData unchanged.
        if (clazz.equals(ConfigPacket.class)) {
            // Type: ConfigPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataMap.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ConfigPacket instance = new ConfigPacket();
            SerializedDataMap deserialized_data = (SerializedDataMap) dataArray[0];
            instance.setData(deserialized_data);
            return (A) instance;
        }
        // Reads the destruction cause and the nested CharacterAspect.CharacterState in the order
        // serialize wrote them.
        if (clazz.equals(DeathPacket.class)) {
            // Type: DeathPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = DestructionCause.class;
            classes[1] = CharacterAspect.CharacterState.class;
            Object[] dataArray = dataList.deserializeData(classes);
            DeathPacket instance = new DeathPacket();
            DestructionCause deserialized_cause = (DestructionCause) dataArray[0];
            instance.cause = deserialized_cause;
            CharacterAspect.CharacterState deserialized_state = (CharacterAspect.CharacterState) dataArray[1];
            instance.state = deserialized_state;
            return (A) instance;
        }
        if (clazz.equals(DirectNotificationPacket.class)) {
            // Type: DirectNotificationPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = Notification.class;
            Object[] dataArray = dataList.deserializeData(classes);
            DirectNotificationPacket instance = new DirectNotificationPacket();
            Notification deserialized_notification = (Notification) dataArray[0];
            instance.notification = deserialized_notification;
            return (A) instance;
        }
        // superCellX and superCellY are both requested as Long, and fowCell as FOWCell. The nested
        // FOWCellPacket.FOWStatus goes last, matching the five-slot layout written by serialize.
        if (clazz.equals(FOWCellPacket.class)) {
            // Type: FOWCellPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[5];
            classes[0] = String.class;
            classes[1] = Long.class;
            classes[2] = Long.class;
            classes[3] = FOWCell.class;
            classes[4] = FOWCellPacket.FOWStatus.class;
            Object[] dataArray = dataList.deserializeData(classes);
            FOWCellPacket instance = new FOWCellPacket();
            String deserialized_charId = (String) dataArray[0];
            instance.charId = deserialized_charId;
            Long deserialized_superCellX = (Long) dataArray[1];
            instance.superCellX = deserialized_superCellX;
            Long deserialized_superCellY = (Long) dataArray[2];
            instance.superCellY = deserialized_superCellY;
            FOWCell deserialized_fowCell = (FOWCell) dataArray[3];
            instance.fowCell = deserialized_fowCell;
            FOWCellPacket.FOWStatus deserialized_status = (FOWCellPacket.FOWStatus) dataArray[4];
            instance.status = deserialized_status;
            return (A) instance;
        }
        // tick is read as Integer and set through setTick, orderString through setOrderString.
        // clientUniverseTick is assigned to the field directly, matching how serialize read each
        // of them.
        if (clazz.equals(HeartbeatRequestPacket.class)) {
            // Type: HeartbeatRequestPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[3];
            classes[0] = Integer.class;
            classes[1] = String.class;
            classes[2] = Long.class;
            Object[] dataArray = dataList.deserializeData(classes);
            HeartbeatRequestPacket instance = new HeartbeatRequestPacket();
            Integer deserialized_tick = (Integer) dataArray[0];
            instance.setTick(deserialized_tick);
            String deserialized_orderString = (String) dataArray[1];
            instance.setOrderString(deserialized_orderString);
            Long deserialized_clientUniverseTick = (Long) dataArray[2];
            instance.clientUniverseTick = deserialized_clientUniverseTick;
            return (A) instance;
        }
        // Two Long slots, client tick then server tick. The reader relies only on this order to
        // tell them apart.
        if (clazz.equals(HeartbeatResponsePacket.class)) {
            // Type: HeartbeatResponsePacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = Long.class;
            classes[1] = Long.class;
            Object[] dataArray = dataList.deserializeData(classes);
            HeartbeatResponsePacket instance = new HeartbeatResponsePacket();
            Long deserialized_clientUniverseTick = (Long) dataArray[0];
            instance.clientUniverseTick = deserialized_clientUniverseTick;
            Long deserialized_serverUniverseTick = (Long) dataArray[1];
            instance.serverUniverseTick = deserialized_serverUniverseTick;
            return (A) instance;
        }
        // Seven slot classes. Index 5 is asked for as SerializedDataList and unpacked below with
        // IdeaData elements; the other six are cast and assigned directly. errorMessage at index 6
        // is read whether or not addedIdeas was present.
        if (clazz.equals(InventionResultPacket.class)) {
            // Type: InventionResultPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[7];
            classes[0] = InventionAction.class;
            classes[1] = String.class;
            classes[2] = String.class;
            classes[3] = UPObjectReference.class;
            classes[4] = InventionResult.class;
            classes[5] = SerializedDataList.class;
            classes[6] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            InventionResultPacket instance = new InventionResultPacket();
            InventionAction deserialized_action = (InventionAction) dataArray[0];
            instance.action = deserialized_action;
            String deserialized_name = (String) dataArray[1];
            instance.name = deserialized_name;
            String deserialized_icon = (String) dataArray[2];
            instance.icon = deserialized_icon;
            UPObjectReference deserialized_inventionRef = (UPObjectReference) dataArray[3];
            instance.inventionRef = deserialized_inventionRef;
            InventionResult deserialized_result = (InventionResult) dataArray[4];
            instance.result = deserialized_result;
            SerializedDataList serializedList_addedIdeas = (SerializedDataList) dataArray[5];
            if (serializedList_addedIdeas != null) {
                List listData_addedIdeas = new ArrayList<>();
                Object[] dataArray_addedIdeas = serializedList_addedIdeas.deserializeConsistentData(IdeaData.class);
                listData_addedIdeas.addAll(Arrays.asList(dataArray_addedIdeas));
                instance.addedIdeas = listData_addedIdeas;
            }
            String deserialized_errorMessage = (String) dataArray[6];
            instance.errorMessage = deserialized_errorMessage;
            return (A) instance;
        }
        // Eight slot classes, mirroring the serialize order. structureLocation is read as
        // UPVector, structureRotation as Float and numRepetitions as Integer, in slots 5 to 7.
        if (clazz.equals(InventionStartPacket.class)) {
            // Type: InventionStartPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[8];
            classes[0] = InventionAction.class;
            classes[1] = Long.class;
            classes[2] = UPObjectReference.class;
            classes[3] = UPObjectReference.class;
            classes[4] = RecipeConstructionData.class;
            classes[5] = UPVector.class;
            classes[6] = Float.class;
            classes[7] = Integer.class;
            Object[] dataArray = dataList.deserializeData(classes);
            InventionStartPacket instance = new InventionStartPacket();
            InventionAction deserialized_action = (InventionAction) dataArray[0];
            instance.action = deserialized_action;
            Long deserialized_inventionId = (Long) dataArray[1];
            instance.inventionId = deserialized_inventionId;
            UPObjectReference deserialized_existingInvention = (UPObjectReference) dataArray[2];
            instance.existingInvention = deserialized_existingInvention;
            UPObjectReference deserialized_targetInventory = (UPObjectReference) dataArray[3];
            instance.targetInventory = deserialized_targetInventory;
            RecipeConstructionData deserialized_constructionData = (RecipeConstructionData) dataArray[4];
            instance.constructionData = deserialized_constructionData;
            UPVector deserialized_structureLocation = (UPVector) dataArray[5];
            instance.structureLocation = deserialized_structureLocation;
            Float deserialized_structureRotation = (Float) dataArray[6];
            instance.structureRotation = deserialized_structureRotation;
            Integer deserialized_numRepetitions = (Integer) dataArray[7];
            instance.numRepetitions = deserialized_numRepetitions;
            return (A) instance;
        }
        // Restored through setResult and setMessage, with result read as ItemCustomizationResult.
        if (clazz.equals(ItemCustomizationResultPacket.class)) {
            // Type: ItemCustomizationResultPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = ItemCustomizationResult.class;
            classes[1] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ItemCustomizationResultPacket instance = new ItemCustomizationResultPacket();
            ItemCustomizationResult deserialized_result = (ItemCustomizationResult) dataArray[0];
            instance.setResult(deserialized_result);
            String deserialized_message = (String) dataArray[1];
            instance.setMessage(deserialized_message);
            return (A) instance;
        }
        if (clazz.equals(ItemCustomizationStartPacket.class)) {
            // Type: ItemCustomizationStartPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = UPObjectReference.class;
            classes[1] = Long.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ItemCustomizationStartPacket instance = new ItemCustomizationStartPacket();
            UPObjectReference deserialized_objectRef = (UPObjectReference) dataArray[0];
            instance.setObjectRef(deserialized_objectRef);
            Long deserialized_tokenId = (Long) dataArray[1];
            instance.setTokenId(deserialized_tokenId);
            return (A) instance;
        }
        // Slots 1 and 2 use the nested MessagePacket.MessageType and MessagePacket.Importance
        // classes.
        if (clazz.equals(MessagePacket.class)) {
            // Type: MessagePacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[3];
            classes[0] = String.class;
            classes[1] = MessagePacket.MessageType.class;
            classes[2] = MessagePacket.Importance.class;
            Object[] dataArray = dataList.deserializeData(classes);
            MessagePacket instance = new MessagePacket();
            String deserialized_message = (String) dataArray[0];
            instance.message = deserialized_message;
            MessagePacket.MessageType deserialized_messageType = (MessagePacket.MessageType) dataArray[1];
            instance.messageType = deserialized_messageType;
            MessagePacket.Importance deserialized_importance = (MessagePacket.Importance) dataArray[2];
            instance.importance = deserialized_importance;
            return (A) instance;
        }
        // Empty layout: the class array has length 0, the result is ignored, and a bare instance
        // is returned.
        if (clazz.equals(NotificationUpdateTriggerPacket.class)) {
            // Type: NotificationUpdateTriggerPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[0];
            dataList.deserializeData(classes);
            NotificationUpdateTriggerPacket instance = new NotificationUpdateTriggerPacket();
            return (A) instance;
        }
        // Slot 0 is a nested list whose elements are rebuilt with PlannedBuildingData as their
        // class. That type has its own branch near the end of this method.
        if (clazz.equals(PlannedBuildingsPacket.class)) {
            // Type: PlannedBuildingsPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            PlannedBuildingsPacket instance = new PlannedBuildingsPacket();
            SerializedDataList serializedList_plannedBuildings = (SerializedDataList) dataArray[0];
            if (serializedList_plannedBuildings != null) {
                List listData_plannedBuildings = new ArrayList<>();
                Object[] dataArray_plannedBuildings = serializedList_plannedBuildings.deserializeConsistentData(PlannedBuildingData.class);
                listData_plannedBuildings.addAll(Arrays.asList(dataArray_plannedBuildings));
                instance.plannedBuildings = listData_plannedBuildings;
            }
            return (A) instance;
        }
        if (clazz.equals(RecordingPacket.class)) {
            // Type: RecordingPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = String.class;
            classes[1] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            RecordingPacket instance = new RecordingPacket();
            String deserialized_command = (String) dataArray[0];
            instance.setCommand(deserialized_command);
            SerializedDataList deserialized_data = (SerializedDataList) dataArray[1];
            instance.setData(deserialized_data);
            return (A) instance;
        }
        // Reads tick as Integer first, then command and data. This puts each value one index later
        // than in RecordingPacket.
        if (clazz.equals(TimelinedRecordingPacket.class)) {
            // Type: TimelinedRecordingPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[3];
            classes[0] = Integer.class;
            classes[1] = String.class;
            classes[2] = SerializedDataList.class;
            Object[] dataArray = dataList.deserializeData(classes);
            TimelinedRecordingPacket instance = new TimelinedRecordingPacket();
            Integer deserialized_tick = (Integer) dataArray[0];
            instance.setTick(deserialized_tick);
            String deserialized_command = (String) dataArray[1];
            instance.setCommand(deserialized_command);
            SerializedDataList deserialized_data = (SerializedDataList) dataArray[2];
            instance.setData(deserialized_data);
            return (A) instance;
        }
        if (clazz.equals(TutorialTriggerPacket.class)) {
            // Type: TutorialTriggerPacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[1];
            classes[0] = String.class;
            Object[] dataArray = dataList.deserializeData(classes);
            TutorialTriggerPacket instance = new TutorialTriggerPacket();
            String deserialized_text = (String) dataArray[0];
            instance.setText(deserialized_text);
            return (A) instance;
        }
        // timelinedPackets and systemEvents are handed to their setters still as
        // SerializedDataList and SerializedDataMap. Only the tick, user, client type and fluid
        // recipes are typed here.
        if (clazz.equals(VoidspaceSceneCompletePacket.class)) {
            // Type: VoidspaceSceneCompletePacket
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[6];
            classes[0] = Long.class;
            classes[1] = UPObjectReference.class;
            classes[2] = String.class;
            classes[3] = SerializedDataList.class;
            classes[4] = SerializedDataMap.class;
            classes[5] = FluidTransferRecipes.class;
            Object[] dataArray = dataList.deserializeData(classes);
            VoidspaceSceneCompletePacket instance = new VoidspaceSceneCompletePacket();
            Long deserialized_universeTick = (Long) dataArray[0];
            instance.setUniverseTick(deserialized_universeTick);
            UPObjectReference deserialized_user = (UPObjectReference) dataArray[1];
            instance.setUser(deserialized_user);
            String deserialized_clientType = (String) dataArray[2];
            instance.setClientType(deserialized_clientType);
            SerializedDataList deserialized_timelinedPackets = (SerializedDataList) dataArray[3];
            instance.setTimelinedPackets(deserialized_timelinedPackets);
            SerializedDataMap deserialized_systemEvents = (SerializedDataMap) dataArray[4];
            instance.setSystemEvents(deserialized_systemEvents);
            FluidTransferRecipes deserialized_fluidRecipes = (FluidTransferRecipes) dataArray[5];
            instance.setFluidRecipes(deserialized_fluidRecipes);
            return (A) instance;
        }
        // Slot classes in order: Integer queueId, UPObjectReference triggeringObject, String
        // animation, Long priority, String category, four Booleans, and Long cleanupUniverseTick.
        // Example: index 3 is priority and index 9 is cleanupUniverseTick, both Long.
        if (clazz.equals(PlayConfiguration.class)) {
            // Type: PlayConfiguration
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[10];
            classes[0] = Integer.class;
            classes[1] = UPObjectReference.class;
            classes[2] = String.class;
            classes[3] = Long.class;
            classes[4] = String.class;
            classes[5] = Boolean.class;
            classes[6] = Boolean.class;
            classes[7] = Boolean.class;
            classes[8] = Boolean.class;
            classes[9] = Long.class;
            Object[] dataArray = dataList.deserializeData(classes);
            PlayConfiguration instance = new PlayConfiguration();
            Integer deserialized_queueId = (Integer) dataArray[0];
            instance.queueId = deserialized_queueId;
            UPObjectReference deserialized_triggeringObject = (UPObjectReference) dataArray[1];
            instance.triggeringObject = deserialized_triggeringObject;
            String deserialized_animation = (String) dataArray[2];
            instance.animation = deserialized_animation;
            Long deserialized_priority = (Long) dataArray[3];
            instance.priority = deserialized_priority;
            String deserialized_category = (String) dataArray[4];
            instance.category = deserialized_category;
            Boolean deserialized_loop = (Boolean) dataArray[5];
            instance.loop = deserialized_loop;
            Boolean deserialized_reverse = (Boolean) dataArray[6];
            instance.reverse = deserialized_reverse;
            Boolean deserialized_skipOnFinish = (Boolean) dataArray[7];
            instance.skipOnFinish = deserialized_skipOnFinish;
            Boolean deserialized_reverseOnAnimationComplete = (Boolean) dataArray[8];
            instance.reverseOnAnimationComplete = deserialized_reverseOnAnimationComplete;
            Long deserialized_cleanupUniverseTick = (Long) dataArray[9];
            instance.cleanupUniverseTick = deserialized_cleanupUniverseTick;
            return (A) instance;
        }
        // Mirrors the seven-slot serialize order of skillId, location, rotation, snap, name,
        // spriteTypeKey and spriteScale, with Long, UPVector, Float, Boolean, String, String and
        // Float.
        if (clazz.equals(PlannedBuildingData.class)) {
            // Type: PlannedBuildingData
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[7];
            classes[0] = Long.class;
            classes[1] = UPVector.class;
            classes[2] = Float.class;
            classes[3] = Boolean.class;
            classes[4] = String.class;
            classes[5] = String.class;
            classes[6] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            PlannedBuildingData instance = new PlannedBuildingData();
            Long deserialized_skillId = (Long) dataArray[0];
            instance.skillId = deserialized_skillId;
            UPVector deserialized_location = (UPVector) dataArray[1];
            instance.location = deserialized_location;
            Float deserialized_rotation = (Float) dataArray[2];
            instance.rotation = deserialized_rotation;
            Boolean deserialized_snap = (Boolean) dataArray[3];
            instance.snap = deserialized_snap;
            String deserialized_name = (String) dataArray[4];
            instance.name = deserialized_name;
            String deserialized_spriteTypeKey = (String) dataArray[5];
            instance.spriteTypeKey = deserialized_spriteTypeKey;
            Float deserialized_spriteScale = (Float) dataArray[6];
            instance.spriteScale = deserialized_spriteScale;
            return (A) instance;
        }
        // Writes x and y straight into the fields, while serialize read them through getX and
        // getY. Both sides must keep x in slot 0 and y in slot 1.
        if (clazz.equals(DamageEffect.class)) {
            // Type: DamageEffect
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[7];
            classes[0] = Float.class;
            classes[1] = Float.class;
            classes[2] = Float.class;
            classes[3] = Float.class;
            classes[4] = String.class;
            classes[5] = String.class;
            classes[6] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            DamageEffect instance = new DamageEffect();
            Float deserialized_x = (Float) dataArray[0];
            instance.x = deserialized_x;
            Float deserialized_y = (Float) dataArray[1];
            instance.y = deserialized_y;
            Float deserialized_scale = (Float) dataArray[2];
            instance.scale = deserialized_scale;
            Float deserialized_rotation = (Float) dataArray[3];
            instance.rotation = deserialized_rotation;
            String deserialized_blendingMode = (String) dataArray[4];
            instance.blendingMode = deserialized_blendingMode;
            String deserialized_animatedSpriteType = (String) dataArray[5];
            instance.animatedSpriteType = deserialized_animatedSpriteType;
            Float deserialized_lightPower = (Float) dataArray[6];
            instance.lightPower = deserialized_lightPower;
            return (A) instance;
        }
        // Three Float slots followed by the Boolean chunks flag.
        if (clazz.equals(ExplosionEffect.class)) {
            // Type: ExplosionEffect
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[4];
            classes[0] = Float.class;
            classes[1] = Float.class;
            classes[2] = Float.class;
            classes[3] = Boolean.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ExplosionEffect instance = new ExplosionEffect();
            Float deserialized_x = (Float) dataArray[0];
            instance.x = deserialized_x;
            Float deserialized_y = (Float) dataArray[1];
            instance.y = deserialized_y;
            Float deserialized_scale = (Float) dataArray[2];
            instance.scale = deserialized_scale;
            Boolean deserialized_chunks = (Boolean) dataArray[3];
            instance.chunks = deserialized_chunks;
            return (A) instance;
        }
        // Float slots, except attachedEmitter at index 4, which is read as UPObjectReference.
        if (clazz.equals(FireballEffect.class)) {
            // Type: FireballEffect
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[6];
            classes[0] = Float.class;
            classes[1] = Float.class;
            classes[2] = Float.class;
            classes[3] = Float.class;
            classes[4] = UPObjectReference.class;
            classes[5] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            FireballEffect instance = new FireballEffect();
            Float deserialized_x = (Float) dataArray[0];
            instance.x = deserialized_x;
            Float deserialized_y = (Float) dataArray[1];
            instance.y = deserialized_y;
            Float deserialized_scale = (Float) dataArray[2];
            instance.scale = deserialized_scale;
            Float deserialized_duration = (Float) dataArray[3];
            instance.duration = deserialized_duration;
            UPObjectReference deserialized_attachedEmitter = (UPObjectReference) dataArray[4];
            instance.attachedEmitter = deserialized_attachedEmitter;
            Float deserialized_burningDensity = (Float) dataArray[5];
            instance.burningDensity = deserialized_burningDensity;
            return (A) instance;
        }
        // spriteRef is read as SpriteTypeReference, then the two UPVector locations, then the
        // Float speed and scale.
        if (clazz.equals(MoveTowardsEffect.class)) {
            // Type: MoveTowardsEffect
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[5];
            classes[0] = SpriteTypeReference.class;
            classes[1] = UPVector.class;
            classes[2] = UPVector.class;
            classes[3] = Float.class;
            classes[4] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            MoveTowardsEffect instance = new MoveTowardsEffect();
            SpriteTypeReference deserialized_spriteRef = (SpriteTypeReference) dataArray[0];
            instance.spriteRef = deserialized_spriteRef;
            UPVector deserialized_startLocation = (UPVector) dataArray[1];
            instance.startLocation = deserialized_startLocation;
            UPVector deserialized_destination = (UPVector) dataArray[2];
            instance.destination = deserialized_destination;
            Float deserialized_speed = (Float) dataArray[3];
            instance.speed = deserialized_speed;
            Float deserialized_scale = (Float) dataArray[4];
            instance.scale = deserialized_scale;
            return (A) instance;
        }
        // Reads key as String, then volume and pitch as Float.
        if (clazz.equals(ObjectlessSoundEffect.class)) {
            // Type: ObjectlessSoundEffect
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[3];
            classes[0] = String.class;
            classes[1] = Float.class;
            classes[2] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ObjectlessSoundEffect instance = new ObjectlessSoundEffect();
            String deserialized_key = (String) dataArray[0];
            instance.key = deserialized_key;
            Float deserialized_volume = (Float) dataArray[1];
            instance.volume = deserialized_volume;
            Float deserialized_pitch = (Float) dataArray[2];
            instance.pitch = deserialized_pitch;
            return (A) instance;
        }
        // Four Float slots assigned to x, y, amount and duration in that order.
        if (clazz.equals(ScreenshakeEffect.class)) {
            // Type: ScreenshakeEffect
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[4];
            classes[0] = Float.class;
            classes[1] = Float.class;
            classes[2] = Float.class;
            classes[3] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            ScreenshakeEffect instance = new ScreenshakeEffect();
            Float deserialized_x = (Float) dataArray[0];
            instance.x = deserialized_x;
            Float deserialized_y = (Float) dataArray[1];
            instance.y = deserialized_y;
            Float deserialized_amount = (Float) dataArray[2];
            instance.amount = deserialized_amount;
            Float deserialized_duration = (Float) dataArray[3];
            instance.duration = deserialized_duration;
            return (A) instance;
        }
        // Reads the object reference, then soundName and soundCommand as Strings, then the Float
        // updateValue.
        if (clazz.equals(SoundCommand.class)) {
            // Type: SoundCommand
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[4];
            classes[0] = UPObjectReference.class;
            classes[1] = String.class;
            classes[2] = String.class;
            classes[3] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            SoundCommand instance = new SoundCommand();
            UPObjectReference deserialized_objectReference = (UPObjectReference) dataArray[0];
            instance.objectReference = deserialized_objectReference;
            String deserialized_soundName = (String) dataArray[1];
            instance.soundName = deserialized_soundName;
            String deserialized_soundCommand = (String) dataArray[2];
            instance.soundCommand = deserialized_soundCommand;
            Float deserialized_updateValue = (Float) dataArray[3];
            instance.updateValue = deserialized_updateValue;
            return (A) instance;
        }
        // Thirteen slot classes. fadeInTime, fadeOutTime and ampFadeOutTime (indexes 8 to 10) are
        // Integer, not Float like the position and pitch slots. Index 11 is the nested soundKeys
        // list. The array must stay in step with the thirteen-entry array in serialize.
        if (clazz.equals(SoundEffect.class)) {
            // Type: SoundEffect
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[13];
            classes[0] = String.class;
            classes[1] = Float.class;
            classes[2] = Float.class;
            classes[3] = Boolean.class;
            classes[4] = UPObjectReference.class;
            classes[5] = String.class;
            classes[6] = Float.class;
            classes[7] = Float.class;
            classes[8] = Integer.class;
            classes[9] = Integer.class;
            classes[10] = Integer.class;
            classes[11] = SerializedDataList.class;
            classes[12] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            SoundEffect instance = new SoundEffect();
            String deserialized_soundKey = (String) dataArray[0];
            instance.soundKey = deserialized_soundKey;
            Float deserialized_soundVolume = (Float) dataArray[1];
            instance.soundVolume = deserialized_soundVolume;
            Float deserialized_soundPitch = (Float) dataArray[2];
            instance.soundPitch = deserialized_soundPitch;
            Boolean deserialized_looping = (Boolean) dataArray[3];
            instance.looping = deserialized_looping;
            UPObjectReference deserialized_objectReference = (UPObjectReference) dataArray[4];
            instance.objectReference = deserialized_objectReference;
            String deserialized_soundName = (String) dataArray[5];
            instance.soundName = deserialized_soundName;
            Float deserialized_x = (Float) dataArray[6];
            instance.x = deserialized_x;
            Float deserialized_y = (Float) dataArray[7];
            instance.y = deserialized_y;
            Integer deserialized_fadeInTime = (Integer) dataArray[8];
            instance.fadeInTime = deserialized_fadeInTime;
            Integer deserialized_fadeOutTime = (Integer) dataArray[9];
            instance.fadeOutTime = deserialized_fadeOutTime;
            Integer deserialized_ampFadeOutTime = (Integer) dataArray[10];
            instance.ampFadeOutTime = deserialized_ampFadeOutTime;
            // When soundKeys was null on write, slot 11 is null and this block is skipped.
            // pitchVariance is still read from index 12 afterwards.
            SerializedDataList serializedList_soundKeys = (SerializedDataList) dataArray[11];
            if (serializedList_soundKeys != null) {
                List listData_soundKeys = new ArrayList<>();
                Object[] dataArray_soundKeys = serializedList_soundKeys.deserializeConsistentData(String.class);
                listData_soundKeys.addAll(Arrays.asList(dataArray_soundKeys));
                instance.soundKeys = listData_soundKeys;
            }
            Float deserialized_pitchVariance = (Float) dataArray[12];
            instance.pitchVariance = deserialized_pitchVariance;
            return (A) instance;
        }
        // sourceMap is rebuilt from slot 1 with UPObjectReference keys and Float values. The
        // surrounding slots are read as Long recipeId, UPObjectReference targetTank, String
        // targetType and Float targetAmount.
        if (clazz.equals(FluidService.TankTransferData.class)) {
            // Type: TankTransferData
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[5];
            classes[0] = Long.class;
            classes[1] = SerializedDataMap.class;
            classes[2] = UPObjectReference.class;
            classes[3] = String.class;
            classes[4] = Float.class;
            Object[] dataArray = dataList.deserializeData(classes);
            FluidService.TankTransferData instance = new FluidService.TankTransferData();
            Long deserialized_recipeId = (Long) dataArray[0];
            instance.recipeId = deserialized_recipeId;
            SerializedDataMap serializedMap_sourceMap = (SerializedDataMap) dataArray[1];
            if (serializedMap_sourceMap != null) {
                Map<UPObjectReference,Float> directMap_sourceMap = new LinkedHashMap<>();
                Map deserializedMap_sourceMap = serializedMap_sourceMap.deserializeData(UPObjectReference.class, Float.class);
                directMap_sourceMap.putAll(deserializedMap_sourceMap);
                instance.sourceMap = directMap_sourceMap;
            }
            UPObjectReference deserialized_targetTank = (UPObjectReference) dataArray[2];
            instance.targetTank = deserialized_targetTank;
            String deserialized_targetType = (String) dataArray[3];
            instance.targetType = deserialized_targetType;
            Float deserialized_targetAmount = (Float) dataArray[4];
            instance.targetAmount = deserialized_targetAmount;
            return (A) instance;
        }
        // Keyed read. cellX and cellY are requested as Long, and any key serialize skipped for a
        // null field passes null to SerializerFactory.deserialize. caption is rebuilt as a
        // growable list of Strings only when its key is present.
        if (clazz.equals(PingNotificationData.class)) {
            // Type: PingNotificationData
            Map<String,Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            PingNotificationData instance = new PingNotificationData();
            String deserialized_title = SerializerFactory.deserialize(dataMap.get("title"), String.class);
            instance.title = deserialized_title;
            SerializedDataList serializedList_caption = SerializerFactory.deserialize(dataMap.get("caption"), SerializedDataList.class);
            if (serializedList_caption != null) {
                List listData_caption = new ArrayList<>();
                Object[] dataArray_caption = serializedList_caption.deserializeConsistentData(String.class);
                listData_caption.addAll(Arrays.asList(dataArray_caption));
                instance.caption = listData_caption;
            }
            Long deserialized_cellX = SerializerFactory.deserialize(dataMap.get("cellX"), Long.class);
            instance.cellX = deserialized_cellX;
            Long deserialized_cellY = SerializerFactory.deserialize(dataMap.get("cellY"), Long.class);
            instance.cellY = deserialized_cellY;
            return (A) instance;
        }
        // Reads only "title" and "caption". A map written for PingNotificationData would also be
        // accepted here, and its cell entries would be ignored.
        if (clazz.equals(PopupNotificationData.class)) {
            // Type: PopupNotificationData
            Map<String,Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            PopupNotificationData instance = new PopupNotificationData();
            String deserialized_title = SerializerFactory.deserialize(dataMap.get("title"), String.class);
            instance.title = deserialized_title;
            SerializedDataList serializedList_caption = SerializerFactory.deserialize(dataMap.get("caption"), SerializedDataList.class);
            if (serializedList_caption != null) {
                List listData_caption = new ArrayList<>();
                Object[] dataArray_caption = serializedList_caption.deserializeConsistentData(String.class);
                listData_caption.addAll(Arrays.asList(dataArray_caption));
                instance.caption = listData_caption;
            }
            return (A) instance;
        }
        // Restores target through setTarget as UPObjectReference, and the flag through
        // setRecalculateRoot as Boolean.
        if (clazz.equals(EnergyNetworkUpdateEvent.class)) {
            // Type: EnergyNetworkUpdateEvent
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class<?>[] classes = new Class[2];
            classes[0] = UPObjectReference.class;
            classes[1] = Boolean.class;
            Object[] dataArray = dataList.deserializeData(classes);
            EnergyNetworkUpdateEvent instance = new EnergyNetworkUpdateEvent();
            UPObjectReference deserialized_target = (UPObjectReference) dataArray[0];
            instance.setTarget(deserialized_target);
            Boolean deserialized_recalculateRoot = (Boolean) dataArray[1];
            instance.setRecalculateRoot(deserialized_recalculateRoot);
            return (A) instance;
        }
        // Reached when clazz has no branch and serialized was not already an instance of exactly
        // clazz. The message names the requested class, not the class of serialized.
        throw new IllegalArgumentException("Cannot find deserializer for class " + clazz);
    }
}
