/*
 * Form subclass marked Serializable, adding no behavior of its own.
 */
package alpha.xtractorxm360.android.android.common;

import alpha.xtractorxm360.android.androidvalidator.Form;

import java.io.Serializable;

public class ReportValidator extends Form implements Serializable  {

}
