/*
 * Wraps a remote IBinder so it can be passed wherever an ObjectWrapper is expected.
 */
package dynamic;

import android.os.IBinder;

/**
 * The ObjectWrapper proxy for a binder of another process: it holds that binder and hands it back.
 */
public class StoreLinks implements ObjectWrapper
{
	private final IBinder remote;

	public StoreLinks(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public IBinder asBinder()
	{
		// Returns the same binder given to the constructor.
		return remote;
	}
}
