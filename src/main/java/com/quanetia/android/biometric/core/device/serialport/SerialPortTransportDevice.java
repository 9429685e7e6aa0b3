package com.quanetia.android.biometric.core.device.serialport;

import android.content.Context;

import com.quanetia.android.biometric.core.device.StreamTransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 串口收发：参数 "param.key.serial.path" 指定串口设备文件（如 /dev/ttyS1）；不给时取 /dev 下可读写的
 * ttyS*、ttyUSB*、ttyACM*。串口的波特率等按系统当前设置。帧格式见 StreamTransportDevice。
 * 没有可用串口或打不开时 open 抛出 BiometricTransportException。
 */
public class SerialPortTransportDevice extends StreamTransportDevice
{
	public static final String PARAM_KEY_SERIAL_PATH = "param.key.serial.path";
	private static final String[] PORT_PREFIXES = {"ttyS", "ttyUSB", "ttyACM"};

	private final List<File> ports = new ArrayList<File>();
	private final Map<Integer, SerialLink> links = new HashMap<Integer, SerialLink>();

	private static class SerialLink
	{
		FileInputStream in;
		FileOutputStream out;
	}

	public SerialPortTransportDevice(Context context)
	{
		super(context);
	}

	@Override
	public TransportType getType()
	{
		return TransportType.SERIALPORT;
	}

	@Override
	public int init() throws BiometricTransportException
	{
		synchronized (ports)
		{
			ports.clear();
			Object path = parameters.get(PARAM_KEY_SERIAL_PATH);
			if (path != null)
			{
				File port = new File(path.toString());
				if (port.exists())
				{
					ports.add(port);
				}
			} else
			{
				File[] files = new File("/dev").listFiles();
				if (files != null)
				{
					Arrays.sort(files);
					for (File file : files)
					{
						for (String prefix : PORT_PREFIXES)
						{
							if (file.getName().startsWith(prefix) && file.canRead() && file.canWrite())
							{
								ports.add(file);
								break;
							}
						}
					}
				}
			}
			LogHelper.i("Serial ports found: " + ports.size());
			return ports.size();
		}
	}

	@Override
	public void open(int index) throws BiometricTransportException
	{
		File port;
		synchronized (ports)
		{
			if (index < 0 || index >= ports.size() || ports.get(index) == null)
			{
				throw BiometricTransportException.deviceNotFound(index);
			}
			port = ports.get(index);
		}
		synchronized (links)
		{
			if (links.containsKey(index))
			{
				return;
			}
		}
		SerialLink link = new SerialLink();
		try
		{
			link.in = new FileInputStream(port);
			link.out = new FileOutputStream(port);
		} catch (IOException | SecurityException e)
		{
			closeQuietly(link);
			throw BiometricTransportException.openFailed(index, BiometricTransportException.ERROR_OPEN_FAILED, e);
		}
		synchronized (links)
		{
			links.put(index, link);
		}
		LogHelper.i("Serial port " + index + " opened: " + port.getPath());
	}

	private SerialLink link(int index) throws BiometricTransportException
	{
		synchronized (links)
		{
			SerialLink link = links.get(index);
			if (link == null)
			{
				throw BiometricTransportException.notOpened(index);
			}
			return link;
		}
	}

	@Override
	protected InputStream inputStream(int index) throws BiometricTransportException
	{
		return link(index).in;
	}

	@Override
	protected OutputStream outputStream(int index) throws BiometricTransportException
	{
		return link(index).out;
	}

	private static void closeQuietly(SerialLink link)
	{
		try
		{
			if (link.in != null)
			{
				link.in.close();
			}
			if (link.out != null)
			{
				link.out.close();
			}
		} catch (IOException e)
		{
			LogHelper.e("Close serial port failed: " + e.getMessage());
		}
	}

	@Override
	public void close(int index) throws BiometricTransportException
	{
		SerialLink link;
		synchronized (links)
		{
			link = links.remove(index);
		}
		if (link != null)
		{
			closeQuietly(link);
		}
	}

	/**
	 * 关闭并忘掉该串口，再用前要重新 init
	 */
	@Override
	public void free(int index) throws BiometricTransportException
	{
		close(index);
		synchronized (ports)
		{
			if (index >= 0 && index < ports.size())
			{
				ports.set(index, null);
			}
		}
	}

	@Override
	public void destroy()
	{
		List<SerialLink> opened;
		synchronized (links)
		{
			opened = new ArrayList<SerialLink>(links.values());
			links.clear();
		}
		for (SerialLink link : opened)
		{
			closeQuietly(link);
		}
		synchronized (ports)
		{
			ports.clear();
		}
	}
}
