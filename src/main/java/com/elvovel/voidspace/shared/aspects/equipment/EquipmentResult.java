/*
 * Accumulates error messages for a piece of equipment in two sorted, duplicate-free sets, one for
 * temporary problems and one for fatal ones, and derives the equipment's state from them. Several
 * results can be combined with merge. A fatal error outranks temporary ones, so a result holding
 * both reads as fatal and not as temp-paused.
 */
package com.elvovel.voidspace.shared.aspects.equipment;

import com.elvovel.common.shared.util.Dev;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Collects the temporary and fatal errors reported for a piece of equipment.
 */
public class EquipmentResult {

    /**
     * Shared instance built from the sets returned by Dev.emptySortedSet rather than from fresh
     * TreeSets like the public constructor uses.
     */
    public static EquipmentResult SUCCESS = new EquipmentResult(Dev.<String>emptySortedSet(), Dev.<String>emptySortedSet());

    public final SortedSet<String> tempErrors;
    public final SortedSet<String> fatalErrors;

    public EquipmentResult() {
        tempErrors = new TreeSet<String>();
        fatalErrors = new TreeSet<String>();
    }

    private EquipmentResult(SortedSet<String> tempErrors, SortedSet<String> fatalErrors) {
        this.tempErrors = tempErrors;
        this.fatalErrors = fatalErrors;
    }

    public boolean hasAnyErrors() {
        return !isSuccessful();
    }

    /**
     * With the TreeSets from the public constructor, adding the same message twice keeps one copy,
     * and a null message throws NullPointerException.
     */
    public void addFatal(String error) {
        fatalErrors.add(error);
    }

    public void addTemp(String error) {
        tempErrors.add(error);
    }

    public void merge(EquipmentResult result) {
        tempErrors.addAll(result.tempErrors);
        fatalErrors.addAll(result.fatalErrors);
    }

    public boolean isSuccessful() {
        return tempErrors.isEmpty() && fatalErrors.isEmpty();
    }

    /**
     * Example: temp {"overheated"} with fatal {} gives true; adding any fatal message makes this
     * false while isFatalError becomes true.
     */
    public boolean isTempPaused() {
        return !tempErrors.isEmpty() && fatalErrors.isEmpty();
    }

    public boolean isFatalError() {
        return !fatalErrors.isEmpty();
    }
}
