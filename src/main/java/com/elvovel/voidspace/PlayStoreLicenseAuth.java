/*
 * Provides license-based authentication: silentLogin asks LicenseChecker for a Play license
 * response and wraps it in AuthCredentials tagged "play-license". newSignInButton returns null,
 * and the callback setters, signOut and shutdown have empty bodies, so silentLogin is the only
 * method here that produces credentials.
 */
package com.elvovel.voidspace;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.gamecomponents.client.auth.AuthCredentials;
import com.elvovel.gamecomponents.client.auth.PlatformAuthOption;
import com.elvovel.html5engine.client.framework.H5ELayer;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class PlayStoreLicenseAuth implements PlatformAuthOption {

    private final Logger logger = Logger.getLogger(getClass());

    private final LicenseChecker licenseChecker;
    private final String packageName;
    private final String versionName;

    public PlayStoreLicenseAuth(LicenseChecker licenseChecker, String packageName, String versionName) {
        this.licenseChecker = licenseChecker;
        this.packageName = packageName;
        this.versionName = versionName;
    }

    @Override
    public Button newSignInButton(H5ELayer gameLayer) {
        return null;
    }

    @Override
    public void setAuthCallback(Callable1Args<AuthCredentials> callback) {

    }

    @Override
    public void setOnErrorCallback(Callable1Args<String> onErrorCallback) {

    }

    @Override
    public void signOut(Callable0Args onReady) {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public void silentLogin(Callable1Args<AuthCredentials> callback) {
        // A fresh nonce from SecureRandom on every call ties the signed license response to this
        // request.
        final long nonce = new SecureRandom().nextLong();
        licenseChecker.loadLicenseData(nonce, new LicenseChecker.LicenseResultListener() {
            @Override
            public void verifyLicense(long nonce, int responseCode, String signedData, String signature) {
                // The listener's nonce parameter shadows the outer one; LicenseChecker passes the
                // same value back. Package and version name sit next to the signed data so the
                // credentials identify which build the license answer belongs to.
                Map<String,Object> parms = new HashMap<>();
                parms.put("nonce", nonce);
                parms.put("responseCode", responseCode);
                parms.put("signedData", signedData);
                parms.put("signature", signature);
                parms.put("packageName", packageName);
                parms.put("versionName", versionName);

                logger.info("Collected google play license data: responseCode=" + responseCode + ", packageName=" + packageName + ", versionName=" + versionName);

                AuthCredentials creds = new AuthCredentials("play-license", parms);

                callback.call(creds);
            }

            @Override
            public void onError(Exception ex) {
                logger.error("Error loading license data", ex);
                // Any licensing failure is reported as null credentials, the same result
                // GooglePlayAuth.silentLogin gives when no account is cached.
                callback.call(null);
            }
        });
    }
}
