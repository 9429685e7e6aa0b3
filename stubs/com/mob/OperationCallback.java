// Stand-in for MobSDK's operation callback (com.mob.OperationCallback, not served by any registry).
package com.mob;

public abstract class OperationCallback<T> {
    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable t);
}
