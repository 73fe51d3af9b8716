/*
 * Serializable auth token holding the token string, the user id, an expiry time and an admin flag.
 * Expiry is compared with the current time in milliseconds since the epoch.
 */
package com.elvovel.auth.client;

import java.io.Serializable;
import java.util.Date;

public class AuthToken implements Serializable {

    private static final long serialVersionUID = -5846819569067811514L;
    
    public final String token;
    public final long   userId;
    public long         expirationDate;
    public boolean      admin;

    public AuthToken(String token, long userId, long expirationDate, boolean admin) {
        this.token = token;
        this.userId = userId;
        this.expirationDate = expirationDate;
        this.admin = admin;
    }
    
    public boolean isExpired(){
    	long currentTime = new Date().getTime();
    	// The comparison is strictly greater, so a token whose expiration equals the current
    	// millisecond still counts as valid.
    	return currentTime > this.expirationDate;
    }
    
    @Override
    public String toString() {
        return this.userId+"{"+this.token+"}";
    }
    
}
