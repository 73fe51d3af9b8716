/*
 * Expands "${...}" tokens inside text. Each token either names a curve, which
 * ObjectConstructionService solves with the shared GEFUtils random, or names a property of the
 * source entity, whose value is inserted. Tokens are replaced one at a time, rescanning the text
 * from the start each time. A token fitting neither form throws IllegalArgumentException.
 */
package com.elvovel.gef.framework;

import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerBase;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.services.ObjectConstructionService;
import com.elvovel.generators.shared.random.RandomDistributionFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instead of raw strings, this represents "substitutable" strings
 *
 * Substitutable strings have some functionality related to substituting values in certain fields into certain parts of the string.
 */
public class FieldTypeStringSubstitutable extends FieldTypeString {

    static Pattern subPattern = Pattern.compile("\\$\\{(.*?)\\}");
    static Pattern containsAnySubstitutions = Pattern.compile(".*\\$\\{(.*?)\\}.*");
    static Pattern isField = Pattern.compile("^([A-Za-z_]:)?[A-Za-z0-9_]+$");
    static Pattern isCurve = Pattern.compile("^(SD|DD|CG|RS)(-?\\d+\\.\\.-?\\d+\\^\\d+.*|:?(?:(\\w+):)?(\\d+)(?:\\.\\.(\\d+))?)$");

    public FieldTypeStringSubstitutable(DBSchema schema, SchemaField field){
        super(schema,field);
    }

    public static String doSubstitutions(PropertyContainerBase sourceEntity, String value){

        if (value == null) return null;

        // Each pass rebuilds the matcher on the updated text, so text inserted by a substitution
        // is scanned again. The loop ends only when no token remains.
        while(true){
            Matcher matcher = subPattern.matcher(value);
            if (!matcher.find()) return value;

            String subRequest = matcher.group(1);

            // The curve pattern is tried first, so "SD5" counts as a curve even though it would
            // also fit the field-name pattern.
            if (isCurve.matcher(subRequest).find()){
                try {
                    Object rawValue = ObjectConstructionService.solveProperty(GEFUtils.rnd, subRequest);

                    if (rawValue instanceof Number){
                        // Numbers are formatted and then have commas removed; results that are
                        // neither number nor string vanish from the text.
                        value = matcher.replaceFirst(GEFUtils.formatNumber(rawValue).replaceAll(",",""));
                    }else if (rawValue instanceof String){
                        value = matcher.replaceFirst(Matcher.quoteReplacement(rawValue.toString()));
                    }else{
                        value = matcher.replaceFirst("");
                    }
                } catch (RandomDistributionFactory.ParseException e) {
                    throw new IllegalArgumentException("'"+subRequest+"' is an invalid curve substitution value.");
                }
            }else if (isField.matcher(subRequest).find()){

                Object subValue = sourceEntity.getProperty(subRequest);
                // A missing property inserts nothing, and quoteReplacement keeps any "$" or "\" in
                // the value literal.
                if (subValue == null) subValue = "";
                value = matcher.replaceFirst(Matcher.quoteReplacement(subValue.toString()));

            }else{
                throw new IllegalArgumentException("'"+subRequest+"' is an invalid substitution value.");
            }
        }
    }

}
