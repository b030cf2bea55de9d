/*
 * A scene2d text widget that lays out a character buffer through a BitmapFontCache and can draw a
 * skin background, a drop shadow, a hidden character range and an underline or strikethrough.
 * setSize, setWidth and setHeight record a target box in lineWidth and lineHeight, then call
 * resize(). resize() measures the text at scale 1 and derives one uniform font scale that fits it
 * into that box. layout() applies that scale and any line-height override to the font, fills the
 * cache, then puts the font's own values back. When a LabelDrawLayer is attached, draw() only
 * stores the parent alpha, and the layer later calls drawFromLayer(). Fonts, colors and styles are
 * resolved by name through AppSkin.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.StringBuilder;

import java.lang.reflect.Field;

public class Label extends BaseWidget implements Localizable {

	/**
	 * Static scratch color shared by every label; each draw pass overwrites it, so nothing stored
	 * in it lasts past one call.
	 */
	private static final Color tempColor = new Color();
	/**
	 * Static sprite shared by all labels, loaded lazily from the skin region "fill" by underline()
	 * or strikethrough().
	 */
	private static Sprite stroke;
	private final GlyphLayout layout = new GlyphLayout();
	private final Vector2 prefSize = new Vector2();
	private BitmapFont font;
	private LabelStyle style;
	private LabelDrawLayer drawLayer;
	/**
	 * getText() returns this buffer itself, so edits made through it skip resize() and
	 * invalidation.
	 */
	private final StringBuilder text = new StringBuilder();
	private BitmapFontCache cache;
	private int labelAlign = Align.left;
	private int lineAlign = Align.left;
	private boolean wrap, ellipsis;
	/**
	 * Set by invalidate() and cleared by computePrefSize(); the getters re-measure only while it
	 * is true.
	 */
	private boolean prefSizeInvalid = true;
	/**
	 * Last wrapped preferred height seen by layout(), used to invalidate the hierarchy only when
	 * that height really changes.
	 */
	private float lastPrefHeight;
	/**
	 * Scales applied to the font only while measuring or laying out; 1 leaves the font's own
	 * scale.
	 */
	private float fontScaleX = 1f, fontScaleY = 1f;
	/**
	 * fontLineHeight overrides the font's line height during layout when above 0; lineWidth and
	 * lineHeight are the box that resize() fits the text into.
	 */
	private float fontLineHeight, lineWidth, lineHeight;
	private LabelShadowStyle shadowStyle;
	/**
	 * Character range [start, end) drawn with Color.CLEAR; -1 in either bound turns it off.
	 */
	private int invisibleStart = -1, invisibleEnd = -1;
	private boolean underline, strikethrough;
	/**
	 * Parent alpha saved by draw() when a layer is attached, and multiplied in by drawFromLayer().
	 */
	protected float layerParentAlpha = 1f;

	public Label() {
		this("");
	}

	public Label(CharSequence text, String fontName, Color color) {
		this(text, new LabelStyle(fontName, color));
	}

	public Label(CharSequence text, String fontName, String colorName) {
		this(text, new LabelStyle(fontName, AppSkin.getInstance().getColor(colorName)));
	}

	public Label(CharSequence text, LabelStyle style) {
		if (text != null) this.text.append(text);

		// The style must be set before setSize, because setSize calls resize(), which needs the
		// cache and font that setStyle creates.
		setStyle(style);
		setSize(getPrefWidth(), getPrefHeight());
		// Labels ignore input by default.
		setTouchable(Touchable.disabled);
	}

	public Label(CharSequence text, String skinName) {
		this(text, AppSkin.getInstance().get(skinName, LabelStyle.class));
	}

	public Label(CharSequence text, int align, String skinName) {
		this(text, AppSkin.getInstance().get(skinName, LabelStyle.class));
		setAlignment(align);
	}

	public Label(CharSequence text, int align, Color color, LabelStyle style) {
		this(text, style);
		setAlignment(align);
		setColor(color);
	}

	public Label(int align, Color color) {
		this("", align, color);
	}

	public Label(int align, String skinName) {
		this("", AppSkin.getInstance().get(skinName, LabelStyle.class));
		setAlignment(align);
	}

	public Label(CharSequence text, int align, Color color, String skinName) {
		this(text, AppSkin.getInstance().get(skinName, LabelStyle.class));
		setAlignment(align);
		setColor(color);
	}

	public Label(CharSequence text, int align, Color color) {
		this(text, AppSkin.getInstance().get(LabelStyle.class));
		setAlignment(align);
		setColor(color);
	}

	public Label(int align) {
		this("", align);
	}

	public Label(CharSequence text, int align) {
		this(text, AppSkin.getInstance().get(LabelStyle.class));
		setAlignment(align);
	}

	public Label(CharSequence text, Color color) {
		this(text, AppSkin.getInstance().get(LabelStyle.class));
		setColor(color);
	}

	public Label(CharSequence text) {
		this(text, AppSkin.getInstance().get(LabelStyle.class));
	}

	private void cacheSetColors(Color color, int start, int end) {
		cacheSetColors(color.toFloatBits(), start, end);
	}

	/**
	 * Gives the packed color to every glyph in [start, end). On a single page, start=2 and end=4
	 * write indices 42, 47 and so on up to 77: four vertices for each of two glyphs.
	 */
	private void cacheSetColors(float color, int start, int end) {
		int pages = font.getRegions().size;
		// Each glyph takes 20 vertex floats; the packed color sits at offset 2 of every 5.
		if (pages == 1) {
			float[] vertices = cache.getVertices(0);
			// Clamping to the array length keeps an end beyond the laid-out glyph count inside the
			// vertex array.
			int max = Math.min(end * 20, vertices.length);
			for (int v = start * 20 + 2; v < max; v += 5)
				vertices[v] = color;
			return;
		}
		IntArray[] glyphIndices = new IntArray[0];
		try {
			// Reads the private field "pageGlyphIndices" of BitmapFontCache by reflection, so a rename of that field stops this
			// lookup.
			Field pageGlyphIndices = BitmapFontCache.class.getDeclaredField("pageGlyphIndices");
			pageGlyphIndices.setAccessible(true);
			glyphIndices = (IntArray[]) pageGlyphIndices.get(cache);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
		// With several pages, each page's index list maps a page-local glyph slot to its character
		// index; the scan of a page stops at its first index at or past end.
		for (int page = 0; page < pages; page++) {
			float[] vertices = cache.getVertices(page);
			IntArray indices = glyphIndices[page];
			int count = indices.size;
			for (int glyph = 0; glyph < count; glyph++) {
				int index = indices.items[glyph];
				if (index >= end) break;
				if (index >= start) {
					// Steps through the four vertices of one glyph, writing the color float of
					// each.
					for (int v = 0; v < 20; v += 5)
						vertices[glyph * 20 + 2 + v] = color;
				}
			}
		}
	}

	/**
	 * Derives one uniform scale for the current box. Every [...] segment is stripped before
	 * newlines are counted, so "a\nb" counts 2 lines. Without wrap, lineWidth 200 against a
	 * measured width of 400 gives 0.5; lineHeight 60 over 2 lines against a height of 100 gives
	 * 1.2; the smaller value, 0.5, is returned. Results above 1 enlarge the text.
	 */
	private float computeFontScale() {
		float fontScale = 1f;
		String newText = text.toString().replaceAll("\\[[^]]*]", "");
		fontScaleX = 1f;
		fontScaleY = 1f;
		// Scales were just reset to 1, so prefSize holds the unscaled text size.
		scaleAndComputePrefSize();
		Vector2 size = prefSize;
		float width = size.x;
		float height = size.y;
		boolean multiLine = wrap && !ellipsis;
		// The wrap path needs a positive size; otherwise the single-line ratio below is used.
		if (multiLine && getWidth() > 0 && getHeight() > 0) {
			BitmapFont font = cache.getFont();
			float originalHeight = font.getCapHeight() + font.getAscent();
			// Starts from the ratio of the box height to the font's cap height plus ascent, then
			// wrapScale shrinks it until the wrapped text fits.
			float scaleHeight = lineHeight / originalHeight;
			fontScale = wrapScale(scaleHeight);
		} else {
			int lines = newText.length() - newText.replace("\n", "").length() + 1;
			float scaleWidth = lineWidth / width;
			float scaleHeight = (lineHeight * lines) / height;
			fontScale = Math.min(scaleWidth, scaleHeight);
		}
		return fontScale;
	}

	/**
	 * Measures text with the font at whatever scale it currently holds; wrapped text is measured
	 * against the label width less the background's left and right insets.
	 */
	private void computePrefSize() {
		try {
			// Cleared before measuring, so a measuring error leaves the previous prefSize marked
			// as valid.
			prefSizeInvalid = false;
			if (wrap && !ellipsis) {
				float maxWidth = getWidth();
				Drawable background = style.background;
				if (background != null) maxWidth = maxWidth - (background.getLeftWidth() + style.background.getRightWidth());
				layout.setText(cache.getFont(), text, Color.WHITE, maxWidth, Align.left, true);
			} else {
				layout.setText(cache.getFont(), text);
			}
			prefSize.set(layout.width, layout.height);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Puts this label's scale on the font for one measurement and then restores the scale the font
	 * had before, so the font object is left as it was found.
	 */
	private void scaleAndComputePrefSize() {
		BitmapFont font = cache.getFont();
		float oldScaleX = font.getScaleX();
		float oldScaleY = font.getScaleY();
		if (fontScaleX != 1f || fontScaleY != 1f) {
			// A NaN scale is never written to the font.
			if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY))
				font.getData().setScale(this.fontScaleX, fontScaleY);
		}
		computePrefSize();
		if ((wrap && !ellipsis) || fontScaleX != 1f || fontScaleY != 1f) {
			if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY))
				font.getData().setScale(oldScaleX, oldScaleY);
		}
	}

	/**
	 * Shrinks the scale by 10% and re-measures until the wrapped height is no taller than the
	 * label. For example, a height of 130 against 100 tries 0.9, then 0.81, and so on. Each round
	 * stores the trial scale in fontScaleX and fontScaleY.
	 */
	private float wrapScale(float fontScale) {
		Vector2 size = prefSize;
		if (size.y > getHeight()) {
			fontScale = fontScale * 0.9f;
			fontScaleX = fontScale;
			fontScaleY = fontScale;
			scaleAndComputePrefSize();
			return wrapScale(fontScale);
		}
		return fontScale;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (drawLayer == null) {
			validate();

			if (style.background != null) {
				// The background is tinted by the actor color and parent alpha only, not by
				// style.fontColor.
				Color color = tempColor.set(getColor());
				color.a *= parentAlpha;
				batch.setColor(color.r, color.g, color.b, color.a);
				style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
			}

			if (shadowStyle != null) {
				Color color = tempColor.set(shadowStyle.color);
				color.a = color.a * parentAlpha * getAlpha();
				float offsetX = shadowStyle.offsetX, offsetY = shadowStyle.offsetY;
				// Offsets below 1 in magnitude are fractions of font.getCapHeight() × fontScaleY, not
				// absolute values; e.g. 0.1 with a product of 40 gives 4.
				if (Math.abs(offsetX) < 1f) offsetX *= font.getCapHeight() * fontScaleY;
				if (Math.abs(offsetY) < 1f) offsetY *= font.getCapHeight() * fontScaleY;
				// The invisible range applies only when both bounds are 0 or more; it is recolored
				// with Color.CLEAR after the whole cache is colored.
				if (invisibleStart >= 0 && invisibleEnd >= 0) {
					cache.setColors(color);
					cacheSetColors(Color.CLEAR, invisibleStart, invisibleEnd);
				} else cache.tint(color);
				// The shadow and the text share one cache; it is moved by the offset here and
				// moved back to the label position for the main pass below.
				cache.setPosition(getX() + offsetX, getY() + offsetY);
				cache.draw(batch);
			}
			Color color = tempColor.set(getColor());
			color.a *= parentAlpha;
			// Text color is the actor color times style.fontColor, with alpha already reduced by
			// parentAlpha.
			if (style.fontColor != null) color.mul(style.fontColor);
			if (invisibleStart >= 0 && invisibleEnd >= 0) {
				cache.setColors(color);
				cacheSetColors(Color.CLEAR, invisibleStart, invisibleEnd);
			} else cache.tint(color);
			cache.setPosition(getX(), getY());
			cache.draw(batch);

			// Strikethrough takes precedence over underline, so at most one line is drawn. A text
			// width of 200 centered in a 300 label starts at x + 50, padded left by 1, 202 wide,
			// with a thickness of 0.15 of the text height, centered vertically.
			if (strikethrough) {
				Vector2 size = prefSize;
				float width = size.x;
				float height = size.y;
				float x = getX();
				if ((labelAlign & Align.right) != 0) x += getWidth() - width;
				else if ((labelAlign & Align.left) == 0) x += (getWidth() - width) / 2;
				float linePad = 0.005f * width;
				float lineThickPad = 0.1f * height;
				float lineHeight = 0.15f * height;
				stroke.setBounds(x - linePad, getY() + ((getHeight() - lineThickPad) / 2), width * 1.01f, lineHeight);
				stroke.setColor(getColor());
				stroke.draw(batch, parentAlpha);
			} else if (underline) {
				Vector2 size = prefSize;
				float width = size.x;
				float height = size.y;
				float x = getX();
				if ((labelAlign & Align.right) != 0) x += getWidth() - width;
				else if ((labelAlign & Align.left) == 0) x += (getWidth() - width) / 2;
				float linePad = 0.005f * width;
				float lineThickPad = 0.22f * height;
				float lineHeight = 0.15f * height;
				stroke.setBounds(x - linePad, getY() - lineThickPad, width * 1.01f, lineHeight);
				stroke.setColor(getColor());
				stroke.draw(batch, parentAlpha);
			}

			// Reset so a later layered draw does not reuse an alpha from an earlier frame.
			layerParentAlpha = 1f;
		} else this.layerParentAlpha = parentAlpha;
	}

	/**
	 * Repeats draw()'s shadow and text passes, without background or line, for a layer. A call
	 * with 0.5 and a stored 0.8 draws at 0.4.
	 */
	protected void drawFromLayer(Batch batch, float parentAlpha) {
		validate();

		parentAlpha *= layerParentAlpha;

		if (shadowStyle != null) {
			Color color = tempColor.set(shadowStyle.color);
			color.a = color.a * parentAlpha * getAlpha();
			float offsetX = shadowStyle.offsetX, offsetY = shadowStyle.offsetY;
			if (Math.abs(offsetX) < 1f) offsetX *= font.getCapHeight() * fontScaleY;
			if (Math.abs(offsetY) < 1f) offsetY *= font.getCapHeight() * fontScaleY;
			if (invisibleStart >= 0 && invisibleEnd >= 0) {
				cache.setColors(color);
				cacheSetColors(Color.CLEAR, invisibleStart, invisibleEnd);
			} else cache.tint(color);
			cache.setPosition(getX() + offsetX, getY() + offsetY);
			cache.draw(batch);
		}
		Color color = tempColor.set(getColor());
		color.a *= parentAlpha;
		if (style.fontColor != null) color.mul(style.fontColor);
		if (invisibleStart >= 0 && invisibleEnd >= 0) {
			cache.setColors(color);
			cacheSetColors(Color.CLEAR, invisibleStart, invisibleEnd);
		} else cache.tint(color);
		cache.setPosition(getX(), getY());
		cache.draw(batch);
	}

	public void fadeText(CharSequence to) {
		fadeText(to, 0.6f, null);
	}

	public void fadeText(CharSequence to, float duration) {
		fadeText(to, duration, null);
	}

	/**
	 * Does nothing for null or unchanged text. A positive duration is split in half: fade out,
	 * swap the text and run onComplete, then fade in, so 0.6 gives 0.3 each. With a duration of 0
	 * or less the text is set at once and onComplete is not run.
	 */
	public void fadeText(CharSequence to, float duration, Runnable onComplete) {
		if (to != null && !getText().toString().equals(to.toString())) {
			if (duration > 0) {
				float half = duration / 2;
				addAction(Actions.sequence(Actions.fadeOut(half), Actions.run(() -> {
					setText(to);
					if (onComplete != null) onComplete.run();
				}), Actions.fadeIn(half)));
			} else setText(to);
		}
	}

	public BitmapFontCache getBitmapFontCache() {
		return cache;
	}

	public BitmapFont getFont() {
		return font;
	}

	public float getFontScaleX() {
		return fontScaleX;
	}

	public float getFontScaleY() {
		return fontScaleY;
	}

	public GlyphLayout getLayout() {
		return layout;
	}

	@Override
	public float getPrefHeight() {
		if (prefSizeInvalid) scaleAndComputePrefSize();
		float height = prefSize.y;
		// The scaled descent is subtracted twice, which grows the height when the descent is
		// negative, as libGDX fonts usually report it.
		height -= font.getDescent() * fontScaleY * 2;
		Drawable background = style.background;
		if (background != null) {
			height = height + (background.getTopHeight() + background.getBottomHeight());
		}
		return height;
	}

	@Override
	public float getPrefWidth() {
		// A wrapping label asks for no width, so its container chooses the width that the text
		// wraps to.
		if (wrap) return 0;
		if (prefSizeInvalid) scaleAndComputePrefSize();
		float width = prefSize.x;
		Drawable background = style.background;
		if (background != null) width = width + (background.getLeftWidth() + background.getRightWidth());
		return width;
	}

	public LabelShadowStyle getShadowStyle() {
		return shadowStyle;
	}

	public LabelStyle getStyle() {
		return style;
	}

	public StringBuilder getText() {
		return text;
	}

	/**
	 * Returns the internal vector rather than a copy; changing it changes prefSize.
	 */
	public Vector2 getTextBounds() {
		if (prefSizeInvalid) scaleAndComputePrefSize();
		return prefSize;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		prefSizeInvalid = true;
	}

	@Override
	public void layout() {
		BitmapFont font = cache.getFont();
		float oldScaleX = font.getScaleX();
		float oldScaleY = font.getScaleY();
		float oldLineHeight = font.getData().lineHeight;
		if (fontScaleX != 1f || fontScaleY != 1f) {
			if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY))
				font.getData().setScale(this.fontScaleX, fontScaleY);
		}
		if (fontLineHeight > 0f) {
			font.getData().lineHeight = fontLineHeight;
			// The sign of down follows the font's flipped flag, the same way the restore below
			// does.
			font.getData().down = font.getData().flipped ? fontLineHeight : -fontLineHeight;
		}
		if (prefSizeInvalid) computePrefSize();
		float width = getWidth(), height = getHeight();
		float x = 0, y = 0;
		Drawable background = style.background;
		boolean wrap = this.wrap && !ellipsis;
		// Invalidating the hierarchy lets parents ask for the new wrapped height; the 0.001 check
		// stops repeated invalidation when the height is unchanged.
		if (wrap) {
			float prefHeight = getPrefHeight();
			if (!MathUtils.isEqual(prefHeight, lastPrefHeight, 0.001f)) {
				lastPrefHeight = prefHeight;
				invalidateHierarchy();
			}
		}

		if (background != null) {
			x = background.getLeftWidth();
			y = background.getBottomHeight();
			width -= background.getLeftWidth() + background.getRightWidth();
			height -= background.getBottomHeight() + background.getTopHeight();
		}


		final GlyphLayout layout = this.layout;
		float textWidth, textHeight;
		// Multi-line text is measured first so the whole block can be aligned; single-line text
		// takes the full width and the cap height, and its horizontal placement comes from
		// lineAlign in the final setText.
		if (wrap || text.indexOf("\n") != -1) {
			// If the text can span multiple lines, determine the text's actual size so it can be aligned within the label.
			layout.setText(font, text, 0, text.length, Color.WHITE, width, lineAlign, wrap, ellipsis ? "..." : null);
			textWidth = layout.width;
			textHeight = layout.height;

			if ((labelAlign & Align.left) == 0) {
				if ((labelAlign & Align.right) != 0) x += width - textWidth;
				else x += (width - textWidth) / 2;
			}
		} else {
			textWidth = width;
			textHeight = font.getData().capHeight;
		}

		// Centered, a height of 100 and a textHeight of 20 give y = 40, then 60 after the
		// unflipped textHeight is added below.
		if ((labelAlign & Align.top) != 0) {
			if (!cache.getFont().isFlipped()) y += height - textHeight;
			y += font.getDescent();
		} else if ((labelAlign & Align.bottom) != 0) {
			if (cache.getFont().isFlipped()) y += height - textHeight;
			y -= font.getDescent();
		} else {
			y += (height - textHeight) / 2;
		}
		if (!cache.getFont().isFlipped()) y += textHeight;

		StringBuilder text = this.text;
		// With ellipsis, the target width is capped at the available width so overflowing text
		// ends in "...".
		if ((ellipsis) && width < textWidth) textWidth = width;
		layout.setText(font, text, 0, text.length, Color.WHITE, textWidth, lineAlign, wrap, ((ellipsis) ? "..." : null));
		// The cache is filled while the scale is applied, so glyphs keep their scaled size after
		// the font is restored.
		cache.setText(layout, x, y);

		if (fontScaleX != 1f || fontScaleY != 1f) {
			if (!Float.isNaN(fontScaleX) && !Float.isNaN(fontScaleY))
				font.getData().setScale(oldScaleX, oldScaleY);
		}

		if (fontLineHeight > 0f) {
			font.getData().lineHeight = oldLineHeight;
			font.getData().down = font.getData().flipped ? oldLineHeight : -oldLineHeight;
		}
		if (drawLayer != null)
			drawLayer.updatedLayout(this);
	}

	@Override
	public void onLanguageChanged(Language language) {
		setStyle(style);
	}

	public void removeInvisibleCharacters() {
		this.invisibleStart = -1;
		this.invisibleEnd = -1;
	}

	/**
	 * A zero or NaN scale, such as 0/0 from empty text in an empty box, is ignored and the
	 * previous scale is kept.
	 */
	public void resize() {
		float fontScale = computeFontScale();
		if (fontScale == 0 || Float.isNaN(fontScale)) return;
		fontScaleX = fontScale;
		fontScaleY = fontScale;
		invalidate();
	}

	public void setAlignment(int alignment) {
		setAlignment(alignment, alignment);
	}

	/**
	 * labelAlign is kept as given, but lineAlign collapses to left, right or center, with left
	 * winning when both side bits are set.
	 */
	public void setAlignment(int labelAlign, int lineAlign) {
		this.labelAlign = labelAlign;
		if ((lineAlign & Align.left) != 0) this.lineAlign = Align.left;
		else if ((lineAlign & Align.right) != 0) this.lineAlign = Align.right;
		else this.lineAlign = Align.center;
		invalidate();
	}

	/**
	 * Neither this setter nor setFontLineHeight invalidates; the change appears at the next
	 * layout.
	 */
	public void setEllipsis(boolean ellipsis) {
		this.ellipsis = ellipsis;
	}

	public void setFontLineHeight(float fontLineHeight) {
		this.fontLineHeight = fontLineHeight;
	}

	/**
	 * Manual scales hold only until the next resize(), which replaces both values with the fitted
	 * scale.
	 */
	public void setFontScale(float fontScale) {
		fontScaleX = fontScale;
		fontScaleY = fontScale;
		invalidateHierarchy();
	}

	public void setFontScale(float fontScaleX, float fontScaleY) {
		this.fontScaleX = fontScaleX;
		this.fontScaleY = fontScaleY;
		invalidateHierarchy();
	}

	public void setFontScaleX(float fontScaleX) {
		this.fontScaleX = fontScaleX;
		invalidateHierarchy();
	}

	public void setFontScaleY(float fontScaleY) {
		this.fontScaleY = fontScaleY;
		invalidateHierarchy();
	}

	@Override
	public void setHeight(float height) {
		// The full height becomes the fitting target before resize() runs.
		lineHeight = height;
		super.setHeight(height);
		resize();
	}

	/**
	 * Applied at draw time by recoloring glyphs, so no re-layout is needed.
	 */
	public void setInvisibleCharacters(int start, int end) {
		this.invisibleStart = start;
		this.invisibleEnd = end;
	}

	protected void setLayer(LabelDrawLayer layer) {
		this.drawLayer = layer;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
		// Values of 1 or less are a fraction of the current height, so 0.5 with a height of 80
		// gives 40; larger values are absolute.
		if (lineHeight <= 1) this.lineHeight = getHeight() * lineHeight;
		resize();
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
		// Same rule for width: 0.25 of a width of 200 gives 50.
		if (lineWidth <= 1) this.lineWidth = getWidth() * lineWidth;
		resize();
	}

	public void setShadowStyle(LabelShadowStyle shadowStyle) {
		this.shadowStyle = shadowStyle;
	}

	@Override
	public void setSize(float width, float height) {
		lineWidth = width;
		lineHeight = height;
		super.setSize(width, height);
		resize();
	}

	public void setStyle(String skinName) {
		setStyle(AppSkin.getInstance().get(skinName, LabelStyle.class));
	}

	/**
	 * A style without a shadow leaves any existing shadowStyle in place. Each call creates a new
	 * cache whose integer positioning follows the font.
	 */
	public void setStyle(LabelStyle style) {
		if (style == null) throw new IllegalArgumentException("style cannot be null.");
		if (style.font == null) throw new IllegalArgumentException("Missing LabelStyle font.");
		this.style = style;
		if (style.shadowStyle != null) this.shadowStyle = style.shadowStyle;
		this.font = AppSkin.getInstance().getFont(style.font);
		cache = new BitmapFontCache(font, font.usesIntegerPositions());
		invalidateHierarchy();
	}

	public void setText(CharSequence newText) {
		// Both branches skip the buffer rewrite and resize() when the text is unchanged; null
		// becomes empty text.
		if (newText instanceof StringBuilder) {
			if (text.equals(newText)) return;
			text.setLength(0);
			text.append((StringBuilder) newText);
		} else {
			if (newText == null) newText = "";
			if (textEquals(newText)) return;
			text.setLength(0);
			text.append(newText);
		}
		resize();
	}

	/**
	 * Always calls resize(), even when the joined parts equal the current text.
	 */
	public void setText(Object... parts) {
		text.setLength(0);
		for (Object part : parts)
			text.append(part);
		resize();
	}

	@Override
	public void setWidth(float width) {
		lineWidth = width;
		super.setWidth(width);
		resize();
	}

	public void setWrap(boolean wrap) {
		this.wrap = wrap;
		invalidateHierarchy();
	}

	@Override
	public boolean setZIndex(int index) {
		if (drawLayer != null) drawLayer.setZIndex(index);
		return super.setZIndex(index);
	}

	public void strikethrough() {
		if (stroke == null) stroke = AppSkin.getInstance().getSprite("fill");
		strikethrough = true;
	}

	/**
	 * Compares against the buffer's backing chars directly, avoiding a toString copy.
	 */
	public boolean textEquals(CharSequence other) {
		int length = text.length;
		char[] chars = text.chars;
		if (length != other.length()) return false;
		for (int i = 0; i < length; i++)
			if (chars[i] != other.charAt(i)) return false;
		return true;
	}

	@Override
	public void toBack() {
		super.toBack();
		if (drawLayer != null) drawLayer.toBack();
	}

	@Override
	public void toFront() {
		super.toFront();
		if (drawLayer != null) drawLayer.toFront();
	}

	public void underline() {
		if (stroke == null) stroke = AppSkin.getInstance().getSprite("fill");
		underline = true;
	}

	/**
	 * Defaults to black with offsets of 2 and -2; offsets under 1 in magnitude are scaled by
	 * draw().
	 */
	static public class LabelShadowStyle {
		public Color color = Color.BLACK;
		public float offsetX = 2, offsetY = -2;

		public LabelShadowStyle() {
		}

		public LabelShadowStyle(LabelShadowStyle style) {
			// A null color keeps the default Color.BLACK; the color is copied, not shared.
			if (style.color != null) this.color = new Color(style.color);
			this.offsetX = style.offsetX;
			this.offsetY = style.offsetY;
		}

		/**
		 * The color is stored as given, so it is shared with the caller.
		 */
		public LabelShadowStyle(Color color, float offsetX, float offsetY) {
			this.color = color;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}

	/**
	 * font holds a skin font name that setStyle resolves through AppSkin.getFont.
	 */
	static public class LabelStyle {
		public String font;
		public Color fontColor;
		public Drawable background;
		public LabelShadowStyle shadowStyle;

		public LabelStyle() {
		}

		public LabelStyle(String font, Color fontColor) {
			this.font = font;
			this.fontColor = fontColor;
		}

		/**
		 * Copies fontColor and shadowStyle, but shares the background drawable with the source
		 * style.
		 */
		public LabelStyle(LabelStyle style) {
			this.font = style.font;
			if (style.fontColor != null) this.fontColor = new Color(style.fontColor);
			this.background = style.background;
			if (style.shadowStyle != null) this.shadowStyle = new LabelShadowStyle(style.shadowStyle);
		}
	}
}
