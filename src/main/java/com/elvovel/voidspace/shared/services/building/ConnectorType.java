/*
 * Lists the connector kinds and which kinds each will join.
 */
package com.elvovel.voidspace.shared.services.building;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ConnectorType {
    A, B, N, X, DOCKING;

    static {
        A.setCompatibleTypes(B, X);
        B.setCompatibleTypes(A, X);
        N.setCompatibleTypes(N, X);
        X.setCompatibleTypes(A, B, N, X);
        DOCKING.setCompatibleTypes(DOCKING);
    }

    private List<ConnectorType> compatibleTypes;

    public List<ConnectorType> getCompatibleTypes() {
        return compatibleTypes;
    }

    public boolean isCompatible(ConnectorType type) {
        return compatibleTypes.contains(type);
    }

    private void setCompatibleTypes(ConnectorType... types) {
        this.compatibleTypes = Collections.unmodifiableList(Arrays.asList(types));
    }
}
