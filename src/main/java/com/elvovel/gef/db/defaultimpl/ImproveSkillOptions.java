/*
 * Holds the options for a skill improvement step: an optional set of field names that may improve,
 * and a flag for construction speed. The nested Builder gathers a list and copies it into a new
 * HashSet in build(). Duplicate names therefore collapse to one entry. Later changes to the
 * caller's list do not reach an options object that has already been built.
 */
package com.elvovel.gef.db.defaultimpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImproveSkillOptions {

    /**
     * The names of the fields that are allowed to improve.
     * A null value treats ALL fields as improvable.
     */
    Set<String> fieldsToImprove;
    /**
     * Defaults to true, as the builder's flag does, and build() always overwrites it with the
     * builder's value.
     */
    boolean improveSkillConstructionSpeed = true;

    public static final class Builder {
        List<String> fieldsToImprove;
        boolean improveSkillConstructionSpeed = true;

        private Builder() {
        }

        public static Builder anImproveSkillOptions() {
            return new Builder();
        }

        /**
         * The caller's list reference is kept until build(). Passing null means all fields, the
         * same as withAllFieldsImproved().
         */
        public Builder withFieldsToImprove(List<String> fieldsToImprove) {
            this.fieldsToImprove = fieldsToImprove;
            return this;
        }

        public Builder withAllFieldsImproved()
        {
            this.fieldsToImprove = null;
            return this;
        }


        public Builder withSkillConstructionSpeed(boolean skillConstructionSpeed) {
            this.improveSkillConstructionSpeed = skillConstructionSpeed;
            return this;
        }

        public ImproveSkillOptions build() {
            ImproveSkillOptions improveSkillOptions = new ImproveSkillOptions();
            // Null is the all-fields case and only a non-null list is copied, so an empty list
            // yields an empty set (nothing improves) rather than null.
            improveSkillOptions.fieldsToImprove = null;
            if (this.fieldsToImprove != null) {
                improveSkillOptions.fieldsToImprove = new HashSet<String>();
                improveSkillOptions.fieldsToImprove.addAll(this.fieldsToImprove);
            }
            improveSkillOptions.improveSkillConstructionSpeed = this.improveSkillConstructionSpeed;
            return improveSkillOptions;
        }
    }
}
