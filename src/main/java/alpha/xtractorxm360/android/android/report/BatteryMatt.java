/*
 * Wraps the report answers for one numbered battery mat, storing its type and quantity under keys
 * suffixed with the index, such as "BattMatType3" and "BattMatQty3". Every write notifies
 * observers. getBatteryMats scans indexes 1 to 6 and returns only mats whose type answer holds a
 * value, so a mat must be given a type, for example through createNew, before it is found again.
 */
package alpha.xtractorxm360.android.android.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class BatteryMatt extends Observable implements Serializable {
	Report report;

    String KEY_TYPE = "BattMatType";
    String KEY_QUANTITY = "BattMatQty";

    public int mattIndex;

    static int MAX_BATTERY_MATS = 6;

	public BatteryMatt(int index, Report report)
	{
		this.mattIndex = index;
		this.report = report;
	}

    public void createNew()
    {
        // An empty type still makes isSet true, since only null is tested, while validate counts
        // it as invalid.
        setItemType("");
        setQuantity(0);
    }

    public boolean isSet()
    {
        return (getItemType() != null);
    }

    /**
     * A null value with clear true removes the key. Otherwise an answer is stored, even for a null
     * value, and inherits the previous answer's extracted flag so edits keep it. Observers are
     * notified in both branches.
     */
    public void setReportValue(String key, Object value, boolean clear)
    {
        Answer prevAnswer = this.report.getAnswer(key);
        if (value == null && clear) {
            this.report.removeAnswer(key);
            raiseChanged();
        } else {
            this.report.setAnswer(key, new Answer(key, value, (prevAnswer != null && prevAnswer.getIsExtracted())));
            raiseChanged();
        }
    }

    /*
     * BatteryMat Type
     */
	public String getItemType()
	{
        String reportKey = KEY_TYPE + mattIndex;
        if (this.report.getAnswer(reportKey) != null && this.report.getAnswer(reportKey).getValue() != null)
            return this.report.getAnswer(reportKey).getValue().toString();
		return null;
	}
	
	public void setItemType(String newItemType)
	{
        setItemType(newItemType, false);
	}

    public void setItemType(String newItemType, boolean clear)
    {
        setReportValue(KEY_TYPE + mattIndex, newItemType, clear);
    }
	
	/*
	 * BatteryMat Quantity
	 */
	public Integer getQuantity()
	{
        Integer quantity = null;
        String reportKey = KEY_QUANTITY + mattIndex;
        // Non-numeric stored text makes valueOf throw; the exception is swallowed, so the quantity
        // reads as null.
        try {
            if (this.report.getAnswer(reportKey) != null && this.report.getAnswer(reportKey).getValue() != null)
                quantity = Integer.valueOf(this.report.getAnswer(reportKey).getValue().toString());
        } catch (Exception e) {
            // do nothing by default
        }
        return quantity;
	}
	
	public void setQuantity(Integer newQuantity)
	{
        setQuantity(newQuantity, false);
	}

    public void setQuantity(Integer newQuantity, boolean clear)
    {
        setReportValue(KEY_QUANTITY + mattIndex, newQuantity, clear);
    }

    private void raiseChanged()
    {
        setChanged();
        notifyObservers();
    }

    public static BatteryMatt get(int index, Report report)
    {
        // only return the mat if the report holds a type for this index
        BatteryMatt mat = new BatteryMatt(index, report);
        if (mat.isSet()) return mat;
        return null;
    }

    public boolean delete()
    {
        // clear is true so both keys are removed and get no longer finds this mat.
        setItemType(null, true);
        setQuantity(null, true);
        return true;
    }

    public static List<BatteryMatt> getBatteryMats(Report report)
    {
        List<BatteryMatt> mats = new ArrayList<>();
        for (int i = 1; i <= MAX_BATTERY_MATS; i++) {
            BatteryMatt mat = BatteryMatt.get(i, report);
            if (mat != null)
                mats.add(mat);
        }
        return mats;
    }

    // Validation

    public ValidationInfo validate()
    {
        ValidationInfo result = new ValidationInfo();
        // total is fixed at 2 whatever the profile requires: the type must be non-empty and the
        // quantity must parse as an integer.
        result.total = 2;
        if (this.getItemType() != null && !this.getItemType().equalsIgnoreCase("")) {
            result.validCount++;
        } else {
            result.invalidCount++;
        }

        if (this.getQuantity() != null) {
            result.validCount++;
        } else {
            result.invalidCount++;
        }

        return result;
    }
}
