package alpha.xtractorxm360.android.android.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects validation counts for one question: required, valid and invalid. Some branches also set
 * total, such as the alarm count, the work-item rows or the image count. It keeps the infos
 * gathered for items that failed; the public fields and the accessors reach the same values.
 */
public class ValidationSummary {
    public int totalRequired, totalInvalid, totalValid;
    public int total;
    List<ValidationInfo> validationInfos = new ArrayList<ValidationInfo>();
    public List<ValidationInfo> getValidationInfos() {
        return validationInfos;
    }

    public void setValidationInfos(List<ValidationInfo> validationInfos) {
        this.validationInfos = validationInfos;
    }

    public int getTotalRequired() {
        return totalRequired;
    }

    public void setTotalRequired(int totalRequired) {
        this.totalRequired = totalRequired;
    }

    public int getTotalInvalid() {
        return totalInvalid;
    }

    public void setTotalInvalid(int totalInvalid) {
        this.totalInvalid = totalInvalid;
    }

    public int getTotalValid() {
        return totalValid;
    }

    public void setTotalValid(int totalValid) {
        this.totalValid = totalValid;
    }
}
