package com.jalbevio.commons.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.scene.PageScrollPane;
import com.jalbevio.wordsnack.scene.dialogs.SettingsDialog;
import com.jalbevio.wordsnack.scene.dialogs.TutorialDialog;
import com.jalbevio.wordsnack.screens.StartScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Table's grid as the dialogs use it: add() fills the current row left to right, row() starts the
 * next one below, each column is as wide as its widest cell and each row as high as its highest,
 * actors are centred in their cells, expanded columns and rows share the spare space equally,
 * and an actor resized after add() keeps its new size.
 */
@RunWith(RobolectricTestRunner.class)
public class TableTest {
    private static final float EPS = 0.01f;
    private GameHost host;

    @Before
    public void launch() {
        host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
    }

    /** Settings: one row per line, top down in the order added, each row in an equal slot. */
    @Test
    public void settingsRowsStackTopDownInEqualSlotsAndAreRebuiltOnEachShow() {
        SettingsDialog dialog = DialogManager.getInstance().showDialog(SettingsDialog.class);
        host.seconds(1);
        // The "loading" overlay is also a Table child of the dialog, so it is skipped.
        Table container = child(dialog, Table.class, "loading");
        assertRowsStacked(container);
        int count = container.getChildren().size;
        assertTrue("rows: " + count, count >= 5);

        // willShow rebuilds the rows: the old ones must leave no cells behind.
        DialogManager.getInstance().hideDialog(dialog);
        host.seconds(1);
        DialogManager.getInstance().showDialog(SettingsDialog.class);
        host.seconds(1);
        // Same count after showing it again: the rebuild replaced the rows and did not add to
        // them.
        assertEquals(count, container.getChildren().size);
        assertRowsStacked(container);
    }

    private static void assertRowsStacked(Table container) {
        SnapshotArray<Actor> rows = container.getChildren();
        int n = rows.size;
        float width = container.getWidth(), height = container.getHeight();
        assertTrue(width > 0 && height > 0);
        // Each row is centred in an equal slot; with height 600 and 5 rows, slot is 120, rows are
        // 100 high, and row 0 is centred at 540.
        float slot = height / n;
        for (int i = 0; i < n; i++) {
            Actor row = rows.get(i);
            // SettingsDialog sizes each row after adding it: the table keeps that size.
            assertEquals("row " + i + " width", width, row.getWidth(), EPS);
            assertEquals("row " + i + " height", height / (n + 1), row.getHeight(), EPS);
            assertEquals("row " + i + " x", 0, row.getX(), EPS);
            assertEquals("row " + i + " centre", height - (i + 0.5f) * slot, row.getY() + row.getHeight() / 2, EPS);
        }
    }

    /** How to play: the pages sit side by side, a pane width apart; the dots share the strip evenly. */
    @Test
    public void tutorialPagesSitSideBySideAndTheDotsShareTheStripEvenly() {
        TutorialDialog dialog = DialogManager.getInstance().showDialog(TutorialDialog.class);
        dialog.setContent(TutorialDialog.Content.HOW_TO_PLAY);
        host.seconds(1);
        // Again, as the dialog does on each opening: the dots are rebuilt.
        dialog.setContent(TutorialDialog.Content.HOW_TO_PLAY);
        host.seconds(1);

        PageScrollPane pane = child(dialog, PageScrollPane.class, null);
        int pages = pane.getPageCount();
        assertTrue(pages >= 5);
        for (int i = 0; i < pages; i++)
            assertEquals("page " + i, i * pane.getWidth(), pane.getPage(i).getX(), EPS);

        Table dots = child(dialog, Table.class, "loading");
        assertEquals(pages, dots.getChildren().size);
        // With a strip 300 wide and 6 pages, column is 50 and dot 2 is centred at 125.
        float column = dots.getWidth() / pages;
        for (int i = 0; i < pages; i++) {
            Actor dot = dots.getChildren().get(i);
            // Each dot is sized in the table's layout to the strip's height, then placed by resizeCells.
            assertEquals("dot " + i + " height", dots.getHeight(), dot.getHeight(), EPS);
            assertEquals("dot " + i + " x", (i + 0.5f) * column, dot.getX() + dot.getWidth() / 2, EPS);
            assertEquals("dot " + i + " y", 0, dot.getY(), EPS);
        }
    }

    /** The dialog's loading overlay: one cell, no expansion, its spinner in the middle of the dialog. */
    @Test
    public void aSingleCellSitsInTheMiddleOfALargerTable() {
        SettingsDialog dialog = DialogManager.getInstance().showDialog(SettingsDialog.class);
        host.seconds(1);
        dialog.startLoading();
        host.seconds(0.5f);
        Table loading = dialog.findActor("loading");
        assertEquals(dialog.getWidth(), loading.getWidth(), EPS);
        Actor spinner = loading.getChildren().first();
        assertTrue(spinner.getWidth() > 0 && spinner.getWidth() < loading.getWidth());
        assertEquals(loading.getWidth() / 2, spinner.getX() + spinner.getWidth() / 2, EPS);
        assertEquals(loading.getHeight() / 2, spinner.getY() + spinner.getHeight() / 2, EPS);
    }

    /** Columns as wide as their widest cell, rows as high as their highest, top down, each actor centred. */
    @Test
    public void rowsAndColumnsTakeTheirLargestCellAndCentreEachActor() {
        Table table = new Table();
        Actor a = widget(40, 20), b = widget(10, 30), c = widget(60, 10);
        table.add(a);
        table.add(b).row();
        table.add(c);
        // Column 0 is max(40, 60) = 60 wide and column 1 10; row 0 is max(20, 30) = 30 high and
        // row 1 10.
        assertEquals(60 + 10, table.getPrefWidth(), EPS);
        assertEquals(30 + 10, table.getPrefHeight(), EPS);

        GameHost.screen().stage.addActor(table);
        table.setSize(170, 140);
        host.frames(1);
        // The 70 x 40 grid is centred: left edge 50, top edge 90.
        assertPosition(a, 50 + (60 - 40) / 2f, 90 - 30 + (30 - 20) / 2f);
        assertPosition(b, 50 + 60, 90 - 30);
        assertPosition(c, 50, 90 - 30 - 10);

        // Expanded, the 100 spare pixels each way go half to each column and each row.
        table.defaults().expand();
        table.clearChildren();
        table.add(a);
        table.add(b).row();
        table.add(c);
        host.frames(1);
        assertPosition(a, (110 - 40) / 2f, 140 - 80 + (80 - 20) / 2f);
        assertPosition(b, 110 + (60 - 10) / 2f, 140 - 80 + (80 - 30) / 2f);
        assertPosition(c, (110 - 60) / 2f, (60 - 10) / 2f);

        // Resized after add() (as the dialogs size their rows in layout), an actor keeps its size.
        c.setSize(100, 20);
        host.frames(1);
        assertEquals(100, c.getWidth(), EPS);
        assertEquals(20, c.getHeight(), EPS);
        // Column 0 is now 100 + 30 wide, row 1 is 20 + 45 high.
        assertPosition(c, (130 - 100) / 2f, (65 - 20) / 2f);
    }

    private static Actor widget(float width, float height) {
        BaseWidget widget = new BaseWidget();
        widget.setSize(width, height);
        return widget;
    }

    private static void assertPosition(Actor actor, float x, float y) {
        assertEquals("x", x, actor.getX(), EPS);
        assertEquals("y", y, actor.getY(), EPS);
    }

    /** The dialog's direct child of the given kind, skipping the one of the given name. */
    private static <T extends Actor> T child(Dialog dialog, Class<T> type, String skipName) {
        for (Actor actor : dialog.getChildren())
            if (type.isInstance(actor) && (skipName == null || !skipName.equals(actor.getName())))
                return type.cast(actor);
        for (Actor actor : dialog.getChildren())
            if (actor instanceof Group)
                for (Actor inner : ((Group) actor).getChildren())
                    if (type.isInstance(inner) && (skipName == null || !skipName.equals(inner.getName())))
                        return type.cast(inner);
        throw new AssertionError("no " + type.getSimpleName() + " in " + dialog);
    }
}
