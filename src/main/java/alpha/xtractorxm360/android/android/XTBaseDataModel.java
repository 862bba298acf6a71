/*
 * Base for ActiveAndroid models that wraps save and delete in overridable hooks. Subclasses block
 * a write by returning false from onBeforeSave, onSave or onBeforeDelete.
 */
package alpha.xtractorxm360.android.android;

import com.activeandroid.Model;

import java.io.Serializable;

public class XTBaseDataModel extends Model implements Serializable  {
    /**
     * True only while saveCommit runs. The finally block clears it even when a hook or the save
     * throws.
     */
    boolean isSaving = false;

    protected boolean onSave() { return true; }
    protected boolean onBeforeSave() { return true; }
    protected boolean onAfterSave() { return true; }
    protected boolean onBeforeDelete() { return true; }
    protected boolean onAfterDelete() { return true; }

    public boolean saveCommit() throws Exception {
        try {
            isSaving = true;

            // Short-circuit: onSave is not called when onBeforeSave returns false.
            if (onBeforeSave() && onSave())
                super.save();

            // onAfterSave runs even when the save was skipped, and its result is what the caller
            // gets.
            return onAfterSave();
        }finally {
            isSaving = false;
        }
    }

    public boolean deleteCommit() {
        if (onBeforeDelete())
            super.delete();

        // As with saving, onAfterDelete runs whether or not the delete happened.
        return onAfterDelete();
    }
}
