/*
 * Holds a relative reference in either chain form or URL text form. Each instance is built from
 * one form and converts to the other through the shared serializer the first time it is asked for,
 * then caches it. resolve always uses the chain form, so an instance built from a URL parses the
 * text on its first resolve.
 */
package com.elvovel.networking.framework.relativeReferences;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;

public class RelativeReferenceUrl {

    private RelativeReference relativeReference;
    private String url;

    public RelativeReferenceUrl(RelativeReference relativeReference) {
        // Exactly one of the two fields is set here; the getters fill in the other one on demand.
        this.relativeReference = Dev.checkNotNull(relativeReference);
    }

    public RelativeReferenceUrl(String url) {
        this.url = Dev.checkNotNull(url);
    }

    public UPAspectReference resolve(Simulator simulator, UPAspectReference start) {
        return getRelativeReference().resolve(simulator, start);
    }

    public RelativeReference getRelativeReference() {
        if (relativeReference == null)
            relativeReference = RelativeReferenceUrlSerializer.INSTANCE.parse(url);
        return relativeReference;
    }

    public String getUrl() {
        if (url == null)
            url = RelativeReferenceUrlSerializer.INSTANCE.serialize(relativeReference);
        return url;
    }

}
