/*
 * Response hook: returning true tells RequestContext to skip its own failure toast.
 */
package com.brimetix.sellmall.net;

public abstract class Callback<T> {
    /**
     * @return 是否已经处理或不再处理
     */
    public abstract boolean callback(T res);
}
