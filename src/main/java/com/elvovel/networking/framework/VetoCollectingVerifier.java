/*
 * Collects veto reasons against one entity's request; the request succeeds only while no reason is
 * recorded, and getReasons joins the recorded reasons in the order they were first given.
 */
package com.elvovel.networking.framework;

import com.elvovel.networking.framework.types.UPObjectReference;

import java.util.LinkedHashSet;
import java.util.Set;

public class VetoCollectingVerifier {
    /**
     * The LinkedHashSet drops duplicates, so vetoing twice with the same text records it once, and
     * it keeps first-veto order for getReasons.
     */
    private final Set<String> vetoReasons = new LinkedHashSet<>();
    private final UPObjectReference requestingEntityRef;
    private final String defaultMessage;

    public VetoCollectingVerifier(UPObjectReference requestingEntityRef, String defaultMessage) {
        this.requestingEntityRef = requestingEntityRef;
        this.defaultMessage = defaultMessage;
    }

    public void veto(String reason) {
        vetoReasons.add(reason);
    }

    public void veto() {
        veto(defaultMessage);
    }

    public boolean succeeded() {
        return vetoReasons.isEmpty();
    }

    public boolean failed() {
        return !succeeded();
    }

    public String getReasons() {
        StringBuilder reasons = new StringBuilder();
        for (String vetoReason : vetoReasons) {
            reasons.append(vetoReason).append(" ");
        }
        return reasons.toString();
    }

    public UPObjectReference getRequestingEntityRef() {
        return requestingEntityRef;
    }
}
