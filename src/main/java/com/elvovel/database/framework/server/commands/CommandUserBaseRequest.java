/*
 * Base type for command requests that carry the requesting user's UserInfo in a public field.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.UserInfo;

public abstract class CommandUserBaseRequest<R> {
    public UserInfo userInfo;
}
