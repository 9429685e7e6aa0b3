package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 字节流上的收发（蓝牙 SPP、串口）：把控制传输和批量读装进帧里。
 * <pre>
 * 请求：0x5A, 命令(0x01 控制, 0x02 读), requestType, request, value(2), idx(2), 长度(4), [输出数据], 校验
 * 应答：0xA5, 状态(0 成功), 长度(4), [数据], 校验
 * </pre>
 * 多字节数值低字节在前；校验是除帧头外所有字节的异或。
 */
public abstract class StreamTransportDevice extends TransportDevice
{
	private static final int REQUEST_HEAD = 0x5A;
	private static final int RESPONSE_HEAD = 0xA5;
	private static final int CMD_CONTROL = 0x01;
	private static final int CMD_READ = 0x02;
	private static final int DIR_IN = 0x80;

	public StreamTransportDevice(Context context)
	{
		super(context);
	}

	/**
	 * @throws BiometricTransportException 该设备没有打开
	 */
	protected abstract InputStream inputStream(int index) throws BiometricTransportException;

	protected abstract OutputStream outputStream(int index) throws BiometricTransportException;

	private static void putLE(byte[] buffer, int offset, int value, int bytes)
	{
		for (int i = 0; i < bytes; i++)
		{
			buffer[offset + i] = (byte) (value >> (8 * i));
		}
	}

	private void send(int index, int cmd, int requestType, int request, int value,
			int idx, byte[] data, int size) throws BiometricTransportException
	{
		int dataLength = (data != null && (requestType & DIR_IN) == 0) ? size : 0;
		byte[] frame = new byte[12 + dataLength + 1];
		frame[0] = (byte) REQUEST_HEAD;
		frame[1] = (byte) cmd;
		frame[2] = (byte) requestType;
		frame[3] = (byte) request;
		putLE(frame, 4, value, 2);
		putLE(frame, 6, idx, 2);
		putLE(frame, 8, size, 4);
		if (dataLength > 0)
		{
			System.arraycopy(data, 0, frame, 12, dataLength);
		}
		byte check = 0;
		for (int i = 1; i < frame.length - 1; i++)
		{
			check ^= frame[i];
		}
		frame[frame.length - 1] = check;
		try
		{
			OutputStream out = outputStream(index);
			out.write(frame);
			out.flush();
		} catch (IOException e)
		{
			throw BiometricTransportException.writeFailed(index, BiometricTransportException.ERROR_WRITE_FAILED, e);
		}
	}

	/**
	 * @return false 超时
	 */
	private boolean readFully(InputStream in, byte[] buffer, int offset, int length,
			long deadline) throws IOException
	{
		int done = 0;
		while (done < length)
		{
			int available = in.available();
			if (available > 0)
			{
				int n = in.read(buffer, offset + done, Math.min(available, length - done));
				if (n < 0)
				{
					throw new IOException("Stream closed");
				}
				done += n;
			} else if (System.currentTimeMillis() >= deadline)
			{
				return false;
			} else
			{
				try
				{
					Thread.sleep(2);
				} catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 读一个应答帧，数据最多放 capacity 字节到 buffer
	 * @return 应答的数据长度；超时返回 -1
	 */
	private int receive(int index, byte[] buffer, int capacity, int timeout)
			throws BiometricTransportException
	{
		long deadline = System.currentTimeMillis() + Math.max(timeout, 1);
		try
		{
			InputStream in = inputStream(index);
			byte[] one = new byte[1];
			// 跳过帧头之前的杂字节
			do
			{
				if (!readFully(in, one, 0, 1, deadline))
				{
					return -1;
				}
			} while ((one[0] & 0xFF) != RESPONSE_HEAD);
			byte[] head = new byte[5];
			if (!readFully(in, head, 0, head.length, deadline))
			{
				return -1;
			}
			int length = (head[1] & 0xFF) | ((head[2] & 0xFF) << 8) | ((head[3] & 0xFF) << 16) | ((head[4] & 0xFF) << 24);
			if (length < 0)
			{
				throw BiometricTransportException.readFailed(index, length, null);
			}
			byte[] data = new byte[length + 1];
			if (!readFully(in, data, 0, data.length, deadline))
			{
				return -1;
			}
			byte check = 0;
			for (byte b : head)
			{
				check ^= b;
			}
			for (int i = 0; i < length; i++)
			{
				check ^= data[i];
			}
			if (check != data[length])
			{
				throw BiometricTransportException.readFailed(index, BiometricTransportException.ERROR_READ_FAILED, null);
			}
			if (head[0] != 0)
			{
				throw BiometricTransportException.controlFailed(index, -(head[0] & 0xFF));
			}
			if (buffer != null)
			{
				System.arraycopy(data, 0, buffer, 0, Math.min(length, Math.min(capacity, buffer.length)));
			}
			return Math.min(length, capacity);
		} catch (IOException e)
		{
			throw BiometricTransportException.readFailed(index, BiometricTransportException.ERROR_READ_FAILED, e);
		}
	}

	@Override
	public void controlEx(int index, int requestType, int request, int value,
			int idx, byte[] buffer, int size, int timeout)
			throws BiometricTransportException
	{
		synchronized (this)
		{
			send(index, CMD_CONTROL, requestType, request, value, idx, buffer, size);
			int ret = receive(index, (requestType & DIR_IN) != 0 ? buffer : null, size, timeout);
			if (ret < 0)
			{
				throw BiometricTransportException.controlFailed(index, ret);
			}
		}
	}

	/**
	 * @return 读到的字节数，超时返回 -1
	 */
	@Override
	public int read(int index, byte[] buffer, int size, int timeout)
			throws BiometricTransportException
	{
		synchronized (this)
		{
			send(index, CMD_READ, DIR_IN, 0, 0, 0, null, size);
			return receive(index, buffer, size, timeout);
		}
	}
}
