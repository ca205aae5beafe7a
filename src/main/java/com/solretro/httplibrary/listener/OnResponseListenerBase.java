package com.solretro.httplibrary.listener;

/**
 * http响应的基本接口
 * @param <T> 响应的泛型
 */
public interface OnResponseListenerBase <T>{
    /**
     * 响应成功
     * @param data 响应数据
     */
    default void onSuccess(T data){
    }
    /**
     * 响应失败
     * @param data 响应数据
     */
    default void onFail(T data){
    }
}
