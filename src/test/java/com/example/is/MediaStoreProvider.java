package com.example.is;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Test stand-in for the system's media store ("media"): each inserted item is a file that can be written and read.
 * Tests that need the store to list files or to check what is inserted extend it.
 */
public class MediaStoreProvider extends ContentProvider {

    private final Map<Uri, File> items = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, nextId++);
        try {
            items.put(item, File.createTempFile("media", ".bin"));
        } catch (IOException e) {
            return null;
        }
        return item;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = items.get(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return items.containsKey(uri) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = items.remove(uri);
        return file != null && file.delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return items.containsKey(uri) ? "image/jpeg" : null;
    }

    /** The item that the next insert into the collection will make. */
    public synchronized Uri nextItem(Uri collection) {
        return ContentUris.withAppendedId(collection, nextId);
    }
}
