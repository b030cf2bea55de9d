/*
 * Shows a paged help dialog whose page set is chosen by setContent: short tutorial sets with a
 * button that closes the dialog, or a full how-to-play set with navigation dots. Pages live in a
 * PageScrollPane, and when the pane reports a page change the listener calls show on the new page
 * and hide on all others, fades in that page's title and moves the dot highlight. Navigation
 * builds one circle per page, and each circle's enlarged touch area scrolls the pane to its page.
 * setup must run before setContent, because setContent uses the pane and navigation created there.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidget;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.SizeUtils;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.PageScrollPane;
import com.jalbevio.wordsnack.screens.game.AskFriendsButton;
import com.jalbevio.wordsnack.screens.game.GameBoard;
import com.jalbevio.wordsnack.screens.game.HintButton;
import com.jalbevio.wordsnack.screens.game.LetterBox;
import com.jalbevio.wordsnack.screens.game.ShuffleButton;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.jalbevio.wordsnack.status.WordStatus;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

public class TutorialDialog extends DefaultDialog {

    /**
     * Selects which page set setContent builds: the three TUTORIAL_ values give short sets with
     * the navigation dots hidden, while HOW_TO_PLAY gives the full set with the dots shown.
     */
    public enum Content {
        TUTORIAL_WELCOME,
        TUTORIAL_HINTS,
        TUTORIAL_EXTRA_WORDS,
        HOW_TO_PLAY,
    }

    private Navigation navigation;
    private PageScrollPane pane;
    /**
     * Localization key of the title above the pages. It starts at the intro title and is replaced
     * by each page's titleKey when the pane reports a page change.
     */
    private String currentTitleKey;

    @Override
    protected void setup() {
        super.setup();

        currentTitleKey = "game.tutorial.intro.title";

        titleLabel.setWrap(true);

        // The listener keeps page state in step. Only the page at the new index gets show and
        // every other page gets hide, which restarts the button fade on the current page and fades
        // buttons out elsewhere. The cast to Page holds because setContent only adds Page
        // subclasses.
        pane = new PageScrollPane();
        pane.setOnPageChangeListener((index, page) -> {
            Page current = (Page)page;
            current.show();

            for (int i=0;i<pane.getPageCount();i++) {
                Page p= (Page)pane.getPage(i);
                if (p != current) {
                    p.hide();
                }
            }

            // The title follows the current page, and navigation.setPage moves the highlighted dot
            // to the same index.
            currentTitleKey = current.titleKey;
            updateTitle();

            navigation.setPage(index);
        });
        addActor(pane);

        // Navigation reads the page count from the pane, so it is created after it; it has no
        // circles until setContent calls update.
        navigation = new Navigation(pane);
        addActor(navigation);
    }

    private void updateTitle() {
        // The key is localized again on every call, so the title is shown in the current language,
        // faded in over 0.2 seconds.
        titleLabel.fadeText(L.loc(currentTitleKey), 0.2f);
    }

    @Override
    public void layout() {
        super.layout();

        // The dialog's title image is hidden and getTitleDrawable returns null, so the page title
        // text is shown only by titleLabel, which wraps so long translations fit.
        title.setVisible(false);

        titleLabel.setSizeX(0.9f, 0.15f);
        titleLabel.setLineHeight(0.5f);
        titleLabel.setPositionX(0.5f, 0.99f, Align.top);

        pane.setSizeX(0.9f, 0.79f);
        pane.setPositionX(0.5f, 0.47f, Align.center);

        // The dot row gets 0.2 of the width in landscape and 0.25 otherwise.
        navigation.setSizeX(SizeUtils.isLandscape() ? 0.2f : 0.25f, 0.03f);
        navigation.setPositionX(0.5f, 0.11f, Align.center);

        // Pane and title label are raised above the dialog's other children so the pages and title
        // draw on top; navigation is not raised.
        pane.toFront();
        titleLabel.toFront();
    }

    @Override
    String getTitleDrawable() {
        return null;
    }

    public void setContent(Content content) {
        // Earlier pages are dropped and new Page objects are built on each call, so no show or
        // hide state carries over from a previous content.
        pane.clearPages();

        switch (content) {
            case TUTORIAL_WELCOME:
                pane.addPage(new PageHowToPlay(true));
                pane.addPage(new PageCorrectWords(true));
                navigation.setVisible(false);
                break;
            case TUTORIAL_HINTS:
                pane.addPage(new PageHints());
                pane.addPage(new PageAskFriends(true));
                navigation.setVisible(false);
                break;
            case TUTORIAL_EXTRA_WORDS:
                pane.addPage(new PageExtraWords(true));
                navigation.setVisible(false);
                break;
            case HOW_TO_PLAY:
                pane.addPage(new PageHowToPlay(false));
                pane.addPage(new PageCorrectWords(false));
                pane.addPage(new PageHints());
                // The extra-words page is added only when ExtraWords.isAvailable() is true, so
                // HOW_TO_PLAY has six pages and six dots in that case and five otherwise.
                if (ExtraWords.isAvailable()) {
                    pane.addPage(new PageExtraWords(false));
                }
                pane.addPage(new PageAskFriends(false));
                pane.addPage(new PageContact());
                navigation.setVisible(true);
                break;
        }

        // Order matters: update rebuilds one circle per page from the new count before
        // showPage(0), so any setPage from the page-change listener indexes circles that match the
        // current pages.
        navigation.update();
        pane.showPage(0);
        pane.updateVisualScroll();
    }

    /**
     * Base for every page: holds the title key read by the dialog's page-change listener and a
     * description label filled from descriptionKey on each language change. Subclasses add their
     * own actors and decide what show and hide do when the page becomes current or is left.
     */
    private static abstract class Page extends BaseWidgetGroup {

        public String titleKey;
        private String descriptionKey;

        Label descriptionLabel;

        public Page(String titleKey, String descriptionKey) {
            this.titleKey = titleKey;
            this.descriptionKey = descriptionKey;

            descriptionLabel = new Label(null, 1, new Color(0x175f02ff), "letter");
            descriptionLabel.setWrap(true);
            addActor(descriptionLabel);
        }

        public abstract void show();
        public abstract void hide();

        @Override
        public void layout() {
            super.layout();

            // The description sits in the lower part of the page with its bottom edge at 0.09 of
            // the height; tutorial-mode subclasses move it up to 0.21 to make room for their
            // button.
            descriptionLabel.setSizeX(0.95f, 0.31f);
            descriptionLabel.setLineHeight(0.2f);
            descriptionLabel.setPositionX(0.5f, 0.09f, Align.bottom);
        }

        /**
         * Format arguments for the description; null by default, so the key is localized without
         * arguments unless a subclass overrides this.
         */
        Object[] getDescriptionArgs() {
            return null;
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);

            descriptionLabel.setText(L.loc(descriptionKey, getDescriptionArgs()));
        }
    }

    private static class PageHowToPlay extends Page {

        private final Image background;
        private final LetterBox letterBox;

        public PageHowToPlay(boolean tutorial) {

            // The tutorial variant uses the intro title, matching the dialog's initial
            // currentTitleKey; both variants share the page1 message.
            super(tutorial ? "game.tutorial.intro.title" : "game.tutorial.page1.title", "game.tutorial.page1.message");

            background = new Image("tutorial-letters-bg");
            addActor(background);

            letterBox = new LetterBox();
            addActor(letterBox);
            // The letter box is display only: touch is disabled so the sample letters cannot be
            // played on this page.
            letterBox.setTouchable(Touchable.disabled);
        }

        @Override
        public void layout() {
            super.layout();

            background.setSizeX(-1, 0.6f);
            background.setPositionX(0.5f, 0.68f, Align.center);

            letterBox.setSizeRelative(0.9f, 0.9f, background);
            letterBox.setPositionX(0.5f, 0.68f, Align.center);
        }

        @Override
        public void show() {
            // layout runs first so the letter box is sized and positioned before setupLetters
            // fills it with the uppercase localized text of the "word" key.
            layout();
            letterBox.setupLetters(L.locU("word"));
        }

        @Override
        public void hide() {
        }
    }

    private static class PageCorrectWords extends Page  {

        private final boolean tutorial;
        private final GameBoard gameBoard;
        private final TextButton playButton;

        public PageCorrectWords(boolean tutorial) {
            super("game.tutorial.page2.title", "game.tutorial.page2.message");

            this.tutorial = tutorial;

            gameBoard = new GameBoard();
            addActor(gameBoard);

            playButton = new TextButton(L.loc("menu.button.play"), "green");
            addActor(playButton);

            // The play button is visible only in tutorial mode, and it closes the whole dialog
            // through DialogManager instead of moving to another page.
            playButton.setVisible(tutorial);
            playButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    DialogManager.getInstance().hideDialog(TutorialDialog.class);
                }
            });
        }

        @Override
        public void show() {
            // The board is reset and refilled with the same two sample words on every show, so
            // returning to this page always starts from the same state.
            gameBoard.reset();

            List<WordStatus> words = new ArrayList<>();
            words.add(new WordStatus("DA"));
            words.add(new WordStatus("DAS"));
            gameBoard.setup(words, 3);

            // Alpha goes to 0 and pending actions are cleared so a fadeOut still running from hide
            // cannot overlap the new 0.3 second fadeIn.
            playButton.setAlpha(0);
            playButton.clearActions();
            playButton.addAction(Actions.fadeIn(0.3f));
        }

        @Override
        public void hide() {
            playButton.clearActions();
            playButton.addAction(Actions.fadeOut(0.3f));
        }

        @Override
        public void layout() {
            super.layout();

            // In tutorial mode the board is slightly smaller and higher (0.47 high centred at
            // 0.75, against 0.5 at 0.7), so the description raised to 0.21 and the button at 0.11
            // fit below it.
            gameBoard.setSizeX(-1, tutorial ? 0.47f : 0.5f);
            gameBoard.setPositionX(0.5f, tutorial ? 0.75f : 0.7f, Align.center);

            playButton.setSizeX(-1, 0.22f);
            playButton.setPositionX(0.5f, 0.11f, Align.center);

            if (tutorial) {
                descriptionLabel.setPositionX(0.5f, 0.21f, Align.bottom);
            }
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);

            // The button text is set once at construction, so it is set again here to follow a
            // language change.
            playButton.setText(L.loc("menu.button.play"));
        }
    }

    private static class PageHints extends Page {

        private final HintButton hintButton;
        private final ShuffleButton shuffleButton;

        public PageHints() {
            super("game.tutorial.page3.title", "game.tutorial.page3.message");

            hintButton = new HintButton();
            addActor(hintButton);
            // Both buttons are shown as pictures only; with touch disabled they do not act as game
            // controls.
            hintButton.setTouchable(Touchable.disabled);

            shuffleButton = new ShuffleButton();
            addActor(shuffleButton);
            shuffleButton.setTouchable(Touchable.disabled);
        }

        @Override
        public void layout() {
            super.layout();

            hintButton.setSizeX(-1, 0.36f);
            // The two buttons sit on either side of the centre: hint right-aligned at 0.47 and
            // shuffle left-aligned at 0.53, leaving a gap of 0.06 of the width between them.
            hintButton.setPositionX(0.47f, 0.65f, Align.right);

            shuffleButton.setSizeX(-1, 0.36f);
            shuffleButton.setPositionX(0.53f, 0.65f, Align.left);
        }

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    }

    private static class PageExtraWords extends Page  {

        private final boolean tutorial;
        private final Image basket;
        private final TextButton playButton;

        public PageExtraWords(boolean tutorial) {
            // Tutorial mode uses the extra_words keys for both title and message; otherwise the
            // page4 keys are used.
            super(tutorial ? "game.tutorial.extra_words.title" : "game.tutorial.page4.title",
                    tutorial ? "game.tutorial.extra_words.message" : "game.tutorial.page4.message");

            this.tutorial = tutorial;

            basket = new Image("extra-words-basket");
            addActor(basket);

            playButton = new TextButton(L.loc("dialog.continue"), "green");
            addActor(playButton);

            // As on the other tutorial pages, the button is shown only in tutorial mode and closes
            // the dialog; show and hide fade it even when it is invisible.
            playButton.setVisible(tutorial);
            playButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    DialogManager.getInstance().hideDialog(TutorialDialog.class);
                }
            });
        }

        @Override
        public void show() {
            playButton.setAlpha(0);
            playButton.clearActions();
            playButton.addAction(Actions.fadeIn(0.3f));
        }

        @Override
        public void hide() {
            playButton.clearActions();
            playButton.addAction(Actions.fadeOut(0.3f));
        }

        @Override
        public void layout() {
            super.layout();

            basket.setSizeX(-1, tutorial ? 0.5f : 0.6f);
            basket.setPositionX(0.5f, tutorial ? 0.72f : 0.68f, Align.center);

            playButton.setSizeX(-1, 0.22f);
            playButton.setPositionX(0.5f, 0.11f, Align.center);

            if (tutorial) {
                descriptionLabel.setPositionX(0.5f, 0.21f, Align.bottom);
            }
        }
    }

    private static class PageAskFriends extends Page  {

        private final boolean tutorial;
        private final AskFriendsButton askFriendsButton;
        private final TextButton continueButton;

        public PageAskFriends(boolean tutorial) {
            super("game.tutorial.page5.title", "game.tutorial.page5.message");

            this.tutorial = tutorial;

            askFriendsButton = new AskFriendsButton();
            addActor(askFriendsButton);
            askFriendsButton.setTouchable(Touchable.disabled);

            // hideText leaves only the button graphic, without its label.
            askFriendsButton.hideText();

            continueButton = new TextButton(L.loc("dialog.continue"), "green");
            addActor(continueButton);

            continueButton.setVisible(tutorial);
            continueButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    DialogManager.getInstance().hideDialog(TutorialDialog.class);
                }
            });
        }

        @Override
        public void show() {
            continueButton.setAlpha(0);
            continueButton.clearActions();
            continueButton.addAction(Actions.fadeIn(0.3f));
        }

        @Override
        public void hide() {
            continueButton.clearActions();
            continueButton.addAction(Actions.fadeOut(0.3f));
        }

        @Override
        public void layout() {
            super.layout();

            askFriendsButton.setSizeX(-1, 0.36f);
            askFriendsButton.setPositionX(0.5f, tutorial ? 0.8f : 0.7f, Align.center);

            continueButton.setSizeX(-1, 0.22f);
            continueButton.setPositionX(0.5f, 0.11f, Align.center);

            if (tutorial) {
                descriptionLabel.setPositionX(0.5f, 0.21f, Align.bottom);
            }
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);

            continueButton.setText(L.loc("dialog.continue"));
        }
    }

    private static class PageContact extends Page {

        private final TextButton contactButton;

        public PageContact() {
            super("game.tutorial.page6.title", "game.tutorial.page6.message");
            contactButton = new TextButton(L.loc("dialog.settings.contact"), "red");
            addActor(contactButton);

            contactButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Opens an email draft to the support address with the app's default subject
                    // and a fixed body line.
                    AppUtils.writeEmail("support@contact.example",
                            AppUtils.getDefaultEmailSubject(),
                            "Please write in English.");
                }
            });
        }

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }

        @Override
        public void layout() {
            super.layout();

            contactButton.setSizeX(-1, 0.30f);
            contactButton.setPositionX(0.5f, 0.65f, Align.center);
        }
    }

    /**
     * Row of dots, one per pane page, with the current page's dot tinted ON_COLOR and the others
     * OFF_COLOR; colour changes are animated over 0.3 seconds.
     */
    private static class Navigation extends Table {

        private static final Color ON_COLOR = new Color(0xdc3209ff);
        private static final Color OFF_COLOR = new Color(0x104301ff);

        private int currentPage;
        /**
         * Circles in page order: index i is the dot for page i, and each circle's user object is
         * its touch area.
         */
        private final Array<BaseWidgetGroup> circles = new Array<>();

        private final PageScrollPane pane;

        public Navigation(PageScrollPane pane) {
            this.pane = pane;
            defaults().expand();
        }

        private BaseWidgetGroup getCircle(int index) {
            return circles.get(index);
        }

        @Override
        public void layout() {
            super.layout();

            for (BaseWidgetGroup g : circles) {
                g.setSizeX(-1, 1.f);
                // the invisible touch area is larger than the drawn circle
                BaseWidget touchArea = (BaseWidget)g.getUserObject();
                // The touch area is 2.5 times the circle's size and centred on it; a 10 pixel dot,
                // for example, gets a 25 pixel target.
                touchArea.setSizeRelative(2.5f, 2.5f, g);
                touchArea.setPositionX(0.5f, 0.5f, Align.center);
            }

            resizeCells();
        }

        public void setPage(int page) {
            // Nothing happens when the page is already current. The bound check on the old index
            // matters after update has rebuilt fewer circles: with currentPage 5 left over from a
            // six-page set and a new one-page set, recolouring is skipped for the missing circle
            // and only circle 0 is highlighted.
            if (currentPage != page) {
                if (currentPage < circles.size) {
                    getCircle(currentPage).clearActions();
                    getCircle(this.currentPage).addAction(Actions.color(OFF_COLOR, 0.3f));
                }

                currentPage = page;
                getCircle(currentPage).clearActions();
                getCircle(currentPage).addAction(Actions.color(ON_COLOR, 0.3f));
            }
        }

        public void update() {
            // Rebuilds the dots from scratch: one circle per pane page, the first coloured ON and
            // the rest OFF.
            circles.clear();
            clearChildren();

            for (int index=0;index<pane.getPageCount();index++) {
                BaseWidgetGroup g = new BaseWidgetGroup();
                g.setBackground("circle");
                g.setColor(index == 0 ? ON_COLOR : OFF_COLOR);

                BaseWidget touchArea = new BaseWidget();
                touchArea.setTouchable(Touchable.enabled);
                g.addActor(touchArea);

                g.setUserObject(touchArea);

                // Each listener needs its own copy of the loop index so that a click opens that
                // circle's page.
                final int page = index;
                touchArea.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        pane.showPage(page);
                        AudioManager.getInstance().playSound("button");
                    }
                });

                add(g);
                circles.add(g);
            }

            // Brings currentPage back to 0; when it already was 0 nothing changes, because the new
            // circles already got their colours above.
            setPage(0);
        }
    }
}
