/*
 * Holds a Google Play public key split across fourteen private final String fields, keyPart1
 * through keyPart14, kept in numbered order. The class declares no constructor or methods, so
 * nothing inside it reads, joins or exposes the parts.
 */
package com.android.vending.billing;

public class IapHelper {
	private final String keyPart1 = "YOUR_PLAY_PUBLIC_KEY_PART_1";
	private final String keyPart2 = "YOUR_PLAY_PUBLIC_KEY_PART_2";
	private final String keyPart3 = "YOUR_PLAY_PUBLIC_KEY_PART_3";
	private final String keyPart4 = "YOUR_PLAY_PUBLIC_KEY_PART_4";
	private final String keyPart5 = "YOUR_PLAY_PUBLIC_KEY_PART_5";
	private final String keyPart6 = "YOUR_PLAY_PUBLIC_KEY_PART_6";
	private final String keyPart7 = "YOUR_PLAY_PUBLIC_KEY_PART_7";
	private final String keyPart8 = "YOUR_PLAY_PUBLIC_KEY_PART_8";
	private final String keyPart9 = "YOUR_PLAY_PUBLIC_KEY_PART_9";
	private final String keyPart10 = "YOUR_PLAY_PUBLIC_KEY_PART_10";
	private final String keyPart11 = "YOUR_PLAY_PUBLIC_KEY_PART_11";
	private final String keyPart12 = "YOUR_PLAY_PUBLIC_KEY_PART_12";
	private final String keyPart13 = "YOUR_PLAY_PUBLIC_KEY_PART_13";
	private final String keyPart14 = "YOUR_PLAY_PUBLIC_KEY_PART_14";

}
