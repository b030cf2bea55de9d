/*
 * Horizontal pager: pages sit side by side in a Table inside the scroll pane, and currentPage sets
 * the scroll target at currentPage × width. Drags, arrow taps and showPage all change currentPage,
 * scroll there, update the arrows and notify the listener. Vertical scrolling is disabled. Every
 * page is resized to the pane, so one page spans one scroll step.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.ScrollPane;
import com.jalbevio.commons.scene.Table;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PageScrollPane extends ScrollPane {
    private final Array<BaseWidgetGroup> pages = new Array<>();
    private final Table content;
    private int currentPage;
    private Arrow previous, next;

    private OnPageChangeListener listener;

    public PageScrollPane() {
        super();

        content = new Table();
        setWidget(content);
        setSmoothScrolling(true);
        setScrollingDisabled(false, true);

        setupArrows();
    }

    /**
     * The listener is called only for an index within the page list and when a listener is set;
     * otherwise nothing happens.
     */
    private void changedPage(int currentPage) {
        if (currentPage >= 0 && currentPage < pages.size && (listener != null)) {
            BaseWidgetGroup page = pages.get(currentPage);
            listener.onPageChange(currentPage, page);
        }
    }

    private void setupArrows() {
        previous = new Arrow(false); // Previous arrow
        addActor(previous);

        next = new Arrow(true); // Next arrow
        addActor(next);

        if (pages.size > 0) {
            next.setAlpha(1);
            next.setTouchable(Touchable.enabled);
        }
    }

    private void showNextPage() {
        if (currentPage < pages.size - 1) {
            // The index is incremented before scrolling. With a width of 720, going from page 1 to
            // page 2 scrolls to x = 1440.
            scrollTo((++currentPage) * getWidth(), 0, getWidth(), 0);
            updateArrows();
            changedPage(currentPage);
        }
    }

    private void showPreviousPage() {
        if (currentPage > 0) {
            scrollTo((--currentPage) * getWidth(), 0, getWidth(), 0);
            updateArrows();
            changedPage(currentPage);
        }
    }

    /**
     * On the first page the previous arrow fades out and becomes untouchable, and on the last page
     * the next arrow does. With a single page, both are hidden.
     */
    private void updateArrows() {
        if (currentPage == 0) {
            previous.clearActions();
            previous.addAction(Actions.sequence(Actions.fadeOut(0.3f),
                    Actions.touchable(Touchable.disabled)));
        } else {
            previous.clearActions();
            previous.addAction(Actions.sequence(Actions.fadeIn(0.3f),
                    Actions.touchable(Touchable.enabled)));
        }

        if (currentPage == pages.size - 1) {
            next.clearActions();
            next.addAction(Actions.sequence(Actions.fadeOut(0.3f),
                    Actions.touchable(Touchable.disabled)));
        } else {
            next.clearActions();
            next.addAction(Actions.sequence(Actions.fadeIn(0.3f),
                    Actions.touchable(Touchable.enabled)));
        }
    }

    public BaseWidgetGroup addPage(BaseWidgetGroup page) {
        // A pane with no size yet leaves the page unsized; sizeChanged() sizes every page once the
        // pane gets its size.
        if (getWidth() != 0 && getHeight() != 0) {
            page.setSize(getWidth(), getHeight());
        }

        pages.add(page);
        content.add(page);
        // New pages get the current language immediately.
        page.onLanguageChanged(Localization.getInstance().getLanguage());
        return page;
    }

    public void clearPages() {
        pages.clear();
        content.clear();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public BaseWidgetGroup getPage(int index) {
        if (index < 0 || index >= pages.size) {
            throw new IndexOutOfBoundsException();
        }

        return pages.get(index);
    }

    public int getPageCount() {
        return pages.size;
    }

    @Override
    public void layout() {
        super.layout();

        previous.setSizeX(0.12f, -1f);
        previous.setOrigin(Align.center);
        previous.setPositionX(0.03f, 0.6f, Align.center);

        next.setSizeX(0.12f, -1f);
        next.setOrigin(Align.center);
        next.setPositionX(0.97f, 0.6f, Align.center);

        updateArrows();
        // Re-snaps to the current page so a resize keeps pages aligned.
        scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
    }

    @Override
    protected void onDragged(float deltaX, float deltaY) {
        // The threshold is 5% of the width, e.g. 36 px at 720. A leftward drag of 40 px (deltaX
        // -40) goes to the next page, and anything within ±36 px snaps back.
        if (deltaX <= -0.05f * getWidth()) {
            showNextPage();
        } else if (deltaX >= 0.05f * getWidth()) {
            showPreviousPage();
        } else {
            scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void showPage(int page) {
        // Unlike the arrow and drag paths, which ignore moves past either end, an out-of-range
        // index throws here.
        if (page < 0 || page >= pages.size) {
            throw new IndexOutOfBoundsException();
        }

        currentPage = page;
        scrollTo(currentPage * getWidth(), 0, getWidth(), 0);
        updateArrows();
        changedPage(currentPage);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        flingMinDistance = Integer.MAX_VALUE;

        for (BaseWidgetGroup v : pages) {
            v.setSize(getWidth(), getHeight());
        }
    }

    public interface OnPageChangeListener {
        void onPageChange(int index, BaseWidgetGroup page);
    }

    private class Arrow extends BaseWidgetGroup {
        private final Image image;

        public Arrow(final boolean right) {
            image = new Image(right ? "arrow-right" : "arrow-left");
            addActor(image);

            setAlpha(0f);
            setTouchable(Touchable.disabled);

            // The click sound plays on every press, even when no page change happens. Cancelling
            // the event stops it from reaching the scroll pane, so a tap does not start a drag.
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (right) {
                        showNextPage();
                    } else {
                        showPreviousPage();
                    }

                    AudioManager.getInstance().playSound("button");
                    event.cancel();
                    return false;
                }
            });
        }

        /**
         * Auto sizing follows the arrow image, so the arrow keeps the image's proportions.
         */
        @Override
        public float getAutoHeight(float width) {
            return image.getAutoHeight(width);
        }

        @Override
        public float getAutoWidth(float height) {
            return image.getAutoWidth(height);
        }

        @Override
        public void layout() {
            super.layout();
            image.setSizeX(-1f, 0.4f);
            image.setOrigin(Align.center);
            image.setPositionX(0.5f, 0.5f, Align.center);
        }
    }
}
