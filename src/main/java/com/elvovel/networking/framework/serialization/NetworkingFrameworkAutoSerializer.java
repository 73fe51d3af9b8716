package com.elvovel.networking.framework.serialization;

import com.elvovel.json.shared.serialization.AutoSerializer;

/**
 * Used as a marker for classes that can automatically be serialized.
 *
 */
public interface NetworkingFrameworkAutoSerializer extends AutoSerializer {

}
