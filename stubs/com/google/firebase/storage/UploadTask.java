// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage, not served on Maven Central):
// the result of StorageReference.putFile, a play-services Task of UploadTask.TaskSnapshot whose
// listeners run on the main thread.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Wraps a TaskCompletionSource that StorageReference.putFile settles through succeed or fail, and
 * forwards every Task method to its task. Unlike Firebase's UploadTask, which is a StorageTask, it
 * has no pause, resume, cancel or progress listeners, and it is never canceled, because only
 * setResult or setException is ever called on the source.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /** Handed to success listeners once the bytes are stored (the app reads nothing from it). */
    public static class TaskSnapshot {
        /**
         * Firebase's TaskSnapshot reports bytes transferred, total byte count and metadata, but
         * this one has no getters at all.
         */
        TaskSnapshot() {
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();

    UploadTask() {
    }

    void succeed(TaskSnapshot snapshot) {
        source.setResult(snapshot);
    }

    void fail(Exception e) {
        source.setException(e);
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public TaskSnapshot getResult() { return task.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }

    @Override public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(l); return this; }
    @Override public UploadTask addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(e, l); return this; }
    @Override public UploadTask addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(a, l); return this; }
    @Override public UploadTask addOnFailureListener(OnFailureListener l) { task.addOnFailureListener(l); return this; }
    @Override public UploadTask addOnFailureListener(Executor e, OnFailureListener l) { task.addOnFailureListener(e, l); return this; }
    @Override public UploadTask addOnFailureListener(Activity a, OnFailureListener l) { task.addOnFailureListener(a, l); return this; }
    @Override public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) { task.addOnCompleteListener(l); return this; }
    @Override public UploadTask addOnCompleteListener(Executor e, OnCompleteListener<TaskSnapshot> l) { task.addOnCompleteListener(e, l); return this; }
    @Override public UploadTask addOnCompleteListener(Activity a, OnCompleteListener<TaskSnapshot> l) { task.addOnCompleteListener(a, l); return this; }
    @Override public UploadTask addOnCanceledListener(OnCanceledListener l) { task.addOnCanceledListener(l); return this; }
    @Override public UploadTask addOnCanceledListener(Executor e, OnCanceledListener l) { task.addOnCanceledListener(e, l); return this; }
    @Override public UploadTask addOnCanceledListener(Activity a, OnCanceledListener l) { task.addOnCanceledListener(a, l); return this; }

    @Override public <R> Task<R> continueWith(Continuation<TaskSnapshot, R> c) { return task.continueWith(c); }
    @Override public <R> Task<R> continueWith(Executor e, Continuation<TaskSnapshot, R> c) { return task.continueWith(e, c); }
    @Override public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> c) { return task.continueWithTask(c); }
    @Override public <R> Task<R> continueWithTask(Executor e, Continuation<TaskSnapshot, Task<R>> c) { return task.continueWithTask(e, c); }
    @Override public <R> Task<R> onSuccessTask(SuccessContinuation<TaskSnapshot, R> c) { return task.onSuccessTask(c); }
    @Override public <R> Task<R> onSuccessTask(Executor e, SuccessContinuation<TaskSnapshot, R> c) { return task.onSuccessTask(e, c); }
}
