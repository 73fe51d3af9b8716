/*
 * Direct link pointing at exactly one target.
 */
package com.elvovel.networking.framework.constructs;

public interface SingleDirectLinkConstruct extends DirectLinkConstruct
{
    DirectLinkTarget getTarget();
}
