/*
 * Adds no behavior to PlatformEventTracker; EventManager registers it as one of its trackers.
 */
package com.jalbevio.commons.events;

import org.robovm.pods.analytics.PlatformEventTracker;

public class AttributionEventTracker extends PlatformEventTracker {

}
