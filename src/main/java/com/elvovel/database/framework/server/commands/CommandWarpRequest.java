/*
 * Request payload that pairs an object uid with a target UPVector location.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.common.shared.math.UPVector;

public class CommandWarpRequest {
    public String uid;
    public UPVector location;
}
