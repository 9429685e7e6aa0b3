/*
 * Extends IBaseView with a single success call that carries a name string.
 */
package com.example.is.view;

import com.obvalia.base.base.IBaseView;

public interface IChatGroupSelectView extends IBaseView {
    void uploadSuccess(String name);
}
