/*
 * Base type for validators whose isValid takes no input.
 */
package alpha.xtractorxm360.android.androidvalidator;

/**
 * Abstract Validator Class
 */
public abstract class AbstractValidate
{
    public abstract boolean isValid();
}
