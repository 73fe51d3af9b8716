package com.elvovel.gamecomponents.client.auth;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a sign-in method hands over after a successful sign-in: the provider's name and the values
 * the server needs to check it (tokens, ids, ...).
 */
public class AuthCredentials {

    private final String provider;
    private final Map<String, Object> params;

    public AuthCredentials(String provider, Map<String, ?> params) {
        this.provider = provider;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    public String getProvider() {
        return provider;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "AuthCredentials{" + provider + ", " + params.keySet() + "}";
    }
}
