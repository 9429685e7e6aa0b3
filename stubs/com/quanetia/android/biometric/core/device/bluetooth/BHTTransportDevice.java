// Stand-in for the fingerprint SDK's Bluetooth transport (BHTTransportDevice, which TransportManager creates for
// TransportType.BLUETOOTH). No such reader is attached: it keeps TransportDevice's behaviour, where init() finds no
// device, so opening a sensor over it fails as with an unplugged reader. The app itself opens readers over USB.
package com.quanetia.android.biometric.core.device.bluetooth;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;

public class BHTTransportDevice extends TransportDevice
{
	public BHTTransportDevice(Context context)
	{
		super(context);
	}

	@Override
	public TransportType getType()
	{
		return TransportType.BLUETOOTH;
	}
}
