/*
 * Carries two codes for each transport failure. errorCode names the step that failed, and
 * internalErrorCode holds the lower layer's value. Static factories build each case with a message
 * naming the device index.
 */
package com.quanetia.android.biometric.core.exception;

/**
 * 传输层异常。errorCode 说明是哪一步失败，internalErrorCode 是底层接口（USB、蓝牙、串口）给出的返回值。
 */
public class BiometricTransportException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The step codes run from -10001 to -10007, a negative range kept apart from the small
	 * negative results USB calls return.
	 */
	public static final int ERROR_NO_SERVICE = -10001;
	public static final int ERROR_DEVICE_NOT_FOUND = -10002;
	public static final int ERROR_NO_PERMISSION = -10003;
	public static final int ERROR_OPEN_FAILED = -10004;
	public static final int ERROR_NOT_OPENED = -10005;
	public static final int ERROR_CONTROL_FAILED = -10006;
	public static final int ERROR_READ_FAILED = -10007;

	private final int errorCode;
	/**
	 * Factories with no lower-layer value reuse errorCode here. For example, noService gives
	 * -10001 for both codes.
	 */
	private final int internalErrorCode;

	public BiometricTransportException(int errorCode, int internalErrorCode,
			String message)
	{
		super(message);
		this.errorCode = errorCode;
		this.internalErrorCode = internalErrorCode;
	}

	public BiometricTransportException(int errorCode, int internalErrorCode,
			String message, Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
		this.internalErrorCode = internalErrorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public int getInternalErrorCode()
	{
		return internalErrorCode;
	}

	public static BiometricTransportException noService(String service)
	{
		return new BiometricTransportException(ERROR_NO_SERVICE, ERROR_NO_SERVICE,
				"No " + service + " on this device");
	}

	public static BiometricTransportException deviceNotFound(int index)
	{
		return new BiometricTransportException(ERROR_DEVICE_NOT_FOUND,
				ERROR_DEVICE_NOT_FOUND, "No device attached at index " + index);
	}

	public static BiometricTransportException noPermission(int index)
	{
		return new BiometricTransportException(ERROR_NO_PERMISSION,
				ERROR_NO_PERMISSION, "No permission for the device at index " + index);
	}

	/**
	 * The caller supplies the internal code. open passes ERROR_OPEN_FAILED, so both codes are
	 * -10004 there.
	 */
	public static BiometricTransportException openFailed(int index, int internalErrorCode, Throwable cause)
	{
		return new BiometricTransportException(ERROR_OPEN_FAILED,
				internalErrorCode, "Open the device at index " + index + " failed", cause);
	}

	public static BiometricTransportException notOpened(int index)
	{
		return new BiometricTransportException(ERROR_NOT_OPENED, ERROR_NOT_OPENED,
				"The device at index " + index + " is not open");
	}

	/**
	 * For example, controlFailed(0, -1) gives errorCode -10006 and internalErrorCode -1, the raw
	 * controlTransfer result.
	 */
	public static BiometricTransportException controlFailed(int index, int internalErrorCode)
	{
		return new BiometricTransportException(ERROR_CONTROL_FAILED,
				internalErrorCode, "Control transfer to the device at index " + index + " failed");
	}

	public static BiometricTransportException readFailed(int index, int internalErrorCode, Throwable cause)
	{
		return new BiometricTransportException(ERROR_READ_FAILED,
				internalErrorCode, "Read from the device at index " + index + " failed", cause);
	}
}
