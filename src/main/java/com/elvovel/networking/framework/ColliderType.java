/*
 * Holds a Box2D-style category and mask pair and tests whether two pairs accept each other.
 */
package com.elvovel.networking.framework;

import com.badlogic.gdx.physics.box2d.Filter;

public class ColliderType {
    public final short categoryBits;
    public final short maskBits;
    private ColliderType inverse;

    /**
     * The ints are cast to short, so only their low 16 bits are kept.
     */
    public ColliderType(int categoryBits, int maskBits) {
        this((short) categoryBits, (short) maskBits);
    }

    public ColliderType(short categoryBits, short maskBits) {
        this.categoryBits = categoryBits;
        this.maskBits = maskBits;
    }

    /**
     * Built once and then cached; the two objects point to each other, so inverse().inverse()
     * returns this.
     */
    public ColliderType inverse(){
        if(inverse == null){
            inverse = new ColliderType(maskBits, categoryBits);
            inverse.inverse = this;
        }
        return inverse;
    }

    public boolean check(Filter filterData) {
        return (this.categoryBits & filterData.maskBits) != 0 && (this.maskBits & filterData.categoryBits) != 0;
    }

    /**
     * Both directions must overlap: category 0x1 with mask 0x2 against category 0x2 with mask 0x1
     * passes, but a type checked against itself fails.
     */
    public boolean check(ColliderType filterData){
        return (this.categoryBits & filterData.maskBits) != 0 && (this.maskBits & filterData.categoryBits) != 0;
    }
}
