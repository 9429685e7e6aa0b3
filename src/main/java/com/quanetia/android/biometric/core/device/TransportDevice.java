/*
 * Base class for biometric device transports: it keeps a key-value parameter map whose add, remove
 * and clear operations are all logged. Every transport and configuration call gets a default that
 * does nothing or returns a fixed value, and subclasses override these defaults.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 收发接口的抽象类
 * 
 */

public abstract class TransportDevice implements TransportInterface,
		ConfigurationInterface
{
	/**
	 * Put data with the key value to parameters
	 * <p>
	 * 将数据存放到parameters中，以key值提取
	 */
	protected Map<String, Object> parameters;
	protected Context context;

	public TransportDevice(Context context)
	{
		// The map starts empty and belongs to this instance; addParameters copies entries into it
		// rather than keeping the caller's map.
		parameters = new HashMap<String, Object>();
		this.context = context;
	}

	@Override
	public void addParameters(Map<String, Object> parameters)
	{
		// Entries with existing keys are overwritten, and the whole merged map is logged.
		this.parameters.putAll(parameters);
		LogHelper.i("Set parameters: " + this.parameters.toString());
	}

	@Override
	public void addParameter(String key, Object parameters)
	{
		// A repeated key replaces the earlier value.
		this.parameters.put(key, parameters);
		LogHelper.i("Transport device add a parameter: " + "[key=" + key
				+ ", parameter=" + parameters + "]");
	}

	@Override
	public void removeParameter(String key)
	{
		this.parameters.remove(key);
		LogHelper.i("Transport device remove a parameter: " + "[key=" + key
				+ "]");
	}

	@Override
	public void clearParameters()
	{
		this.parameters.clear();
		LogHelper.i("Transport device has clear");
	}

	@Override
	public TransportType getType()
	{
		return TransportType.USB;
	}

	@Override
	public int init() throws BiometricTransportException
	{
		// Returns 0 without touching any device.
		return 0;
	}

	@Override
	public void destroy()
	{
	}

	@Override
	public void free(int index) throws BiometricTransportException
	{
	}

	@Override
	public void open(int index) throws BiometricTransportException
	{
	}

	@Override
	public void write(int index, byte[] buffer, int offset, int size)
			throws BiometricTransportException
	{
	}

	@Override
	public int read(int index, byte[] buffer, int offset, int size)
			throws BiometricTransportException
	{

		// Leaves the buffer untouched and returns 0.
		return 0;
	}

	@Override
	public void close(int index) throws BiometricTransportException
	{

	}

	@Override
	public void control(int index, byte[] buffer, int offset, int size)
			throws BiometricTransportException
	{

	}

	@Override
	public void controlEx(int index, int requestType, int request, int value,
			int idx, byte[] buffer, int offset, int size)
			throws BiometricTransportException
	{

	}

	@Override
	public boolean isConnectExcepted()
	{
		return true;
	}

}
