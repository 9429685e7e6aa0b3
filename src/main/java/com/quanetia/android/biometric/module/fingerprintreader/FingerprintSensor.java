/*
 * Drives a USB fingerprint sensor through vendor control transfers and bulk reads. open()
 * initialises the device and reads the firmware version, which decides whether the device sends a
 * corrected image or the raw CMOS frame is corrected on the host through SilkidService. It then
 * loads correction, exposure and LED calibration from the device EEPROM and starts
 * FingerprintService. capture() runs DetectFinger, a small state machine that waits for a finger,
 * checks quality and optional anti-fake, and returns one image. Every device call takes
 * deviceLock, and close() or destroy() release the correction handle and the service that open()
 * set up.
 */
package com.quanetia.android.biometric.module.fingerprintreader;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;
import com.quanetia.android.biometric.module.fingerprintreader.meta.DistortionParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.ExposureParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.FakeAntiData;
import com.quanetia.android.biometric.module.fingerprintreader.meta.FakeDectRectParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.LedParams;
import com.quanetia.android.biometric.module.fingerprintreader.meta.PerspAdjustParams;
import com.quanetia.android.biometric.util.SilkidService;
import com.quanetia.zkfinger.FingerprintService;

import java.util.HashMap;
import java.util.Map;

/**
 * ZKFinger sensor device class
 *
 */
public class FingerprintSensor extends BiometricDevice implements FingerprintInterface {
    private static final String SDK_Version = "2.1.1\t20170710";
    
    /**
     * Return SDK version
     */
    public String getSDK_Version() {
        return SDK_Version;
    }

    /**
     * Largest number of bytes asked for in one bulk read; image reads are split into chunks of
     * this size (16384 bytes).
     */
    static final int MAX_DATA_LENGTH = 1024 * 16;
    /**
     * Each of the four block scores that silkidComputeMainFIQEx writes into std must reach this
     * value before a raw frame is accepted while anti-fake is on.
     */
    static final int BLOCK_SCORE_MIN = 10;

    /**
     * Bit fields of a USB bmRequestType byte: direction in bit 7, type in bits 5 and 6, recipient
     * in bits 0 and 1.
     */
    static final int USB_ENDPOINT_IN = 0x80;
    static final int USB_ENDPOINT_OUT = 0x00;
    static final int USB_TYPE_STANDARD = (0x00 << 5);
    static final int USB_TYPE_CLASS = (0x01 << 5);
    static final int USB_TYPE_VENDOR = (0x02 << 5);
    static final int USB_TYPE_RESERVED = (0x03 << 5);
    static final int USB_RECIP_DEVICE = 0x00;
    static final int USB_RECIP_INTERFACE = 0x01;
    static final int USB_RECIP_ENDPOINT = 0x02;
    static final int USB_RECIP_OTHER = 0x03;

    /**
     * Vendor request codes, sent as bRequest in the control transfers below.
     */
    static final int CMD_INIT = 0xE0;
    static final int CMD_SET_GPIO = 0xE1;
    static final int CMD_GET_GPIO = 0xE2;
    static final int CMD_SET_CMOS = 0xE3;
    static final int CMD_GET_CMOS = 0xE4;
    static final int CMD_GET_IMAGE = 0xE5;
    static final int CMD_DET_IMAGE = 0xEA;
    static final int CMD_CLR_IMAGE = 0xEB;
    static final int CMD_SET_NVM = 0xE6;
    static final int CMD_GET_NVM = 0xE7;
    static final int CMD_GET_IIC = 0xE9;
    static final int CMD_SET_IIC = 0xE8;
    static final int CMD_CHECK_LIC = 0xF3;

    static final int REG_STATE = 0x01;
    static final int REG_LED = 0x15;
    static final int IDLE_MODE = 0x00;
    static final int MAIN_MODE = 0x01;
    static final int FAKE_MODE = 0x02;
    static final int DETECT_MODE = 0x03;

    static final int GET_VERSION = 0x55;
    static final int POWER_MODE = 0x53;
    static final int WORK_MODE = 0x30;
    static final int GET_ANTI_FAKE = 0x40;
    static final int REAL_FINGER = 0x01;
    static final int FAKE_FINGER = 0x00;
    /**
     * Vendor, device, device-to-host: 0x40 | 0x00 | 0x80 = 0xC0.
     */
    private static final int REQUEST_TYPE_IN = (USB_TYPE_VENDOR | USB_RECIP_DEVICE | USB_ENDPOINT_IN);
    /**
     * Vendor, device, host-to-device: 0x40 | 0x00 | 0x00 = 0x40.
     */
    private static final int REQUEST_TYPE_OUT = (USB_TYPE_VENDOR | USB_RECIP_DEVICE | USB_ENDPOINT_OUT);
    static final int OUTPUT_MODE = 0x31;
    static final int OPEN_MAIN_LED = 0x0F;
    static final int OPEN_FAKE_LED = 0x30;
    static final int CLOSE_ALL_LED = 0x00;


    static final int IMAGE_DPI = 51;
    static final int TIME_OUT = 500;
    static final int SENSOR_CAPTURE_MODE_AUTO = 0;
    static final int SENSOR_CAPTURE_MODE_STREAM = 1;
    static final int SENSOR_IMAGE_AREA_VALID = 0;
    static final int SENSOR_IMAGE_AREA_FULL = 1;
    static final int SENSOR_PARAM_CODE_POWER_LOW = 1;
    static final int SENSOR_PARAM_CODE_IMAGE_ARE = 6;
    static final float SENSOR_BASE_DPI = 500;

    /**
     * Values for outputMode: with MODE_ORIGIN_IMAGE the host corrects the raw frame, with
     * MODE_CORRECT_IMAGE the device returns the final image.
     */
    static final int MODE_ORIGIN_IMAGE = 0x00;
    static final int MODE_CORRECT_IMAGE = 0x01;

    /**
     * Size of the raw frame read in MODE_ORIGIN_IMAGE, one byte per pixel: 1600 * 1200 = 1,920,000
     * bytes.
     */
    static final int CMOS_HEIGHT = 1200;
    static final int CMOS_WIDTH = 1600;

    static final int ANTI_FAKE = 0x32;
    static final int ANTI_FAKE_OFF = 0x00;
    static final int ANTI_FAKE_ON = 0x01;

    static final int ANTI_FAKE_LEVEL_LOW = 0x00;
    static final int ANTI_FAKE_LEVEL_MID = 0x01;
    static final int ANTI_FAKE_LEVEL_HIGH = 0x02;

    /**
     * Thresholds used by check_quality; only the lowest one changes its result.
     */
    static final int QUALITY_LEVEL_LOW = 100;
    static final int QUALITY_LEVEL_MIDDLE = 200;
    static final int QUALITY_LEVEL_HIGH = 300;

    /**
     * Calibration records filled from the EEPROM by InitCorrectParam during open().
     */
    DistortionParams distortionParams = new DistortionParams();
    PerspAdjustParams perspAdjustParams = new PerspAdjustParams();
    FakeDectRectParams fakeDectRect = new FakeDectRectParams();
    LedParams ledCfg = new LedParams();

    /**
     * EEPROM layout of the calibration records; the highest byte read is 112 + 10 - 1 = 121, so
     * every address fits the signed byte that ZKFPI_ReadEeprom sends.
     */
    static final int SILKID_DISTORTION_PARAM_ADDR = 0x00;            ///< 畸变矫正参数地址
    static final int SILKID_DISTORTION_PARAM_LEN = 30;            ///< 畸变矫正参数长度
    static final int SILKID_PERSPECTIVE_PARAM_ADDR = 26 + 12;    ///< 梯形矫正参数地址
    static final int SILKID_PERSPECTIVE_PARAM_LEN = 10;            ///< 梯形矫正参数长度
    static final int SILKID_EXPOSURE_ADDR = 36 + 12;            ///< 曝光参数地址
    static final int SILKID_EXPOSURE_LEN = 12;                    ///< 曝光参数长度
    static final int SILKID_FAKE_DETECT_RECT_ADDR = 70 + 36;                    ///< 假手指检测Rect地址
    static final int SILKID_FAKE_DETECT_RECT_LEN = 4;                        ///< 假手指检测Rect长度
    static final int SILKID_LED_ADDR = 112;            ///< LED控制参数地址
    static final int SILKID_LED_LEN = 10;            ///< LED控制参数长度

    DeviceParams deviceParams = new DeviceParams();
    ExposureParams exposureParams = new ExposureParams();
    /**
     * Guards every control transfer and the open, close, startCapture and destroy sequences, so a
     * capture thread and a caller cannot interleave requests on the device.
     */
    protected Object deviceLock = new Object();//lock for the device setting
    /**
     * Registered with FingerprintService in open() and removed in close() and destroy().
     */
    private ZKFPCallBack zkfpCallBack = new ZKFPCallBack(this);

    /**
     * Sensor Device parameters
     */
    class DeviceParams {
        /**
         * Correction handle from SilkidService.correctInit; it is set only in MODE_ORIGIN_IMAGE,
         * and UpdateTargetSize treats 0 as no handle.
         */
        public long hCorrect = 0;
        public int checkFakeFunOn = 0;
        /**
         * Starts at -1; DetectFinger overwrites it only on paths where a finger is found or
         * anti-fake data is read.
         */
        public int FingerFakeStatus = -1;
        /**
         * SENSOR_CAPTURE_MODE_AUTO polls for a finger before imaging; any other value grabs a
         * frame at once.
         */
        public int captureMode = 0;
        public int imageArea = 0;
        public float dpi = 500;
        public int correct_quality = 0;
        public int invert = 0;
        public int denoise = 0;
        public int flip = 0;
        public int mirror = 0;
        /**
         * Sized to the original EEPROM width times height in open(); capture() uses it as
         * DetectFinger's working buffer.
         */
        public byte[] oriBuffer = null;
        public byte[] CorrectUniformBlack = null;
        /**
         * When 1, CorrectFingerImage first passes CorrectUniformBlack to correctUniform.
         */
        public int bUniform;
        public int lastNFIQ = 0;
        /**
         * DetectFinger uses this only when it lies in 0..2 and falls back to ANTI_FAKE_LEVEL_HIGH
         * otherwise; for example 5 gives level 2.
         */
        public int AntiFakeLevel;//0,1,2
    }

    /**
     * @return image width
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * @return image height
     */
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * the fake status for high security sensor, silk id sensor,
     * valid when the fake function is on
     * @return fake status.
     * 0 - fake finger;
     * 1 - real finger;
     * -1 - not check
     */
    public int getFakeStatus() {
        return deviceParams.FingerFakeStatus;
    }

    /**
     * @return the tempate length get from last captured image(s)
     */
    public int getLastTempLen() {
        return lastTempLen;
    }

    /**
     * Setting fake function of or on after opening device successfully.
     * @param fakeFunOn 1:on,0:off
     */
    public void setFakeFunOn(int fakeFunOn)
    {
        deviceParams.checkFakeFunOn = fakeFunOn;
    }

    /**
     * @return Get the state of fake function is on or off.
     */
    public int getFakeFunOn()
    {
        return deviceParams.checkFakeFunOn;
    }

    protected void setLastTempLen(int len) {
        this.lastTempLen = len;
    }

    /**
     * Listener keys are this prefix followed by the sensor index, for example
     * "key.working.listener.0".
     */
    public static final String KEY_CAPTURE_LISTENER_PREFIX = "key.working.listener.";
    private Map<String, FingerprintCaptureListener> fingerVeinCaptureListenerList = new HashMap<>();

    private int imageWidth = 0;
    private int imageHeight = 0;
    private int lastTempLen = 0;
    protected void setLastTempBase64(String stringData)
    {
        lastTempBase64 = stringData;
    }

    public String getLastTempBase64()
    {
        return lastTempBase64;
    }

    private String lastTempBase64 = "";
    public Map<String, FingerprintCaptureListener> getFingerprintCaptureListenerList() {
        return fingerVeinCaptureListenerList;
    }

    int MajorVer = 0;
    int MinorVer = 0;
    /**
     * Chosen in open() from the firmware version, before InitCorrectParam, DetectFinger and
     * close() branch on it.
     */
    int outputMode = 0; // 0:sdk correct; 1:cpu correct


    /**
     * Fingerprint service callback for the sensor license check
     */
    class ZKFPCallBack implements FingerprintService.CBInterface {

        /**
         * Bridges FingerprintService's sensor check to this sensor's vendor license request.
         */
        ZKFPCallBack(FingerprintSensor fingerVeinSensor) {
            this.fingerVeinSensor = fingerVeinSensor;
        }

        FingerprintSensor fingerVeinSensor = null;

        @Override
        public int CheckSensor(int code) {
            LogHelper.d("ZKFPCallBack checksensor, code=" + code);
            // The answer always comes from device index 0, whatever index the sensor was opened
            // with.
            return fingerVeinSensor.ZKFPI_CheckSensor(0, code);
        }
    }


    /**
     * Fingerprint sensor constructor
     */
    public FingerprintSensor(Context applicationContext, TransportType type, Map<String, Object> nameValues) {
        super(applicationContext, type, nameValues);
    }


    /**
     * Open a fingerprint sensor device (Important note: You should invoke the method before any operations!)
     * @throws FingerprintException if open biometric device fail
     */
    @Override
    public void open(int index) throws FingerprintException {
        // Each failure after the transport is opened closes it again before throwing, so a failed
        // open leaves no device open.
        synchronized (deviceLock) {
            try {
                transportDevice.init();
                transportDevice.open(index);

                try {
                    // CMD_INIT must succeed before any other request; the 100 ms pause after it
                    // gives the device time before the version read.
                    transportDevice.controlEx(index, REQUEST_TYPE_OUT, CMD_INIT, 0, 0, null, 0, TIME_OUT);
                } catch (BiometricTransportException e) {
                    transportDevice.close(index);
                    throw FingerprintException.openFingerprintSensorFailed(e.getInternalErrorCode());
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                //Running Mode
                try {
                // The firmware replies with two bytes: byte 0 is logged as the minor version and
                // byte 1 as the major.
                byte[] bFirmwareVer = new byte[2];
                ZKFPI_GetGPIO(index, (byte) GET_VERSION, bFirmwareVer, bFirmwareVer.length);
                LogHelper.i("major version=" + bFirmwareVer[1] + ",minor version=" + bFirmwareVer[0]);

                // Only firmware with minor at most 4 and major at most 1 gets host-side
                // correction; for example minor 3, major 1 gives MODE_ORIGIN_IMAGE, while minor 5
                // gives MODE_CORRECT_IMAGE.
                if (4 >= bFirmwareVer[0] && 1 >= bFirmwareVer[1]) {
                    outputMode = MODE_ORIGIN_IMAGE;
                } else {
                    outputMode = MODE_CORRECT_IMAGE;
                }

                //power mode
                ZKFPI_SetGPIO(index, POWER_MODE, 1);

                //get init params
                int iRet = InitCorrectParam(index);
                // InitCorrectParam returns 1 on success and 0 when any EEPROM record is missing,
                // fails its checksum or, in MODE_ORIGIN_IMAGE, the correction target cannot be
                // set.
                if (iRet != 1) {
                    transportDevice.close(index);

                    throw FingerprintException.SetCorrectParamsFail(0);
                }

                //GPIO FOR TG
                ZKFPI_SetGPIO(index, 6, 0x8001);
                ZKFPI_SetGPIO(index, 7, 0x8001);

                //Default mode
                deviceParams.captureMode = SENSOR_CAPTURE_MODE_AUTO;
                deviceParams.imageArea = SENSOR_IMAGE_AREA_VALID;
                deviceParams.dpi = SENSOR_BASE_DPI;

                //set the led and exposure parameters
                SetLEDParameters(index);
                SetExposureParameters(index);

                // GetDistortionParam has already stripped the flag bits from the destination
                // width, so this is the plain pixel width.
                imageWidth = distortionParams.getDstWidth();
                imageHeight = distortionParams.getDstHeight();

                //set the finger service callback
                FingerprintService.SetCallBack(zkfpCallBack);
                //init and open the finger service
                int[] fpCount = new int[1];
                iRet = FingerprintService.init(fpCount);
                if (iRet != 0) {
                    LogHelper.e("Init zkfinger10 fail");
                    transportDevice.close(index);

                    throw FingerprintException.initFpServiceFailed(iRet);
                }

                //get the sdk version info
                byte[] bVersion = new byte[128];
                FingerprintService.setParameter(1, 30);
                FingerprintService.version(bVersion);
                // Prints the whole 128-byte buffer, trailing zero bytes included.
                System.out.println("version=" + new String(bVersion));

                //init the capture buffer
                deviceParams.oriBuffer = new byte[distortionParams.getOrgWidth() * distortionParams.getOrgHeight()];
                deviceParams.CorrectUniformBlack = new byte[distortionParams.getOrgWidth() * distortionParams.getOrgHeight()];

                //get image by different mode
                if (MODE_CORRECT_IMAGE == outputMode) {
                    // The device-side anti-fake switch is written only here, from checkFakeFunOn
                    // as it stands at open time.
                    ZKFPI_SetGPIO(index, ANTI_FAKE, deviceParams.checkFakeFunOn);//set anti-fake switch
                    ZKFPI_SetGPIO(index, OUTPUT_MODE, outputMode);//set ouput mode
                    // captureMode was set to auto just above, so at open the device goes to
                    // DETECT_MODE here, or has its LEDs switched off in the other branch.
                    if (deviceParams.captureMode == SENSOR_CAPTURE_MODE_AUTO) {
                        ZKFPI_SetGPIO(index, WORK_MODE, DETECT_MODE);
                    } else {
                        ZKFPI_SetGPIO(index, WORK_MODE, MAIN_MODE);
                    }

                } else {
                    if (deviceParams.captureMode == SENSOR_CAPTURE_MODE_AUTO) {
                        ZKFPI_SetGPIO(index, REG_LED, CLOSE_ALL_LED);
                    } else {
                        ZKFPI_SetGPIO(index, REG_LED, OPEN_MAIN_LED);
                    }
                    ZKFPI_SetGPIO(index, OUTPUT_MODE, outputMode);//set ouput mode
                }
                } catch (FingerprintException e) {
                    transportDevice.close(index);
                    throw e;
                }

            } catch (BiometricTransportException e) {
                LogHelper.e("Open fingerprint sensor " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.openFingerprintSensorFailed(e.getInternalErrorCode());
            }
        }
    }


    /**
     * Close device (Important note: If you do not invoke the method, will lead to resource leakage!)
     * @throws FingerprintException if close biometric device fail
     */
    @Override
    public void close(int index) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                // Device-corrected firmware is put back to work mode 0 first; a failure there is
                // ignored so the transport is still closed.
                if (MODE_CORRECT_IMAGE == outputMode) {
                    try {
                        ZKFPI_SetGPIO(index, WORK_MODE, 0);
                    } catch (FingerprintException e) {

                    }
                }
                transportDevice.close(index);
                transportDevice.free(index);
                // Releases the host correction handle only in MODE_ORIGIN_IMAGE, and then detaches
                // this sensor from FingerprintService.
                FreeCorrectParam();
                FingerprintService.ResetCallBack(zkfpCallBack);
                FingerprintService.close();
            } catch (BiometricTransportException e) {
                LogHelper.e("Close fingerprint sensor " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.closeFingerprintSensorFailed(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Set the listener specified to the sensor device.
     */
    @Override
    public void setFingerprintCaptureListener(int index, FingerprintCaptureListener fpCaptureListener) {
        // A second listener for the same index replaces the first.
        fingerVeinCaptureListenerList.put(KEY_CAPTURE_LISTENER_PREFIX + index, fpCaptureListener);
    }

    /**
     * Start to get the fingerprint image processed by device!
     * @throws FingerprintException if start capture thread fiald
     */
    @Override
    public void startCapture(int index) throws FingerprintException {
        synchronized (deviceLock) {
            // The index must be below the number of registered listeners, so listeners have to be
            // set before capture starts.
            if (index < 0 || fingerVeinCaptureListenerList.size() <= 0 || index >= fingerVeinCaptureListenerList.size()) {
                LogHelper.e("Start fingerprint capture thread failed!");
                throw FingerprintException.startCaptureThreadFailed();
            }
            FingerprintCaptureThreadPool.start(this, index);
            LogHelper.d("Start fingerprint capture thread " + index + " OK");
        }
    }

    /**
     * Tears down the correction handle, the service, every capture thread, the listeners and the
     * transport itself, without the per-index close that close() performs.
     */
    @Override
    public void destroy() {
        synchronized (deviceLock) {
            //close the finger service
            FreeCorrectParam();
            FingerprintService.ResetCallBack(zkfpCallBack);
            FingerprintService.close();

            FingerprintCaptureThreadPool.destroy();
            fingerVeinCaptureListenerList.clear();
            transportDevice.destroy();
        }
    }

    /**
     * Stop to get the fingerprint image processed by device!
     * @throws FingerprintException if stop capture thread fiald
     */
    @Override
    public void stopCapture(int index) throws FingerprintException {
        // The same index check as startCapture, made without taking deviceLock.
        if (index < 0 || fingerVeinCaptureListenerList.size() <= 0 || index >= fingerVeinCaptureListenerList.size()) {
            LogHelper.e("Stop fingerprint capture thread failed!");
            throw FingerprintException.stopCaptureThreadFailed();
        }

        FingerprintCaptureThreadPool.cancel(this, index);
    }

    /**
     * Get the fingerprint image processed by device!
     * @param imageBuffer Byte array is to get the fingerprint image
     * @throws FingerprintException if capture image fail
     */
    public void capture(int index, byte[] imageBuffer) throws FingerprintException {
        try {
            // imageBuffer must hold at least imageWidth * imageHeight bytes; DetectFinger throws
            // when no image is obtained, so nothing is copied then.
            DetectFinger(index, deviceParams.oriBuffer, imageWidth, imageHeight, deviceParams.captureMode);
            System.arraycopy(deviceParams.oriBuffer, 0, imageBuffer, 0, imageWidth * imageHeight);
        } catch (FingerprintException e) {
            throw e;
        }
    }

    //---------------------------- Device control method -----------------------------


    /**
     * Get GPIO status
     *
     * @param cmd GPIO address to read
     * @param firmwareVer buffer receiving the GPIO data
     * @param len number of bytes to read
     * @throws FingerprintException
     */
    private void ZKFPI_GetGPIO(int index, byte cmd, byte[] firmwareVer, int len) throws FingerprintException {

        // The GPIO address goes in the setup packet's index field and the reply of len bytes is
        // read into firmwareVer.
        synchronized (deviceLock) {
            try {
                transportDevice.controlEx(index, REQUEST_TYPE_IN, CMD_GET_GPIO, 0, cmd, firmwareVer, len, TIME_OUT);
            } catch (BiometricTransportException e) {
                LogHelper.e("Get GPIO " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.GetGPIOFail(e.getInternalErrorCode());
            }
        }

    }

    /**
     * Check if the device is matching
     *
     * @param licSrc license check code
     * @return the 32-bit answer of the device, -1 on transport failure
     */
    protected int ZKFPI_CheckSensor(int index, int licSrc) {
        // Stays -1 when the transfer fails, since the transport exception is caught here.
        int iRet = -1;


        try {
            byte[] bRet = new byte[4];
            LogHelper.d("ZKFPI_CheckSensor code="+licSrc);
            // The 32-bit code is split across the setup packet: high 16 bits in the value field,
            // low 16 in the index field; for example 0x12345678 sends 0x1234 and 0x5678.
            transportDevice.controlEx(index, REQUEST_TYPE_IN, CMD_CHECK_LIC, (licSrc >> 16) & 0xFFFF, (licSrc & 0xFFFF), bRet, bRet.length, TIME_OUT);
            int d1 = bRet[0] & 0xFF;
            int d2 = bRet[1] << 8 & 0xFF00;
            int d3 = bRet[2] << 16 & 0xFF0000;
            int d4 = bRet[3] << 24 & 0xFF000000;

            // The four reply bytes are joined little-endian: {0x78, 0x56, 0x34, 0x12} gives
            // 0x12345678, and a top byte of 0x80 or more makes the result negative.
            iRet = d1 + d2 + d3 + d4;
        } catch (BiometricTransportException e) {
        }
        return iRet;

    }


    /**
     * Write a CMOS sensor register
     * @param addr register address
     * @param value register value
     */
    private void ZKFPI_WriteCamera(int index, int addr, int value)  {

        synchronized (deviceLock) {
            try {
                // The register value goes in the value field and the address in the index field; a
                // failure is only logged and not thrown.
                transportDevice.controlEx(index, REQUEST_TYPE_OUT, CMD_SET_CMOS, value, addr, null, 0, TIME_OUT);
            } catch (BiometricTransportException e) {
                LogHelper.e("Set GPIO " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
            }
        }

    }

    /**
     * Write GPIO status
     * @param addr GPIO address
     * @param value GPIO value
     * @throws FingerprintException
     */
    private void ZKFPI_SetGPIO(int index, int addr, int value) throws FingerprintException {

        synchronized (deviceLock) {
            try {
                // The value goes in the setup packet's value field and the address in the index
                // field, with no data stage.
                transportDevice.controlEx(index, REQUEST_TYPE_OUT, CMD_SET_GPIO, value, addr, null, 0, TIME_OUT);
            } catch (BiometricTransportException e) {
                LogHelper.e("Set GPIO " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.SetGPIOFail(e.getInternalErrorCode());
            }
        }

    }

    /**
     * Read one byte from Eeprom at the address specified
     *
     * @param bAddr
     * @param bBuffer
     * @throws FingerprintException
     */
    private void ZKFPI_ReadEeprom(int index, byte bAddr, byte[] bBuffer) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                // Exactly one byte is read per control transfer at address bAddr.
                transportDevice.controlEx(index, REQUEST_TYPE_IN, CMD_GET_NVM, 0, bAddr, bBuffer, 1, TIME_OUT);
            } catch (BiometricTransportException e) {
                LogHelper.e("read eepron " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.ReadEepromFail(e.getInternalErrorCode());
            }
        }

    }


    /**
     * Read the image in stream mode
     *
     * @throws FingerprintException
     */
    private void ZKFPI_GetImage(int index, byte[] imageBuffer, int size) throws FingerprintException {
        synchronized (deviceLock) {
            try {
                // CMD_GET_IMAGE starts a frame, which is then pulled with bulk reads.
                transportDevice.controlEx(index, REQUEST_TYPE_OUT, CMD_GET_IMAGE, 0, 0, null, 0, TIME_OUT);

                byte[] temp = new byte[MAX_DATA_LENGTH];
                int nReadLen = 0;
                int readSize = 0;
                // Reads come in chunks of at most MAX_DATA_LENGTH; for 1,920,000 bytes that is 117
                // full chunks of 16384 and a final 3,072.
                while (nReadLen < size) {
                    readSize = size - nReadLen;
                    if (readSize > MAX_DATA_LENGTH) {
                        readSize = MAX_DATA_LENGTH;
                    }
                    int iRet = transportDevice.read(index, temp, readSize, 1000);
                    // A read returning 0 or less ends the loop early, so a short frame leaves the
                    // rest of the buffer as it was.
                    if (iRet <= 0) {
                        break;
                    }
                    System.arraycopy(temp, 0, imageBuffer, nReadLen, iRet);
                    nReadLen += iRet;
                }

                // Only a read that got no bytes at all is an error; a partial frame is accepted.
                if (nReadLen <= 0) {
                    LogHelper.e("Get Image eepron " + index + " failed!Reason: " + "Read Failed");
                    throw FingerprintException.DetIMAGEFail(-20009);
                }
                LogHelper.i("ZKFPI_GetImage readsize =" + nReadLen);

            } catch (BiometricTransportException e) {
                LogHelper.e("Get Image eepron " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.GetIMAGEFail(e.getInternalErrorCode());
            }
        }

    }

    /**
     * Read the image in detection mode
     *
     * @throws FingerprintException
     */
    private void ZKFPI_DetImage(int index, byte[] bBuffer, int size) throws FingerprintException {
        LogHelper.e("Det Image eepron " + index + "! -lock before--");
        synchronized (deviceLock) {
            try {
                byte[] status = new byte[1];
                byte[] temp = new byte[MAX_DATA_LENGTH];
                LogHelper.e("Det Image eepron " + index + "! -in--");
                // The device answers CMD_DET_IMAGE with one status byte; only 1 means an image is
                // ready, anything else throws with code -20007.
                transportDevice.controlEx(index, REQUEST_TYPE_IN, CMD_DET_IMAGE, 0, 0, status, status.length, TIME_OUT);

                LogHelper.e("Det Image eepron " + index + " ! -out--, status="+status[0]);

                if (1 != status[0]) {
                    LogHelper.e("Det Image eepron " + index + " failed!Reason: Status =" + status[0]);
                    throw FingerprintException.DetIMAGEFail(-20007);
                }
                //get real data
                int nReadLen = 0;
                int readSize = 0;
                // Same chunked bulk read as ZKFPI_GetImage: a short read ends it and only zero
                // bytes in total throws.
                while (nReadLen < size) {
                    readSize = size - nReadLen;
                    if (readSize > MAX_DATA_LENGTH) {
                        readSize = MAX_DATA_LENGTH;
                    }
                    int iRet = transportDevice.read(index, temp, readSize, 1000);
                    if (iRet <= 0) {
                        break;
                    }
                    System.arraycopy(temp, 0, bBuffer, nReadLen, iRet);
                    nReadLen += iRet;
                }

                if (nReadLen <= 0) {
                    LogHelper.e("Det Image eepron " + index + " failed!Reason: " + "Read Failed");
                    throw FingerprintException.DetIMAGEFail(-20009);
                }
                LogHelper.i("ZKFPI_DetImage readsize =" + nReadLen);


            } catch (BiometricTransportException e) {
                LogHelper.e("Det Image eepron " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw FingerprintException.DetIMAGEFail(e.getInternalErrorCode());
            }
        }
    }

    /**
     * Fills bBuffer[0..len-1] from consecutive EEPROM addresses with one transfer per byte; the
     * first failing byte aborts the whole read.
     */
    private void ReadEEPROM(int index, int start, int len, byte[] bBuffer) throws FingerprintException {
        try {
            byte[] temp = new byte[1];
            for (int k = 0; k < len; k++) {
                ZKFPI_ReadEeprom(index, (byte) (start + k), temp);
                bBuffer[k] = temp[0];
            }

        } catch (FingerprintException e) {
            LogHelper.e("ReadEEPROM FAIL");
            throw e;
        }
    }

    /**
     * Correct Paramaters Management
     */

    //get init params
    private int GetDistortionParam(int index) {
        byte[] bDistortionParam = new byte[SILKID_DISTORTION_PARAM_LEN];

        try {
            ReadEEPROM(index, SILKID_DISTORTION_PARAM_ADDR, SILKID_DISTORTION_PARAM_LEN, bDistortionParam);
        } catch (FingerprintException e) {
            return 0;
        }
        // The record must pass its checksum before any field is used; both this and the
        // perspective record have to pass for a result of 1.
        distortionParams.unPacket(bDistortionParam);
        if (!distortionParams.checkDataSum()) {
            return 0;
        }


        //Original image invert, denoise, flip and mirror flags
        deviceParams.invert = (distortionParams.getDstWidth() & 0x1000) >> 12;
        deviceParams.denoise = (distortionParams.getDstWidth() & 0x2000) >> 13;
        deviceParams.flip = (distortionParams.getDstWidth() & 0x4000) >> 14;
        deviceParams.mirror = (distortionParams.getDstWidth() & 0x8000) >> 15;
        distortionParams.setDstWidth(distortionParams.getDstWidth() & 0xFFF);

        byte[] bPerspParam = new byte[SILKID_PERSPECTIVE_PARAM_LEN];

        try {
            ReadEEPROM(index, SILKID_PERSPECTIVE_PARAM_ADDR, SILKID_PERSPECTIVE_PARAM_LEN, bPerspParam);
        } catch (FingerprintException e) {
            return 0;
        }
        perspAdjustParams.unPacket(bPerspParam);
        if (!perspAdjustParams.checkDataSum()) {
            return 0;
        }

        return 1;
    }

    //get init params
    private int GetFakeDetectRectInfo(int index) {
        byte[] bRectParam = new byte[SILKID_FAKE_DETECT_RECT_LEN];

        try {
            ReadEEPROM(index, SILKID_FAKE_DETECT_RECT_ADDR, SILKID_FAKE_DETECT_RECT_LEN, bRectParam);
        } catch (FingerprintException e) {
            return 0;
        }
        // No checksum is checked for this record; only a failed read returns 0.
        fakeDectRect.unPacket(bRectParam);

        return 1;
    }

    //get init params
    private int GetLEDParameters(int index) {
        byte[] bLedParam = new byte[SILKID_LED_LEN];

        try {
            ReadEEPROM(index, SILKID_LED_ADDR, SILKID_LED_LEN, bLedParam);
        } catch (FingerprintException e) {
            return 0;
        }
        ledCfg.unPacket(bLedParam);
        if (!ledCfg.checkDataSum()) {
            return 0;
        }

        return 1;
    }

    /**
     * Each LED value found above zero is sent to GPIO addresses 0 to 5 in the high byte with bit 0
     * set; for example 0x20 is sent as 0x2001. A failed write ends the sequence, yet the result is
     * still 1.
     */
    private int SetLEDParameters(int index) throws FingerprintException {
        try {
            if (ledCfg.getMain1LED() > 0) {
                ZKFPI_SetGPIO(index, 0, (ledCfg.getMain1LED() << 8) + 1);
            }

            if (ledCfg.getMain2LED() > 0) {
                ZKFPI_SetGPIO(index, 1, (ledCfg.getMain2LED() << 8) + 1);
            }

            if (ledCfg.getSide1LED() > 0) {
                ZKFPI_SetGPIO(index, 2, (ledCfg.getSide1LED() << 8) + 1);
            }

            if (ledCfg.getSide2LED() > 0) {
                ZKFPI_SetGPIO(index, 3, (ledCfg.getSide2LED() << 8) + 1);
            }

            if (ledCfg.getAnti1LED() > 0) {
                ZKFPI_SetGPIO(index, 4, (ledCfg.getAnti1LED() << 8) + 1);
            }

            if (ledCfg.getAnti2LED() > 0) {
                ZKFPI_SetGPIO(index, 5, (ledCfg.getAnti2LED() << 8) + 1);
            }

        } catch (FingerprintException e) {
        }
        return 1;
    }

    private int GetExposureParameters(int index) {
        byte[] bExposureParam = new byte[SILKID_EXPOSURE_LEN];

        try {
            ReadEEPROM(index, SILKID_EXPOSURE_ADDR, SILKID_EXPOSURE_LEN, bExposureParam);
        } catch (FingerprintException e) {
            return 0;
        }
        exposureParams.unPacket(bExposureParam);
        if (!exposureParams.checkDataSum()) {
            return 0;
        }

        return 1;
    }

    private int SetExposureParameters(int index) {
        // Only the low 16 bits of the exposure are used; each colour gain is written to two
        // registers, and a zero value skips its writes.
        int exposureValue = exposureParams.getSensorExposure() & 0xFFFF;

        if (exposureParams.getSensorRedGain() > 0) {
            ZKFPI_WriteCamera(index, (byte) 0xa5, (byte) (exposureParams.getSensorRedGain() & 0xff));
            ZKFPI_WriteCamera(index, (byte) 0xa6, (byte) (exposureParams.getSensorRedGain() & 0xff));
        }

        if (exposureParams.getSensorGreenGain1() > 0) {
            ZKFPI_WriteCamera(index, (byte) 0xa3, (byte) (exposureParams.getSensorGreenGain1() & 0xff));
            ZKFPI_WriteCamera(index, (byte) 0xa4, (byte) (exposureParams.getSensorGreenGain1() & 0xff));
        }

        if (exposureParams.getSensorGreenGain2() > 0) {
            ZKFPI_WriteCamera(index, (byte) 0xa9, (byte) (exposureParams.getSensorGreenGain2() & 0xff));
            ZKFPI_WriteCamera(index, (byte) 0xaa, (byte) (exposureParams.getSensorGreenGain2() & 0xff));
        }


        if (exposureParams.getSensorBlueGain() > 0) {
            ZKFPI_WriteCamera(index, (byte) 0xa7, (byte) (exposureParams.getSensorBlueGain() & 0xff));
            ZKFPI_WriteCamera(index, (byte) 0xa8, (byte) (exposureParams.getSensorBlueGain() & 0xff));
        }

        if (exposureValue > 0) {
            // The exposure is split into a high byte for register 0x03 and a low byte for 0x04;
            // for example 0x0456 writes 0x04 and 0x56.
            ZKFPI_WriteCamera(index, 0x03, (byte) ((exposureValue >> 8) & 0xff));
            ZKFPI_WriteCamera(index, 0x04, (byte) (exposureValue & 0xff));
        }

        return 1;
    }

    //get init params
    private int InitCorrectParam(int index) {
        //get correct params from eeprom
        if (GetDistortionParam(index) < 1) {
            LogHelper.e("GetDistortionParam fail");
            return 0;
        }

        if (GetFakeDetectRectInfo(index) < 1) {
            LogHelper.e("GetFakeDetectRectInfo fail");
            return 0;
        }

        if (GetExposureParameters(index) < 1) {
            LogHelper.e("GetExposureParameters fail");
            return 0;
        }

        if (GetLEDParameters(index) < 1) {
            LogHelper.e("GetLEDParameters fail");
            return 0;
        }

        // In MODE_CORRECT_IMAGE no host correction is set up, iRet stays 0 and the result is 1.
        int iRet = 0;
        if (MODE_ORIGIN_IMAGE == outputMode) {
            //open the make silk id service
            SilkidService.silkidAntiFakeInit(fakeDectRect.getStripe_Reference_Point_X(), fakeDectRect.getStripe_Reference_Point_Y());
            deviceParams.hCorrect = SilkidService.correctInit();

            SilkidService.correctQuality(deviceParams.hCorrect, deviceParams.correct_quality);    //设置图像质量
            SilkidService.correctPerspective(deviceParams.hCorrect, perspAdjustParams.getLeft(), perspAdjustParams.getTop(), perspAdjustParams.getRight(), perspAdjustParams.getBottom());
            SilkidService.correctOption(deviceParams.hCorrect, 1, deviceParams.denoise, 1, 0, 0, 0);
            SilkidService.correctSizeorigin(deviceParams.hCorrect, distortionParams.getOrgWidth(), distortionParams.getOrgHeight());
            SilkidService.correctGrid(deviceParams.hCorrect, distortionParams.getLeftTopX(), distortionParams.getLeftTopY(), distortionParams.getRightTopX(), distortionParams.getRightTopY(), distortionParams.getLeftBottomX(), distortionParams.getLeftBottomY(), distortionParams.getRightBottomX(), distortionParams.getRightBottomY());

            // The target is the masked destination size, so the corrected image matches imageWidth
            // * imageHeight.
            iRet = SilkidService.sizeTarget(deviceParams.hCorrect, distortionParams.getDstWidth(), distortionParams.getDstHeight());
        }

        return (iRet == 0) ? 1 : 0;
    }


    /**
     * Returns 1 in MODE_CORRECT_IMAGE; otherwise returns what correctFree reports and also frees
     * the anti-fake state.
     */
    private int FreeCorrectParam() {
        int iRet = 1;
        if (MODE_ORIGIN_IMAGE == outputMode) {
            iRet = SilkidService.correctFree(deviceParams.hCorrect);
            SilkidService.silkidAntiFakeFree();
        }
        return iRet;
    }

    /**
     * Returns 1 only when a correction handle exists and sizeTarget returns 0.
     */
    private int UpdateTargetSize() {
        int iRet = -1;

        if (deviceParams.hCorrect != 0) {

            iRet = SilkidService.sizeTarget(deviceParams.hCorrect, distortionParams.getDstWidth(), distortionParams.getDstHeight());
        }

        return (iRet == 0) ? 1 : 0;
    }


    /**
     * Returns the corrected length Width * Height, for example 400 * 500 = 200000, or 0 when the
     * output buffer is shorter than that or correctImage returns a negative value.
     */
    private int CorrectFingerImage(byte[] pImage, byte[] bOutImage, int OutImageBufLen, int Width, int Height) {
        int iRet = Width * Height;


        if (OutImageBufLen < iRet) {
            return 0;
        }

        if (deviceParams.bUniform == 1) {
            SilkidService.correctUniform(deviceParams.hCorrect, deviceParams.CorrectUniformBlack, null);
        }

        if (SilkidService.correctImage(deviceParams.hCorrect, pImage, bOutImage) < 0) {
            return 0;
        } else {
            return iRet;
        }
    }

    /**
     * The nested tests reduce to quality below QUALITY_LEVEL_LOW: 99 gives 0 and 150 gives 1,
     * whatever secs is.
     */
    private int check_quality(int quality, int secs) {
        if (quality < QUALITY_LEVEL_HIGH) {
            if (quality < QUALITY_LEVEL_MIDDLE) {
                if (quality < QUALITY_LEVEL_LOW) {
                    return 0;
                }
            }
        }

        return 1;
    }

    /**
     * Fills pImage with one image and throws when none is obtained. In auto mode with host
     * correction it loops through states: 0 polls for a finger, 1 grabs and rates raw frames, 2
     * runs the anti-fake check, 3 copies the corrected image back and switches the LEDs off.
     */
    private void DetectFinger(int index, byte[] pImage, int Width, int Height, int captureMode) throws FingerprintException {
        try {
            long t1 = 0;
            byte[] status = new byte[1];
            int ret = 0;
            int state = 0;
            int[] std = new int[4];
            int pImageLen = Width * Height;
            // Holds the corrected image from state 1 until state 3 copies it into pImage, since
            // state 2 reuses pImage for further raw frames.
            byte[] bCorrectImage = new byte[pImageLen];

             int nLevel = ANTI_FAKE_LEVEL_HIGH;
            if(deviceParams.AntiFakeLevel>= ANTI_FAKE_LEVEL_LOW && deviceParams.AntiFakeLevel<=ANTI_FAKE_LEVEL_HIGH) {
                nLevel = deviceParams.AntiFakeLevel;
            }

            do {
                if (captureMode == SENSOR_CAPTURE_MODE_AUTO) {
                    if (MODE_CORRECT_IMAGE == outputMode)//cpu output
                    {
                        // The device has already detected a finger and corrected the image, so one
                        // read of the final size is enough.
                        ZKFPI_DetImage(index, pImage, pImageLen);
                        ret = pImageLen;

                        if (deviceParams.checkFakeFunOn > 0) {
                            byte[] bFakeStatus = new byte[24];
                            FakeAntiData antiData = new FakeAntiData();

                            ZKFPI_GetGPIO(index, (byte) (GET_ANTI_FAKE), bFakeStatus, bFakeStatus.length);
                            antiData.UnPacket(bFakeStatus);

                            // -25 has bits 3 and 4 clear, and they are set from status bits 3 and
                            // 2; for example both set gives -25 | 16 | 8 = -1, only bit 2 gives
                            // -9, and neither gives -25.
                            deviceParams.FingerFakeStatus = -25;
                            deviceParams.FingerFakeStatus |= (((antiData.getStatus() & 0x3f) >> 2) & 0x01) << 4;
                            deviceParams.FingerFakeStatus |= (((antiData.getStatus() & 0x3f) >> 3) & 0x01) << 3;
                        }

                        break;
                    } else {
                        switch (state) {
                            case 0://decting
                                ZKFPI_GetGPIO(index, (byte) (REG_STATE), status, 1);
                                // No finger: ret 0 and state 0 end the loop, so the call throws
                                // with -20006 and the caller has to try again.
                                if (status[0] == 0) {
                                    ret = 0;
                                    state = 0;
                                    break;
                                } else {
                                    ZKFPI_SetGPIO(index, REG_LED, OPEN_MAIN_LED);

                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Marks the finger as not yet cleared by anti-fake, and t1
                                    // starts the 2-second window for getting a good frame.
                                    deviceParams.FingerFakeStatus = 0;
                                    t1 = System.currentTimeMillis();
                                    state = 1;
                                }
                                break;
                            case 1:
                                // Raw frames are read at full CMOS size here, not at the output
                                // size.
                                ZKFPI_GetImage(index, pImage, CMOS_WIDTH * CMOS_HEIGHT);
                                if (deviceParams.checkFakeFunOn > 0) {
                                    SilkidService.silkidComputeMainFIQEx(deviceParams.hCorrect, pImage, distortionParams.getOrgWidth(), distortionParams.getOrgHeight(), distortionParams.getDstWidth(), distortionParams.getDstHeight(), std);
                                }

                                int mainQuality = SilkidService.silkidComputeMainFIQ(pImage, CMOS_WIDTH, CMOS_HEIGHT);
                                int secds = (int) (System.currentTimeMillis() - t1);
                                int qualityRet = check_quality(mainQuality, secds);
                                LogHelper.i("check_quality quality=" + mainQuality + ",ret=" + qualityRet);
                                LogHelper.i("std[0]:" + std[0] + ",std[1]:" + std[1] + ",std[2]:" + std[2] + ",std[3]:" + std[3]);

                                // A frame is accepted when its quality passes and, with anti-fake
                                // on, all four block scores are at least BLOCK_SCORE_MIN;
                                // otherwise state 1 repeats until 2000 ms have passed.
                                if ((deviceParams.checkFakeFunOn <= 0 || (std[0] >= BLOCK_SCORE_MIN && std[1] >= BLOCK_SCORE_MIN && std[2] >= BLOCK_SCORE_MIN && std[3] >= BLOCK_SCORE_MIN))
                                        && (qualityRet == 1)) {
                                    {
                                        deviceParams.lastNFIQ = mainQuality;
                                        if (deviceParams.checkFakeFunOn > 0) {
                                            ZKFPI_SetGPIO(index, REG_LED, OPEN_FAKE_LED);
                                            // This frame, taken under the main LED, is handed to
                                            // anti-fake with flag 1; state 2 sends a frame under
                                            // the fake LED with flag 0.
                                            SilkidService.silkidAntiFakeSetImage(pImage, CMOS_WIDTH, CMOS_HEIGHT, 1);
                                        }

                                        SilkidService.silkidBayerSmoothWithGreenOnly(pImage, CMOS_WIDTH, CMOS_HEIGHT);//颜色转换，处理一个白色的点
                                        // ret becomes the corrected length, or 0 when correction
                                        // fails, which makes the call throw after state 3.
                                        ret = CorrectFingerImage(pImage, bCorrectImage, pImageLen, Width, Height);

                                        state = 2;
                                    }

                                    break;
                                } else if ((int) (System.currentTimeMillis() - t1) > 2000) {
                                    // no good finger image within 2 seconds, give up
                                    state = 0;
                                    ZKFPI_SetGPIO(index, REG_LED, CLOSE_ALL_LED);
                                    ret = 0;
                                    break;
                                }

                                break;
                            case 2:
                                if (deviceParams.checkFakeFunOn > 0) {
                                    ZKFPI_GetImage(index, pImage, CMOS_WIDTH * CMOS_HEIGHT);
                                    ZKFPI_SetGPIO(index, REG_LED, OPEN_MAIN_LED);
                                    // The status is read only when the second anti-fake frame is
                                    // taken in; a frame read afterwards under the main LED must
                                    // also pass the quality check, or the finger is marked fake.
                                    if (SilkidService.silkidAntiFakeSetImage(pImage, CMOS_WIDTH, CMOS_HEIGHT, 0) > 0) {
                                        int[] fakeStatus = new int[1];
                                        SilkidService.silkidAntiFakeGetStatus(fakeStatus, nLevel);

                                        deviceParams.FingerFakeStatus = fakeStatus[0];
                                        ZKFPI_GetImage(index, pImage, CMOS_WIDTH * CMOS_HEIGHT);

                                        int quality = SilkidService.silkidComputeMainFIQ(pImage, CMOS_WIDTH, CMOS_HEIGHT);
                                        int checkRet = check_quality(quality, (int) (System.currentTimeMillis() - t1));
                                        LogHelper.i("check_quality quality 2=" + quality + ",ret=" + checkRet);

                                        if (checkRet == 0) {
                                            deviceParams.FingerFakeStatus = 0;
                                        }
                                    }
                                }
                                state = 3;

                                break;
                            case 3:

	                            // Copies ret bytes, the corrected length from state 1, back into
	                            // the caller's buffer.
	                            System.arraycopy(bCorrectImage,0,pImage,0,ret);
                                ZKFPI_SetGPIO(index, REG_LED, CLOSE_ALL_LED);

                                state = 0;

                                break;
                        }
                        // State 0 means either success after state 3 or a give-up path, and both
                        // leave the loop.
                        if (state <= 0) {
                            break;
                        }
                    }
                } else {
                    // Stream mode takes a single frame with no finger detection or anti-fake
                    // check.
                    if (MODE_CORRECT_IMAGE == outputMode) { //cpu output
                        ZKFPI_GetImage(index, pImage, pImageLen);
                        ret = pImageLen;
                        break;
                    } else {
                        ZKFPI_GetImage(index, pImage, CMOS_WIDTH * CMOS_HEIGHT);
                        // ret first holds the frame quality for lastNFIQ and is then replaced by
                        // the corrected length.
                        ret = SilkidService.silkidComputeMainFIQ(pImage, CMOS_WIDTH, CMOS_HEIGHT);
                        deviceParams.lastNFIQ = ret;
                        SilkidService.silkidBayerSmoothWithGreenOnly(pImage, CMOS_WIDTH, CMOS_HEIGHT);//颜色转换，处理一个白色的点
                        ret = CorrectFingerImage(pImage, bCorrectImage, pImageLen, Width, Height);
	                    System.arraycopy(bCorrectImage,0,pImage,0,ret);
                        break;
                    }
                }

            } while (state > 0);

            // Any path that ends with no image, such as no finger, a timeout or a failed
            // correction, throws GetIMAGEFail(-20006), which the catch below passes on as
            // DetIMAGEFail with the same internal code.
            if (ret <= 0) {
                throw FingerprintException.GetIMAGEFail(-20006);
            }
        } catch (FingerprintException e) {
            LogHelper.e("DetectFinger " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
            throw FingerprintException.DetIMAGEFail(e.getInternalErrorCode());
        }


    }

}
