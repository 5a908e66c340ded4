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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Codes 1 to 16777215 require the caller to have written the interface token first.
            // Other codes skip the check.
            if (i >= 1 && i <= 16777215) { parcel.enforceInterface(descriptor); }
            // This code is answered with the descriptor alone, without an interface check.
            if (i == 1598968902) { parcel2.writeString(descriptor); return true; }
            // Only code 1 is handled here, and every other code gets Binder's default handling.
            if (i != 1) { return super.onTransact(i, parcel, parcel2, i2); }
            // Reads one strong binder. A null binder reaches registerCallback as null.
            registerCallback(UnusedAppRestrictionsCallback.CallbackStub.asInterface(parcel.readStrongBinder()));
            return true;
        }
    }
}
