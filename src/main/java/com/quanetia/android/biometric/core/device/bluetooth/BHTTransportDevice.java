package com.quanetia.android.biometric.core.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.quanetia.android.biometric.core.device.StreamTransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙收发：经典蓝牙 SPP（RFCOMM）连接已配对的设备，参数 "param.key.mac" 指定设备地址（不给则取全部已配对设备）。
 * 帧格式见 StreamTransportDevice。蓝牙不可用或没有配对设备时 open 抛出 BiometricTransportException。
 */
public class BHTTransportDevice extends StreamTransportDevice
{
	public static final String PARAM_KEY_MAC = "param.key.mac";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothAdapter adapter;
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private final Map<Integer, BluetoothSocket> sockets = new HashMap<Integer, BluetoothSocket>();

	public BHTTransportDevice(Context context)
	{
		super(context);
	}

	@Override
	public TransportType getType()
	{
		return TransportType.BLUETOOTH;
	}

	@Override
	public int init() throws BiometricTransportException
	{
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager != null ? manager.getAdapter() : null;
		if (adapter == null)
		{
			throw BiometricTransportException.noService("Bluetooth adapter");
		}
		Object mac = parameters.get(PARAM_KEY_MAC);
		synchronized (devices)
		{
			devices.clear();
			try
			{
				if (adapter.isEnabled())
				{
					for (BluetoothDevice device : adapter.getBondedDevices())
					{
						if (mac == null || mac.toString().equalsIgnoreCase(device.getAddress()))
						{
							devices.add(device);
						}
					}
				}
			} catch (SecurityException e)
			{
				throw BiometricTransportException.noPermission(0);
			}
			LogHelper.i("Bluetooth devices found: " + devices.size());
			return devices.size();
		}
	}

	@Override
	public void open(int index) throws BiometricTransportException
	{
		BluetoothDevice device;
		synchronized (devices)
		{
			if (adapter == null || index < 0 || index >= devices.size() || devices.get(index) == null)
			{
				throw BiometricTransportException.deviceNotFound(index);
			}
			device = devices.get(index);
		}
		synchronized (sockets)
		{
			if (sockets.containsKey(index))
			{
				return;
			}
		}
		BluetoothSocket socket = null;
		try
		{
			adapter.cancelDiscovery();
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
		} catch (IOException e)
		{
			closeQuietly(socket);
			throw BiometricTransportException.openFailed(index, BiometricTransportException.ERROR_OPEN_FAILED, e);
		} catch (SecurityException e)
		{
			closeQuietly(socket);
			throw BiometricTransportException.noPermission(index);
		}
		synchronized (sockets)
		{
			sockets.put(index, socket);
		}
		LogHelper.i("Bluetooth device " + index + " connected: " + device.getAddress());
	}

	private BluetoothSocket socket(int index) throws BiometricTransportException
	{
		synchronized (sockets)
		{
			BluetoothSocket socket = sockets.get(index);
			if (socket == null)
			{
				throw BiometricTransportException.notOpened(index);
			}
			return socket;
		}
	}

	@Override
	protected InputStream inputStream(int index) throws BiometricTransportException
	{
		try
		{
			return socket(index).getInputStream();
		} catch (IOException e)
		{
			throw BiometricTransportException.readFailed(index, BiometricTransportException.ERROR_READ_FAILED, e);
		}
	}

	@Override
	protected OutputStream outputStream(int index) throws BiometricTransportException
	{
		try
		{
			return socket(index).getOutputStream();
		} catch (IOException e)
		{
			throw BiometricTransportException.writeFailed(index, BiometricTransportException.ERROR_WRITE_FAILED, e);
		}
	}

	private static void closeQuietly(BluetoothSocket socket)
	{
		if (socket != null)
		{
			try
			{
				socket.close();
			} catch (IOException e)
			{
				LogHelper.e("Close bluetooth socket failed: " + e.getMessage());
			}
		}
	}

	@Override
	public void close(int index) throws BiometricTransportException
	{
		BluetoothSocket socket;
		synchronized (sockets)
		{
			socket = sockets.remove(index);
		}
		if (socket == null)
		{
			return;
		}
		try
		{
			socket.close();
		} catch (IOException e)
		{
			throw BiometricTransportException.closeFailed(index, e);
		}
	}

	/**
	 * 关闭并忘掉该设备，再用前要重新 init
	 */
	@Override
	public void free(int index) throws BiometricTransportException
	{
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
		List<BluetoothSocket> opened;
		synchronized (sockets)
		{
			opened = new ArrayList<BluetoothSocket>(sockets.values());
			sockets.clear();
		}
		for (BluetoothSocket socket : opened)
		{
			closeQuietly(socket);
		}
		synchronized (devices)
		{
			devices.clear();
		}
	}
}
