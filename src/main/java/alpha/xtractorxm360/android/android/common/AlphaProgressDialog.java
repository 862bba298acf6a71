/*
 * Wraps one non-cancelable ProgressDialog; onAfterInject must run before show, hide or update,
 * since only dismiss checks for a missing dialog.
 */
package alpha.xtractorxm360.android.android.common;

import android.app.ProgressDialog;
import android.content.Context;

public class AlphaProgressDialog {
    ProgressDialog dialog;
    Context rootContext;

    void onAfterInject() {
        dialog = new ProgressDialog(rootContext);
        dialog.setCancelable(false);
    }

    public void show(String text) {
        dialog.setMessage(text);
        dialog.show();
    }

    /**
     * hide keeps the dialog for a later show, while dismiss removes it.
     */
    public void hide() {
        dialog.hide();
    }

    public void update(String title, String text) {
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
