/*
 * Rebuilds a ModuleAvailabilityResponse from a SafeParcel-encoded Parcel by reading fields until
 * the end position given by the object header. Field 1 is read as a boolean and field 2 as an int,
 * and absent fields keep false and 0.
 */
package app.moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleAvailabilityResponseCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int j=SafeParcelReader.validateObjectHeader(parcel);
        int k=0;
        boolean flag=false;
        // Unknown field ids are skipped by their header length, so extra fields from a newer
        // sender do not break reading.
        while(parcel.dataPosition()<j)
        {
            int r=SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(r)) {
                default:
                    SafeParcelReader.skipUnknownField(parcel,r);
                    break;
                case 1:
                    flag=SafeParcelReader.readBoolean(parcel,r);
                    break;
                case 2:
                    k=SafeParcelReader.readInt(parcel,r);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel,j);
        return new ModuleAvailabilityResponse(flag,k);
    }
    
    @Override
    public final Object[] newArray(int i) {
        return new ModuleAvailabilityResponse[i];
    }
    
}
