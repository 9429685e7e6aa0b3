/*
 * Extends IBaseView with a call that passes a temperature scope map and with success and failure
 * calls for an update.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

import java.util.Map;

public interface ITakeTemperatureView extends IBaseView {

    void getTemperatureScopeSuccess(Map< String, Object> data);

    void updateSuccess();

    void updateFailed();
}
