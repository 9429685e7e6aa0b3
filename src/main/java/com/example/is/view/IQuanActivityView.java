/*
 * Adds no methods of its own, so everything an implementation needs comes from IBaseView.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

public interface IQuanActivityView extends IBaseView {

}
