/*
 * Receives the single outcome of a game request dialog.
 */
package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.JsonValue;

public interface FacebookGameRequestListener {
    void onCancel();

    void onError();

    void onSuccess(JsonValue data);
}
