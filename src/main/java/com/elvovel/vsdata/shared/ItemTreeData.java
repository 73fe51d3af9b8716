package com.elvovel.vsdata.shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of one type together with the category tree they are sorted into. Each item names its
 * category by id; category is the unnamed root of the tree.
 */
public class ItemTreeData<T> {
    public final CategoryData category = new CategoryData();
    public final List<T> items = new ArrayList<>();
}
