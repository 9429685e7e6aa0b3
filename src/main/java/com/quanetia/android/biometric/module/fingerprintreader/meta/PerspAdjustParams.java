/*
 * Decodes the 10-byte trapezoid block into four signed 16-bit edge amounts and checks its trailing
 * checksum; call unPacket before either.
 */
package com.quanetia.android.biometric.module.fingerprintreader.meta;

/**
 * 梯形矫正参数（EEPROM 38..47，10 字节）：左、上、右、下四条边各自的收缩量（有符号 16 位，负数为外扩），
 * 8-9 为校验和
 */
public class PerspAdjustParams
{
	public static final int LENGTH = 10;

	private byte[] data = new byte[LENGTH];
	private int left;
	private int top;
	private int right;
	private int bottom;

	public void unPacket(byte[] buffer)
	{
		data = MetaBytes.copy(buffer, LENGTH);
		// s16 gives negative values, e.g. bytes 0xF6, 0xFF read as -10.
		left = MetaBytes.s16(data, 0);
		top = MetaBytes.s16(data, 2);
		right = MetaBytes.s16(data, 4);
		bottom = MetaBytes.s16(data, 6);
	}

	public boolean checkDataSum()
	{
		return MetaBytes.checkSum(data, LENGTH);
	}

	public int getLeft()
	{
		return left;
	}

	public int getTop()
	{
		return top;
	}

	public int getRight()
	{
		return right;
	}

	public int getBottom()
	{
		return bottom;
	}
}
