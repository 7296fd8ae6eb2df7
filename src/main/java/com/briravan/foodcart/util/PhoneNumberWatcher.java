package com.briravan.foodcart.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the country prefix at the start of the mobile number field and only digits after it, as
 * "+91 9876543210". With allowPrefixEdit the prefix may be changed by hand.
 */
public class PhoneNumberWatcher implements TextWatcher {

    private EditText field;
    private String countryPrefix;
    private boolean allowPrefixEdit;
    private boolean formatting;

    public PhoneNumberWatcher(EditText field, String countryPrefix, boolean allowPrefixEdit) {
        this.field = field;
        this.countryPrefix = countryPrefix;
        this.allowPrefixEdit = allowPrefixEdit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below calls this watcher again; the flag stops that nested call from
        // reformatting.
        if (formatting || countryPrefix == null || allowPrefixEdit) {
            return;
        }
        String text = s.toString();
        String digits;
        if (text.startsWith(countryPrefix)) {
            digits = text.substring(countryPrefix.length()).replaceAll("[^0-9]", "");
        } else if (countryPrefix.startsWith(text)) {
            // part of the prefix was deleted: it comes back
            digits = "";
        } else {
            // Text without the prefix keeps its digits: pasting "98765" gives "+91 98765".
            digits = text.replaceAll("[^0-9]", "");
        }
        String formatted = digits.isEmpty() ? countryPrefix : countryPrefix + " " + digits;
        // Text is replaced only when it differs, so an already formatted field is left alone and
        // the caret does not jump.
        if (!formatted.equals(text)) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            // After a rewrite the caret goes to the end.
            field.setSelection(s.length());
            formatting = false;
        }
    }
}
