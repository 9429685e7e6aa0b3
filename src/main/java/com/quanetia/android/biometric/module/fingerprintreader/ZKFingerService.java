package com.quanetia.android.biometric.module.fingerprintreader;

import com.quanetia.zkfinger.FingerprintService;

/**
 * 指纹比对、合并与模板库，交给 ZKFinger10 算法（com.quanetia.zkfinger.FingerprintService）完成。
 * 需要 FingerprintSensor.open 成功（算法已初始化）后才能使用。
 */
public class ZKFingerService {

    /**
     * 比对两个模板
     * @return 相似度分数，大于 0 表示同一手指；小于等于 0 为不匹配或错误码
     */
    public static int verify(byte[] temp1, byte[] temp2) {
        return FingerprintService.verify(temp1, temp2);
    }

    /**
     * 把同一手指的三个模板合并成登记模板
     * @param regTemp 输出的登记模板
     * @return 登记模板的长度，小于等于 0 为失败
     */
    public static int merge(byte[] temp1, byte[] temp2, byte[] temp3, byte[] regTemp) {
        return FingerprintService.merge(temp1, temp2, temp3, regTemp);
    }

    /**
     * 把模板以 id 存入算法的模板库
     * @return 0 成功，其他为错误码
     */
    public static int save(byte[] temp, String id) {
        return FingerprintService.save(temp, id);
    }

    /**
     * 清空模板库
     * @return 0 成功，其他为错误码
     */
    public static int clear() {
        return FingerprintService.clear();
    }
}
