// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage, not served on Maven Central):
// an object in the local bucket folder; putFile copies a file's bytes there, getDownloadUrl gives a
// file:// Uri that loads them.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final File root;
    private final String path; // "" for the root, else "a/b"

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(root, path.isEmpty() ? child : path + "/" + child);
    }

    /** Uploads (copies) the bytes of a file:// Uri to this object. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        if (path.isEmpty()) {
            task.fail(new IllegalArgumentException("Cannot upload to the root of the bucket"));
            return task;
        }
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            task.fail(new IllegalArgumentException("Only file:// Uris can be uploaded here: " + uri));
            return task;
        }
        File target = new File(root, path);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(uri.getPath()); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            task.succeed(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            target.delete();
            task.fail(e);
        }
        return task;
    }

    /** A Uri that loads the object's bytes; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(root, path);
        if (path.isEmpty() || !file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
