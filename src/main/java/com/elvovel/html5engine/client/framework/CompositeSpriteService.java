/*
 * Exposes one shared instance that holds only a logger bound to its runtime class.
 */
package com.elvovel.html5engine.client.framework;

import com.elvovel.common.shared.log.Logger;

public class CompositeSpriteService {

    public static final CompositeSpriteService INSTANCE = new CompositeSpriteService();

    protected final Logger log = Logger.getLogger(this.getClass());

}
