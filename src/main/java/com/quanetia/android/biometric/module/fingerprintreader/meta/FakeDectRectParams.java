/*
 * Decodes the 4-byte block into two little-endian unsigned coordinates. The block has no checksum,
 * so no bytes are kept and there is nothing to check.
 */
package com.quanetia.android.biometric.module.fingerprintreader.meta;

/**
 * 假手指检测区域（EEPROM 106..109，4 字节，无校验）：防伪灯条纹参考点在原始图像中的 x、y
 */
public class FakeDectRectParams
{
	public static final int LENGTH = 4;

	private int stripeReferencePointX;
	private int stripeReferencePointY;

	public void unPacket(byte[] buffer)
	{
		byte[] data = MetaBytes.copy(buffer, LENGTH);
		stripeReferencePointX = MetaBytes.u16(data, 0);
		stripeReferencePointY = MetaBytes.u16(data, 2);
	}

	public int getStripe_Reference_Point_X()
	{
		return stripeReferencePointX;
	}

	public int getStripe_Reference_Point_Y()
	{
		return stripeReferencePointY;
	}
}
