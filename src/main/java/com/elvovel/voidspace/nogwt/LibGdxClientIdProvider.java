package com.elvovel.voidspace.nogwt;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elvovel.voidspace.client.analytics.ClientIdProvider;

import java.util.UUID;

/**
 * Provides an identifier of the client in order to track unique devices/people.
 * In this project the client id is generated once and then stored in the preferences to use over and over again
 * until they delete this application.
 */
public class LibGdxClientIdProvider implements ClientIdProvider{

    @Override
    public String getClientId() {
        Preferences identityPrefs = Gdx.app.getPreferences("identity");
        // The id is created on the first call only; later calls and later runs read it back from
        // the "identity" preferences.
        if(identityPrefs.contains("uuid"))
            return identityPrefs.getString("uuid");

        UUID newJavaUUID = UUID.randomUUID();
        identityPrefs.putString("uuid", newJavaUUID.toString());
        // flush writes the preference out; without it the new id could be lost and a different one
        // made next run.
        identityPrefs.flush();

        return newJavaUUID.toString();
    }
}
