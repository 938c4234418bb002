/*
 * Single-method callback; implementers act once the check completes.
 */
package com.taltavik.riextensions;

/**
 * Told once the country check has finished and ExtensionManager.country holds its result.
 */
public interface CountryCheckListener {

    void onCountryChecked();
}
