/*
 * Callbacks for auto-detection: its start, each detected transponder, and the final connection
 * status.
 */
package alpha.xtractorxm360.android.android.transponder;

public interface IAlphaAutoDetectListener {
	void onBeginAutoDetect();

	void onDetected(TransponderInfo<?> transponder);

	void onEndAutoDetect(ConnectionStatus connectionStatus);
}
