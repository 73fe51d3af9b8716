package com.elvovel.standin.api;

import com.elvovel.standin.StandInAccounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in API server's accounts (not the game's real account store): accounts, their tokens and
 * their characters, in memory for as long as the stand-in runs. Every method is synchronized, as
 * the server's request threads and the game stand-in share it.
 */
public class StandInAccountStore implements StandInAccounts {

    /** How long a new account may play the demo, unless the stand-in is started with a shorter one. */
    public static final long DEMO_MILLIS = 2 * 60 * 60 * 1000L;

    /** One registered account. */
    public static class Account {
        public final long id;
        public final String email;
        public final String password;
        public final long createdAt = System.currentTimeMillis();
        /** Character ids, oldest first. */
        public final List<Long> charIds = new ArrayList<>();
        public long credits;
        /** Owned store token id to the id of the order it was bought as. */
        public final Map<Long, Long> tokens = new LinkedHashMap<>();

        Account(long id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** Character id to name, and to its account. */
    private final Map<Long, String> characterNames = new LinkedHashMap<>();
    private final Map<Long, Long> characterAccounts = new HashMap<>();
    private long nextId = 1;
    private final long demoMillis;

    /** Accounts whose demo lasts demoMillis, at most {@link #DEMO_MILLIS}. */
    public StandInAccountStore(long demoMillis) {
        this.demoMillis = Math.min(demoMillis, DEMO_MILLIS);
    }

    /**
     * Registers an account with its first character; null when it is made, else the error status:
     * missing_fields for an empty field, email_taken or character_taken.
     */
    public synchronized String register(String email, String characterName, String password) {
        if (isEmpty(email) || isEmpty(characterName) || isEmpty(password)) return "missing_fields";
        if (accountForEmail(email) != null) return "email_taken";
        if (characterId(characterName) != null) return "character_taken";
        Account account = new Account(nextId++, email, password);
        accounts.put(account.id, account);
        createCharacter(account.id, characterName);
        return null;
    }

    /** The account of that e-mail and password; null for an unknown e-mail or a wrong password. */
    public synchronized Account login(String email, String password) {
        Account account = accountForEmail(email);
        return account != null && account.password.equals(password) ? account : null;
    }

    /** A new token for the account. */
    public synchronized String issueToken(long accountId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, accountId);
        return token;
    }

    public synchronized Account account(long accountId) {
        return accounts.get(accountId);
    }

    /** The account a token was issued for; null for any other token. */
    public synchronized Account accountForToken(String token) {
        Long id = accountIdForToken(token);
        return id != null ? accounts.get(id) : null;
    }

    /** The account holding the named character; null when no account does. */
    public synchronized Account accountForCharacter(String name) {
        Long charId = characterId(name);
        return charId != null ? accounts.get(characterAccounts.get(charId)) : null;
    }

    /** The name others see the account by: the character it registered with (or its oldest one left). */
    public synchronized String displayName(long accountId) {
        Account account = accounts.get(accountId);
        return account == null || account.charIds.isEmpty() ? null : characterNames.get(account.charIds.get(0));
    }

    /** The id of the character of that name, any account's; null if none has it. */
    public synchronized Long characterId(String name) {
        for (Map.Entry<Long, String> entry : characterNames.entrySet())
            if (entry.getValue().equalsIgnoreCase(name)) return entry.getKey();
        return null;
    }

    /** The demo time the account has left, in milliseconds; 0 once it has run out, or for an unknown account. */
    public synchronized long demoTimeLeft(long accountId) {
        Account account = accounts.get(accountId);
        return account == null ? 0 : Math.max(0, account.createdAt + demoMillis - System.currentTimeMillis());
    }

    @Override
    public synchronized boolean hasAccess(long accountId) {
        return demoTimeLeft(accountId) > 0;
    }

    @Override
    public synchronized Long accountIdForToken(String userToken) {
        return userToken == null ? null : tokens.get(userToken);
    }

    @Override
    public synchronized String characterName(long accountId, long charId) {
        Long owner = characterAccounts.get(charId);
        return owner != null && owner == accountId ? characterNames.get(charId) : null;
    }

    @Override
    public synchronized List<Long> characterIds(long accountId) {
        Account account = accounts.get(accountId);
        return account == null ? new ArrayList<>() : new ArrayList<>(account.charIds);
    }

    @Override
    public synchronized long createCharacter(long accountId, String name) {
        Account account = accounts.get(accountId);
        if (account == null || isEmpty(name) || characterId(name.trim()) != null) return -1;
        long charId = nextId++;
        characterNames.put(charId, name.trim());
        characterAccounts.put(charId, accountId);
        account.charIds.add(charId);
        return charId;
    }

    @Override
    public synchronized boolean deleteCharacter(long accountId, long charId) {
        if (characterName(accountId, charId) == null) return false;
        characterNames.remove(charId);
        characterAccounts.remove(charId);
        accounts.get(accountId).charIds.remove(charId);
        return true;
    }

    private Account accountForEmail(String email) {
        for (Account account : accounts.values())
            if (account.email.equalsIgnoreCase(email)) return account;
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
