/*
 * Lays out and manages the list of target words on the game board. setup takes pooled Word actors,
 * adds them as children and positions them through layoutWords, which layout also runs on each
 * layout pass. reset returns the words to the pool and clears both pools, the letter display and
 * the label layer. Words share one letter pool with the WordDisplay, the label layer and the
 * particle effect pool. completeWord finds a word by its text and useHint finds one by fewest
 * hints, and each returns the word or index it changed.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.wordsnack.scene.ParticleEffectPool;
import com.jalbevio.wordsnack.status.WordStatus;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public class GameBoard extends BaseWidgetGroup {

	/**
	 * Each Word is built with the shared letter pool, label layer and effect pool; the anonymous
	 * pools read those fields only when newObject runs, which is after construction.
	 */
	private final Pool<Word> wordPool = new Pool<Word>() {
		@Override
		protected Word newObject() {
			return new Word(letterPool, labelDrawLayer, effectPool);
		}
	};

	private final Pool<Letter> letterPool = new Pool<Letter>() {
		@Override
		protected Letter newObject() {
			return new Letter(true);
		}
	};

	private final Array<Word> words = new Array<Word>();
	private final WordDisplay wordDisplay;
	private final LabelDrawLayer labelDrawLayer;
	private final ParticleEffectPool effectPool;

	public GameBoard() {
		setBackground("wordlist-bg");

		wordDisplay = new WordDisplay(letterPool);
		addActor(wordDisplay);

		labelDrawLayer = new LabelDrawLayer();
		addActor(labelDrawLayer);

		ParticleEffect effect = Assets.getInstance().get("img/word-win.p", ParticleEffect.class);
		effectPool = new ParticleEffectPool(effect, 6, 50);
	}

	/**
	 * Returns the first word whose text matches ignoring case, or null when none does.
	 */
	private Word findWord(String word) {
		for (Word w : words) {
			if (w.getStatus().word.equalsIgnoreCase(word)) {
				return w;
			}
		}
		return null;
	}

	private void layoutWords() {
		final int count = words.size;
		if (count < 1) {
			return;
		}

		// Up to four words fit one column; more are split into two columns filled top to bottom,
		// e.g. 7 words give 2 columns of ceil(7/2) = 4 rows.
		final int cols = count <= 4 ? 1 : 2;
		final int rows = (int) Math.ceil((double) count / cols);

		final float paddingX = getWidth() * 0.2f;
		final float paddingY = getHeight() * 0.09f;
		final float areaWidth = getWidth() - paddingX;
		final float areaHeight = getHeight() - paddingY;
		final float lineHeight = areaHeight / (rows + 0.5f);

		float x;
		float y;
		float boxHeight;
		float spanX;
		float cellWidth;

		if (cols < 2) {
			// Cell width comes from the last word's length. The box keeps the letter drawable's
			// aspect ratio and is capped at 90% of a line, and the cell shrinks to match when the
			// cap applies.
			int wordLength = words.get(count - 1).getStatus().word.length();
			cellWidth = areaWidth / wordLength;
			final Drawable drawable = Letter.getFixedDrawable();
			boxHeight = cellWidth / drawable.getMinWidth() * drawable.getMinHeight();
			if (boxHeight >= lineHeight * 0.9f) {
				cellWidth = lineHeight * 0.9f / drawable.getMinHeight() * drawable.getMinWidth();
				boxHeight = lineHeight * 0.9f;
			}

			// The single-column block is raised by 2% of the board height.
			final float offset = getHeight() * 0.02f;

			// top row of the vertically centered block of rows
			y = (getHeight() - lineHeight * rows) / 2 + lineHeight * (rows - 0.5f) + offset;
			x = 0.5f;
			for (int i = 0, last = count; i < last; i++) {
				Word word = words.get(i);
				word.setSizeX(word.getStatus().word.length() * cellWidth, boxHeight);
				word.setPositionX(x, y - lineHeight * i, Align.center);
			}

		} else {
			// The left width comes from the word at count/2 and the right width from the last
			// word, with 0.6 of a cell between the columns; e.g. areaWidth 80 with lengths 5 and 5
			// gives cells of 80 / 10.6 ≈ 7.55.
			final int wordLenLeft = words.get(count / 2).getStatus().word.length();
			final int wordLenRight = words.get(count - 1).getStatus().word.length();
			final Drawable drawable = Letter.getFixedDrawable();
			cellWidth = areaWidth / (wordLenLeft + wordLenRight + 0.6f);
			boxHeight = cellWidth / drawable.getMinWidth() * drawable.getMinHeight();
			if (boxHeight >= lineHeight * 0.9f) {
				cellWidth = lineHeight * 0.9f / drawable.getMinHeight() * drawable.getMinWidth();
				boxHeight = lineHeight * 0.9f;
			}

			spanX = wordLenLeft * cellWidth + wordLenRight * cellWidth + cellWidth * 0.6f;
			x = paddingX / 2;
			// When capped boxes leave spare width, the right column is right-aligned against the
			// right padding; otherwise it starts just after the left column plus the 0.6-cell gap.
			float lastX = spanX < areaWidth ? getWidth() - x - wordLenRight * cellWidth : x + wordLenLeft
			        * cellWidth + cellWidth * 0.6f;

			for (int col = 0; col < cols; col++) {
				// top row of the vertically centered block of rows
				y = (getHeight() - lineHeight * rows) / 2 + lineHeight * (rows - 0.5f);
				for (int row = 0; row < rows; row++) {
					// Column-major index, so column 1 starts at index rows; the break ends a
					// shorter last column.
					int i = row + col * rows;
					if (i >= count) {
						break;
					}
					Word word = words.get(i);
					word.setSizeX(word.getStatus().word.length() * cellWidth, boxHeight);
					word.setPositionX(x, y, Align.left);
					y -= lineHeight;
				}

				x = lastX;
			}
		}
	}

	/**
	 * Out-of-range indexes are ignored.
	 */
	private void showHint(int word, int hints) {
		if (word < words.size) {
			Word w = words.get(word);
			w.showHint(hints);
		}
	}

	/**
	 * Marks the matching word complete and returns it; when no word matches, nothing changes and
	 * null is returned.
	 */
	public Word completeWord(String word) {
		Word w = findWord(word);
		if (w != null) {
			w.complete();
		}

		return w;
	}

	public int getWordCount() {
		return words.size;
	}

	public WordDisplay getWordDisplay() {
		return wordDisplay;
	}

	@Override
	public void layout() {
		super.layout();
		layoutWords();

		wordDisplay.setSizeX(0.9f, 0.27f);
		wordDisplay.setPositionX(0.5f, 0, Align.center);
	}

	@Override
	public void reset() {
		// Words go back to the pool before it is cleared, so those instances are discarded and the
		// next setup obtains new ones.
		for (Word w : words) {
			wordPool.free(w);
		}

		wordPool.clear();
		words.clear();
		wordDisplay.reset();
		letterPool.clear();
		labelDrawLayer.clearLabels();
	}

	public void setup(List<WordStatus> statuses, int stars) {
		// Only the last word receives the stars; the others start at zero.
		int last = statuses.size() - 1;
		for (int i = 0, s = statuses.size(); i < s; i++) {
			WordStatus status = statuses.get(i);

			// Each word is added and set up before layoutWords runs, because sizing reads each
			// word's status text.
			Word actor = wordPool.obtain();
			addActor(actor);
			actor.setup(status, i == last ? stars : 0);
			words.add(actor);
		}

		layoutWords();
	}

	/**
	 * Picks the first incomplete word with the fewest hints among those with hints below their
	 * length. It increments that word's count and passes the previous count to showHint only while
	 * hints stay below the length. It returns the index, or -1 when no word qualifies. E.g. hints
	 * {2,1,1} on lengths {4,3,5} select index 1, and showHint(1, 1) runs.
	 */
	public int useHint() {
		int minHint = Integer.MAX_VALUE;
		int w = -1;

		for (int i = 0, lim = words.size; i < lim; i++) {
			Word word = words.get(i);
			WordStatus status = word.getStatus();
			if (status.completed) {
				continue;
			}

			if (status.hints < status.word.length()) {
				if (status.hints < minHint) {
					minHint = status.hints;
					w = i;
				}
			}
		}

		if (w < 0) {
			return -1;
		}

		Word word = words.get(w);
		WordStatus status = word.getStatus();
		status.hints++;
		if (status.hints < status.word.length()) {
			showHint(w, minHint);
		}

		return w;
	}
}
