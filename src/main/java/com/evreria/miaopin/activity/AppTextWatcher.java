/*
 * Gives TextWatcher's three callbacks empty bodies, so a listener class extends this and overrides
 * only the one callback it reacts to.
 */
package com.evreria.miaopin.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher with empty bodies, so a subclass overrides only the callback it needs.
 */
public abstract class AppTextWatcher implements TextWatcher {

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
