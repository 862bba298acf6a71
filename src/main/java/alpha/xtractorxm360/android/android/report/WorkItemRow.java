package alpha.xtractorxm360.android.android.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * One work item slot, index 1 to 10, stored in the report as "WorkItem" + index (the work item's
 * short description), "WorkItemQty" + index and "WorkItemPartNum" + index, for example
 * "WorkItemQty3". Observers are notified after every write.
 */
public class WorkItemRow extends Observable implements Serializable {
    Report report;

    String KEY_TYPE = "WorkItem";
    String KEY_QUANTITY = "WorkItemQty";
    String KEY_PART_NUMBER = "WorkItemPartNum";

    public int workItemIndex;

    static int MAX_WORK_ITEMS = 10;

    public WorkItemRow(int index, Report report)
    {
        this.workItemIndex = index;
        this.report = report;
    }

    public void createNew()
    {
        // Storing "" rather than null makes isSet() true, so a new slot is listed by
        // getWorkItems before any type is chosen.
        setItemType("");
    }

    public boolean isSet()
    {
        return (getItemType() != null);
    }

    public void setReportValue(String key, Object value, boolean clear)
    {
        Answer prevAnswer = this.report.getAnswer(key);
        // The extracted flag is carried over from the previous answer.
        if (value == null && clear) {
            this.report.removeAnswer(key);
        } else {
            this.report.setAnswer(key, new Answer(key, value, (prevAnswer != null && prevAnswer.getIsExtracted())));
        }
        raiseChanged();
    }

    private String getReportString(String reportKey)
    {
        if (this.report.getAnswer(reportKey) != null && this.report.getAnswer(reportKey).getValue() != null)
            return this.report.getAnswer(reportKey).getValue().toString();
        return null;
    }

    /*
     * Work item type
     */
    public String getItemType()
    {
        return getReportString(KEY_TYPE + workItemIndex);
    }

    public void setItemType(String newItemType)
    {
        setItemType(newItemType, false);
    }

    public void setItemType(String newItemType, boolean clear)
    {
        setReportValue(KEY_TYPE + workItemIndex, newItemType, clear);
    }

    /*
     * Work item quantity
     */
    public Integer getQuantity()
    {
        Integer quantity = null;
        try {
            String value = getReportString(KEY_QUANTITY + workItemIndex);
            if (value != null)
                quantity = Integer.valueOf(value);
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
        setReportValue(KEY_QUANTITY + workItemIndex, newQuantity, clear);
    }

    /*
     * Work item part number
     */
    public String getPartNumber()
    {
        return getReportString(KEY_PART_NUMBER + workItemIndex);
    }

    public void setPartNumber(String newPartNumber)
    {
        setPartNumber(newPartNumber, false);
    }

    public void setPartNumber(String newPartNumber, boolean clear)
    {
        setReportValue(KEY_PART_NUMBER + workItemIndex, newPartNumber, clear);
    }

    private void raiseChanged()
    {
        setChanged();
        notifyObservers();
    }

    public boolean delete()
    {
        // clear is true, so the keys are removed rather than set to a null value.
        setItemType(null, true);
        setQuantity(null, true);
        setPartNumber(null, true);
        return true;
    }

    /**
     * The set slots in index order; a slot's position in the list can differ from its index.
     */
    public static List<WorkItemRow> getWorkItems(Report report)
    {
        List<WorkItemRow> workItems = new ArrayList<>();
        for (int i = 1; i <= MAX_WORK_ITEMS; i++) {
            WorkItemRow workItem = new WorkItemRow(i, report);
            if (workItem.isSet())
                workItems.add(workItem);
        }
        return workItems;
    }

    // Validation

    public ValidationInfo validate()
    {
        ValidationInfo result = new ValidationInfo();
        // Type and quantity are the two required fields; the part number is optional.
        result.total = 2;
        if (this.getItemType() != null && !this.getItemType().isEmpty()) {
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
