// Stand-in for the fingerprint SDK's serial port transport (SerialPortTransportDevice, which TransportManager creates for
// TransportType.SERIALPORT). No such reader is attached: it keeps TransportDevice's behaviour, where init() finds no
// device, so opening a sensor over it fails as with an unplugged reader. The app itself opens readers over USB.
package com.quanetia.android.biometric.core.device.serialport;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;

public class SerialPortTransportDevice extends TransportDevice
{
	public SerialPortTransportDevice(Context context)
	{
		super(context);
	}

	@Override
	public TransportType getType()
	{
		return TransportType.SERIALPORT;
	}
}
