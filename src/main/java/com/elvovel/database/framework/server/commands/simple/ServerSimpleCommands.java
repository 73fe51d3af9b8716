/*
 * Declares server-to-server SimpleCommandDef constants. Each one is built in a static field
 * initializer by naming the command, fixing its request and response argument types, and calling
 * build. Both private builder helpers pass DefType.SERVER2SERVER. Only CMD_LoadFOWCells and
 * CMD_LoadFOWCell use TargetType.CELL, and every other definition gets TargetType.DEFAULT. Where a
 * type argument is itself parameterized, Type.list or Type.map supplies it, because a class
 * literal such as List.class cannot name an element type.
 */
package com.elvovel.database.framework.server.commands.simple;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.types.UPList;
import com.elvovel.database.framework.server.commands.CommandFOWNewCellRequest;
import com.elvovel.database.framework.server.commands.CommandGenerateSpawnObjectsRequest;
import com.elvovel.database.framework.server.commands.CommandGenerateWorldRequest;
import com.elvovel.database.framework.server.commands.CommandSpawnObjectResponse;
import com.elvovel.database.framework.server.commands.NotificationArea;
import com.elvovel.database.framework.server.commands.ServerCellData;
import com.elvovel.database.framework.shared.AnimationSets;
import com.elvovel.database.framework.shared.CharacterLiveData;
import com.elvovel.database.framework.shared.FOWCell;
import com.elvovel.database.framework.shared.FOWCellList;
import com.elvovel.database.framework.shared.FOWPingData;
import com.elvovel.database.framework.shared.FluidTransferRecipes;
import com.elvovel.database.framework.shared.Notification;
import com.elvovel.database.framework.shared.PersistentCharacterLiveData;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.database.framework.shared.commands.simple.Type;
import com.elvovel.vsdata.shared.ServerCell;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.List;
import java.util.Map;

/**
 * The class has only static members. The field initializers run top to bottom, and each one calls
 * the builder helpers declared at the end of the class.
 */
public class ServerSimpleCommands {

    // ----------------------------------
    // Command definitions
    // ----------------------------------
    public static SimpleCommandDef<SimpleCommandDef.Request0Args, SimpleCommandDef.Response1Args<FOWCellList>> CMD_LoadFOWCells
            = builder(SimpleCommandDef.TargetType.CELL, "LoadFOWCells")
            .request0Args()
            .response1Args(FOWCellList.class)
            .build();

    /**
     * Takes one ServerCell and answers with a single FOWCell. CMD_LoadFOWCells, by contrast, takes
     * no argument and returns a whole FOWCellList, and both use TargetType.CELL.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<ServerCell>, SimpleCommandDef.Response1Args<FOWCell>> CMD_LoadFOWCell
            = builder(SimpleCommandDef.TargetType.CELL, "LoadFOWCell")
            .request1Args(ServerCell.class)
            .response1Args(FOWCell.class)
            .build();

    /**
     * Takes no arguments. The response is typed with the raw List class, so this definition
     * records no element type, unlike the Type.list responses below.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request0Args, SimpleCommandDef.Response1Args<List>> CMD_LoadCurrencies
            = builder("LoadCurrencies")
            .request0Args()
            .response1Args(List.class)
            .build();

    /**
     * Takes one String argument and returns one UPGameObject.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<String>, SimpleCommandDef.Response1Args<UPGameObject>> CMD_AdminSpawnConstruct
            = builder("AdminSpawnConstruct")
            .request1Args(String.class)
            .response1Args(UPGameObject.class)
            .build();

    /**
     * A two-argument request, a String then a UPVector in that order, answered with a UPList.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request2Args<String, UPVector>, SimpleCommandDef.Response1Args<UPList>> CMD_AdminSpawnConstructGroup
            = builder("AdminSpawnConstructGroup")
            .request2Args(String.class, UPVector.class)
            .response1Args(UPList.class)
            .build();

    /**
     * Name strings are passed to SimpleCommandDef.builder as written, so their case, lower case
     * here, is part of the definition.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request0Args, SimpleCommandDef.Response1Args<FluidTransferRecipes>> CMD_LoadFluidRecipes
            = builder("loadFluidRecipes")
            .request0Args()
            .response1Args(FluidTransferRecipes.class)
            .build();

    /**
     * Takes no arguments and is answered with AnimationSets.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request0Args, SimpleCommandDef.Response1Args<AnimationSets>> CMD_LoadAnimationSets
            = builder("loadAnimationSets")
            .request0Args()
            .response1Args(AnimationSets.class)
            .build();

    /**
     * Uses InventionStartRequest and InventionStartResponse as the single argument on each side.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<InventionStartRequest>, SimpleCommandDef.Response1Args<InventionStartResponse>> CMD_StartInvention
            = builder("startInvention")
            .request1Args(InventionStartRequest.class)
            .response1Args(InventionStartResponse.class)
            .build();

    /**
     * A single-argument request and response built from the invention completion payload types.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<InventionCompletionRequest>, SimpleCommandDef.Response1Args<InventionCompletionResponse>> CMD_CompleteInvention
            = builder("completeInvention")
            .request1Args(InventionCompletionRequest.class)
            .response1Args(InventionCompletionResponse.class)
            .build();

    /**
     * The response is a List of ServerCellData. Type.list carries the ServerCellData element type,
     * which List.class alone would lose.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<CommandGenerateWorldRequest>, SimpleCommandDef.Response1Args<List<ServerCellData>>> CMD_GenerateWorld
            = builder("generateWorld")
            .request1Args(CommandGenerateWorldRequest.class)
            .response1Args(Type.list(ServerCellData.class))
            .build();

    /**
     * Declares zero response arguments, so the reply carries no data back.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<CommandFOWNewCellRequest>, SimpleCommandDef.Response0Args> CMD_FOWNewCell
            = builder("FOWNewCell")
            .request1Args(CommandFOWNewCellRequest.class)
            .response0Args()
            .build();

    /**
     * Takes one request object and returns one CommandSpawnObjectResponse.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<CommandGenerateSpawnObjectsRequest>, SimpleCommandDef.Response1Args<CommandSpawnObjectResponse>> CMD_GenerateSpawnObjects
            = builder("GenerateSpawnObjects")
            .request1Args(CommandGenerateSpawnObjectsRequest.class)
            .response1Args(CommandSpawnObjectResponse.class)
            .build();

    /**
     * Takes one String and returns one String.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<String>, SimpleCommandDef.Response1Args<String>> CMD_ProcessSlashCommand
            = builder("ProcessSlashCommand")
            .request1Args(String.class)
            .response1Args(String.class)
            .build();

    /**
     * Takes one String and returns nothing.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<String>, SimpleCommandDef.Response0Args> CMD_AdminLearnIdea
            = builder("AdminLearnIdea")
            .request1Args(String.class)
            .response0Args()
            .build();

    // ---------------------------------
    // Notification commands
    // ---------------------------------
    public static SimpleCommandDef<SimpleCommandDef.Request2Args<Long, Notification>, SimpleCommandDef.Response0Args> CMD_SendNotificationToUser
            = builder("SendNotificationToUser")
            .request2Args(Long.class, Notification.class)
            .response0Args()
            .build();

    /**
     * Has the same shape as CMD_SendNotificationToUser, a Long and a Notification with no reply
     * data; only the command name differs.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request2Args<Long, Notification>, SimpleCommandDef.Response0Args> CMD_SendNotificationToCharId
            = builder("SendNotificationToCharId")
            .request2Args(Long.class, Notification.class)
            .response0Args()
            .build();

    /**
     * Takes a String where the two definitions above take a Long, and is otherwise shaped the same
     * way.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request2Args<String, Notification>, SimpleCommandDef.Response0Args> CMD_SendNotificationToCharPublicId
            = builder("SendNotificationToCharPublicId")
            .request2Args(String.class, Notification.class)
            .response0Args()
            .build();

    /**
     * Takes a NotificationArea and then a Notification, and replies with a List of Long built
     * through Type.list.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request2Args<NotificationArea, Notification>, SimpleCommandDef.Response1Args<List<Long>>> CMD_SendNotificationToCharsInArea
            = builder("SendNotificationToCharsInArea")
            .request2Args(NotificationArea.class, Notification.class)
            .response1Args(Type.list(Long.class))
            .build();

    /**
     * This is the only three-argument request here, taking a Long, a String and a Notification,
     * and three is the largest count SimpleCommandHelper.createRequest handles. The reply has two
     * values, an Integer and a String.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request3Args<Long, String, Notification>, SimpleCommandDef.Response2Args<Integer, String>> CMD_SendNotificationToCharsInGame
            = builder("SendNotificationToCharsInGame")
            .request3Args(Long.class, String.class, Notification.class)
            .response2Args(Integer.class, String.class)
            .build();

    // ----------------------------------
    // Client Ping commands
    // ----------------------------------
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<FOWPingData>, SimpleCommandDef.Response1Args<List<Long>>> CMD_SendBurstTransmissionToCharsInArea
            = builder("SendBurstTransmissionToCharsInArea")
            .request1Args(FOWPingData.class)
            .response1Args(Type.list(Long.class))
            .build();

    // ----------------------------------
    // CharacterLiveData Commands
    // ----------------------------------
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<List<String>>, SimpleCommandDef.Response1Args<Map<String, CharacterLiveData>>> CMD_GetCharacterLiveData
            = builder("GetCharacterLiveData")
            .request1Args(Type.list(String.class))
            .response1Args(Type.map(String.class, CharacterLiveData.class))
            .build();

    /**
     * Takes a single Long and returns a single CharacterLiveData. CMD_GetCharacterLiveData, by
     * contrast, takes a List of String and returns a Map from String to CharacterLiveData.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<Long>, SimpleCommandDef.Response1Args<CharacterLiveData>> CMD_GetCharacterLiveDataForId
            = builder("GetCharacterLiveDataForId")
            .request1Args(Long.class)
            .response1Args(CharacterLiveData.class)
            .build();

    /**
     * Takes a String and a PersistentCharacterLiveData, in that order, and returns one
     * CharacterLiveData.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request2Args<String, PersistentCharacterLiveData>, SimpleCommandDef.Response1Args<CharacterLiveData>> CMD_UpdatePersistentLiveData
            = builder("UpdatePersistentLiveData")
            .request2Args(String.class, PersistentCharacterLiveData.class)
            .response1Args(CharacterLiveData.class)
            .build();

    // ----------------------------------
    // CryptoTransfer Commands
    // ----------------------------------
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<List<Long>>, SimpleCommandDef.Response1Args<Map<Long, CryptoTradeTokenResponse>>> CMD_FetchCryptoTradeTokenData
            = builder("FetchCryptoTradeTokenData")
            .request1Args(Type.list(Long.class))
            .response1Args(Type.map(Long.class, CryptoTradeTokenResponse.class))
            .build();

    /**
     * Checks whether a crypto trade may be initiated with {@link #CMD_InitCryptoTrade}.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<InitCryptoTradeRequest>, SimpleCommandDef.Response0Args> CMD_PreCheckCryptoTrade
            = builder("PreCheckCryptoTrade")
            .request1Args(InitCryptoTradeRequest.class)
            .response0Args()
            .build();

    /**
     * Same as {@link #CMD_PreCheckCryptoTrade} except this allocates an id if the check succeeds.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<InitCryptoTradeRequest>, SimpleCommandDef.Response1Args<Long>> CMD_PreCheckCryptoTradeAndAllocateId
            = builder("PreCheckCryptoTradeAndAllocateId")
            .request1Args(InitCryptoTradeRequest.class)
            .response1Args(Long.class)
            .build();

    /**
     * Takes the same InitCryptoTradeRequest as the two pre-check definitions but returns no data,
     * whereas CMD_PreCheckCryptoTradeAndAllocateId returns a Long.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<InitCryptoTradeRequest>, SimpleCommandDef.Response0Args> CMD_InitCryptoTrade
            = builder("InitCryptoTrade")
            .request1Args(InitCryptoTradeRequest.class)
            .response0Args()
            .build();

    // ----------------------------------
    // Helper methods
    // ----------------------------------
    private static SimpleCommandDef.RequestBuilder builder(SimpleCommandDef.TargetType targetType, String name) {
        // Used only by the two CELL-targeted definitions. It fixes DefType to SERVER2SERVER, as
        // the other helper does, so no definition here picks another def type.
        return SimpleCommandDef.builder(targetType, SimpleCommandDef.DefType.SERVER2SERVER, name);
    }

    /**
     * Used by every definition except the two FOW cell loads, and behaves like the two-argument
     * form with TargetType.DEFAULT.
     */
    private static SimpleCommandDef.RequestBuilder builder(String name) {
        return SimpleCommandDef.builder(SimpleCommandDef.TargetType.DEFAULT, SimpleCommandDef.DefType.SERVER2SERVER, name);
    }
}
