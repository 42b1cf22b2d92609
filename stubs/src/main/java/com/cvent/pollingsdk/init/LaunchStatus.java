/*
 * Stand-in for the polling SDK's launch callback (the SDK is not served by any registry).
 */
package com.cvent.pollingsdk.init;

public interface LaunchStatus
{
    enum LaunchStateEnum
    {
        SUCCESS,
        FAILURE
    }

    void call(LaunchStateEnum status);
}
