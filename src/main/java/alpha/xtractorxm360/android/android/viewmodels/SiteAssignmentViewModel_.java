/*
 * Subclass holding a Context: getInstance_ builds a new instance on every call, and rebind swaps
 * the context, then reruns init_, which is empty.
 */
package alpha.xtractorxm360.android.android.viewmodels;

import android.content.Context;

public final class SiteAssignmentViewModel_ extends SiteAssignmentViewModel {
	private Context context_;

	private SiteAssignmentViewModel_(Context context) {
		context_ = context;
		init_();
	}

	public static SiteAssignmentViewModel_ getInstance_(Context context) {
		return new SiteAssignmentViewModel_(context);
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	private void init_() {
	}
}
