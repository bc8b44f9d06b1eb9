package com.quarero.dada.user.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入框：小数点后最多保留两位。
 */
public class EtPayUtil {

    public static void setPricePoint(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int point = s.toString().indexOf(".");
                if (point >= 0 && s.length() - point - 1 > 2) {
                    s.delete(point + 3, s.length());
                }
            }
        });
    }
}
