package com.elvovel.networking.framework;

//Interface aimed at validating certain fields, mostly in the context of entity fields in the aspects
public interface FieldValidator<T> {
    T validate(T value);
}
