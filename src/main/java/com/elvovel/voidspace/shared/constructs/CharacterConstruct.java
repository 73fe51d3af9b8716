/*
 * Builds a character template from a name and optional live data by adding eleven aspect entries
 * in a fixed order. They are physical core, character (with the name), breathing, controller, suit
 * connection, trade, store, AI controller, tutorial awareness, watcher, and last, character live
 * data. The one-argument constructor passes null live data, and the live-data aspect is still
 * added in that case, only without fields.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.database.framework.shared.CharacterLiveData;
import com.elvovel.networking.framework.aspects.CharacterAspect;
import com.elvovel.networking.framework.aspects.ControllerAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.shared.aspects.AIControllerAspect;
import com.elvovel.voidspace.shared.aspects.BreathingCreatureAspect;
import com.elvovel.voidspace.shared.aspects.CharacterLiveDataAspect;
import com.elvovel.voidspace.shared.aspects.StoreAspect;
import com.elvovel.voidspace.shared.aspects.SuitConnectionAspect;
import com.elvovel.voidspace.shared.aspects.TradeAspect;
import com.elvovel.voidspace.shared.aspects.TutorialAwareAspect;
import com.elvovel.voidspace.shared.aspects.WatcherAspect;

/**
 * A simple Character
 */
public class CharacterConstruct extends SimpleObjectConstruct {

    /**
     * Use this for a character with no stored data; it delegates to the two-argument constructor
     * with null.
     */
    public CharacterConstruct(String characterName) {
        this(characterName, null);
    }

    public CharacterConstruct(String characterName, CharacterLiveData characterData) {
        super();
        
        aspectConstructs.add(new SimpleAspectConstruct<>(UPPhysicalCoreAspect.class));

        aspectConstructs.add(new SimpleAspectConstruct<>(CharacterAspect.class,
                new ConstructFields()
                        .simpleField("FIELD_Name", characterName)
        ));

        aspectConstructs.add(new SimpleAspectConstruct<>(BreathingCreatureAspect.class));

        aspectConstructs.add(new SimpleAspectConstruct<>(ControllerAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(SuitConnectionAspect.class));
        // The trade entry alone is given an explicit empty ConstructFields instead of the
        // class-only constructor.
        aspectConstructs.add(new SimpleAspectConstruct<>(TradeAspect.class, new ConstructFields()));
        aspectConstructs.add(new SimpleAspectConstruct<>(StoreAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(AIControllerAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(TutorialAwareAspect.class));
        aspectConstructs.add(new SimpleAspectConstruct<>(WatcherAspect.class));
        // The field set is created up front so the live-data aspect is added in every case. When
        // characterData is null, its three fields are left unset.
        ConstructFields liveDataFields = new ConstructFields();
        if (characterData!=null) {
            // Copies the dynamic, persistent and public-user parts of characterData into three
            // fields of the same aspect.
            liveDataFields.simpleField("FIELD_DynamicLiveData", characterData.dynamicData)
                    .simpleField("FIELD_PersistentLiveData", characterData.persistentData)
                    .simpleField("FIELD_PublicUserData", characterData.publicUserData);
        }
        aspectConstructs.add(new SimpleAspectConstruct<>(CharacterLiveDataAspect.class, liveDataFields));
    }

}
