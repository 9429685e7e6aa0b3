/*
 * Sets out the operations every transport offers. Devices are addressed by the index init found,
 * and failures are raised as BiometricTransportException.
 */
package com.quanetia.android.biometric.core.device;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

/**
 * 收发接口。index 是 init 枚举到的第几个设备；read/write/control 的最后两个参数是数据长度和超时（毫秒）。
 */
public interface TransportInterface
{
	TransportType getType();

	/**
	 * @return 找到的设备个数
	 */
	int init() throws BiometricTransportException;

	void destroy();

	void free(int index) throws BiometricTransportException;

	void open(int index) throws BiometricTransportException;

	void write(int index, byte[] buffer, int size, int timeout)
			throws BiometricTransportException;

	/**
	 * @return 读到的字节数，没有读到数据时小于等于 0
	 */
	int read(int index, byte[] buffer, int size, int timeout)
			throws BiometricTransportException;

	void close(int index) throws BiometricTransportException;

	void control(int index, byte[] buffer, int size, int timeout)
			throws BiometricTransportException;

	/**
	 * 控制传输：requestType 的 0x80 位表示设备到主机（读入 buffer），否则把 buffer 的 size 字节发给设备
	 */
	void controlEx(int index, int requestType, int request, int value,
			int idx, byte[] buffer, int size, int timeout)
			throws BiometricTransportException;

	/**
	 * Reports whether the connection has hit an exception. The meaning is left to each transport.
	 */
	boolean isConnectExcepted();
}
