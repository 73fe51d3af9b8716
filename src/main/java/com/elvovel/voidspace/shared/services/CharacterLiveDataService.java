/*
 * Offers ways to refresh a character's live data by aspect reference, public id or numeric id, to
 * update its persistent live data through an updater callback, and to react to live data updates.
 * The reference overload turns the reference's uid into a public character id with
 * CharacterAspect.getPublicCharId and passes it to the public-id overload, so both entry points
 * end in the same method.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.database.framework.shared.CharacterLiveData;
import com.elvovel.database.framework.shared.PersistentCharacterLiveData;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.CharacterLiveDataAspect;

public class CharacterLiveDataService extends VoidspaceService {

    public CharacterLiveDataService(Simulator simulator) {
        super(simulator);
    }

    public void updatePersistentCharacterLiveData(UPAspectReference<?> characterRef, Callable1Args<PersistentCharacterLiveData> updater) {
    }

    public void refreshCharacterLiveData(UPAspectReference<CharacterLiveDataAspect> charRef) {
        String publicId = CharacterAspect.getPublicCharId(charRef.getUid());
        refreshCharacterLiveData(publicId);
    }

    public void refreshCharacterLiveData(String publicId) {
    }

    public void refreshCharacterLiveData(long charId) {
    }

    public void onCharacterLiveDataUpdate(String publicId, CharacterLiveData data) {
    }
}
