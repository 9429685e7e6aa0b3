/*
 * Checks, under Robolectric, which of the four pick buttons a PopupPhotoUtil shows for a given
 * accept type and pair of flags. Each case builds the popup on a set-up Activity, reads its
 * content view and asserts that exactly one button is VISIBLE and the other three are GONE.
 */
package com.obvalia.webviewlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.obvalia.webviewlibrary.utils.PopupPhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web views' chooser menu: which picker (gallery or file selector, single or several) a page's accept type offers. */
@RunWith(RobolectricTestRunner.class)
public class PopupPhotoRulesTest {

    @Test
    public void imagesOfferTheGallery_otherTypesTheFileSelector_inTheAskedCount() {
        // setup() runs the Activity through create, start and resume, so the popup is built
        // against a resumed Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No button is clicked; only the visibility of the buttons right after construction is
        // checked, so a listener that does nothing is enough.
        View.OnClickListener none = v -> { };

        // An image accept type with both flags true must leave btn_pick_photo_more as the only
        // visible button.
        View images = new PopupPhotoUtil(activity, none, null, new String[]{"image/*"}, true, true).getContentView();
        assertEquals(View.VISIBLE, images.findViewById(R.id.btn_pick_photo_more).getVisibility());
        assertEquals(View.GONE, images.findViewById(R.id.btn_pick_photo).getVisibility());
        assertEquals(View.GONE, images.findViewById(R.id.btn_pick_file).getVisibility());
        assertEquals(View.GONE, images.findViewById(R.id.btn_pick_file_more).getVisibility());

        // A non-image type with both flags false must leave btn_pick_file as the only visible
        // button.
        View files = new PopupPhotoUtil(activity, none, null, new String[]{"application/pdf"}, false, false).getContentView();
        assertEquals(View.VISIBLE, files.findViewById(R.id.btn_pick_file).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.btn_pick_file_more).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.btn_pick_photo).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.btn_pick_photo_more).getVisibility());
    }
}
