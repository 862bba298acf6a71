/*
 * Builds one shared instance on the first call to getInstance_ and returns it on every later call.
 * The first caller's application context is kept, and later context arguments are ignored. init_
 * injects ProfileManager_ and then calls onAfterInject, so the assignment list is loaded only
 * once.
 */
package alpha.xtractorxm360.android.android.viewmodels;

import alpha.xtractorxm360.android.android.common.ProfileManager_;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiteAssignmentsViewModel_ extends SiteAssignmentsViewModel {
	private static SiteAssignmentsViewModel_ instance_;
	private Context context_;

	private SiteAssignmentsViewModel_(Context context) {
		context_ = context;
	}

	public static SiteAssignmentsViewModel_ getInstance_(Context context) {
		if (instance_ == null) {
			// The notifier is cleared while the instance is built and then restored to the
			// caller's value.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new SiteAssignmentsViewModel_(
					context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		profileManager = ProfileManager_.getInstance_(context_);
		onAfterInject();
	}
}
