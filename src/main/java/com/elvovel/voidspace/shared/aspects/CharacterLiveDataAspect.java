/*
 * Holds a character's live data in three fields (dynamic, persistent and public user data) and
 * derives from them a map of permission keys with readable labels. The map is built lazily through
 * a cache that the dynamic and persistent setters clear, so the next getPermissionKeys call
 * rebuilds it. Persistent data carries an update count, and older updates are dropped. On the
 * client, when the local character's fields are set, the inspectors are refreshed on the
 * application thread.
 */
package com.elvovel.voidspace.shared.aspects;

import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.CharacterLiveData;
import com.elvovel.database.framework.shared.DynamicCharacterLiveData;
import com.elvovel.database.framework.shared.KnownPassCodeData;
import com.elvovel.database.framework.shared.OrganisationMembershipData;
import com.elvovel.database.framework.shared.PersistentCharacterLiveData;
import com.elvovel.database.framework.shared.PublicUserData;
import com.elvovel.networking.framework.PermissionKey;
import com.elvovel.networking.framework.aspects.DynamicAspect;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.Cache;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.voidspace.shared.services.InspectionService;

import java.util.HashMap;
import java.util.Map;

public final class CharacterLiveDataAspect extends UPAspect<CharacterLiveDataAspect> implements DynamicAspect {

    private final SimpleField<DynamicCharacterLiveData> FIELD_DynamicLiveData = new SimpleField<>(this, DynamicCharacterLiveData.class);
    private final SimpleField<PersistentCharacterLiveData> FIELD_PersistentLiveData = new SimpleField<>(this, PersistentCharacterLiveData.class);
    private final SimpleField<PublicUserData> FIELD_PublicUserData = new SimpleField<>(this, PublicUserData.class);

    private final ServiceProvider<InspectionService> SERVICE_Inspector = ServiceProvider.forAspect(this, InspectionService.class);

    /**
     * Labels for each permission key; cleared whenever dynamic or persistent data changes, so the
     * map is rebuilt on the next read.
     */
    private final Cache<Map<PermissionKey, String>> CACHE_PermissionKeys = new Cache<>(this);

    /**
     * Holds the USER key once it has been built from the public user id.
     */
    private final Cache<PermissionKey> CACHE_PublicUserPermissionKey = new Cache<>(this);

    public CharacterLiveDataAspect(Simulator simulator) {
        super(simulator);
    }

    public PublicUserData getPublicUserData() {
        return FIELD_PublicUserData.get();
    }


    /**
     * Applies all three parts and then clears the permission map; setPublicUserData alone does not
     * clear it, so this final clear also refreshes the user label.
     */
    public void setLiveData(CharacterLiveData newLiveData){
        setDynamicLiveData(newLiveData.dynamicData);
        setPersistentLiveData(newLiveData.persistentData);
        setPublicUserData(newLiveData.publicUserData);

        CACHE_PermissionKeys.clear();
    }

    public void setPublicUserData(PublicUserData publicUserData) {
        FIELD_PublicUserData.setIfDifferent(publicUserData);
    }

    public void setPersistentLiveData(PersistentCharacterLiveData newLiveData){
        var currentLiveData = FIELD_PersistentLiveData.get();
        // An update is skipped only when both sides have a count and the stored count is at least
        // the new one: a stored 7 ignores a new 7 and accepts an 8. A missing count on either
        // side, or a null new value, is applied.
        if (currentLiveData != null && currentLiveData.updateCount != null &&
                newLiveData != null && newLiveData.updateCount != null &&
                currentLiveData.updateCount >= newLiveData.updateCount)
            return; // We've already received a more recent update
        FIELD_PersistentLiveData.set(newLiveData);
        CACHE_PermissionKeys.clear();
    }
    public void setDynamicLiveData(DynamicCharacterLiveData newLiveData){
        FIELD_DynamicLiveData.setIfDifferent(newLiveData);
        CACHE_PermissionKeys.clear();
    }

    /**
     * Callers never receive null here, because EMPTY is returned while the field is null.
     */
    public PersistentCharacterLiveData getPersistentLiveData() {
        return Dev.withDefault(FIELD_PersistentLiveData.get(), PersistentCharacterLiveData.EMPTY);
    }

    public DynamicCharacterLiveData getDynamicLiveData() {
        return Dev.withDefault(FIELD_DynamicLiveData.get(), DynamicCharacterLiveData.EMPTY);
    }

    public Map<PermissionKey, String> getPermissionKeys() {
        return CACHE_PermissionKeys.get(this::generatePermissionKeys);
    }

    /**
     * Builds the keys in the order pass codes, organisations, then user; because it uses a
     * HashMap, a later put with an equal key replaces the earlier label.
     */
    private Map<PermissionKey, String> generatePermissionKeys() {
        Map<PermissionKey, String> keyLabels = new HashMap<>();

        PersistentCharacterLiveData persistentLiveData = getPersistentLiveData();
        if (persistentLiveData != null) {
            for (KnownPassCodeData knownPassCode : persistentLiveData.knownPassCodes) {
                PermissionKey permissionKey = new PermissionKey("PASS_CODE", knownPassCode.keyId);
                keyLabels.put(permissionKey, knownPassCode.name);
            }
        }

        DynamicCharacterLiveData dynamicLiveData = getDynamicLiveData();
        if (dynamicLiveData != null) {
            for (OrganisationMembershipData membership : dynamicLiveData.organisations) {
                PermissionKey permissionKey;
                permissionKey = new PermissionKey("ORG", String.valueOf(membership.id));
                keyLabels.put(permissionKey, "Org " + membership.name);

                if (membership.position != null) {
                    // The rank id joins the org id and position, e.g. org 12 at position 3 gives
                    // ORG_RANK "12:3", labelled "Rank 3 in Org " plus the org name.
                    String rankId = membership.id + ":" + membership.position;
                    permissionKey = new PermissionKey("ORG_RANK", rankId);
                    keyLabels.put(permissionKey, "Rank " + membership.position + " in Org " + membership.name);
                }
            }
        }

        PermissionKey publicUserPermissionKey = getPublicUserPermissionKey();
        if (publicUserPermissionKey != null) {
            keyLabels.put(publicUserPermissionKey, "User " + getPublicUserData().name);
        }
        return keyLabels;
    }


    /**
     * Built once from the public user id (id 42 gives USER "42") and then cached; returns null
     * while no public user data is set, and that null is not cached.
     */
    public PermissionKey getPublicUserPermissionKey() {
        PermissionKey permissionKey = CACHE_PublicUserPermissionKey.get();
        if (permissionKey == null) {
            PublicUserData publicUserData = getPublicUserData();
            if (publicUserData != null) {
                permissionKey = new PermissionKey("USER", Long.toString(publicUserData.id));
                CACHE_PublicUserPermissionKey.set(permissionKey);
            }
        }
        return permissionKey;
    }

    @Override
    protected void onFieldsSetOnClient() {
        super.onFieldsSetOnClient();

        // Only updates to the local character's own data trigger a refresh, and postRunnable
        // defers it to the libGDX application thread.
        if (getSimulator().getLocalCharacter().equals(getObjectReference()))
            Gdx.app.postRunnable(() -> SERVICE_Inspector.get().refreshInspectors());
    }
}
