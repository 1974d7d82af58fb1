/*
 * Stand-in for Firebase Storage's UploadTask (see FirebaseStorage). The bytes are written when
 * the task is made; listeners hear the progress and the outcome on the main thread afterwards.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private final TaskSnapshot snapshot;
    private final Task<TaskSnapshot> task;

    /**
     * The whole stream is copied on the calling thread before the constructor returns, unlike
     * Firebase, whose upload runs in the background after the task is made.
     */
    UploadTask(File file, InputStream source) {
        snapshot = new TaskSnapshot(Uri.fromFile(file));
        TaskCompletionSource<TaskSnapshot> completion = new TaskCompletionSource<>();
        file.getParentFile().mkdirs();
        try (InputStream in = source; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                snapshot.bytes += read;
            }
            completion.setResult(snapshot);
        } catch (IOException e) {
            completion.setException(e);
        }
        task = completion.getTask();
    }

    /**
     * The listener is called once, with the finished snapshot, unlike Firebase, which reports
     * progress repeatedly while bytes are sent.
     */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(snapshot);
            }
        });
        return this;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    public static class TaskSnapshot {

        private final Uri downloadUrl;
        private long bytes;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        /**
         * Gives the bytes written so far, the same value as getBytesTransferred, unlike Firebase,
         * which reports the full size of the upload.
         */
        public long getTotalByteCount() {
            return bytes;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
