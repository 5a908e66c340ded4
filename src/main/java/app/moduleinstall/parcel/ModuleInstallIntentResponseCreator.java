package app.moduleinstall.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.moduleinstall.ModuleInstallIntentResponse;

import parcel.ParcelReader;

/**
 * Rebuilds a ModuleInstallIntentResponse, where field 1 holds a PendingIntent.
 */
public final class ModuleInstallIntentResponseCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int j=ParcelReader.readObjectEnd(parcel);
        PendingIntent p=null;
        // Headers are read until the data position reaches the end position j.
        while(parcel.dataPosition()<j)
        {
            int k=ParcelReader.readHeader(parcel);
            switch(ParcelReader.getFieldId(k)) {
                default:
                    ParcelReader.skipField(parcel,k);
                    break;
                case 1:
                    p=(PendingIntent)ParcelReader.readParcelable(parcel,k,PendingIntent.CREATOR);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel,j);
        // Without field 1 the response gets a null PendingIntent.
        return new ModuleInstallIntentResponse(p);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ModuleInstallIntentResponse[i];
    }

}
