/*
 * Builds a BatteryMattRowView on the row_battery_mat layout and wires its widgets to the row's
 * handlers. A build method constructs the row, which registers it with its own notifier, and then
 * calls onFinishInflate to inflate the layout once and notify. onViewChanged binds the spinner and
 * the quantity field and attaches the selection and text listeners. Last, it calls onAfterViews so
 * the row shows the mat's values.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.report.BatteryMatt;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BatteryMattRowView_ extends BatteryMattRowView implements
		HasViews, OnViewChangedListener {

	private boolean alreadyInflated_ = false;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public BatteryMattRowView_(Context context, BatteryMatt batteryMatt) {
		super(context, batteryMatt);
		init_();
	}

	public static BatteryMattRowView build(Context context,
			BatteryMatt batteryMatt) {
		BatteryMattRowView_ instance_ = new BatteryMattRowView_(context,
				batteryMatt);
		instance_.onFinishInflate();
		return instance_;
	}

	public BatteryMattRowView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static BatteryMattRowView build(Context context, AttributeSet attrs) {
		BatteryMattRowView_ instance_ = new BatteryMattRowView_(context, attrs);
		instance_.onFinishInflate();
		return instance_;
	}

	@Override
	public void onFinishInflate() {
		// Keeps the row layout from being inflated twice when onFinishInflate is called both by
		// build and by the framework.
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.row_battery_mat, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		spinnerTypes = (Spinner) hasViews
				.internalFindViewById(R.id.spinnerTypes);
		editQuantity = (EditText) hasViews
				.internalFindViewById(R.id.editQuantity);
		// A selection passes the chosen entry to typeItemSelected. The cast needs the spinner's
		// adapter to hold Strings, as the adapters made in selectSpinner do. Losing the selection
		// passes null, which sets the mat's type to null.
		if (spinnerTypes != null) {
			spinnerTypes
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onNothingSelected(AdapterView<?> adapter) {
							typeItemSelected(false, null);
						}

						@Override
						public void onItemSelected(AdapterView<?> adapter,
								View view, int position, long id) {
							typeItemSelected(true,
									(String) adapter.getAdapter().getItem(
											position));
						}
					});
		}
		{
			TextView view = ((TextView) hasViews
					.internalFindViewById(R.id.editQuantity));
			if (view != null) {
				// onTextChanged fires on every keystroke, so the mat's quantity follows the field
				// while it is typed, before editing ends.
				view.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						onTextChangesOnSomeTextViews(view, s);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		}
		// Runs after the listeners are attached, so the values it loads into the widgets also pass
		// through them.
		onAfterViews();
	}
}
