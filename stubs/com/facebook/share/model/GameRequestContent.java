/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-common), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What a game request sends: to whom, with which message and data. */
public final class GameRequestContent {
    private final ActionType actionType;
    private final String data;
    private final Filters filters;
    private final String message;
    private final String objectId;
    private final List<String> recipients;
    private final List<String> suggestions;
    private final String title;

    private GameRequestContent(Builder builder) {
        this.actionType = builder.actionType;
        this.data = builder.data;
        this.filters = builder.filters;
        this.message = builder.message;
        this.objectId = builder.objectId;
        this.recipients = builder.recipients != null ? Collections.unmodifiableList(new ArrayList<>(builder.recipients)) : null;
        this.suggestions = builder.suggestions != null ? Collections.unmodifiableList(new ArrayList<>(builder.suggestions)) : null;
        this.title = builder.title;
    }

    /**
     * Only the recipients can be read back from this stub, which the game request dialog uses; the
     * SDK's GameRequestContent also has getters for the message, data, title, action type,
     * filters, object id and suggestions.
     */
    public List<String> getRecipients() {
        return recipients;
    }

    public enum ActionType {
        SEND,
        ASKFOR,
        TURN,
        INVITE
    }

    public enum Filters {
        APP_USERS,
        APP_NON_USERS,
        EVERYBODY
    }

    public static class Builder {
        private ActionType actionType;
        private String data;
        private Filters filters;
        private String message;
        private String objectId;
        private List<String> recipients;
        private ArrayList<String> suggestions;
        private String title;

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setSuggestions(ArrayList<String> suggestions) {
            this.suggestions = suggestions;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
