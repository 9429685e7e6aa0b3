// Stand-in for Huawei push's token client (com.huawei.hms.aaid.HmsInstanceId, not served by a registry the build
// uses). There is no HMS Core here: getToken throws ApiException with SERVICE_MISSING, as HMS does without HMS Core.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    /** HMS ConnectionResult.SERVICE_MISSING: HMS Core is not installed. */
    public static final int SERVICE_MISSING = 1;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(SERVICE_MISSING, "HMS Core is not available to " + context.getPackageName());
    }
}
