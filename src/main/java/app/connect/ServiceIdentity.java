/*
 * Value object that names a service by package name and action, plus an enabled flag, so that two
 * instances can be compared and hashed. Construction requires a non-empty package name and action
 * and always leaves component null. equals and hashCode use the same four fields, with the
 * constant 4225 added to the hash, so equal instances always produce equal hashes.
 */
package app.connect;

import android.content.ComponentName;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Identifies a service by package name and action.
 *
 */
public final class ServiceIdentity {
  private final String packageName;
  private final String action;
  private final ComponentName component;
  private final int hashSeed = 4225;
  private final boolean enabled;

  /**
   * Preconditions.checkNotEmpty throws for a null or empty package name or action, so both fields
   * are always set.
   */
  public ServiceIdentity(String packageName, String action, int hashSeed, boolean enabled) {
      Preconditions.checkNotEmpty(packageName);
      this.packageName = packageName;
      Preconditions.checkNotEmpty(action);
      this.action = action;
      this.component = null;
      this.enabled = enabled;
  }
  
  public final String getPackageName() {
    return this.packageName;
  }
  
  public final String getAction() {
    return this.action;
  }

  public final ComponentName getComponent() {
    return this.component;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }

  @Override
  public final boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (!(object instanceof ServiceIdentity)) {
          return false;
      }
      ServiceIdentity connectionSpecification = (ServiceIdentity) object;
      // All four fields must match; Objects.equal treats two null components as equal.
      return Objects.equal(this.packageName, connectionSpecification.packageName) && Objects.equal(this.action, connectionSpecification.action) && Objects.equal(this.component, connectionSpecification.component) && this.enabled == connectionSpecification.enabled;
  }

  @Override
  public final int hashCode() {
      // The literal 4225 fills the seed position, so that input is the same for every instance.
      return Objects.hashCode(this.packageName, this.action, this.component, 4225, this.enabled);
  }

  @Override
  public final String toString() {
      // The flattened component name is used only when there is no package name; otherwise the
      // package name alone is the string form.
      if (this.packageName == null) {
          Preconditions.checkNotNull(this.component);
          return this.component.flattenToString();
      }
      return this.packageName;
  }
  
}
