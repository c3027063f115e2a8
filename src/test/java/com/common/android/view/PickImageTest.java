/*
 * Checks picking an image from the album, for a successful result, an unreadable one and a
 * cancelled one. pick() installs a Unity message listener that records each message, starts the
 * pick and checks the request it started. The Gallery provider answers the picked content URI with
 * the file path that the code under test reads. mask() finds the overlay that must be up while a
 * picked image is saved and gone once OnPickImageFinished arrives. activity, app, iim and waitFor
 * are inherited from GameStarted.
 */
package com.common.android.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.InternalInterfaceManager;
import com.common.android.system.GameStarted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Picking an image from the album, with the mask up while it is saved. */
@RunWith(RobolectricTestRunner.class)
public class PickImageTest extends GameStarted {

    /**
     * Each Unity message is stored as "method param" in arrival order, so the list's toString
     * reads like "[OnPickImageFinished {...}]" in the assertions.
     */
    private final List<String> messages = new ArrayList<>();

    /** The gallery app's provider: the picked image's file path in the _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so a test sets the file
         * here before the provider is queried; each test sets it again, since the value would
         * otherwise carry over from the last test.
         */
        static File photo;
        @Override public boolean onCreate() { return true; }
        /**
         * The URI, selection and sort order are ignored, and the cursor's columns are whatever
         * projection was asked for. A row holds exactly one value, so a query asking for more than
         * one column could not take the row.
         */
        @Override public Cursor query(Uri u, String[] proj, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(proj);
            // A null photo gives a cursor with no rows, which is how the unreadable case is made.
            if (photo != null) {
                c.addRow(new Object[]{photo.getAbsolutePath()});
            }
            return c;
        }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The listener is set before the pick starts so no message sent during or after the result is
     * lost; the started request must carry REQ_CODE_SELECT_PIC or the result would not be routed
     * back to the picker code.
     */
    private ShadowActivity.IntentForResult pick() {
        iim.setUnityMessageListener((obj, method, param) -> messages.add(method + " " + param));
        iim.selectImageFromAlbum();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InternalInterfaceManager.REQ_CODE_SELECT_PIC, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        return started;
    }

    /**
     * The top child of the decor view counts only if its class is exactly FrameLayout; a subclass
     * or any other view there gives null, which the tests read as "mask gone".
     */
    private View mask() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top.getClass() == android.widget.FrameLayout.class ? top : null;
    }

    @Test
    public void pickedImageIsSavedAndReported() throws Exception {
        ShadowActivity.IntentForResult started = pick();
        Gallery.photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            // A real 40x30 PNG, so the path the provider returns leads to an image that can be
            // decoded and saved.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority must match the host of the picked URI below so the content resolver
        // reaches Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        Uri picked = Uri.parse("content://test.gallery/photos/7");

        // The mask must already be showing once receiveResult returns, before the save has
        // finished.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        View mask = mask();
        assertNotNull(mask);
        // The mask takes the touch itself (dispatchTouchEvent returns true), so taps during the
        // save do not reach the views below.
        assertTrue(mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        // The save finishes off the main thread, so both the message and the mask's removal have
        // to be waited for.
        waitFor(() -> !messages.isEmpty() && mask() == null);
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "selected.png");
        assertTrue(saved.length() > 0);
        // The path is reported inside JSON with each "/" written as "\/", and exactly one message
        // is sent.
        assertEquals("[OnPickImageFinished {\"path\":\"" + saved.getAbsolutePath().replace("/", "\\/") + "\"}]",
                messages.toString());
        assertNull(mask());
    }

    @Test
    public void pickedImageThatCannotBeReadSendsAnEmptyPathAndTheMaskGoes() throws Exception {
        ShadowActivity.IntentForResult started = pick();
        Gallery.photo = null;
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/photos/8")));
        // The mask goes up even though this image cannot be read, and the empty-path message must
        // still take it down.
        assertNotNull(mask());
        waitFor(() -> !messages.isEmpty() && mask() == null);
        assertEquals("[OnPickImageFinished {\"path\":\"\"}]", messages.toString());
        assertNull(mask());
    }

    @Test
    public void cancelledPickSendsAnEmptyPath() {
        ShadowActivity.IntentForResult started = pick();
        // A cancelled pick reports an empty path at once, without waiting, and no mask is ever
        // shown.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[OnPickImageFinished {\"path\":\"\"}]", messages.toString());
        assertNull(mask());
    }
}
