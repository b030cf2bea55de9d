package com.jalbevio.wordsnack.level;

/**
 * One level as read from the level file: the letters on the wheel, the number of star letters on
 * the last word and the words on the board, longest last. The level number is not read from the
 * file; LevelSet numbers its levels after loading.
 */
public class Level {

    private String characters;
    private int stars;
    private String[] words;
    /**
     * Optional in the level file; custom levels get it from create.
     */
    private int moves;
    /**
     * Transient, so Gson neither reads nor writes it; LevelSet.updateLevelNrs fills it in.
     */
    private transient int nr;

    /**
     * A custom level outside the level set (number 0, no stars). Its letters are those of the
     * longest word, plus any letter another word needs more often than that word offers.
     */
    public static Level create(final String[] words, final int moves) {
        // With no words the level gets no letters.
        String longestWord = "";
        for (final String word : words) {
            // With >= a later word of equal length wins: for TEN and TEE the base is TEE.
            if (word.length() >= longestWord.length()) {
                longestWord = word;
            }
        }
        final StringBuilder characters = new StringBuilder(longestWord);
        for (final String word : words) {
            for (int i = 0; i < word.length(); i++) {
                final char c = word.charAt(i);
                // A letter is appended once per missing occurrence; TEN then adds N to TEE, giving
                // TEEN.
                if (count(word, c) > count(characters, c)) {
                    characters.append(c);
                }
            }
        }

        // nr and stars stay 0.
        final Level level = new Level();
        level.characters = characters.toString();
        level.words = words;
        level.moves = moves;
        return level;
    }

    private static int count(final CharSequence text, final char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    public String getCharacters() {
        return characters;
    }

    public int getNr() {
        return nr;
    }

    public int getStars() {
        return stars;
    }

    public String[] getWords() {
        return words;
    }

    void setNr(final int nr) {
        this.nr = nr;
    }
}
