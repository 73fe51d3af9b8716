/*
 * Represents a version as a build number plus an optional revision, compared build first and then
 * revision. fromString pulls the first number out of free text, and toString writes it back as
 * "12" or "12+3".
 */
package com.elvovel.voidspace;

import java.util.Objects;
import java.util.regex.Pattern;

public class VoidspaceVersionNumber implements Comparable<VoidspaceVersionNumber> {

    /**
     * Matches digits optionally followed by a plus and more digits, the same shape toString
     * produces.
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+)(?:\\+(\\d+))?");

    private final int buildNumber;
    private final int revisionNumber;

    public VoidspaceVersionNumber(int buildNumber, int revisionNumber) {
        this.buildNumber = buildNumber;
        this.revisionNumber = revisionNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VoidspaceVersionNumber that = (VoidspaceVersionNumber) o;
        return buildNumber == that.buildNumber && revisionNumber == that.revisionNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(buildNumber, revisionNumber);
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

    @Override
    public String toString() {
        // A zero revision is left out, so (12, 0) prints "12", which fromString reads back as an
        // equal value.
        if (revisionNumber == 0)
            return Integer.toString(buildNumber);
        return buildNumber+"+"+revisionNumber;
    }

    public static VoidspaceVersionNumber fromString(String serialized) {
        int buildNumber = 0;
        int revisionNumber = 0;

        /* simple text parser that can fetch the version number from text like:
        Voidspace version 12
        12
        1
        Voidspace #1.0.4+4+2 - Release-1.0.2
         */
        int i = 0;
        // Skips leading non-digit text; text containing no digit at all throws
        // IllegalArgumentException.
        while(!Character.isDigit(serialized.charAt(i))) {
            i++;
            if (i == serialized.length()) {
                //nothing found
                throw new IllegalArgumentException("Version information not found");
            }
        }

        boolean parsingRevisionNumber = false;
        for (; i<serialized.length(); i++) {
            char c = serialized.charAt(i);
            if (Character.isDigit(c)) {
                // Each digit is added and the total then multiplied by 10, leaving one extra
                // factor of ten that the division at the end removes: "12" gives 10, then 120,
                // then 12.
                if (!parsingRevisionNumber)
                    buildNumber = (buildNumber + c - '0') * 10;
                else
                    revisionNumber = (revisionNumber + c - '0') * 10;
            } else if (c == '+') {
                // After a plus, digits go to the revision: "12+3 - x" stops at the space with
                // build 12 and revision 3. A dot also stops parsing, so "#1.0.4" yields build 1.
                parsingRevisionNumber = true;
            } else {
                break;
            }
        }

        return new VoidspaceVersionNumber(buildNumber / 10, revisionNumber / 10);
    }

    @Override
    public int compareTo(VoidspaceVersionNumber voidspaceVersionNumber) {
        // Build number decides first, so 12+9 sorts before 13.
        int res = Integer.compare(this.buildNumber, voidspaceVersionNumber.buildNumber);
        if (res != 0)
            return res;
        return Integer.compare(this.revisionNumber, voidspaceVersionNumber.revisionNumber);
    }
}
