package com.elvovel.networking.framework.services;

import com.elvovel.networking.framework.types.Clearable;

/**
 * A service whose state can be reset by calling the "clear" method.
 */
public interface ClearableService extends Clearable {
}
