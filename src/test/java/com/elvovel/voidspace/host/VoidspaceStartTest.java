/*
 * Starts the launcher, waits for the Sign in window and checks its fields and buttons, then
 * presses the Google sign-in button. Robolectric's activity shadow captures the intent that the
 * press starts and feeds back a cancelled result. The login screen must then show the error text
 * for that failure.
 */
package com.elvovel.voidspace.host;

import android.app.Activity;
import android.content.Intent;

import com.elvovel.voidspace.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoidspaceStartTest {

    @Test
    public void startsToTheLoginScreenWhereGoogleSignInEndsInItsError() throws InterruptedException {
        AndroidHost<AndroidLauncher> host = VoidspaceStart.start();
        // The licence check refuses and there is no saved token: the sign-in options are shown.
        assertTrue(host.screen(), host.playUntil(() -> host.screen().contains("window \"Sign in\""), 15000));
        String login = host.screen();
        for (String shown : new String[]{"button [GUI/ui2/button-google-login-short]", "label: E-mail", "label: Password",
                "button [Login]", "button [Register]", "button [Singleplayer]"})
            assertTrue(shown + " missing from\n" + login, login.contains(shown));

        host.press("button-google-login");
        // Play services would answer the sign-in intent; the stand-in signs nobody in.
        Intent signIn = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // A cancelled result with an empty Intent carries no account, so the sign-in has to fail.
        shadowOf(host.activity()).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        // Two frames let the result reach the UI and draw the error label before the screen is
        // read.
        host.frames(2);
        assertTrue(host.screen(), host.screen().contains("label: Unable to login: code=4, msg=SIGN_IN_REQUIRED"));
        host.close();
    }
}
