/*
 * Physical key aspect that, on construction, fills in a random key id from the permission service,
 * seeded with the object's uid, when no id is set.
 */
package com.elvovel.voidspace.shared.aspects;

import com.elvovel.common.shared.util.Strings;
import com.elvovel.networking.framework.types.Simulator;

public class AutoPhysicalKeyAspect extends PhysicalKeyAspect<AutoPhysicalKeyAspect> {
  public AutoPhysicalKeyAspect(Simulator simulator) {
    super(simulator);
  }

  @Override
  protected void onConstruction() {
    super.onConstruction();
    // Automatically generate a key id if not already set
    String keyId = FIELD_KeyId.get();
    // An id that is already present, such as one set before construction finished, is kept
    // unchanged.
    if (Strings.isNotEmpty(keyId)) return;

    String newId = SERVICE_Permission.get().generateRandomKeyId(getUid());

    FIELD_KeyId.set(newId);
  }
}
