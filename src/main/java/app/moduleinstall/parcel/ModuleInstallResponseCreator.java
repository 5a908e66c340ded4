/*
 * Rebuilds a ModuleInstallResponse from a SafeParcel-encoded Parcel. Field 1 is read as an int and
 * field 2 as a boolean, other ids are skipped, and missing fields default to 0 and false.
 */
package app.moduleinstall.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallResponseCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int j=SafeParcelReader.validateObjectHeader(parcel);
        boolean b=false;
        int i=0;
        while(parcel.dataPosition()<j)
        {
            final int r=SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(r)) {
                default:
                    SafeParcelReader.skipUnknownField(parcel,r);
                    break;
                case 1:
                    i=SafeParcelReader.readInt(parcel,r);
                    break;
                case 2:
                    b=SafeParcelReader.readBoolean(parcel,r);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel,j);
        // Arguments follow field-id order, int then boolean, which is the reverse of the
        // availability response, where field 1 is the boolean.
        return new ModuleInstallResponse(i,b);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ModuleInstallResponse[i];
    }

}
