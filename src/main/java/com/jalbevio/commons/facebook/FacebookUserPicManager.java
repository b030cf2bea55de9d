/*
 * Resolves a Facebook user's profile picture into a drawable, trying an in-memory cache, then a
 * saved file, then a download. requestUserPic returns a cached drawable keyed by Facebook id,
 * otherwise loads the stored file (external storage first, then local) into a linear-filtered
 * texture, caches it and hands it to the callback. When no file exists, the lazily built
 * UserPicService fetches the picture over Retrofit, streams it to disk on a new thread, then posts
 * back through ThreadUtils.postRunnable to load, cache and deliver it.
 */
package com.jalbevio.commons.facebook;

import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.Service;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.robovm.pods.Callback2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public final class FacebookUserPicManager {

  /**
   * Directory prefix for saved pictures; id "42" is stored as ".fb/fb42.jpg".
   */
  private static final String FACEBOOK_USERPIC_STORAGE_PATH = ".fb";

  /**
   * A cached id is answered without touching disk or network; entries are not removed in this
   * class.
   */
  private final ObjectMap<String, Drawable> userPics = new ObjectMap<>();

  private UserPicService service;

  /**
   * Built on first use so the HTTP client exists only once a download is actually needed.
   */
  private UserPicService service() {
    if (service == null) {
      service = new UserPicService();
    }
    return service;
  }

  /**
   * The callback gets a drawable with a null error on success, or null plus the cause on failure;
   * the callback itself must not be null.
   */
  public void requestUserPic(final String facebookId, final Callback2<Drawable, Throwable> callback) {
    // A null id is reported as (null, null), so callers must handle a null drawable without an
    // error.
    if (facebookId == null) {
      Debug.err(FacebookManager.TAG, "Need to provide a valid facebookId!");
      callback.invoke(null, null);
      return;
    }
    if (userPics.containsKey(facebookId)) {
      callback.invoke(userPics.get(facebookId), null);
    } else {
      String fileName = String.format("%s/fb%s.jpg", FACEBOOK_USERPIC_STORAGE_PATH, facebookId);
      FileHandle userPic = null;
      // External storage is checked first; local storage is used when external is unavailable or
      // holds no such file.
      if (Gdx.files.isExternalStorageAvailable()) {
        userPic = Gdx.files.external(fileName);
      }
      if (userPic == null || !userPic.exists()) {
        userPic = Gdx.files.local(fileName);
      }

      if (userPic.exists()) {
        try {
          // A corrupt or non-image file makes Texture throw; the error goes to the callback and
          // nothing is cached.
          Texture texture = new Texture(userPic);
          texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
          TextureRegionDrawable userPicDrawable = new TextureRegionDrawable(new TextureRegion(texture));
          userPics.put(facebookId, userPicDrawable);
          callback.invoke(userPicDrawable, null);
        } catch (Exception e) {
          Debug.err(FacebookManager.TAG, "User picture request failed: %s", e);
          callback.invoke(null, e);
        }
      } else {
        // No saved file, so the picture is downloaded and written to disk before loading.
        service().downloadPicture(facebookId, callback);
      }
    }
  }

  /**
   * Non-static inner class so the download path can fill the outer userPics cache.
   */
  private class UserPicService extends Service<UserPicAPI> {
    private static final String BASE_URL = "https://graph.facebook.com/";

    public UserPicService() {
      // Configures the inherited builder for the Graph host with logging off and builds the
      // UserPicAPI it calls through api.
      getServiceBuilder().baseUrl(BASE_URL).disableLogging().build(UserPicAPI.class);
    }

    public void downloadPicture(final String facebookId, final Callback2<Drawable, Throwable> callback) {
      api.downloadPicture(facebookId).enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          // Only a successful response with a body is written to disk; anything else becomes a
          // ServerError carrying the HTTP code.
          if (response.isSuccessful() && response.body() != null) {
            // Write the picture file on a background thread, load the texture on the main thread.
            new Thread(() -> {
              OutputStream os = null;
              InputStream is = null;
              try {
                String fileName = String.format("%s/fb%s.jpg", FACEBOOK_USERPIC_STORAGE_PATH, facebookId);
                FileHandle userPic = null;
                // Same storage choice as the lookup in requestUserPic, so the next request finds
                // this file.
                if (Gdx.files.isExternalStorageAvailable()) {
                  userPic = Gdx.files.external(fileName);
                } else {
                  userPic = Gdx.files.local(fileName);
                }

                // Overwrites any earlier file for this id instead of appending to it.
                boolean append = false;
                os = new BufferedOutputStream(userPic.write(append));
                is = new BufferedInputStream(response.body().byteStream());
                byte[] buffer = new byte[16384];
                int readBytes = 0;
                // Copies in 16 KB chunks until read reports end of stream.
                while ((readBytes = is.read(buffer)) > 0) {
                  os.write(buffer, 0, readBytes);
                }
                os.flush();
                os.close();
                is.close();

                final FileHandle file = userPic;
                ThreadUtils.postRunnable(() -> {
                  // Another request for the same id may have finished while this download ran;
                  // reusing its drawable avoids a second texture.
                  if (userPics.containsKey(facebookId)) {
                    callback.invoke(userPics.get(facebookId), null);
                  } else {
                    if (file.exists()) {
                      try {
                        Texture texture = new Texture(file);
                        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        TextureRegionDrawable userPicDrawable = new TextureRegionDrawable(new TextureRegion(texture));
                        userPics.put(facebookId, userPicDrawable);
                        callback.invoke(userPicDrawable, null);
                      } catch (Exception e) {
                        Debug.err(FacebookManager.TAG, "User picture request failed: %s", e);
                        callback.invoke(null, e);
                      }
                    } else {
                      Debug.err(FacebookManager.TAG, "User picture request failed: picture file not found!");
                      callback.invoke(null, null);
                    }
                  }
                });
              } catch (Throwable t) {
                // Any download or write failure ends here and is delivered to the callback through
                // the posted runnable.
                t.printStackTrace();
                // A failed download or write still closes both streams.
                StreamUtils.closeQuietly(os);
                StreamUtils.closeQuietly(is);
                ThreadUtils.postRunnable(() -> {
                  callback.invoke(null, t);
                });
              }
            }).start();
          } else {
            // A 404, for example, yields "Download failed with code: 404" followed by the error
            // body text if readable.
            String err = "Download failed with code: " + response.code();
            if (response.errorBody() != null) {
              try {
                // Reading the error body can itself fail; the message then keeps only the code.
                err += " " + response.errorBody().string();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
            callback.invoke(null, new ServerError(err));
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          // No HTTP response at all, such as a network failure; the cause goes straight to the
          // callback.
          t.printStackTrace();
          callback.invoke(null, t);
        }
      });
    }
  }

  private interface UserPicAPI {
    /**
     * Streaming lets the body be copied piece by piece instead of buffered whole; the path asks
     * for a 150x150 picture.
     */
    @Streaming
    @GET("{id}/picture?width=150&height=150")
    public Call<ResponseBody> downloadPicture(@Path("id") String id);
  }
}
