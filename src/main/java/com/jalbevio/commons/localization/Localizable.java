package com.jalbevio.commons.localization;

/**
 * Implemented by everything that shows or stores language-dependent content; Localization calls
 * it for every registered object when the language changes.
 */
public interface Localizable {

    /**
     * The language passed in is the one now in use.
     */
    void onLanguageChanged(Language language);

}
