package com.obvalia.base.base;

import android.os.Bundle;

/****
 * 具体的MVP Fragment的基类
 */
public abstract class BaseMVPFragment<V, P extends BasePresenter<V>> extends BaseFragmentSimple {

    //presenter
    protected P p;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter 在 onCreateView 之前建立，界面初始化时即可使用。
        // createPersenter 不能返回 null；子类需实现 V 接口
        //得到具体的presenter
        p = createPersenter();
        //与view的接口建立连接
        p.attachView((V) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放presenter对view的引用
        p.detachView();
    }

    //由具体的实现类给出实例
    public abstract P createPersenter();
}
