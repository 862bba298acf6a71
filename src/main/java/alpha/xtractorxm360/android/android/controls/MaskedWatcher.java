package alpha.xtractorxm360.android.android.controls;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shapes an EditText's input to a mask. Each 'A' in the mask is a slot for one letter or digit;
 * every other mask character is inserted automatically once input reaches past it. Other typed
 * characters are dropped, and input beyond the last slot is cut off. For example, with the mask
 * "AAAA-AAAA", typing "abcd1" shows "abcd-1".
 */
public class MaskedWatcher implements TextWatcher {

    private static final char SLOT = 'A';

    private final String mMask;

    /**
     * Set while this watcher rewrites the text, so its own change is not shaped again.
     */
    private boolean mUpdating;

    public MaskedWatcher(String mask) {
        mMask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mUpdating)
            return;

        StringBuilder input = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c))
                input.append(c);
        }

        StringBuilder masked = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mMask.length() && next < input.length(); i++) {
            char m = mMask.charAt(i);
            if (m == SLOT) {
                masked.append(input.charAt(next++));
            } else {
                masked.append(m);
            }
        }

        if (!masked.toString().equals(s.toString())) {
            mUpdating = true;
            s.replace(0, s.length(), masked);
            mUpdating = false;
        }
    }
}
