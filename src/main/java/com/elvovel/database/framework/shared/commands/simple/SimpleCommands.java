/*
 * Declares each client-to-server command as a typed SimpleCommandDef. Every definition starts from
 * one of two builders: builder() for commands marked CLIENT2SERVER, or directClientBuilder(),
 * reached through orgBuilder() or called directly for notifications. The builder chain then fixes
 * the request argument types and the response argument types, in that order, before build(). The
 * field's generic parameters must match the classes given to the chain, or the assignment does not
 * compile. The commands that share a shape (one organisation id, or an organisation id and a
 * member id, with an empty response) are made by the helpers at the end, so each such command is
 * one line.
 */
package com.elvovel.database.framework.shared.commands.simple;

import com.elvovel.database.framework.shared.ChangeLogEntry;
import com.elvovel.database.framework.shared.CurrencyData;
import com.elvovel.database.framework.shared.FOWCustomMarkerData;
import com.elvovel.database.framework.shared.IdeaCategoryData;
import com.elvovel.database.framework.shared.KnowledgeData;
import com.elvovel.database.framework.shared.KnowledgeDefData;
import com.elvovel.database.framework.shared.Notification;
import com.elvovel.database.framework.shared.OrganizationData;
import com.elvovel.database.framework.shared.RatingStatus;
import com.elvovel.database.framework.shared.SpawnLocationData;
import com.elvovel.database.framework.shared.TutorialUserInfo;
import com.elvovel.database.framework.shared.store.StoreOrderData;
import com.elvovel.database.framework.shared.store.StoreOrderMap;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.vsdata.shared.BookData;
import com.elvovel.vsdata.shared.GameRatingData;
import com.elvovel.vsdata.shared.IdeaData;
import com.elvovel.vsdata.shared.InventionAction;
import com.elvovel.vsdata.shared.MapMarkerData;
import com.elvovel.vsdata.shared.OrgListData;
import com.elvovel.vsdata.shared.OrgListQuery;
import com.elvovel.vsdata.shared.ProblemData;
import com.elvovel.vsdata.shared.RatingClientInfo;
import com.elvovel.vsdata.shared.RecipeData;
import com.elvovel.vsdata.shared.SkillData;
import com.elvovel.vsdata.shared.SpawnLocationInfo;
import com.elvovel.vsdata.shared.VoidspaceSkillType;

import java.util.List;

import static com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Request0Args;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Request1Args;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Request2Args;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Request3Args;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Response0Args;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Response1Args;
import static com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef.Response2Args;

/**
 * Client-to-server simple command definitions, each built and registered once when the class
 * loads. Each field's generic type mirrors the classes given to requestNArgs and responseNArgs.
 * The notification and organisation commands may also be sent directly by a client; all others
 * go through the game server.
 */
public class SimpleCommands {

    // ----------------------------------
    // Test and admin
    // ----------------------------------
    public static SimpleCommandDef<Request1Args<String>, Response1Args<String>> CMD_Test
            = builder("Test")
            .request1Args(String.class)
            .response1Args(String.class)
            .build();

    /**
     * Takes no arguments and answers a single String.
     */
    public static SimpleCommandDef<Request0Args, Response1Args<String>> CMD_QuestRestartNoob
            = builder("QuestRestartNoob")
            .request0Args()
            .response1Args(String.class)
            .build();

    /**
     * Takes one String and answers one String, the same shape as CMD_Test.
     */
    public static SimpleCommandDef<Request1Args<String>, Response1Args<String>> CMD_QuestChooseQuest
            = builder("QuestChooseQuest")
            .request1Args(String.class)
            .response1Args(String.class)
            .build();

    /**
     * Type.list is needed because Java has no class literal for a generic type such as
     * List<ChangeLogEntry>. It supplies the element class that List.class alone would lose to
     * erasure.
     */
    public static SimpleCommandDef<Request1Args<String>, Response1Args<List<ChangeLogEntry>>> CMD_GetChangeLog
            = builder("GetChangeLog")
            .request1Args(String.class)
            .response1Args(Type.list(ChangeLogEntry.class))
            .build();

    // ----------------------------------
    // Notifications (direct client access)
    // ----------------------------------
    public static SimpleCommandDef<Request0Args, Response1Args<List<Notification>>> CMD_GetNotifications
            = SimpleCommandDef.directClientBuilder(SimpleCommandDef.TargetType.DEFAULT, "GetNotifications")
            .request0Args()
            .response1Args(Type.list(Notification.class))
            .build();

    /**
     * Takes one Long and answers nothing. Notification.id is a Long, the same type as the
     * Notification objects that CMD_GetNotifications lists. Like GetNotifications, it is built
     * with directClientBuilder, not with builder().
     */
    public static SimpleCommandDef<Request1Args<Long>, Response0Args> CMD_ConfirmNotification
            = SimpleCommandDef.directClientBuilder(SimpleCommandDef.TargetType.DEFAULT, "ConfirmNotification")
            .request1Args(Long.class)
            .response0Args()
            .build();

    // ----------------------------------
    // Invention: ideas, skills, recipes, knowledge
    // ----------------------------------
    public static SimpleCommandDef<Request0Args, Response1Args<List<IdeaData>>> CMD_GetIdeas
            = builder("GetIdeas")
            .request0Args()
            .response1Args(Type.list(IdeaData.class))
            .build();

    /**
     * Takes one String and answers nothing. The response type Response0Args carries no value.
     */
    public static SimpleCommandDef<Request1Args<String>, Response0Args> CMD_LearnIdea
            = builder("LearnIdea")
            .request1Args(String.class)
            .response0Args()
            .build();

    /**
     * Answers the whole category tree in one IdeaCategoryData. Nesting lives in each item's
     * children list, not in separate responses.
     */
    public static SimpleCommandDef<Request0Args, Response1Args<IdeaCategoryData>> CMD_ConstructItemIdeaCategoryGet
            = builder("ConstructItemIdeaCategoryGet")
            .request0Args()
            .response1Args(IdeaCategoryData.class)
            .build();

    /**
     * The request argument is the VoidspaceSkillType enum class, and the response is a typed list
     * of SkillData.
     */
    public static SimpleCommandDef<Request1Args<VoidspaceSkillType>, Response1Args<List<SkillData>>> CMD_GetSkills
            = builder("GetSkills")
            .request1Args(VoidspaceSkillType.class)
            .response1Args(Type.list(SkillData.class))
            .build();

    /**
     * Takes one Long and answers nothing.
     */
    public static SimpleCommandDef<Request1Args<Long>, Response0Args> CMD_DeleteSkill
            = builder("DeleteSkill")
            .request1Args(Long.class)
            .response0Args()
            .build();

    /**
     * The Long is the idea id for prototypes and the skill id for constructions and upgrades.
     */
    public static SimpleCommandDef<Request2Args<InventionAction, Long>, Response1Args<RecipeData>> CMD_GetRecipe
            = builder("GetRecipe")
            .request2Args(InventionAction.class, Long.class)
            .response1Args(RecipeData.class)
            .build();

    /**
     * A list response, so it needs Type.list like the other list-valued commands.
     */
    public static SimpleCommandDef<Request0Args, Response1Args<List<KnowledgeData>>> CMD_GetKnowledge
            = builder("GetKnowledge")
            .request0Args()
            .response1Args(Type.list(KnowledgeData.class))
            .build();

    /**
     * Answers one KnowledgeDefData tree. Its items carry maxExperience, and their children lists
     * hold the nested items.
     */
    public static SimpleCommandDef<Request0Args, Response1Args<KnowledgeDefData>> CMD_KnowledgeDefGet
            = builder("KnowledgeDefGet")
            .request0Args()
            .response1Args(KnowledgeDefData.class)
            .build();

    /**
     * Item uid and an optional filter; answers the matching skins for sale.
     */
    public static SimpleCommandDef<Request2Args<String, String>, Response1Args<JSONArray>> CMD_FindMatchingSkinsForItem
            = builder("FindMatchingSkinsForItem")
            .request2Args(String.class, String.class)
            .response1Args(JSONArray.class)
            .build();

    /**
     * Unlike the item variant, the request has a single Long argument. It answers the same untyped
     * JSONArray, so a reader of either response has no element class to go by.
     */
    public static SimpleCommandDef<Request1Args<Long>, Response1Args<JSONArray>> CMD_FindMatchingSkinsForSkill
            = builder("FindMatchingSkinsForSkill")
            .request1Args(Long.class)
            .response1Args(JSONArray.class)
            .build();

    // ----------------------------------
    // Books and map markers
    // ----------------------------------
    public static SimpleCommandDef<Request2Args<String, Long>, Response1Args<BookData>> CMD_LoadBook
            = builder("LoadBook")
            .request2Args(String.class, Long.class)
            .response1Args(BookData.class)
            .build();

    /**
     * The request carries a String and a BookData, and the response is a BookData again, so the
     * caller gets back the book object the server answers.
     */
    public static SimpleCommandDef<Request2Args<String, BookData>, Response1Args<BookData>> CMD_SaveBook
            = builder("SaveBook")
            .request2Args(String.class, BookData.class)
            .response1Args(BookData.class)
            .build();

    /**
     * Takes no arguments and answers a typed MapMarkerData list.
     */
    public static SimpleCommandDef<Request0Args, Response1Args<List<MapMarkerData>>> CMD_GetCharacterMapMarkers
            = builder("GetCharacterMapMarkers")
            .request0Args()
            .response1Args(Type.list(MapMarkerData.class))
            .build();

    /**
     * Answers the uid under which the learned marker was stored, and the marker.
     */
    public static SimpleCommandDef<Request1Args<String>, Response2Args<String, FOWCustomMarkerData>> CMD_LearnMapMarker
            = builder("LearnMapMarker")
            .request1Args(String.class)
            .response2Args(String.class, FOWCustomMarkerData.class)
            .build();

    /**
     * Takes a FOWCustomMarkerData, the same class that CMD_LearnMapMarker answers, and answers one
     * String.
     */
    public static SimpleCommandDef<Request1Args<FOWCustomMarkerData>, Response1Args<String>> CMD_SetCustomMarker
            = builder("SetCustomMarker")
            .request1Args(FOWCustomMarkerData.class)
            .response1Args(String.class)
            .build();

    /**
     * Takes one String and answers nothing.
     */
    public static SimpleCommandDef<Request1Args<String>, Response0Args> CMD_DeleteCustomMarker
            = builder("DeleteCustomMarker")
            .request1Args(String.class)
            .response0Args()
            .build();

    /**
     * Same shape as CMD_DeleteCustomMarker: one String in, nothing out.
     */
    public static SimpleCommandDef<Request1Args<String>, Response0Args> CMD_DeletePing
            = builder("DeletePing")
            .request1Args(String.class)
            .response0Args()
            .build();

    // ----------------------------------
    // Store orders
    // ----------------------------------
    public static SimpleCommandDef<Request1Args<String>, Response1Args<StoreOrderMap>> CMD_StoreOrderList
            = builder("StoreOrderList")
            .request1Args(String.class)
            .response1Args(StoreOrderMap.class)
            .build();

    /**
     * The request is a whole StoreOrderData object, not an id.
     */
    public static SimpleCommandDef<Request1Args<StoreOrderData>, Response0Args> CMD_StoreOrderCreate
            = builder("StoreOrderCreate")
            .request1Args(StoreOrderData.class)
            .response0Args()
            .build();

    /**
     * Deletion takes a String, while creation takes a StoreOrderData.
     */
    public static SimpleCommandDef<Request1Args<String>, Response0Args> CMD_StoreOrderDelete
            = builder("StoreOrderDelete")
            .request1Args(String.class)
            .response0Args()
            .build();

    // ----------------------------------
    // Currencies
    // ----------------------------------
    /**
     * Answers the image of the added currency, empty when none.
     */
    public static SimpleCommandDef<Request1Args<String>, Response1Args<String>> CMD_SetCharacterCurrency
            = builder("SetCharacterCurrency")
            .request1Args(String.class)
            .response1Args(String.class)
            .build();

    /**
     * Unlike the single-currency commands next to it, which take a String, this one takes a whole
     * CurrencyData.
     */
    public static SimpleCommandDef<Request1Args<CurrencyData>, Response0Args> CMD_SetAllCharacterCurrency
            = builder("SetAllCharacterCurrency")
            .request1Args(CurrencyData.class)
            .response0Args()
            .build();

    /**
     * Takes one String and answers nothing.
     */
    public static SimpleCommandDef<Request1Args<String>, Response0Args> CMD_RemoveCharacterCurrency
            = builder("RemoveCharacterCurrency")
            .request1Args(String.class)
            .response0Args()
            .build();

    // ----------------------------------
    // Spawn locations
    // ----------------------------------
    public static SimpleCommandDef<Request1Args<SpawnLocationData>, Response0Args> CMD_SetCharacterSpawnLocation
            = builder("SetCharacterSpawnLocation")
            .request1Args(SpawnLocationData.class)
            .response0Args()
            .build();

    /**
     * The same SpawnLocationData as CMD_SetCharacterSpawnLocation, plus a Long as the second
     * argument.
     */
    public static SimpleCommandDef<Request2Args<SpawnLocationData, Long>, Response0Args> CMD_SetOrgSpawnLocation
            = builder("SetOrgSpawnLocation")
            .request2Args(SpawnLocationData.class, Long.class)
            .response0Args()
            .build();

    /**
     * Takes one String and answers nothing.
     */
    public static SimpleCommandDef<Request1Args<String>, Response0Args> CMD_RemoveSpawnObject
            = builder("RemoveSpawnObject")
            .request1Args(String.class)
            .response0Args()
            .build();

    /**
     * The only spawn command with a response: a SpawnLocationInfo for the given SpawnLocationData.
     */
    public static SimpleCommandDef<Request1Args<SpawnLocationData>, Response1Args<SpawnLocationInfo>> CMD_GetSpawnLocationInfo
            = builder("GetSpawnLocationInfo")
            .request1Args(SpawnLocationData.class)
            .response1Args(SpawnLocationInfo.class)
            .build();

    // ----------------------------------
    // Ratings
    // ----------------------------------
    public static SimpleCommandDef<Request2Args<RatingClientInfo, GameRatingData>, Response1Args<RatingStatus>> CMD_SubmitRating
            = builder("SubmitRating")
            .request2Args(RatingClientInfo.class, GameRatingData.class)
            .response1Args(RatingStatus.class)
            .build();

    /**
     * Same shape as CMD_SubmitRating, with ProblemData in place of GameRatingData as the second
     * argument.
     */
    public static SimpleCommandDef<Request2Args<RatingClientInfo, ProblemData>, Response1Args<RatingStatus>> CMD_SubmitProblem
            = builder("SubmitProblem")
            .request2Args(RatingClientInfo.class, ProblemData.class)
            .response1Args(RatingStatus.class)
            .build();

    /**
     * Takes only the RatingClientInfo and answers a RatingStatus, like the two submit commands.
     */
    public static SimpleCommandDef<Request1Args<RatingClientInfo>, Response1Args<RatingStatus>> CMD_NotifyRatingDialogOpened
            = builder("NotifyRatingDialogOpened")
            .request1Args(RatingClientInfo.class)
            .response1Args(RatingStatus.class)
            .build();

    /**
     * Same request and response types as CMD_NotifyRatingDialogOpened; only the name tells them
     * apart.
     */
    public static SimpleCommandDef<Request1Args<RatingClientInfo>, Response1Args<RatingStatus>> CMD_GetRatingStatus
            = builder("GetRatingStatus")
            .request1Args(RatingClientInfo.class)
            .response1Args(RatingStatus.class)
            .build();

    // ----------------------------------
    // Tutorial
    // ----------------------------------
    public static SimpleCommandDef<Request1Args<String>, Response0Args> CMD_TutorialStageCompleted
            = builder("TutorialStageCompleted")
            .request1Args(String.class)
            .response0Args()
            .build();

    /**
     * The answer is a TutorialUserInfo, whose completedStages holds Strings, the same type as the
     * argument of CMD_TutorialStageCompleted.
     */
    public static SimpleCommandDef<Request0Args, Response1Args<TutorialUserInfo>> CMD_TutorialInformationRequest
            = builder("TutorialInformationRequest")
            .request0Args()
            .response1Args(TutorialUserInfo.class)
            .build();

    /**
     * The Boolean argument has the same type as TutorialUserInfo.enabled.
     */
    public static SimpleCommandDef<Request1Args<Boolean>, Response0Args> CMD_TutorialToggle
            = builder("TutorialToggle")
            .request1Args(Boolean.class)
            .response0Args()
            .build();

    /**
     * Neither request nor response carries a value: Request0Args and Response0Args.
     */
    public static SimpleCommandDef<Request0Args, Response0Args> CMD_TutorialResetCompletedStages
            = builder("TutorialResetCompletedStages")
            .request0Args()
            .response0Args()
            .build();

    // ----------------------------------
    // Action bar
    // ----------------------------------
    public static SimpleCommandDef<Request0Args, Response1Args<SerializedDataList>> CMD_ActionBarGet
            = builder("ActionBarGet")
            .request0Args()
            .response1Args(SerializedDataList.class)
            .build();

    /**
     * Takes the same SerializedDataList type that CMD_ActionBarGet answers.
     */
    public static SimpleCommandDef<Request1Args<SerializedDataList>, Response0Args> CMD_ActionBarSet
            = builder("ActionBarSet")
            .request1Args(SerializedDataList.class)
            .response0Args()
            .build();

    // ----------------------------------
    // Organisations
    // ----------------------------------
    /**
     * Answers the matching organisations and whether the user may create a new one.
     */
    public static SimpleCommandDef<Request1Args<OrgListQuery>, Response2Args<OrgListData, Boolean>> CMD_OrganizationList
            = orgBuilder("OrganizationList")
            .request1Args(OrgListQuery.class)
            .response2Args(OrgListData.class, Boolean.class)
            .build();

    /**
     * Built through orgBuilder, so it is a direct-client command. Looks up by a Long, while
     * CMD_OrganizationInfoFromName looks up by a String, and both answer OrganizationData.
     */
    public static SimpleCommandDef<Request1Args<Long>, Response1Args<OrganizationData>> CMD_OrganizationInfoFromID
            = orgBuilder("OrganizationInfoFromID")
            .request1Args(Long.class)
            .response1Args(OrganizationData.class)
            .build();

    /**
     * Same response type as the id lookup, with one String as the key.
     */
    public static SimpleCommandDef<Request1Args<String>, Response1Args<OrganizationData>> CMD_OrganizationInfoFromName
            = orgBuilder("OrganizationInfoFromName")
            .request1Args(String.class)
            .response1Args(OrganizationData.class)
            .build();

    /**
     * Answers the id of the new organisation.
     */
    public static SimpleCommandDef<Request1Args<OrganizationData>, Response1Args<Long>> CMD_OrganizationCreate
            = orgBuilder("OrganizationCreate")
            .request1Args(OrganizationData.class)
            .response1Args(Long.class)
            .build();

    /**
     * Takes the same OrganizationData class as create, but answers nothing, where create answers a
     * Long.
     */
    public static SimpleCommandDef<Request1Args<OrganizationData>, Response0Args> CMD_OrganizationEdit
            = orgBuilder("OrganizationEdit")
            .request1Args(OrganizationData.class)
            .response0Args()
            .build();

    /**
     * Each line here uses orgCommand, so the command is direct-client and takes one Long. The
     * declared type must stay Request1Args<Long>, Response0Args, or the assignment from orgCommand
     * fails to compile.
     */
    public static SimpleCommandDef<Request1Args<Long>, Response0Args> CMD_OrganizationDelete = orgCommand("OrganizationDelete");
    /**
     * Same shape as CMD_OrganizationDelete.
     */
    public static SimpleCommandDef<Request1Args<Long>, Response0Args> CMD_OrgMembershipApply = orgCommand("OrgMembershipApply");
    /**
     * Same shape as CMD_OrganizationDelete.
     */
    public static SimpleCommandDef<Request1Args<Long>, Response0Args> CMD_OrgMembershipLeave = orgCommand("OrgMembershipLeave");
    /**
     * Same shape as CMD_OrganizationDelete.
     */
    public static SimpleCommandDef<Request1Args<Long>, Response0Args> CMD_OrgAdminResign = orgCommand("OrgAdminResign");
    /**
     * Same shape as CMD_OrganizationDelete.
     */
    public static SimpleCommandDef<Request1Args<Long>, Response0Args> CMD_OrgModResign = orgCommand("OrgModResign");

    /**
     * These lines use orgMemberCommand: two Long arguments, the organisation first and the member
     * second. Swapping them in a call still compiles, because both are Long.
     */
    public static SimpleCommandDef<Request2Args<Long, Long>, Response0Args> CMD_OrgMembershipKick = orgMemberCommand("OrgMembershipKick");
    /**
     * Same two-Long shape as CMD_OrgMembershipKick.
     */
    public static SimpleCommandDef<Request2Args<Long, Long>, Response0Args> CMD_OrgModUser = orgMemberCommand("OrgModUser");
    /**
     * Same two-Long shape as CMD_OrgMembershipKick.
     */
    public static SimpleCommandDef<Request2Args<Long, Long>, Response0Args> CMD_OrgUnmodUser = orgMemberCommand("OrgUnmodUser");
    /**
     * Same two-Long shape as CMD_OrgMembershipKick.
     */
    public static SimpleCommandDef<Request2Args<Long, Long>, Response0Args> CMD_OrgAdminAppoint = orgMemberCommand("OrgAdminAppoint");
    /**
     * Same two-Long shape as CMD_OrgMembershipKick.
     */
    public static SimpleCommandDef<Request2Args<Long, Long>, Response0Args> CMD_OrgAdminDemote = orgMemberCommand("OrgAdminDemote");

    /**
     * Organisation id, member id and the member's new state.
     */
    public static SimpleCommandDef<Request3Args<Long, Long, OrganizationData.MembershipState>, Response0Args> CMD_OrgMembershipChange
            = orgBuilder("OrgMembershipChange")
            .request3Args(Long.class, Long.class, OrganizationData.MembershipState.class)
            .response0Args()
            .build();

    /**
     * Organisation id, member id and the member's new position title.
     */
    public static SimpleCommandDef<Request3Args<Long, Long, String>, Response0Args> CMD_OrgMembershipPositionEdit
            = orgBuilder("OrgMembershipPositionEdit")
            .request3Args(Long.class, Long.class, String.class)
            .response0Args()
            .build();

    // ----------------------------------
    // Helper methods
    // ----------------------------------
    private static SimpleCommandDef.RequestBuilder builder(String name) {
        // TargetType.DEFAULT and DefType.CLIENT2SERVER are given explicitly here.
        // directClientBuilder takes only a TargetType and a name.
        return SimpleCommandDef.builder(SimpleCommandDef.TargetType.DEFAULT, SimpleCommandDef.DefType.CLIENT2SERVER, name);
    }

    /**
     * Organisation commands may also be sent directly by a client: the login screen's social dialog
     * and spawn choice have no game server to send them through.
     */
    private static SimpleCommandDef.RequestBuilder orgBuilder(String name) {
        // Every organisation definition depends on this one call: changing it changes how all of
        // them can be sent.
        return SimpleCommandDef.directClientBuilder(SimpleCommandDef.TargetType.DEFAULT, name);
    }

    /**
     * A command on one organisation, named by its id.
     */
    private static SimpleCommandDef<Request1Args<Long>, Response0Args> orgCommand(String name) {
        // Fixes one Long request argument and an empty response, matching the declared return
        // type.
        return orgBuilder(name).request1Args(Long.class).response0Args().build();
    }

    /**
     * A command on one member of an organisation: organisation id, then member id.
     */
    private static SimpleCommandDef<Request2Args<Long, Long>, Response0Args> orgMemberCommand(String name) {
        // The first Long is the organisation id and the second the member id.
        return orgBuilder(name).request2Args(Long.class, Long.class).response0Args().build();
    }
}
