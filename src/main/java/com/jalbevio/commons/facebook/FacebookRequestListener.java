/*
 * Callback contract for a Facebook request: exactly one outcome method per result.
 */
package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.JsonValue;

public interface FacebookRequestListener {
  void onSuccess(JsonValue response);

  void onError();

  void onCancel();
}
