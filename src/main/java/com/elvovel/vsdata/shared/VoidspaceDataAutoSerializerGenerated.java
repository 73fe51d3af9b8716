/*
 * Converts a fixed set of game data classes to and from the generic serialized forms built by
 * SerializerFactory, and registers one shared instance as the handler for all of them.
 * initializeSerializer has to run before the factory can route any of these classes here. After
 * that, serialize picks a branch by the object's exact runtime class, and deserialize picks one by
 * the class the caller asks for. Each class uses one of two shapes: a positional list, where every
 * field keeps a fixed slot even when it is null, or a keyed map, where null fields are left out.
 * Nested data objects, lists and maps are handed to the factory's list and map helpers rather than
 * encoded here. For every class, serialize and deserialize must agree on slot order or key names,
 * or a round trip puts values into the wrong fields or fails.
 */
package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.GameObject;
import com.elvovel.gefcommon.shared.elements.RecipeFieldRequirementOperator;
import com.elvovel.gefcommon.shared.elements.UserFieldValueConfigurationType;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializationWrapper;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializedDataMap;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unchecked warnings are silenced because every deserialize branch ends in a cast to A, and
 * several branches copy raw List or Map values into typed fields. Each of those casts is correct
 * only because its branch builds exactly the class it tested for and fills lists with the element
 * class it decoded.
 */
@SuppressWarnings({"ConstantConditions", "unchecked"})
public class VoidspaceDataAutoSerializerGenerated implements VoidspaceDataAutoSerializer {

    // region >> Factory

    @Override
    public void initializeSerializer() {
        // Registration binds this same instance to each class it has branches for. A class that
        // gains a branch below but gets no line here is never routed to this serializer. A class
        // registered here without matching branches falls through to the IllegalArgumentException
        // at the end of serialize or deserialize.
        SerializerFactory.registerSerializer(BookChapterData.class, this);
        SerializerFactory.registerSerializer(BookData.class, this);
        SerializerFactory.registerSerializer(BuildQueueEntry.class, this);
        SerializerFactory.registerSerializer(CategorizedStoreItemData.class, this);
        SerializerFactory.registerSerializer(CategoryData.class, this);
        SerializerFactory.registerSerializer(CategoryItemData.class, this);
        SerializerFactory.registerSerializer(CharacterData.class, this);
        SerializerFactory.registerSerializer(CryptoWalletUserData.class, this);
        SerializerFactory.registerSerializer(CurrencyData.class, this);
        SerializerFactory.registerSerializer(DistributedFieldConfigurationData.class, this);
        SerializerFactory.registerSerializer(GameRatingData.class, this);
        SerializerFactory.registerSerializer(IdeaData.class, this);
        SerializerFactory.registerSerializer(MapMarkerData.class, this);
        SerializerFactory.registerSerializer(MapMarkerGroupData.class, this);
        SerializerFactory.registerSerializer(OrganizationReviewData.class, this);
        SerializerFactory.registerSerializer(OrgListData.class, this);
        // Nested classes are registered under their own Class objects, separately from their outer
        // classes, because both methods below test for OrgListDataItem and OrgMemberDataItem on
        // their own. Those items are also decoded one by one with exactly these classes when their
        // container lists are rebuilt.
        SerializerFactory.registerSerializer(OrgListData.OrgListDataItem.class, this);
        SerializerFactory.registerSerializer(OrgListQuery.class, this);
        SerializerFactory.registerSerializer(OrgMemberData.class, this);
        SerializerFactory.registerSerializer(OrgMemberData.OrgMemberDataItem.class, this);
        SerializerFactory.registerSerializer(PassengerData.class, this);
        SerializerFactory.registerSerializer(ProblemData.class, this);
        SerializerFactory.registerSerializer(RatingClientInfo.class, this);
        SerializerFactory.registerSerializer(RecipeCategoryData.class, this);
        SerializerFactory.registerSerializer(RecipeConstructionData.class, this);
        SerializerFactory.registerSerializer(RecipeConstructionSlotData.class, this);
        SerializerFactory.registerSerializer(RecipeData.class, this);
        SerializerFactory.registerSerializer(RecipeFieldRequirementData.class, this);
        SerializerFactory.registerSerializer(RecipeFieldRequirementOptionData.class, this);
        SerializerFactory.registerSerializer(RecipeSlotData.class, this);
        SerializerFactory.registerSerializer(RecipeSlotOptionData.class, this);
        SerializerFactory.registerSerializer(ServerCell.class, this);
        SerializerFactory.registerSerializer(SkillData.class, this);
        SerializerFactory.registerSerializer(SpawnLocationInfo.class, this);
        SerializerFactory.registerSerializer(SpawnOptionData.class, this);
        SerializerFactory.registerSerializer(UserFieldDistributionConfigurationData.class, this);
        SerializerFactory.registerSerializer(UserFieldUpgradeConfigurationData.class, this);
        SerializerFactory.registerSerializer(UserFieldValueConfigurationData.class, this);
    }
    // endregion

    @Override
    public Object serialize(Object o) {
        // A null object stays null, so callers can pass absent values without checking first. Any
        // non-null object must match one of the exact-class tests below, or it ends in the
        // exception at the bottom.
        if (o == null) return null;
        // Classes are compared with getClass() and ==, so only exact matches count: a subclass or
        // anonymous subclass of a listed type finds no branch. BookChapterData uses the list
        // shape, with name in slot 0 and content in slot 1, and deserialize reads the slots back
        // in that order as two Strings.
        if (o.getClass() == BookChapterData.class) {
            Object[] data = {((BookChapterData) o).name, ((BookChapterData) o).content};
            return SerializerFactory.createSerializedDataList(data);
        }
        if (o.getClass() == BookData.class) {
            // BookData needs an explicit eight-slot array instead of an initializer because four
            // of its slots hold lists that are converted only when non-null. A null list leaves
            // its slot null. Deserialize then sees no SerializedDataList there and keeps whatever
            // the BookData constructor put in that field.
            Object[] data = new Object[8];
            data[0] = ((BookData) o).id;
            data[1] = ((BookData) o).name;
            if (((BookData) o).authors != null) {
                // toArray copies the list into a plain array so that createSerializedDataList
                // receives the element objects themselves. An empty list still goes through
                // createSerializedDataList, unlike a null one, which is how an empty authors list
                // and an absent one stay distinguishable.
                data[2] = SerializerFactory.createSerializedDataList(((BookData) o).authors.toArray());
            }
            // Slots 3 and 4 are stored without conversion. Deserialize expects a BookEditableMode
            // at index 3 and a Boolean at index 4, so these two positions must not move.
            data[3] = ((BookData) o).editableMode;
            data[4] = ((BookData) o).editable;
            if (((BookData) o).listOfChapters != null) {
                // Chapters, ideas and markers follow in slots 5, 6 and 7 as lists of their own
                // data objects. Deserialize decodes them with BookChapterData, IdeaData and
                // MapMarkerData respectively, so swapping any two of these slots would decode
                // elements with the wrong class.
                data[5] = SerializerFactory.createSerializedDataList(((BookData) o).listOfChapters.toArray());
            }
            if (((BookData) o).listOfIdeas != null) {
                data[6] = SerializerFactory.createSerializedDataList(((BookData) o).listOfIdeas.toArray());
            }
            if (((BookData) o).listOfMarkers != null) {
                data[7] = SerializerFactory.createSerializedDataList(((BookData) o).listOfMarkers.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        if (o.getClass() == BuildQueueEntry.class) {
            // BuildQueueEntry uses the keyed map shape. Each non-null field is put under its field
            // name, and each null field is left out entirely, so the map holds anywhere from 0
            // keys (every field null) to 11 keys (every field set). LinkedHashMap keeps the keys
            // in the order they are inserted below.
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((BuildQueueEntry) o).entryId != null) {
                // Long
                data.put("entryId", ((BuildQueueEntry) o).entryId);
            }
            if (((BuildQueueEntry) o).entryName != null) {
                // String
                data.put("entryName", ((BuildQueueEntry) o).entryName);
            }
            if (((BuildQueueEntry) o).entryClass != null) {
                // String
                data.put("entryClass", ((BuildQueueEntry) o).entryClass);
            }
            if (((BuildQueueEntry) o).entryDescription != null) {
                // String
                data.put("entryDescription", ((BuildQueueEntry) o).entryDescription);
            }
            if (((BuildQueueEntry) o).iconSpriteType != null) {
                // String
                data.put("iconSpriteType", ((BuildQueueEntry) o).iconSpriteType);
            }
            // RarityValue and InventionAction values are put into the map as they are. Deserialize
            // asks SerializerFactory for RarityValue and InventionAction under these same two
            // keys, so renaming a key on only one side drops that field after a round trip.
            if (((BuildQueueEntry) o).rarityValue != null) {
                // RarityValue
                data.put("rarityValue", ((BuildQueueEntry) o).rarityValue);
            }
            if (((BuildQueueEntry) o).action != null) {
                // InventionAction
                data.put("action", ((BuildQueueEntry) o).action);
            }
            if (((BuildQueueEntry) o).repeats != null) {
                // Integer
                data.put("repeats", ((BuildQueueEntry) o).repeats);
            }
            if (((BuildQueueEntry) o).inventionObjectUid != null) {
                // String
                data.put("inventionObjectUid", ((BuildQueueEntry) o).inventionObjectUid);
            }
            if (((BuildQueueEntry) o).referenceId != null) {
                // Long
                data.put("referenceId", ((BuildQueueEntry) o).referenceId);
            }
            // constructionData holds a RecipeConstructionData, another class handled in this file,
            // and it is stored unconverted. Deserialize rebuilds it by requesting
            // RecipeConstructionData for the constructionData key.
            if (((BuildQueueEntry) o).constructionData != null) {
                // RecipeConstructionData
                data.put("constructionData", ((BuildQueueEntry) o).constructionData);
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        if (o.getClass() == CategorizedStoreItemData.class) {
            // CategorizedStoreItemData is positional with eight slots. Slot 5 holds the price as a
            // CurrencyData object, which deserialize requests as CurrencyData, and slot 7 holds
            // sellAmount, which is read back as Integer. The first five slots are all Strings, so
            // reordering this initializer without changing the classes array would swap values
            // such as id and name with no error.
            Object[] data = {((CategorizedStoreItemData) o).id, ((CategorizedStoreItemData) o).name,
                    ((CategorizedStoreItemData) o).description, ((CategorizedStoreItemData) o).parentCategoryId,
                    ((CategorizedStoreItemData) o).sellItemId, ((CategorizedStoreItemData) o).price,
                    ((CategorizedStoreItemData) o).sellerNickname, ((CategorizedStoreItemData) o).sellAmount};
            return SerializerFactory.createSerializedDataList(data);
        }
        // CategoryData stores its subcategories in slot 2. Those subcategories are CategoryData
        // themselves, so the structure is recursive: each child is again a three-slot list of id,
        // name and an optional child list.
        if (o.getClass() == CategoryData.class) {
            Object[] data = new Object[3];
            data[0] = ((CategoryData) o).id;
            data[1] = ((CategoryData) o).name;
            if (((CategoryData) o).listOfSubcategories != null) {
                data[2] = SerializerFactory.createSerializedDataList(((CategoryData) o).listOfSubcategories.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        // The slot order is id, icon, name, description, parentCategoryId, with icon before name,
        // unlike MapMarkerData. Deserialize reads all five back as Strings in this same order.
        if (o.getClass() == CategoryItemData.class) {
            Object[] data = {((CategoryItemData) o).id, ((CategoryItemData) o).icon, ((CategoryItemData) o).name,
                    ((CategoryItemData) o).description, ((CategoryItemData) o).parentCategoryId};
            return SerializerFactory.createSerializedDataList(data);
        }
        // CharacterData has three slots: id, characterName, nickname. The same class is used for
        // the elements of SpawnLocationInfo.characters, so changing its slot layout also changes
        // how those lists decode.
        if (o.getClass() == CharacterData.class) {
            Object[] data = {((CharacterData) o).id, ((CharacterData) o).characterName, ((CharacterData) o).nickname};
            return SerializerFactory.createSerializedDataList(data);
        }
        // CryptoWalletUserData has seven slots. The balance travels twice, as balanceDbl (Double,
        // slot 3) and as balanceStr (String, slot 4). Each is restored on its own, so nothing in
        // this class keeps the two in agreement.
        if (o.getClass() == CryptoWalletUserData.class) {
            Object[] data = {((CryptoWalletUserData) o).walletName, ((CryptoWalletUserData) o).currency,
                    ((CryptoWalletUserData) o).address, ((CryptoWalletUserData) o).balanceDbl,
                    ((CryptoWalletUserData) o).balanceStr, ((CryptoWalletUserData) o).verified,
                    ((CryptoWalletUserData) o).verifierAmount};
            return SerializerFactory.createSerializedDataList(data);
        }
        // CurrencyData has three slots, with amount at index 2 read back as Long. This is the same
        // class nested as the price of CategorizedStoreItemData.
        if (o.getClass() == CurrencyData.class) {
            Object[] data = {((CurrencyData) o).name, ((CurrencyData) o).icon, ((CurrencyData) o).amount};
            return SerializerFactory.createSerializedDataList(data);
        }
        // DistributedFieldConfigurationData is read through its getters but restored by assigning
        // the fields directly. Whatever a getter returns is what gets written under the key, and
        // on the way back it lands in the field, not in the getter's logic.
        if (o.getClass() == DistributedFieldConfigurationData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((DistributedFieldConfigurationData) o).getFieldName() != null) {
                // String
                data.put("fieldName", ((DistributedFieldConfigurationData) o).getFieldName());
            }
            if (((DistributedFieldConfigurationData) o).getDisplayName() != null) {
                // String
                data.put("displayName", ((DistributedFieldConfigurationData) o).getDisplayName());
            }
            if (((DistributedFieldConfigurationData) o).getDescription() != null) {
                // String
                data.put("description", ((DistributedFieldConfigurationData) o).getDescription());
            }
            if (((DistributedFieldConfigurationData) o).getIcon() != null) {
                // String
                data.put("icon", ((DistributedFieldConfigurationData) o).getIcon());
            }
            // The four min/max Doubles and maxPoints are each written on their own. Nothing here
            // checks that baseMinValue is at most baseMaxValue or that any value fits within
            // maxPoints, so such rules must be enforced elsewhere.
            if (((DistributedFieldConfigurationData) o).getMaxPoints() != null) {
                // Double
                data.put("maxPoints", ((DistributedFieldConfigurationData) o).getMaxPoints());
            }
            if (((DistributedFieldConfigurationData) o).getBaseMinValue() != null) {
                // Double
                data.put("baseMinValue", ((DistributedFieldConfigurationData) o).getBaseMinValue());
            }
            if (((DistributedFieldConfigurationData) o).getBaseMaxValue() != null) {
                // Double
                data.put("baseMaxValue", ((DistributedFieldConfigurationData) o).getBaseMaxValue());
            }
            if (((DistributedFieldConfigurationData) o).getMultiplierMinValue() != null) {
                // Double
                data.put("multiplierMinValue", ((DistributedFieldConfigurationData) o).getMultiplierMinValue());
            }
            if (((DistributedFieldConfigurationData) o).getMultiplierMaxValue() != null) {
                // Double
                data.put("multiplierMaxValue", ((DistributedFieldConfigurationData) o).getMultiplierMaxValue());
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // GameRatingData has two slots: rating, read back as Integer, and neverShowAgain, read
        // back as Boolean.
        if (o.getClass() == GameRatingData.class) {
            Object[] data = {((GameRatingData) o).rating, ((GameRatingData) o).neverShowAgain};
            return SerializerFactory.createSerializedDataList(data);
        }
        // IdeaData mixes getters, for id through parentCategoryId, with direct field reads for
        // gameObject, designOnly and createdAt. Deserialize assigns all ten fields directly, under
        // the same keys.
        if (o.getClass() == IdeaData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((IdeaData) o).getId() != null) {
                // Long
                data.put("id", ((IdeaData) o).getId());
            }
            if (((IdeaData) o).getName() != null) {
                // String
                data.put("name", ((IdeaData) o).getName());
            }
            if (((IdeaData) o).getDescription() != null) {
                // String
                data.put("description", ((IdeaData) o).getDescription());
            }
            if (((IdeaData) o).getIcon() != null) {
                // String
                data.put("icon", ((IdeaData) o).getIcon());
            }
            if (((IdeaData) o).getBaseTimeToRunSecs() != null) {
                // Long
                data.put("baseTimeToRunSecs", ((IdeaData) o).getBaseTimeToRunSecs());
            }
            if (((IdeaData) o).getSkillType() != null) {
                // VoidspaceSkillType
                data.put("skillType", ((IdeaData) o).getSkillType());
            }
            if (((IdeaData) o).getParentCategoryId() != null) {
                // Long
                data.put("parentCategoryId", ((IdeaData) o).getParentCategoryId());
            }
            // gameObject is stored as a UPGameObject and is requested back as UPGameObject, so its
            // own encoding is whatever SerializerFactory uses for that type.
            if (((IdeaData) o).gameObject != null) {
                // UPGameObject
                data.put("gameObject", ((IdeaData) o).gameObject);
            }
            if (((IdeaData) o).designOnly != null) {
                // Boolean
                data.put("designOnly", ((IdeaData) o).designOnly);
            }
            if (((IdeaData) o).createdAt != null) {
                // Long
                data.put("createdAt", ((IdeaData) o).createdAt);
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // MapMarkerData has four slots, id, name, icon, description, all read back as Strings. It
        // is also the element class of BookData.listOfMarkers and MapMarkerGroupData.markers.
        if (o.getClass() == MapMarkerData.class) {
            Object[] data = {((MapMarkerData) o).id, ((MapMarkerData) o).name, ((MapMarkerData) o).icon,
                    ((MapMarkerData) o).description};
            return SerializerFactory.createSerializedDataList(data);
        }
        // MapMarkerGroupData follows the same three-slot pattern as CategoryData: id, name, then
        // an optional list. Here the list elements are MapMarkerData, not groups.
        if (o.getClass() == MapMarkerGroupData.class) {
            Object[] data = new Object[3];
            data[0] = ((MapMarkerGroupData) o).id;
            data[1] = ((MapMarkerGroupData) o).name;
            if (((MapMarkerGroupData) o).markers != null) {
                data[2] = SerializerFactory.createSerializedDataList(((MapMarkerGroupData) o).markers.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        // OrganizationReviewData has four slots. id is written unconverted and requested back as
        // Object, so after a round trip its runtime type is whatever the list decoder yields for
        // an Object slot. rating is read back as Float.
        if (o.getClass() == OrganizationReviewData.class) {
            Object[] data = {((OrganizationReviewData) o).id, ((OrganizationReviewData) o).name,
                    ((OrganizationReviewData) o).review, ((OrganizationReviewData) o).rating};
            return SerializerFactory.createSerializedDataList(data);
        }
        // OrgListData has only one key, items. When items is null the map is empty, and
        // deserialize then leaves items as the OrgListData constructor set it.
        if (o.getClass() == OrgListData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((OrgListData) o).items != null) {
                // List<OrgListDataItem>
                data.put("items", SerializerFactory.createSerializedDataList(((OrgListData) o).items.toArray()));
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // OrgListDataItem reads index and member directly from fields and the rest through
        // getters. The admin flag comes from isAdmin(), which returns a nullable Boolean, so a
        // null flag is left out like any other null field.
        if (o.getClass() == OrgListData.OrgListDataItem.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((OrgListData.OrgListDataItem) o).index != null) {
                // Integer
                data.put("index", ((OrgListData.OrgListDataItem) o).index);
            }
            if (((OrgListData.OrgListDataItem) o).getName() != null) {
                // String
                data.put("name", ((OrgListData.OrgListDataItem) o).getName());
            }
            if (((OrgListData.OrgListDataItem) o).getOrgID() != null) {
                // Long
                data.put("orgID", ((OrgListData.OrgListDataItem) o).getOrgID());
            }
            if (((OrgListData.OrgListDataItem) o).getTag() != null) {
                // String
                data.put("tag", ((OrgListData.OrgListDataItem) o).getTag());
            }
            if (((OrgListData.OrgListDataItem) o).member != null) {
                // Boolean
                data.put("member", ((OrgListData.OrgListDataItem) o).member);
            }
            // The key is admin, not isAdmin. Deserialize reads this same key into result.admin, so
            // both sides must change together if the key is renamed.
            if (((OrgListData.OrgListDataItem) o).isAdmin() != null) {
                // Boolean
                data.put("admin", ((OrgListData.OrgListDataItem) o).isAdmin());
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // OrgListQuery carries a free-text query and an OrgQueryMembershipType. Either one can be
        // absent: an unset field simply has no key in the map.
        if (o.getClass() == OrgListQuery.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((OrgListQuery) o).query != null) {
                // String
                data.put("query", ((OrgListQuery) o).query);
            }
            if (((OrgListQuery) o).membershipType != null) {
                // OrgQueryMembershipType
                data.put("membershipType", ((OrgListQuery) o).membershipType);
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // OrgMemberData is map-shaped, but its OrgMemberDataItem elements use the list shape. One
        // payload therefore nests positional entries inside a keyed container.
        if (o.getClass() == OrgMemberData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((OrgMemberData) o).items != null) {
                // List<OrgMemberDataItem>
                data.put("items", SerializerFactory.createSerializedDataList(((OrgMemberData) o).items.toArray()));
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // OrgMemberDataItem has seven slots: index, name, memberID, isAdmin, isMod, position,
        // joinDate. isAdmin and isMod are both Booleans at adjacent slots 3 and 4, so swapping
        // them would go unnoticed by the decoder.
        if (o.getClass() == OrgMemberData.OrgMemberDataItem.class) {
            Object[] data = {((OrgMemberData.OrgMemberDataItem) o).index, ((OrgMemberData.OrgMemberDataItem) o).name,
                    ((OrgMemberData.OrgMemberDataItem) o).memberID, ((OrgMemberData.OrgMemberDataItem) o).isAdmin,
                    ((OrgMemberData.OrgMemberDataItem) o).isMod, ((OrgMemberData.OrgMemberDataItem) o).position,
                    ((OrgMemberData.OrgMemberDataItem) o).joinDate};
            return SerializerFactory.createSerializedDataList(data);
        }
        // PassengerData shares its first three slots with CharacterData and adds icon as slot 3.
        // The two remain separate branches, and each decodes only into its own class.
        if (o.getClass() == PassengerData.class) {
            Object[] data = {((PassengerData) o).id, ((PassengerData) o).characterName, ((PassengerData) o).nickname,
                    ((PassengerData) o).icon};
            return SerializerFactory.createSerializedDataList(data);
        }
        // ProblemData puts metadata in slot 1 as a JSONObject, unconverted. Deserialize requests
        // JSONObject at that index.
        if (o.getClass() == ProblemData.class) {
            Object[] data = {((ProblemData) o).text, ((ProblemData) o).metadata};
            return SerializerFactory.createSerializedDataList(data);
        }
        // RatingClientInfo has three slots: platform, displayStoreName, canRate. The first two are
        // Strings and the last is a Boolean.
        if (o.getClass() == RatingClientInfo.class) {
            Object[] data = {((RatingClientInfo) o).platform, ((RatingClientInfo) o).displayStoreName,
                    ((RatingClientInfo) o).canRate};
            return SerializerFactory.createSerializedDataList(data);
        }
        // RecipeCategoryData is one level of a recipe tree: RecipeData holds categories, each
        // category holds RecipeSlotData, each slot holds RecipeSlotOptionData, and each option
        // holds RecipeFieldRequirementData. All of these levels use the keyed map shape.
        if (o.getClass() == RecipeCategoryData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((RecipeCategoryData) o).getName() != null) {
                // String
                data.put("name", ((RecipeCategoryData) o).getName());
            }
            if (((RecipeCategoryData) o).required != null) {
                // Boolean
                data.put("required", ((RecipeCategoryData) o).required);
            }
            if (((RecipeCategoryData) o).getSlots() != null) {
                // List<RecipeSlotData>
                data.put("slots", SerializerFactory.createSerializedDataList(((RecipeCategoryData) o).getSlots().toArray()));
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // RecipeConstructionData wraps list fields with createSerializedDataList and map fields
        // with createSerializedDataMap. Deserialize mirrors this by requesting a
        // SerializedDataList or a SerializedDataMap for each of those keys.
        if (o.getClass() == RecipeConstructionData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((RecipeConstructionData) o).getSlotData() != null) {
                // List<RecipeConstructionSlotData>
                data.put("slotData", SerializerFactory.createSerializedDataList(((RecipeConstructionData) o).getSlotData().toArray()));
            }
            // The String-to-String map is handed over whole. Deserialize decodes it with String
            // keys and String values into a fresh LinkedHashMap.
            if (((RecipeConstructionData) o).getUserFieldValues() != null) {
                // Map<String, String>
                data.put("userFieldValues", SerializerFactory.createSerializedDataMap(((RecipeConstructionData) o).getUserFieldValues()));
            }
            // The distribution map is decoded with Double values. A value stored under
            // userFieldDistributions therefore has to be something the factory can decode as
            // Double.
            if (((RecipeConstructionData) o).getUserFieldDistributions() != null) {
                // Map<String, Double>
                data.put("userFieldDistributions", SerializerFactory.createSerializedDataMap(((RecipeConstructionData) o).getUserFieldDistributions()));
            }
            if (((RecipeConstructionData) o).getImprovementSkillId() != null) {
                // Long
                data.put("improvementSkillId", ((RecipeConstructionData) o).getImprovementSkillId());
            }
            // fieldsToUpgrade is a list of field names. It is rebuilt as a new ArrayList of
            // Strings in the same element order.
            if (((RecipeConstructionData) o).getFieldsToUpgrade() != null) {
                // List<String>
                data.put("fieldsToUpgrade", SerializerFactory.createSerializedDataList(((RecipeConstructionData) o).getFieldsToUpgrade().toArray()));
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // RecipeConstructionSlotData carries both objectUid and object. They are written and
        // restored independently, so nothing here checks that they refer to the same thing.
        if (o.getClass() == RecipeConstructionSlotData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((RecipeConstructionSlotData) o).getSlotId() != null) {
                // String
                data.put("slotId", ((RecipeConstructionSlotData) o).getSlotId());
            }
            if (((RecipeConstructionSlotData) o).objectUid != null) {
                // String
                data.put("objectUid", ((RecipeConstructionSlotData) o).objectUid);
            }
            // object is requested back as GameObject from the shared elements package, under the
            // object key.
            if (((RecipeConstructionSlotData) o).getObject() != null) {
                // GameObject
                data.put("object", ((RecipeConstructionSlotData) o).getObject());
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // RecipeData is the root of the recipe tree. Besides name and description it holds four
        // lists: categories and three kinds of user field configuration, each decoded with its own
        // element class.
        if (o.getClass() == RecipeData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((RecipeData) o).getName() != null) {
                // String
                data.put("name", ((RecipeData) o).getName());
            }
            if (((RecipeData) o).getDescription() != null) {
                // String
                data.put("description", ((RecipeData) o).getDescription());
            }
            if (((RecipeData) o).getCategories() != null) {
                // List<RecipeCategoryData>
                data.put("categories", SerializerFactory.createSerializedDataList(((RecipeData) o).getCategories().toArray()));
            }
            if (((RecipeData) o).getUserFieldValueConfigurations() != null) {
                // List<UserFieldValueConfigurationData>
                data.put("userFieldValueConfigurations", SerializerFactory.createSerializedDataList(((RecipeData) o).getUserFieldValueConfigurations().toArray()));
            }
            if (((RecipeData) o).getUserFieldDistributionConfigurations() != null) {
                // List<UserFieldDistributionConfigurationData>
                data.put("userFieldDistributionConfigurations", SerializerFactory.createSerializedDataList(((RecipeData) o).getUserFieldDistributionConfigurations().toArray()));
            }
            if (((RecipeData) o).getUserFieldUpgradeConfigurations() != null) {
                // List<UserFieldUpgradeConfigurationData>
                data.put("userFieldUpgradeConfigurations", SerializerFactory.createSerializedDataList(((RecipeData) o).getUserFieldUpgradeConfigurations().toArray()));
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // RecipeFieldRequirementData holds only fieldOptions, so a null list produces an empty
        // map.
        if (o.getClass() == RecipeFieldRequirementData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((RecipeFieldRequirementData) o).getFieldOptions() != null) {
                // List<RecipeFieldRequirementOptionData>
                data.put("fieldOptions", SerializerFactory.createSerializedDataList(((RecipeFieldRequirementData) o).getFieldOptions().toArray()));
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // RecipeFieldRequirementOptionData pairs an aspect and a field with a
        // RecipeFieldRequirementOperator and a comparison value.
        if (o.getClass() == RecipeFieldRequirementOptionData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((RecipeFieldRequirementOptionData) o).getAspect() != null) {
                // String
                data.put("aspect", ((RecipeFieldRequirementOptionData) o).getAspect());
            }
            if (((RecipeFieldRequirementOptionData) o).getField() != null) {
                // String
                data.put("field", ((RecipeFieldRequirementOptionData) o).getField());
            }
            if (((RecipeFieldRequirementOptionData) o).getOperator() != null) {
                // RecipeFieldRequirementOperator
                data.put("operator", ((RecipeFieldRequirementOptionData) o).getOperator());
            }
            // internalValue is read straight from the field, not through a getter, and is
            // requested back as SerializationWrapper. Whatever it wraps is restored only through
            // that wrapper type.
            if (((RecipeFieldRequirementOptionData) o).internalValue != null) {
                // SerializationWrapper
                data.put("internalValue", ((RecipeFieldRequirementOptionData) o).internalValue);
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // RecipeSlotData identifies its slot by slotId. RecipeConstructionSlotData uses the same
        // slotId key name for its own field.
        if (o.getClass() == RecipeSlotData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((RecipeSlotData) o).getSlotId() != null) {
                // String
                data.put("slotId", ((RecipeSlotData) o).getSlotId());
            }
            if (((RecipeSlotData) o).getName() != null) {
                // String
                data.put("name", ((RecipeSlotData) o).getName());
            }
            if (((RecipeSlotData) o).getDescription() != null) {
                // String
                data.put("description", ((RecipeSlotData) o).getDescription());
            }
            if (((RecipeSlotData) o).getOptions() != null) {
                // List<RecipeSlotOptionData>
                data.put("options", SerializerFactory.createSerializedDataList(((RecipeSlotData) o).getOptions().toArray()));
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // RecipeSlotOptionData reads requiredQuantity from the field and everything else through
        // getters. On the way back, deserialize sets its two list fields through setters instead
        // of assigning them directly.
        if (o.getClass() == RecipeSlotOptionData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((RecipeSlotOptionData) o).getName() != null) {
                // String
                data.put("name", ((RecipeSlotOptionData) o).getName());
            }
            if (((RecipeSlotOptionData) o).requiredQuantity != null) {
                // Integer
                data.put("requiredQuantity", ((RecipeSlotOptionData) o).requiredQuantity);
            }
            if (((RecipeSlotOptionData) o).getRequiredAspects() != null) {
                // List<String>
                data.put("requiredAspects", SerializerFactory.createSerializedDataList(((RecipeSlotOptionData) o).getRequiredAspects().toArray()));
            }
            if (((RecipeSlotOptionData) o).getFieldRequirements() != null) {
                // List<RecipeFieldRequirementData>
                data.put("fieldRequirements", SerializerFactory.createSerializedDataList(((RecipeSlotOptionData) o).getFieldRequirements().toArray()));
            }
            // toolUsageTimeFraction is a Float and is requested back as Float.class. The name
            // suggests a fraction, but no range is enforced here.
            if (((RecipeSlotOptionData) o).getToolUsageTimeFraction() != null) {
                // Float
                data.put("toolUsageTimeFraction", ((RecipeSlotOptionData) o).getToolUsageTimeFraction());
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // ServerCell has two slots, cellX and cellY, both read back as Long.
        if (o.getClass() == ServerCell.class) {
            Object[] data = {((ServerCell) o).cellX, ((ServerCell) o).cellY};
            return SerializerFactory.createSerializedDataList(data);
        }
        // SkillData has ten slots, all filled from getters, while deserialize assigns the matching
        // fields directly. Index 7 holds the UPGameObject and index 8 the VoidspaceSkillType, and
        // both must keep those positions for the classes array to match.
        if (o.getClass() == SkillData.class) {
            Object[] data = {((SkillData) o).getId(), ((SkillData) o).getIdeaId(), ((SkillData) o).getName(),
                    ((SkillData) o).getDescription(), ((SkillData) o).getIcon(),
                    ((SkillData) o).getBaseTimeToRunSecs(), ((SkillData) o).getBaseSuccessRate(),
                    ((SkillData) o).getGameObject(), ((SkillData) o).getSkillType(),
                    ((SkillData) o).getParentCategoryId()};
            return SerializerFactory.createSerializedDataList(data);
        }
        // SpawnLocationInfo puts organisations in slot 3 as a whole OrgListData object, which
        // deserialize requests as OrgListData. characters in slot 4 is instead converted to a list
        // first, which is why only that slot is checked for null.
        if (o.getClass() == SpawnLocationInfo.class) {
            Object[] data = new Object[5];
            data[0] = ((SpawnLocationInfo) o).claimedByCurrentChar;
            data[1] = ((SpawnLocationInfo) o).numSlots;
            data[2] = ((SpawnLocationInfo) o).numUsedSlots;
            data[3] = ((SpawnLocationInfo) o).organisations;
            if (((SpawnLocationInfo) o).characters != null) {
                data[4] = SerializerFactory.createSerializedDataList(((SpawnLocationInfo) o).characters.toArray());
            }
            return SerializerFactory.createSerializedDataList(data);
        }
        // SpawnOptionData carries its spawnParams as an unconverted JSONObject under the
        // spawnParams key. Deserialize requests JSONObject for that key.
        if (o.getClass() == SpawnOptionData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((SpawnOptionData) o).spawnType != null) {
                // String
                data.put("spawnType", ((SpawnOptionData) o).spawnType);
            }
            if (((SpawnOptionData) o).name != null) {
                // String
                data.put("name", ((SpawnOptionData) o).name);
            }
            if (((SpawnOptionData) o).description != null) {
                // String
                data.put("description", ((SpawnOptionData) o).description);
            }
            if (((SpawnOptionData) o).iconKey != null) {
                // String
                data.put("iconKey", ((SpawnOptionData) o).iconKey);
            }
            if (((SpawnOptionData) o).spawnParams != null) {
                // JSONObject
                data.put("spawnParams", ((SpawnOptionData) o).spawnParams);
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // UserFieldDistributionConfigurationData holds a totalPoints budget and a list of
        // DistributedFieldConfigurationData. The two are stored independently, so nothing here
        // checks that the per-field maxPoints values fit within totalPoints.
        if (o.getClass() == UserFieldDistributionConfigurationData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((UserFieldDistributionConfigurationData) o).getName() != null) {
                // String
                data.put("name", ((UserFieldDistributionConfigurationData) o).getName());
            }
            if (((UserFieldDistributionConfigurationData) o).getTotalPoints() != null) {
                // Double
                data.put("totalPoints", ((UserFieldDistributionConfigurationData) o).getTotalPoints());
            }
            if (((UserFieldDistributionConfigurationData) o).getFieldConfigurations() != null) {
                // List<DistributedFieldConfigurationData>
                data.put("fieldConfigurations", SerializerFactory.createSerializedDataList(((UserFieldDistributionConfigurationData) o).getFieldConfigurations().toArray()));
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // Here rarityValue is a Double. BuildQueueEntry uses the same key name for a RarityValue
        // object, so the key alone does not tell the type; the class of the enclosing object does.
        if (o.getClass() == UserFieldUpgradeConfigurationData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((UserFieldUpgradeConfigurationData) o).getFieldName() != null) {
                // String
                data.put("fieldName", ((UserFieldUpgradeConfigurationData) o).getFieldName());
            }
            if (((UserFieldUpgradeConfigurationData) o).getName() != null) {
                // String
                data.put("name", ((UserFieldUpgradeConfigurationData) o).getName());
            }
            if (((UserFieldUpgradeConfigurationData) o).getRarityValue() != null) {
                // Double
                data.put("rarityValue", ((UserFieldUpgradeConfigurationData) o).getRarityValue());
            }
            if (((UserFieldUpgradeConfigurationData) o).getRarity() != null) {
                // String
                data.put("rarity", ((UserFieldUpgradeConfigurationData) o).getRarity());
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // UserFieldValueConfigurationData reads required through isRequired(), which returns a
        // nullable Boolean, so an unset flag is omitted rather than written as false.
        if (o.getClass() == UserFieldValueConfigurationData.class) {
            LinkedHashMap<String, Object> data = new LinkedHashMap<>();
            if (((UserFieldValueConfigurationData) o).getDescription() != null) {
                // String
                data.put("description", ((UserFieldValueConfigurationData) o).getDescription());
            }
            if (((UserFieldValueConfigurationData) o).getType() != null) {
                // UserFieldValueConfigurationType
                data.put("type", ((UserFieldValueConfigurationData) o).getType());
            }
            if (((UserFieldValueConfigurationData) o).getTypeConfiguration() != null) {
                // String
                data.put("typeConfiguration", ((UserFieldValueConfigurationData) o).getTypeConfiguration());
            }
            if (((UserFieldValueConfigurationData) o).getTargetFieldName() != null) {
                // String
                data.put("targetFieldName", ((UserFieldValueConfigurationData) o).getTargetFieldName());
            }
            // minLength and maxLength are written independently. No check here ensures that
            // minLength is at most maxLength.
            if (((UserFieldValueConfigurationData) o).getMinLength() != null) {
                // Integer
                data.put("minLength", ((UserFieldValueConfigurationData) o).getMinLength());
            }
            if (((UserFieldValueConfigurationData) o).getMaxLength() != null) {
                // Integer
                data.put("maxLength", ((UserFieldValueConfigurationData) o).getMaxLength());
            }
            if (((UserFieldValueConfigurationData) o).isRequired() != null) {
                // Boolean
                data.put("required", ((UserFieldValueConfigurationData) o).isRequired());
            }
            if (((UserFieldValueConfigurationData) o).getFormattingErrorMessage() != null) {
                // String
                data.put("formattingErrorMessage", ((UserFieldValueConfigurationData) o).getFormattingErrorMessage());
            }
            return SerializerFactory.createSerializedDataMap(data);
        }
        // This exception is reached for any class without a branch above, including subclasses of
        // listed types, because of the exact-class tests. The message names the runtime class.
        throw new IllegalArgumentException("Cannot find serializer for class "+o.getClass());
    }

    @Override
    public <A> A deserialize(Object o, Class<A> desiredClass) {
        // A null input decodes to null whatever class is requested, before any branch is tried.
        if (o == null) return null;
        // An input that already is the requested class comes back as the same instance, not a
        // copy. A caller that changes the result therefore changes the object it passed in.
        if (o.getClass() == desiredClass) return (A) o;

        // Branches are chosen by desiredClass, not by the input's class. For list-shaped classes
        // the input is first requested from SerializerFactory as a SerializedDataList, and
        // deserializeData converts each slot with the class at the same index of the classes
        // array.
        if (desiredClass == BookChapterData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {String.class, String.class};
            Object[] data = dataList.deserializeData(classes);
            BookChapterData result = new BookChapterData();
            result.name = (String) data[0];
            result.content = (String) data[1];
            return (A) result;
        }
        if (desiredClass == BookData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // This classes array mirrors the eight slots written by serialize. The list slots 2,
            // 5, 6 and 7 are requested as SerializedDataList so their elements can be decoded
            // below with the right element class. For example, a book whose listOfIdeas was null
            // arrives with null at index 6, and that branch is skipped.
            Class[] classes = {Long.class, String.class, SerializedDataList.class, BookEditableMode.class,
                    Boolean.class, SerializedDataList.class, SerializedDataList.class, SerializedDataList.class};
            Object[] data = dataList.deserializeData(classes);
            BookData result = new BookData();
            result.id = (Long) data[0];
            result.name = (String) data[1];
            SerializedDataList seria_authors = (SerializedDataList) data[2];
            if (seria_authors != null) {
                // authors is replaced with a new ArrayList only when slot 2 is present. When it is
                // absent, the field keeps whatever new BookData() set.
                result.authors = new ArrayList<>();
                // deserializeConsistentData decodes every element with the same class, here
                // String, and returns an Object array. Arrays.asList wraps that array and addAll
                // copies it into the mutable list, so later additions to authors work.
                final Object[] arr_authors = seria_authors.deserializeConsistentData(String.class);
                result.authors.addAll((List) Arrays.asList(arr_authors));
            }
            // Each slot index is read independently, so the order of these assignments does not
            // matter. What matters is that the indexes agree with the order serialize wrote.
            result.editableMode = (BookEditableMode) data[3];
            result.editable = (Boolean) data[4];
            SerializedDataList serialistOfChapters = (SerializedDataList) data[5];
            if (serialistOfChapters != null) {
                // Unlike the other lists, listOfChapters is cleared and refilled rather than
                // replaced. This relies on new BookData() leaving the field non-null, and it keeps
                // the list instance the constructor created.
                final Object[] arr_listOfChapters = serialistOfChapters.deserializeConsistentData(BookChapterData.class);
                result.listOfChapters.clear();
                result.listOfChapters.addAll((List) Arrays.asList(arr_listOfChapters));
            }
            SerializedDataList seria_listOfIdeas = (SerializedDataList) data[6];
            if (seria_listOfIdeas != null) {
                result.listOfIdeas = new ArrayList<>();
                final Object[] arr_listOfIdeas = seria_listOfIdeas.deserializeConsistentData(IdeaData.class);
                result.listOfIdeas.addAll((List) Arrays.asList(arr_listOfIdeas));
            }
            SerializedDataList seria_listOfMarkers = (SerializedDataList) data[7];
            if (seria_listOfMarkers != null) {
                result.listOfMarkers = new ArrayList<>();
                final Object[] arr_listOfMarkers = seria_listOfMarkers.deserializeConsistentData(MapMarkerData.class);
                result.listOfMarkers.addAll((List) Arrays.asList(arr_listOfMarkers));
            }
            return (A) result;
        }
        if (desiredClass == BuildQueueEntry.class) {
            // Map-shaped classes turn the input into a String-keyed map with
            // deserializeDataChecked, then fetch each field by the key serialize used. A key that
            // was left out because its field was null gives null from data.get. Keys in the input
            // that are not listed here are never read.
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            BuildQueueEntry result = new BuildQueueEntry();
            // Each value is converted separately through SerializerFactory with the field's own
            // type. Nested objects such as constructionData are decoded by whatever the factory
            // uses for RecipeConstructionData.
            result.entryId = SerializerFactory.deserialize(data.get("entryId"), Long.class);
            result.entryName = SerializerFactory.deserialize(data.get("entryName"), String.class);
            result.entryClass = SerializerFactory.deserialize(data.get("entryClass"), String.class);
            result.entryDescription = SerializerFactory.deserialize(data.get("entryDescription"), String.class);
            result.iconSpriteType = SerializerFactory.deserialize(data.get("iconSpriteType"), String.class);
            result.rarityValue = SerializerFactory.deserialize(data.get("rarityValue"), RarityValue.class);
            result.action = SerializerFactory.deserialize(data.get("action"), InventionAction.class);
            result.repeats = SerializerFactory.deserialize(data.get("repeats"), Integer.class);
            result.inventionObjectUid = SerializerFactory.deserialize(data.get("inventionObjectUid"), String.class);
            result.referenceId = SerializerFactory.deserialize(data.get("referenceId"), Long.class);
            result.constructionData = SerializerFactory.deserialize(data.get("constructionData"), RecipeConstructionData.class);
            return (A) result;
        }
        if (desiredClass == CategorizedStoreItemData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // Index 5 requests a CurrencyData, matching the price object serialize placed there,
            // and index 7 requests an Integer for sellAmount. The other six slots are Strings, so
            // only this array, not the types, guards their order.
            Class[] classes = {String.class, String.class, String.class, String.class, String.class, CurrencyData.class,
                    String.class, Integer.class};
            Object[] data = dataList.deserializeData(classes);
            CategorizedStoreItemData result = new CategorizedStoreItemData();
            result.id = (String) data[0];
            result.name = (String) data[1];
            result.description = (String) data[2];
            result.parentCategoryId = (String) data[3];
            result.sellItemId = (String) data[4];
            result.price = (CurrencyData) data[5];
            result.sellerNickname = (String) data[6];
            result.sellAmount = (Integer) data[7];
            return (A) result;
        }
        if (desiredClass == CategoryData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {String.class, String.class, SerializedDataList.class};
            Object[] data = dataList.deserializeData(classes);
            CategoryData result = new CategoryData();
            result.id = (String) data[0];
            result.name = (String) data[1];
            // Subcategories are decoded element by element, each requested as CategoryData, the
            // class this branch builds. Every level of a nested category tree is rebuilt this same
            // way.
            SerializedDataList serialistOfSubcategories = (SerializedDataList) data[2];
            if (serialistOfSubcategories != null) {
                result.listOfSubcategories = new ArrayList<>();
                final Object[] arr_listOfSubcategories = serialistOfSubcategories.deserializeConsistentData(CategoryData.class);
                result.listOfSubcategories.addAll((List) Arrays.asList(arr_listOfSubcategories));
            }
            return (A) result;
        }
        if (desiredClass == CategoryItemData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {String.class, String.class, String.class, String.class, String.class};
            Object[] data = dataList.deserializeData(classes);
            CategoryItemData result = new CategoryItemData();
            result.id = (String) data[0];
            result.icon = (String) data[1];
            result.name = (String) data[2];
            result.description = (String) data[3];
            result.parentCategoryId = (String) data[4];
            return (A) result;
        }
        if (desiredClass == CharacterData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {String.class, String.class, String.class};
            Object[] data = dataList.deserializeData(classes);
            CharacterData result = new CharacterData();
            result.id = (String) data[0];
            result.characterName = (String) data[1];
            result.nickname = (String) data[2];
            return (A) result;
        }
        if (desiredClass == CryptoWalletUserData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // The currency comes back as a CryptoCurrency at index 1 and verifierAmount as a Long
            // at index 6. These positions follow the order walletName, currency, address,
            // balanceDbl, balanceStr, verified, verifierAmount.
            Class[] classes = {String.class, CryptoCurrency.class, String.class, Double.class, String.class,
                    Boolean.class, Long.class};
            Object[] data = dataList.deserializeData(classes);
            CryptoWalletUserData result = new CryptoWalletUserData();
            result.walletName = (String) data[0];
            result.currency = (CryptoCurrency) data[1];
            result.address = (String) data[2];
            result.balanceDbl = (Double) data[3];
            result.balanceStr = (String) data[4];
            result.verified = (Boolean) data[5];
            result.verifierAmount = (Long) data[6];
            return (A) result;
        }
        if (desiredClass == CurrencyData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // amount is requested as Long. A payload whose slot 2 cannot be decoded as Long does
            // not match this layout.
            Class[] classes = {String.class, String.class, Long.class};
            Object[] data = dataList.deserializeData(classes);
            CurrencyData result = new CurrencyData();
            result.name = (String) data[0];
            result.icon = (String) data[1];
            result.amount = (Long) data[2];
            return (A) result;
        }
        if (desiredClass == DistributedFieldConfigurationData.class) {
            // Fields are assigned directly here, whereas serialize read them through getters. A
            // getter that does more than return its field is therefore not mirrored on the way
            // back.
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            DistributedFieldConfigurationData result = new DistributedFieldConfigurationData();
            result.fieldName = SerializerFactory.deserialize(data.get("fieldName"), String.class);
            result.displayName = SerializerFactory.deserialize(data.get("displayName"), String.class);
            result.description = SerializerFactory.deserialize(data.get("description"), String.class);
            result.icon = SerializerFactory.deserialize(data.get("icon"), String.class);
            result.maxPoints = SerializerFactory.deserialize(data.get("maxPoints"), Double.class);
            result.baseMinValue = SerializerFactory.deserialize(data.get("baseMinValue"), Double.class);
            result.baseMaxValue = SerializerFactory.deserialize(data.get("baseMaxValue"), Double.class);
            result.multiplierMinValue = SerializerFactory.deserialize(data.get("multiplierMinValue"), Double.class);
            result.multiplierMaxValue = SerializerFactory.deserialize(data.get("multiplierMaxValue"), Double.class);
            return (A) result;
        }
        if (desiredClass == GameRatingData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {Integer.class, Boolean.class};
            Object[] data = dataList.deserializeData(classes);
            GameRatingData result = new GameRatingData();
            result.rating = (Integer) data[0];
            result.neverShowAgain = (Boolean) data[1];
            return (A) result;
        }
        if (desiredClass == IdeaData.class) {
            // IdeaData restores all ten keys, including gameObject, designOnly and createdAt,
            // which serialize read from fields rather than getters.
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            IdeaData result = new IdeaData();
            result.id = SerializerFactory.deserialize(data.get("id"), Long.class);
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            result.description = SerializerFactory.deserialize(data.get("description"), String.class);
            result.icon = SerializerFactory.deserialize(data.get("icon"), String.class);
            result.baseTimeToRunSecs = SerializerFactory.deserialize(data.get("baseTimeToRunSecs"), Long.class);
            // skillType is requested as VoidspaceSkillType, the same type SkillData stores in its
            // slot 8.
            result.skillType = SerializerFactory.deserialize(data.get("skillType"), VoidspaceSkillType.class);
            result.parentCategoryId = SerializerFactory.deserialize(data.get("parentCategoryId"), Long.class);
            result.gameObject = SerializerFactory.deserialize(data.get("gameObject"), UPGameObject.class);
            result.designOnly = SerializerFactory.deserialize(data.get("designOnly"), Boolean.class);
            result.createdAt = SerializerFactory.deserialize(data.get("createdAt"), Long.class);
            return (A) result;
        }
        if (desiredClass == MapMarkerData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {String.class, String.class, String.class, String.class};
            Object[] data = dataList.deserializeData(classes);
            MapMarkerData result = new MapMarkerData();
            result.id = (String) data[0];
            result.name = (String) data[1];
            result.icon = (String) data[2];
            result.description = (String) data[3];
            return (A) result;
        }
        if (desiredClass == MapMarkerGroupData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {String.class, String.class, SerializedDataList.class};
            Object[] data = dataList.deserializeData(classes);
            MapMarkerGroupData result = new MapMarkerGroupData();
            result.id = (String) data[0];
            result.name = (String) data[1];
            SerializedDataList seria_markers = (SerializedDataList) data[2];
            if (seria_markers != null) {
                result.markers = new ArrayList<>();
                final Object[] arr_markers = seria_markers.deserializeConsistentData(MapMarkerData.class);
                result.markers.addAll((List) Arrays.asList(arr_markers));
            }
            return (A) result;
        }
        if (desiredClass == OrganizationReviewData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // id is requested as Object and stored without a cast. The field receives whatever
            // value the list decoder produces for an Object slot.
            Class[] classes = {Object.class, String.class, String.class, Float.class};
            Object[] data = dataList.deserializeData(classes);
            OrganizationReviewData result = new OrganizationReviewData();
            result.id = data[0];
            result.name = (String) data[1];
            result.review = (String) data[2];
            result.rating = (Float) data[3];
            return (A) result;
        }
        if (desiredClass == OrgListData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            OrgListData result = new OrgListData();
            // The items value is first requested as a SerializedDataList and then decoded element
            // by element as OrgListDataItem. When that request yields null, items keeps the value
            // new OrgListData() gave it.
            SerializedDataList seria_items = SerializerFactory.deserialize(data.get("items"), SerializedDataList.class);
            if (seria_items != null) {
                result.items = new ArrayList<>();
                final Object[] arr_items = seria_items.deserializeConsistentData(OrgListData.OrgListDataItem.class);
                result.items.addAll((List) Arrays.asList(arr_items));
            }
            return (A) result;
        }
        if (desiredClass == OrgListData.OrgListDataItem.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            OrgListData.OrgListDataItem result = new OrgListData.OrgListDataItem();
            result.index = SerializerFactory.deserialize(data.get("index"), Integer.class);
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            result.orgID = SerializerFactory.deserialize(data.get("orgID"), Long.class);
            result.tag = SerializerFactory.deserialize(data.get("tag"), String.class);
            result.member = SerializerFactory.deserialize(data.get("member"), Boolean.class);
            // admin is read from the key that serialize filled from isAdmin(). Here the field is
            // set directly instead of through a setter.
            result.admin = SerializerFactory.deserialize(data.get("admin"), Boolean.class);
            return (A) result;
        }
        if (desiredClass == OrgListQuery.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            OrgListQuery result = new OrgListQuery();
            result.query = SerializerFactory.deserialize(data.get("query"), String.class);
            result.membershipType = SerializerFactory.deserialize(data.get("membershipType"), OrgQueryMembershipType.class);
            return (A) result;
        }
        if (desiredClass == OrgMemberData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            OrgMemberData result = new OrgMemberData();
            // Same pattern as OrgListData, except that each element is decoded as
            // OrgMemberDataItem, which is list-shaped, so every element must be a seven-slot list.
            SerializedDataList seria_items = SerializerFactory.deserialize(data.get("items"), SerializedDataList.class);
            if (seria_items != null) {
                result.items = new ArrayList<>();
                final Object[] arr_items = seria_items.deserializeConsistentData(OrgMemberData.OrgMemberDataItem.class);
                result.items.addAll((List) Arrays.asList(arr_items));
            }
            return (A) result;
        }
        if (desiredClass == OrgMemberData.OrgMemberDataItem.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // The types follow the seven slots serialize writes: index Integer, name String,
            // memberID Long, isAdmin and isMod Boolean, then position and joinDate as Strings.
            Class[] classes = {Integer.class, String.class, Long.class, Boolean.class, Boolean.class, String.class,
                    String.class};
            Object[] data = dataList.deserializeData(classes);
            OrgMemberData.OrgMemberDataItem result = new OrgMemberData.OrgMemberDataItem();
            result.index = (Integer) data[0];
            result.name = (String) data[1];
            result.memberID = (Long) data[2];
            result.isAdmin = (Boolean) data[3];
            result.isMod = (Boolean) data[4];
            result.position = (String) data[5];
            result.joinDate = (String) data[6];
            return (A) result;
        }
        if (desiredClass == PassengerData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {String.class, String.class, String.class, String.class};
            Object[] data = dataList.deserializeData(classes);
            PassengerData result = new PassengerData();
            result.id = (String) data[0];
            result.characterName = (String) data[1];
            result.nickname = (String) data[2];
            result.icon = (String) data[3];
            return (A) result;
        }
        if (desiredClass == ProblemData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // metadata at index 1 is requested as a JSONObject, matching the unconverted
            // JSONObject that serialize placed there.
            Class[] classes = {String.class, JSONObject.class};
            Object[] data = dataList.deserializeData(classes);
            ProblemData result = new ProblemData();
            result.text = (String) data[0];
            result.metadata = (JSONObject) data[1];
            return (A) result;
        }
        if (desiredClass == RatingClientInfo.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            Class[] classes = {String.class, String.class, Boolean.class};
            Object[] data = dataList.deserializeData(classes);
            RatingClientInfo result = new RatingClientInfo();
            result.platform = (String) data[0];
            result.displayStoreName = (String) data[1];
            result.canRate = (Boolean) data[2];
            return (A) result;
        }
        if (desiredClass == RecipeCategoryData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            RecipeCategoryData result = new RecipeCategoryData();
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            result.required = SerializerFactory.deserialize(data.get("required"), Boolean.class);
            // slots is first requested as a SerializedDataList and then rebuilt with
            // RecipeSlotData elements. When absent, the constructor's value stays.
            SerializedDataList serialslots = SerializerFactory.deserialize(data.get("slots"), SerializedDataList.class);
            if (serialslots != null) {
                result.slots = new ArrayList<>();
                final Object[] arr_slots = serialslots.deserializeConsistentData(RecipeSlotData.class);
                result.slots.addAll((List) Arrays.asList(arr_slots));
            }
            return (A) result;
        }
        if (desiredClass == RecipeConstructionData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            RecipeConstructionData result = new RecipeConstructionData();
            // slotData is rebuilt into a new ArrayList of RecipeConstructionSlotData, keeping the
            // element order of the serialized list.
            SerializedDataList serialslotData = SerializerFactory.deserialize(data.get("slotData"), SerializedDataList.class);
            if (serialslotData != null) {
                result.slotData = new ArrayList<>();
                final Object[] arr_slotData = serialslotData.deserializeConsistentData(RecipeConstructionSlotData.class);
                result.slotData.addAll((List) Arrays.asList(arr_slotData));
            }
            SerializedDataMap serialuserFieldValues = SerializerFactory.deserialize(data.get("userFieldValues"), SerializedDataMap.class);
            if (serialuserFieldValues != null) {
                // Map fields are rebuilt into a fresh LinkedHashMap with putAll, so the copy
                // follows the decoded map's iteration order and can be modified. The value class
                // passed to deserializeData, here String, decides how each value is converted.
                result.userFieldValues = new LinkedHashMap<>();
                result.userFieldValues.putAll((Map) serialuserFieldValues.deserializeData(String.class, String.class));
            }
            SerializedDataMap serialuserFieldDistributions = SerializerFactory.deserialize(data.get("userFieldDistributions"), SerializedDataMap.class);
            if (serialuserFieldDistributions != null) {
                result.userFieldDistributions = new LinkedHashMap<>();
                // Distribution values are decoded as Double and copied the same way into a new
                // LinkedHashMap.
                result.userFieldDistributions.putAll((Map) serialuserFieldDistributions.deserializeData(String.class, Double.class));
            }
            // improvementSkillId is the only scalar key of RecipeConstructionData. It is requested
            // as Long.
            result.improvementSkillId = SerializerFactory.deserialize(data.get("improvementSkillId"), Long.class);
            SerializedDataList serialfieldsToUpgrade = SerializerFactory.deserialize(data.get("fieldsToUpgrade"), SerializedDataList.class);
            if (serialfieldsToUpgrade != null) {
                result.fieldsToUpgrade = new ArrayList<>();
                // Upgrade field names are decoded as Strings, in list order.
                final Object[] arr_fieldsToUpgrade = serialfieldsToUpgrade.deserializeConsistentData(String.class);
                result.fieldsToUpgrade.addAll((List) Arrays.asList(arr_fieldsToUpgrade));
            }
            return (A) result;
        }
        if (desiredClass == RecipeConstructionSlotData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            RecipeConstructionSlotData result = new RecipeConstructionSlotData();
            result.slotId = SerializerFactory.deserialize(data.get("slotId"), String.class);
            result.objectUid = SerializerFactory.deserialize(data.get("objectUid"), String.class);
            // object is requested as GameObject, the type that serialize's getObject() value was
            // stored under.
            result.object = SerializerFactory.deserialize(data.get("object"), GameObject.class);
            return (A) result;
        }
        if (desiredClass == RecipeData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            RecipeData result = new RecipeData();
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            result.description = SerializerFactory.deserialize(data.get("description"), String.class);
            SerializedDataList serialcategories = SerializerFactory.deserialize(data.get("categories"), SerializedDataList.class);
            if (serialcategories != null) {
                // Each recipe category is decoded as RecipeCategoryData, which in turn rebuilds
                // its own slots. The whole recipe tree is therefore restored from this one call.
                result.categories = new ArrayList<>();
                final Object[] arr_categories = serialcategories.deserializeConsistentData(RecipeCategoryData.class);
                result.categories.addAll((List) Arrays.asList(arr_categories));
            }
            SerializedDataList serialuserFieldValueConfigurations = SerializerFactory.deserialize(data.get("userFieldValueConfigurations"), SerializedDataList.class);
            if (serialuserFieldValueConfigurations != null) {
                result.userFieldValueConfigurations = new ArrayList<>();
                // The three configuration lists are decoded with UserFieldValueConfigurationData,
                // UserFieldDistributionConfigurationData and UserFieldUpgradeConfigurationData
                // respectively. Each list is replaced only when its key is present.
                final Object[] arr_userFieldValueConfigurations = serialuserFieldValueConfigurations.deserializeConsistentData(UserFieldValueConfigurationData.class);
                result.userFieldValueConfigurations.addAll((List) Arrays.asList(arr_userFieldValueConfigurations));
            }
            SerializedDataList serialuserFieldDistributionConfigurations = SerializerFactory.deserialize(data.get("userFieldDistributionConfigurations"), SerializedDataList.class);
            if (serialuserFieldDistributionConfigurations != null) {
                result.userFieldDistributionConfigurations = new ArrayList<>();
                final Object[] arr_userFieldDistributionConfigurations = serialuserFieldDistributionConfigurations.deserializeConsistentData(UserFieldDistributionConfigurationData.class);
                result.userFieldDistributionConfigurations.addAll((List) Arrays.asList(arr_userFieldDistributionConfigurations));
            }
            SerializedDataList serialuserFieldUpgradeConfigurations = SerializerFactory.deserialize(data.get("userFieldUpgradeConfigurations"), SerializedDataList.class);
            if (serialuserFieldUpgradeConfigurations != null) {
                result.userFieldUpgradeConfigurations = new ArrayList<>();
                final Object[] arr_userFieldUpgradeConfigurations = serialuserFieldUpgradeConfigurations.deserializeConsistentData(UserFieldUpgradeConfigurationData.class);
                result.userFieldUpgradeConfigurations.addAll((List) Arrays.asList(arr_userFieldUpgradeConfigurations));
            }
            return (A) result;
        }
        if (desiredClass == RecipeFieldRequirementData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            RecipeFieldRequirementData result = new RecipeFieldRequirementData();
            SerializedDataList serialfieldOptions = SerializerFactory.deserialize(data.get("fieldOptions"), SerializedDataList.class);
            if (serialfieldOptions != null) {
                result.fieldOptions = new ArrayList<>();
                // Each field requirement option is decoded as RecipeFieldRequirementOptionData
                // into a new list.
                final Object[] arr_fieldOptions = serialfieldOptions.deserializeConsistentData(RecipeFieldRequirementOptionData.class);
                result.fieldOptions.addAll((List) Arrays.asList(arr_fieldOptions));
            }
            return (A) result;
        }
        if (desiredClass == RecipeFieldRequirementOptionData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            RecipeFieldRequirementOptionData result = new RecipeFieldRequirementOptionData();
            result.aspect = SerializerFactory.deserialize(data.get("aspect"), String.class);
            result.field = SerializerFactory.deserialize(data.get("field"), String.class);
            result.operator = SerializerFactory.deserialize(data.get("operator"), RecipeFieldRequirementOperator.class);
            // internalValue comes back as a SerializationWrapper, the same type serialize read
            // from the field.
            result.internalValue = SerializerFactory.deserialize(data.get("internalValue"), SerializationWrapper.class);
            return (A) result;
        }
        if (desiredClass == RecipeSlotData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            RecipeSlotData result = new RecipeSlotData();
            result.slotId = SerializerFactory.deserialize(data.get("slotId"), String.class);
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            result.description = SerializerFactory.deserialize(data.get("description"), String.class);
            SerializedDataList serialoptions = SerializerFactory.deserialize(data.get("options"), SerializedDataList.class);
            if (serialoptions != null) {
                result.options = new ArrayList<>();
                // Slot options are decoded as RecipeSlotOptionData, which in turn decodes its own
                // field requirements.
                final Object[] arr_options = serialoptions.deserializeConsistentData(RecipeSlotOptionData.class);
                result.options.addAll((List) Arrays.asList(arr_options));
            }
            return (A) result;
        }
        if (desiredClass == RecipeSlotOptionData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            RecipeSlotOptionData result = new RecipeSlotOptionData();
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            result.requiredQuantity = SerializerFactory.deserialize(data.get("requiredQuantity"), Integer.class);
            SerializedDataList serialrequiredAspects = SerializerFactory.deserialize(data.get("requiredAspects"), SerializedDataList.class);
            if (serialrequiredAspects != null) {
                // This class's lists go through setters instead of direct assignment. Each list is
                // filled completely before its setter is called, so the setter never receives a
                // partly built list. An absent key leaves the setter uncalled.
                List list_requiredAspects = new ArrayList<>();
                final Object[] arr_requiredAspects = serialrequiredAspects.deserializeConsistentData(String.class);
                list_requiredAspects.addAll(Arrays.asList(arr_requiredAspects));
                result.setRequiredAspects(list_requiredAspects);
            }
            SerializedDataList serialfieldRequirements = SerializerFactory.deserialize(data.get("fieldRequirements"), SerializedDataList.class);
            if (serialfieldRequirements != null) {
                List list_fieldRequirements = new ArrayList<>();
                final Object[] arr_fieldRequirements = serialfieldRequirements.deserializeConsistentData(RecipeFieldRequirementData.class);
                list_fieldRequirements.addAll(Arrays.asList(arr_fieldRequirements));
                result.setFieldRequirements(list_fieldRequirements);
            }
            // toolUsageTimeFraction is requested as Float, matching the Float that serialize
            // wrote.
            result.toolUsageTimeFraction = SerializerFactory.deserialize(data.get("toolUsageTimeFraction"), Float.class);
            return (A) result;
        }
        if (desiredClass == ServerCell.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // Both coordinates are requested as Long, matching cellX and cellY in slots 0 and 1.
            Class[] classes = {Long.class, Long.class};
            Object[] data = dataList.deserializeData(classes);
            ServerCell result = new ServerCell();
            result.cellX = (Long) data[0];
            result.cellY = (Long) data[1];
            return (A) result;
        }
        if (desiredClass == SkillData.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // These ten types follow the SkillData slot order: id, ideaId, name, description,
            // icon, baseTimeToRunSecs, baseSuccessRate (Double), gameObject (UPGameObject),
            // skillType (VoidspaceSkillType), parentCategoryId.
            Class[] classes = {Long.class, Long.class, String.class, String.class, String.class, Long.class,
                    Double.class, UPGameObject.class, VoidspaceSkillType.class, Long.class};
            Object[] data = dataList.deserializeData(classes);
            SkillData result = new SkillData();
            result.id = (Long) data[0];
            result.ideaId = (Long) data[1];
            result.name = (String) data[2];
            result.description = (String) data[3];
            result.icon = (String) data[4];
            result.baseTimeToRunSecs = (Long) data[5];
            result.baseSuccessRate = (Double) data[6];
            result.gameObject = (UPGameObject) data[7];
            result.skillType = (VoidspaceSkillType) data[8];
            result.parentCategoryId = (Long) data[9];
            return (A) result;
        }
        if (desiredClass == SpawnLocationInfo.class) {
            SerializedDataList dataList = SerializerFactory.deserialize(o, SerializedDataList.class);
            // Index 3 requests a whole OrgListData, because serialize stored organisations
            // unconverted. Index 4 requests a SerializedDataList, because characters was converted
            // to a list.
            Class[] classes = {Boolean.class, Integer.class, Integer.class, OrgListData.class, SerializedDataList.class};
            Object[] data = dataList.deserializeData(classes);
            SpawnLocationInfo result = new SpawnLocationInfo();
            result.claimedByCurrentChar = (Boolean) data[0];
            result.numSlots = (Integer) data[1];
            result.numUsedSlots = (Integer) data[2];
            result.organisations = (OrgListData) data[3];
            SerializedDataList serialcharacters = (SerializedDataList) data[4];
            if (serialcharacters != null) {
                final Object[] arr_characters = serialcharacters.deserializeConsistentData(CharacterData.class);
                // Like BookData.listOfChapters, characters is cleared and refilled rather than
                // replaced, so new SpawnLocationInfo() must leave it non-null. A null slot 4
                // leaves the constructor's list untouched.
                result.characters.clear();
                result.characters.addAll((List) Arrays.asList(arr_characters));
            }
            return (A) result;
        }
        if (desiredClass == SpawnOptionData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            SpawnOptionData result = new SpawnOptionData();
            result.spawnType = SerializerFactory.deserialize(data.get("spawnType"), String.class);
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            result.description = SerializerFactory.deserialize(data.get("description"), String.class);
            result.iconKey = SerializerFactory.deserialize(data.get("iconKey"), String.class);
            // spawnParams is requested as a JSONObject, matching what serialize stored under that
            // key.
            result.spawnParams = SerializerFactory.deserialize(data.get("spawnParams"), JSONObject.class);
            return (A) result;
        }
        if (desiredClass == UserFieldDistributionConfigurationData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            UserFieldDistributionConfigurationData result = new UserFieldDistributionConfigurationData();
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            // totalPoints is requested as Double. The field configurations below are restored
            // independently of it.
            result.totalPoints = SerializerFactory.deserialize(data.get("totalPoints"), Double.class);
            SerializedDataList serialfieldConfigurations = SerializerFactory.deserialize(data.get("fieldConfigurations"), SerializedDataList.class);
            if (serialfieldConfigurations != null) {
                result.fieldConfigurations = new ArrayList<>();
                final Object[] arr_fieldConfigurations = serialfieldConfigurations.deserializeConsistentData(DistributedFieldConfigurationData.class);
                result.fieldConfigurations.addAll((List) Arrays.asList(arr_fieldConfigurations));
            }
            return (A) result;
        }
        if (desiredClass == UserFieldUpgradeConfigurationData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            UserFieldUpgradeConfigurationData result = new UserFieldUpgradeConfigurationData();
            result.fieldName = SerializerFactory.deserialize(data.get("fieldName"), String.class);
            result.name = SerializerFactory.deserialize(data.get("name"), String.class);
            // rarityValue is requested as Double here, not as the RarityValue type used by
            // BuildQueueEntry under the same key name.
            result.rarityValue = SerializerFactory.deserialize(data.get("rarityValue"), Double.class);
            result.rarity = SerializerFactory.deserialize(data.get("rarity"), String.class);
            return (A) result;
        }
        if (desiredClass == UserFieldValueConfigurationData.class) {
            Map<String, Object> data = SerializerFactory.deserialize(o, SerializedDataMap.class).deserializeDataChecked(String.class, Object.class);
            UserFieldValueConfigurationData result = new UserFieldValueConfigurationData();
            result.description = SerializerFactory.deserialize(data.get("description"), String.class);
            // type is requested as UserFieldValueConfigurationType, while typeConfiguration next
            // to it stays a plain String.
            result.type = SerializerFactory.deserialize(data.get("type"), UserFieldValueConfigurationType.class);
            result.typeConfiguration = SerializerFactory.deserialize(data.get("typeConfiguration"), String.class);
            result.targetFieldName = SerializerFactory.deserialize(data.get("targetFieldName"), String.class);
            result.minLength = SerializerFactory.deserialize(data.get("minLength"), Integer.class);
            result.maxLength = SerializerFactory.deserialize(data.get("maxLength"), Integer.class);
            // required is restored as a nullable Boolean, so an omitted key does not become false
            // at this point.
            result.required = SerializerFactory.deserialize(data.get("required"), Boolean.class);
            result.formattingErrorMessage = SerializerFactory.deserialize(data.get("formattingErrorMessage"), String.class);
            return (A) result;
        }
        // This exception is reached when desiredClass has no branch above. Because deserialize
        // tests the requested class, the message names that class rather than the input's class.
        throw new IllegalArgumentException("Cannot find deserializer for class "+desiredClass);
    }
}
