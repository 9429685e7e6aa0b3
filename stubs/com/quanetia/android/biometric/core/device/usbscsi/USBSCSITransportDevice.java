// Stand-in for the fingerprint SDK's USB mass-storage (SCSI) transport (USBSCSITransportDevice, which TransportManager creates for
// TransportType.USBSCSI). No such reader is attached: it keeps TransportDevice's behaviour, where init() finds no
// device, so opening a sensor over it fails as with an unplugged reader. The app itself opens readers over USB.
package com.quanetia.android.biometric.core.device.usbscsi;

import android.content.Context;

import com.quanetia.android.biometric.core.device.TransportDevice;
import com.quanetia.android.biometric.core.device.TransportType;

public class USBSCSITransportDevice extends TransportDevice
{
	public USBSCSITransportDevice(Context context)
	{
		super(context);
	}

	@Override
	public TransportType getType()
	{
		return TransportType.USBSCSI;
	}
}
