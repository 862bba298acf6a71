/*
 * Four connection states, the kind of value auto-detect listeners receive when detection ends.
 */
package alpha.xtractorxm360.android.android.transponder;

public enum ConnectionStatus {
	NeverConnected, NotConnected, NewTransponderConnected, TransponderConnected

}
