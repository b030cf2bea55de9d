/*
 * Holds the parameters of a game request dialog (action type, filter, message, title, data, object
 * id, recipients and suggestions) together with the listener for its outcome. Fields are set only
 * through the nested Builder. Its setters write straight into the one instance that build()
 * returns, so a setter called after build(), or a second build(), affects the same object. Data
 * can be given as text, or written as a JSON string by a JsonContentWriter callback.
 */
package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

public class FacebookGameRequest {
    /**
     * None means no action type is set; the Android service maps the other values by position,
     * ordinal minus one, onto the SDK action types.
     */
    public enum ActionType {
        None,
        Send,
        AskFor,
        Turn
    }

    /**
     * None means no filter is set; the other values map onto the SDK filters by ordinal minus one.
     */
    public enum Filter {
        None,
        AppUsers,
        AppNonUsers,
    }

    private ActionType actionType = ActionType.None;

    public ActionType getActionType() {
        return actionType;
    }

    private String data;

    public String getData() {
        return data;
    }

    private Filter filter = Filter.None;

    public Filter getFilter() {
        return filter;
    }

    private FacebookGameRequestListener listener;

    public FacebookGameRequestListener getListener() {
        return listener;
    }

    private String message;

    public String getMessage() {
        return message;
    }

    private String objectID;

    public String getObjectID() {
        return objectID;
    }

    private List<String> recipients;

    public List<String> getRecipients() {
        return recipients;
    }

    private List<String> suggestions;

    public List<String> getSuggestions() {
        return suggestions;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public static class Builder {
        public interface JsonContentWriter {
            void write(JsonWriter jsonWriter) throws IOException;
        }

        private final FacebookGameRequest content = new FacebookGameRequest();

        /**
         * On IOException the trace is printed and whatever text was written before the failure is
         * returned.
         */
        private String jsonWriterToString(JsonContentWriter contentWriter) {
            final StringWriter stringWriter = new StringWriter();
            final JsonWriter jsonWriter = new JsonWriter(stringWriter);
            try {
                contentWriter.write(jsonWriter);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(jsonWriter);
            }
            return stringWriter.toString();
        }

        public Builder actionType(ActionType actionType) {
            content.actionType = actionType;
            return this;
        }

        public FacebookGameRequest build() {
            return content;
        }

        public Builder data(String data) {
            content.data = data;
            return this;
        }

        public Builder filter(Filter filter) {
            content.filter = filter;
            return this;
        }

        public Builder listener(FacebookGameRequestListener listener) {
            content.listener = listener;
            return this;
        }

        public Builder message(String message) {
            content.message = message;
            return this;
        }

        public Builder objectID(String objectID) {
            content.objectID = objectID;
            return this;
        }

        public Builder recipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public Builder suggestions(List<String> suggestions) {
            content.suggestions = suggestions;
            return this;
        }

        public Builder title(String title) {
            content.title = title;
            return this;
        }

        /**
         * The callback receives a fresh JsonWriter, and the text it writes becomes the data
         * string.
         */
        public Builder data(JsonContentWriter contentWriter) {
            content.data = jsonWriterToString(contentWriter);
            return this;
        }

        public Builder recipients(String... recipients) {
            // Arrays.asList gives a fixed-size list backed by the varargs array. An empty call
            // leaves the recipients unset when the Android service builds the SDK content.
            content.recipients = Arrays.asList(recipients);
            return this;
        }

        public Builder suggestions(String... suggestions) {
            content.suggestions = Arrays.asList(suggestions);
            return this;
        }
    }
}
