/*
 * Binder callback interface whose stub turns a raw IBinder into this interface. A binder from the
 * same process comes back as its own object; any other is wrapped in a proxy that only holds the
 * binder and declares no calls of its own.
 */
package app.unused;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {
    /**
     * The replace runs once at class load; the result is the token matched by queryLocalInterface.
     */
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');
    abstract class CallbackStub extends Binder implements UnusedAppRestrictionsCallback {
        public static UnusedAppRestrictionsCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) { return null; }
            IInterface queriedQuery = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface returns an object only when it was attached in this process
            // under this descriptor.
            if (queriedQuery != null && queriedQuery instanceof UnusedAppRestrictionsCallback) {
                return (UnusedAppRestrictionsCallback) queriedQuery;
            }
            return new CallbackProxy(obj);
        }
        private static class CallbackProxy implements UnusedAppRestrictionsCallback {
            private IBinder remote;
            CallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
