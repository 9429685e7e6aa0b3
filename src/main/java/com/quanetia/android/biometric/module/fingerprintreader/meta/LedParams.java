/*
 * Decodes the 10-byte LED block into six single-byte brightness values from 0 to 255, and keeps
 * the bytes for checkDataSum. Bytes 6 and 7 are not decoded but still count toward the sum.
 */
package com.quanetia.android.biometric.module.fingerprintreader.meta;

/**
 * LED 亮度参数（EEPROM 112..121，10 字节）
 * <pre>
 * 0 主灯 1  1 主灯 2  2 侧灯 1  3 侧灯 2  4 防伪灯 1  5 防伪灯 2  6-7 保留  8-9 校验和
 * </pre>
 * 亮度为 0 表示不设置该灯
 */
public class LedParams
{
	public static final int LENGTH = 10;

	private byte[] data = new byte[LENGTH];
	private int main1LED;
	private int main2LED;
	private int side1LED;
	private int side2LED;
	private int anti1LED;
	private int anti2LED;

	public void unPacket(byte[] buffer)
	{
		data = MetaBytes.copy(buffer, LENGTH);
		// u8 masks with 0xFF, so a stored byte 0xC8 reads as 200, not -56.
		main1LED = MetaBytes.u8(data, 0);
		main2LED = MetaBytes.u8(data, 1);
		side1LED = MetaBytes.u8(data, 2);
		side2LED = MetaBytes.u8(data, 3);
		anti1LED = MetaBytes.u8(data, 4);
		anti2LED = MetaBytes.u8(data, 5);
	}

	public boolean checkDataSum()
	{
		return MetaBytes.checkSum(data, LENGTH);
	}

	public int getMain1LED()
	{
		return main1LED;
	}

	public int getMain2LED()
	{
		return main2LED;
	}

	public int getSide1LED()
	{
		return side1LED;
	}

	public int getSide2LED()
	{
		return side2LED;
	}

	public int getAnti1LED()
	{
		return anti1LED;
	}

	public int getAnti2LED()
	{
		return anti2LED;
	}
}
