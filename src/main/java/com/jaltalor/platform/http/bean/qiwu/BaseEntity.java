/*
 * Generic envelope with code, message and a payload of type T exposed through getData.
 */
package com.jaltalor.platform.http.bean.qiwu;

/**
 * 接口统一数据格式
 */
public class BaseEntity<T> {
    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }
}
