/*
 * Base for a biometric device. It creates the transport for the chosen type at construction, hands
 * it the caller's parameters, and leaves resource release to subclasses.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import java.util.Map;

/**
 * 生物识别设备基类：按传输方式创建收发设备，并把调用方给的参数（如 vid、pid）交给它
 */
public abstract class BiometricDevice
{
	protected Context context;
	protected TransportType transportType;
	protected TransportDevice transportDevice;

	public BiometricDevice(Context context, TransportType type,
			Map<String, Object> nameValues)
	{
		this.context = context;
		this.transportType = type;
		// The transport exists as soon as construction finishes. Parameters are set before any
		// init, so they can steer device lookup.
		transportDevice = TransportManager.createTransportDevice(context, type);
		// A null map simply leaves the transport without extra parameters.
		if (nameValues != null)
		{
			transportDevice.addParameters(nameValues);
		}
	}

	/**
	 * 释放设备占用的全部资源
	 */
	public abstract void destroy();
}
