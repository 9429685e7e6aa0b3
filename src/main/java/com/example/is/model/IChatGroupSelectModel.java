/*
 * Declares one upload call that sends a list of key-value pairs to a URL and reports a string
 * result.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.KeyValue;

import java.util.List;

public interface IChatGroupSelectModel extends IBaseModel {
    void UploadFileToSelectGroup(String url, List<KeyValue> keyValues, IBaseModel.IBaseCallBackWithStringResult callback);
}
