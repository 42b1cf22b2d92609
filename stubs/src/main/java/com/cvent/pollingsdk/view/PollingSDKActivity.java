/*
 * Stand-in for the polling SDK's survey screen (the SDK is not served by any registry): a plain
 * activity; finishing it returns to the caller.
 */
package com.cvent.pollingsdk.view;

import android.app.Activity;

public class PollingSDKActivity extends Activity
{
}
