package com.example.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.is.activities.login.TacticsAgreeActvity;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: a build not signed with the maker's key is refused at the signature check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherRefusesABuildNotSignedWithTheMakersKey() {
        TacticsAgreeActvity activity = Robolectric.buildActivity(TacticsAgreeActvity.class).setup().get();
        ISAlertDialog dialog = (ISAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.apk_file_exception, "http://downloads.example/APP/android.apk"),
                dialog.getMessage());
    }
}
