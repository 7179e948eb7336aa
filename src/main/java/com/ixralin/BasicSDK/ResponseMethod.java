/*
 * Async result: success gets a code plus an optional payload, failure gets only a code.
 */
package com.ixralin.BasicSDK;

public interface ResponseMethod<T> {
    void success(int retCode, T datObject);
    void failure(int retErrCode);
}
