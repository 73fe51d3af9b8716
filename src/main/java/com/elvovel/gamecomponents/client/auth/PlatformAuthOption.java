/*
 * Contract for a platform-specific sign-in provider. It builds a sign-in button in a layer and
 * reports credentials or error messages through registered callbacks. It also offers silent login,
 * sign-out and shutdown.
 */
package com.elvovel.gamecomponents.client.auth;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.html5engine.client.framework.H5ELayer;

public interface PlatformAuthOption {
    public void shutdown();
    public Button newSignInButton(H5ELayer layer);
    public void setAuthCallback(Callable1Args<AuthCredentials> authCallback);
    public void setOnErrorCallback(Callable1Args<String> onErrorCallback);
    public void silentLogin(Callable1Args<AuthCredentials> callback);
    public void signOut(Callable0Args callback);
}
