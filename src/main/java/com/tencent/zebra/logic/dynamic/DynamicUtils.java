/*
 * String keys for dynamic watermark data: tag names used to draw random text from bundles and to
 * set labels on items, a flag for multiple faces, and image file names for two, three and four
 * characters.
 */
package com.tencent.zebra.logic.dynamic;

public class DynamicUtils  {
	public static final String DNDynamicTag = "Dynamic";
	public static final String DNTagCharacter = "character";
	public static final String DNTagImpression = "mainImpression";
	public static final String DNTagFeatures = "features";
	public static final String DNTagLooks = "looks";
	public static final String DNHappy = "happy";
	// 仅仅用于多脸识别
	public static final boolean isSupportMultipleFaceTag = true;

	public static final String DNTagTwoCharacterBg = "twoCharacter.png";
	public static final String DNTagThreeCharacterBg = "threeCharacter.png";
	public static final String DNTagFourCharacterBg = "fourCharacter.png";
	
}
