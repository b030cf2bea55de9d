package com.jalbevio.commons.facebook;

import com.badlogic.gdx.utils.u;

public interface FacebookRequestListener {
  /**
   * The response may be null for calls that finish without a server reply.
   */
  void onSuccess(u response);

  void onError();

  void onCancel();
}
