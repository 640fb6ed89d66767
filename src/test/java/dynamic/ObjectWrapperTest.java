/*
 * Checks under Robolectric how ObjectWrapper.Stub.asInterface resolves a binder. A local stub
 * comes back as itself. A plain Binder with no ObjectWrapper behind it is wrapped in a StoreLinks
 * proxy whose asBinder returns that same binder. A null binder gives null.
 */
package dynamic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperTest {
    @Test
    public void asInterfaceGivesTheLocalObjectOrAProxyForAnyOtherBinder() {
        ObjectWrapper.Stub local = new ObjectWrapper.Stub() {};
        assertSame(local, ObjectWrapper.Stub.asInterface(local));

        IBinder remote = new Binder(); // no local ObjectWrapper behind it
        ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof StoreLinks);
        assertSame(remote, proxy.asBinder());
        assertNull(ObjectWrapper.Stub.asInterface(null));
    }
}
