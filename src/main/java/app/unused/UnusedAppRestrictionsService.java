package app.unused;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');
    void registerCallback(UnusedAppRestrictionsCallback unusedAppRestrictionsCallback);
    abstract class ServiceStub extends Binder implements UnusedAppRestrictionsService {
        /**
         * Attaching the descriptor lets queryLocalInterface return this object to callers in the
         * same process.
         */
        public ServiceStub() { attachInterface(this, DESCRIPTOR); }
        @Override
        public IBinder asBinder() { return this; }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Codes from the first to the last call transaction require the caller to have written
            // the interface token first. Other codes skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) { data.enforceInterface(descriptor); }
            // This code is answered with the descriptor alone, without an interface check.
            if (code == IBinder.INTERFACE_TRANSACTION) { reply.writeString(descriptor); return true; }
            // Only the first call code is handled here, and every other code gets Binder's default
            // handling.
            if (code != IBinder.FIRST_CALL_TRANSACTION) { return super.onTransact(code, data, reply, flags); }
            // Reads one strong binder. A null binder reaches registerCallback as null.
            registerCallback(UnusedAppRestrictionsCallback.CallbackStub.asInterface(data.readStrongBinder()));
            return true;
        }
    }
}
