package com.elvovel.gamecomponents.client.elements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A pack of credits offered in the store, with its price per payment processor. Packs sort by their
 * sorting field, lowest first.
 */
public class CreditItemData implements Comparable<CreditItemData> {

	public long id;
	public String name;
	public String iconKey;
	public String externalId;
	public int quantity;
	public long sortingField;
	/** Price by payment processor name. */
	public final Map<String, CreditItemPriceData> processorPriceData = new LinkedHashMap<>();

	@Override
	public int compareTo(CreditItemData other) {
		return Long.compare(sortingField, other.sortingField);
	}
}
