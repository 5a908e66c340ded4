/*
 * Rebuilds a ModuleInstallStatusUpdate from a SafeParcel-encoded Parcel, reading fields 1, 2 and 5
 * as ints and fields 3 and 4 as nullable Long objects. Fields may arrive in any order, unknown ids
 * are skipped, and absent ones keep 0 or null.
 */
package app.moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallStatusUpdateCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int j=SafeParcelReader.validateObjectHeader(parcel);
        int i=0;
        int l=0;
        int k=0;
        // Boxed so that a field absent from the parcel stays null, distinct from a stored 0.
        Long b=null;
        Long b2=null;
        while(parcel.dataPosition()<j)
        {
            int r=SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(r)) {
                default:
                    SafeParcelReader.skipUnknownField(parcel,r);
                    break;
                case 1:
                    i=SafeParcelReader.readInt(parcel,r);
                    break;
                case 2:
                    k=SafeParcelReader.readInt(parcel,r);
                    break;
                case 3:
                    b=SafeParcelReader.readLongObject(parcel,r);
                    break;
                case 4:
                    b2=SafeParcelReader.readLongObject(parcel,r);
                    break;
                case 5:
                    l=SafeParcelReader.readInt(parcel,r);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel,j);
        // The constructor takes the values in field-id order 1 to 5, so l, read from field 5,
        // comes last.
        return new ModuleInstallStatusUpdate(i,k,b,b2,l);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ModuleInstallStatusUpdate[i];
    }

}
