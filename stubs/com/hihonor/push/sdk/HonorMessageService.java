// Stand-in for Honor push's message service base class (com.hihonor.push.sdk.HonorMessageService, not served by
// any registry). A real Service, so the manifest registers the app's subclass. No Honor push service binds to it
// or sends tokens and messages here; it takes no bindings.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HonorMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onNewToken(String token);

    public abstract void onMessageReceived(HonorPushDataMsg message);
}
