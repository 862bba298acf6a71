package alpha.xtractorxm360.android.android.transponder;

/**
 * Outcome of a connection attempt to a transponder; NoError is the only success value.
 */
public enum ConnectionError {
	/// <summary>
	/// There was no error detected connecting to the transponder.
	/// </summary>
	NoError,
	/// <summary>
	/// The web page did not work
	/// </summary>
	WebpageError,
	/// <summary>
	/// No XM device was detected
	/// </summary>
	NoXmDetected,
	/// <summary>
	/// Timed out auto detecting the device
	/// </summary>
	AutoDetectTimeout,
	/// <summary>
	/// Failed to connect to the IP
	/// </summary>
	FailedToConnectToIp,
	/// <summary>
	/// The type of transponder is unknown
	/// </summary>
	UnknownTransponder,
	/// <summary>
	/// The transponder alerted that there is no PS1 link
	/// </summary>
	AlertedNoPS1Link
}
