package com.elvovel.standin.game;

import com.elvovel.common.shared.callable.ReturningCallable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.database.framework.shared.RatingStatus;
import com.elvovel.database.framework.shared.SpawnLocationData;
import com.elvovel.database.framework.shared.TutorialUserInfo;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.networking.framework.PermissionKeySet;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.DynamicAccessorBase;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.TypeAccessHelper;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.GameCommands;
import com.elvovel.voidspace.shared.aspects.PassCodeLockAspect;
import com.elvovel.voidspace.shared.aspects.SpawnLocationAspect;
import com.elvovel.voidspace.shared.commands.ClientCommandException;
import com.elvovel.vsdata.shared.CharacterData;
import com.elvovel.vsdata.shared.GameRatingData;
import com.elvovel.vsdata.shared.OrgListData;
import com.elvovel.vsdata.shared.OrgListQuery;
import com.elvovel.vsdata.shared.ProblemData;
import com.elvovel.vsdata.shared.SpawnLocationInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in game server (not the game's real server): the in-game commands whose answer is only
 * what the players sent or set, answered from the stand-in's own state. Spawn locations (a
 * character's and an organisation's, on objects of the stand-in's world that have a spawn location
 * aspect; the organisations to choose from are the API stand-in's), ratings and the tutorial's
 * state (per account) are kept in memory; pass codes are those
 * of the lock aspects in the world, entered, changed and read through the aspect's own code as the
 * asking character. An object that is not there, a wrong pass code or a rating out of range gets
 * the command error the client shows.
 */
class StandInPlayerCommands {

    private static final Logger log = Logger.getLogger(StandInPlayerCommands.class);
    private static final Object[] NOTHING = new Object[0];

    /** An account's answers to the rating dialog. */
    private static class Rating {
        Integer stars;
        boolean neverShowAgain;
        Long lastAttempt;

        RatingStatus status() {
            return new RatingStatus(stars == null && !neverShowAgain, lastAttempt);
        }
    }

    /** Spawn locations, by character id and by organisation id: the object's uid. */
    private final Map<Long, String> characterSpawns = new LinkedHashMap<>();
    private final Map<Long, String> characterNames = new HashMap<>();
    private final Map<Long, String> organisationSpawns = new LinkedHashMap<>();
    /** By account id. */
    private final Map<Long, Rating> ratings = new HashMap<>();
    private final Map<Long, TutorialUserInfo> tutorials = new HashMap<>();

    /** Puts these groups' handlers among the stand-in's command handlers. */
    void register(Map<SimpleCommandDef<?, ?>, StandInCommands.Handler> handlers) {
        handlers.put(SimpleCommands.CMD_SetCharacterSpawnLocation, (connection, args) -> {
            String uid = spawnLocation(connection, ((SpawnLocationData) args[0]).uid).getObjectReference().getUid();
            characterSpawns.put(connection.join().charId, uid);
            characterNames.put(connection.join().charId, connection.characterName());
            return NOTHING;
        });
        handlers.put(SimpleCommands.CMD_OrganizationList, (connection, args) ->
                new Object[]{connection.join().server.getOrganisations().list((OrgListQuery) args[0], connection.join().accountId), true});
        handlers.put(SimpleCommands.CMD_SetOrgSpawnLocation, (connection, args) -> {
            organisationSpawns.put((Long) args[1], spawnLocation(connection, ((SpawnLocationData) args[0]).uid).getObjectReference().getUid());
            return NOTHING;
        });
        handlers.put(SimpleCommands.CMD_RemoveSpawnObject, (connection, args) -> {
            String uid = spawnLocation(connection, (String) args[0]).getObjectReference().getUid();
            characterSpawns.values().removeIf(uid::equals);
            organisationSpawns.values().removeIf(uid::equals);
            return NOTHING;
        });
        handlers.put(SimpleCommands.CMD_GetSpawnLocationInfo, (connection, args) -> {
            UPAspectReference<SpawnLocationAspect> location = spawnLocation(connection, ((SpawnLocationData) args[0]).uid);
            String uid = location.getObjectReference().getUid();
            SpawnLocationInfo info = new SpawnLocationInfo();
            info.claimedByCurrentChar = uid.equals(characterSpawns.get(connection.join().charId));
            info.numSlots = new DynamicAccessorBase(connection.getSimulator()).inReturningReadOnlyContext(location, aspect -> aspect.FIELD_NumSpawnSlots.get());
            info.organisations = OrgListData.createNew();
            for (Map.Entry<Long, String> spawn : organisationSpawns.entrySet()) {
                if (!spawn.getValue().equals(uid)) continue;
                OrgListData.OrgListDataItem item = new OrgListData.OrgListDataItem();
                item.orgID = spawn.getKey();
                info.organisations.add(item);
            }
            for (Map.Entry<Long, String> spawn : characterSpawns.entrySet()) {
                if (!spawn.getValue().equals(uid)) continue;
                CharacterData character = new CharacterData();
                character.id = String.valueOf(spawn.getKey());
                character.characterName = characterNames.get(spawn.getKey());
                info.characters.add(character);
            }
            info.numUsedSlots = info.characters.size();
            return new Object[]{info};
        });

        handlers.put(SimpleCommands.CMD_GetRatingStatus, (connection, args) -> new Object[]{rating(connection).status()});
        handlers.put(SimpleCommands.CMD_NotifyRatingDialogOpened, (connection, args) -> {
            Rating rating = rating(connection);
            rating.lastAttempt = System.currentTimeMillis();
            return new Object[]{rating.status()};
        });
        handlers.put(SimpleCommands.CMD_SubmitRating, (connection, args) -> {
            GameRatingData data = (GameRatingData) args[1];
            if (data.rating != null && (data.rating < 1 || data.rating > 5))
                throw new ClientCommandException("A rating is 1 to 5 stars, not " + data.rating);
            Rating rating = rating(connection);
            if (data.rating != null) rating.stars = data.rating;
            rating.neverShowAgain |= Boolean.TRUE.equals(data.neverShowAgain);
            rating.lastAttempt = System.currentTimeMillis();
            return new Object[]{rating.status()};
        });
        handlers.put(SimpleCommands.CMD_SubmitProblem, (connection, args) -> {
            ProblemData problem = (ProblemData) args[1];
            if (problem.text == null || problem.text.trim().isEmpty())
                throw new ClientCommandException("The report has no text");
            log.info(connection + " reports a problem: " + problem.text);
            Rating rating = rating(connection);
            rating.lastAttempt = System.currentTimeMillis();
            return new Object[]{rating.status()};
        });

        handlers.put(SimpleCommands.CMD_TutorialInformationRequest, (connection, args) -> new Object[]{tutorial(connection)});
        handlers.put(SimpleCommands.CMD_TutorialToggle, (connection, args) -> {
            tutorial(connection).setEnabled((Boolean) args[0]);
            return NOTHING;
        });
        handlers.put(SimpleCommands.CMD_TutorialStageCompleted, (connection, args) -> {
            if (!tutorial(connection).getCompletedStages().contains((String) args[0]))
                tutorial(connection).getCompletedStages().add((String) args[0]);
            return NOTHING;
        });
        handlers.put(SimpleCommands.CMD_TutorialResetCompletedStages, (connection, args) -> {
            tutorial(connection).getCompletedStages().clear();
            return NOTHING;
        });

        handlers.put(GameCommands.CMD_EnterPassCode, (connection, args) -> {
            if (!asCharacter(connection, lock(connection, args[0]), lock -> lock.enterPassCode((String) args[1])))
                throw new ClientCommandException("Wrong pass code");
            return NOTHING;
        });
        handlers.put(GameCommands.CMD_ReplacePassCode, (connection, args) -> {
            asCharacter(connection, lock(connection, args[0]), lock -> {
                lock.replacePassCode((String) args[1]);
                return null;
            });
            return NOTHING;
        });
        handlers.put(GameCommands.CMD_ShowPassCode, (connection, args) -> {
            String code = asCharacter(connection, lock(connection, args[0]), PassCodeLockAspect::readPassCode);
            if (code == null)
                throw new ClientCommandException("You do not know the pass code of this lock");
            return new Object[]{code};
        });
    }

    /** The uid of the object whose spawn location the character claimed; null while it has none. */
    String characterSpawn(long charId) {
        return characterSpawns.get(charId);
    }

    private Rating rating(StandInClientConnection connection) {
        return ratings.computeIfAbsent(connection.join().accountId, id -> new Rating());
    }

    /** An account's tutorial: on, as single player's is, until the player turns it off. */
    private TutorialUserInfo tutorial(StandInClientConnection connection) {
        return tutorials.computeIfAbsent(connection.join().accountId, id -> {
            TutorialUserInfo info = new TutorialUserInfo();
            info.setEnabled(true);
            return info;
        });
    }

    /** The spawn location aspect of the world's object with this uid. */
    private static UPAspectReference<SpawnLocationAspect> spawnLocation(StandInClientConnection connection, String uid) throws ClientCommandException {
        UPAspectReference<SpawnLocationAspect> location = new UPAspectReference<>(uid, SpawnLocationAspect.class);
        if (uid == null || !TypeAccessHelper.isAspectValid(location, connection.getSimulator()))
            throw new ClientCommandException("There is no spawn location " + uid);
        return location;
    }

    @SuppressWarnings("unchecked")
    private static UPAspectReference<PassCodeLockAspect> lock(StandInClientConnection connection, Object reference) throws ClientCommandException {
        UPAspectReference<PassCodeLockAspect> lock = (UPAspectReference<PassCodeLockAspect>) reference;
        if (!TypeAccessHelper.isAspectValid(lock, connection.getSimulator()))
            throw new ClientCommandException("There is no such lock");
        return lock;
    }

    /** Runs the operation on the aspect in a context with the connection's character's permission keys, between two ticks. */
    @SuppressWarnings("unchecked")
    private static <A extends UPAspect<A>, R> R asCharacter(StandInClientConnection connection, UPAspectReference<A> aspect, ReturningCallable1Args<R, A> operation) {
        Simulator simulator = connection.getSimulator();
        synchronized (simulator) {
            return new CharacterAccessor(simulator).run((UPAspectReference<CharacterAspect>) connection.getUserReference(), aspect, operation);
        }
    }

    private static class CharacterAccessor extends DynamicAccessorBase {
        CharacterAccessor(Simulator simulator) {
            super(simulator);
        }

        <A extends UPAspect<A>, R> R run(UPAspectReference<CharacterAspect> character, UPAspectReference<A> aspect, ReturningCallable1Args<R, A> operation) {
            PermissionKeySet keys = inReturningReadOnlyContext(character, CharacterAspect::calculatePermissionKeySet);
            try (A entered = enterContext(aspect, keys)) {
                return operation.call(entered);
            }
        }
    }
}
