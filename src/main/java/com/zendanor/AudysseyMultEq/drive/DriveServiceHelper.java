/*
 * Wraps a Drive v3 client for one signed-in account and runs blocking work on one background
 * thread, so tasks run one at a time in the order they were submitted. An upload sends a local
 * file's metadata and bytes in a single create request and returns the new file's id and name. The
 * picker intent and the reader work as a pair: a document chosen through the Storage Access
 * Framework comes back as its display name and text. Exceptions thrown inside a task fail the
 * returned Task instead of reaching the caller.
 */
package com.zendanor.AudysseyMultEq.drive;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs Drive REST (v3) and Storage Access Framework work on a background executor and returns
 * Tasks. Listeners added without an executor run on the main thread.
 */
public class DriveServiceHelper {

    /**
     * Only one thread, so an upload and a document read never run at the same time.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * Builds a Drive client for the signed-in account with the DRIVE_FILE scope.
     */
    public static Drive getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        // DRIVE_FILE limits access to files this app created or that the user opened with it.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        context, Collections.singleton(DriveScopes.DRIVE_FILE));
        // Tokens for this account are fetched when a request runs, not when the client is built.
        credential.setSelectedAccount(account.getAccount());
        return new Drive.Builder(
                new NetHttpTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(appName)
                .build();
    }

    /**
     * Uploads localFile under its own name into folderId, or into the Drive root when folderId is
     * null.
     */
    public Task<GoogleDriveFileHolder> uploadFile(final java.io.File localFile, final String mimeType, @Nullable final String folderId) {
        return Tasks.call(mExecutor, () -> {
            // "root" is Drive's alias for the user's top-level folder.
            File metadata = new File()
                    .setParents(Collections.singletonList(folderId == null ? "root" : folderId))
                    .setMimeType(mimeType)
                    .setName(localFile.getName());

            FileContent fileContent = new FileContent(mimeType, localFile);
            // execute() blocks on the network, which is why the work runs on the executor. The
            // returned metadata carries the id that Drive assigned.
            File fileMeta = mDriveService.files().create(metadata, fileContent).execute();

            GoogleDriveFileHolder googleDriveFileHolder = new GoogleDriveFileHolder();
            googleDriveFileHolder.setId(fileMeta.getId());
            googleDriveFileHolder.setName(fileMeta.getName());
            return googleDriveFileHolder;
        });
    }

    /**
     * A Storage Access Framework picker for any openable document; the caller checks the name.
     */
    public Intent createFilePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Limits the picker to documents that openInputStream can open as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return intent;
    }

    /**
     * Reads the picked document: first is its display name, second its whole content as UTF-8
     * text.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(ContentResolver contentResolver, Uri uri) {
        return Tasks.call(mExecutor, () -> {
            String name;
            // The cursor is closed by try-with-resources. A null cursor or a cursor with no rows
            // throws, which fails the Task.
            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The first row holds the document's metadata; DISPLAY_NAME is the name the
                    // user sees, not a path.
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    name = cursor.getString(nameIndex);
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }

            String content;
            try (InputStream is = contentResolver.openInputStream(uri)) {
                // openInputStream can return null, so that case is turned into an IOException as
                // well.
                if (is == null) {
                    throw new IOException("Unable to open " + uri);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Each read fills at most 8,192 bytes until it returns -1 at the end of the
                // stream. A 20,000-byte document takes at least three reads, and the whole
                // document is held in memory.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // Decoding happens only after every chunk is collected, so a multi-byte UTF-8
                // character split across two reads still decodes correctly. Malformed bytes become
                // replacement characters.
                content = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }

            return Pair.create(name, content);
        });
    }
}
