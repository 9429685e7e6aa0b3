/*
 * Signals a failed sensor step with two codes: a step constant from the list below, and the raw
 * value that step returned. Static factory methods pair each step constant with a fixed message,
 * so a caller passes only the raw value. The start and stop capture factories take no raw value
 * and store 0. Both codes are final and are read through their getters.
 */
package com.quanetia.android.biometric.module.fingerprintreader.exception;

/**
 * 指纹仪异常。errorCode（-1..-11）说明是哪一步失败，internalErrorCode 是传输层、算法或取图给出的返回值（如 -20006 没有取到图像）。
 */
public class FingerprintException extends Exception
{
	/**
	 * Fixed serial version, so serialized instances keep matching this class while its fields stay
	 * the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Step codes returned by getErrorCode; each has exactly one factory below, so a caller can
	 * switch on the code without parsing the message.
	 */
	public static final int ERROR_OPEN_FAILED = -1;
	public static final int ERROR_CLOSE_FAILED = -2;
	public static final int ERROR_START_CAPTURE_FAILED = -3;
	public static final int ERROR_STOP_CAPTURE_FAILED = -4;
	public static final int ERROR_INIT_FP_SERVICE_FAILED = -5;
	public static final int ERROR_GET_IMAGE_FAILED = -6;
	public static final int ERROR_DET_IMAGE_FAILED = -7;
	public static final int ERROR_GET_GPIO_FAILED = -8;
	public static final int ERROR_SET_GPIO_FAILED = -9;
	public static final int ERROR_READ_EEPROM_FAILED = -10;
	public static final int ERROR_SET_CORRECT_PARAMS_FAILED = -11;

	private final int errorCode;
	private final int internalErrorCode;

	/**
	 * Public, so a code outside the list above can also be raised; the message is what getMessage
	 * returns.
	 */
	public FingerprintException(int errorCode, int internalErrorCode, String message)
	{
		super(message);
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

	public static FingerprintException openFingerprintSensorFailed(int internalErrorCode)
	{
		return new FingerprintException(ERROR_OPEN_FAILED, internalErrorCode, "Open fingerprint sensor failed");
	}

	public static FingerprintException closeFingerprintSensorFailed(int internalErrorCode)
	{
		return new FingerprintException(ERROR_CLOSE_FAILED, internalErrorCode, "Close fingerprint sensor failed");
	}

	/**
	 * No device or library return value exists for this failure, so the raw code is always 0.
	 */
	public static FingerprintException startCaptureThreadFailed()
	{
		return new FingerprintException(ERROR_START_CAPTURE_FAILED, 0, "Start fingerprint capture thread failed");
	}

	public static FingerprintException stopCaptureThreadFailed()
	{
		return new FingerprintException(ERROR_STOP_CAPTURE_FAILED, 0, "Stop fingerprint capture thread failed");
	}

	public static FingerprintException initFpServiceFailed(int internalErrorCode)
	{
		return new FingerprintException(ERROR_INIT_FP_SERVICE_FAILED, internalErrorCode, "Init fingerprint service failed");
	}

	/**
	 * The factories from here on are named in upper camel case but work the same way, passing the
	 * raw value through unchanged.
	 */
	public static FingerprintException SetCorrectParamsFail(int internalErrorCode)
	{
		return new FingerprintException(ERROR_SET_CORRECT_PARAMS_FAILED, internalErrorCode, "Read or set the image correction parameters failed");
	}

	public static FingerprintException GetGPIOFail(int internalErrorCode)
	{
		return new FingerprintException(ERROR_GET_GPIO_FAILED, internalErrorCode, "Get GPIO failed");
	}

	public static FingerprintException SetGPIOFail(int internalErrorCode)
	{
		return new FingerprintException(ERROR_SET_GPIO_FAILED, internalErrorCode, "Set GPIO failed");
	}

	public static FingerprintException ReadEepromFail(int internalErrorCode)
	{
		return new FingerprintException(ERROR_READ_EEPROM_FAILED, internalErrorCode, "Read EEPROM failed");
	}

	public static FingerprintException GetIMAGEFail(int internalErrorCode)
	{
		return new FingerprintException(ERROR_GET_IMAGE_FAILED, internalErrorCode, "Get image failed");
	}

	public static FingerprintException DetIMAGEFail(int internalErrorCode)
	{
		return new FingerprintException(ERROR_DET_IMAGE_FAILED, internalErrorCode, "Detect image failed");
	}
}
