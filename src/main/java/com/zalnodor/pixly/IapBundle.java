/*
 * Groups two purchasable tiers under one base SKU, with their ownership flags and tokens. getPrice
 * shows a's price until a is owned, then b's, and falls back to a's once both are owned.
 */
package com.zalnodor.pixly;

public class IapBundle {
	public IapObject object_a = null;
	public IapObject object_b = null;
	
	public boolean owned_a = false;
	
	public boolean owned_b = false;
	
	public String token_a = null;
	public String token_b = null;
	
	public String baseSku;
	
	public IapBundle(String baseSku) {
		this.baseSku = baseSku;
	}
	
	public String getPrice() {
		if(!owned_a) {
			return object_a.price;
		} else if(!owned_b) {
			return object_b.price;
		}
		return object_a.price;
	}
	
}
