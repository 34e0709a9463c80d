/*
 * Runs the app's SQLite adapters under Robolectric in the same sequence the screens use them:
 * open, insert or update, close, then reopen and read back through getModelFromCursor. The two
 * private helpers each open and close their own adapter, so every read sees only what earlier
 * closed writes stored. The draft test scores a nine-hole round with ScorecardHandler between the
 * first write and the update. The other tests cover favourite course ids and quiz flags.
 */
package com.prisavia.chs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.database.table.FavoriteGolfCourseTableModel;
import com.prisavia.chs.database.table.QuestionsTableModel;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.GolfCourse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SQLite adapters used as the screens use them: open, write, read through getModelFromCursor,
 * close.
 */
@RunWith(RobolectricTestRunner.class)
public class DbAdaptersTest {

    /**
     * The Robolectric application context; every adapter built in these tests opens the app's
     * database through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads back every hole row of one draft with a fresh adapter, converting rows in cursor
     * order, and gives an empty list when the draft has none (an unlisted draft, or one already
     * deleted).
     */
    private List<DraftScoreHolesTableModel> holesOf(long draftId) {
        DraftScoreHolesDbAdapter adapter = new DraftScoreHolesDbAdapter(context);
        adapter.open();
        List<DraftScoreHolesTableModel> holes = new ArrayList<>();
        Cursor cursor = adapter.getAllByDraftId(draftId);
        while (cursor.moveToNext()) {
            holes.add(DraftScoreHolesDbAdapter.getModelFromCursor(cursor));
        }
        cursor.close();
        adapter.close();
        return holes;
    }

    /**
     * Gives null when getOne finds no row, which is how the deleted draft is checked at the end;
     * otherwise the single row becomes a model.
     */
    private DraftScoreTableModel draftOf(long draftId) {
        DraftScoreDbAdapter adapter = new DraftScoreDbAdapter(context);
        adapter.open();
        Cursor cursor = adapter.getOne(draftId);
        DraftScoreTableModel draft = cursor.getCount() == 0 ? null : DraftScoreDbAdapter.getModelFromCursor(cursor);
        cursor.close();
        adapter.close();
        return draft;
    }

    /**
     * One draft goes through its whole life: insert, nine unscored holes, scoring, update, compare
     * on read-back, delete.
     */
    @Test
    public void draftWithHolesIsScoredStoredAndDeleted() {
        // A front nine at a listed course, handicap 11, then the hole rows as NewScorecardFragment
        // writes them (no scores yet).
        DraftScoreTableModel draft = new DraftScoreTableModel(null, 7L, 9L, 3L, "Club", "CLB", 11L,
                "Course", 21L, "Blue", 1709568000000L, 71.2, 125, 9, "F", "H", 11, null, null, 12.4,
                0, null, 1, "LOC");
        DraftScoreDbAdapter drafts = new DraftScoreDbAdapter(context);
        drafts.open();
        // The returned row id is the draft id that every hole row below is keyed by.
        long draftId = drafts.insert(draft);
        // Only the user, golfer, course name and input choice are set, so the remaining columns
        // are written from unset fields.
        DraftScoreTableModel unlisted = new DraftScoreTableModel();
        unlisted.setUserId(7L);
        unlisted.setGolferId(9L);
        unlisted.setCourseName("Abroad");
        unlisted.setChoiceOfInput("G");
        long unlistedId = drafts.insert(unlisted);
        drafts.close();
        DraftScoreHolesDbAdapter holeAdapter = new DraftScoreHolesDbAdapter(context);
        holeAdapter.open();
        // The fourth argument is 4 on every hole and the fifth is 2 * no - 1, giving 1, 3, 5 … 17
        // for holes 1 to 9.
        for (int no = 1; no <= 9; no++) {
            holeAdapter.insert(new DraftScoreHolesTableModel(null, draftId, no, 4, 2 * no - 1, null, null, null));
        }
        holeAdapter.close();

        // Unscored holes read back as 0, which the handler takes as unplayed.
        List<DraftScoreHolesTableModel> holes = holesOf(draftId);
        // All nine inserted rows come back under this draft id.
        assertEquals(9, holes.size());
        assertTrue(ScorecardHandler.isIncompleteScore(holes));

        // Scores entered, then the summary step (EnterHoleScoreActivity) saves the results.
        int[] raws = {5, 10, 5, 4, 5, 5, 5, 5, 4};
        for (int i = 0; i < 9; i++) {
            holes.get(i).setRawScore(raws[i]);
        }
        // The order matches the summary step: seed the adjusted scores, apply net double bogey
        // with handicap 11 over 9 holes, and only then total them.
        ScorecardHandler.doInitAdjustedScore(holes);
        ScorecardHandler.doNetDoubleBogey(holes, 11, 9);
        // Without the id from the insert, the update below would not target the stored row.
        draft.setId(draftId);
        draft.setAdjustedGrossScore(ScorecardHandler.doCalculateAdjustedGrossScore(holes));
        // The differential is worked out from the adjusted gross together with the draft's course
        // rating 71.2 and slope 125, then stored as a double.
        draft.setHandicapDifferential(ScorecardHandler.doCalculateHandicapDifferential(
                draft.getAdjustedGrossScore(), draft.getCourseRating(), draft.getSlopeRating()).doubleValue());
        drafts.open();
        // Both update calls return the number of rows changed, so 1 shows the id matched exactly
        // one row.
        assertEquals(1, drafts.update(draft));
        drafts.close();
        holeAdapter.open();
        for (DraftScoreHolesTableModel hole : holes) {
            assertEquals(1, holeAdapter.update(hole));
        }
        holeAdapter.close();

        assertEquals(Integer.valueOf(46), draftOf(draftId).getAdjustedGrossScore());
        // Comparing toString output checks that every field the model prints survives the round
        // trip, not only the score.
        assertEquals(draft.toString(), draftOf(draftId).toString());
        assertEquals(holes.toString(), holesOf(draftId).toString());
        // The adjustment code "B" on the second hole is read from a fresh query, so it was
        // persisted and is not just held in memory.
        assertEquals("B", holesOf(draftId).get(1).getAdjustment());

        // An unlisted draft keeps its missing club, course, handicap and index as null.
        DraftScoreTableModel stored = draftOf(unlistedId);
        assertNull(stored.getClubId());
        assertNull(stored.getCourseId());
        assertNull(stored.getCourseHandicap());
        assertNull(stored.getHandicapIndex());
        // No hole rows were ever written for the unlisted draft.
        assertTrue(holesOf(unlistedId).isEmpty());

        drafts.open();
        // The draft and its holes are removed by separate calls, and the holes are found by draft
        // id.
        assertTrue(drafts.delete(draftId));
        drafts.close();
        holeAdapter.open();
        assertTrue(holeAdapter.deleteByDraftId(draftId));
        holeAdapter.close();
        assertNull(draftOf(draftId));
        assertTrue(holesOf(draftId).isEmpty());
    }

    /**
     * Favourites use the course id as their row id, so each insert returns the id it was given.
     */
    @Test
    public void favouritesAreFoundByCourseId() {
        FavoriteGolfCourseDbAdapter adapter = new FavoriteGolfCourseDbAdapter(context);
        adapter.open();
        assertEquals(200L, adapter.insert(new FavoriteGolfCourseTableModel(200L, 5L)));
        assertEquals(3L, adapter.insert(new FavoriteGolfCourseTableModel(3L, 5L)));
        // A second row with id 3 is refused and reports -1, even though its second value differs.
        assertEquals(-1L, adapter.insert(new FavoriteGolfCourseTableModel(3L, 6L)));
        // After this delete only id 200 is left.
        assertTrue(adapter.delete(3L));
        adapter.close();

        // Matched as LocalCourseFragment does, a boxed course id against the stored one with ==
        // (ids above 127 are not cached boxes).
        GolfCourse course = new GolfCourse();
        // 200 lies outside Long.valueOf's cache of -128 to 127, so the match below can only
        // succeed if the ids are compared by value and not by box identity.
        course.setId(Long.valueOf(200L));
        GolfCourse other = new GolfCourse();
        // Id 3 was deleted above, so this course must stay unmarked.
        other.setId(Long.valueOf(3L));
        adapter.open();
        Cursor cursor = adapter.getAll();
        while (cursor.moveToNext()) {
            FavoriteGolfCourseTableModel model = FavoriteGolfCourseDbAdapter.getModelFromCursor(cursor);
            for (GolfCourse item : Arrays.asList(course, other)) {
                if (item.getId() == model.getId()) {
                    item.setFavorite(true);
                }
            }
        }
        cursor.close();
        adapter.close();
        assertTrue(course.isFavorite());
        assertFalse(other.isFavorite());
    }

    /**
     * Both rows must round-trip the three boolean flags independently of each other.
     */
    @Test
    public void quizAnswersKeepTheirFlags() {
        QuestionsDbAdapter adapter = new QuestionsDbAdapter(context);
        adapter.open();
        // Clears any earlier rows so getAll returns only the two inserted here.
        adapter.deleteAll();
        QuestionsTableModel model = new QuestionsTableModel();
        model.setRefId(41L);
        model.setQuestion("Q1");
        model.setQuestionType("E");
        model.setActive(true);
        model.setAnswer(true);
        model.setAnswered(true);
        adapter.insert(model);
        // The same model object is reused, so question type "E" and active carry over to the
        // second row, while ref id, question, answer and answered change.
        model.setRefId(42L);
        model.setQuestion("Q2");
        model.setAnswer(false);
        model.setAnswered(false);
        adapter.insert(model);
        adapter.close();

        adapter.open();
        List<String> rows = new ArrayList<>();
        Cursor cursor = adapter.getAll();
        while (cursor.moveToNext()) {
            QuestionsTableModel row = QuestionsDbAdapter.getModelFromCursor(cursor);
            // The fields go in the order ref id, question, type, active, answer, my answer,
            // answered. My answer is never set, so it reads false in both rows.
            rows.add(row.getRefId() + " " + row.getQuestion() + " " + row.getQuestionType() + " "
                    + row.isActive() + " " + row.isAnswer() + " " + row.isMyAnswer() + " " + row.isAnswered());
        }
        cursor.close();
        // The lookup by ref id is passed straight to getModelFromCursor without moving the cursor
        // first.
        Cursor byRef = adapter.getOneFromRefId(42L);
        assertEquals("Q2", QuestionsDbAdapter.getModelFromCursor(byRef).getQuestion());
        byRef.close();
        adapter.close();
        // The rows are expected in insertion order, and Q1 keeps its own values even though the
        // model was changed after it was inserted.
        assertEquals(Arrays.asList("41 Q1 E true true false true", "42 Q2 E true false false false"), rows);
    }
}
