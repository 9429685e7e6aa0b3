/*
 * Declares the single paged list call that FileFavoritesModel implements, which returns
 * FileJsonBean entries through a list callback.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.GeiFileFavoritesJsonBean;
import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IFileFavoritesModel extends IBaseModel{
    void getFavoritesList(String url, Map<String , Object> map, IBaseModel.IBaseCallBackWithListResult<GeiFileFavoritesJsonBean.FileJsonBean> callback);
}
