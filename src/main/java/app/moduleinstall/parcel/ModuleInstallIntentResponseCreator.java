/*
 * Rebuilds a ModuleInstallIntentResponse from a SafeParcel-encoded Parcel, reading field 1 as a
 * PendingIntent through its CREATOR and skipping any other field.
 */
package app.moduleinstall.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ModuleInstallIntentResponseCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int j=SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when the parcel carries no field 1, and the response is then built with a
        // null intent.
        PendingIntent p=null;
        while(parcel.dataPosition()<j)
        {
            int k=SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(k)) {
                default:
                    SafeParcelReader.skipUnknownField(parcel,k);
                    break;
                case 1:
                    p=(PendingIntent)SafeParcelReader.createParcelable(parcel,k,PendingIntent.CREATOR);
                    break;
            }
        }
        // Throws if reading did not stop exactly at the end position taken from the header.
        SafeParcelReader.ensureAtEnd(parcel,j);
        return new ModuleInstallIntentResponse(p);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ModuleInstallIntentResponse[i];
    }

}
