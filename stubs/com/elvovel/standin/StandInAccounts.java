package com.elvovel.standin;

import java.util.List;

/**
 * Stand-in servers (not the game's real API server): what the stand-in game server asks of the
 * stand-in API server's in-memory accounts and characters. Both stand-ins run in one JVM, started
 * together; the API stand-in implements this, the game stand-in reads it.
 */
public interface StandInAccounts {

    /** The account a user token was issued for, or null for a token the API stand-in never issued. */
    Long accountIdForToken(String userToken);

    /** Whether the account may still play: its demo time has not run out. */
    boolean hasAccess(long accountId);

    /** The character name the account registered with or created, or null when the account has no such character. */
    String characterName(long accountId, long charId);

    /** The account's character ids, oldest first. */
    List<Long> characterIds(long accountId);

    /** Creates a character for the account; -1 when the name is empty or taken by any account. */
    long createCharacter(long accountId, String name);

    /** Deletes one of the account's characters; false when the account has no such character. */
    boolean deleteCharacter(long accountId, long charId);
}
