package com.gartelor.android.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher with empty methods, so a caller overrides only the ones it needs. Java, so Kotlin
 * callers may override with Editable or Editable?.
 */
public class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
