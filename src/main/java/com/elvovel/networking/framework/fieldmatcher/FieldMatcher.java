/*
 * Tests UPObjects against text conditions written as an optional aspect name and colon, a FIELD_
 * field name, an operator and a value; conditions joined by && must all hold. The text is kept in
 * serialized and parsed lazily on the first refersToField or match call. The first condition fills
 * this matcher's aspect class, field, operator and value, and each later one becomes a parsed
 * matcher in additionalMatchers. match finds the aspect on the object, requires every extra
 * matcher to pass, then compares the field's current value with the parsed value. Equality and
 * hashing use serialize.
 */
package com.elvovel.networking.framework.fieldmatcher;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.json.shared.JSONArray;
import com.elvovel.json.shared.serialization.SerializationException;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.reflection.AspectMetaClass;
import com.elvovel.networking.framework.reflection.AspectReflectionManager;
import com.elvovel.networking.framework.reflection.MetaClassField;
import com.elvovel.networking.framework.reflection.MetaClassSimpleField;
import com.elvovel.networking.framework.types.SimpleField;
import com.elvovel.networking.framework.types.UPAspect;
import com.elvovel.networking.framework.types.UPObject;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldMatcher{
    /**
     * Groups: 1 optional aspect name (letters, optionally after one underscore) before a colon, 2
     * the FIELD_ name, 3 the operator, 4 the rest as value. Two-character operators come first in
     * the alternation, so 'FIELD_HP>=10' yields >= and value 10 rather than > and '=10'.
     */
    public final static Pattern SINGLE_PATTERN = Pattern.compile("^(?:(_?[a-zA-Z]+):)?(FIELD_\\w+)(<=|>=|==|!=|\\*=|>|<)(.+)$");

    /**
     * Maps each operator symbol back to its constant for parsing; filled once in the static block.
     */
    private static final Map<String, Operator> OPERATOR_BY_SYMBOL = new LinkedHashMap<>();

    static {
        for (Operator operator : Operator.values()) {
            OPERATOR_BY_SYMBOL.put(operator.symbol, operator);
        }
    }

    /**
     * Parsed matchers for the second and later && parts; null for a single condition or before
     * parse.
     */
    private FieldMatcher[] additionalMatchers;

    /**
     * One condition per element; parse reads element 0 for this matcher and gives each later
     * element its own matcher.
     */
    private final List<String> serialized;

    /**
     * Null until parse completes; parse assigns it last, so non-null means operator, field and
     * value are set.
     */
    private AspectMetaClass<?> aspectMetaClass;
    private MetaClassSimpleField<?> metaClassField;
    private Operator operator;
    private Object value;

    public FieldMatcher(String str) {
        // Splits on every &&, so 'A&&B' gives conditions A and B. Parts are not trimmed, and a
        // leading space makes a part fail the pattern.
        if(str.contains("&&")){
            serialized = Arrays.asList(str.split("&&"));
        }else{
            serialized = Collections.singletonList(str);
        }
    }

    public FieldMatcher(JSONArray jsonArray) {
        Dev.checkNotNull(jsonArray);
        // An empty array is rejected because parse always reads the first element.
        Dev.check(!jsonArray.isEmpty());
        boolean typeMatch = true;
        for(Object elem : jsonArray){
            if(!(elem instanceof String)){
                typeMatch = false;
                break;
            }
        }
        if(!typeMatch){
            throw new IllegalArgumentException("JSONArray " + jsonArray + " contains non-string elements");
        }

        // Keeps the JSONArray itself as the list, through a raw cast, so serialize can return that
        // same array.
        this.serialized = (List) jsonArray;
    }

    public FieldMatcher(List<String> serialized) {
        this.serialized = Dev.checkNotNull(serialized);
        Dev.check(!serialized.isEmpty());
    }

    /**
     * An unparsed matcher is copied as text only. A parsed copy reuses the serialized list and the
     * additionalMatchers array rather than duplicating them.
     */
    public FieldMatcher copy(){
        if(aspectMetaClass == null){
            return new FieldMatcher(serialized);
        }
        FieldMatcher copy = new FieldMatcher(aspectMetaClass, metaClassField, operator, value, serialized);
        copy.additionalMatchers = additionalMatchers;
        return copy;
    }

    private FieldMatcher(AspectMetaClass<?> aspectMetaClass, MetaClassSimpleField<?> metaClassField, Operator operator, Object value, List<String> serialized){
        this.aspectMetaClass = Dev.checkNotNull(aspectMetaClass);
        this.metaClassField = Dev.checkNotNull(metaClassField);
        this.operator = Dev.checkNotNull(operator);
        this.value = value;
        this.serialized = serialized;
    }

    /**
     * fieldName must be aspect code, colon and field name, matching the form built from getCode.
     * True if this condition or any && part refers to that field.
     */
    public boolean refersToField(String fieldName) throws ParseException {
        parse();

        String referencedField = aspectMetaClass.getCode() + ":" + metaClassField.getName();
        if(fieldName.equals(referencedField)) return true;

        if(additionalMatchers != null) {
            for (FieldMatcher matcher : additionalMatchers) {
                if (matcher.refersToField(fieldName)) return true;
            }
        }

        return false;
    }

    /**
     * Returns at once when already parsed. Later parts are parsed first, and an error in any part
     * throws ParseException and leaves this matcher unparsed.
     */
    private void parse() throws ParseException {
        if(aspectMetaClass != null){
            return;
        }
        AspectMetaClass<?> aspectMetaClass;

        String toParse = serialized.get(0);

        if(serialized.size() > 1){
            additionalMatchers = new FieldMatcher[serialized.size() - 1];

            for(int i=0;i<additionalMatchers.length;i++){
                FieldMatcher fieldMatcher = new FieldMatcher(Collections.singletonList(serialized.get(i + 1)));
                fieldMatcher.parse();
                additionalMatchers[i] = fieldMatcher;
            }
        }

        Matcher matcher = SINGLE_PATTERN.matcher(toParse);

        if(!matcher.matches()){
            throw new ParseException("String " + toParse + " does not match pattern " + SINGLE_PATTERN);
        }

        String aspectClassName = matcher.group(1);
        String fieldName = matcher.group(2);
        String operatorSymbol = matcher.group(3);
        String valueString = matcher.group(4);

        if(aspectClassName == null){
            //If the aspect class name isn't specified, we look on the PhysicalCoreAspect
            aspectMetaClass = AspectReflectionManager.INSTANCE.getMetaClass(UPPhysicalCoreAspect.class);
        }else {
            aspectMetaClass = AspectReflectionManager.INSTANCE.getMetaClass(aspectClassName);
            if (aspectMetaClass == null){
                throw new ParseException("Unable to find aspect class " + aspectClassName);
            }
        }

        // Looks up the field by the full FIELD_ name from the text. Only simple fields are
        // accepted, because match reads one value through SimpleField.
        MetaClassField<?, ?> field = aspectMetaClass.getFieldByName(fieldName);
        if(field == null){
            throw new ParseException("Unable to find field " + fieldName + " on aspect class " + aspectClassName);
        }
        if(!(field instanceof MetaClassSimpleField)){
            throw new ParseException("Field " + fieldName + " on aspect class " + aspectClassName + " is not a SimpleField");
        }
        metaClassField = (MetaClassSimpleField<?>) field;

        operator = OPERATOR_BY_SYMBOL.get(operatorSymbol);
        if(operator == null){
            throw new ParseException("Unable to find operator " + operatorSymbol);
        }
        // Ordering operators need a String or Number field and *= needs a String field; == and !=
        // accept any type.
        if(operator == Operator.LE || operator == Operator.LT || operator == Operator.GE || operator == Operator.GT){
            if(metaClassField.elementClass != String.class && !UPUtils.isSubclassOf(metaClassField.elementClass, Number.class)){
                throw new ParseException("The operator " + operatorSymbol + " is not compatible with field-type " + metaClassField.elementClass);
            }
        }else if(operator == Operator.CT) {
            if(metaClassField.elementClass != String.class){
                throw new ParseException("The operator " + operatorSymbol + " is not compatible with field-type " + metaClassField.elementClass);
            }
        }

        // The word null, in any letter case, leaves value null, so 'FIELD_X==null' matches a null
        // field and != matches a non-null one.
        if(!valueString.equalsIgnoreCase("null")) {
            try {
                // Deserializes the value text with the field's element class as the target type,
                // which compare later relies on.
                value = SerializerFactory.deserialize(valueString, metaClassField.elementClass);
            } catch (SerializationException ex) {
                throw new ParseException("Error parsing value " + valueString, ex);
            }
        }
        this.aspectMetaClass = aspectMetaClass;
    }

    public boolean match(UPObject object) throws ParseException {
        parse();

        // An object lacking the aspect never matches, for any operator including !=.
        UPAspect aspect = object.getAspect(aspectMetaClass.aspectClass);
        if(aspect == null){
            return false;
        }

        // All && parts must pass; the first failing part ends the check with false.
        if(additionalMatchers != null){
            for(int i=0;i<additionalMatchers.length;i++){
                boolean matches = additionalMatchers[i].match(object);

                if(!matches){
                    return false;
                }
            }
        }

        SimpleField<?> field = metaClassField.get(aspect);
        Object fieldValue = field.get();

        // Ordering and contains operators return false when the field holds null, so 'FIELD_HP>5'
        // does not match a null HP.
        switch (operator){
            case EQ:
                return Objects.equals(value, fieldValue);
            case NE:
                return !Objects.equals(value, fieldValue);
            case CT:
                // Substring test: 'FIELD_NAME*=ore' matches a field holding 'Iron ore'.
                return fieldValue != null && ((String)fieldValue).contains((String)value);
            case GT:
                return fieldValue != null && compare(fieldValue) > 0;
            case GE:
                return fieldValue != null && compare(fieldValue) >= 0;
            case LT:
                return fieldValue != null && compare(fieldValue) < 0;
            case LE:
                return fieldValue != null && compare(fieldValue) <= 0;
            default:
                throw new IllegalStateException("Unexpected operator " + operator);
        }
    }

    /**
     * Returns the sign of field value versus parsed value, converting the parsed Number to the
     * field's boxed type first. Example: an Integer field holding 7 with '>5' gives 7 compareTo 5
     * > 0, so GT matches.
     */
    private int compare(Object fieldValue) {
        if(metaClassField.elementClass == String.class){
            return ((String) fieldValue).compareTo((String) value);
        }else if(metaClassField.elementClass == Integer.class){
            return ((Integer)fieldValue).compareTo(((Number) value).intValue());
        }else if(metaClassField.elementClass == Long.class){
            return ((Long)fieldValue).compareTo(((Number) value).longValue());
        }else if(metaClassField.elementClass == Float.class){
            return ((Float)fieldValue).compareTo(((Number) value).floatValue());
        }else if(metaClassField.elementClass == Double.class){
            return ((Double)fieldValue).compareTo(((Number) value).doubleValue());
        }else if(metaClassField.elementClass == Byte.class){
            return ((Byte)fieldValue).compareTo(((Number) value).byteValue());
        }else if(metaClassField.elementClass == Short.class){
            return ((Short)fieldValue).compareTo(((Number) value).shortValue());
        }else{
            throw new IllegalStateException("Unexpected type " + metaClassField.elementClass);
        }
    }

    /**
     * Returns the JSONArray itself when the matcher was built from one, otherwise a new JSONArray
     * holding the stored strings.
     */
    public JSONArray serialize() {
        JSONArray jsonArray;

        if(serialized == null) {
            jsonArray = new JSONArray();
            jsonArray.add(singleSerialize());

            if(additionalMatchers != null) {
                for (FieldMatcher matcher : additionalMatchers) {
                    jsonArray.add(matcher.singleSerialize());
                }
            }
        } else if((Object) serialized instanceof JSONArray){
            jsonArray = (JSONArray) (Object) serialized;
        } else {
            jsonArray = new JSONArray(serialized);
        }

        return jsonArray;
    }

    /**
     * Writes one condition as simple class name, colon, field name, operator symbol and value. A
     * null value becomes the text 'null', which parse reads back as null.
     */
    String singleSerialize() {
        String valueString = String.valueOf(value);

        return SerializerFactory.getSimpleName(aspectMetaClass.aspectClass) + ":" + metaClassField.getName() + operator.symbol + valueString;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        FieldMatcher that = (FieldMatcher) o;
        // Compares serialize results rather than parsed state, so neither side needs parsing and a
        // bad condition never throws here.
        return Objects.equals(serialize(), that.serialize());
    }

    @Override
    public int hashCode() {
        return Objects.hash(serialize());
    }

    /**
     * Operators with the symbols SINGLE_PATTERN accepts; CT is substring containment, written *=.
     */
    public enum Operator{
        LT("<"),
        LE("<="),
        GT(">"),
        GE(">="),
        EQ("=="),
        NE("!="),
        CT("*=");

        public final String symbol;

        Operator(String symbol){
            this.symbol = symbol;
        }
    }

    /**
     * Thrown when a condition's text, aspect, field, operator-type pairing or value cannot be
     * resolved.
     */
    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
