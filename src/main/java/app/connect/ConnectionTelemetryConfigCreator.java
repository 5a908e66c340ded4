/*
 * Rebuilds a ConnectionTelemetryConfiguration from a SafeParcel-encoded Parcel. createFromParcel
 * takes the object's end position from its header and reads tagged fields until it gets there.
 * Field ids 1 to 6 map onto the root configuration, two booleans, two int arrays and an int, and
 * other ids are skipped. Fields that the parcel leaves out keep the defaults null, false or 0.
 */
package app.connect;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creator implementation for ConnectionTelemetryConfiguration
 */
public final class ConnectionTelemetryConfigCreator implements Parcelable.Creator<ConnectionTelemetryConfiguration> {
  public ConnectionTelemetryConfigCreator() {
  }

  @Override
  public final ConnectionTelemetryConfiguration createFromParcel(Parcel parcel) {
    // end is the absolute data position at which this object's fields stop.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int intValue = 0;
    int[] secondArray = null;
    int[] firstArray = null;
    boolean secondFlag = false;
    boolean firstFlag = false;
    RootTelemetryConfiguration rootConfig = null;
    while(parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(header)) {
      case 1:
        rootConfig = (RootTelemetryConfiguration)SafeParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
        break;
      case 2:
        firstFlag = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 3:
        secondFlag = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 4:
        firstArray = SafeParcelReader.createIntArray(parcel, header);
        break;
      case 5:
        intValue = SafeParcelReader.readInt(parcel, header);
        break;
      case 6:
        secondArray = SafeParcelReader.createIntArray(parcel, header);
        break;
      default:
        // Unknown ids are skipped using their encoded length, so a parcel that carries extra
        // fields still decodes.
        SafeParcelReader.skipUnknownField(parcel, header);
      }
    }

    // Throws if the read position does not finish exactly at end, which signals a malformed
    // parcel.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The constructor order differs from the field-id order: the id 4 array comes before the id 5
    // int, and the id 6 array comes last.
    return new ConnectionTelemetryConfiguration(rootConfig, firstFlag, secondFlag, firstArray, intValue, secondArray);
  }

  @Override
  public final ConnectionTelemetryConfiguration[] newArray(int size) {
    return new ConnectionTelemetryConfiguration[size];
  }
}
