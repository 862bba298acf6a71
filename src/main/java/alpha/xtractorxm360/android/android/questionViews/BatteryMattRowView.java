/*
 * Shows one battery mat as a table row with a type spinner and a quantity field, and writes the
 * user's edits back to the mat. onAfterViews loads the mat's type and quantity into the widgets.
 * typeItemSelected and onTextChangesOnSomeTextViews store what the user changes, and choosing
 * other opens a dialog for a custom type. selectSpinner can show any type, adding one that is not
 * among the options.
 */
package alpha.xtractorxm360.android.android.questionViews;

import alpha.xtractorxm360.android.R;
import alpha.xtractorxm360.android.android.report.BatteryMatt;
import alpha.xtractorxm360.android.android.views.DataTableView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

class BatteryMattRowView extends TableRow implements
		DataTableView.IDataTableRowView {

	BatteryMatt batteryMatt;

	Spinner spinnerTypes;

	EditText editQuantity;

	public BatteryMattRowView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BatteryMattRowView(Context context, BatteryMatt batteryMatt) {
		super(context);
		this.batteryMatt = batteryMatt;
	}

	@Override
	public Object getRecord() {
		return batteryMatt;
	}

	void selectSpinner(Spinner spinner, String type) {

		// Matching ignores case; a match selects that entry and returns without changing the
		// adapter.
		if (type != null && !type.equalsIgnoreCase(""))
			for (int i = 0; i < spinner.getCount(); i++) {
				Object obj = spinner.getItemAtPosition(i);
				if (obj.toString().equalsIgnoreCase(type)) {
					spinner.setSelection(i);
					return;

				}
			}

		// custom type not in the options: insert it after the first entry
		if (type != null && !type.isEmpty()) {
			// The list is rebuilt from the resource each time, so any earlier custom entry is
			// dropped. The new type becomes entry 1 and entry 0 keeps its place; a null or empty
			// type selects entry 0.
			ArrayList<String> stringList = new ArrayList<String>(
					Arrays.asList(getContext().getResources()
							.getStringArray(R.array.battery_matt_type_options)));
			ArrayAdapter<String> ad = new ArrayAdapter<String>(getContext(),
					android.R.layout.simple_spinner_item, stringList);
			ad.insert(type, 1);
			ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(ad);
			spinner.setSelection(1);

		} else
			spinner.setSelection(0);
	}

	void onAfterViews() {
		String type = batteryMatt.getItemType();
		selectSpinner(spinnerTypes, type);

		// The text watcher is attached before this runs, so setting the text also passes through
		// onTextChangesOnSomeTextViews and stores the same value again. A null quantity leaves the
		// field empty.
		if (batteryMatt.getQuantity() != null) {
			editQuantity.setText(batteryMatt.getQuantity().toString());
		}
	}

	public void typeItemSelected(boolean fromUser, String selectedType) {
		if (selectedType != null && selectedType.equalsIgnoreCase("other")) {
			final EditText txtUrl = new EditText(getContext());
			txtUrl.setHint(getContext().getResources().getString(R.string.OtherForDropDowns));
			String title = getContext().getResources().getString(R.string.OtherForDropDowns);
			String okButtonText = getContext().getResources().getString(R.string.ok);
			String cancelButtonText = getContext().getResources().getString(R.string.cancel);
			new AlertDialog.Builder(getContext())
					.setTitle(title)
					.setMessage(null)
					.setView(txtUrl)
					.setPositiveButton(okButtonText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String str = txtUrl.getText().toString();
									// Typing other is stored as an empty type, so selectSpinner
									// picks entry 0 rather than the other entry.
									if (str.equalsIgnoreCase("other")) str = "";
									batteryMatt.setItemType(str);
									selectSpinner(spinnerTypes, str);
								}
							})
					.setNegativeButton(cancelButtonText,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The spinner goes back to the record's type, so other can be picked again.
									selectSpinner(spinnerTypes, batteryMatt.getItemType());
								}
							}).show();

		} else {
			this.batteryMatt.setItemType(selectedType);
		}
	}

	void onTextChangesOnSomeTextViews(TextView tv, CharSequence text) {
		Integer quantity = null;
		// Integer.parseInt accepts only a plain integer: "12" gives 12, while "", "3.5", " 5" or a
		// value outside the int range give null.
		try {
			 quantity = Integer.parseInt(text.toString());
		} catch (Exception e) {
			// not a number: quantity is cleared
		}
		batteryMatt.setQuantity(quantity);
	}

	@Override
	public boolean canDelete() {
		return true;
	}
}
