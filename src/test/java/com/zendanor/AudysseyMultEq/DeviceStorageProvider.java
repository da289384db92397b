package com.zendanor.AudysseyMultEq;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's shared storage as the system's documents provider
 * ({@code content://com.android.externalstorage.documents}) serves it to a picker's result: the
 * document id "primary:<path>" names a file under {@link Environment#getExternalStorageDirectory()}.
 * It answers what the app asks of such a URI: a document's display name, a folder's children (a tree
 * URI, as DocumentFile lists it) and the file's bytes.
 */
public class DeviceStorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** Registers the provider, with the device's primary shared storage volume it serves. */
    public static void register() {
        Context context = RuntimeEnvironment.getApplication();
        StorageVolume primary = new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(),
                "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(primary);
        Robolectric.setupContentProvider(DeviceStorageProvider.class, AUTHORITY);
    }

    /** The document URI a single-file picker returns for a file on shared storage. */
    public static Uri documentUri(File file) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, documentId(file));
    }

    /** The tree URI a folder picker returns for a folder on shared storage. */
    public static Uri treeUri(File folder) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId(folder));
    }

    private static String documentId(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return "primary:" + file.getAbsolutePath().substring(root.length() + 1);
    }

    private static File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Like the system's provider, it returns the columns asked for and leaves those it does not know null. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        File file = file(DocumentsContract.getDocumentId(uri));
        File[] rows = uri.getPath().endsWith("/children") ? file.listFiles() : file.exists() ? new File[]{file} : null;
        for (File row : rows == null ? new File[0] : rows) {
            cursor.newRow().add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, documentId(row))
                    .add(OpenableColumns.DISPLAY_NAME, row.getName()).add(OpenableColumns.SIZE, row.length());
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
