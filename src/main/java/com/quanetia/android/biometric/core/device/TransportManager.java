/*
 * Factory that maps a TransportType to a new USB, Bluetooth, serial-port or USB-SCSI transport
 * bound to the given context.
 */
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.device.bluetooth.BHTTransportDevice;
import com.quanetia.android.biometric.core.device.serialport.SerialPortTransportDevice;
import com.quanetia.android.biometric.core.device.usb.USBTransportDevice;
import com.quanetia.android.biometric.core.device.usbscsi.USBSCSITransportDevice;

public class TransportManager
{

	public static TransportDevice createTransportDevice(Context context,
			TransportType type)
	{
		TransportDevice transportDevice = null;
		// A null type throws NullPointerException at this switch, and a type without a case here
		// returns null.
		switch (type)
		{
		case USB:
			transportDevice = new USBTransportDevice(context);
			break;

		case BLUETOOTH:
			transportDevice = new BHTTransportDevice(context);
			break;

		case SERIALPORT:
			transportDevice = new SerialPortTransportDevice(context);
			break;

		case USBSCSI:
			transportDevice = new USBSCSITransportDevice(context);
			break;
		}
		return transportDevice;
	}
}
