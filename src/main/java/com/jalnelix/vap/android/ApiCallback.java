/*
 * Receives the outcome of a VapClient request: onSuccess gets the converted payload and onError
 * the failure status. The constructor used tells handleResponse which type to parse JSON payloads
 * into; with none, the type argument of the callback's generic superclass is used.
 */
package com.jalnelix.vap.android;

import com.alibaba.fastjson.TypeReference;
import com.jalnelix.vap.android.http.VapException;

import java.lang.reflect.Type;

/**
 * RPC调用回调。
 *
 * @param <T> 业务响应类型。
 */
public abstract class ApiCallback<T> {

    private TypeReference<T> typeReference;

    public final Class<T> getClazz() {
        return clazz;
    }

    public final TypeReference<T> getTypeReference() {
        return typeReference;
    }

    public Type getType() {
        return type;
    }

    private Class<T> clazz;

    private Type type;

    public ApiCallback() {

    }

    public ApiCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public ApiCallback(Type type) {
        this.type = type;
    }
    /**
     * 当请求返回成功class时回调。
     *
     * @param response 业务响应。
     */
    public abstract void onSuccess(final VapException response, T result);

    /**
     * 当请求出现错误时回调。
     *
     * @param statusError 请求失败错误。
     */
    public abstract void onError(final VapException response, final Status statusError);

}
