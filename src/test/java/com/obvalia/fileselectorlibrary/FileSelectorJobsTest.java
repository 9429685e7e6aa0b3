/*
 * Drives the file selector under Robolectric as a user would and checks what comes back. Each test
 * writes real files under external storage and records them in MediaProvider.files. It opens
 * MediaStoreActivity through its action, or PhotoSelectActivity through FileSelect, then clicks
 * rows and checks the result intent or the gallery callback. MediaProvider answers the selector's
 * queries from that static list by URI kind, newest first. Modified times therefore fix the order
 * in which rows appear and are clicked by position. The helpers lay views out at 1080x1920 so
 * lists create their child rows. They also idle the main looper so tab switches and clicks settle
 * before any assertion.
 */
package com.obvalia.fileselectorlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.is.LoginTestSupport;
import com.example.is.MediaStoreProvider;
import com.example.is.utils.tool.InitSDKUtil;
import com.google.android.material.tabs.TabLayout;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.fileselectorlibrary.activity.MediaStoreActivity;
import com.obvalia.fileselectorlibrary.activity.PhotoPreviewActivity;
import com.obvalia.fileselectorlibrary.activity.PhotoSelectActivity;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.FileSelect;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file selector's jobs as the app opens them: picking files through the action com.obvalia.fileSelector
 * (MediaStoreActivity) and picking photos through FileSelect.openGalleryMuti / openGallerySingle.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectorJobsTest {

    private Application app;
    /**
     * External storage root that newFile and newImage write under; every path MediaProvider
     * returns lies inside it.
     */
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        // Android 11+: the all-files access check reads the first external volume (access itself is on by default).
        ShadowEnvironment.addExternalDir("volume");
        // Granted before any activity starts, so the selector's storage reads are not stopped at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The list is static, so without clearing it a query would also return files made by
        // earlier tests.
        MediaProvider.files.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @Test
    public void pickFiles_severalFromTheMediaTabsComeBackAsPathList() throws Exception {
        File photo = newFile("DCIM/Camera/photo.jpg");
        newFile("Documents/plan.pdf");
        File song = newFile("Music/song.mp3");
        newFile("Movies/clip.mp4");

        // maxCount 2 caps the selection; with no fileType extra all five tabs are built, the last
        // being the all-files tab.
        MediaStoreActivity activity = startFileSelector(new Intent("com.obvalia.fileSelector").putExtra("maxCount", 2));
        TabLayout tabs = activity.findViewById(R.id.tl_file);
        assertEquals(5, tabs.getTabCount());
        assertEquals(activity.getString(R.string.file_type_all), tabs.getTabAt(4).getText().toString());
        TextView count = activity.findViewById(R.id.text_select_number);

        // Each file is clicked on the tab listing its kind: the jpg on tab 0, the mp3 on tab 2,
        // the mp4 on tab 3.
        clickMediaRow(activity, 0, "photo.jpg");
        // The counter reads selected over maximum; waitFor polls because the list fills only after
        // its background query.
        assertTrue(LoginTestSupport.waitFor(() -> "1/2".contentEquals(count.getText())));
        clickMediaRow(activity, 2, "song.mp3");
        assertTrue(LoginTestSupport.waitFor(() -> "2/2".contentEquals(count.getText())));
        clickMediaRow(activity, 3, "clip.mp4");   // over the maximum: refused
        // The refused third click only raises this toast, and the counter stays at 2/2.
        assertEquals(activity.getString(R.string.file_select_max_count, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", count.getText().toString());

        activity.findViewById(R.id.text_finish_select).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The pathList is expected in click order, photo then song.
        assertEquals(Arrays.asList(photo.getAbsolutePath(), song.getAbsolutePath()),
                shadow.getResultIntent().getStringArrayListExtra("pathList"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickFiles_oneFromTheAllFilesTabComesBackAsPath_onlyOfTheAskedType() throws Exception {
        File plan = newFile("Documents/plan.pdf");
        newFile("Documents/notes.txt");

        // fileType "document/pdf" is expected to leave two tabs and narrow the document tab to pdf
        // files, so notes.txt never shows.
        MediaStoreActivity activity = startFileSelector(new Intent("com.obvalia.fileSelector").putExtra("fileType", "document/pdf"));
        TabLayout tabs = activity.findViewById(R.id.tl_file);
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, mediaList(activity, 0).getAdapter().getItemCount());   // the document tab: the pdf only

        // Tab 1 browses folders; clicking the "Documents" row descends into that folder.
        ListView files = (ListView) showTab(activity, 1).findViewById(R.id.file_selector_view);
        files.performItemClick(null, rowOf(files, "Documents"), 0);
        assertEquals(1, files.getAdapter().getCount() - 1);   // the parent row, then plan.pdf only
        // With no maxCount this is a single pick: it finishes at once and returns the path as
        // "path" rather than a list.
        files.performItemClick(null, rowOf(files, "plan.pdf"), 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(plan.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickFiles_withoutAllFilesAccess_asksForItThenOpensTheTabsOnReturn() throws Exception {
        newFile("Documents/plan.pdf");
        // With the manage-external-storage op at MODE_ERRORED the activity has no all-files
        // access. It opens the system settings screen for a result and builds no tabs yet.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        MediaStoreActivity activity = startFileSelector(new Intent("com.obvalia.fileSelector"));
        TabLayout tabs = activity.findViewById(R.id.tl_file);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals(0, tabs.getTabCount());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);   // the switch on the settings screen
        // The settings screen answers RESULT_CANCELED even after the switch is turned on. The tabs
        // must appear from rechecking the access, not from the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(5, tabs.getTabCount());
    }

    @Test
    public void pickFiles_onAnEmptyStorageStillOpensTheTabs() {
        // No files are made, so every provider query returns an empty cursor, yet all five tabs
        // must still be built.
        MediaStoreActivity activity = startFileSelector(new Intent("com.obvalia.fileSelector"));
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tl_file)).getTabCount());
    }

    @Test
    public void pickPhotos_severalCheckedInTheGalleryReachTheCallback() throws Exception {
        // Modified times of 3000, 2000 and 1000 seconds make the provider return a, b, c in that
        // order. Grid children 0 and 1 are then a.png and b.png.
        File first = newImage("DCIM/Camera/a.png", 3000);
        File second = newImage("DCIM/Camera/b.png", 2000);
        newImage("Pictures/c.png", 1000);
        Result result = new Result();
        PhotoSelectActivity gallery = openGallery(() ->
                FileSelect.openGalleryMuti(1527, new FunctionConfig.Builder().setMutiSelectMaxSize(2).build(), result));

        GridView grid = gallery.findViewById(R.id.gv_photo_list);
        assertTrue(LoginTestSupport.waitFor(() -> grid.getAdapter().getCount() == 3));
        // Without measure and layout the GridView has no child views and getChildAt would return
        // null.
        layOut(grid);
        grid.getChildAt(0).findViewById(R.id.iv_check).performClick();
        grid.getChildAt(1).findViewById(R.id.iv_check).performClick();
        assertEquals(gallery.getString(R.string.selected_count, 2, 2),
                ((TextView) gallery.findViewById(R.id.tv_choose_count)).getText().toString());
        gallery.findViewById(R.id.fab_ok).performClick();

        assertEquals(1527, result.code);
        assertEquals(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()), result.paths());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pickPhotos_oneConfirmedInThePreviewReachesTheCallback() throws Exception {
        newImage("DCIM/Camera/a.png", 3000);
        File second = newImage("DCIM/Camera/b.png", 2000);
        Result result = new Result();
        PhotoSelectActivity gallery = openGallery(() ->
                FileSelect.openGallerySingle(2, new FunctionConfig.Builder().build(), result));

        GridView grid = gallery.findViewById(R.id.gv_photo_list);
        assertTrue(LoginTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2));
        // Clicking the cell itself rather than its check box opens the preview; position 1 is
        // b.png, the older image.
        grid.performItemClick(null, 1, 1);
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Robolectric records startActivity without launching anything. The recorded intent is
        // built into a real PhotoPreviewActivity so its button can be pressed.
        PhotoPreviewActivity previewActivity = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        previewActivity.findViewById(R.id.fab_ok).performClick();

        assertEquals(2, result.code);
        assertEquals(Arrays.asList(second.getAbsolutePath()), result.paths());
        assertTrue(previewActivity.isFinishing());
        // Confirming in the preview is expected to finish both the preview and the gallery under
        // it.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pickPhotos_aVideoIsNotCheckedBesideImages() throws Exception {
        File image = newImage("DCIM/Camera/a.png", 3000);
        File clip = newFile("Movies/clip.mp4");
        // setLastModified takes milliseconds. 2000 s sorts the clip after a.png at 3000 s, so the
        // clip is child 1.
        clip.setLastModified(2000 * 1000L);
        Result result = new Result();
        PhotoSelectActivity gallery = openGallery(() -> FileSelect.openGalleryMuti(1527,
                new FunctionConfig.Builder().setMutiSelectMaxSize(9).setEnableVideo(true).build(), result));

        GridView grid = gallery.findViewById(R.id.gv_photo_list);
        assertTrue(LoginTestSupport.waitFor(() -> grid.getAdapter().getCount() == 2));
        layOut(grid);
        grid.getChildAt(0).findViewById(R.id.iv_check).performClick();
        grid.getChildAt(1).findViewById(R.id.iv_check).performClick();
        // The video checked after an image is refused with this toast, so only the image reaches
        // the callback.
        assertEquals(gallery.getString(R.string.image_and_video_is_conflict), ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.fab_ok).performClick();

        assertEquals(Arrays.asList(image.getAbsolutePath()), result.paths());
    }

    // ---- support ----

    private void allFilesAccess(int mode) {
        // Sets the op for this app's uid and package; the tests switch it to make the selector see
        // access granted or refused.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** Resolves the action as the app's callers do (AppInfoUtil.isIntentAvaileble) and starts what it names. */
    private MediaStoreActivity startFileSelector(Intent intent) {
        // The DEFAULT category is needed for MATCH_DEFAULT_ONLY to match. The package limits the
        // query to this app's own manifest entries.
        intent.addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName());
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Exactly one activity must answer the action, and it must be MediaStoreActivity.
        assertEquals(1, found.size());
        assertEquals(MediaStoreActivity.class.getName(), found.get(0).activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so its views and
        // tabs exist on return.
        return Robolectric.buildActivity(MediaStoreActivity.class, intent).setup().get();
    }

    /** Terms agreed and SDKs started as the launcher's passed branch does; the gallery config comes from InitSDKUtil. */
    private PhotoSelectActivity openGallery(Runnable open) {
        SPUtils.put(app, "isAgreeTactics", true);
        // initSDK sets FileSelect's core config, and waitFor polls until it exists with this
        // application as its context. Opening the gallery before that point would find no config.
        InitSDKUtil.initSDK(app);
        assertTrue(LoginTestSupport.waitFor(() -> FileSelect.getCoreConfig() != null && FileSelect.getCoreConfig().getContext() == app));
        open.run();
        // The gallery is started from the application here, so the intent is read from the
        // application's shadow, not an activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoSelectActivity.class, started).setup().get();
    }

    private View showTab(MediaStoreActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tl_file)).getTabAt(index).select();
        // Idling runs the pending page change, so the pager's current item and the page fragment's
        // view exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.vp_file);
        assertEquals(index, pager.getCurrentItem());
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        assertNotNull(fragment.getView());
        return fragment.getView();
    }

    /** The tab's media list, once its background query has been bound. */
    private RecyclerView mediaList(MediaStoreActivity activity, int tab) {
        View page = showTab(activity, tab);
        RecyclerView list = page.findViewById(R.id.rv_doc);
        // The adapter is set only once the tab's query has been bound. A null adapter means the
        // rows are not there yet.
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null));
        layOut(list);
        return list;
    }

    private void clickMediaRow(MediaStoreActivity activity, int tab, String name) {
        RecyclerView list = mediaList(activity, tab);
        // Only laid-out children are searched; the 1920 px height must hold the row, which these
        // few files allow.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_file_name)).getText())) {
                row.performClick();
                // Idles so work posted by the click, such as the count update or a toast, runs
                // before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int rowOf(ListView list, String name) {
        // Searches adapter items rather than views and matches File names. Each item must be a
        // File or the cast fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void layOut(View view) {
        // EXACTLY specs force a 1080x1920 size whatever the layout asks, so the view creates and
        // places its children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private File newFile(String relative) throws IOException {
        File file = new File(root, relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writing the relative path gives each file non-empty content that differs from the
            // other files'.
            out.write(("file " + relative).getBytes("UTF-8"));
        }
        MediaProvider.files.add(file);
        return file;
    }

    private File newImage(String relative, long modifiedSeconds) throws IOException {
        File file = new File(root, relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4x4 PNG is a real decodable image, so the gallery can load it like a camera photo.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // File.setLastModified takes milliseconds, hence the 1000 factor; the provider divides by
        // 1000 again for date_modified.
        file.setLastModified(modifiedSeconds * 1000);
        MediaProvider.files.add(file);
        return file;
    }

    /** The gallery callback as the app's callers write it. */
    private static class Result implements FileSelect.OnHanlderResultCallback {
        /**
         * Stays -1 until onHanlderSuccess runs, so a missing callback shows as a wrong code.
         */
        int code = -1;
        List<PhotoInfo> list;

        @Override
        public void onHanlderSuccess(int reqeustCode, ArrayList<PhotoInfo> resultList) {
            code = reqeustCode;
            list = resultList;
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Any failure callback ends the test at once with the library's message.
            throw new AssertionError("failure " + errorMsg);
        }

        List<String> paths() {
            List<String> paths = new ArrayList<>();
            // Needs onHanlderSuccess to have run first; before that list is null and the loop
            // throws.
            for (PhotoInfo info : list) {
                paths.add(info.getPhotoPath());
            }
            return paths;
        }
    }

    /**
     * Test stand-in for the system media store (authority "media"): lists the files the test made, by kind
     * (images, video, audio, files), applying the "_data LIKE '%.ext'" selections the document tab sends.
     */
    public static class MediaProvider extends MediaStoreProvider {
        static final List<File> files = new ArrayList<>();
        private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif");
        private static final List<String> VIDEO = Arrays.asList("mp4", "3gp");
        private static final List<String> AUDIO = Arrays.asList("mp3", "amr", "wav");
        private static final String[] COLUMNS = {"_id", "_data", "_display_name", "date_modified", "_size",
                "mime_type", "bucket_id", "bucket_display_name"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
            List<String> likes = new ArrayList<>();
            // Collects each extension from clauses such as _data LIKE '%.pdf'; a null selection is
            // read as empty and adds none.
            Matcher m = Pattern.compile("LIKE '%\\.(\\w+)'").matcher(selection == null ? "" : selection);
            while (m.find()) {
                likes.add(m.group(1).toLowerCase(Locale.ROOT));
            }
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            List<File> sorted = new ArrayList<>(files);
            // Newest first by lastModified, so a test sets row order through the modified times it
            // gives.
            sorted.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : sorted) {
                String name = f.getName();
                // A name with no dot gives lastIndexOf -1, so the whole lower-cased name serves as
                // the extension.
                String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                boolean kept = "images".equals(kind) ? IMAGE.contains(ext)
                        : "video".equals(kind) ? VIDEO.contains(ext)
                        : "audio".equals(kind) ? AUDIO.contains(ext)
                        : likes.isEmpty() || likes.contains(ext);
                if (kept) {
                    // _id is the index in files plus 1, so ids start at 1. date_modified is in
                    // seconds and mime_type is left null. bucket_id holds the parent folder's path
                    // and bucket_display_name its name.
                    cursor.addRow(new Object[]{files.indexOf(f) + 1, f.getAbsolutePath(), name, f.lastModified() / 1000,
                            f.length(), null, f.getParentFile().getAbsolutePath(), f.getParentFile().getName()});
                }
            }
            return cursor;
        }
    }
}
