// Stand-in for Play services' Task: every stand-in operation here is local and finishes at once, so a Task is
// created already finished and listeners added to it run at once on the caller's thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        if (exception != null) {
            // A plain RuntimeException wraps the failure here; Play services throws
            // RuntimeExecutionException instead.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            // The listener runs at once on the caller's thread; Play services runs listeners on
            // the main thread.
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    // The activity only scopes the listener's lifetime; the task is already finished, so it runs now.
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        try {
            return Tasks.forResult(continuation.then(this));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
