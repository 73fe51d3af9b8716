/*
 * Signs the player in with a Google account through Google Play services and turns the result into
 * AuthCredentials tagged "google" that carry the email and ID token. The button from
 * newSignInButton calls startAuthSequence, which signs out and then launches the Google sign-in
 * activity under RC_SIGN_IN. The Intent that activity returns is handed to
 * onLoginActivityFinished, which reports through the callbacks stored by setAuthCallback and
 * setOnErrorCallback. silentLogin skips any UI and builds credentials from the account Google
 * Sign-In has already cached.
 */
package com.elvovel.voidspace;

import android.content.Intent;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.gamecomponents.client.auth.AuthCredentials;
import com.elvovel.gamecomponents.client.auth.PlatformAuthOption;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.H5ESpriteType;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayAuth implements PlatformAuthOption {

    private final Logger log = Logger.getLogger(GooglePlayAuth.class);
    /**
     * Request code passed to startActivityForResult, so the launcher can tell the sign-in result
     * apart from other activity results.
     */
    public static final int RC_SIGN_IN = 42;
    private final GoogleSignInClient googleClient;
    private final AndroidLauncher androidLauncher;

    /**
     * Set through setAuthCallback and must be non-null before a sign-in result arrives, because
     * onLoginActivityFinished calls it without a null check; the same holds for onErrorCallback on
     * failures.
     */
    private Callable1Args<AuthCredentials> authCallback;
    private Callable1Args<String> onErrorCallback;

    public GooglePlayAuth(AndroidLauncher androidLauncher) {
        // Asks for an ID token issued for the server client id held in string resources, plus the
        // email, so createCredentials has both values to put in the credentials map.
        GoogleSignInOptions requestOptions = new GoogleSignInOptions.Builder()
            .requestIdToken(androidLauncher.getString(R.string.server_client_id))
            .requestEmail()
            .build();

        googleClient = GoogleSignIn.getClient(androidLauncher, requestOptions);
        this.androidLauncher = androidLauncher;
    }

    @Override
    public Button newSignInButton(H5ELayer gameLayer) {
        TextureRegion textureRegion = ((H5ESpriteType)gameLayer.getEngine().getResourceManager().getSpriteType("GUI/ui2/button-google-login-short")).getTextureRegion();
        // The same texture region is used for the up, down and over states, so the button looks
        // the same when pressed or hovered.
        ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.imageUp = new TextureRegionDrawable(textureRegion);
        imageButtonStyle.imageDown = new TextureRegionDrawable(textureRegion);
        imageButtonStyle.imageOver = new TextureRegionDrawable(textureRegion);
        ImageButton imageButton = new ImageButton(imageButtonStyle);
        imageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                startAuthSequence();
            }
        });
        return imageButton;
    }

    @Override
    public void setAuthCallback(Callable1Args<AuthCredentials> callback) {
        this.authCallback = callback;
    }

    @Override
    public void setOnErrorCallback(Callable1Args<String> callback) {
        this.onErrorCallback = callback;
    }

    @Override
    public void signOut(Callable0Args onReady) {
        // onReady runs once the sign-out task completes, whether it succeeded or failed, since the
        // listener never inspects the task.
        googleClient.signOut().addOnCompleteListener(task -> {
            onReady.call();
        });
    }

    @Override
    public void shutdown() {
        // NOOP
    }

    @Override
    public void silentLogin(Callable1Args<AuthCredentials> callback) {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(androidLauncher);

        // No cached account yields null credentials rather than an error callback.
        if (signInAccount == null) {
            callback.call(null);
        } else {
            callback.call(createCredentials(signInAccount));
        }
    }

    public void onLoginActivityFinished(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; its status code
            // is turned into a readable name for both the message sent to onErrorCallback and the
            // log entry.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            AuthCredentials credentials = createCredentials(account);
            authCallback.call(credentials);
            log.info("[Google Login] Successful: account={}", credentials);
        } catch (ApiException e) {
            String statusCodeString = GoogleSignInStatusCodes.getStatusCodeString( e.getStatusCode() );

            onErrorCallback.call("Unable to login: code=" + e.getStatusCode() + ", msg=" + statusCodeString);

            log.error("[Google Login] Failed: code=" + e.getStatusCode() + ", msg=" + statusCodeString, e);
        }
    }

    private AuthCredentials createCredentials(GoogleSignInAccount account) {
        Map<String,Object> mp = new HashMap<>();
        mp.put("email", account.getEmail());
        mp.put("token", account.getIdToken());
        return new AuthCredentials("google", mp);
    }

    public void startAuthSequence() {
        // Signing out before building the intent clears the cached account, so each button press
        // goes through account selection instead of silently reusing the last account.
        googleClient.signOut().addOnCompleteListener(task -> {
            Intent signInIntent = googleClient.getSignInIntent();
            androidLauncher.startActivityForResult(signInIntent, RC_SIGN_IN);
        });
    }

}
