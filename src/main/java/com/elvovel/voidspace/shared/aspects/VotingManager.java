/*
 * Counts allow and veto votes: any veto rejects, otherwise isAllowed needs at least the given
 * number of allows (one by default). initialize resets both counts so the manager can be reused.
 */
package com.elvovel.voidspace.shared.aspects;

public class VotingManager {
    private int allows;
    private int vetos;

    public void veto() {
        this.vetos += 1;
    }
    public void allow() {
        this.allows += 1;
    }
    public boolean isAllowed() {
        return isAllowed(1);
    }
    public boolean isAllowed(int numAllows) {
        return !isVetoed() && allows >= numAllows;
    }
    public boolean isVetoed() {
        return vetos > 0;
    }
    public void initialize() {
        this.allows = 0;
        this.vetos = 0;
    }
}
