/*
 * A TextWatcher that fills in a mask's fixed characters as the user types forward, and leaves the
 * text alone while the user deletes.
 */
package br.com.valvoza.mobistar.helpers;

import android.text.Editable;
import android.text.TextWatcher;

public class PhoneMaskWatcher implements TextWatcher {
    private boolean isFormatting = false;
    private boolean isDeleting = false;
    private final String mask;
    public PhoneMaskWatcher(String mask) {
        this.mask = mask;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isDeleting = count > after;
    }
    @Override
    public void afterTextChanged(Editable s) {
        if (!isFormatting) {
            if (isDeleting) return;
            // The flag stops the append or insert below from re-entering this method. Example with
            // mask "(##) ####": typing "1" gives length 1, and mask[0] is "(", so it is inserted
            // to give "(1". At "(12", mask[3] is ")" and is appended. At "(12)3", the " " at
            // mask[4] is inserted before the 3.
            isFormatting = true;
            try {
                // '#' in the mask stands for a typed character; other mask characters are filled in
                int starts = s.length();
                if (starts < mask.length()) {
                    if (mask.charAt(starts) != '#') {
                        s.append(mask.charAt(starts));
                    } else if (mask.charAt(starts - 1) != '#') {
                        s.insert(starts - 1, mask, starts - 1, starts);
                    }
                }
            } catch (Exception e) {
                // formatting failures leave the text unchanged
            }
            isFormatting = false;
        }
    }
}
