package com.elvovel.vsdata.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * What a spawn location offers: its slots, whether the current character claimed it, and the
 * organisations and characters that spawn there. characters is never null.
 */
public class SpawnLocationInfo {
    public Boolean claimedByCurrentChar;
    public Integer numSlots;
    public Integer numUsedSlots;
    public OrgListData organisations;
    public List<CharacterData> characters = new ArrayList<>();
}
