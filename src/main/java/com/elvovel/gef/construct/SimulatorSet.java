/*
 * A serializable holder with a name, exposed through a getter and setter, and a Construct field
 * that starts as null.
 */
package com.elvovel.gef.construct;

import com.elvovel.gef.DBSchema;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SimulatorSet  implements Serializable {
    private static final long serialVersionUID = -5883867095927708797L;

    String name = null;

    Construct construct = null;

    public SimulatorSet(DBSchema db) {
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
