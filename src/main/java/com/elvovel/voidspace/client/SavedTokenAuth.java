package com.elvovel.voidspace.client;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.gamecomponents.client.auth.AuthCredentials;
import com.elvovel.gamecomponents.client.auth.PlatformAuthOption;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.util.Collections;

/**
 * A special implementation of {@link PlatformAuthOption}, that simply reads the saved security token
 * from the login manager.
 */
public class SavedTokenAuth implements PlatformAuthOption {
    /**
     * Provider name sent with the token credentials so the receiver can tell a saved-token login
     * apart from other providers.
     */
    public static final String PROVIDER_SAVED_TOKEN = "SAVED_TOKEN";

    private final Logger logger = Logger.getLogger(SavedTokenAuth.class);
    private final VoidspaceApplicationManager<?> applicationManager;

    public SavedTokenAuth(VoidspaceApplicationManager<?> applicationManager) {
        this.applicationManager = applicationManager;
    }

    @Override
    public void silentLogin(Callable1Args<AuthCredentials> callback) {
        // getSavedToken returns null when no token has been stored.
        final VoidspaceLoginManager.VoidspaceLoginInfo savedToken = applicationManager.getLoginManager().getSavedToken();
        if (savedToken != null) {
            // If we have a saved token - we pass it on as credentials
            callback.call(new AuthCredentials(PROVIDER_SAVED_TOKEN, Collections.singletonMap("token", savedToken.token)));
        } else {
            // If we have no saved token - we report no credentials
            logger.warn("No saved login tokens were found");
            // The callback is always answered; null means there are no credentials to offer.
            callback.call(null);
        }
    }

    /**
     * Only silent login is offered, so there is no sign-in button and null is returned.
     */
    @Override
    public Button newSignInButton(H5ELayer layer) {
        return null;
    }

    /**
     * signOut, the callback setters and shutdown are all no-ops; onReady is never invoked here.
     */
    @Override
    public void signOut(Callable0Args onReady) {

    }

    @Override
    public void setAuthCallback(Callable1Args<AuthCredentials> callback) {

    }

    @Override
    public void setOnErrorCallback(Callable1Args<String> onErrorCallback) {

    }

    @Override
    public void shutdown() {

    }
}
