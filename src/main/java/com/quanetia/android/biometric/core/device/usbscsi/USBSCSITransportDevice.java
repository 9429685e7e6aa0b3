package com.quanetia.android.biometric.core.device.usbscsi;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.device.usb.USBTransportDevice;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;

/**
 * 以 USB 大容量存储设备（Bulk-Only 传输）出现的指纹仪：每个请求是一个带厂商 SCSI 命令的 CBW，
 * 接着是数据阶段，最后读 13 字节的 CSW。
 * <pre>
 * 控制请求 CDB：0 = 0xEF，1 = requestType，2 = request，3-4 = value，5-6 = idx，7-10 = 长度（低字节在前）
 * 读数据  CDB：0 = 0xEE，7-10 = 长度
 * </pre>
 * 找设备、申请权限、打开与关闭同 USBTransportDevice。
 */
public class USBSCSITransportDevice extends USBTransportDevice
{
	private static final int CBW_SIGNATURE = 0x43425355;
	private static final int CSW_SIGNATURE = 0x53425355;
	private static final int CBW_LENGTH = 31;
	private static final int CSW_LENGTH = 13;
	private static final int CDB_LENGTH = 16;
	private static final int OPCODE_CONTROL = 0xEF;
	private static final int OPCODE_READ = 0xEE;

	private int tag = 1;

	public USBSCSITransportDevice(Context context)
	{
		super(context);
	}

	@Override
	public TransportType getType()
	{
		return TransportType.USBSCSI;
	}

	/**
	 * 优先选大容量存储类的接口
	 */
	@Override
	protected UsbInterface selectInterface(UsbDevice device)
	{
		for (int i = 0; i < device.getInterfaceCount(); i++)
		{
			UsbInterface intf = device.getInterface(i);
			if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE
					&& findBulkEndpoint(intf, UsbConstants.USB_DIR_IN) != null
					&& findBulkEndpoint(intf, UsbConstants.USB_DIR_OUT) != null)
			{
				return intf;
			}
		}
		return super.selectInterface(device);
	}

	@Override
	public void open(int index) throws BiometricTransportException
	{
		super.open(index);
		UsbLink link = link(index);
		if (link.in == null || link.out == null)
		{
			close(index);
			throw BiometricTransportException.openFailed(index, BiometricTransportException.ERROR_OPEN_FAILED, null);
		}
	}

	private static void putLE(byte[] buffer, int offset, int value, int bytes)
	{
		for (int i = 0; i < bytes; i++)
		{
			buffer[offset + i] = (byte) (value >> (8 * i));
		}
	}

	private static int getLE32(byte[] buffer, int offset)
	{
		return (buffer[offset] & 0xFF) | ((buffer[offset + 1] & 0xFF) << 8)
				| ((buffer[offset + 2] & 0xFF) << 16) | ((buffer[offset + 3] & 0xFF) << 24);
	}

	/**
	 * 一次 CBW / 数据 / CSW 往来
	 * @return 数据阶段实际传输的字节数
	 */
	private synchronized int transact(int index, byte[] cdb, byte[] buffer, int size,
			boolean dataIn, int timeout, boolean readCall) throws BiometricTransportException
	{
		UsbLink link = link(index);
		int currentTag = tag++;
		byte[] cbw = new byte[CBW_LENGTH];
		putLE(cbw, 0, CBW_SIGNATURE, 4);
		putLE(cbw, 4, currentTag, 4);
		putLE(cbw, 8, size, 4);
		cbw[12] = (byte) (dataIn ? 0x80 : 0x00);
		cbw[13] = 0;
		cbw[14] = CDB_LENGTH;
		System.arraycopy(cdb, 0, cbw, 15, CDB_LENGTH);
		int ret = link.connection.bulkTransfer(link.out, cbw, CBW_LENGTH, timeout);
		if (ret != CBW_LENGTH)
		{
			throw BiometricTransportException.writeFailed(index, ret, null);
		}

		int transferred = 0;
		if (size > 0 && buffer != null)
		{
			transferred = link.connection.bulkTransfer(dataIn ? link.in : link.out, buffer, size, timeout);
			if (transferred < 0)
			{
				if (readCall)
				{
					return transferred;
				}
				throw BiometricTransportException.controlFailed(index, transferred);
			}
		}

		byte[] csw = new byte[CSW_LENGTH];
		ret = link.connection.bulkTransfer(link.in, csw, CSW_LENGTH, timeout);
		if (ret != CSW_LENGTH || getLE32(csw, 0) != CSW_SIGNATURE || getLE32(csw, 4) != currentTag)
		{
			throw BiometricTransportException.readFailed(index, ret, null);
		}
		if (csw[12] != 0)
		{
			throw BiometricTransportException.controlFailed(index, -(csw[12] & 0xFF));
		}
		return transferred;
	}

	@Override
	public void controlEx(int index, int requestType, int request, int value,
			int idx, byte[] buffer, int size, int timeout)
			throws BiometricTransportException
	{
		byte[] cdb = new byte[CDB_LENGTH];
		cdb[0] = (byte) OPCODE_CONTROL;
		cdb[1] = (byte) requestType;
		cdb[2] = (byte) request;
		putLE(cdb, 3, value, 2);
		putLE(cdb, 5, idx, 2);
		putLE(cdb, 7, size, 4);
		boolean dataIn = (requestType & UsbConstants.USB_DIR_IN) != 0;
		transact(index, cdb, buffer, size, dataIn, timeout, false);
	}

	/**
	 * @return 读到的字节数，数据阶段超时或出错时小于 0
	 */
	@Override
	public int read(int index, byte[] buffer, int size, int timeout)
			throws BiometricTransportException
	{
		byte[] cdb = new byte[CDB_LENGTH];
		cdb[0] = (byte) OPCODE_READ;
		putLE(cdb, 7, size, 4);
		return transact(index, cdb, buffer, size, true, timeout, true);
	}
}
