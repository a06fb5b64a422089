package com.veltera.mangatoonreader.entity;

/**
 * API answer wrapping its payload in "data".
 */
public class BaseResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
