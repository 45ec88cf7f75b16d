/*
 * Reports the outcome of GM initialization through one success method and one failure method.
 */
package com.sy.sdk.able;

public interface GMInitCallback
{
    void onGMInitSucceed();
    void onGMInitDefeated();
}
