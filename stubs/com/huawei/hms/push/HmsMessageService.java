// Stand-in for Huawei push's message service base class (com.huawei.hms.push.HmsMessageService, not served by a
// registry the build uses). A real Service, so the manifest registers the app's subclass. No HMS Core binds to it
// or sends tokens and messages here; it takes no bindings. The callbacks are the subclass's to override.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
