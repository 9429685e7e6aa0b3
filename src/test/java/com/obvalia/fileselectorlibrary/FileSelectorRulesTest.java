/*
 * Checks FileSelectorUtil's extension rule and how FileExtendFilter applies the type lists, then
 * its static selection list. The selection test clears that list and sets maxSelectCount first,
 * since other tests may have left state behind.
 */
package com.obvalia.fileselectorlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvalia.fileselectorlibrary.selector.FileExtendFilter;
import com.obvalia.fileselectorlibrary.utils.FileSelectorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The selector's type and selection rules that both tabs kinds rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectorRulesTest {

    @Test
    public void typeRules_extensionIsTheLastDotOfTheNameLowerCased_filterLetsFoldersAndListedTypesThrough() throws Exception {
        // The dot in the folder "a.b" is ignored; only the file name's last dot counts, and "JPG"
        // comes back lower-cased.
        assertEquals("jpg", FileSelectorUtil.getFileExtension("/sd/a.b/Photo.JPG"));
        assertEquals("", FileSelectorUtil.getFileExtension("/sd/a.b/readme"));
        // A trailing dot gives an empty extension, the same as a name with no dot.
        assertEquals("", FileSelectorUtil.getFileExtension("name."));

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File pdf = new File(dir, "plan.PDF");
        assertTrue(pdf.createNewFile());
        FileExtendFilter images = new FileExtendFilter(FileSelectorUtil.getTypeExtends("image"));
        // A directory passes the image filter whatever its name.
        assertTrue(images.accept(dir));
        assertFalse(images.accept(pdf));
        // The upper-case "PDF" still matches the document list, so the filter compares extensions
        // case-insensitively.
        assertTrue(new FileExtendFilter(FileSelectorUtil.getTypeExtends("document")).accept(pdf));
        // An empty extension list is expected to accept every file.
        assertTrue(new FileExtendFilter(new ArrayList<String>()).accept(pdf));
    }

    @Test
    public void selectionRules_toggleAddsOnce_secondToggleRemoves() {
        Context app = RuntimeEnvironment.getApplication();
        FileSelectorUtil.cleanFileInfo();
        FileSelectorUtil.maxSelectCount = 3;
        // The file is never created; selection works from the info built for its path.
        File file = new File(app.getCacheDir(), "a.txt");

        assertTrue(FileSelectorUtil.toggleSelect(app, FileSelectorUtil.getFileInfoFromFile(file)));
        // A second info object for the same file is refused, so the rule recognizes the file, not
        // the object.
        assertFalse(FileSelectorUtil.addFileInfo(FileSelectorUtil.getFileInfoFromFile(file)));
        assertEquals(1, FileSelectorUtil.getFileInfoCount());
        assertFalse(FileSelectorUtil.toggleSelect(app, FileSelectorUtil.getFileInfoFromFile(file)));
        assertEquals(0, FileSelectorUtil.getFileInfoCount());
    }
}
