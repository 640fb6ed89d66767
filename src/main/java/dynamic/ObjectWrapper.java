package dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface for wrapped objects; the descriptor string must match on both ends of the call.
 */
public interface ObjectWrapper extends IInterface
{
	public static abstract class Stub extends Binder implements ObjectWrapper
	{
		/**
		 * Construct the stub with the interface descriptor.
		 */
		public Stub()
		{
			super("com.google.android.gms.dynamic.IObjectWrapper");
			attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		/**
		 * Cast an IBinder object into an com.google.android.gms.dynamic.IObjectWrapper interface,
		 * generating a proxy if needed.
		 */
		public static ObjectWrapper asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			// This is non-null only when the binder lives in this process, so the local object is
			// used directly.
			IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if (iInterface instanceof ObjectWrapper)
				return (ObjectWrapper) iInterface;
			// A remote binder gets wrapped in StoreLinks.
			return new StoreLinks(binder);
		}
	}
}
