/*
 * A like of the Facebook fan page, sent with only the language read at creation.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.localization.Language;

public class LikeFacebookFanpageEvent {

    private final Language language = Events.getLanguageForEvents();
}
