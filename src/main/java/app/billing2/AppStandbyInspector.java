package app.billing2;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * <h2>App Standby &amp; Power Restrictions Inspector</h2>
 *
 * <p>Detects the four Android power/standby factors that can restrict or
 * delay background execution:</p>
 *
 * <ul>
 *     <li><strong>Energysaver</strong> — Power Saver / Battery Saver active</li>
 *     <li><strong>Standbybuckets</strong> — App Standby Bucket (ACTIVE / WORKING_SET /
 *         FREQUENT / RARE / RESTRICTED); RARE and RESTRICTED count as restricted</li>
 *     <li><strong>ActivityManager</strong> — {@link android.app.ActivityManager#isBackgroundRestricted()}</li>
 *     <li><strong>Powermanager</strong> — {@link android.os.PowerManager#isIgnoringBatteryOptimizations(String)};
 *         not whitelisted = battery optimization active</li>
 * </ul>
 *
 * <p>{@link #getStandbyState(Context)} requires a Context to query system services.</p>
 */
public abstract class AppStandbyInspector {
	/**
	 * Immutable snapshot. restricted is computed once in the constructor from the raw values.
	 */
	public static final class StandbyState {
		/**
		 * True if at least one of the four factors signals restriction.
		 */
		public final boolean restricted;

		// ── Raw system values ───────────────────
		/**
		 * PowerManager.isIgnoringBatteryOptimizations(pkg).
		 */
		public final boolean ignoringBatteryOptimizations;
		/**
		 * PowerManager.isPowerSaveMode().
		 */
		public final boolean powerSaveMode;
		/**
		 * ActivityManager.isBackgroundRestricted().
		 */
		public final boolean backgroundRestricted;
		/**
		 * UsageStatsManager.getAppStandbyBucket(), -1 if it could not be read.
		 */
		public final int standbyBucket;
		/**
		 * Human-readable bucket name.
		 */
		public final String standbyBucketName;

		/**
		 * Only unlisted bucket values give "UNKNOWN (n)". A failed read keeps the plain "UNKNOWN"
		 * set by getStandbyState.
		 */
		private static String bucketToName(int bucket) {
			switch (bucket) {
				case android.app.usage.UsageStatsManager.STANDBY_BUCKET_ACTIVE:
					return "ACTIVE";
				case android.app.usage.UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
					return "WORKING_SET";
				case android.app.usage.UsageStatsManager.STANDBY_BUCKET_FREQUENT:
					return "FREQUENT";
				case android.app.usage.UsageStatsManager.STANDBY_BUCKET_RARE:
					return "RARE";
				case android.app.usage.UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
					return "RESTRICTED";
				default:
					return "UNKNOWN (" + bucket + ")";
			}
		}

		private StandbyState(
			final boolean ignoringBatteryOptimizations,
			final boolean backgroundRestricted,
			final int standbyBucket,
			final String standbyBucketName,
			final boolean powerSaveMode) {

			this.ignoringBatteryOptimizations = ignoringBatteryOptimizations;
			this.backgroundRestricted = backgroundRestricted;
			this.standbyBucket = standbyBucket;
			this.standbyBucketName = standbyBucketName;
			this.powerSaveMode = powerSaveMode;
			this.restricted = computeRestricted(
				ignoringBatteryOptimizations,
				backgroundRestricted,
				standbyBucket,
				powerSaveMode);
		}

		/**
		 * Aggregate logic. Does not require Context — pure boolean evaluation.
		 *
		 * @param ignoringBatteryOptimizations true = whitelisted
		 * @param backgroundRestricted true = OS restricted background
		 * @param standbyBucket the standby bucket
		 * @param powerSaveMode true = power saver active
		 * @return true if at least one factor signals restriction
		 */
		private static boolean computeRestricted(final boolean ignoringBatteryOptimizations,
															  final boolean backgroundRestricted,
															  final int standbyBucket,
															  final boolean powerSaveMode) {
			// Any single factor is enough. Example: whitelisted, not background-restricted, bucket
			// FREQUENT and power saver off gives false.
			if (!ignoringBatteryOptimizations) return true;
			if (backgroundRestricted) return true;

			// A bucket of -1 from a failed read counts as unrestricted for this factor.
			if (standbyBucket == android.app.usage.UsageStatsManager.STANDBY_BUCKET_RESTRICTED
				|| standbyBucket == android.app.usage.UsageStatsManager.STANDBY_BUCKET_RARE) {
				return true;
			}
			if (powerSaveMode) return true;
			return false;
		}
	}

	/**
	 * Snapshot of all four restriction factors.
	 *
	 * @param context Android Context (Application or Activity)
	 * @return populated {@link StandbyState}
	 */
	public static StandbyState getStandbyState(Context context) {
		final android.os.PowerManager pm =
			(android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
		final android.app.ActivityManager am =
			(android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final android.app.usage.UsageStatsManager usm =
			(android.app.usage.UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

		// Call only on API 28 or later, where isBackgroundRestricted and getAppStandbyBucket
		// exist.
		final boolean ignoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(context.getPackageName());
		final boolean powerSaveMode = pm.isPowerSaveMode();
		final boolean backgroundRestricted = am.isBackgroundRestricted();

		int standbyBucket = -1;
		String standbyBucketName = "UNKNOWN";
		try {
			// Any exception here leaves the bucket at -1 and the name "UNKNOWN". The other three
			// factors are still read.
			standbyBucket = usm.getAppStandbyBucket();
			standbyBucketName = StandbyState.bucketToName(standbyBucket);
		} catch (Exception ignored) {
			standbyBucket = -1;
		}

		return new StandbyState(
			ignoringBatteryOptimizations,
			backgroundRestricted,
			standbyBucket,
			standbyBucketName,
			powerSaveMode);
	}
}
