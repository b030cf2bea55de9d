/*
 * Base for event trackers. Subclasses implement the three-argument trackEvent, and the other
 * overloads funnel into it: one with no parameters, and one that reads an object's fields by
 * reflection into parameter maps. with combines several trackers into a MergedEventTracker.
 */
package org.robovm.pods.analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public abstract class EventTracker implements EventTracking {

    public static EventTracker with(EventTracker... eventTrackers) {
        return new MergedEventTracker(eventTrackers);
    }

    public void trackEvent(String eventName) {
        trackEvent(eventName, null, null);
    }

    /**
     * Parses data and calls {@link EventTracker#trackEvent(String, Map, Map)}.
     * Values of transient fields are passed as transient parameters.
     *
     * @param data Any object, should follow a POJO structure, that will be assigned as parameters to the event
     * @see EventParameterName
     */
    public void trackEvent(String eventName, Object data) {

        if (data != null) {

            Map<String, Object> parameters = new HashMap<String, Object>();
            Map<String, Object> transientParameters = null;

            try {
                // Only fields declared on the runtime class itself are read, not inherited ones.
                // Their order is unspecified, so if two fields map to the same name, the one
                // visited later wins.
                for (Field f : data.getClass().getDeclaredFields()) {

                    f.setAccessible(true);

                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }

                    String fieldName = f.getName();

                    EventParameterName fieldProperty = f.getAnnotation(EventParameterName.class);

                    if (fieldProperty != null)
                        fieldName = fieldProperty.value();

                    Object fieldValue = f.get(data);

                    // Anything that is not a String, Number or Boolean is sent as its
                    // String.valueOf text, so a null field becomes the text null.
                    if (!(fieldValue instanceof String) && !(fieldValue instanceof Number) && !(fieldValue instanceof Boolean)) {
                        fieldValue = String.valueOf(fieldValue);
                    }

                    if (!Modifier.isTransient(f.getModifiers())) {
                        parameters.put(fieldName, fieldValue);
                    } else {
                        if (transientParameters == null) {
                            transientParameters = new HashMap<String, Object>();
                        }
                        // Transient values are stored raw, without the conversion above, and the
                        // map stays null when the class has no transient fields.
                        transientParameters.put(fieldName, f.get(data));
                    }
                }
            } catch (IllegalAccessException ex) {
                // The failure is printed and the event is still sent with whatever fields were
                // read before it.
                ex.printStackTrace();
            }

            trackEvent(eventName, parameters, transientParameters);
        } else {
            trackEvent(eventName, null, null);
        }
    }

    @Override
    public abstract void trackEvent(String eventName, Map<String, ?> parameters, Map<String, ?> transientParameters);

}
