/*
 * Rebuilds a FavaDiagnosticsEntity from a SafeParcel stream. The object header gives the end of
 * the object's data, and the loop reads field headers until that end, keeping fields 1 and 3 as
 * ints and field 2 as a string. Unknown fields are skipped, and a final check confirms reading
 * stopped at the end.
 */
package diagnostics.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates {@link FavaDiagnosticsEntity} instances from a parcel.
 */
public final class DiagnosticsEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Defaults used when a field is absent: a null message and zeros.
        String diagnosticsMsg = null;
        int field3Value = 0;
        int field1Value = 0;

        // Despite its name, this is the end position of the object's data, which bounds the loop.
        int nStartPos = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < nStartPos) {
            // Each header carries a field id and that field's size.
            int nEntryFlag = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(nEntryFlag)) {
                case 1:
                    field1Value = SafeParcelReader.readInt(parcel, nEntryFlag);
                    break;
                case 2:
                    diagnosticsMsg = SafeParcelReader.createString(parcel, nEntryFlag);
                    break;
                case 3:
                    field3Value = SafeParcelReader.readInt(parcel, nEntryFlag);
                    break;
                default:
                    // Unknown ids are skipped by their size, so a stream with extra fields still
                    // parses.
                    SafeParcelReader.skipUnknownField(parcel, nEntryFlag);
                    break;
            }
        }
        // Confirms the position landed exactly on the object's end.
        SafeParcelReader.ensureAtEnd(parcel, nStartPos);
        // Argument order follows field ids 1, 2 and 3.
        return new FavaDiagnosticsEntity(field1Value, diagnosticsMsg, field3Value);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FavaDiagnosticsEntity[i];
    }
}
