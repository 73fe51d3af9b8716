package com.elvovel.standin.api;

import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in API server's friends (not the game's real friend service): requests, friendships and
 * blocks between accounts, in memory. A friend is named by any of its characters and listed by
 * its account's first character, with the statuses the client knows (FRIEND, PENDING, BLOCKED).
 */
public class StandInFriends {

    private final StandInAccountStore accounts;
    /** "from>to" of each pending request, "a>b" of each friendship both ways, "blocker>blocked" of each block. */
    private final Set<String> requests = new HashSet<>(), friends = new HashSet<>(), blocks = new HashSet<>();

    public StandInFriends(StandInAccountStore accounts) {
        this.accounts = accounts;
    }

    /** The answer to friend/ACTION for the account; characterName names the other side. */
    public synchronized JSONObject answer(String action, long me, String characterName) {
        switch (action) {
            case "list": {
                JSONArray list = new JSONArray();
                for (long other : others(friends, me)) list.add(entry(other, "FRIEND"));
                for (long other : others(blocks, me)) list.add(entry(other, "BLOCKED"));
                return StandInApiServer.success("friends", list);
            }
            case "listRequests": {
                JSONArray list = new JSONArray();
                for (String request : requests)
                    if (request.endsWith(">" + me)) list.add(entry(Long.parseLong(request.substring(0, request.indexOf('>'))), "PENDING"));
                return StandInApiServer.success("friends", list);
            }
            case "listFriendGameChars": {
                // Friend name to (character name to character id as a string).
                JSONObject answer = new JSONObject();
                for (long other : others(friends, me)) {
                    JSONObject characters = new JSONObject();
                    for (long charId : accounts.characterIds(other)) characters.put(accounts.characterName(other, charId), String.valueOf(charId));
                    answer.put(accounts.displayName(other), characters);
                }
                return answer;
            }
        }
        StandInAccountStore.Account account = characterName == null ? null : accounts.accountForCharacter(characterName);
        if (account == null || account.id == me) return StandInApiServer.status("not_found");
        long other = account.id;
        switch (action) {
            case "add":
                if (friends.contains(me + ">" + other)) return StandInApiServer.status("already_friends");
                if (!requests.add(me + ">" + other)) return StandInApiServer.status("already_sent");
                return StandInApiServer.status("success");
            case "accept":
                if (!requests.remove(other + ">" + me)) return StandInApiServer.status("not_found");
                requests.remove(me + ">" + other);
                friends.add(me + ">" + other);
                friends.add(other + ">" + me);
                return StandInApiServer.status("success");
            case "decline":
                return StandInApiServer.status(requests.remove(other + ">" + me) ? "success" : "not_found");
            case "delete":
                friends.remove(other + ">" + me);
                return StandInApiServer.status(friends.remove(me + ">" + other) ? "success" : "not_found");
            case "block":
                friends.remove(me + ">" + other);
                friends.remove(other + ">" + me);
                requests.remove(other + ">" + me);
                requests.remove(me + ">" + other);
                blocks.add(me + ">" + other);
                return StandInApiServer.status("success");
            case "unblock":
                return StandInApiServer.status(blocks.remove(me + ">" + other) ? "success" : "not_found");
        }
        return StandInApiServer.error("unknown_endpoint");
    }

    private static List<Long> others(Set<String> pairs, long me) {
        List<Long> others = new ArrayList<>();
        for (String pair : pairs)
            if (pair.startsWith(me + ">")) others.add(Long.parseLong(pair.substring(pair.indexOf('>') + 1)));
        return others;
    }

    private JSONObject entry(long account, String status) {
        JSONObject entry = new JSONObject();
        entry.put("name", accounts.displayName(account));
        entry.put("status", status);
        return entry;
    }
}
