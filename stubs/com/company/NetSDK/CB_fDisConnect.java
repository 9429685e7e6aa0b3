// Stand-in for Dahua NetSDK's disconnect callback (com.company.NetSDK, not served by any registry).
package com.company.NetSDK;

public interface CB_fDisConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
