package com.elvovel.vsdata.shared;

import com.elvovel.json.shared.serialization.AutoSerializer;

/**
 * Marker interface for the generated auto serializer of this module.
 */
public interface VoidspaceDataAutoSerializer extends AutoSerializer {

}
