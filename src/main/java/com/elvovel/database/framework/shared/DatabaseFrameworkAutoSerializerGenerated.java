/*
 * Converts a fixed set of game data classes to and from the list and map containers of
 * SerializerFactory. initializeSerializer registers this one object under each handled class.
 * serialize then picks a branch by the exact runtime class of its argument, and deserialize picks
 * one by the class the caller asks for. Each branch uses one of two layouts: a positional
 * SerializedDataList, whose slot order must match the Class array read back later, or a
 * SerializedDataMap keyed by field name that leaves out null fields. Nested lists and maps get
 * their own serialized containers on the way out and are rebuilt into fresh or cleared collections
 * on the way in; no state is kept between calls.
 */
package com.elvovel.database.framework.shared;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.database.framework.shared.quests.QuestAvailableIdeaObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestAvailableItemObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestCharacterObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestControlledObjectObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestData;
import com.elvovel.database.framework.shared.quests.QuestInRangeItemObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestMap;
import com.elvovel.database.framework.shared.quests.QuestObjectiveList;
import com.elvovel.database.framework.shared.quests.QuestObjectiveTutorialElementData;
import com.elvovel.database.framework.shared.quests.QuestShipInventoryItemObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestSkillAvailableObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestSuitInventoryItemObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestSuitObjectiveData;
import com.elvovel.database.framework.shared.quests.QuestSuitOrShipInventoryItemObjectiveData;
import com.elvovel.database.framework.shared.store.StoreOrderData;
import com.elvovel.database.framework.shared.store.StoreOrderMap;
import com.elvovel.database.framework.shared.store.StoreOrderRequirementData;
import com.elvovel.gefcommon.shared.elements.Quest;
import com.elvovel.gefcommon.shared.elements.QuestObjective;
import com.elvovel.gefcommon.shared.elements.QuestObjectiveTutorialElement;
import com.elvovel.gefcommon.shared.elements.StoreOrder;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationWrapper;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.vsdata.shared.OrgMemberData;
import com.elvovel.vsdata.shared.RecipeFieldRequirementOptionData;
import com.elvovel.vsdata.shared.RecipeSlotData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so the single registered instance can serve every class below from any caller. A
 * class that has no branch ends in IllegalArgumentException in either direction rather than a null
 * result; only a null argument gives null.
 */
public class DatabaseFrameworkAutoSerializerGenerated implements DatabaseFrameworkAutoSerializer {

  /**
   * Registers this same object with SerializerFactory once per handled class. The lines follow the
   * same order as the branches in serialize and deserialize, which makes it easier to check that
   * all three stay in step. A new branch in either method also needs its class added here, or the
   * factory is never told that this object handles it.
   */
  @Override
  public void initializeSerializer() {
    SerializerFactory.registerSerializer(ActionBarData.class, this);
    // RowIndexPair has its own line because it is the key type of the ActionBarData operations
    // map, and deserialize rebuilds that map by asking for RowIndexPair.class keys.
    SerializerFactory.registerSerializer(ActionBarData.RowIndexPair.class, this);
    SerializerFactory.registerSerializer(AnimationConfiguration.class, this);
    SerializerFactory.registerSerializer(AnimationSet.class, this);
    SerializerFactory.registerSerializer(AnimationSets.class, this);
    SerializerFactory.registerSerializer(ChangeLogEntry.class, this);
    SerializerFactory.registerSerializer(CharacterLiveData.class, this);
    SerializerFactory.registerSerializer(CharacterSpawnLocationData.class, this);
    SerializerFactory.registerSerializer(CurrencyData.class, this);
    SerializerFactory.registerSerializer(DynamicCharacterLiveData.class, this);
    SerializerFactory.registerSerializer(FluidTransferRecipeData.class, this);
    SerializerFactory.registerSerializer(FluidTransferRecipes.class, this);
    SerializerFactory.registerSerializer(FluidTypeData.class, this);
    SerializerFactory.registerSerializer(FOWCell.class, this);
    SerializerFactory.registerSerializer(FOWCellDataPoint.class, this);
    SerializerFactory.registerSerializer(FOWCellList.class, this);
    SerializerFactory.registerSerializer(FOWCustomMarkerData.class, this);
    SerializerFactory.registerSerializer(FOWPingData.class, this);
    SerializerFactory.registerSerializer(FriendData.class, this);
    SerializerFactory.registerSerializer(FriendDataContainer.class, this);
    SerializerFactory.registerSerializer(IdeaCategoryData.class, this);
    // The nested item class is registered on its own because IdeaCategoryData stores its children
    // as a list of these items, and each item can hold further children of the same class.
    SerializerFactory.registerSerializer(IdeaCategoryData.IdeaCategoryDataItem.class, this);
    SerializerFactory.registerSerializer(KnowledgeData.class, this);
    SerializerFactory.registerSerializer(KnowledgeDefData.class, this);
    // Registered separately for the same reason as the idea category item: KnowledgeDefData and
    // each item keep child items in a list that is read back by asking for this class.
    SerializerFactory.registerSerializer(KnowledgeDefData.KnowledgeDefDataItem.class, this);
    SerializerFactory.registerSerializer(KnownPassCodeData.class, this);
    SerializerFactory.registerSerializer(Notification.class, this);
    SerializerFactory.registerSerializer(OrderTokenData.class, this);
    SerializerFactory.registerSerializer(OrganisationMembershipData.class, this);
    SerializerFactory.registerSerializer(OrganisationSpawnLocationData.class, this);
    SerializerFactory.registerSerializer(OrganizationData.class, this);
    SerializerFactory.registerSerializer(PersistentCharacterLiveData.class, this);
    SerializerFactory.registerSerializer(PublicUserData.class, this);
    // The quest block covers ten objective classes that share one nine-slot layout, plus the
    // quest, quest map, objective list and tutorial element classes they contain or point to.
    SerializerFactory.registerSerializer(QuestAvailableIdeaObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestAvailableItemObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestCharacterObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestControlledObjectObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestData.class, this);
    SerializerFactory.registerSerializer(QuestInRangeItemObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestMap.class, this);
    SerializerFactory.registerSerializer(QuestObjectiveList.class, this);
    SerializerFactory.registerSerializer(QuestObjectiveTutorialElementData.class, this);
    SerializerFactory.registerSerializer(QuestShipInventoryItemObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestSkillAvailableObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestSuitInventoryItemObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestSuitObjectiveData.class, this);
    SerializerFactory.registerSerializer(QuestSuitOrShipInventoryItemObjectiveData.class, this);
    SerializerFactory.registerSerializer(RatingStatus.class, this);
    SerializerFactory.registerSerializer(SpawnLocationData.class, this);
    // The three store classes nest in turn: a StoreOrderMap holds wrapped orders, and each
    // StoreOrderData holds wrapped requirement entries in two maps.
    SerializerFactory.registerSerializer(StoreOrderData.class, this);
    SerializerFactory.registerSerializer(StoreOrderMap.class, this);
    SerializerFactory.registerSerializer(StoreOrderRequirementData.class, this);
    SerializerFactory.registerSerializer(TutorialUserInfo.class, this);
    SerializerFactory.registerSerializer(UserInfo.class, this);
  }

  /**
   * Returns null for null. Otherwise it returns a SerializedDataList or a SerializedDataMap,
   * depending on which layout the matching branch uses. The test is getClass() ==, not instanceof,
   * so a subclass of a handled class finds no branch and reaches the exception at the end. Nested
   * values such as PublicUserData or Notification are placed in the result as they are; only List
   * and Map fields are wrapped here.
   */
  @Override
  public Object serialize(Object instance) {

    // Handled before any getClass() call, which would otherwise throw NullPointerException on a
    // null argument.
    if (instance == null) {
      return null;
    }

    // One-slot positional layout. Slot 0 holds the operations map as a SerializedDataMap, or stays
    // null when the map is null. The array length is fixed at 1 either way, so deserialize always
    // finds exactly one slot to read.
    if (instance.getClass() == ActionBarData.class) {
      // data
      Object[] data = new Object[1];

      {
        // The keys are RowIndexPair objects, not strings, so the map container has to carry
        // structured keys. The values are already SerializedDataList instances and go in
        // unchanged.
        Map<ActionBarData.RowIndexPair, SerializedDataList> map = ((ActionBarData) instance).getOperations();
        if (map != null) {
          data[0] = SerializerFactory.createSerializedDataMap(map);
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Three slots in the order row, index, type. For example, row 2, index 5 and type "item"
    // become the list [2, 5, "item"]. deserialize reads slots 0 to 2 as Integer, Integer, String
    // by position, so reordering these lines without the Class array there would put values into
    // the wrong fields.
    if (instance.getClass() == ActionBarData.RowIndexPair.class) {
      // data
      Object[] data = new Object[3];
      data[0] = ((ActionBarData.RowIndexPair) instance).getRow();
      data[1] = ((ActionBarData.RowIndexPair) instance).getIndex();
      data[2] = ((ActionBarData.RowIndexPair) instance).getType();

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Eight slots. The Class array in deserialize expects String, String, Long, four Booleans,
    // then Float at slot 7, so speedMultiplier must stay last. A new field would need a new slot
    // at the same index in both methods.
    if (instance.getClass() == AnimationConfiguration.class) {
      // data
      Object[] data = new Object[8];
      data[0] = ((AnimationConfiguration) instance).animatedSpriteId;
      data[1] = ((AnimationConfiguration) instance).category;
      data[2] = ((AnimationConfiguration) instance).priority;
      data[3] = ((AnimationConfiguration) instance).loop;
      data[4] = ((AnimationConfiguration) instance).randomizeFrames;
      data[5] = ((AnimationConfiguration) instance).removeSelfOnAnimationFinish;
      data[6] = ((AnimationConfiguration) instance).reverseAnimationOnComplete;
      data[7] = ((AnimationConfiguration) instance).speedMultiplier;

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Single slot holding the name-to-configuration map. The AnimationConfiguration values go to
    // createSerializedDataMap as they are, and deserialize asks for AnimationConfiguration values
    // when it reads them back.
    if (instance.getClass() == AnimationSet.class) {
      // data
      Object[] data = new Object[1];

      {
        Map<String, AnimationConfiguration> map = ((AnimationSet) instance).animationConfigs;
        if (map != null) {
          data[0] = SerializerFactory.createSerializedDataMap(map);
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same shape one level up: names map to AnimationSet values, and each of those carries its own
    // configuration map when read back.
    if (instance.getClass() == AnimationSets.class) {
      // data
      Object[] data = new Object[1];

      {
        Map<String, AnimationSet> map = ((AnimationSets) instance).animationSetMap;
        if (map != null) {
          data[0] = SerializerFactory.createSerializedDataMap(map);
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Five slots, with the log item list in slot 2 between the scalar fields. deserialize expects
    // String, String, SerializedDataList, String, String, so slot 2 must stay a list container
    // even when the other slots change.
    if (instance.getClass() == ChangeLogEntry.class) {
      // data
      Object[] data = new Object[5];
      data[0] = ((ChangeLogEntry) instance).getGameVersion();
      data[1] = ((ChangeLogEntry) instance).getInterest();

      {
        // toArray gives a new array, so the serialized list is built from a snapshot of the
        // entries at this moment. A null list leaves slot 2 null, while an empty list produces an
        // empty container.
        List<String> list = ((ChangeLogEntry) instance).getLogItems();
        if (list != null) {
          data[2] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }
      data[3] = ((ChangeLogEntry) instance).getTimestamp();
      data[4] = ((ChangeLogEntry) instance).getType();

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Keyed layout. Each field is put under its own name only when it is non-null. The
    // LinkedHashMap keeps keys in the order written here. For example, publicId "p1" with every
    // other field null gives a map holding just publicId.
    if (instance.getClass() == CharacterLiveData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((CharacterLiveData) instance).publicId;
        if (value != null) {
          dataMap.put("publicId", value);
        }
      }
      {
        Object value = ((CharacterLiveData) instance).currentUidIndex;
        if (value != null) {
          dataMap.put("currentUidIndex", value);
        }
      }
      {
        // The three nested objects below are stored raw under their keys. deserialize later asks
        // the factory for PublicUserData, PersistentCharacterLiveData and DynamicCharacterLiveData
        // by the same key names.
        Object value = ((CharacterLiveData) instance).publicUserData;
        if (value != null) {
          dataMap.put("publicUserData", value);
        }
      }
      {
        Object value = ((CharacterLiveData) instance).persistentData;
        if (value != null) {
          dataMap.put("persistentData", value);
        }
      }
      {
        Object value = ((CharacterLiveData) instance).dynamicData;
        if (value != null) {
          dataMap.put("dynamicData", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Two string fields under keys that match the field names. A null field leaves its key out
    // instead of storing a null value.
    if (instance.getClass() == CharacterSpawnLocationData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((CharacterSpawnLocationData) instance).publicCharId;
        if (value != null) {
          dataMap.put("publicCharId", value);
        }
      }
      {
        Object value = ((CharacterSpawnLocationData) instance).charName;
        if (value != null) {
          dataMap.put("charName", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Single positional slot holding the currency names as a list container; a null list leaves
    // the slot null.
    if (instance.getClass() == CurrencyData.class) {
      // data
      Object[] data = new Object[1];

      {
        List<String> list = ((CurrencyData) instance).currencyList;
        if (list != null) {
          data[0] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Both lists are wrapped before going into the map, and a null list drops its key. An empty
    // list is still written, as an empty container, so the reader can tell empty from absent.
    if (instance.getClass() == DynamicCharacterLiveData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        List<OrganisationMembershipData> list = ((DynamicCharacterLiveData) instance).organisations;
        if (list != null) {
          dataMap.put("organisations", SerializerFactory.createSerializedDataList(list.toArray()));
        }
      }
      {
        List<PublicUserData> list = ((DynamicCharacterLiveData) instance).friends;
        if (list != null) {
          dataMap.put("friends", SerializerFactory.createSerializedDataList(list.toArray()));
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Mixes accessor reads with a direct field read for canReverse; deserialize assigns all three
    // straight to fields.
    if (instance.getClass() == FluidTransferRecipeData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        // The ratio map goes in as a nested map container under sourceTypeRatios. deserialize
        // reads its keys as String and its values as Float.
        Map<String, java.lang.Float> map = ((FluidTransferRecipeData) instance).getSourceTypeRatios();
        if (map != null) {
          dataMap.put("sourceTypeRatios", SerializerFactory.createSerializedDataMap(map));
        }
      }
      {
        Object value = ((FluidTransferRecipeData) instance).getTargetType();
        if (value != null) {
          dataMap.put("targetType", value);
        }
      }
      {
        Object value = ((FluidTransferRecipeData) instance).canReverse;
        if (value != null) {
          dataMap.put("canReverse", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // recipeMap is keyed by Long, and deserialize asks for Long keys, so the key type must match
    // on both sides. fluidTypes uses String keys.
    if (instance.getClass() == FluidTransferRecipes.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Map<Long, FluidTransferRecipeData> map = ((FluidTransferRecipes) instance).recipeMap;
        if (map != null) {
          dataMap.put("recipeMap", SerializerFactory.createSerializedDataMap(map));
        }
      }
      {
        Map<String, FluidTypeData> map = ((FluidTransferRecipes) instance).getFluidTypes();
        if (map != null) {
          dataMap.put("fluidTypes", SerializerFactory.createSerializedDataMap(map));
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Two fields, both optional in the output: a null name or mass drops that key.
    if (instance.getClass() == FluidTypeData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((FluidTypeData) instance).getName();
        if (value != null) {
          dataMap.put("name", value);
        }
      }
      {
        Object value = ((FluidTypeData) instance).getMassPerL();
        if (value != null) {
          dataMap.put("massPerL", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Five slots: cellX, cellY, the data point list, territoryName, territoryColor. deserialize
    // reads them as Long, Long, list, String, String. Each FOWCellDataPoint inside slot 2 goes on
    // to use the keyed layout of its own branch.
    if (instance.getClass() == FOWCell.class) {
      // data
      Object[] data = new Object[5];
      data[0] = ((FOWCell) instance).cellX;
      data[1] = ((FOWCell) instance).cellY;

      {
        // A null dataPoints list leaves slot 2 null. When read back, that skips the refill, so the
        // cell keeps whatever list its constructor made.
        List<FOWCellDataPoint> list = ((FOWCell) instance).dataPoints;
        if (list != null) {
          data[2] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }
      data[3] = ((FOWCell) instance).territoryName;
      data[4] = ((FOWCell) instance).territoryColor;

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Seven optional keys. Coordinates are read back as Double, the two type fields as
    // FOWDataPointType and FOWMarkerType, and additionalData as JSONObject.
    if (instance.getClass() == FOWCellDataPoint.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((FOWCellDataPoint) instance).x;
        if (value != null) {
          dataMap.put("x", value);
        }
      }
      {
        Object value = ((FOWCellDataPoint) instance).y;
        if (value != null) {
          dataMap.put("y", value);
        }
      }
      {
        Object value = ((FOWCellDataPoint) instance).UID;
        if (value != null) {
          dataMap.put("UID", value);
        }
      }
      {
        Object value = ((FOWCellDataPoint) instance).dataType;
        if (value != null) {
          dataMap.put("dataType", value);
        }
      }
      {
        Object value = ((FOWCellDataPoint) instance).name;
        if (value != null) {
          dataMap.put("name", value);
        }
      }
      {
        Object value = ((FOWCellDataPoint) instance).markerType;
        if (value != null) {
          dataMap.put("markerType", value);
        }
      }
      {
        Object value = ((FOWCellDataPoint) instance).additionalData;
        if (value != null) {
          dataMap.put("additionalData", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // One slot holding the cell list. Each cell then uses its own five-slot layout.
    if (instance.getClass() == FOWCellList.class) {
      // data
      Object[] data = new Object[1];

      {
        List<FOWCell> list = ((FOWCellList) instance).fowCells;
        if (list != null) {
          data[0] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Four optional keys. location is read back as UPVector and additionalData as JSONObject; type
    // and name are strings.
    if (instance.getClass() == FOWCustomMarkerData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((FOWCustomMarkerData) instance).location;
        if (value != null) {
          dataMap.put("location", value);
        }
      }
      {
        Object value = ((FOWCustomMarkerData) instance).type;
        if (value != null) {
          dataMap.put("type", value);
        }
      }
      {
        Object value = ((FOWCustomMarkerData) instance).name;
        if (value != null) {
          dataMap.put("name", value);
        }
      }
      {
        Object value = ((FOWCustomMarkerData) instance).additionalData;
        if (value != null) {
          dataMap.put("additionalData", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Seven optional keys. The nested notification is stored raw and read back as Notification
    // under the same key name.
    if (instance.getClass() == FOWPingData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((FOWPingData) instance).location;
        if (value != null) {
          dataMap.put("location", value);
        }
      }
      {
        Object value = ((FOWPingData) instance).range;
        if (value != null) {
          dataMap.put("range", value);
        }
      }
      {
        Object value = ((FOWPingData) instance).notification;
        if (value != null) {
          dataMap.put("notification", value);
        }
      }
      {
        Object value = ((FOWPingData) instance).type;
        if (value != null) {
          dataMap.put("type", value);
        }
      }
      {
        Object value = ((FOWPingData) instance).uid;
        if (value != null) {
          dataMap.put("uid", value);
        }
      }
      {
        Object value = ((FOWPingData) instance).senderName;
        if (value != null) {
          dataMap.put("senderName", value);
        }
      }
      {
        Object value = ((FOWPingData) instance).message;
        if (value != null) {
          dataMap.put("message", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Three slots: name, status, online, read back as String, String, Boolean.
    if (instance.getClass() == FriendData.class) {
      // data
      Object[] data = new Object[3];
      data[0] = ((FriendData) instance).name;
      data[1] = ((FriendData) instance).status;
      data[2] = ((FriendData) instance).online;

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // One slot with the friend list. Each FriendData inside uses the three-slot layout above.
    if (instance.getClass() == FriendDataContainer.class) {
      // data
      Object[] data = new Object[1];

      {
        List<FriendData> list = ((FriendDataContainer) instance).container;
        if (list != null) {
          data[0] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Keyed layout with only the children key, although the items inside use the positional layout
    // of IdeaCategoryDataItem.
    if (instance.getClass() == IdeaCategoryData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        List<IdeaCategoryData.IdeaCategoryDataItem> list = ((IdeaCategoryData) instance).children;
        if (list != null) {
          dataMap.put("children", SerializerFactory.createSerializedDataList(list.toArray()));
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Six slots. Slot 5 holds child items of this same class, so a category tree is written by
    // nesting; the depth of the output follows the depth of the tree. A null children list leaves
    // slot 5 null.
    if (instance.getClass() == IdeaCategoryData.IdeaCategoryDataItem.class) {
      // data
      Object[] data = new Object[6];
      data[0] = ((IdeaCategoryData.IdeaCategoryDataItem) instance).index;
      data[1] = ((IdeaCategoryData.IdeaCategoryDataItem) instance).id;
      data[2] = ((IdeaCategoryData.IdeaCategoryDataItem) instance).name;
      data[3] = ((IdeaCategoryData.IdeaCategoryDataItem) instance).isParentCategory;
      data[4] = ((IdeaCategoryData.IdeaCategoryDataItem) instance).description;

      {
        List<IdeaCategoryData.IdeaCategoryDataItem> list = ((IdeaCategoryData.IdeaCategoryDataItem) instance).children;
        if (list != null) {
          data[5] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Three optional keys, read through accessors here and assigned to fields in deserialize,
    // where experience comes back as Double.
    if (instance.getClass() == KnowledgeData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((KnowledgeData) instance).getName();
        if (value != null) {
          dataMap.put("name", value);
        }
      }
      {
        Object value = ((KnowledgeData) instance).getExperience();
        if (value != null) {
          dataMap.put("experience", value);
        }
      }
      {
        Object value = ((KnowledgeData) instance).getParentKey();
        if (value != null) {
          dataMap.put("parentKey", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Keyed root with only children, like IdeaCategoryData, holding positional
    // KnowledgeDefDataItem entries.
    if (instance.getClass() == KnowledgeDefData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        List<KnowledgeDefData.KnowledgeDefDataItem> list = ((KnowledgeDefData) instance).children;
        if (list != null) {
          dataMap.put("children", SerializerFactory.createSerializedDataList(list.toArray()));
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Six slots ending with the child list, the same recursive shape as the idea category item.
    // The differences are that slot 1 is name rather than id, and slot 4 is maxExperience, read
    // back as Double.
    if (instance.getClass() == KnowledgeDefData.KnowledgeDefDataItem.class) {
      // data
      Object[] data = new Object[6];
      data[0] = ((KnowledgeDefData.KnowledgeDefDataItem) instance).index;
      data[1] = ((KnowledgeDefData.KnowledgeDefDataItem) instance).name;
      data[2] = ((KnowledgeDefData.KnowledgeDefDataItem) instance).isParentCategory;
      data[3] = ((KnowledgeDefData.KnowledgeDefDataItem) instance).description;
      data[4] = ((KnowledgeDefData.KnowledgeDefDataItem) instance).maxExperience;

      {
        List<KnowledgeDefData.KnowledgeDefDataItem> list = ((KnowledgeDefData.KnowledgeDefDataItem) instance).children;
        if (list != null) {
          data[5] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Two optional keys, keyId and name, both read back as String.
    if (instance.getClass() == KnownPassCodeData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((KnownPassCodeData) instance).getKeyId();
        if (value != null) {
          dataMap.put("keyId", value);
        }
      }
      {
        Object value = ((KnownPassCodeData) instance).getName();
        if (value != null) {
          dataMap.put("name", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Four optional keys. type is read back as NotificationType and data as JSONObject.
    if (instance.getClass() == Notification.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((Notification) instance).id;
        if (value != null) {
          dataMap.put("id", value);
        }
      }
      {
        Object value = ((Notification) instance).timestamp;
        if (value != null) {
          dataMap.put("timestamp", value);
        }
      }
      {
        Object value = ((Notification) instance).type;
        if (value != null) {
          dataMap.put("type", value);
        }
      }
      {
        Object value = ((Notification) instance).data;
        if (value != null) {
          dataMap.put("data", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Two slots: type, then status, read back as String and OrderTokenStatus.
    if (instance.getClass() == OrderTokenData.class) {
      // data
      Object[] data = new Object[2];
      data[0] = ((OrderTokenData) instance).type;
      data[1] = ((OrderTokenData) instance).status;

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Three optional keys. id is read back as Long; name and position as String.
    if (instance.getClass() == OrganisationMembershipData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((OrganisationMembershipData) instance).id;
        if (value != null) {
          dataMap.put("id", value);
        }
      }
      {
        Object value = ((OrganisationMembershipData) instance).name;
        if (value != null) {
          dataMap.put("name", value);
        }
      }
      {
        Object value = ((OrganisationMembershipData) instance).position;
        if (value != null) {
          dataMap.put("position", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Two optional keys, organisationId as Long and organisationName as String.
    if (instance.getClass() == OrganisationSpawnLocationData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((OrganisationSpawnLocationData) instance).organisationId;
        if (value != null) {
          dataMap.put("organisationId", value);
        }
      }
      {
        Object value = ((OrganisationSpawnLocationData) instance).organisationName;
        if (value != null) {
          dataMap.put("organisationName", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Twenty-one optional keys. Most are read through accessors, while isAdmin and isMod are read
    // as fields. Since this is keyed, adding a key here only needs a matching lookup in
    // deserialize, with no slot order to keep.
    if (instance.getClass() == OrganizationData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((OrganizationData) instance).getName();
        if (value != null) {
          dataMap.put("name", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getUserCount();
        if (value != null) {
          dataMap.put("userCount", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getClanTag();
        if (value != null) {
          dataMap.put("clanTag", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getInviteOnly();
        if (value != null) {
          dataMap.put("inviteOnly", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getShortDescription();
        if (value != null) {
          dataMap.put("shortDescription", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getLongDescription();
        if (value != null) {
          dataMap.put("longDescription", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getWebsite();
        if (value != null) {
          dataMap.put("website", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getListed();
        if (value != null) {
          dataMap.put("listed", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getBannerImage();
        if (value != null) {
          dataMap.put("bannerImage", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getFlagImage();
        if (value != null) {
          dataMap.put("flagImage", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getSwDonationTags();
        if (value != null) {
          dataMap.put("swDonationTags", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getTotalDonationAmount();
        if (value != null) {
          dataMap.put("totalDonationAmount", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getUnusedDonationAmount();
        if (value != null) {
          dataMap.put("unusedDonationAmount", value);
        }
      }
      {
        // Three members below are stored raw and read back as OrgMemberData under their own keys:
        // orgMemberData, orgApplicationData and orgBanList.
        Object value = ((OrganizationData) instance).getOrgMemberData();
        if (value != null) {
          dataMap.put("orgMemberData", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getHasMembership();
        if (value != null) {
          dataMap.put("hasMembership", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).isAdmin;
        if (value != null) {
          dataMap.put("isAdmin", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getOrgID();
        if (value != null) {
          dataMap.put("orgID", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getOrgApplicationData();
        if (value != null) {
          dataMap.put("orgApplicationData", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getUserMembershipState();
        if (value != null) {
          dataMap.put("userMembershipState", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).getOrgBanList();
        if (value != null) {
          dataMap.put("orgBanList", value);
        }
      }
      {
        Object value = ((OrganizationData) instance).isMod;
        if (value != null) {
          dataMap.put("isMod", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // updateCount goes in raw, and the three lists are wrapped, with a null list dropping its key.
    // The friend and enemy lists both hold PublicUserData entries.
    if (instance.getClass() == PersistentCharacterLiveData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((PersistentCharacterLiveData) instance).updateCount;
        if (value != null) {
          dataMap.put("updateCount", value);
        }
      }
      {
        List<KnownPassCodeData> list = ((PersistentCharacterLiveData) instance).knownPassCodes;
        if (list != null) {
          dataMap.put("knownPassCodes", SerializerFactory.createSerializedDataList(list.toArray()));
        }
      }
      {
        List<PublicUserData> list = ((PersistentCharacterLiveData) instance).friendPublicUserData;
        if (list != null) {
          dataMap.put("friendPublicUserData", SerializerFactory.createSerializedDataList(list.toArray()));
        }
      }
      {
        List<PublicUserData> list = ((PersistentCharacterLiveData) instance).enemyPublicUserData;
        if (list != null) {
          dataMap.put("enemyPublicUserData", SerializerFactory.createSerializedDataList(list.toArray()));
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Two optional keys, id read back as Long and name as String.
    if (instance.getClass() == PublicUserData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((PublicUserData) instance).id;
        if (value != null) {
          dataMap.put("id", value);
        }
      }
      {
        Object value = ((PublicUserData) instance).name;
        if (value != null) {
          dataMap.put("name", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Nine-slot objective layout that all ten quest objective classes share: key, name, hint,
    // field filters, required quantity, completion, triggered tutorial, isCentral, tutorial
    // element list. deserialize reads them by position as String, String, String, RecipeSlotData,
    // Long, Double, String, Boolean and a list.
    if (instance.getClass() == QuestAvailableIdeaObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestAvailableIdeaObjectiveData) instance).objectiveKey;
      data[1] = ((QuestAvailableIdeaObjectiveData) instance).getName();
      data[2] = ((QuestAvailableIdeaObjectiveData) instance).getHint();
      // Slot 3 is stored as the accessor returns it, and read back as RecipeSlotData.
      data[3] = ((QuestAvailableIdeaObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestAvailableIdeaObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestAvailableIdeaObjectiveData) instance).getCompletion();
      data[6] = ((QuestAvailableIdeaObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestAvailableIdeaObjectiveData) instance).isCentral;

      {
        // Tutorial elements come back as QuestObjectiveTutorialElementData, which uses the keyed
        // layout. A null list leaves slot 8 null.
        List<QuestObjectiveTutorialElement> list = ((QuestAvailableIdeaObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same nine slots as the idea objective; only the cast type differs.
    if (instance.getClass() == QuestAvailableItemObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestAvailableItemObjectiveData) instance).objectiveKey;
      data[1] = ((QuestAvailableItemObjectiveData) instance).getName();
      data[2] = ((QuestAvailableItemObjectiveData) instance).getHint();
      data[3] = ((QuestAvailableItemObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestAvailableItemObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestAvailableItemObjectiveData) instance).getCompletion();
      data[6] = ((QuestAvailableItemObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestAvailableItemObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestAvailableItemObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same nine-slot objective layout; slot order must match the shared Class array in its
    // deserialize branch.
    if (instance.getClass() == QuestCharacterObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestCharacterObjectiveData) instance).objectiveKey;
      data[1] = ((QuestCharacterObjectiveData) instance).getName();
      data[2] = ((QuestCharacterObjectiveData) instance).getHint();
      data[3] = ((QuestCharacterObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestCharacterObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestCharacterObjectiveData) instance).getCompletion();
      data[6] = ((QuestCharacterObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestCharacterObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestCharacterObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same nine-slot objective layout as the branches above.
    if (instance.getClass() == QuestControlledObjectObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestControlledObjectObjectiveData) instance).objectiveKey;
      data[1] = ((QuestControlledObjectObjectiveData) instance).getName();
      data[2] = ((QuestControlledObjectObjectiveData) instance).getHint();
      data[3] = ((QuestControlledObjectObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestControlledObjectObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestControlledObjectObjectiveData) instance).getCompletion();
      data[6] = ((QuestControlledObjectObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestControlledObjectObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestControlledObjectObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Thirteen slots. Slot 3 is the objective map of wrappers, slot 4 the quest state, and slot 9
    // the single wrapped skip objective; the rest are strings and two Booleans. deserialize reads
    // slot 4 as Quest.QuestState and slot 9 as SerializationWrapper, so the slot order is part of
    // the stored form.
    if (instance.getClass() == QuestData.class) {
      // data
      Object[] data = new Object[13];
      data[0] = ((QuestData) instance).getName();
      data[1] = ((QuestData) instance).getDescription();
      data[2] = ((QuestData) instance).getIcon();

      {
        // Objectives are held in SerializationWrapper values rather than as QuestObjective
        // directly. That lets one map hold any of the ten objective classes, which share no single
        // serialized type.
        Map<String, SerializationWrapper> map = ((QuestData) instance).getWrappedObjectives();
        if (map != null) {
          data[3] = SerializerFactory.createSerializedDataMap(map);
        }
      }
      data[4] = ((QuestData) instance).getQuestState();
      data[5] = ((QuestData) instance).isNoobQuest;
      data[6] = ((QuestData) instance).isSkippable;
      data[7] = ((QuestData) instance).getOwnerKey();
      data[8] = ((QuestData) instance).getQuestDefKey();
      // Unlike the objective map, the skip objective wrapper is stored raw in its slot and not
      // wrapped in a container.
      data[9] = ((QuestData) instance).getWrappedSkipObjective();
      data[10] = ((QuestData) instance).getHelperUrl();
      data[11] = ((QuestData) instance).getBeginPopupText();
      data[12] = ((QuestData) instance).getEndPopupText();

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same nine-slot objective layout as the other objective classes.
    if (instance.getClass() == QuestInRangeItemObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestInRangeItemObjectiveData) instance).objectiveKey;
      data[1] = ((QuestInRangeItemObjectiveData) instance).getName();
      data[2] = ((QuestInRangeItemObjectiveData) instance).getHint();
      data[3] = ((QuestInRangeItemObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestInRangeItemObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestInRangeItemObjectiveData) instance).getCompletion();
      data[6] = ((QuestInRangeItemObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestInRangeItemObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestInRangeItemObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // One slot holding quest wrappers by key, read back into setWrappedQuests.
    if (instance.getClass() == QuestMap.class) {
      // data
      Object[] data = new Object[1];

      {
        Map<String, SerializationWrapper> map = ((QuestMap) instance).getWrappedQuests();
        if (map != null) {
          data[0] = SerializerFactory.createSerializedDataMap(map);
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // One slot holding the objective wrappers as a list. When read back, the whole list is decoded
    // as SerializationWrapper elements.
    if (instance.getClass() == QuestObjectiveList.class) {
      // data
      Object[] data = new Object[1];

      {
        List<SerializationWrapper<QuestObjective>> list = ((QuestObjectiveList) instance).getWrappedObjectives();
        if (list != null) {
          data[0] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Eleven optional keys, and deserialize reads each of them back as a String.
    if (instance.getClass() == QuestObjectiveTutorialElementData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getArrowUIID();
        if (value != null) {
          dataMap.put("arrowUIID", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getPopupIcon();
        if (value != null) {
          dataMap.put("popupIcon", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getPopupText();
        if (value != null) {
          dataMap.put("popupText", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getPopupAudio();
        if (value != null) {
          dataMap.put("popupAudio", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getDoneCheckerHasSkill();
        if (value != null) {
          dataMap.put("doneCheckerHasSkill", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getDoneCheckerHasItemInInventory();
        if (value != null) {
          dataMap.put("doneCheckerHasItemInInventory", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getDoneCheckerHasItemNearby();
        if (value != null) {
          dataMap.put("doneCheckerHasItemNearby", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getDoneCheckerDialogVisible();
        if (value != null) {
          dataMap.put("doneCheckerDialogVisible", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getDoneCheckerUIComponentVisible();
        if (value != null) {
          dataMap.put("doneCheckerUIComponentVisible", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getDoneCheckerTriggerType();
        if (value != null) {
          dataMap.put("doneCheckerTriggerType", value);
        }
      }
      {
        Object value = ((QuestObjectiveTutorialElementData) instance).getDialogId();
        if (value != null) {
          dataMap.put("dialogId", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Same nine-slot objective layout.
    if (instance.getClass() == QuestShipInventoryItemObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestShipInventoryItemObjectiveData) instance).objectiveKey;
      data[1] = ((QuestShipInventoryItemObjectiveData) instance).getName();
      data[2] = ((QuestShipInventoryItemObjectiveData) instance).getHint();
      data[3] = ((QuestShipInventoryItemObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestShipInventoryItemObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestShipInventoryItemObjectiveData) instance).getCompletion();
      data[6] = ((QuestShipInventoryItemObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestShipInventoryItemObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestShipInventoryItemObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same nine-slot objective layout.
    if (instance.getClass() == QuestSkillAvailableObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestSkillAvailableObjectiveData) instance).objectiveKey;
      data[1] = ((QuestSkillAvailableObjectiveData) instance).getName();
      data[2] = ((QuestSkillAvailableObjectiveData) instance).getHint();
      data[3] = ((QuestSkillAvailableObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestSkillAvailableObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestSkillAvailableObjectiveData) instance).getCompletion();
      data[6] = ((QuestSkillAvailableObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestSkillAvailableObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestSkillAvailableObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same nine-slot objective layout.
    if (instance.getClass() == QuestSuitInventoryItemObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestSuitInventoryItemObjectiveData) instance).objectiveKey;
      data[1] = ((QuestSuitInventoryItemObjectiveData) instance).getName();
      data[2] = ((QuestSuitInventoryItemObjectiveData) instance).getHint();
      data[3] = ((QuestSuitInventoryItemObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestSuitInventoryItemObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestSuitInventoryItemObjectiveData) instance).getCompletion();
      data[6] = ((QuestSuitInventoryItemObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestSuitInventoryItemObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestSuitInventoryItemObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same nine-slot objective layout.
    if (instance.getClass() == QuestSuitObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestSuitObjectiveData) instance).objectiveKey;
      data[1] = ((QuestSuitObjectiveData) instance).getName();
      data[2] = ((QuestSuitObjectiveData) instance).getHint();
      data[3] = ((QuestSuitObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestSuitObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestSuitObjectiveData) instance).getCompletion();
      data[6] = ((QuestSuitObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestSuitObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestSuitObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Same nine-slot objective layout; this is the last of the ten objective branches.
    if (instance.getClass() == QuestSuitOrShipInventoryItemObjectiveData.class) {
      // data
      Object[] data = new Object[9];
      data[0] = ((QuestSuitOrShipInventoryItemObjectiveData) instance).objectiveKey;
      data[1] = ((QuestSuitOrShipInventoryItemObjectiveData) instance).getName();
      data[2] = ((QuestSuitOrShipInventoryItemObjectiveData) instance).getHint();
      data[3] = ((QuestSuitOrShipInventoryItemObjectiveData) instance).getFieldFilters();
      data[4] = ((QuestSuitOrShipInventoryItemObjectiveData) instance).getRequiredQuantity();
      data[5] = ((QuestSuitOrShipInventoryItemObjectiveData) instance).getCompletion();
      data[6] = ((QuestSuitOrShipInventoryItemObjectiveData) instance).getTriggeredTutorial();
      data[7] = ((QuestSuitOrShipInventoryItemObjectiveData) instance).isCentral;

      {
        List<QuestObjectiveTutorialElement> list = ((QuestSuitOrShipInventoryItemObjectiveData) instance).getTutorialElements();
        if (list != null) {
          data[8] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Two slots, read back as Boolean and Long.
    if (instance.getClass() == RatingStatus.class) {
      // data
      Object[] data = new Object[2];
      data[0] = ((RatingStatus) instance).shouldShowRatingDialog;
      data[1] = ((RatingStatus) instance).lastRatingAttempt;

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Five optional keys. location is read back as UPVector and slots as Integer.
    if (instance.getClass() == SpawnLocationData.class) {
      // data
      Map<String, Object> dataMap = new LinkedHashMap<>();
      {
        Object value = ((SpawnLocationData) instance).name;
        if (value != null) {
          dataMap.put("name", value);
        }
      }
      {
        Object value = ((SpawnLocationData) instance).uid;
        if (value != null) {
          dataMap.put("uid", value);
        }
      }
      {
        Object value = ((SpawnLocationData) instance).location;
        if (value != null) {
          dataMap.put("location", value);
        }
      }
      {
        Object value = ((SpawnLocationData) instance).locationName;
        if (value != null) {
          dataMap.put("locationName", value);
        }
      }
      {
        Object value = ((SpawnLocationData) instance).slots;
        if (value != null) {
          dataMap.put("slots", value);
        }
      }

      // map
      return SerializerFactory.createSerializedDataMap(dataMap);
    }
    // Seven slots, with the offer and payment requirement maps in slots 4 and 5 and the order
    // state last. deserialize expects String, String, Long, Long, two map containers, then
    // StoreOrder.StoreOrderState.
    if (instance.getClass() == StoreOrderData.class) {
      // data
      Object[] data = new Object[7];
      data[0] = ((StoreOrderData) instance).getStoreOrderKey();
      data[1] = ((StoreOrderData) instance).getCharacterKey();
      data[2] = ((StoreOrderData) instance).getMaxTransactions();
      data[3] = ((StoreOrderData) instance).getTransactions();

      {
        Map<String, SerializationWrapper> map = ((StoreOrderData) instance).getWrappedOfferRequirements();
        if (map != null) {
          data[4] = SerializerFactory.createSerializedDataMap(map);
        }
      }

      {
        Map<String, SerializationWrapper> map = ((StoreOrderData) instance).getWrappedPaymentRequirements();
        if (map != null) {
          data[5] = SerializerFactory.createSerializedDataMap(map);
        }
      }
      data[6] = ((StoreOrderData) instance).getStoreOrderState();

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // One slot holding the store orders as wrapped values by key.
    if (instance.getClass() == StoreOrderMap.class) {
      // data
      Object[] data = new Object[1];

      {
        Map<String, SerializationWrapper> map = ((StoreOrderMap) instance).getWrappedStoreOrders();
        if (map != null) {
          data[0] = SerializerFactory.createSerializedDataMap(map);
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Five slots, ending with the field filter list. deserialize decodes that list as
    // RecipeFieldRequirementOptionData elements.
    if (instance.getClass() == StoreOrderRequirementData.class) {
      // data
      Object[] data = new Object[5];
      data[0] = ((StoreOrderRequirementData) instance).getName();
      data[1] = ((StoreOrderRequirementData) instance).getIconName();
      data[2] = ((StoreOrderRequirementData) instance).getKey();
      data[3] = ((StoreOrderRequirementData) instance).getQuantity();

      {
        List list = ((StoreOrderRequirementData) instance).getFieldFilters();
        if (list != null) {
          data[4] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Two slots: the completed stage names as a list container, then the enabled flag.
    if (instance.getClass() == TutorialUserInfo.class) {
      // data
      Object[] data = new Object[2];

      {
        List<String> list = ((TutorialUserInfo) instance).getCompletedStages();
        if (list != null) {
          data[0] = SerializerFactory.createSerializedDataList(list.toArray());
        }
      }
      data[1] = ((TutorialUserInfo) instance).isEnabled();

      // list
      return SerializerFactory.createSerializedDataList(data);
    }
    // Six slots: three Long ids, two strings, then the Boolean flag.
    if (instance.getClass() == UserInfo.class) {
      // data
      Object[] data = new Object[6];
      data[0] = ((UserInfo) instance).userId;
      data[1] = ((UserInfo) instance).charId;
      data[2] = ((UserInfo) instance).gameId;
      data[3] = ((UserInfo) instance).charPublicId;
      data[4] = ((UserInfo) instance).name;
      data[5] = ((UserInfo) instance).gefTestMode;

      // list
      return SerializerFactory.createSerializedDataList(data);
    }

    // Reached only when no branch matched the exact runtime class, including subclasses of handled
    // classes.
    throw new IllegalArgumentException("Cannot find serializer for class " + instance.getClass());
  }

  /**
   * Returns null for null input. Input that is already an instance of exactly clazz comes back
   * unchanged, with no copy made. Otherwise the branch for clazz builds a new instance from its
   * no-argument constructor and fills it from either a positional list or a keyed map. The layout
   * here must match the one the serialize branch for the same class writes. The result is cast to
   * A without a runtime check, so the caller's clazz alone decides the static type.
   */
  @Override
  public <A> A deserialize(Object serialized, Class<A> clazz) {

    if (serialized == null) {
      return null;
    }

    // This shortcut compares classes exactly, so it only applies when the caller already holds the
    // object it is asking for.
    if (serialized.getClass() == clazz) {
      return (A) serialized;
    }

    // Reads the one-slot list written by serialize and rebuilds the operations map.
    if (clazz == ActionBarData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataMap.class };
      // The Class array gives the expected type for each position. Its length and order have to
      // match the Object[] built in serialize for this class.
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      ActionBarData instance = new ActionBarData();

      {
        SerializedDataMap serializedMap = (SerializedDataMap) data[0];
        if (serializedMap != null) {
          // Entries are copied into a new LinkedHashMap, so the instance gets a map it owns, in
          // the iteration order of the decoded map. When slot 0 is null, setOperations is not
          // called and the field keeps its constructor value.
          Map<ActionBarData.RowIndexPair, SerializedDataList> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(ActionBarData.RowIndexPair.class, SerializedDataList.class);
          map.putAll(deserializedMap);
          instance.setOperations(map);
        }
      }

      return (A) instance;
    }
    // Rebuilds row, index and type by position; for example, [2, 5, "item"] sets row 2, index 5
    // and type "item" through the setters.
    if (clazz == ActionBarData.RowIndexPair.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { Integer.class, Integer.class, String.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      ActionBarData.RowIndexPair instance = new ActionBarData.RowIndexPair();

      {
        Integer row = (Integer) data[0];
        instance.setRow(row);
      }
      {
        Integer index = (Integer) data[1];
        instance.setIndex(index);
      }
      {
        String type = (String) data[2];
        instance.setType(type);
      }

      return (A) instance;
    }
    // Eight typed slots assigned straight to fields. A cast fails with ClassCastException if a
    // slot holds another type, which is why the Class array must follow the field types.
    if (clazz == AnimationConfiguration.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, Long.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Float.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      AnimationConfiguration instance = new AnimationConfiguration();

      {
        String animatedSpriteId = (String) data[0];
        instance.animatedSpriteId = animatedSpriteId;
      }
      {
        String category = (String) data[1];
        instance.category = category;
      }
      {
        Long priority = (Long) data[2];
        instance.priority = priority;
      }
      {
        Boolean loop = (Boolean) data[3];
        instance.loop = loop;
      }
      {
        Boolean randomizeFrames = (Boolean) data[4];
        instance.randomizeFrames = randomizeFrames;
      }
      {
        Boolean removeSelfOnAnimationFinish = (Boolean) data[5];
        instance.removeSelfOnAnimationFinish = removeSelfOnAnimationFinish;
      }
      {
        Boolean reverseAnimationOnComplete = (Boolean) data[6];
        instance.reverseAnimationOnComplete = reverseAnimationOnComplete;
      }
      {
        Float speedMultiplier = (Float) data[7];
        instance.speedMultiplier = speedMultiplier;
      }

      return (A) instance;
    }
    // Rebuilds the configuration map only when slot 0 is present; each value is decoded as
    // AnimationConfiguration.
    if (clazz == AnimationSet.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataMap.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      AnimationSet instance = new AnimationSet();

      {
        SerializedDataMap serializedMap = (SerializedDataMap) data[0];
        if (serializedMap != null) {
          Map<String, AnimationConfiguration> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(String.class, AnimationConfiguration.class);
          map.putAll(deserializedMap);
          instance.animationConfigs = map;
        }
      }

      return (A) instance;
    }
    // Rebuilds the set map, decoding each value as AnimationSet, which in turn reads its own
    // configuration map.
    if (clazz == AnimationSets.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataMap.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      AnimationSets instance = new AnimationSets();

      {
        SerializedDataMap serializedMap = (SerializedDataMap) data[0];
        if (serializedMap != null) {
          Map<String, AnimationSet> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(String.class, AnimationSet.class);
          map.putAll(deserializedMap);
          instance.animationSetMap = map;
        }
      }

      return (A) instance;
    }
    // Reads five slots, with the log items in slot 2 as a nested list container.
    if (clazz == ChangeLogEntry.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, SerializedDataList.class, String.class, String.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      ChangeLogEntry instance = new ChangeLogEntry();

      {
        String gameVersion = (String) data[0];
        instance.gameVersion = gameVersion;
      }
      {
        String interest = (String) data[1];
        instance.interest = interest;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[2];
        if (serializedList != null) {
          List list = new ArrayList<>();
          // deserializeConsistentData takes a single element type, so every log item is read as a
          // String. The array is then copied into a new ArrayList, which gives a resizable list
          // rather than the fixed-size view from Arrays.asList.
          Object[] listData = serializedList.deserializeConsistentData(String.class);
          list.addAll(Arrays.asList(listData));
          instance.logItems = list;
        }
      }
      {
        String timestamp = (String) data[3];
        instance.timestamp = timestamp;
      }
      {
        String type = (String) data[4];
        instance.type = type;
      }

      return (A) instance;
    }
    // Keyed read. The map is decoded with String keys and untyped values, and each field then asks
    // the factory for its own type under its key name. A key that serialize left out returns null
    // from dataMap.get, and that null is what goes on to the factory.
    if (clazz == CharacterLiveData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      CharacterLiveData instance = new CharacterLiveData();

      {
        String publicId = SerializerFactory.deserialize(dataMap.get("publicId"), String.class);
        instance.publicId = publicId;
      }
      {
        Long currentUidIndex = SerializerFactory.deserialize(dataMap.get("currentUidIndex"), Long.class);
        instance.currentUidIndex = currentUidIndex;
      }
      {
        // The nested objects are converted through the factory with the class named here, so these
        // types must match what the field holds in serialize.
        PublicUserData publicUserData = SerializerFactory.deserialize(dataMap.get("publicUserData"), PublicUserData.class);
        instance.publicUserData = publicUserData;
      }
      {
        PersistentCharacterLiveData persistentData = SerializerFactory.deserialize(dataMap.get("persistentData"), PersistentCharacterLiveData.class);
        instance.persistentData = persistentData;
      }
      {
        DynamicCharacterLiveData dynamicData = SerializerFactory.deserialize(dataMap.get("dynamicData"), DynamicCharacterLiveData.class);
        instance.dynamicData = dynamicData;
      }

      return (A) instance;
    }
    // Two string fields looked up by the same key names that serialize writes.
    if (clazz == CharacterSpawnLocationData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      CharacterSpawnLocationData instance = new CharacterSpawnLocationData();

      {
        String publicCharId = SerializerFactory.deserialize(dataMap.get("publicCharId"), String.class);
        instance.publicCharId = publicCharId;
      }
      {
        String charName = SerializerFactory.deserialize(dataMap.get("charName"), String.class);
        instance.charName = charName;
      }

      return (A) instance;
    }
    // One slot with the currency names, rebuilt into a new ArrayList when present.
    if (clazz == CurrencyData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      CurrencyData instance = new CurrencyData();

      {
        SerializedDataList serializedList = (SerializedDataList) data[0];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(String.class);
          list.addAll(Arrays.asList(listData));
          instance.currencyList = list;
        }
      }

      return (A) instance;
    }
    // Refills the lists the constructor created instead of assigning new ones. The same list
    // objects stay on the instance, and the code relies on organisations and friends being
    // non-null after construction. The local list variable is not used in this path.
    if (clazz == DynamicCharacterLiveData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      DynamicCharacterLiveData instance = new DynamicCharacterLiveData();

      {
        SerializedDataList serializedList = SerializerFactory.deserialize(dataMap.get("organisations"), SerializedDataList.class);
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(OrganisationMembershipData.class);
          // Clearing first means only the decoded entries remain, even if the constructor filled
          // in defaults.
          instance.organisations.clear();
          instance.organisations.addAll((List) Arrays.asList(listData));
        }
      }
      {
        SerializedDataList serializedList = SerializerFactory.deserialize(dataMap.get("friends"), SerializedDataList.class);
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(PublicUserData.class);
          instance.friends.clear();
          instance.friends.addAll((List) Arrays.asList(listData));
        }
      }

      return (A) instance;
    }
    // The ratio map is decoded with String keys and Float values into a fresh LinkedHashMap, and
    // the two scalar fields follow by key.
    if (clazz == FluidTransferRecipeData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      FluidTransferRecipeData instance = new FluidTransferRecipeData();

      {
        SerializedDataMap serializedMap = SerializerFactory.deserialize(dataMap.get("sourceTypeRatios"), SerializedDataMap.class);
        if (serializedMap != null) {
          Map<String, java.lang.Float> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(String.class, Float.class);
          map.putAll(deserializedMap);
          instance.sourceTypeRatios = map;
        }
      }
      {
        String targetType = SerializerFactory.deserialize(dataMap.get("targetType"), String.class);
        instance.targetType = targetType;
      }
      {
        Boolean canReverse = SerializerFactory.deserialize(dataMap.get("canReverse"), Boolean.class);
        instance.canReverse = canReverse;
      }

      return (A) instance;
    }
    // Both maps are optional. A missing recipeMap or fluidTypes key leaves that field as the
    // constructor set it.
    if (clazz == FluidTransferRecipes.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      FluidTransferRecipes instance = new FluidTransferRecipes();

      {
        SerializedDataMap serializedMap = SerializerFactory.deserialize(dataMap.get("recipeMap"), SerializedDataMap.class);
        if (serializedMap != null) {
          Map<Long, FluidTransferRecipeData> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(Long.class, FluidTransferRecipeData.class);
          map.putAll(deserializedMap);
          instance.recipeMap = map;
        }
      }
      {
        SerializedDataMap serializedMap = SerializerFactory.deserialize(dataMap.get("fluidTypes"), SerializedDataMap.class);
        if (serializedMap != null) {
          Map<String, FluidTypeData> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(String.class, FluidTypeData.class);
          map.putAll(deserializedMap);
          instance.fluidTypes = map;
        }
      }

      return (A) instance;
    }
    // Two keyed fields, with the mass decoded as Float.
    if (clazz == FluidTypeData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      FluidTypeData instance = new FluidTypeData();

      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }
      {
        Float massPerL = SerializerFactory.deserialize(dataMap.get("massPerL"), Float.class);
        instance.massPerL = massPerL;
      }

      return (A) instance;
    }
    // Reads the five cell slots. The data point list is refilled in place, like the character
    // lists, so dataPoints must be non-null after construction.
    if (clazz == FOWCell.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { Long.class, Long.class, SerializedDataList.class, String.class, String.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      FOWCell instance = new FOWCell();

      {
        Long cellX = (Long) data[0];
        instance.cellX = cellX;
      }
      {
        Long cellY = (Long) data[1];
        instance.cellY = cellY;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[2];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(FOWCellDataPoint.class);
          instance.dataPoints.clear();
          instance.dataPoints.addAll((List) Arrays.asList(listData));
        }
      }
      {
        String territoryName = (String) data[3];
        instance.territoryName = territoryName;
      }
      {
        String territoryColor = (String) data[4];
        instance.territoryColor = territoryColor;
      }

      return (A) instance;
    }
    // Seven keyed fields, including two enum-typed ones decoded by class.
    if (clazz == FOWCellDataPoint.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      FOWCellDataPoint instance = new FOWCellDataPoint();

      {
        Double x = SerializerFactory.deserialize(dataMap.get("x"), Double.class);
        instance.x = x;
      }
      {
        Double y = SerializerFactory.deserialize(dataMap.get("y"), Double.class);
        instance.y = y;
      }
      {
        String UID = SerializerFactory.deserialize(dataMap.get("UID"), String.class);
        instance.UID = UID;
      }
      {
        FOWDataPointType dataType = SerializerFactory.deserialize(dataMap.get("dataType"), FOWDataPointType.class);
        instance.dataType = dataType;
      }
      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }
      {
        FOWMarkerType markerType = SerializerFactory.deserialize(dataMap.get("markerType"), FOWMarkerType.class);
        instance.markerType = markerType;
      }
      {
        JSONObject additionalData = SerializerFactory.deserialize(dataMap.get("additionalData"), JSONObject.class);
        instance.additionalData = additionalData;
      }

      return (A) instance;
    }
    // Refills the existing fowCells list from the decoded cells rather than replacing it.
    if (clazz == FOWCellList.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      FOWCellList instance = new FOWCellList();

      {
        SerializedDataList serializedList = (SerializedDataList) data[0];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(FOWCell.class);
          instance.fowCells.clear();
          instance.fowCells.addAll((List) Arrays.asList(listData));
        }
      }

      return (A) instance;
    }
    // Four keyed fields; location is decoded as UPVector.
    if (clazz == FOWCustomMarkerData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      FOWCustomMarkerData instance = new FOWCustomMarkerData();

      {
        UPVector location = SerializerFactory.deserialize(dataMap.get("location"), UPVector.class);
        instance.location = location;
      }
      {
        String type = SerializerFactory.deserialize(dataMap.get("type"), String.class);
        instance.type = type;
      }
      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }
      {
        JSONObject additionalData = SerializerFactory.deserialize(dataMap.get("additionalData"), JSONObject.class);
        instance.additionalData = additionalData;
      }

      return (A) instance;
    }
    // Seven keyed fields. The nested notification goes through the Notification branch of this
    // method by way of the factory request.
    if (clazz == FOWPingData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      FOWPingData instance = new FOWPingData();

      {
        UPVector location = SerializerFactory.deserialize(dataMap.get("location"), UPVector.class);
        instance.location = location;
      }
      {
        Float range = SerializerFactory.deserialize(dataMap.get("range"), Float.class);
        instance.range = range;
      }
      {
        Notification notification = SerializerFactory.deserialize(dataMap.get("notification"), Notification.class);
        instance.notification = notification;
      }
      {
        String type = SerializerFactory.deserialize(dataMap.get("type"), String.class);
        instance.type = type;
      }
      {
        String uid = SerializerFactory.deserialize(dataMap.get("uid"), String.class);
        instance.uid = uid;
      }
      {
        String senderName = SerializerFactory.deserialize(dataMap.get("senderName"), String.class);
        instance.senderName = senderName;
      }
      {
        String message = SerializerFactory.deserialize(dataMap.get("message"), String.class);
        instance.message = message;
      }

      return (A) instance;
    }
    // Three positional fields assigned directly.
    if (clazz == FriendData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, Boolean.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      FriendData instance = new FriendData();

      {
        String name = (String) data[0];
        instance.name = name;
      }
      {
        String status = (String) data[1];
        instance.status = status;
      }
      {
        Boolean online = (Boolean) data[2];
        instance.online = online;
      }

      return (A) instance;
    }
    // Unlike the lists refilled in place, container is replaced by a new ArrayList of decoded
    // FriendData.
    if (clazz == FriendDataContainer.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      FriendDataContainer instance = new FriendDataContainer();

      {
        SerializedDataList serializedList = (SerializedDataList) data[0];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(FriendData.class);
          list.addAll(Arrays.asList(listData));
          instance.container = list;
        }
      }

      return (A) instance;
    }
    // Replaces children with a new list of decoded items when the key is present.
    if (clazz == IdeaCategoryData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      IdeaCategoryData instance = new IdeaCategoryData();

      {
        SerializedDataList serializedList = SerializerFactory.deserialize(dataMap.get("children"), SerializedDataList.class);
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(IdeaCategoryData.IdeaCategoryDataItem.class);
          list.addAll(Arrays.asList(listData));
          instance.children = list;
        }
      }

      return (A) instance;
    }
    // Six slots. The child list in slot 5 is decoded with this same class, so a nested category
    // tree is rebuilt through the recursion of this branch.
    if (clazz == IdeaCategoryData.IdeaCategoryDataItem.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { Integer.class, Long.class, String.class, Boolean.class, String.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      IdeaCategoryData.IdeaCategoryDataItem instance = new IdeaCategoryData.IdeaCategoryDataItem();

      {
        Integer index = (Integer) data[0];
        instance.index = index;
      }
      {
        Long id = (Long) data[1];
        instance.id = id;
      }
      {
        String name = (String) data[2];
        instance.name = name;
      }
      {
        Boolean isParentCategory = (Boolean) data[3];
        instance.isParentCategory = isParentCategory;
      }
      {
        String description = (String) data[4];
        instance.description = description;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[5];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(IdeaCategoryData.IdeaCategoryDataItem.class);
          list.addAll(Arrays.asList(listData));
          instance.children = list;
        }
      }

      return (A) instance;
    }
    // Three keyed fields; experience is decoded as Double.
    if (clazz == KnowledgeData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      KnowledgeData instance = new KnowledgeData();

      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }
      {
        Double experience = SerializerFactory.deserialize(dataMap.get("experience"), Double.class);
        instance.experience = experience;
      }
      {
        String parentKey = SerializerFactory.deserialize(dataMap.get("parentKey"), String.class);
        instance.parentKey = parentKey;
      }

      return (A) instance;
    }
    // Replaces children with decoded KnowledgeDefDataItem entries when the key is present.
    if (clazz == KnowledgeDefData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      KnowledgeDefData instance = new KnowledgeDefData();

      {
        SerializedDataList serializedList = SerializerFactory.deserialize(dataMap.get("children"), SerializedDataList.class);
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(KnowledgeDefData.KnowledgeDefDataItem.class);
          list.addAll(Arrays.asList(listData));
          instance.children = list;
        }
      }

      return (A) instance;
    }
    // Six slots, with children again decoded with this same class for nested trees.
    if (clazz == KnowledgeDefData.KnowledgeDefDataItem.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { Integer.class, String.class, Boolean.class, String.class, Double.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      KnowledgeDefData.KnowledgeDefDataItem instance = new KnowledgeDefData.KnowledgeDefDataItem();

      {
        Integer index = (Integer) data[0];
        instance.index = index;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        Boolean isParentCategory = (Boolean) data[2];
        instance.isParentCategory = isParentCategory;
      }
      {
        String description = (String) data[3];
        instance.description = description;
      }
      {
        Double maxExperience = (Double) data[4];
        instance.maxExperience = maxExperience;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[5];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(KnowledgeDefData.KnowledgeDefDataItem.class);
          list.addAll(Arrays.asList(listData));
          instance.children = list;
        }
      }

      return (A) instance;
    }
    // Two keyed string fields.
    if (clazz == KnownPassCodeData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      KnownPassCodeData instance = new KnownPassCodeData();

      {
        String keyId = SerializerFactory.deserialize(dataMap.get("keyId"), String.class);
        instance.keyId = keyId;
      }
      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }

      return (A) instance;
    }
    // Four keyed fields. type is decoded as NotificationType and data as JSONObject.
    if (clazz == Notification.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      Notification instance = new Notification();

      {
        Long id = SerializerFactory.deserialize(dataMap.get("id"), Long.class);
        instance.id = id;
      }
      {
        Long timestamp = SerializerFactory.deserialize(dataMap.get("timestamp"), Long.class);
        instance.timestamp = timestamp;
      }
      {
        NotificationType type = SerializerFactory.deserialize(dataMap.get("type"), NotificationType.class);
        instance.type = type;
      }
      {
        JSONObject data = SerializerFactory.deserialize(dataMap.get("data"), JSONObject.class);
        instance.data = data;
      }

      return (A) instance;
    }
    // Two slots, where the status enum is decoded directly as a typed slot by deserializeData.
    if (clazz == OrderTokenData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, OrderTokenStatus.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      OrderTokenData instance = new OrderTokenData();

      {
        String type = (String) data[0];
        instance.type = type;
      }
      {
        OrderTokenStatus status = (OrderTokenStatus) data[1];
        instance.status = status;
      }

      return (A) instance;
    }
    // Three keyed fields, with id as Long.
    if (clazz == OrganisationMembershipData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      OrganisationMembershipData instance = new OrganisationMembershipData();

      {
        Long id = SerializerFactory.deserialize(dataMap.get("id"), Long.class);
        instance.id = id;
      }
      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }
      {
        String position = SerializerFactory.deserialize(dataMap.get("position"), String.class);
        instance.position = position;
      }

      return (A) instance;
    }
    // Two keyed fields.
    if (clazz == OrganisationSpawnLocationData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      OrganisationSpawnLocationData instance = new OrganisationSpawnLocationData();

      {
        Long organisationId = SerializerFactory.deserialize(dataMap.get("organisationId"), Long.class);
        instance.organisationId = organisationId;
      }
      {
        String organisationName = SerializerFactory.deserialize(dataMap.get("organisationName"), String.class);
        instance.organisationName = organisationName;
      }

      return (A) instance;
    }
    // Twenty-one keyed lookups, one per key that serialize can write. The membership state uses
    // the nested OrganizationData.MembershipState type.
    if (clazz == OrganizationData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      OrganizationData instance = new OrganizationData();

      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }
      {
        Long userCount = SerializerFactory.deserialize(dataMap.get("userCount"), Long.class);
        instance.userCount = userCount;
      }
      {
        String clanTag = SerializerFactory.deserialize(dataMap.get("clanTag"), String.class);
        instance.clanTag = clanTag;
      }
      {
        Boolean inviteOnly = SerializerFactory.deserialize(dataMap.get("inviteOnly"), Boolean.class);
        instance.inviteOnly = inviteOnly;
      }
      {
        String shortDescription = SerializerFactory.deserialize(dataMap.get("shortDescription"), String.class);
        instance.shortDescription = shortDescription;
      }
      {
        String longDescription = SerializerFactory.deserialize(dataMap.get("longDescription"), String.class);
        instance.longDescription = longDescription;
      }
      {
        String website = SerializerFactory.deserialize(dataMap.get("website"), String.class);
        instance.website = website;
      }
      {
        Boolean listed = SerializerFactory.deserialize(dataMap.get("listed"), Boolean.class);
        instance.listed = listed;
      }
      {
        String bannerImage = SerializerFactory.deserialize(dataMap.get("bannerImage"), String.class);
        instance.bannerImage = bannerImage;
      }
      {
        String flagImage = SerializerFactory.deserialize(dataMap.get("flagImage"), String.class);
        instance.flagImage = flagImage;
      }
      {
        String swDonationTags = SerializerFactory.deserialize(dataMap.get("swDonationTags"), String.class);
        instance.swDonationTags = swDonationTags;
      }
      {
        Long totalDonationAmount = SerializerFactory.deserialize(dataMap.get("totalDonationAmount"), Long.class);
        instance.totalDonationAmount = totalDonationAmount;
      }
      {
        Long unusedDonationAmount = SerializerFactory.deserialize(dataMap.get("unusedDonationAmount"), Long.class);
        instance.unusedDonationAmount = unusedDonationAmount;
      }
      {
        OrgMemberData orgMemberData = SerializerFactory.deserialize(dataMap.get("orgMemberData"), OrgMemberData.class);
        instance.orgMemberData = orgMemberData;
      }
      {
        Boolean hasMembership = SerializerFactory.deserialize(dataMap.get("hasMembership"), Boolean.class);
        instance.hasMembership = hasMembership;
      }
      {
        Boolean isAdmin = SerializerFactory.deserialize(dataMap.get("isAdmin"), Boolean.class);
        instance.isAdmin = isAdmin;
      }
      {
        Long orgID = SerializerFactory.deserialize(dataMap.get("orgID"), Long.class);
        instance.orgID = orgID;
      }
      {
        OrgMemberData orgApplicationData = SerializerFactory.deserialize(dataMap.get("orgApplicationData"), OrgMemberData.class);
        instance.orgApplicationData = orgApplicationData;
      }
      {
        OrganizationData.MembershipState userMembershipState = SerializerFactory.deserialize(dataMap.get("userMembershipState"), OrganizationData.MembershipState.class);
        instance.userMembershipState = userMembershipState;
      }
      {
        OrgMemberData orgBanList = SerializerFactory.deserialize(dataMap.get("orgBanList"), OrgMemberData.class);
        instance.orgBanList = orgBanList;
      }
      {
        Boolean isMod = SerializerFactory.deserialize(dataMap.get("isMod"), Boolean.class);
        instance.isMod = isMod;
      }

      return (A) instance;
    }
    // updateCount is assigned, and the three lists are cleared and refilled in place, so each must
    // be non-null after construction.
    if (clazz == PersistentCharacterLiveData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      PersistentCharacterLiveData instance = new PersistentCharacterLiveData();

      {
        Long updateCount = SerializerFactory.deserialize(dataMap.get("updateCount"), Long.class);
        instance.updateCount = updateCount;
      }
      {
        SerializedDataList serializedList = SerializerFactory.deserialize(dataMap.get("knownPassCodes"), SerializedDataList.class);
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(KnownPassCodeData.class);
          instance.knownPassCodes.clear();
          instance.knownPassCodes.addAll((List) Arrays.asList(listData));
        }
      }
      {
        SerializedDataList serializedList = SerializerFactory.deserialize(dataMap.get("friendPublicUserData"), SerializedDataList.class);
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(PublicUserData.class);
          instance.friendPublicUserData.clear();
          instance.friendPublicUserData.addAll((List) Arrays.asList(listData));
        }
      }
      {
        SerializedDataList serializedList = SerializerFactory.deserialize(dataMap.get("enemyPublicUserData"), SerializedDataList.class);
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(PublicUserData.class);
          instance.enemyPublicUserData.clear();
          instance.enemyPublicUserData.addAll((List) Arrays.asList(listData));
        }
      }

      return (A) instance;
    }
    // Two keyed fields.
    if (clazz == PublicUserData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      PublicUserData instance = new PublicUserData();

      {
        Long id = SerializerFactory.deserialize(dataMap.get("id"), Long.class);
        instance.id = id;
      }
      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }

      return (A) instance;
    }
    // Reads the shared nine-slot objective layout. completion and triggeredTutorial go through
    // setters while the other fields are assigned directly.
    if (clazz == QuestAvailableIdeaObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestAvailableIdeaObjectiveData instance = new QuestAvailableIdeaObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        // Tutorial elements are decoded as QuestObjectiveTutorialElementData and stored as a new
        // ArrayList; a null slot leaves tutorialElements untouched.
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Same nine-slot objective read as the idea objective branch.
    if (clazz == QuestAvailableItemObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestAvailableItemObjectiveData instance = new QuestAvailableItemObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Same nine-slot objective read.
    if (clazz == QuestCharacterObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestCharacterObjectiveData instance = new QuestCharacterObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Same nine-slot objective read.
    if (clazz == QuestControlledObjectObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestControlledObjectObjectiveData instance = new QuestControlledObjectObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Reads the thirteen quest slots. The objective map in slot 3 and the skip objective in slot 9
    // stay as SerializationWrapper values and are handed to setters, not unwrapped here.
    if (clazz == QuestData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, SerializedDataMap.class, Quest.QuestState.class, Boolean.class, Boolean.class, String.class, String.class, SerializationWrapper.class, String.class, String.class, String.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestData instance = new QuestData();

      {
        String name = (String) data[0];
        instance.name = name;
      }
      {
        String description = (String) data[1];
        instance.description = description;
      }
      {
        String icon = (String) data[2];
        instance.icon = icon;
      }
      {
        SerializedDataMap serializedMap = (SerializedDataMap) data[3];
        if (serializedMap != null) {
          Map<String, SerializationWrapper> map = new LinkedHashMap<>();
          // Map values are decoded as SerializationWrapper, matching the wrapped objectives that
          // serialize stores.
          Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
          map.putAll(deserializedMap);
          instance.setWrappedObjectives(map);
        }
      }
      {
        Quest.QuestState questState = (Quest.QuestState) data[4];
        instance.questState = questState;
      }
      {
        Boolean isNoobQuest = (Boolean) data[5];
        instance.isNoobQuest = isNoobQuest;
      }
      {
        Boolean isSkippable = (Boolean) data[6];
        instance.isSkippable = isSkippable;
      }
      {
        String ownerKey = (String) data[7];
        instance.ownerKey = ownerKey;
      }
      {
        String questDefKey = (String) data[8];
        instance.questDefKey = questDefKey;
      }
      {
        SerializationWrapper wrappedSkipObjective = (SerializationWrapper) data[9];
        instance.setWrappedSkipObjective(wrappedSkipObjective);
      }
      {
        String helperUrl = (String) data[10];
        instance.helperUrl = helperUrl;
      }
      {
        String beginPopupText = (String) data[11];
        instance.beginPopupText = beginPopupText;
      }
      {
        String endPopupText = (String) data[12];
        instance.endPopupText = endPopupText;
      }

      return (A) instance;
    }
    // Same nine-slot objective read.
    if (clazz == QuestInRangeItemObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestInRangeItemObjectiveData instance = new QuestInRangeItemObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Rebuilds the wrapped quest map into a new LinkedHashMap and hands it to setWrappedQuests.
    if (clazz == QuestMap.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataMap.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestMap instance = new QuestMap();

      {
        SerializedDataMap serializedMap = (SerializedDataMap) data[0];
        if (serializedMap != null) {
          Map<String, SerializationWrapper> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
          map.putAll(deserializedMap);
          instance.setWrappedQuests(map);
        }
      }

      return (A) instance;
    }
    // Decodes every list element as SerializationWrapper and passes the new list to
    // setWrappedObjectives.
    if (clazz == QuestObjectiveList.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestObjectiveList instance = new QuestObjectiveList();

      {
        SerializedDataList serializedList = (SerializedDataList) data[0];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(SerializationWrapper.class);
          list.addAll(Arrays.asList(listData));
          instance.setWrappedObjectives(list);
        }
      }

      return (A) instance;
    }
    // Eleven keyed string lookups matching the keys written in serialize.
    if (clazz == QuestObjectiveTutorialElementData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      QuestObjectiveTutorialElementData instance = new QuestObjectiveTutorialElementData();

      {
        String arrowUIID = SerializerFactory.deserialize(dataMap.get("arrowUIID"), String.class);
        instance.arrowUIID = arrowUIID;
      }
      {
        String popupIcon = SerializerFactory.deserialize(dataMap.get("popupIcon"), String.class);
        instance.popupIcon = popupIcon;
      }
      {
        String popupText = SerializerFactory.deserialize(dataMap.get("popupText"), String.class);
        instance.popupText = popupText;
      }
      {
        String popupAudio = SerializerFactory.deserialize(dataMap.get("popupAudio"), String.class);
        instance.popupAudio = popupAudio;
      }
      {
        String doneCheckerHasSkill = SerializerFactory.deserialize(dataMap.get("doneCheckerHasSkill"), String.class);
        instance.doneCheckerHasSkill = doneCheckerHasSkill;
      }
      {
        String doneCheckerHasItemInInventory = SerializerFactory.deserialize(dataMap.get("doneCheckerHasItemInInventory"), String.class);
        instance.doneCheckerHasItemInInventory = doneCheckerHasItemInInventory;
      }
      {
        String doneCheckerHasItemNearby = SerializerFactory.deserialize(dataMap.get("doneCheckerHasItemNearby"), String.class);
        instance.doneCheckerHasItemNearby = doneCheckerHasItemNearby;
      }
      {
        String doneCheckerDialogVisible = SerializerFactory.deserialize(dataMap.get("doneCheckerDialogVisible"), String.class);
        instance.doneCheckerDialogVisible = doneCheckerDialogVisible;
      }
      {
        String doneCheckerUIComponentVisible = SerializerFactory.deserialize(dataMap.get("doneCheckerUIComponentVisible"), String.class);
        instance.doneCheckerUIComponentVisible = doneCheckerUIComponentVisible;
      }
      {
        String doneCheckerTriggerType = SerializerFactory.deserialize(dataMap.get("doneCheckerTriggerType"), String.class);
        instance.doneCheckerTriggerType = doneCheckerTriggerType;
      }
      {
        String dialogId = SerializerFactory.deserialize(dataMap.get("dialogId"), String.class);
        instance.dialogId = dialogId;
      }

      return (A) instance;
    }
    // Same nine-slot objective read.
    if (clazz == QuestShipInventoryItemObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestShipInventoryItemObjectiveData instance = new QuestShipInventoryItemObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Same nine-slot objective read.
    if (clazz == QuestSkillAvailableObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestSkillAvailableObjectiveData instance = new QuestSkillAvailableObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Same nine-slot objective read.
    if (clazz == QuestSuitInventoryItemObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestSuitInventoryItemObjectiveData instance = new QuestSuitInventoryItemObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Same nine-slot objective read.
    if (clazz == QuestSuitObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestSuitObjectiveData instance = new QuestSuitObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Same nine-slot objective read; this is the last of the ten objective branches.
    if (clazz == QuestSuitOrShipInventoryItemObjectiveData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, RecipeSlotData.class, Long.class, Double.class, String.class, Boolean.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      QuestSuitOrShipInventoryItemObjectiveData instance = new QuestSuitOrShipInventoryItemObjectiveData();

      {
        String objectiveKey = (String) data[0];
        instance.objectiveKey = objectiveKey;
      }
      {
        String name = (String) data[1];
        instance.name = name;
      }
      {
        String hint = (String) data[2];
        instance.hint = hint;
      }
      {
        RecipeSlotData fieldFilters = (RecipeSlotData) data[3];
        instance.fieldFilters = fieldFilters;
      }
      {
        Long requiredQuantity = (Long) data[4];
        instance.requiredQuantity = requiredQuantity;
      }
      {
        Double completion = (Double) data[5];
        instance.setCompletion(completion);
      }
      {
        String triggeredTutorial = (String) data[6];
        instance.setTriggeredTutorial(triggeredTutorial);
      }
      {
        Boolean isCentral = (Boolean) data[7];
        instance.isCentral = isCentral;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[8];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(QuestObjectiveTutorialElementData.class);
          list.addAll(Arrays.asList(listData));
          instance.tutorialElements = list;
        }
      }

      return (A) instance;
    }
    // Two positional fields, the flag and the last attempt as Long.
    if (clazz == RatingStatus.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { Boolean.class, Long.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      RatingStatus instance = new RatingStatus();

      {
        Boolean shouldShowRatingDialog = (Boolean) data[0];
        instance.shouldShowRatingDialog = shouldShowRatingDialog;
      }
      {
        Long lastRatingAttempt = (Long) data[1];
        instance.lastRatingAttempt = lastRatingAttempt;
      }

      return (A) instance;
    }
    // Five keyed fields, with location decoded as UPVector and slots as Integer.
    if (clazz == SpawnLocationData.class) {
      // deserialize raw map
      Map<String, Object> dataMap = SerializerFactory.deserialize(serialized, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);

      // construct instance
      SpawnLocationData instance = new SpawnLocationData();

      {
        String name = SerializerFactory.deserialize(dataMap.get("name"), String.class);
        instance.name = name;
      }
      {
        String uid = SerializerFactory.deserialize(dataMap.get("uid"), String.class);
        instance.uid = uid;
      }
      {
        UPVector location = SerializerFactory.deserialize(dataMap.get("location"), UPVector.class);
        instance.location = location;
      }
      {
        String locationName = SerializerFactory.deserialize(dataMap.get("locationName"), String.class);
        instance.locationName = locationName;
      }
      {
        Integer slots = SerializerFactory.deserialize(dataMap.get("slots"), Integer.class);
        instance.slots = slots;
      }

      return (A) instance;
    }
    // Reads seven slots. The two requirement maps are rebuilt separately and passed to their
    // setters only when present.
    if (clazz == StoreOrderData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, Long.class, Long.class, SerializedDataMap.class, SerializedDataMap.class, StoreOrder.StoreOrderState.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      StoreOrderData instance = new StoreOrderData();

      {
        String storeOrderKey = (String) data[0];
        instance.storeOrderKey = storeOrderKey;
      }
      {
        String characterKey = (String) data[1];
        instance.characterKey = characterKey;
      }
      {
        Long maxTransactions = (Long) data[2];
        instance.maxTransactions = maxTransactions;
      }
      {
        Long transactions = (Long) data[3];
        instance.transactions = transactions;
      }
      {
        SerializedDataMap serializedMap = (SerializedDataMap) data[4];
        if (serializedMap != null) {
          Map<String, SerializationWrapper> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
          map.putAll(deserializedMap);
          instance.setWrappedOfferRequirements(map);
        }
      }
      {
        SerializedDataMap serializedMap = (SerializedDataMap) data[5];
        if (serializedMap != null) {
          Map<String, SerializationWrapper> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
          map.putAll(deserializedMap);
          instance.setWrappedPaymentRequirements(map);
        }
      }
      {
        StoreOrder.StoreOrderState storeOrderState = (StoreOrder.StoreOrderState) data[6];
        instance.storeOrderState = storeOrderState;
      }

      return (A) instance;
    }
    // Rebuilds the wrapped order map when slot 0 is present.
    if (clazz == StoreOrderMap.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataMap.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      StoreOrderMap instance = new StoreOrderMap();

      {
        SerializedDataMap serializedMap = (SerializedDataMap) data[0];
        if (serializedMap != null) {
          Map<String, SerializationWrapper> map = new LinkedHashMap<>();
          Map deserializedMap = serializedMap.deserializeData(String.class, SerializationWrapper.class);
          map.putAll(deserializedMap);
          instance.setWrappedStoreOrders(map);
        }
      }

      return (A) instance;
    }
    // The last slot is decoded as a list of RecipeFieldRequirementOptionData and assigned as a new
    // ArrayList.
    if (clazz == StoreOrderRequirementData.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { String.class, String.class, String.class, Long.class, SerializedDataList.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      StoreOrderRequirementData instance = new StoreOrderRequirementData();

      {
        String name = (String) data[0];
        instance.name = name;
      }
      {
        String iconName = (String) data[1];
        instance.iconName = iconName;
      }
      {
        String key = (String) data[2];
        instance.key = key;
      }
      {
        Long quantity = (Long) data[3];
        instance.quantity = quantity;
      }
      {
        SerializedDataList serializedList = (SerializedDataList) data[4];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(RecipeFieldRequirementOptionData.class);
          list.addAll(Arrays.asList(listData));
          instance.fieldFilters = list;
        }
      }

      return (A) instance;
    }
    // Completed stages are rebuilt as a new list of strings, and enabled is passed to its setter.
    if (clazz == TutorialUserInfo.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { SerializedDataList.class, Boolean.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      TutorialUserInfo instance = new TutorialUserInfo();

      {
        SerializedDataList serializedList = (SerializedDataList) data[0];
        if (serializedList != null) {
          List list = new ArrayList<>();
          Object[] listData = serializedList.deserializeConsistentData(String.class);
          list.addAll(Arrays.asList(listData));
          instance.setCompletedStages(list);
        }
      }
      {
        Boolean enabled = (Boolean) data[1];
        instance.setEnabled(enabled);
      }

      return (A) instance;
    }
    // Six positional fields assigned directly, in the order serialize writes them.
    if (clazz == UserInfo.class) {
      // deserialize raw list
      SerializedDataList dataList = SerializerFactory.deserialize(serialized, SerializedDataList.class);

      // deserialize raw data
      Class[] classes = new Class[] { Long.class, Long.class, Long.class, String.class, String.class, Boolean.class };
      Object[] data = dataList.deserializeData(classes);

      // construct instance
      UserInfo instance = new UserInfo();

      {
        Long userId = (Long) data[0];
        instance.userId = userId;
      }
      {
        Long charId = (Long) data[1];
        instance.charId = charId;
      }
      {
        Long gameId = (Long) data[2];
        instance.gameId = gameId;
      }
      {
        String charPublicId = (String) data[3];
        instance.charPublicId = charPublicId;
      }
      {
        String name = (String) data[4];
        instance.name = name;
      }
      {
        Boolean gefTestMode = (Boolean) data[5];
        instance.gefTestMode = gefTestMode;
      }

      return (A) instance;
    }

    // Reached when clazz has no branch here and the input was not already an instance of exactly
    // clazz.
    throw new IllegalArgumentException("Cannot find deserializer for class " + clazz);
  }

}
