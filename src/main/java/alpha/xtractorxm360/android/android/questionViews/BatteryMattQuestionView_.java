/*
 * Builds a BatteryMattQuestionView on the question_datatable layout. The constructor runs init_,
 * which registers the instance with its own notifier. init_ also fills the profile manager,
 * broadcast manager and logger from their shared instances, then calls onAfterInject. build then
 * calls onFinishInflate, which inflates the layout once and notifies, so onViewChanged binds
 * dataTableView and calls onAfterViews. The injected dependencies are therefore in place before
 * any view code runs.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.common.AlphaLogger_;
import alpha.xtractorxm360.android.android.common.ProfileManager_;
import alpha.xtractorxm360.android.android.common.ReportValidator;
import alpha.xtractorxm360.android.android.common.XTractorBroadcastManager_;
import alpha.xtractorxm360.android.android.report.Question;
import alpha.xtractorxm360.android.android.viewmodels.ReportViewModel;
import alpha.xtractorxm360.android.android.views.DataTableView;
import alpha.xtractorxm360.android.android.views.QuestionGroupView;

import android.content.Context;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BatteryMattQuestionView_ extends BatteryMattQuestionView
		implements HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public BatteryMattQuestionView_(Question question,
			QuestionGroupView questionGroupView,
			ReportViewModel reportViewModel, Context context,
			ReportValidator reportValidator) {
		super(question, questionGroupView, reportViewModel, context,
				reportValidator);
		init_();
	}

	public static BatteryMattQuestionView build(Question question,
			QuestionGroupView questionGroupView,
			ReportViewModel reportViewModel, Context context,
			ReportValidator reportValidator) {
		BatteryMattQuestionView_ instance_ = new BatteryMattQuestionView_(
				question, questionGroupView, reportViewModel, context,
				reportValidator);
		instance_.onFinishInflate();
		return instance_;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// The layout is inflated into this view itself. The guard keeps a second
			// onFinishInflate, such as the framework's own call, from adding it again.
			inflate(getContext(), R.layout.question_datatable, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		profileManager = ProfileManager_.getInstance_(getContext());
		xTractorBroadcastManager = XTractorBroadcastManager_
				.getInstance_(getContext());
		logger = AlphaLogger_.getInstance_(getContext());
		onAfterInject();
		// Restoring the previous notifier after injection keeps the registrations of other views
		// bound to their own notifiers.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// The cast fails if the view with the dataTableView id in the layout is not a
		// DataTableView.
		dataTableView = (DataTableView) hasViews
				.internalFindViewById(R.id.dataTableView);
		onAfterViews();
	}
}
