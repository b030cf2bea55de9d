package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

/**
 * A {@link Button} containing a {@link Label}.
 */
public class TextButton extends Button {
	private final Label label;

	/**
	 * Creates a {@link TextButton} with an empty string, and a default style.
	 */
	public TextButton() {
		this("", AppSkin.getInstance().get(TextButtonStyle.class));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Font colour is chosen by a fixed priority: disabled, pressed, checked (with checked
		// over), over, then the default; each state counts only when its colour is set.
		if (style instanceof TextButtonStyle) {
			Color fontColor = null;

			TextButtonStyle fStyle = (TextButtonStyle) style;
			if (isDisabled() && fStyle.disabledFontColor != null)
				fontColor = fStyle.disabledFontColor;
			else if (isPressed() && fStyle.downFontColor != null)
				fontColor = fStyle.downFontColor;
			else if (isChecked && fStyle.checkedFontColor != null) {
				if (isOver() && fStyle.checkedOverFontColor != null)
					fontColor = fStyle.checkedOverFontColor;
				else
					fontColor = fStyle.checkedFontColor;
			} else if (isOver() && fStyle.overFontColor != null)
				fontColor = fStyle.overFontColor;
			else
				fontColor = fStyle.fontColor;

			// Without a colour for the state, the label falls back to a fixed library colour, so a
			// previous state's colour never lingers.
			if (fontColor != null)
				label.setColor(fontColor);
			else
				label.setColor(Color.WHITE);
		}
		super.draw(batch, parentAlpha);
	}

	/**
	 * Gets the {@link Label} of the {@link TextButton}.
	 */
	public Label getLabel() {
		return label;
	}

	/**
	 * Gets the text of the label.
	 */
	public CharSequence getText() {
		return label.getText();
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		// The label is null while the Button super constructor runs, which may call setSize before
		// this constructor assigns it.
		if (label != null && style instanceof TextButtonStyle) {
			TextButtonStyle style = (TextButtonStyle) this.style;
			// The label is sized from the style fractions; with the defaults 0.9 and 0.5 that is
			// 90 percent of the width and half the height.
			label.setSizeX(style.fontWidth, style.fontHeight);
		}
	}

	@Override
	public void setStyle(ButtonStyle style) {
		super.setStyle(style);
		// The label style follows only a TextButtonStyle, and only once the label exists.
		if (style instanceof TextButtonStyle && this.label != null)
			this.label.setStyle(((TextButtonStyle) style).labelStyle);
	}

	/**
	 * Sets the text of the label.
	 */
	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * Creates a {@link TextButton} with the given text and a default style.
	 */
	public TextButton(String text) {
		this(text, AppSkin.getInstance().get(TextButtonStyle.class));
	}

	/**
	 * Creates a {@link TextButton} with the given text and a style named
	 * {@code styleName}.
	 */
	public TextButton(String text, String styleName) {
		this(text, AppSkin.getInstance().get(styleName, TextButtonStyle.class));
	}

	/**
	 * Creates a {@link TextButton} with the given text and style.
	 */
	public TextButton(String text, ButtonStyle style) {
		super(style);

		// A plain ButtonStyle gives the label its default style and leaves the font colours unused
		// in draw.
		if (style instanceof TextButtonStyle) {
			TextButtonStyle textStyle = (TextButtonStyle) style;
			this.label = new Label(text, textStyle.labelStyle);
		} else
			this.label = new Label(text);

		this.label.setAlignment(Align.center);
		setChild(this.label);
		// Sizing after setChild makes the preferred size include the label and applies the
		// relative label size.
		setSize(getPrefWidth(), getPrefHeight());
	}

	/**
	 * Represents the style used to define how a {@link TextButton} is rendered.
	 */
	public static class TextButtonStyle extends ButtonStyle {
		/**
		 * The {@link Label.LabelStyle} to use.
		 */
		public Label.LabelStyle labelStyle = AppSkin.getInstance().get(Label.LabelStyle.class);

		/**
		 * The default color applied to the {@link Label}.
		 */
		public Color fontColor;

		/**
		 * The color applied to the {@link Label} if the pressed state of the
		 * parent {@link Button} is enabled.
		 */
		public Color downFontColor;

		/**
		 * The color applied to the {@link Label} if the over state of the
		 * parent {@link Button} is enabled.
		 */
		public Color overFontColor;

		/**
		 * The color applied to the {@link Label} if the checked state of the
		 * parent {@link Button} is enabled.
		 */
		public Color checkedFontColor;

		/**
		 * The color applied to the {@link Label} if the checkOver state of the
		 * parent {@link Button} is enabled.
		 */
		public Color checkedOverFontColor;

		/**
		 * The color applied to the {@link Label} if the disabled state of the
		 * parent {@link Button} is enabled.
		 */
		public Color disabledFontColor;

		/**
		 * The relative width of the {@link Label} within the
		 * {@link TextButton}.
		 */
		public float fontWidth = 0.9f;

		/**
		 * The relative height of the {@link Label} within the
		 * {@link TextButton}.
		 */
		public float fontHeight = 0.5f;

		/**
		 * Creates a new {@code TextButtonStyle} using the default label style
		 * of the {@link AppSkin}.
		 */
		public TextButtonStyle() {
		}

		/**
		 * Creates a new {@code TextButtonStyle} with the give parameters.
		 * 
		 * @param up
		 *            The drawable of the {@link Button} when it is up.
		 * @param down
		 *            The drawable of the {@link Button} when it is pressed.
		 * @param checked
		 *            The drawable of the {@link Button} when it is checked.
		 * @param font
		 *            The name of the font stored in the {@link AppSkin}.
		 */
		public TextButtonStyle(Drawable up, Drawable down, Drawable checked, String font) {
			super(up, down, checked);
			labelStyle = new Label.LabelStyle(font, Color.WHITE);
		}

		/**
		 * Creates a new {@code TextButtonStyle} with the given style.
		 * 
		 * @param style
		 *            The style that will be duplicated.
		 */
		public TextButtonStyle(ButtonStyle style) {
			super(style);
		}

		/**
		 * Creates a new {@code TextButtonStyle} as a duplicate of the
		 * {@link TextButtonStyle} given.
		 * 
		 * @param style
		 *            The {@link TextButtonStyle} to be duplicated.
		 */
		public TextButtonStyle(TextButtonStyle style) {
			// Label style and colours are copied, so changing the copy leaves the source
			// unchanged; the ButtonStyle constructor keeps these fields at their defaults.
			super(style);
			if (style.labelStyle != null)
				labelStyle = new Label.LabelStyle(style.labelStyle);
			if (style.fontColor != null)
				fontColor = new Color(style.fontColor);

			if (style.downFontColor != null)
				downFontColor = new Color(style.downFontColor);

			if (style.overFontColor != null)
				overFontColor = new Color(style.overFontColor);

			if (style.checkedFontColor != null)
				checkedFontColor = new Color(style.checkedFontColor);

			if (style.checkedOverFontColor != null)
				checkedOverFontColor = new Color(style.checkedOverFontColor);

			if (style.disabledFontColor != null)
				disabledFontColor = new Color(style.disabledFontColor);

			fontWidth = style.fontWidth;
			fontHeight = style.fontHeight;
		}
	}

}
