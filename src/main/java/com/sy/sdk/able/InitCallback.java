/*
 * Reports the initialization outcome; the failure method also passes an int tag to the listener.
 */
package com.sy.sdk.able;

public interface InitCallback
{
    // 初始化成功
    void initSucceed();

    // 初始化失败
    void initDefeated(int tag);
}
