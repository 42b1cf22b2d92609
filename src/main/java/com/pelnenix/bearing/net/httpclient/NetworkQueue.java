/*
 * getInstance builds the queue on first use under the class lock. The queue has no response cache
 * and sends through BasicNetwork over HttpURLConnection. It is started in the constructor, so
 * requests added through getRequestQueue are processed right away.
 */
package com.pelnenix.bearing.net.httpclient;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley request queue, started when it is first asked for.
 */
public class NetworkQueue {
    private static NetworkQueue instance;

    private final RequestQueue requestQueue;

    private NetworkQueue() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Synchronized so that two threads asking at once can't each build and start a separate queue.
     */
    public static synchronized NetworkQueue getInstance() {
        if (instance == null) {
            instance = new NetworkQueue();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
