/*
 * Shows short in-game messages as a faded, rounded banner near the middle of the screen. Each
 * show() sets the uppercase text, adds a click handler only when the message has an action, fades
 * the background and label in, keeps them for the given duration, fades them out, and then runs
 * the onHide callback.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.AppNotificationPopup;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

public class GameNotificationPopup extends BaseWidgetGroup implements AppNotificationPopup {

  private final Image background;
  private final Label label;

  public GameNotificationPopup() {
    // The popup starts untouchable so that it blocks nothing when no message has a click action.
    setTouchable(Touchable.disabled);

    background = new Image("rounded-rect");
    addActor(background);
    background.setColor(0, 0, 0, 0);

    label = new Label(Align.center, new Color(0xE8DFBFFF));
    addActor(label);
    label.setWrap(true);
    label.setAlpha(0);
  }

  @Override
  public void layout() {
    super.layout();
    setSizeX(0.75f, 0.055f);
    setPositionX(0.5f, 0.45f, Align.center);

    background.setSizeX(1, 1);

    label.setSizeX(0.7f, 0.75f);
    label.setLineHeight(0.55f);
    label.setPositionX(0.5f, 0.5f, Align.center);
  }

  @Override
  public void show(AppNotification.NotificationData data, Runnable onHide) {
    Locale locale = Locale.ENGLISH;
    // Turkish uses its own dotted and dotless i when changing case, so it gets its own locale;
    // every other language is uppercased with English rules.
    if(Localization.getInstance().getLanguage() == Language.TR)
      locale = new Locale("tr");

    label.setText(data.text.toUpperCase(locale));

    // Removing the old listeners stops an earlier message's click action from firing on the new
    // one.
    clearListeners();

    if(data.clickAction != null) {
      setTouchable(Touchable.enabled);
      addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          data.clickAction.run();
        }
      });
    }

    toFront();
    // After the fade-out the popup becomes untouchable again, and only then is onHide run, so a
    // clickable message stops taking taps once it is gone.
    background.addAction(Actions.sequence(Actions.alpha(0.85f, 0.2f), Actions.delay(data.duration), Actions.fadeOut(0.5f), Actions.addAction(
      Actions.touchable(Touchable.disabled), this), Actions.run(onHide)));

    // The label uses the same fade-in, hold and fade-out timings as the background, so the two
    // stay in step.
    label.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(data.duration), Actions.fadeOut(0.5f)));
  }

}
