// Stand-in for Google Play services Tasks (not served here): makes completed tasks. Listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {
	private Tasks() {
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Completed<>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception e) {
		return new Completed<>(null, e);
	}

	private static final class Completed<TResult> extends Task<TResult> {
		private final TResult result;
		private final Exception exception;

		Completed(TResult result, Exception exception) {
			this.result = result;
			this.exception = exception;
		}

		@Override
		public boolean isComplete() {
			return true;
		}

		@Override
		public boolean isSuccessful() {
			return exception == null;
		}

		@Override
		public boolean isCanceled() {
			return false;
		}

		@Override
		public TResult getResult() {
			if (exception != null) {
				throw new RuntimeExecutionException(exception);
			}
			return result;
		}

		@Override
		public Exception getException() {
			return exception;
		}

		@Override
		public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
			return this;
		}

		/** As with the real one, the listener is dropped once the activity is gone. */
		@Override
		public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!activity.isDestroyed()) {
					listener.onComplete(this);
				}
			});
			return this;
		}
	}
}
