/*
 * Abstract Observable base that holds one model of type T. Subclasses supply load(id), which the
 * id constructor calls. delete hands off to the model's deleteCommit, and raiseModified notifies
 * registered observers.
 */
package alpha.xtractorxm360.android.android.viewmodels;

import alpha.xtractorxm360.android.android.XTBaseDataModel;

import java.io.Serializable;
import java.util.Observable;

public abstract class XTBaseViewModel<T extends XTBaseDataModel> extends Observable implements Serializable {

    protected T model;


    public XTBaseViewModel() {
    }

    public XTBaseViewModel(T model) {

        this.model = model;
    }

    public XTBaseViewModel(long id) {
        this.load(id);
    }

    public T getModel() {
        return this.model;
    }

    public void setModel(T model) {
        this.model = model;

    }

    public abstract boolean load(long id);

    public boolean delete() {
        if (model != null)
            return model.deleteCommit();
        // Returns false when no model is set.
        return false;

    }

    void raiseModified() {
        // notifyObservers does nothing unless the changed flag is set, so setChanged must come
        // first.
        setChanged();
        notifyObservers();
    }

}
