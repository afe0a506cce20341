/*
 * Plain holder for one store item's SKU, title and price.
 */
package com.zalnodor.pixly;

public class IapObject {
	public String sku;
	
	public String title;
	
	public String price;
	public long priceInMicros;
}
