package com.ixbevo.controller.core.util;

/**
 *Byte工具類別
 */
public class ByteUtility
{
	/**
	 * Byte解析成 Hex String, 各byte間不加空格
	 * @param src 欲解析成HexString的Byte
	 * @return 解析後的HexString
	 */
	public static String bytesToHexString(byte[] src){
		return ByteUtility.bytesToHexString(src, false);
	}
	
	/**
	 * Byte解析成 Hex String
	 * @param src 欲解析成HexString的Byte
	 * @param isHasSpace 各byte間是否要加空格
	 * @return 解析後的HexString
	 */
	public static String bytesToHexString(byte[] src, boolean isHasSpace) 
	{
		StringBuilder stringBuilder = new StringBuilder("");
		// An empty or null input returns an empty string.
		if (src == null || src.length <= 0)
			return "";

		for (int i = 0; i < src.length; i++) 
		{
			String hex = Integer.toHexString(src[i] & 0xFF);
			// Pads single-digit values to two characters, for example 0x0A becomes "0a" rather
			// than "a".
			if (hex.length() < 2)
				stringBuilder.append(0);
			stringBuilder.append(hex);

			if (isHasSpace) //各byte間是否要加空格
				stringBuilder.append(" ");
		}
		return stringBuilder.toString();
	}
	
}
