/*
 * Decodes the 12-byte exposure block into five little-endian 16-bit values through unPacket. The
 * bytes are kept so checkDataSum can later test whether the last two bytes equal the sum of the
 * first ten.
 */
package com.quanetia.android.biometric.module.fingerprintreader.meta;

/**
 * 曝光参数（EEPROM 48..59，12 字节）
 * <pre>
 * 0-1 曝光值  2-3 红增益  4-5 绿增益 1  6-7 绿增益 2  8-9 蓝增益  10-11 校验和
 * </pre>
 */
public class ExposureParams
{
	public static final int LENGTH = 12;

	private byte[] data = new byte[LENGTH];
	private int sensorExposure;
	private int sensorRedGain;
	private int sensorGreenGain1;
	private int sensorGreenGain2;
	private int sensorBlueGain;

	public void unPacket(byte[] buffer)
	{
		// Pads or trims the buffer to 12 bytes, e.g. a 10-byte buffer leaves both checksum bytes
		// 0.
		data = MetaBytes.copy(buffer, LENGTH);
		sensorExposure = MetaBytes.u16(data, 0);
		sensorRedGain = MetaBytes.u16(data, 2);
		sensorGreenGain1 = MetaBytes.u16(data, 4);
		sensorGreenGain2 = MetaBytes.u16(data, 6);
		sensorBlueGain = MetaBytes.u16(data, 8);
	}

	public boolean checkDataSum()
	{
		return MetaBytes.checkSum(data, LENGTH);
	}

	public int getSensorExposure()
	{
		return sensorExposure;
	}

	public int getSensorRedGain()
	{
		return sensorRedGain;
	}

	public int getSensorGreenGain1()
	{
		return sensorGreenGain1;
	}

	public int getSensorGreenGain2()
	{
		return sensorGreenGain2;
	}

	public int getSensorBlueGain()
	{
		return sensorBlueGain;
	}
}
