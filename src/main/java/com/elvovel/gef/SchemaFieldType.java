/*
 * Lists the kinds a schema field can have. SchemaField.setType parses stored names with valueOf,
 * and getFieldType derives a FieldType class name from each constant. Renaming a constant
 * therefore breaks both already stored type strings and that class lookup.
 */
package com.elvovel.gef;

public enum SchemaFieldType {
    String,
    Text,
    Boolean,
    Date,
    Time,
    Long,
    Double,
    Curve,
    Entity,
    EntityList,
    Enum,
    EnumList,
    EmbeddedEntity,
    EmbeddedEntityCollection,
    EmbeddedEntity2DCollection,
    Url,
    FieldName,
    ImageUrl,
    AudioUrl,
    Query,

    StaticEntityList,

    ShardedCounter,

    Javascript,
    Construct,
    ConstructCollection,
    EmbeddedDefToConstructCollection,
    EmbeddedDefToEmbeddedConstructCollection,
    ConstructList,
    StringCollection,
    String2DCollection,
    StringStringMap,
    StringSubstitutable,
    StringSubstitutableCollection,
    MapEntityDouble,
    MapLongEntity,
    MapLongConstruct,

    StringKeyEntity,

    EntityCollection,
    Entity2DCollection,

    FieldFilterCollection, FieldFilter2DCollection,

    FieldNameStringMap, FieldChangeMap,

    AspectCollection, AspectSet,

    RawData
}
