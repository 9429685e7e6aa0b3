/*
 * Drives biometric hardware over Android USB host APIs. init lists the attached devices into an
 * indexed list, optionally filtered by vendor and product ID. open turns an index into a link
 * holding a connection and a claimed interface. Reads and control transfers then go through that
 * link. close drops the link, free also empties the device slot, and destroy closes every link and
 * forgets all devices. The device list and the link map are guarded by their own locks.
 */
package com.quanetia.android.biometric.core.device.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * USB 收发：按参数 "param.key.vid"、"param.key.pid" 找设备（不给则取全部 USB 设备），
 * 控制传输走端点 0，数据用第一个带批量输入端点的接口收发。
 * <p>
 * 没有插设备时 open 抛出 BiometricTransportException；没有权限时先向用户申请，本次 open 同样失败，授权后再 open。
 */
public class USBTransportDevice extends TransportDevice
{
	public static final String PARAM_KEY_VID = "param.key.vid";
	public static final String PARAM_KEY_PID = "param.key.pid";
	/**
	 * This is the action of the broadcast PendingIntent the system fires once the user answers the
	 * permission prompt.
	 */
	private static final String ACTION_USB_PERMISSION = "com.quanetia.android.biometric.USB_PERMISSION";

	protected UsbManager usbManager;
	/** init 枚举到的设备，下标即 index */
	protected final List<UsbDevice> devices = new ArrayList<UsbDevice>();
	/**
	 * The map is keyed by device index, and an index has an entry only while it is open.
	 */
	protected final Map<Integer, UsbLink> links = new HashMap<Integer, UsbLink>();

	/**
	 * 一个打开的 USB 设备
	 */
	protected static class UsbLink
	{
		/**
		 * The connection is always set. The interface and endpoints are null when the device has
		 * no interface with a bulk IN endpoint.
		 */
		public UsbDeviceConnection connection;
		public UsbInterface usbInterface;
		public UsbEndpoint in;
		public UsbEndpoint out;
	}

	public USBTransportDevice(Context context)
	{
		super(context);
	}

	@Override
	public TransportType getType()
	{
		return TransportType.USB;
	}

	/**
	 * Accepts a Number or a numeric string. For example " 1155 " is trimmed and parsed to 1155. A
	 * missing or unparsable value, such as "0x483", gives -1, which init reads as "no filter".
	 */
	private int intParameter(String key)
	{
		Object value = parameters.get(key);
		if (value instanceof Number)
		{
			return ((Number) value).intValue();
		}
		if (value != null)
		{
			try
			{
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e)
			{
				LogHelper.e("Bad USB parameter " + key + "=" + value);
			}
		}
		return -1;
	}

	@Override
	public int init() throws BiometricTransportException
	{
		// The manager is fetched here, so device() refuses every index until init has run once.
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null)
		{
			throw BiometricTransportException.noService("USB service");
		}
		int vid = intParameter(PARAM_KEY_VID);
		int pid = intParameter(PARAM_KEY_PID);
		synchronized (devices)
		{
			// A rescan rebuilds the list, so indices from an earlier init may now point at other
			// devices.
			devices.clear();
			for (UsbDevice device : usbManager.getDeviceList().values())
			{
				// A negative vid or pid disables that filter. With vid 1155 and pid -1, every
				// device from vendor 1155 matches.
				if ((vid < 0 || device.getVendorId() == vid)
						&& (pid < 0 || device.getProductId() == pid))
				{
					devices.add(device);
				}
			}
			LogHelper.i("USB devices found: " + devices.size() + " [vid=" + vid + ", pid=" + pid + "]");
			return devices.size();
		}
	}

	protected UsbDevice device(int index) throws BiometricTransportException
	{
		synchronized (devices)
		{
			// A slot emptied by free counts the same as an out-of-range index.
			if (usbManager == null || index < 0 || index >= devices.size() || devices.get(index) == null)
			{
				throw BiometricTransportException.deviceNotFound(index);
			}
			return devices.get(index);
		}
	}

	protected UsbLink link(int index) throws BiometricTransportException
	{
		synchronized (links)
		{
			UsbLink link = links.get(index);
			if (link == null)
			{
				throw BiometricTransportException.notOpened(index);
			}
			return link;
		}
	}

	/**
	 * 选用的接口：第一个同时带批量输入、输出端点的接口，没有则第一个带批量输入端点的接口
	 */
	protected UsbInterface selectInterface(UsbDevice device)
	{
		// Example: interface 0 has only bulk IN and interface 1 has both IN and OUT. Interface 0
		// is remembered and skipped, and interface 1 is returned.
		UsbInterface inOnly = null;
		for (int i = 0; i < device.getInterfaceCount(); i++)
		{
			UsbInterface intf = device.getInterface(i);
			UsbEndpoint in = findBulkEndpoint(intf, UsbConstants.USB_DIR_IN);
			if (in == null)
			{
				continue;
			}
			if (findBulkEndpoint(intf, UsbConstants.USB_DIR_OUT) != null)
			{
				return intf;
			}
			if (inOnly == null)
			{
				inOnly = intf;
			}
		}
		return inOnly;
	}

	/**
	 * Returns the first bulk endpoint in the given direction, or null if there is none.
	 */
	protected static UsbEndpoint findBulkEndpoint(UsbInterface intf, int direction)
	{
		for (int i = 0; i < intf.getEndpointCount(); i++)
		{
			UsbEndpoint endpoint = intf.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
					&& endpoint.getDirection() == direction)
			{
				return endpoint;
			}
		}
		return null;
	}

	private void requestPermission(UsbDevice device)
	{
		// Android S and later require the mutability to be stated. It is mutable so the system can
		// add the device and grant result to the intent.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
		Intent intent = new Intent(ACTION_USB_PERMISSION);
		// Naming the package makes the broadcast reach only this app.
		intent.setPackage(context.getPackageName());
		PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
		usbManager.requestPermission(device, permissionIntent);
	}

	@Override
	public void open(int index) throws BiometricTransportException
	{
		UsbDevice device = device(index);
		synchronized (links)
		{
			// Opening an index that is already open does nothing, and keeps the existing link.
			if (links.containsKey(index))
			{
				return;
			}
		}
		// The permission request is asynchronous. This open fails at once, and the caller must
		// call open again after the user grants access.
		if (!usbManager.hasPermission(device))
		{
			LogHelper.i("Request USB permission for " + device.getDeviceName());
			requestPermission(device);
			throw BiometricTransportException.noPermission(index);
		}
		UsbDeviceConnection connection = usbManager.openDevice(device);
		if (connection == null)
		{
			throw BiometricTransportException.openFailed(index, BiometricTransportException.ERROR_OPEN_FAILED, null);
		}
		UsbLink link = new UsbLink();
		link.connection = connection;
		link.usbInterface = selectInterface(device);
		// A device with no suitable interface is still stored as open. In that case control
		// transfers work, but read fails because the IN endpoint is null.
		if (link.usbInterface != null)
		{
			// Passing true forces the kernel driver off the interface. On failure the connection
			// is closed before throwing, so nothing leaks.
			if (!connection.claimInterface(link.usbInterface, true))
			{
				connection.close();
				throw BiometricTransportException.openFailed(index, BiometricTransportException.ERROR_OPEN_FAILED, null);
			}
			link.in = findBulkEndpoint(link.usbInterface, UsbConstants.USB_DIR_IN);
			link.out = findBulkEndpoint(link.usbInterface, UsbConstants.USB_DIR_OUT);
		}
		synchronized (links)
		{
			links.put(index, link);
		}
		LogHelper.i("USB device " + index + " opened: " + device.getDeviceName());
	}

	@Override
	public void controlEx(int index, int requestType, int request, int value,
			int idx, byte[] buffer, int size, int timeout)
			throws BiometricTransportException
	{
		UsbLink link = link(index);
		// controlTransfer returns a negative value on failure. That value is kept as the
		// exception's internal code.
		int ret = link.connection.controlTransfer(requestType, request, value, idx, buffer, size, timeout);
		if (ret < 0)
		{
			throw BiometricTransportException.controlFailed(index, ret);
		}
	}

	/**
	 * 批量读
	 * @return 读到的字节数，超时或出错时小于 0
	 */
	@Override
	public int read(int index, byte[] buffer, int size, int timeout)
			throws BiometricTransportException
	{
		UsbLink link = link(index);
		if (link.in == null)
		{
			throw BiometricTransportException.readFailed(index, BiometricTransportException.ERROR_READ_FAILED, null);
		}
		// A timeout or error is returned as a negative count, not thrown. Callers must check the
		// result.
		return link.connection.bulkTransfer(link.in, buffer, size, timeout);
	}

	@Override
	public void close(int index) throws BiometricTransportException
	{
		UsbLink link;
		synchronized (links)
		{
			// The link is removed under the lock and released outside it. A second close on the
			// same index finds nothing and returns.
			link = links.remove(index);
		}
		if (link == null)
		{
			return;
		}
		if (link.usbInterface != null)
		{
			link.connection.releaseInterface(link.usbInterface);
		}
		link.connection.close();
		LogHelper.i("USB device " + index + " closed");
	}

	/**
	 * 关闭并忘掉该设备，再用前要重新 init
	 */
	@Override
	public void free(int index) throws BiometricTransportException
	{
		// The slot is set to null rather than removed, so the indices of the other devices stay
		// the same.
		close(index);
		synchronized (devices)
		{
			if (index >= 0 && index < devices.size())
			{
				devices.set(index, null);
			}
		}
	}

	@Override
	public void destroy()
	{
		List<Integer> opened;
		synchronized (links)
		{
			// The keys are copied first because close removes entries from the map while the loop
			// runs.
			opened = new ArrayList<Integer>(links.keySet());
		}
		for (Integer index : opened)
		{
			try
			{
				// A failed close is logged and the loop continues, so one bad device does not
				// leave the others open.
				close(index);
			} catch (BiometricTransportException e)
			{
				LogHelper.e("Close USB device " + index + " failed: " + e.getMessage());
			}
		}
		synchronized (devices)
		{
			// The manager stays set, but with the list empty every index is refused until init
			// runs again.
			devices.clear();
		}
	}
}
