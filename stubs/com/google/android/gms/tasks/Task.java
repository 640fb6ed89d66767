// Stand-in for Google Play services Tasks (not served here): the result of an asynchronous call; the stand-ins hand out completed tasks.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
	public abstract boolean isComplete();

	public abstract boolean isSuccessful();

	public abstract boolean isCanceled();

	public abstract TResult getResult();

	public abstract Exception getException();

	public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

	public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
