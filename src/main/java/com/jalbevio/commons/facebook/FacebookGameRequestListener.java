package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.u;

public interface FacebookGameRequestListener {
    void onCancel();

    void onError();

    /**
     * On success the data holds "request" and a "to" array of recipient ids.
     */
    void onSuccess(u data);
}
