/*
 * Decodes the 30-byte distortion block into twelve little-endian 16-bit values through unPacket,
 * and keeps the bytes so that checkDataSum can test the trailing checksum. Call unPacket first;
 * until then every field is 0.
 */
package com.quanetia.android.biometric.module.fingerprintreader.meta;

/**
 * 畸变矫正参数（EEPROM 0..29，30 字节）
 * <pre>
 * 0-1   原始图像宽 orgWidth      2-3   原始图像高 orgHeight
 * 4-5   目标图像宽 dstWidth（高 4 位是反色、降噪、上下翻转、左右镜像标志）
 * 6-7   目标图像高 dstHeight
 * 8-23  指纹区域四角在原始图像中的坐标：左上 x,y、右上 x,y、左下 x,y、右下 x,y
 * 24-27 保留
 * 28-29 校验和
 * </pre>
 */
public class DistortionParams
{
	public static final int LENGTH = 30;

	private byte[] data = new byte[LENGTH];
	private int orgWidth;
	private int orgHeight;
	private int dstWidth;
	private int dstHeight;
	private int leftTopX;
	private int leftTopY;
	private int rightTopX;
	private int rightTopY;
	private int leftBottomX;
	private int leftBottomY;
	private int rightBottomX;
	private int rightBottomY;

	public void unPacket(byte[] buffer)
	{
		// A short or null buffer is padded with zeros to 30 bytes and a longer one is cut to 30,
		// so the reads below stay inside the block.
		data = MetaBytes.copy(buffer, LENGTH);
		orgWidth = MetaBytes.u16(data, 0);
		orgHeight = MetaBytes.u16(data, 2);
		// Read as a whole 16-bit value, so the flag bits in its top four bits come back from
		// getDstWidth too, e.g. 0x8100 is width 256 with the top flag set.
		dstWidth = MetaBytes.u16(data, 4);
		dstHeight = MetaBytes.u16(data, 6);
		leftTopX = MetaBytes.u16(data, 8);
		leftTopY = MetaBytes.u16(data, 10);
		rightTopX = MetaBytes.u16(data, 12);
		rightTopY = MetaBytes.u16(data, 14);
		leftBottomX = MetaBytes.u16(data, 16);
		leftBottomY = MetaBytes.u16(data, 18);
		rightBottomX = MetaBytes.u16(data, 20);
		rightBottomY = MetaBytes.u16(data, 22);
	}

	public boolean checkDataSum()
	{
		return MetaBytes.checkSum(data, LENGTH);
	}

	public int getOrgWidth()
	{
		return orgWidth;
	}

	public int getOrgHeight()
	{
		return orgHeight;
	}

	public int getDstWidth()
	{
		return dstWidth;
	}

	/**
	 * Changes only the field and not the kept bytes, so checkDataSum gives the same result
	 * afterwards.
	 */
	public void setDstWidth(int dstWidth)
	{
		this.dstWidth = dstWidth;
	}

	public int getDstHeight()
	{
		return dstHeight;
	}

	public int getLeftTopX()
	{
		return leftTopX;
	}

	public int getLeftTopY()
	{
		return leftTopY;
	}

	public int getRightTopX()
	{
		return rightTopX;
	}

	public int getRightTopY()
	{
		return rightTopY;
	}

	public int getLeftBottomX()
	{
		return leftBottomX;
	}

	public int getLeftBottomY()
	{
		return leftBottomY;
	}

	public int getRightBottomX()
	{
		return rightBottomX;
	}

	public int getRightBottomY()
	{
		return rightBottomY;
	}
}
