/*
 * Lists the transports a biometric device can use.
 */
package com.quanetia.android.biometric.core.device;

/**
 * 传输方式：USB、蓝牙（SPP）、串口、USB 大容量存储（SCSI 透传）
 */
public enum TransportType
{
	USB, BLUETOOTH, SERIALPORT, USBSCSI
}
