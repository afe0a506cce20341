package com.zalnodor.pixly;

/**
 * A value with the name shown for it (Spinner shows toString()).
 */
public class NamedValue<T> {
	public String name;
	public T value;

	public NamedValue(String name, T value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name;
	}
}
