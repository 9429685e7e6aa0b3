/*
 * Presenter base that holds its view only through a WeakReference, so it does not keep the
 * activity alive. attachView and detachView are package-private and called by the base activities,
 * and getView returns null after detach or garbage collection, so callers check first.
 */
package com.obvalia.base.base;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {

    //一个管理view的弱引用
    private WeakReference<V> weakReference;

    /****
     *
     * 将view与presenter建立连接
     * @param view
     */
    void attachView(V view){
        weakReference = new WeakReference<>(view);
    }

    /****
     *
     * 将view销毁
     */
    void detachView(){
        if (weakReference != null){
            weakReference.clear();
            weakReference = null;
        }
    }

    protected V getView(){
        return weakReference!=null?weakReference.get():null;
    }

    /****
     *
     * 检查当前管理的view是否释放了，释放了返回false,没有释放返回true.
     * @return
     */
    protected boolean isViewAttached(){
        return weakReference !=null&& weakReference.get() !=null;
    }
}
