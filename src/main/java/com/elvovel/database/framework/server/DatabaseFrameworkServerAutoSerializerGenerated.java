/*
 * Converts a fixed set of server command, notification and world-data objects into the list and
 * map structures built by SerializerFactory, and rebuilds them from those structures.
 * initializeSerializer registers this one object for each supported class, and serialize and
 * deserialize then choose a branch by comparing the exact class against each supported type in
 * turn. Most types are written as a positional array: the slot order in serialize must match both
 * the Class[] order and the data[i] reads in deserialize. NotificationArea and ServerCellTimings
 * are written as name-keyed maps instead. Nested lists and maps are wrapped explicitly, and a null
 * collection stays null in both directions.
 */
package com.elvovel.database.framework.server;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.database.framework.server.commands.CommandBuildForItemSkillRequest;
import com.elvovel.database.framework.server.commands.CommandBuildForStructureSkillRequest;
import com.elvovel.database.framework.server.commands.CommandBuildPrototypeForIdeaRequest;
import com.elvovel.database.framework.server.commands.CommandBuildSuccessResponse;
import com.elvovel.database.framework.server.commands.CommandChangeLogResponse;
import com.elvovel.database.framework.server.commands.CommandExperimentRequest;
import com.elvovel.database.framework.server.commands.CommandExperimentResponse;
import com.elvovel.database.framework.server.commands.CommandFOWNewCellRequest;
import com.elvovel.database.framework.server.commands.CommandGenerateSpawnObjectsRequest;
import com.elvovel.database.framework.server.commands.CommandGenerateWorldRequest;
import com.elvovel.database.framework.server.commands.CommandGetChangeLogRequest;
import com.elvovel.database.framework.server.commands.CommandGetIdeasRequest;
import com.elvovel.database.framework.server.commands.CommandGetKnowledgeRequest;
import com.elvovel.database.framework.server.commands.CommandGetPrototypeRecipeForIdeaRequest;
import com.elvovel.database.framework.server.commands.CommandGetRecipeForItemSkillRequest;
import com.elvovel.database.framework.server.commands.CommandGetRecipeForStructureSkillRequest;
import com.elvovel.database.framework.server.commands.CommandGetSkillsRequest;
import com.elvovel.database.framework.server.commands.CommandIdeasResponse;
import com.elvovel.database.framework.server.commands.CommandKnowledgeResponse;
import com.elvovel.database.framework.server.commands.CommandMessageRequest;
import com.elvovel.database.framework.server.commands.CommandMessageResponse;
import com.elvovel.database.framework.server.commands.CommandRecipeResponse;
import com.elvovel.database.framework.server.commands.CommandResponseWrapper;
import com.elvovel.database.framework.server.commands.CommandSimpleCommandResponse;
import com.elvovel.database.framework.server.commands.CommandSkillsResponse;
import com.elvovel.database.framework.server.commands.CommandSpawnObjectResponse;
import com.elvovel.database.framework.server.commands.CommandUpdateSimulationResponse;
import com.elvovel.database.framework.server.commands.CommandWarpRequest;
import com.elvovel.database.framework.server.commands.CommandWorldDataResponse;
import com.elvovel.database.framework.server.commands.NotificationArea;
import com.elvovel.database.framework.server.commands.NotificationAreaType;
import com.elvovel.database.framework.server.commands.ServerCellData;
import com.elvovel.database.framework.server.commands.ServerCellTimings;
import com.elvovel.database.framework.server.commands.simple.CryptoTradeObjectData;
import com.elvovel.database.framework.server.commands.simple.CryptoTradeTokenObjectDirection;
import com.elvovel.database.framework.server.commands.simple.CryptoTradeTokenResponse;
import com.elvovel.database.framework.server.commands.simple.CryptoTradeTokenStatus;
import com.elvovel.database.framework.server.commands.simple.InitCryptoTradeRequest;
import com.elvovel.database.framework.server.commands.simple.InventionCompletionRequest;
import com.elvovel.database.framework.server.commands.simple.InventionCompletionResponse;
import com.elvovel.database.framework.server.commands.simple.InventionStartRequest;
import com.elvovel.database.framework.server.commands.simple.InventionStartResponse;
import com.elvovel.database.framework.shared.ChangeLogEntry;
import com.elvovel.database.framework.shared.CharacterLiveData;
import com.elvovel.database.framework.shared.CommandException;
import com.elvovel.database.framework.shared.FOWCell;
import com.elvovel.database.framework.shared.KnowledgeData;
import com.elvovel.database.framework.shared.SnapshotWriteData;
import com.elvovel.database.framework.shared.UserInfo;
import com.elvovel.database.framework.shared.WorldConfig;
import com.elvovel.database.framework.shared.commands.simple.InventionResult;
import com.elvovel.json.shared.serialization.AutoSerializer;
import com.elvovel.json.shared.serialization.SerializationWrapper;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.vsdata.shared.CryptoCurrency;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.RecipeConstructionData;
import com.elvovel.vsdata.shared.RecipeData;
import com.elvovel.vsdata.shared.ServerCell;
import com.elvovel.vsdata.shared.SkillData;
import com.elvovel.vsdata.shared.VoidspaceSkillType;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so the single instance registered for every class carries no state between
 * calls. Supporting a new type takes three edits that must agree: a registration in
 * initializeSerializer, a branch in serialize and a branch in deserialize. If the registration is
 * missing, SerializerFactory has no entry pointing here for that class. If only a branch is
 * missing, the matching method falls through to its IllegalArgumentException.
 */
@SuppressWarnings({"SimplifiableIfStatement", "UnnecessaryLocalVariable", "ConstantConditions"})
public class DatabaseFrameworkServerAutoSerializerGenerated implements AutoSerializer {


    // Registers this instance under each of the 42 classes that have a branch in both serialize
    // and deserialize, in the same order as those branches. Until this runs, SerializerFactory has
    // no entry routing these classes here. Types that appear only as field classes inside the
    // branches, such as UserInfo, UPVector or NotificationAreaType, are not registered by this
    // method.
    @Override
    public void initializeSerializer() {
        // Every registration passes the same object, so one serializer answers for all command,
        // notification and data classes listed here. Which branch runs is decided later by the
        // class comparisons in serialize and deserialize, not by a separate handler per class.
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandBuildForItemSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandBuildForStructureSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandBuildPrototypeForIdeaRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandBuildSuccessResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandChangeLogResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandExperimentRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandExperimentResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandFOWNewCellRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGenerateSpawnObjectsRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGenerateWorldRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGetChangeLogRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGetIdeasRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGetKnowledgeRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGetPrototypeRecipeForIdeaRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGetRecipeForItemSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGetRecipeForStructureSkillRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandGetSkillsRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandIdeasResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandKnowledgeResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandMessageRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandMessageResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandRecipeResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandResponseWrapper.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandSimpleCommandResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandSkillsResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandSpawnObjectResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandUpdateSimulationResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandWarpRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.CommandWorldDataResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.NotificationArea.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.ServerCellData.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.ServerCellTimings.class, this);
        // The classes from the commands.simple package register the same way as the top-level
        // command classes. They get positional encodings too, and several of them nest other
        // supported types, such as CryptoTradeObjectData elements inside InitCryptoTradeRequest.
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.simple.CryptoTradeObjectData.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.simple.CryptoTradeTokenResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.simple.InitCryptoTradeRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.simple.InventionCompletionRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.simple.InventionCompletionResponse.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.simple.InventionStartRequest.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.commands.simple.InventionStartResponse.class, this);
        // NotificationTriggerLoadFOWCell lives in this package, while SnapshotWriteData and
        // WorldConfig live in the shared package. All three are still handled by this instance, so
        // a change to their fields must be mirrored here.
        SerializerFactory.registerSerializer(com.elvovel.database.framework.server.NotificationTriggerLoadFOWCell.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.shared.SnapshotWriteData.class, this);
        SerializerFactory.registerSerializer(com.elvovel.database.framework.shared.WorldConfig.class, this);
    }

    // Tests the exact runtime class with ==, so a subclass of a supported type matches no branch
    // and ends at the IllegalArgumentException. Each branch reads public fields off the instance,
    // fills a new Object[] or LinkedHashMap, and returns what SerializerFactory builds from it.
    // Scalar and object fields go into the array unchanged. Only List and Map fields are converted
    // here, through toArray and createSerializedDataList or through createSerializedDataMap.
    @Override
    public Object serialize(Object instance) {
        // A null instance yields null rather than an empty list. The null check in deserialize
        // then returns null again, so a missing object survives a round trip as null.
        if (instance == null)
            return null;
        else if (instance.getClass() == CommandBuildForItemSkillRequest.class) {
            // The slot order is the encoding itself. recipeId, userInfo, constructionData and
            // processVariables sit at indices 0 to 3, and the Class[] in the matching deserialize
            // branch lists Long, UserInfo, RecipeConstructionData and SerializedDataMap in the
            // same order. Reordering or inserting a field on one side only shifts every later
            // slot. The casts there then throw ClassCastException, or assign a value to the wrong
            // field when the types happen to match.
            Object[] data = new Object[4];
            data[0] = ((CommandBuildForItemSkillRequest) instance).recipeId;
            data[1] = ((CommandBuildForItemSkillRequest) instance).userInfo;
            data[2] = ((CommandBuildForItemSkillRequest) instance).constructionData;
	        // processVariables is wrapped with createSerializedDataMap rather than stored raw,
	        // because deserialize reads this slot as a SerializedDataMap. When the map is null,
	        // data[3] keeps the default null. A request without variables therefore becomes the
	        // four slots [recipeId, userInfo, constructionData, null].
	        Map<String, SerializationWrapper<Object>> map = ((CommandBuildForItemSkillRequest) instance).processVariables;
	        if (map != null) {
        data[3] = SerializerFactory.createSerializedDataMap(map);
    }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandBuildForStructureSkillRequest.class) {
            // Follows the item-skill layout with marker inserted at index 3, which moves
            // processVariables to index 4. For example, marker "A" and no variables gives
            // [recipeId, userInfo, constructionData, "A", null]. The array length of 5 must equal
            // the length of the Class[] in the deserialize branch.
            Object[] data = new Object[5];
            data[0] = ((CommandBuildForStructureSkillRequest) instance).recipeId;
            data[1] = ((CommandBuildForStructureSkillRequest) instance).userInfo;
            data[2] = ((CommandBuildForStructureSkillRequest) instance).constructionData;
            data[3] = ((CommandBuildForStructureSkillRequest) instance).marker;
	        Map<String, SerializationWrapper<Object>> map = ((CommandBuildForStructureSkillRequest) instance).processVariables;
	        if (map != null) {
        data[4] = SerializerFactory.createSerializedDataMap(map);
    }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandBuildPrototypeForIdeaRequest.class) {
            // Has the same four-slot shape as CommandBuildForItemSkillRequest, so the two
            // encodings cannot be told apart by shape. Only the class passed to deserialize
            // decides which object is rebuilt.
            Object[] data = new Object[4];
            data[0] = ((CommandBuildPrototypeForIdeaRequest) instance).recipeId;
            data[1] = ((CommandBuildPrototypeForIdeaRequest) instance).userInfo;
            data[2] = ((CommandBuildPrototypeForIdeaRequest) instance).constructionData;
	        Map<String, SerializationWrapper<Object>> map = ((CommandBuildPrototypeForIdeaRequest) instance).processVariables;
	        if (map != null) {
        data[3] = SerializerFactory.createSerializedDataMap(map);
    }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandBuildSuccessResponse.class) {
            // Each of the three lists is flattened with toArray and wrapped as its own nested
            // list. A null list leaves its slot null. An empty list is still wrapped, so the
            // reader sees an empty nested list rather than null. The order here is uidsToRemove,
            // objectsToCreate, objectsToUpdate, matching the three SerializedDataList entries in
            // the deserialize branch.
            Object[] data = new Object[4];
	        List<String> uidsToRemoveList = ((CommandBuildSuccessResponse) instance).uidsToRemove;
	        if (uidsToRemoveList != null) {
        data[0] = SerializerFactory.createSerializedDataList(uidsToRemoveList.toArray());
    }
	        List<UPGameObject> objectsToCreateList = ((CommandBuildSuccessResponse) instance).objectsToCreate;
	        if (objectsToCreateList != null) {
        data[1] = SerializerFactory.createSerializedDataList(objectsToCreateList.toArray());
    }
	        List<UPGameObject> objectsToUpdateList = ((CommandBuildSuccessResponse) instance).objectsToUpdate;
	        if (objectsToUpdateList != null) {
        data[2] = SerializerFactory.createSerializedDataList(objectsToUpdateList.toArray());
    }
            // primaryObjectUid goes last, at index 3 after the three lists. Deserialize reads it
            // as a String from data[3].
            data[3] = ((CommandBuildSuccessResponse) instance).primaryObjectUid;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandChangeLogResponse.class) {
            // The change log is the only field, wrapped as a nested list inside a one-slot array.
            // A response with a null list encodes as [null] rather than as an empty list.
            Object[] data = new Object[1];
            List<ChangeLogEntry> changeLogList = ((CommandChangeLogResponse) instance).changeLogData;
            if (changeLogList != null) {
                data[0] = SerializerFactory.createSerializedDataList(changeLogList.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandExperimentRequest.class) {
            // The game object and userInfo go into the array unchanged, with no conversion in this
            // method. Deserialize reads them back as UPGameObject and UserInfo at indices 0 and 1.
            Object[] data = new Object[2];
            data[0] = ((CommandExperimentRequest) instance).objectToExperimentOn;
            data[1] = ((CommandExperimentRequest) instance).userInfo;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandExperimentResponse.class) {
            // message comes first and the ideas list second. A null ideas list leaves data[1]
            // null, and deserialize then leaves the ideas field as constructed.
            Object[] data = new Object[2];
            data[0] = ((CommandExperimentResponse) instance).message;
	        List<IdeaData> ideasList = ((CommandExperimentResponse) instance).ideas;
	        if (ideasList != null) {
        data[1] = SerializerFactory.createSerializedDataList(ideasList.toArray());
    }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandFOWNewCellRequest.class) {
            // superCellX, superCellY and fowCell are stored unchanged, and deserialize reads the
            // first two back as Long. The two coordinates share a type, so swapping their order on
            // one side would not fail a cast but would silently transpose the cell.
            Object[] data = new Object[3];
            data[0] = ((CommandFOWNewCellRequest) instance).superCellX;
            data[1] = ((CommandFOWNewCellRequest) instance).superCellY;
            data[2] = ((CommandFOWNewCellRequest) instance).fowCell;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGenerateSpawnObjectsRequest.class) {
            // Seven slots hold spawnConfigId, gameId, location, three Boolean flags and
            // liveDataPublicId. Deserialize reads indices 3 to 5 as three identical Boolean
            // classes. Reordering the flags on one side only would therefore swap, for example,
            // generateShip and generateSuit without any error.
            Object[] data = new Object[7];
            data[0] = ((CommandGenerateSpawnObjectsRequest) instance).spawnConfigId;
            data[1] = ((CommandGenerateSpawnObjectsRequest) instance).gameId;
            data[2] = ((CommandGenerateSpawnObjectsRequest) instance).location;
            data[3] = ((CommandGenerateSpawnObjectsRequest) instance).generateShip;
            data[4] = ((CommandGenerateSpawnObjectsRequest) instance).generateSuit;
            data[5] = ((CommandGenerateSpawnObjectsRequest) instance).generateAdditionalObjects;
            data[6] = ((CommandGenerateSpawnObjectsRequest) instance).liveDataPublicId;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGenerateWorldRequest.class) {
            // gamefieldWidth and gamefieldHeight are both read back as Integer, so their order
            // must stay width then height on both sides. worldConfig is placed unchanged and comes
            // back as a SerializedDataMap.
            Object[] data = new Object[4];
            data[0] = ((CommandGenerateWorldRequest) instance).gameId;
            data[1] = ((CommandGenerateWorldRequest) instance).worldConfig;
            data[2] = ((CommandGenerateWorldRequest) instance).gamefieldWidth;
            data[3] = ((CommandGenerateWorldRequest) instance).gamefieldHeight;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGetChangeLogRequest.class) {
            // A single slot holds the version string, read back as String.
            Object[] data = new Object[1];
            data[0] = ((CommandGetChangeLogRequest) instance).version;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGetIdeasRequest.class) {
            // A single slot holds userInfo. This is the same shape as CommandGetKnowledgeRequest,
            // so only the requested class separates the two.
            Object[] data = new Object[1];
            data[0] = ((CommandGetIdeasRequest) instance).userInfo;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGetKnowledgeRequest.class) {
            Object[] data = new Object[1];
            data[0] = ((CommandGetKnowledgeRequest) instance).userInfo;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGetPrototypeRecipeForIdeaRequest.class) {
            // Stores id before userInfo. CommandGetRecipeForItemSkillRequest below uses the
            // identical two-slot layout.
            Object[] data = new Object[2];
            data[0] = ((CommandGetPrototypeRecipeForIdeaRequest) instance).id;
            data[1] = ((CommandGetPrototypeRecipeForIdeaRequest) instance).userInfo;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGetRecipeForItemSkillRequest.class) {
            Object[] data = new Object[2];
            data[0] = ((CommandGetRecipeForItemSkillRequest) instance).id;
            data[1] = ((CommandGetRecipeForItemSkillRequest) instance).userInfo;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGetRecipeForStructureSkillRequest.class) {
            // Extends the id and userInfo layout with marker at index 2, mirroring how the
            // structure build request adds marker to the item build request.
            Object[] data = new Object[3];
            data[0] = ((CommandGetRecipeForStructureSkillRequest) instance).id;
            data[1] = ((CommandGetRecipeForStructureSkillRequest) instance).userInfo;
            data[2] = ((CommandGetRecipeForStructureSkillRequest) instance).marker;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandGetSkillsRequest.class) {
            // skillType follows userInfo and is read back as VoidspaceSkillType at index 1.
            Object[] data = new Object[2];
            data[0] = ((CommandGetSkillsRequest) instance).userInfo;
            data[1] = ((CommandGetSkillsRequest) instance).skillType;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandIdeasResponse.class) {
            // The ideaData list is wrapped as a nested list in the only slot. When the list is
            // null the slot stays null.
            Object[] data = new Object[1];
            List<IdeaData> ideaDataList = ((CommandIdeasResponse) instance).ideaData;
            if (ideaDataList != null) {
                data[0] = SerializerFactory.createSerializedDataList(ideaDataList.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandKnowledgeResponse.class) {
            // The same single nested-list shape as the ideas response, holding KnowledgeData
            // elements instead.
            Object[] data = new Object[1];
            List<KnowledgeData> knowledgeDataList = ((CommandKnowledgeResponse) instance).knowledgeData;
            if (knowledgeDataList != null) {
                data[0] = SerializerFactory.createSerializedDataList(knowledgeDataList.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandMessageRequest.class) {
            // The message string is the only slot. The response class below has the same shape.
            Object[] data = new Object[1];
            data[0] = ((CommandMessageRequest) instance).message;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandMessageResponse.class) {
            Object[] data = new Object[1];
            data[0] = ((CommandMessageResponse) instance).message;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandRecipeResponse.class) {
            // recipeData is stored unchanged and read back as RecipeData.
            Object[] data = new Object[1];
            data[0] = ((CommandRecipeResponse) instance).recipeData;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandResponseWrapper.class) {
            // responseData and exception go in unchanged. Deserialize takes responseData back only
            // as a SerializedDataList, so the inner payload stays encoded until a caller decodes
            // it with the class it expects.
            Object[] data = new Object[2];
            data[0] = ((CommandResponseWrapper) instance).responseData;
            data[1] = ((CommandResponseWrapper) instance).exception;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandSimpleCommandResponse.class) {
            // data is stored as-is, and deserialize leaves it as a SerializedDataList for the
            // caller to decode.
            Object[] data = new Object[1];
            data[0] = ((CommandSimpleCommandResponse) instance).data;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandSkillsResponse.class) {
            // The skillData list is wrapped as a nested list, with null kept as null.
            Object[] data = new Object[1];
            List<SkillData> skillDataList = ((CommandSkillsResponse) instance).skillData;
            if (skillDataList != null) {
                data[0] = SerializerFactory.createSerializedDataList(skillDataList.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandSpawnObjectResponse.class) {
            // Five slots hold ship, suit, two lists and characterLiveData. For example, a response
            // with only a ship and live data encodes as [ship, null, null, null, liveData].
            // Deserialize then assigns null to suit and leaves both list fields as constructed.
            Object[] data = new Object[5];
            data[0] = ((CommandSpawnObjectResponse) instance).ship;
            data[1] = ((CommandSpawnObjectResponse) instance).suit;
            List<UPGameObject> additionalObjectsList = ((CommandSpawnObjectResponse) instance).additionalObjects;
            if (additionalObjectsList != null) {
                data[2] = SerializerFactory.createSerializedDataList(additionalObjectsList.toArray());
            }
            List<UPGameObject> worldObjectsList = ((CommandSpawnObjectResponse) instance).worldObjects;
            if (worldObjectsList != null) {
                data[3] = SerializerFactory.createSerializedDataList(worldObjectsList.toArray());
            }
            data[4] = ((CommandSpawnObjectResponse) instance).characterLiveData;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandUpdateSimulationResponse.class) {
            // Holds the same three lists in the same order as CommandBuildSuccessResponse but has
            // no primaryObjectUid, so the array has three slots.
            Object[] data = new Object[3];
	        List<String> uidsToRemoveList = ((CommandUpdateSimulationResponse) instance).uidsToRemove;
	        if (uidsToRemoveList != null) {
        data[0] = SerializerFactory.createSerializedDataList(uidsToRemoveList.toArray());
    }
	        List<UPGameObject> objectsToCreateList = ((CommandUpdateSimulationResponse) instance).objectsToCreate;
	        if (objectsToCreateList != null) {
        data[1] = SerializerFactory.createSerializedDataList(objectsToCreateList.toArray());
    }
	        List<UPGameObject> objectsToUpdateList = ((CommandUpdateSimulationResponse) instance).objectsToUpdate;
	        if (objectsToUpdateList != null) {
        data[2] = SerializerFactory.createSerializedDataList(objectsToUpdateList.toArray());
    }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandWarpRequest.class) {
            // uid comes first and location second, read back as String and UPVector.
            Object[] data = new Object[2];
            data[0] = ((CommandWarpRequest) instance).uid;
            data[1] = ((CommandWarpRequest) instance).location;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CommandWorldDataResponse.class) {
            // Each list element is a ServerCellData, a type that also has its own branch in this
            // class. Deserialize decodes the elements with ServerCellData.class as the element
            // type.
            Object[] data = new Object[1];
            List<ServerCellData> serverCellDataList = ((CommandWorldDataResponse) instance).serverCellData;
            if (serverCellDataList != null) {
                data[0] = SerializerFactory.createSerializedDataList(serverCellDataList.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == NotificationArea.class) {
            // A LinkedHashMap keyed by field name is used instead of a positional array. A null
            // field is left out entirely rather than written as null, so an area with only a
            // location becomes the one-entry map {location}. LinkedHashMap keeps the put order
            // location, range, areaType, although the reader looks values up by key and does not
            // depend on that order.
            Map<String, Object> dataMap = new LinkedHashMap<>();
            Object location = ((NotificationArea) instance).location;
            if (location != null) {
                dataMap.put("location", location);
            }
            Object range = ((NotificationArea) instance).range;
            if (range != null) {
                dataMap.put("range", range);
            }
            Object areaType = ((NotificationArea) instance).areaType;
            if (areaType != null) {
                dataMap.put("areaType", areaType);
            }
            return SerializerFactory.createSerializedDataMap(dataMap);
        }
        else if (instance.getClass() == ServerCellData.class) {
            // Holds the cell, the game objects as a nested list, and timings. The
            // ServerCellTimings value is placed unchanged, and its own branch writes it as a keyed
            // map.
            Object[] data = new Object[3];
            data[0] = ((ServerCellData) instance).cell;
            List<UPGameObject> gameObjectsList = ((ServerCellData) instance).gameObjects;
            if (gameObjectsList != null) {
                data[1] = SerializerFactory.createSerializedDataList(gameObjectsList.toArray());
            }
            data[2] = ((ServerCellData) instance).timings;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == ServerCellTimings.class) {
            // Up to eight optional entries are written, each only when its value is non-null. For
            // example, timings with only cellGen and numGeneratedRootObjects set become a
            // two-entry map. The key strings must equal those used in the deserialize branch,
            // which looks each value up by the same name, so a key renamed on one side only is not
            // found on the other.
            Map<String, Object> dataMap = new LinkedHashMap<>();
            Object cellGen = ((ServerCellTimings) instance).cellGen;
            if (cellGen != null) {
                dataMap.put("cellGen", cellGen);
            }
            Object snapshotRemoval = ((ServerCellTimings) instance).snapshotRemoval;
            if (snapshotRemoval != null) {
                dataMap.put("snapshotRemoval", snapshotRemoval);
            }
            Object snapshotFetch = ((ServerCellTimings) instance).snapshotFetch;
            if (snapshotFetch != null) {
                dataMap.put("snapshotFetch", snapshotFetch);
            }
            Object numGeneratedRootObjects = ((ServerCellTimings) instance).numGeneratedRootObjects;
            if (numGeneratedRootObjects != null) {
                dataMap.put("numGeneratedRootObjects", numGeneratedRootObjects);
            }
            Object numRemovedSnapshotObjects = ((ServerCellTimings) instance).numRemovedSnapshotObjects;
            if (numRemovedSnapshotObjects != null) {
                dataMap.put("numRemovedSnapshotObjects", numRemovedSnapshotObjects);
            }
            Object numFetchedSnapshotObjects = ((ServerCellTimings) instance).numFetchedSnapshotObjects;
            if (numFetchedSnapshotObjects != null) {
                dataMap.put("numFetchedSnapshotObjects", numFetchedSnapshotObjects);
            }
            Object numDeletedSnapshotObjects = ((ServerCellTimings) instance).numDeletedSnapshotObjects;
            if (numDeletedSnapshotObjects != null) {
                dataMap.put("numDeletedSnapshotObjects", numDeletedSnapshotObjects);
            }
            Object numGeneratedTrackerObjects = ((ServerCellTimings) instance).numGeneratedTrackerObjects;
            if (numGeneratedTrackerObjects != null) {
                dataMap.put("numGeneratedTrackerObjects", numGeneratedTrackerObjects);
            }
            return SerializerFactory.createSerializedDataMap(dataMap);
        }
        else if (instance.getClass() == CryptoTradeObjectData.class) {
            // Five slots hold gameObject, uid, direction, x and y. x and y are both read back as
            // Float, so their order must stay x then y on both sides.
            Object[] data = new Object[5];
            data[0] = ((CryptoTradeObjectData) instance).gameObject;
            data[1] = ((CryptoTradeObjectData) instance).uid;
            data[2] = ((CryptoTradeObjectData) instance).direction;
            data[3] = ((CryptoTradeObjectData) instance).x;
            data[4] = ((CryptoTradeObjectData) instance).y;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == CryptoTradeTokenResponse.class) {
            // Eight slots. The gameObjects map at index 4 is wrapped with createSerializedDataMap,
            // and a null map leaves that slot null. cryptoSenderCharId and cryptoReceiverCharId at
            // indices 6 and 7 are both Long, so their order must match the reader exactly.
            Object[] data = new Object[8];
            data[0] = ((CryptoTradeTokenResponse) instance).id;
            data[1] = ((CryptoTradeTokenResponse) instance).gameId;
            data[2] = ((CryptoTradeTokenResponse) instance).status;
            data[3] = ((CryptoTradeTokenResponse) instance).failureReason;
	        Map<String, UPGameObject> map = ((CryptoTradeTokenResponse) instance).gameObjects;
	        if (map != null) {
        data[4] = SerializerFactory.createSerializedDataMap(map);
    }
            data[5] = ((CryptoTradeTokenResponse) instance).currency;
            data[6] = ((CryptoTradeTokenResponse) instance).cryptoSenderCharId;
            data[7] = ((CryptoTradeTokenResponse) instance).cryptoReceiverCharId;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == InitCryptoTradeRequest.class) {
            // Eleven slots, the widest layout here. tokenObjects at index 3 is a nested list whose
            // elements are CryptoTradeObjectData. The Long fields at indices 5 to 7 and 10, and
            // the two String fields at 8 and 9, sit next to others of the same type. A one-sided
            // reorder among them would assign values to the wrong fields without any cast failure.
            Object[] data = new Object[11];
            data[0] = ((InitCryptoTradeRequest) instance).tradeId;
            data[1] = ((InitCryptoTradeRequest) instance).gameId;
            data[2] = ((InitCryptoTradeRequest) instance).aspectDefinitionHash;
	        List<CryptoTradeObjectData> tokenObjectsList = ((InitCryptoTradeRequest) instance).tokenObjects;
	        if (tokenObjectsList != null) {
        data[3] = SerializerFactory.createSerializedDataList(tokenObjectsList.toArray());
    }
            data[4] = ((InitCryptoTradeRequest) instance).currency;
            data[5] = ((InitCryptoTradeRequest) instance).amountToTransfer;
            data[6] = ((InitCryptoTradeRequest) instance).cryptoSenderCharId;
            data[7] = ((InitCryptoTradeRequest) instance).cryptoReceiverCharId;
            data[8] = ((InitCryptoTradeRequest) instance).cryptoSenderWalletAddress;
            data[9] = ((InitCryptoTradeRequest) instance).cryptoReceiverWalletAddress;
            data[10] = ((InitCryptoTradeRequest) instance).universeTick;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == InventionCompletionRequest.class) {
            // Unlike the build requests, processVariables sits at index 3 between constructionData
            // and ownerPublicId, not last. The deserialize branch lists SerializedDataMap at the
            // same index.
            Object[] data = new Object[5];
            data[0] = ((InventionCompletionRequest) instance).recipeId;
            data[1] = ((InventionCompletionRequest) instance).action;
            data[2] = ((InventionCompletionRequest) instance).constructionData;
	        Map<String, SerializationWrapper<Object>> map = ((InventionCompletionRequest) instance).processVariables;
	        if (map != null) {
        data[3] = SerializerFactory.createSerializedDataMap(map);
    }
            data[4] = ((InventionCompletionRequest) instance).ownerPublicId;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == InventionCompletionResponse.class) {
            // Seven slots hold result, primaryObjectUid, three object lists, addedIdeas and
            // focusObjectUid. The lists run objectsToCreate, objectsToUpdate, uidsToRemove, which
            // differs from CommandBuildSuccessResponse, where uidsToRemove comes first. Each
            // class's order matters only against its own deserialize branch.
            Object[] data = new Object[7];
            data[0] = ((InventionCompletionResponse) instance).result;
            data[1] = ((InventionCompletionResponse) instance).primaryObjectUid;
	        List<UPGameObject> objectsToCreateList = ((InventionCompletionResponse) instance).objectsToCreate;
	        if (objectsToCreateList != null) {
        data[2] = SerializerFactory.createSerializedDataList(objectsToCreateList.toArray());
    }
	        List<UPGameObject> objectsToUpdateList = ((InventionCompletionResponse) instance).objectsToUpdate;
	        if (objectsToUpdateList != null) {
        data[3] = SerializerFactory.createSerializedDataList(objectsToUpdateList.toArray());
    }
	        List<String> uidsToRemoveList = ((InventionCompletionResponse) instance).uidsToRemove;
	        if (uidsToRemoveList != null) {
        data[4] = SerializerFactory.createSerializedDataList(uidsToRemoveList.toArray());
    }
	        List<IdeaData> addedIdeasList = ((InventionCompletionResponse) instance).addedIdeas;
	        if (addedIdeasList != null) {
        data[5] = SerializerFactory.createSerializedDataList(addedIdeasList.toArray());
    }
            data[6] = ((InventionCompletionResponse) instance).focusObjectUid;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == InventionStartRequest.class) {
            // Four slots hold recipeId, action, constructionData and ownerPublicId. There is no
            // processVariables map, unlike InventionCompletionRequest.
            Object[] data = new Object[4];
            data[0] = ((InventionStartRequest) instance).recipeId;
            data[1] = ((InventionStartRequest) instance).action;
            data[2] = ((InventionStartRequest) instance).constructionData;
            data[3] = ((InventionStartRequest) instance).ownerPublicId;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == InventionStartResponse.class) {
            // Eight scalar slots with no nested collections. Floats sit at indices 0, 1 and 7 and
            // Strings at 4 to 6, and deserialize reads them at those same positions.
            Object[] data = new Object[8];
            data[0] = ((InventionStartResponse) instance).pointRate;
            data[1] = ((InventionStartResponse) instance).totalPoints;
            data[2] = ((InventionStartResponse) instance).skillId;
            data[3] = ((InventionStartResponse) instance).recipeData;
            data[4] = ((InventionStartResponse) instance).name;
            data[5] = ((InventionStartResponse) instance).iconSpriteTypeKey;
            data[6] = ((InventionStartResponse) instance).spriteTypeKey;
            data[7] = ((InventionStartResponse) instance).spriteTypeScale;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == NotificationTriggerLoadFOWCell.class) {
            // The cell is the only slot, read back as ServerCell.
            Object[] data = new Object[1];
            data[0] = ((NotificationTriggerLoadFOWCell) instance).cell;
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == SnapshotWriteData.class) {
            // Six slots hold gameId, tick, aspectDefinitionHash and three lists.
            // destroyedGeneratedUids and destroyedNewUids are both String lists in adjacent slots,
            // so their order must match the reader.
            Object[] data = new Object[6];
            data[0] = ((SnapshotWriteData) instance).gameId;
            data[1] = ((SnapshotWriteData) instance).tick;
            data[2] = ((SnapshotWriteData) instance).aspectDefinitionHash;
	        List<UPGameObject> updatedGameObjectsList = ((SnapshotWriteData) instance).updatedGameObjects;
	        if (updatedGameObjectsList != null) {
        data[3] = SerializerFactory.createSerializedDataList(updatedGameObjectsList.toArray());
    }
	        List<String> destroyedGeneratedUidsList = ((SnapshotWriteData) instance).destroyedGeneratedUids;
	        if (destroyedGeneratedUidsList != null) {
        data[4] = SerializerFactory.createSerializedDataList(destroyedGeneratedUidsList.toArray());
    }
	        List<String> destroyedNewUidsList = ((SnapshotWriteData) instance).destroyedNewUids;
	        if (destroyedNewUidsList != null) {
        data[5] = SerializerFactory.createSerializedDataList(destroyedNewUidsList.toArray());
    }
            return SerializerFactory.createSerializedDataList(data);
        }
        else if (instance.getClass() == WorldConfig.class) {
            // Even this single map is wrapped in a one-slot list rather than returned as a bare
            // map. A WorldConfig with a null map therefore encodes as [null].
            Object[] data = new Object[1];
	        Map<String, Float> map = ((WorldConfig) instance).worldConfigMap;
	        if (map != null) {
        data[0] = SerializerFactory.createSerializedDataMap(map);
    }
            return SerializerFactory.createSerializedDataList(data);
        }
        // Reached for any class without a branch, including subclasses of supported types, because
        // every test above uses ==. The message names the runtime class.
        throw new IllegalArgumentException("Cannot find serializer for class "+instance.getClass());
    }

    // Picks a branch by comparing the requested class, not the input, against each supported type.
    // Most branches first convert the input to a SerializedDataList and decode slot i as
    // classes[i]. They then build the object with its no-arg constructor and assign the public
    // fields. A null scalar slot assigns null, overwriting any constructor default. A null list or
    // map slot skips the assignment and leaves the constructor's value in place.
    @Override
    public <A> A deserialize(Object serialized, Class<A> clazz) {
        // Null input yields null. Input whose class already equals clazz is returned as the same
        // object, not a copy, so the caller may receive the very instance it passed in.
        if (serialized == null)
            return null;
        else if (serialized.getClass() == clazz)
            return (A) serialized;
        else if (clazz == CommandBuildForItemSkillRequest.class) {
        	// The Class[] must list the same types in the same order, and have the same length, as
        	// the array written by the matching serialize branch. The last slot is decoded only to
        	// a SerializedDataMap here and expanded into processVariables further down.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		UserInfo.class,
               		RecipeConstructionData.class,
               		SerializedDataMap.class
            };
            Object[] data = dataList.deserializeData(classes);

            // A new object is filled from the decoded slots. Its fields are never read, only
            // assigned, so the result depends only on the input slots and on any defaults the
            // constructor sets for fields left unassigned.
            CommandBuildForItemSkillRequest instance = new CommandBuildForItemSkillRequest();
            Long recipeId = (Long)data[0];
            instance.recipeId = recipeId;
            UserInfo userInfo = (UserInfo)data[1];
            instance.userInfo = userInfo;
            RecipeConstructionData constructionData = (RecipeConstructionData)data[2];
            instance.constructionData = constructionData;
            // The map is expanded only when the slot is present. When processVariables was null on
            // the writing side, the field keeps whatever the constructor gave it.
            SerializedDataMap serializedMap = (SerializedDataMap)data[3];
            if (serializedMap != null) {
	    // deserializeData returns an untyped Map, so its entries are copied into a LinkedHashMap,
	    // which keeps the iteration order of the decoded map. Each value is decoded as
	    // SerializationWrapper, matching the declared value type of processVariables.
	    Map<String, SerializationWrapper<Object>> map = new LinkedHashMap<>();
	    Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
	    map.putAll(deserializedMap);
	    instance.processVariables = map;
}
            return (A) instance;
        } else if (clazz == CommandBuildForStructureSkillRequest.class) {
        	// Five entries, with String marker at index 3 and the processVariables map at index 4,
        	// mirroring the serialize branch.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		UserInfo.class,
               		RecipeConstructionData.class,
               		String.class,
               		SerializedDataMap.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandBuildForStructureSkillRequest instance = new CommandBuildForStructureSkillRequest();
            Long recipeId = (Long)data[0];
            instance.recipeId = recipeId;
            UserInfo userInfo = (UserInfo)data[1];
            instance.userInfo = userInfo;
            RecipeConstructionData constructionData = (RecipeConstructionData)data[2];
            instance.constructionData = constructionData;
            String marker = (String)data[3];
            instance.marker = marker;
            SerializedDataMap serializedMap = (SerializedDataMap)data[4];
            if (serializedMap != null) {
	    Map<String, SerializationWrapper<Object>> map = new LinkedHashMap<>();
	    Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
	    map.putAll(deserializedMap);
	    instance.processVariables = map;
}
            return (A) instance;
        } else if (clazz == CommandBuildPrototypeForIdeaRequest.class) {
        	// The layout matches CommandBuildForItemSkillRequest slot for slot. Only the class
        	// that gets constructed differs.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		UserInfo.class,
               		RecipeConstructionData.class,
               		SerializedDataMap.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandBuildPrototypeForIdeaRequest instance = new CommandBuildPrototypeForIdeaRequest();
            Long recipeId = (Long)data[0];
            instance.recipeId = recipeId;
            UserInfo userInfo = (UserInfo)data[1];
            instance.userInfo = userInfo;
            RecipeConstructionData constructionData = (RecipeConstructionData)data[2];
            instance.constructionData = constructionData;
            SerializedDataMap serializedMap = (SerializedDataMap)data[3];
            if (serializedMap != null) {
	    Map<String, SerializationWrapper<Object>> map = new LinkedHashMap<>();
	    Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
	    map.putAll(deserializedMap);
	    instance.processVariables = map;
}
            return (A) instance;
        } else if (clazz == CommandBuildSuccessResponse.class) {
        	// The three collection slots are read as SerializedDataList and decoded below with
        	// their element classes. primaryObjectUid is read directly as a String from index 3.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		SerializedDataList.class,
               		SerializedDataList.class,
               		SerializedDataList.class,
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandBuildSuccessResponse instance = new CommandBuildSuccessResponse();
            // deserializeConsistentData decodes every element with the single class given, String
            // here. The result is copied from Arrays.asList, a fixed-size view over the array,
            // into a new ArrayList, so the field ends up holding a resizable list.
            SerializedDataList uidsToRemoveSerialized = (SerializedDataList) data[0];
            if (uidsToRemoveSerialized != null) {
                List uidsToRemoveList = new ArrayList<>();
                Object[] listData = uidsToRemoveSerialized.deserializeConsistentData(String.class);
                uidsToRemoveList.addAll(Arrays.asList(listData));
                instance.uidsToRemove = uidsToRemoveList;
            }
            // Elements are decoded as UPGameObject. The raw List type lets the Object[] from
            // deserializeConsistentData be added without casting each element.
            SerializedDataList objectsToCreateSerialized = (SerializedDataList) data[1];
            if (objectsToCreateSerialized != null) {
                List objectsToCreateList = new ArrayList<>();
                Object[] listData = objectsToCreateSerialized.deserializeConsistentData(UPGameObject.class);
                objectsToCreateList.addAll(Arrays.asList(listData));
                instance.objectsToCreate = objectsToCreateList;
            }
            SerializedDataList objectsToUpdateSerialized = (SerializedDataList) data[2];
            if (objectsToUpdateSerialized != null) {
                List objectsToUpdateList = new ArrayList<>();
                Object[] listData = objectsToUpdateSerialized.deserializeConsistentData(UPGameObject.class);
                objectsToUpdateList.addAll(Arrays.asList(listData));
                instance.objectsToUpdate = objectsToUpdateList;
            }
            String primaryObjectUid = (String)data[3];
            instance.primaryObjectUid = primaryObjectUid;
            return (A) instance;
        } else if (clazz == CommandChangeLogResponse.class) {
            // A single nested list, decoded with ChangeLogEntry as the element type. When the slot
            // is null the changeLogData field is left as constructed.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandChangeLogResponse instance = new CommandChangeLogResponse();
            SerializedDataList changeLogSerialized = (SerializedDataList) data[0];
            if (changeLogSerialized != null) {
                List changeLogList = new ArrayList<>();
                Object[] listData = changeLogSerialized.deserializeConsistentData(ChangeLogEntry.class);
                changeLogList.addAll(Arrays.asList(listData));
                instance.changeLogData = changeLogList;
            }
            return (A) instance;
        } else if (clazz == CommandExperimentRequest.class) {
        	// Two typed slots. The game object and userInfo come back through deserializeData as
        	// UPGameObject and UserInfo and are cast directly.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		UPGameObject.class,
               		UserInfo.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandExperimentRequest instance = new CommandExperimentRequest();
            UPGameObject objectToExperimentOn = (UPGameObject)data[0];
            instance.objectToExperimentOn = objectToExperimentOn;
            UserInfo userInfo = (UserInfo)data[1];
            instance.userInfo = userInfo;
            return (A) instance;
        } else if (clazz == CommandExperimentResponse.class) {
        	// message is read as a String. The ideas slot is expanded only when present, with
        	// IdeaData as the element type.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		String.class,
               		SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandExperimentResponse instance = new CommandExperimentResponse();
            String message = (String)data[0];
            instance.message = message;
            SerializedDataList ideasSerialized = (SerializedDataList) data[1];
            if (ideasSerialized != null) {
                List ideasList = new ArrayList<>();
                Object[] listData = ideasSerialized.deserializeConsistentData(IdeaData.class);
                ideasList.addAll(Arrays.asList(listData));
                instance.ideas = ideasList;
            }
            return (A) instance;
        } else if (clazz == CommandFOWNewCellRequest.class) {
        	// Both coordinates are requested as Long, so a value written from the superCellX
        	// field, for example 3, is cast back to Long before being assigned.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		Long.class,
               		FOWCell.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandFOWNewCellRequest instance = new CommandFOWNewCellRequest();
            Long superCellX = (Long)data[0];
            instance.superCellX = superCellX;
            Long superCellY = (Long)data[1];
            instance.superCellY = superCellY;
            FOWCell fowCell = (FOWCell)data[2];
            instance.fowCell = fowCell;
            return (A) instance;
        } else if (clazz == CommandGenerateSpawnObjectsRequest.class) {
        	// The three Boolean entries at indices 3 to 5 map by position to generateShip,
        	// generateSuit and generateAdditionalObjects, in that order.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		Long.class,
               		UPVector.class,
               		Boolean.class,
               		Boolean.class,
               		Boolean.class,
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGenerateSpawnObjectsRequest instance = new CommandGenerateSpawnObjectsRequest();
            Long spawnConfigId = (Long)data[0];
            instance.spawnConfigId = spawnConfigId;
            Long gameId = (Long)data[1];
            instance.gameId = gameId;
            UPVector location = (UPVector)data[2];
            instance.location = location;
            Boolean generateShip = (Boolean)data[3];
            instance.generateShip = generateShip;
            Boolean generateSuit = (Boolean)data[4];
            instance.generateSuit = generateSuit;
            Boolean generateAdditionalObjects = (Boolean)data[5];
            instance.generateAdditionalObjects = generateAdditionalObjects;
            String liveDataPublicId = (String)data[6];
            instance.liveDataPublicId = liveDataPublicId;
            return (A) instance;
        } else if (clazz == CommandGenerateWorldRequest.class) {
        	// worldConfig is requested as a SerializedDataMap and assigned as that object itself,
        	// without being decoded further into a WorldConfig here.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		SerializedDataMap.class,
               		Integer.class,
               		Integer.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGenerateWorldRequest instance = new CommandGenerateWorldRequest();
            Long gameId = (Long)data[0];
            instance.gameId = gameId;
            SerializedDataMap worldConfig = (SerializedDataMap)data[1];
            instance.worldConfig = worldConfig;
            Integer gamefieldWidth = (Integer)data[2];
            instance.gamefieldWidth = gamefieldWidth;
            Integer gamefieldHeight = (Integer)data[3];
            instance.gamefieldHeight = gamefieldHeight;
            return (A) instance;
        } else if (clazz == CommandGetChangeLogRequest.class) {
        	// One String slot for version.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGetChangeLogRequest instance = new CommandGetChangeLogRequest();
            String version = (String)data[0];
            instance.version = version;
            return (A) instance;
        } else if (clazz == CommandGetIdeasRequest.class) {
        	// One UserInfo slot. CommandGetKnowledgeRequest below decodes the identical shape.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		UserInfo.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGetIdeasRequest instance = new CommandGetIdeasRequest();
            UserInfo userInfo = (UserInfo)data[0];
            instance.userInfo = userInfo;
            return (A) instance;
        } else if (clazz == CommandGetKnowledgeRequest.class) {
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		UserInfo.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGetKnowledgeRequest instance = new CommandGetKnowledgeRequest();
            UserInfo userInfo = (UserInfo)data[0];
            instance.userInfo = userInfo;
            return (A) instance;
        } else if (clazz == CommandGetPrototypeRecipeForIdeaRequest.class) {
        	// id is read as Long and userInfo as UserInfo. The item-skill recipe request below
        	// uses the same pair.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		UserInfo.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGetPrototypeRecipeForIdeaRequest instance = new CommandGetPrototypeRecipeForIdeaRequest();
            Long id = (Long)data[0];
            instance.id = id;
            UserInfo userInfo = (UserInfo)data[1];
            instance.userInfo = userInfo;
            return (A) instance;
        } else if (clazz == CommandGetRecipeForItemSkillRequest.class) {
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		UserInfo.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGetRecipeForItemSkillRequest instance = new CommandGetRecipeForItemSkillRequest();
            Long id = (Long)data[0];
            instance.id = id;
            UserInfo userInfo = (UserInfo)data[1];
            instance.userInfo = userInfo;
            return (A) instance;
        } else if (clazz == CommandGetRecipeForStructureSkillRequest.class) {
        	// Adds a String marker at index 2 to the id and userInfo pair.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		UserInfo.class,
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGetRecipeForStructureSkillRequest instance = new CommandGetRecipeForStructureSkillRequest();
            Long id = (Long)data[0];
            instance.id = id;
            UserInfo userInfo = (UserInfo)data[1];
            instance.userInfo = userInfo;
            String marker = (String)data[2];
            instance.marker = marker;
            return (A) instance;
        } else if (clazz == CommandGetSkillsRequest.class) {
        	// skillType is requested as VoidspaceSkillType at index 1, and the conversion is left
        	// to deserializeData.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		UserInfo.class,
               		VoidspaceSkillType.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandGetSkillsRequest instance = new CommandGetSkillsRequest();
            UserInfo userInfo = (UserInfo)data[0];
            instance.userInfo = userInfo;
            VoidspaceSkillType skillType = (VoidspaceSkillType)data[1];
            instance.skillType = skillType;
            return (A) instance;
        } else if (clazz == CommandIdeasResponse.class) {
            // The ideaData list is rebuilt with IdeaData elements only when its slot is non-null.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandIdeasResponse instance = new CommandIdeasResponse();
            SerializedDataList ideaDataSerialized = (SerializedDataList) data[0];
            if (ideaDataSerialized != null) {
                List ideaDataList = new ArrayList<>();
                Object[] listData = ideaDataSerialized.deserializeConsistentData(IdeaData.class);
                ideaDataList.addAll(Arrays.asList(listData));
                instance.ideaData = ideaDataList;
            }
            return (A) instance;
        } else if (clazz == CommandKnowledgeResponse.class) {
            // The knowledgeData list is rebuilt with KnowledgeData elements. A null slot leaves
            // the field untouched.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandKnowledgeResponse instance = new CommandKnowledgeResponse();
            SerializedDataList knowledgeDataSerialized = (SerializedDataList) data[0];
            if (knowledgeDataSerialized != null) {
                List knowledgeDataList = new ArrayList<>();
                Object[] listData = knowledgeDataSerialized.deserializeConsistentData(KnowledgeData.class);
                knowledgeDataList.addAll(Arrays.asList(listData));
                instance.knowledgeData = knowledgeDataList;
            }
            return (A) instance;
        } else if (clazz == CommandMessageRequest.class) {
        	// The request and response message classes share a one-String layout and differ only
        	// in the object built.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandMessageRequest instance = new CommandMessageRequest();
            String message = (String)data[0];
            instance.message = message;
            return (A) instance;
        } else if (clazz == CommandMessageResponse.class) {
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandMessageResponse instance = new CommandMessageResponse();
            String message = (String)data[0];
            instance.message = message;
            return (A) instance;
        } else if (clazz == CommandRecipeResponse.class) {
        	// The single slot is requested as RecipeData.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		RecipeData.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandRecipeResponse instance = new CommandRecipeResponse();
            RecipeData recipeData = (RecipeData)data[0];
            instance.recipeData = recipeData;
            return (A) instance;
        } else if (clazz == CommandResponseWrapper.class) {
        	// responseData is requested only as a SerializedDataList and stored that way, leaving
        	// the real payload for the caller to decode. exception is decoded as CommandException.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		SerializedDataList.class,
               		CommandException.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandResponseWrapper instance = new CommandResponseWrapper();
            SerializedDataList responseData = (SerializedDataList)data[0];
            instance.responseData = responseData;
            CommandException exception = (CommandException)data[1];
            instance.exception = exception;
            return (A) instance;
        } else if (clazz == CommandSimpleCommandResponse.class) {
        	// The data field receives the SerializedDataList as-is. The local is named payload to
        	// avoid clashing with the data array.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandSimpleCommandResponse instance = new CommandSimpleCommandResponse();
            SerializedDataList payload = (SerializedDataList)data[0];
            instance.data = payload;
            return (A) instance;
        } else if (clazz == CommandSkillsResponse.class) {
            // The skillData list is rebuilt with SkillData elements when its slot is present.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandSkillsResponse instance = new CommandSkillsResponse();
            SerializedDataList skillDataSerialized = (SerializedDataList) data[0];
            if (skillDataSerialized != null) {
                List skillDataList = new ArrayList<>();
                Object[] listData = skillDataSerialized.deserializeConsistentData(SkillData.class);
                skillDataList.addAll(Arrays.asList(listData));
                instance.skillData = skillDataList;
            }
            return (A) instance;
        } else if (clazz == CommandSpawnObjectResponse.class) {
            // Five entries: two UPGameObject values, two nested lists and CharacterLiveData. If
            // ship or suit was null when written, the field is set to null here, while the two
            // list fields are left as constructed.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    UPGameObject.class,
                    UPGameObject.class,
                    SerializedDataList.class,
                    SerializedDataList.class,
                    CharacterLiveData.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandSpawnObjectResponse instance = new CommandSpawnObjectResponse();
            UPGameObject ship = (UPGameObject) data[0];
            instance.ship = ship;
            UPGameObject suit = (UPGameObject) data[1];
            instance.suit = suit;
            SerializedDataList additionalObjectsSerialized = (SerializedDataList) data[2];
            if (additionalObjectsSerialized != null) {
                List additionalObjectsList = new ArrayList<>();
                Object[] listData = additionalObjectsSerialized.deserializeConsistentData(UPGameObject.class);
                additionalObjectsList.addAll(Arrays.asList(listData));
                instance.additionalObjects = additionalObjectsList;
            }
            SerializedDataList worldObjectsSerialized = (SerializedDataList) data[3];
            if (worldObjectsSerialized != null) {
                List worldObjectsList = new ArrayList<>();
                Object[] listData = worldObjectsSerialized.deserializeConsistentData(UPGameObject.class);
                worldObjectsList.addAll(Arrays.asList(listData));
                instance.worldObjects = worldObjectsList;
            }
            CharacterLiveData characterLiveData = (CharacterLiveData) data[4];
            instance.characterLiveData = characterLiveData;
            return (A) instance;
        } else if (clazz == CommandUpdateSimulationResponse.class) {
            // The same three lists as the build success response, decoded in the order
            // uidsToRemove, objectsToCreate, objectsToUpdate.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    SerializedDataList.class,
                    SerializedDataList.class,
                    SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandUpdateSimulationResponse instance = new CommandUpdateSimulationResponse();
            SerializedDataList uidsToRemoveSerialized = (SerializedDataList) data[0];
            if (uidsToRemoveSerialized != null) {
                List uidsToRemoveList = new ArrayList<>();
                Object[] listData = uidsToRemoveSerialized.deserializeConsistentData(String.class);
                uidsToRemoveList.addAll(Arrays.asList(listData));
                instance.uidsToRemove = uidsToRemoveList;
            }
            SerializedDataList objectsToCreateSerialized = (SerializedDataList) data[1];
            if (objectsToCreateSerialized != null) {
                List objectsToCreateList = new ArrayList<>();
                Object[] listData = objectsToCreateSerialized.deserializeConsistentData(UPGameObject.class);
                objectsToCreateList.addAll(Arrays.asList(listData));
                instance.objectsToCreate = objectsToCreateList;
            }
            SerializedDataList objectsToUpdateSerialized = (SerializedDataList) data[2];
            if (objectsToUpdateSerialized != null) {
                List objectsToUpdateList = new ArrayList<>();
                Object[] listData = objectsToUpdateSerialized.deserializeConsistentData(UPGameObject.class);
                objectsToUpdateList.addAll(Arrays.asList(listData));
                instance.objectsToUpdate = objectsToUpdateList;
            }
            return (A) instance;
        } else if (clazz == CommandWarpRequest.class) {
            // uid is read as String and location as UPVector.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    String.class,
                    UPVector.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandWarpRequest instance = new CommandWarpRequest();
            String uid = (String) data[0];
            instance.uid = uid;
            UPVector location = (UPVector) data[1];
            instance.location = location;
            return (A) instance;
        } else if (clazz == CommandWorldDataResponse.class) {
            // Each nested element is decoded with ServerCellData as the target class, which is one
            // of the types handled in this method.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            CommandWorldDataResponse instance = new CommandWorldDataResponse();
            SerializedDataList serverCellDataSerialized = (SerializedDataList) data[0];
            if (serverCellDataSerialized != null) {
                List serverCellDataList = new ArrayList<>();
                Object[] listData = serverCellDataSerialized.deserializeConsistentData(ServerCellData.class);
                serverCellDataList.addAll(Arrays.asList(listData));
                instance.serverCellData = serverCellDataList;
            }
            return (A) instance;
        } else if (clazz == NotificationArea.class) {
            // The input is treated as a SerializedDataMap with String keys and Object values. Each
            // value is then converted separately by SerializerFactory.deserialize with the target
            // type of its field, and looked up by name, so the order of entries does not matter. A
            // field that serialize omitted because it was null has no key, and get() returns null
            // for it.
            Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            NotificationArea instance = new NotificationArea();
            UPVector location = SerializerFactory.deserialize(dataMap.get("location"), UPVector.class);
            instance.location = location;
            // range is converted to Float, and areaType to NotificationAreaType on the next step.
            Float range = SerializerFactory.deserialize(dataMap.get("range"), Float.class);
            instance.range = range;
            NotificationAreaType areaType = SerializerFactory.deserialize(dataMap.get("areaType"), NotificationAreaType.class);
            instance.areaType = areaType;
            return (A) instance;
        } else if (clazz == ServerCellData.class) {
            // Three entries: ServerCell, the nested game object list and ServerCellTimings. The
            // timings value is decoded through deserializeData with ServerCellTimings.class.
            SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
            Class[] classes = new Class[]{
                    ServerCell.class,
                    SerializedDataList.class,
                    ServerCellTimings.class
            };
            Object[] data = dataList.deserializeData(classes);

            ServerCellData instance = new ServerCellData();
            ServerCell cell = (ServerCell) data[0];
            instance.cell = cell;
            SerializedDataList gameObjectsSerialized = (SerializedDataList) data[1];
            if (gameObjectsSerialized != null) {
                List gameObjectsList = new ArrayList<>();
                Object[] listData = gameObjectsSerialized.deserializeConsistentData(UPGameObject.class);
                gameObjectsList.addAll(Arrays.asList(listData));
                instance.gameObjects = gameObjectsList;
            }
            ServerCellTimings timings = (ServerCellTimings) data[2];
            instance.timings = timings;
            return (A) instance;
        } else if (clazz == ServerCellTimings.class) {
            // The same keyed-map approach as NotificationArea, with eight lookups. The three
            // timing values are converted to Double and the five counters to Integer, and each key
            // string must match the one used in serialize.
            Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            ServerCellTimings instance = new ServerCellTimings();
            Double cellGen = SerializerFactory.deserialize(dataMap.get("cellGen"), Double.class);
            instance.cellGen = cellGen;
            Double snapshotRemoval = SerializerFactory.deserialize(dataMap.get("snapshotRemoval"), Double.class);
            instance.snapshotRemoval = snapshotRemoval;
            Double snapshotFetch = SerializerFactory.deserialize(dataMap.get("snapshotFetch"), Double.class);
            instance.snapshotFetch = snapshotFetch;
            Integer numGeneratedRootObjects = SerializerFactory.deserialize(dataMap.get("numGeneratedRootObjects"), Integer.class);
            instance.numGeneratedRootObjects = numGeneratedRootObjects;
            Integer numRemovedSnapshotObjects = SerializerFactory.deserialize(dataMap.get("numRemovedSnapshotObjects"), Integer.class);
            instance.numRemovedSnapshotObjects = numRemovedSnapshotObjects;
            Integer numFetchedSnapshotObjects = SerializerFactory.deserialize(dataMap.get("numFetchedSnapshotObjects"), Integer.class);
            instance.numFetchedSnapshotObjects = numFetchedSnapshotObjects;
            Integer numDeletedSnapshotObjects = SerializerFactory.deserialize(dataMap.get("numDeletedSnapshotObjects"), Integer.class);
            instance.numDeletedSnapshotObjects = numDeletedSnapshotObjects;
            Integer numGeneratedTrackerObjects = SerializerFactory.deserialize(dataMap.get("numGeneratedTrackerObjects"), Integer.class);
            instance.numGeneratedTrackerObjects = numGeneratedTrackerObjects;
            return (A) instance;
        } else if (clazz == CryptoTradeObjectData.class) {
        	// x and y at indices 3 and 4 are both requested as Float. direction is decoded as
        	// CryptoTradeTokenObjectDirection.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		UPGameObject.class,
               		String.class,
               		CryptoTradeTokenObjectDirection.class,
               		Float.class,
               		Float.class
            };
            Object[] data = dataList.deserializeData(classes);

            CryptoTradeObjectData instance = new CryptoTradeObjectData();
            UPGameObject gameObject = (UPGameObject)data[0];
            instance.gameObject = gameObject;
            String uid = (String)data[1];
            instance.uid = uid;
            CryptoTradeTokenObjectDirection direction = (CryptoTradeTokenObjectDirection)data[2];
            instance.direction = direction;
            Float x = (Float)data[3];
            instance.x = x;
            Float y = (Float)data[4];
            instance.y = y;
            return (A) instance;
        } else if (clazz == CryptoTradeTokenResponse.class) {
        	// Eight entries. The gameObjects slot at index 4 is a SerializedDataMap, expanded
        	// below. currency is decoded as CryptoCurrency, and the two character ids are decoded
        	// as Long.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		Long.class,
               		CryptoTradeTokenStatus.class,
               		String.class,
               		SerializedDataMap.class,
               		CryptoCurrency.class,
               		Long.class,
               		Long.class
            };
            Object[] data = dataList.deserializeData(classes);

            CryptoTradeTokenResponse instance = new CryptoTradeTokenResponse();
            Long id = (Long)data[0];
            instance.id = id;
            Long gameId = (Long)data[1];
            instance.gameId = gameId;
            CryptoTradeTokenStatus status = (CryptoTradeTokenStatus)data[2];
            instance.status = status;
            String failureReason = (String)data[3];
            instance.failureReason = failureReason;
            // Map values are decoded as UPGameObject with String keys, then copied into a
            // LinkedHashMap. When the slot is null, gameObjects keeps its constructor value.
            SerializedDataMap serializedMap = (SerializedDataMap)data[4];
            if (serializedMap != null) {
	    Map<String, UPGameObject> map = new LinkedHashMap<>();
	    Map deserializedMap = serializedMap.deserializeData(String.class, UPGameObject.class);
	    map.putAll(deserializedMap);
	    instance.gameObjects = map;
}
            CryptoCurrency currency = (CryptoCurrency)data[5];
            instance.currency = currency;
            Long cryptoSenderCharId = (Long)data[6];
            instance.cryptoSenderCharId = cryptoSenderCharId;
            Long cryptoReceiverCharId = (Long)data[7];
            instance.cryptoReceiverCharId = cryptoReceiverCharId;
            return (A) instance;
        } else if (clazz == InitCryptoTradeRequest.class) {
        	// Eleven entries, with the list of token objects at index 3. The remaining slots must
        	// keep the exact order written by serialize, since many adjacent slots share the Long
        	// or String type.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		Long.class,
               		String.class,
               		SerializedDataList.class,
               		CryptoCurrency.class,
               		Long.class,
               		Long.class,
               		Long.class,
               		String.class,
               		String.class,
               		Long.class
            };
            Object[] data = dataList.deserializeData(classes);

            InitCryptoTradeRequest instance = new InitCryptoTradeRequest();
            Long tradeId = (Long)data[0];
            instance.tradeId = tradeId;
            Long gameId = (Long)data[1];
            instance.gameId = gameId;
            String aspectDefinitionHash = (String)data[2];
            instance.aspectDefinitionHash = aspectDefinitionHash;
            // Elements are decoded as CryptoTradeObjectData, which has its own branch in this
            // class.
            SerializedDataList tokenObjectsSerialized = (SerializedDataList) data[3];
            if (tokenObjectsSerialized != null) {
                List tokenObjectsList = new ArrayList<>();
                Object[] listData = tokenObjectsSerialized.deserializeConsistentData(CryptoTradeObjectData.class);
                tokenObjectsList.addAll(Arrays.asList(listData));
                instance.tokenObjects = tokenObjectsList;
            }
            CryptoCurrency currency = (CryptoCurrency)data[4];
            instance.currency = currency;
            Long amountToTransfer = (Long)data[5];
            instance.amountToTransfer = amountToTransfer;
            Long cryptoSenderCharId = (Long)data[6];
            instance.cryptoSenderCharId = cryptoSenderCharId;
            Long cryptoReceiverCharId = (Long)data[7];
            instance.cryptoReceiverCharId = cryptoReceiverCharId;
            String cryptoSenderWalletAddress = (String)data[8];
            instance.cryptoSenderWalletAddress = cryptoSenderWalletAddress;
            String cryptoReceiverWalletAddress = (String)data[9];
            instance.cryptoReceiverWalletAddress = cryptoReceiverWalletAddress;
            Long universeTick = (Long)data[10];
            instance.universeTick = universeTick;
            return (A) instance;
        } else if (clazz == InventionCompletionRequest.class) {
        	// The processVariables map sits at index 3 here and ownerPublicId at index 4, matching
        	// the serialize order for this class.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		InventionAction.class,
               		RecipeConstructionData.class,
               		SerializedDataMap.class,
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            InventionCompletionRequest instance = new InventionCompletionRequest();
            Long recipeId = (Long)data[0];
            instance.recipeId = recipeId;
            InventionAction action = (InventionAction)data[1];
            instance.action = action;
            RecipeConstructionData constructionData = (RecipeConstructionData)data[2];
            instance.constructionData = constructionData;
            // The map is decoded with SerializationWrapper values into a LinkedHashMap, the same
            // way the build requests decode theirs.
            SerializedDataMap serializedMap = (SerializedDataMap)data[3];
            if (serializedMap != null) {
	    Map<String, SerializationWrapper<Object>> map = new LinkedHashMap<>();
	    Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
	    map.putAll(deserializedMap);
	    instance.processVariables = map;
}
            String ownerPublicId = (String)data[4];
            instance.ownerPublicId = ownerPublicId;
            return (A) instance;
        } else if (clazz == InventionCompletionResponse.class) {
        	// Seven entries: InventionResult, a String, four nested lists and a final String. The
        	// lists decode below in the order create, update, remove, ideas.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		InventionResult.class,
               		String.class,
               		SerializedDataList.class,
               		SerializedDataList.class,
               		SerializedDataList.class,
               		SerializedDataList.class,
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            InventionCompletionResponse instance = new InventionCompletionResponse();
            InventionResult result = (InventionResult)data[0];
            instance.result = result;
            String primaryObjectUid = (String)data[1];
            instance.primaryObjectUid = primaryObjectUid;
            SerializedDataList objectsToCreateSerialized = (SerializedDataList) data[2];
            if (objectsToCreateSerialized != null) {
                List objectsToCreateList = new ArrayList<>();
                Object[] listData = objectsToCreateSerialized.deserializeConsistentData(UPGameObject.class);
                objectsToCreateList.addAll(Arrays.asList(listData));
                instance.objectsToCreate = objectsToCreateList;
            }
            SerializedDataList objectsToUpdateSerialized = (SerializedDataList) data[3];
            if (objectsToUpdateSerialized != null) {
                List objectsToUpdateList = new ArrayList<>();
                Object[] listData = objectsToUpdateSerialized.deserializeConsistentData(UPGameObject.class);
                objectsToUpdateList.addAll(Arrays.asList(listData));
                instance.objectsToUpdate = objectsToUpdateList;
            }
            // uidsToRemove sits at index 4 here, after the two object lists, and is decoded with
            // String elements.
            SerializedDataList uidsToRemoveSerialized = (SerializedDataList) data[4];
            if (uidsToRemoveSerialized != null) {
                List uidsToRemoveList = new ArrayList<>();
                Object[] listData = uidsToRemoveSerialized.deserializeConsistentData(String.class);
                uidsToRemoveList.addAll(Arrays.asList(listData));
                instance.uidsToRemove = uidsToRemoveList;
            }
            // addedIdeas is decoded with IdeaData elements when its slot is present.
            SerializedDataList addedIdeasSerialized = (SerializedDataList) data[5];
            if (addedIdeasSerialized != null) {
                List addedIdeasList = new ArrayList<>();
                Object[] listData = addedIdeasSerialized.deserializeConsistentData(IdeaData.class);
                addedIdeasList.addAll(Arrays.asList(listData));
                instance.addedIdeas = addedIdeasList;
            }
            String focusObjectUid = (String)data[6];
            instance.focusObjectUid = focusObjectUid;
            return (A) instance;
        } else if (clazz == InventionStartRequest.class) {
        	// Four entries with no map, mirroring the serialize branch.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		InventionAction.class,
               		RecipeConstructionData.class,
               		String.class
            };
            Object[] data = dataList.deserializeData(classes);

            InventionStartRequest instance = new InventionStartRequest();
            Long recipeId = (Long)data[0];
            instance.recipeId = recipeId;
            InventionAction action = (InventionAction)data[1];
            instance.action = action;
            RecipeConstructionData constructionData = (RecipeConstructionData)data[2];
            instance.constructionData = constructionData;
            String ownerPublicId = (String)data[3];
            instance.ownerPublicId = ownerPublicId;
            return (A) instance;
        } else if (clazz == InventionStartResponse.class) {
        	// Eight scalar entries. The three String slots at indices 4 to 6 become name,
        	// iconSpriteTypeKey and spriteTypeKey purely by position.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Float.class,
               		Float.class,
               		Long.class,
               		RecipeData.class,
               		String.class,
               		String.class,
               		String.class,
               		Float.class
            };
            Object[] data = dataList.deserializeData(classes);

            InventionStartResponse instance = new InventionStartResponse();
            Float pointRate = (Float)data[0];
            instance.pointRate = pointRate;
            Float totalPoints = (Float)data[1];
            instance.totalPoints = totalPoints;
            Long skillId = (Long)data[2];
            instance.skillId = skillId;
            RecipeData recipeData = (RecipeData)data[3];
            instance.recipeData = recipeData;
            String name = (String)data[4];
            instance.name = name;
            String iconSpriteTypeKey = (String)data[5];
            instance.iconSpriteTypeKey = iconSpriteTypeKey;
            String spriteTypeKey = (String)data[6];
            instance.spriteTypeKey = spriteTypeKey;
            Float spriteTypeScale = (Float)data[7];
            instance.spriteTypeScale = spriteTypeScale;
            return (A) instance;
        } else if (clazz == NotificationTriggerLoadFOWCell.class) {
        	// One ServerCell slot.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		ServerCell.class
            };
            Object[] data = dataList.deserializeData(classes);

            NotificationTriggerLoadFOWCell instance = new NotificationTriggerLoadFOWCell();
            ServerCell cell = (ServerCell)data[0];
            instance.cell = cell;
            return (A) instance;
        } else if (clazz == SnapshotWriteData.class) {
        	// Six entries: two Longs, a String and three nested lists, decoded in the same order
        	// as written.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		Long.class,
               		Long.class,
               		String.class,
               		SerializedDataList.class,
               		SerializedDataList.class,
               		SerializedDataList.class
            };
            Object[] data = dataList.deserializeData(classes);

            SnapshotWriteData instance = new SnapshotWriteData();
            Long gameId = (Long)data[0];
            instance.gameId = gameId;
            Long tick = (Long)data[1];
            instance.tick = tick;
            String aspectDefinitionHash = (String)data[2];
            instance.aspectDefinitionHash = aspectDefinitionHash;
            SerializedDataList updatedGameObjectsSerialized = (SerializedDataList) data[3];
            if (updatedGameObjectsSerialized != null) {
                List updatedGameObjectsList = new ArrayList<>();
                Object[] listData = updatedGameObjectsSerialized.deserializeConsistentData(UPGameObject.class);
                updatedGameObjectsList.addAll(Arrays.asList(listData));
                instance.updatedGameObjects = updatedGameObjectsList;
            }
            // Both destroyed-uid lists decode with String elements. They are told apart only by
            // their slot, 4 versus 5.
            SerializedDataList destroyedGeneratedUidsSerialized = (SerializedDataList) data[4];
            if (destroyedGeneratedUidsSerialized != null) {
                List destroyedGeneratedUidsList = new ArrayList<>();
                Object[] listData = destroyedGeneratedUidsSerialized.deserializeConsistentData(String.class);
                destroyedGeneratedUidsList.addAll(Arrays.asList(listData));
                instance.destroyedGeneratedUids = destroyedGeneratedUidsList;
            }
            SerializedDataList destroyedNewUidsSerialized = (SerializedDataList) data[5];
            if (destroyedNewUidsSerialized != null) {
                List destroyedNewUidsList = new ArrayList<>();
                Object[] listData = destroyedNewUidsSerialized.deserializeConsistentData(String.class);
                destroyedNewUidsList.addAll(Arrays.asList(listData));
                instance.destroyedNewUids = destroyedNewUidsList;
            }
            return (A) instance;
        } else if (clazz == WorldConfig.class) {
        	// Encoded as a one-slot list even though WorldConfig holds only a map. The single slot
        	// is read as a SerializedDataMap.
        	SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);
           	Class[] classes = new Class[]{
               		SerializedDataMap.class
            };
            Object[] data = dataList.deserializeData(classes);

            WorldConfig instance = new WorldConfig();
            SerializedDataMap serializedMap = (SerializedDataMap)data[0];
            if (serializedMap != null) {
	    // Values are decoded as Float with String keys and copied into a LinkedHashMap. A null
	    // slot leaves worldConfigMap as constructed.
	    Map<String, Float> map = new LinkedHashMap<>();
	    Map deserializedMap = serializedMap.deserializeData(String.class, Float.class);
	    map.putAll(deserializedMap);
	    instance.worldConfigMap = map;
}
            return (A) instance;
        }
        // Reached when clazz matches none of the branches, such as an unregistered type or a
        // subclass of a supported one. The message names the requested class.
        throw new IllegalArgumentException("Cannot find deserializer for class "+clazz);
    }

}
