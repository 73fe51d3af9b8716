/*
 * Empty service reachable through one eagerly created public static instance.
 */
package com.elvovel.networking.client.framework.lenseffects;

public class LensEffectService {
    public static LensEffectService instance = new LensEffectService();

}
