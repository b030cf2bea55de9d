/*
 * Implements a modal dialog panel that sits on a full-screen shadow, animates in and out according
 * to its style, and can cover its content with a spinning loading overlay. The constructor builds
 * the shadow, title label, loading overlay and close-button container in that order. show and hide
 * run the chosen animation and bracket it with the willShow/didShow and willHide/didHide hooks.
 * The close container's click listener asks DialogManager to hide the dialog. layout and
 * sizeChanged size and center the panel from screen-relative fractions that subclasses may
 * override.
 */
package com.jalbevio.commons.scene.dialogs;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.util.SizeUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.jalbevio.commons.scene.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.Util;

/**
 * Base class for dialogs.
 */
public abstract class Dialog extends BaseWidgetGroup {

  /**
   * Style values shared by a dialog; titleHeight, closeButtonSize and loadingSpinnerSize are
   * multiplied by the screen height, while closeButtonOffset is a fraction of the close
   * container's width.
   */
  public static class DialogStyle {
    public float titleHeight = 0.032f;
    public float messageHeight = 0.027f;
    public float closeButtonSize = 0.07f;
    public float closeButtonOffset = 0.07f;
    public float loadingSpinnerSize = 0.06f;

    public String background = "dialog-bg";
    public String animation = "scale";
    public float animationDuration = 0.35f;

    public Color titleColor = Color.WHITE;
    public Label.LabelStyle titleStyle = AppSkin.getInstance().get(Label.LabelStyle.class);

    public Label.LabelStyle messageStyle = AppSkin.getInstance().get(Label.LabelStyle.class);
    public Color messageColor = Color.WHITE;

    public String shadow = "dialog-shadow";
    public Color shadowColor = Color.WHITE;

    public Button.ButtonStyle leftButtonStyle;
    public Button.ButtonStyle rightButtonStyle;

    /**
     * Prefers the skin's named button styles and falls back to the skin's default ButtonStyle when
     * a named lookup yields null.
     */
    public DialogStyle() {
      leftButtonStyle = AppSkin.getInstance().get("white", Button.ButtonStyle.class);
      if (leftButtonStyle == null)
        leftButtonStyle = AppSkin.getInstance().get(Button.ButtonStyle.class);
      rightButtonStyle = AppSkin.getInstance().get("orange", Button.ButtonStyle.class);
      if (rightButtonStyle == null)
        rightButtonStyle = AppSkin.getInstance().get(Button.ButtonStyle.class);
    }

    /**
     * Copies field by field, so Color and LabelStyle objects are shared with the source style
     * rather than duplicated.
     */
    public DialogStyle(DialogStyle style) {
      background = style.background;

      titleHeight = style.titleHeight;
      messageHeight = style.messageHeight;
      closeButtonSize = style.closeButtonSize;
      closeButtonOffset = style.closeButtonOffset;
      loadingSpinnerSize = style.loadingSpinnerSize;
      animation = style.animation;
      animationDuration = style.animationDuration;

      titleColor = style.titleColor;
      titleStyle = style.titleStyle;

      messageStyle = style.messageStyle;
      messageColor = style.messageColor;

      shadow = style.shadow;
      shadowColor = style.shadowColor;

      leftButtonStyle = style.leftButtonStyle;
      rightButtonStyle = style.rightButtonStyle;
    }
  }

  protected Button closeButton;
  protected BaseWidgetGroup close;
  protected Label titleLabel;
  protected Table loading;

  /**
   * Full-screen backdrop drawn behind the panel; final because it is created once in the
   * constructor.
   */
  protected final Shadow shadow;

  protected DialogStyle style;
  private boolean shown;

  public Dialog() {
    this("default");
  }

  public Dialog(String style) {
    this(AppSkin.getInstance().get(style, DialogStyle.class));
  }

  public Dialog(DialogStyle style) {
    // The style must be stored before the Shadow is built, because the Shadow constructor reads
    // style.shadow and style.shadowColor.
    setStyle(style);

    shadow = new Shadow();
    addActor(shadow);

    if (style.background != null)
      setBackground(AppSkin.getInstance().getDrawable(style.background));

    setTransform(true);
    setVisible(false);
    // Starts hidden at scale 0 or alpha 0 so the matching animation in show() can grow or fade to
    // 1; "none" leaves both as they are, and show() sets them directly.
    switch (style.animation) {
    case "curve":
    case "scale":
      setScale(0);
      break;
    case "fade":
      setAlpha(0);
      break;
    }

    setupTitle();
    setupLoading();
    setupCloseButton();
  }

  protected boolean canHideByKey() {
    return true;
  }

  /**
   * Called after the dialog has been hidden.
   */
  protected void didHide() {
  }

  /**
   * Called after the dialog has been shown.
   */
  protected void didShow() {
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // The Shadow's own draw is empty, so it is painted only here, before super.draw, which keeps
    // it behind the panel and its children.
    if (shadow.getAlpha() > 0) {
      shadow.drawImmediate(batch, parentAlpha);
    }

    super.draw(batch, parentAlpha);
  }

  public void endLoading() {
    // Clearing first cancels a fade-in still running from startLoading, so the overlay cannot end
    // up half-visible.
    loading.clearActions();
    loading.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.visible(false)));
  }

  public float getDialogHeight() {
    return .5f;
  }

  public float getDialogWidth() {
    return SizeUtils.isLandscape() ? .5f : .9f;
  }

  public DialogStyle getStyle() {
    return style;
  }

  public abstract String getTitle();

  void hide() {
    shown = false;

    willHide();

    // Cancels any show animation still running, so didShow cannot fire after the dialog starts
    // hiding.
    clearActions();

    if (style.animation != null && !style.animation.equalsIgnoreCase("none"))
      hideShadow();

    // Input is blocked for the whole exit animation; show() re-enables it.
    setTouchable(Touchable.disabled);
    switch (style.animation) {
    case "fade":
      addAction(Actions.sequence(Actions.fadeOut(style.animationDuration, Interpolation.fade), Actions.visible(false), Actions.run(this::didHide)));
      break;
    case "curve":
      setOrigin(Align.center);
      addAction(Actions.parallel(
              Actions.relative(Actions.moveToAligned(.5f, .8f, Align.center, style.animationDuration, Interpolation.pow3In), getParent()),
              Actions.sequence(Actions.scaleTo(0f, 0f, style.animationDuration, Interpolation.pow4In), Actions.visible(false), Actions.run(this::didHide))));
      break;
    case "scale":
      setOrigin(Align.center);
      addAction(Actions.sequence(Actions.scaleTo(0f, 0f, style.animationDuration, Interpolation.swingIn), Actions.visible(false), Actions.run(this::didHide)));
      break;
    case "none":
    default:
      setVisible(false);
      setAlpha(0);
      setScale(0f);
      didHide();
      break;
    }
  }

  protected void hideShadow() {
    shadow.clearActions();
    shadow.addAction(Actions.fadeOut(0.2f));
  }

  protected boolean isCloseEnabled() {
    return true;
  }

  public boolean isShown() {
    return shown;
  }

  @Override
  public void layout() {
    super.layout();

    setSizeX(getDialogWidth(), getDialogHeight());
    setOrigin(Align.center);
    // The position is reset only when no action is running, so a curve animation in progress is
    // not snapped back to the center.
    if (!hasActions())
      setPositionX(.5f, .5f, Align.center);

    shadow.layout();

    loading.setSizeX(1f, 1f);

    // For example, on a 1920-pixel-high screen the title is 1920 × .032 = 61.44 tall, and its top
    // sits at the panel height minus 61.44 × 1.35 ≈ 82.9.
    titleLabel.setSizeX(.7f, Gdx.graphics.getHeight() * style.titleHeight);
    titleLabel.setPositionX(.5f, getHeight() - titleLabel.getHeight() * 1.35f, Align.top);

    // For example, with closeButtonSize .07 on a 1920-pixel screen the container is 168 wide, so
    // the offset is 168 × .07 ≈ 11.8 in from the top-right corner.
    float offset = close.getWidth() * style.closeButtonOffset;
    close.setPosition(getWidth() - offset, getHeight() - offset, Align.topRight);
    close.toFront();
  }

  @Override
  public void onLanguageChanged(Language currentLanguage) {
    super.onLanguageChanged(currentLanguage);
    titleLabel.setText(getTitle());
  }

  @Override
  public void reset() {
  }

  void onScreenResize(int width, int height) {
    // The shadow is laid out first so its stored width and height follow the new screen size
    // before the panel is resized.
    shadow.layout();
    layout();
  }

  public void setCloseButton(Button button) {
    // A null button throws here, before the old button is removed, so a failed call leaves the
    // current button in place.
    Util.requireNonNull(button);
    if (closeButton != null)
      closeButton.remove();
    closeButton = button;
    // The button's height is screen height × closeButtonSize, 1.25 times smaller than its
    // container, so the container's click area is larger than the visible button.
    closeButton.setSizeX(-1f, Gdx.graphics.getHeight() * style.closeButtonSize);

    close.addActor(button);
    closeButton.setPositionX(.5f, .5f, Align.center);
  }

  public void setStyle(DialogStyle style) {
    if (style == null)
      throw new IllegalArgumentException("style cannot be null.");
    this.style = style;
  }

  void show() {
    shown = true;

    // Brought to front so it is drawn above any sibling dialog.
    toFront();

    willShow();

    clearActions();

    if (style.animation != null && !style.animation.equalsIgnoreCase("none"))
      showShadow();

    setVisible(true);
    setTouchable(Touchable.enabled);

    switch (style.animation) {
    case "curve":
      setPositionX(.5f, .3f, Align.center);
      setOrigin(Align.center);
      addAction(Actions.parallel(
              Actions.relative(Actions.moveToAligned(.5f, .5f, Align.center, style.animationDuration, Interpolation.pow3Out), getParent()),
              Actions.sequence(Actions.scaleTo(1f, 1f, style.animationDuration, Interpolation.pow4Out), Actions.run(this::didShow))));
      break;
    case "scale":
      setOrigin(Align.center);
      addAction(Actions.sequence(Actions.scaleTo(1f, 1f, style.animationDuration, Interpolation.swingOut), Actions.run(this::didShow)));
      break;
    case "fade":
      addAction(Actions.sequence(Actions.fadeIn(style.animationDuration, Interpolation.fade), Actions.run(this::didShow)));
      break;
    case "none":
    default:
      setAlpha(1);
      setScale(1f);
      didShow();
      break;
    }
  }

  protected void showShadow() {
    shadow.clearActions();
    shadow.addAction(Actions.fadeIn(0.2f));
  }

  @Override
  protected void sizeChanged() {
    super.sizeChanged();
    setOrigin(Align.center);
    setPositionX(.5f, .5f, Align.center);
    shadow.layout();
    // loading is still null until setupLoading runs in the constructor, so size changes before
    // then skip it.
    if (loading != null)
      loading.setSizeX(-1f, -1f);
  }

  protected abstract void setup();

  public void startLoading() {
    // The overlay goes above the content, then the close container is raised again so it stays
    // clickable during loading.
    loading.toFront();
    loading.clearActions();
    loading.setVisible(true);
    loading.addAction(Actions.alpha(.7f, 0.1f));
    close.toFront();
  }

  protected void willHide() {
  }

  protected void willShow() {
    // Hides any leftover loading overlay and lays out with the current screen size before the
    // entry animation starts.
    endLoading();
    layout();
    if (close != null)
      close.setVisible(isCloseEnabled());
  }

  private void setupCloseButton() {
    close = new BaseWidgetGroup();
    // The square container is 1.25 times the button size; for example, a 1920-pixel-high screen
    // with size .07 gives 168 × 168.
    close.setSize(Gdx.graphics.getHeight() * style.closeButtonSize * 1.25f, Gdx.graphics.getHeight() * style.closeButtonSize * 1.25f);
    close.setVisible(isCloseEnabled());
    addActor(close);
    close.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        DialogManager.getInstance().hideDialog(Dialog.this);
      }
    });

    Button.ButtonStyle closeStyle = skin.get("close", Button.ButtonStyle.class);
    setCloseButton(closeStyle != null ? new Button(closeStyle) : new Button());
  }

  private void setupLoading() {
    loading = new Table();
    loading.setName("loading");
    // The overlay reuses the panel's background, which the constructor set before calling this
    // method.
    loading.setBackground(getBackground());
    // Alpha starts at 0, and startLoading fades it only to .7, so the dimmed content stays partly
    // visible.
    loading.setColor(.3f, .3f, .3f, 0);
    loading.setVisible(false);

    Image indefiniteProgress = new Image("dialog-loading");
    indefiniteProgress.setTouchable(Touchable.disabled);
    indefiniteProgress.setSizeX(-1f, Gdx.graphics.getHeight() * style.loadingSpinnerSize);
    indefiniteProgress.setOrigin(Align.center);
    indefiniteProgress.addAction(Actions.forever(Actions.rotateBy(-360f, 0.8f)));

    loading.add(indefiniteProgress).row();

    addActor(loading);
  }

  private void setupTitle() {
    titleLabel = new Label(null, Align.center, style.titleColor, style.titleStyle);
    addActor(titleLabel);
  }

  private class Shadow extends Image {

    private final int OFFSET = 30;

    private float width;
    private float height;

    public Shadow() {
      super(style.shadow);

      // The drawn area is the screen size plus OFFSET on each side; a 1080 × 1920 screen gives
      // 1140 × 1980, drawn from (-30, -30).
      this.width = Gdx.graphics.getWidth() + OFFSET * 2;
      this.height = Gdx.graphics.getHeight() + OFFSET * 2;

      Color c = style.shadowColor;
      setColor(c.r, c.g, c.b, 0);

      // The touchable bounds are set separately from the drawn area, to at least 1.5 times the
      // screen in each dimension, so they reach past the screen edges.
      setSizeX(Gdx.graphics.getWidth() * 1.5f, -1f);
      if (getHeight() < Gdx.graphics.getHeight() * 1.5f)
        setSizeX(-1f, Gdx.graphics.getHeight() * 1.5f);

      setPositionX(.5f, .5f, Align.center);

      // Swallows touches so nothing behind the dialog receives them
      setTouchable(Touchable.enabled);
      addListener(new ClickListener());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
    }

    public void drawImmediate(Batch batch, float parentAlpha) {
      Color c = style.shadowColor;
      // The final alpha multiplies the style alpha, the fade alpha and the parent alpha; for
      // example, 1 × .5 × 1 gives .5 halfway through the .2-second fade-in.
      batch.setColor(c.r, c.g, c.b, c.a * getAlpha() * parentAlpha);

      drawable.draw(batch, -OFFSET, -OFFSET, width, height);
    }

    @Override
    public void layout() {
      super.layout();

      // Recomputed here so onScreenResize can resize the drawn area after a rotation or window
      // change.
      this.width = Gdx.graphics.getWidth() + OFFSET * 2;
      this.height = Gdx.graphics.getHeight() + OFFSET * 2;

      setSizeX(Gdx.graphics.getWidth() * 1.5f, -1f);
      if (getHeight() < Gdx.graphics.getHeight() * 1.5f)
        setSizeX(-1f, Gdx.graphics.getHeight() * 1.5f);

      setPositionX(.5f, .5f, Align.center);
    }
  }

}
