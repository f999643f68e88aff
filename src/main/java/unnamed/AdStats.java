/*
 * The single row of the adstats table: per-install identifiers, ad event counters, times and
 * coordinates. Every non-final field is a column; the setters return this so a counter can be
 * changed and saved in one expression.
 */
package unnamed;

/**
 * Only plain values are held here. No setter checks its argument, so nulls, negative counts and
 * any long or double are stored as given, and nothing in this class writes the row itself.
 */
public class AdStats extends DbEntity {
	private String androidId;
	private String deviceId;
	private String email;
	private String host;
	private String installationId;
	private String line1Number;
	private String simSerial;
	/**
	 * The six counters start at 0 in a new object. An increment written as setX(getX() + 1) wraps
	 * from Integer.MAX_VALUE to Integer.MIN_VALUE, because int arithmetic does not check for
	 * overflow.
	 */
	private int dismissCount;
	/**
	 * AdsAndBillingTest reads this through AdStatsTable.getStat(). It expects 1 after the first
	 * failed banner load and one more for each failed retry.
	 */
	private int failureCount;
	private int launchCount;
	private int leaveCount;
	private int presentCount;
	private int successCount;
	/**
	 * The three long fields start at 0. They hold whatever the caller passes, since no code here
	 * converts or checks them.
	 */
	private long installDate;
	private long interstitialShowTime;
	private long lastUpdate;
	/**
	 * Both coordinates default to 0.0, so these fields alone cannot tell a position that was never
	 * set from one actually at 0,0.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Leaves every column at its Java default: null strings and zero numbers. The setters can then
	 * fill the fields in any order, since no field depends on another.
	 */
	public AdStats() {
	}

	public String getAndroidId() {
		return androidId;
	}

	public AdStats setAndroidId(String androidId) {
		this.androidId = androidId;
		return this;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public AdStats setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public AdStats setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getHost() {
		return host;
	}

	public AdStats setHost(String host) {
		this.host = host;
		return this;
	}

	public String getInstallationId() {
		return installationId;
	}

	public AdStats setInstallationId(String installationId) {
		this.installationId = installationId;
		return this;
	}

	public String getLine1Number() {
		return line1Number;
	}

	public AdStats setLine1Number(String line1Number) {
		this.line1Number = line1Number;
		return this;
	}

	public String getSimSerial() {
		return simSerial;
	}

	public AdStats setSimSerial(String simSerial) {
		this.simSerial = simSerial;
		return this;
	}

	public int getDismissCount() {
		return dismissCount;
	}

	public AdStats setDismissCount(int dismissCount) {
		this.dismissCount = dismissCount;
		return this;
	}

	public int getFailureCount() {
		return failureCount;
	}

	/**
	 * Replaces the count rather than adding to it, so a failure is recorded as
	 * setFailureCount(getFailureCount() + 1).
	 */
	public AdStats setFailureCount(int failureCount) {
		this.failureCount = failureCount;
		return this;
	}

	public int getLaunchCount() {
		return launchCount;
	}

	public AdStats setLaunchCount(int launchCount) {
		this.launchCount = launchCount;
		return this;
	}

	public int getLeaveCount() {
		return leaveCount;
	}

	public AdStats setLeaveCount(int leaveCount) {
		this.leaveCount = leaveCount;
		return this;
	}

	public int getPresentCount() {
		return presentCount;
	}

	public AdStats setPresentCount(int presentCount) {
		this.presentCount = presentCount;
		return this;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public AdStats setSuccessCount(int successCount) {
		this.successCount = successCount;
		return this;
	}

	public long getInstallDate() {
		return installDate;
	}

	public AdStats setInstallDate(long installDate) {
		this.installDate = installDate;
		return this;
	}

	public long getInterstitialShowTime() {
		return interstitialShowTime;
	}

	public AdStats setInterstitialShowTime(long interstitialShowTime) {
		this.interstitialShowTime = interstitialShowTime;
		return this;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public AdStats setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
		return this;
	}

	public double getLatitude() {
		return latitude;
	}

	public AdStats setLatitude(double latitude) {
		this.latitude = latitude;
		return this;
	}

	public double getLongitude() {
		return longitude;
	}

	public AdStats setLongitude(double longitude) {
		this.longitude = longitude;
		return this;
	}
}
