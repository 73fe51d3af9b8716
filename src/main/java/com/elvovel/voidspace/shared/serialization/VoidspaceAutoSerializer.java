/*
 * Declares no members of its own and only extends AutoSerializer.
 */
package com.elvovel.voidspace.shared.serialization;

import com.elvovel.json.shared.serialization.AutoSerializer;

public interface VoidspaceAutoSerializer extends AutoSerializer {
}
