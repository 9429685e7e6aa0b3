package com.quanetia.android.biometric.module.fingerprintreader.meta;

/**
 * 设备自带防伪检测的结果（GPIO 0x40 读出的 24 字节）。第 0 字节是状态：bit2 表示主灯图像为真手指，
 * bit3 表示防伪灯图像为真手指；其余字节是设备内部的测量值，SDK 不使用。
 */
public class FakeAntiData
{
	public static final int LENGTH = 24;

	private int status;

	public void UnPacket(byte[] buffer)
	{
		byte[] data = MetaBytes.copy(buffer, LENGTH);
		status = MetaBytes.u8(data, 0);
	}

	public int getStatus()
	{
		return status;
	}
}
