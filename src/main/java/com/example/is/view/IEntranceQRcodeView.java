/*
 * Extends IBaseView with QR code results: failure by message or by int code, and success as either
 * a URL or base64 data.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

public interface IEntranceQRcodeView  extends IBaseView {
    void getQRceodeFail(String msg);
    void getQRceodeFail(int code);

    void getQRceodeSuccWithUrl(String url);

    void getQRceodeSuccWithBase64(String base64);


}
