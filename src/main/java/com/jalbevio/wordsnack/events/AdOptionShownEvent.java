/*
 * The ad options dialog was shown. Only the language is sent, and it is read when the event is
 * created.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;

public class AdOptionShownEvent {

    private final Language language = Events.getLanguageForEvents();
}
