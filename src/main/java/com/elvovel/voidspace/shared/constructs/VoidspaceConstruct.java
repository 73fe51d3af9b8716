/*
 * Base construct with two helpers that append common aspect sets. One adds sprite and selectable
 * aspects with empty fields; the other adds a damageable and explosive pair with a random max
 * health.
 */
package com.elvovel.voidspace.shared.constructs;

import com.elvovel.networking.framework.aspects.SpriteAspect;
import com.elvovel.networking.framework.constructs.simple.ConstructFields;
import com.elvovel.networking.framework.constructs.simple.SimpleAspectConstruct;
import com.elvovel.networking.framework.constructs.simple.SimpleObjectConstruct;
import com.elvovel.voidspace.shared.aspects.DamageableAspect;
import com.elvovel.voidspace.shared.aspects.ExplosiveAspect;
import com.elvovel.voidspace.shared.aspects.SelectableAspect;

import java.util.Random;

public class VoidspaceConstruct extends SimpleObjectConstruct {
	/**
	 * One Random per instance, used only by addWearAndTearAspects.
	 */
	Random rnd=new Random();
	
	
	    public void addBasicItemAspects(){
            this.aspectConstructs.add(new SimpleAspectConstruct<>(SpriteAspect.class, new ConstructFields()));
            this.aspectConstructs.add(new SimpleAspectConstruct<>(SelectableAspect.class, new ConstructFields()));
            }
	    
	    public void addWearAndTearAspects(float maxHPMin, float maxHPMax){
	        // nextFloat is in [0,1), so the value lies in [min, max) before Math.round, and
	        // rounding can reach max. With min 50 and max 100, a draw of 0.5 gives 75. Health
	        // starts equal to that max.
	        int maxHP = Math.round(rnd.nextFloat()*(maxHPMax-maxHPMin)+maxHPMin);
            this.aspectConstructs.add(new SimpleAspectConstruct<>(DamageableAspect.class, new ConstructFields()
                    .simpleField("FIELD_Health", (float)maxHP)
                    .simpleField("FIELD_MaxHealth", (float)maxHP)
                    ));
            this.aspectConstructs.add(new SimpleAspectConstruct<>(ExplosiveAspect.class, new ConstructFields()));
	    }

}
