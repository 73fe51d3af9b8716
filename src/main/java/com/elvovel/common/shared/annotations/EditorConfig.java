package com.elvovel.common.shared.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * An editor configuration annotation, can be used by both Fields and Types
 * 
 * When applied on types it can provide insight into how data is displayed
 * When applied on fields it can control the specific field and which editor/type it uses.
 */
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface EditorConfig {
    /** whether the type/field should be shown or not */
    boolean showInEditor() default true;
    
    /** the editor used for this field will be the one that matches this pattern */
    String editorFieldType() default "";
    
    /** the default data in this field when a new instance is created */
    String editorFieldDefault() default "";
}
