/*
 * Reads values from parameter blocks that copy has already padded. A read stays in range only
 * while the offset plus the value's width fits within the block.
 */
package com.quanetia.android.biometric.module.fingerprintreader.meta;

/**
 * EEPROM 参数块的公共读法：16 位数值低字节在前；带校验的块最后两字节是前面所有字节之和（低 16 位，低字节在前）
 */
final class MetaBytes
{
	private MetaBytes()
	{
	}

	static int u16(byte[] data, int offset)
	{
		return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
	}

	static int s16(byte[] data, int offset)
	{
		// The cast to short sign-extends, e.g. bytes 0xFE, 0xFF read as 0xFFFE and then as -2.
		return (short) u16(data, offset);
	}

	static int u8(byte[] data, int offset)
	{
		return data[offset] & 0xFF;
	}

	/**
	 * @param data 整块数据，长度为 length
	 */
	static boolean checkSum(byte[] data, int length)
	{
		if (data == null || data.length < length || length < 2)
		{
			return false;
		}
		int sum = 0;
		for (int i = 0; i < length - 2; i++)
		{
			sum += data[i] & 0xFF;
		}
		// Masking keeps the low 16 bits of the sum, e.g. a sum of 70000 is compared as 4464.
		return (sum & 0xFFFF) == u16(data, length - 2);
	}

	static byte[] copy(byte[] data, int length)
	{
		byte[] block = new byte[length];
		if (data != null)
		{
			System.arraycopy(data, 0, block, 0, Math.min(length, data.length));
		}
		return block;
	}
}
