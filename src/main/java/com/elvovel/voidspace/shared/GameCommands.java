/*
 * Declares typed client-to-game command definitions as public static fields, each built by one of
 * the private createCommand helpers. The chain is always createCommand, then request and response
 * argument types, then build(). The helpers fix the definition type to CLIENT2GAME, and the
 * one-argument helper also fixes the target type to DEFAULT. Three of the commands take a
 * reference to a PassCodeLockAspect as their first request argument.
 */
package com.elvovel.voidspace.shared;

import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.voidspace.shared.aspects.PassCodeLockAspect;

public class GameCommands {
    /**
     * Takes one String and answers with one String under the name "gameTest".
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<String>, SimpleCommandDef.Response1Args<String>> CMD_Test =
            createCommand("gameTest")
                    .request1Args(String.class)
                    .response1Args(String.class)
                    .build();

    /**
     * Sends the lock aspect reference plus a String and gets an empty response, so success or
     * failure must be signalled outside the response arguments.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request2Args<UPAspectReference<PassCodeLockAspect>, String>, SimpleCommandDef.Response0Args> CMD_EnterPassCode =
            createCommand("passCodeLockEnter")
                    .request2Args(UPAspectReference.<PassCodeLockAspect>getTypedClass(), String.class)
                    .response0Args()
                    .build();

    public static SimpleCommandDef<SimpleCommandDef.Request2Args<UPAspectReference<PassCodeLockAspect>, String>, SimpleCommandDef.Response0Args> CMD_ReplacePassCode =
            createCommand("passCodeLockReplace")
                    .request2Args(UPAspectReference.<PassCodeLockAspect>getTypedClass(), String.class)
                    .response0Args()
                    .build();

    /**
     * Needs only the lock aspect reference and returns a String in the response.
     */
    public static SimpleCommandDef<SimpleCommandDef.Request1Args<UPAspectReference<PassCodeLockAspect>>, SimpleCommandDef.Response1Args<String>> CMD_ShowPassCode =
            createCommand("passCodeLockShow")
                    .request1Args(UPAspectReference.<PassCodeLockAspect>getTypedClass())
                    .response1Args(String.class)
                    .build();

    /**
     * Lets a command name a target type other than DEFAULT; the definition type stays CLIENT2GAME
     * either way.
     */
    private static SimpleCommandDef.RequestBuilder createCommand(SimpleCommandDef.TargetType targetServer, String name) {
        return SimpleCommandDef.builder(targetServer, SimpleCommandDef.DefType.CLIENT2GAME, name);
    }

    private static SimpleCommandDef.RequestBuilder createCommand(String name) {
        return SimpleCommandDef.builder(SimpleCommandDef.TargetType.DEFAULT, SimpleCommandDef.DefType.CLIENT2GAME, name);
    }
}
