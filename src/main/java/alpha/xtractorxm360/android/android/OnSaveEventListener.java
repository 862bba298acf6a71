/*
 * Callback with one no-argument method, used to signal a save.
 */
package alpha.xtractorxm360.android.android;

public interface OnSaveEventListener {
	public void onEvent();
}
