/*
 * Installs plain-Java implementations into shared static hooks (reflection helper, JSON parser,
 * instance factory, physics access and engine constants), so it must run before any code reads
 * those instances.
 */
package com.elvovel.voidspace.nogwt;

import com.badlogic.gdx.physics.box2d.PhysicsAccessHelperNonGwt;
import com.elvovel.common.shared.reflection.SimpleInstantiationHelper;
import com.elvovel.html5engine.client.framework.PlatformSpecificH5EngineConstants;
import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.voidspace.shared.PhysicsAccessHelper;

public class NonGwtInitializer {
    public static void initialize(){
        SimpleInstantiationHelper.initialize();
        JSONParserFactory.initServerParser();
        JavaInstanceFactory.INSTANCE = new JavaInstanceFactory();
        PhysicsAccessHelper.INSTANCE = new PhysicsAccessHelperNonGwt();
        PlatformSpecificH5EngineConstants.setForNonGwt();
    }
}
