/*
 * Plain holder pairing a price with its fees, both as long values.
 */
package com.elvovel.gamecomponents.client.elements;

public class CreditItemPriceData {

	public long price;
	public long fees;
	
}
