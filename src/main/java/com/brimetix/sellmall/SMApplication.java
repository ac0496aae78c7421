/*
 * Sets up process-wide state at startup. It creates the CookieSyncManager instance and one
 * RequestContext over a Volley queue, which activities reach through getRequestContext.
 * addPushAlias tags this device with the uid under the alias type "uid" and returns the push
 * registration id.
 */
package com.brimetix.sellmall;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.android.volley.toolbox.Volley;
import com.brimetix.sellmall.net.RequestContext;
import com.umeng.message.PushAgent;

public class SMApplication extends Application {
    private RequestContext requestContext;

    @Override
    public void onCreate() {
        super.onCreate();
        CookieSyncManager.createInstance(this);
        requestContext = new RequestContext(this, Volley.newRequestQueue(this));
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * 把uid绑定到本设备的推送
     *
     * @return 设备的推送token
     */
    public String addPushAlias(String uid) {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.addAlias(uid, "uid");
        return pushAgent.getRegistrationId();
    }
}
