/*
 * Logs in through ServerSession and calls each content handler with the token. Each must return
 * only currently active items, with relative image and link paths prefixed by AppUrlConstants.URL.
 * The quiz test chains three calls: the active quiz fixes how many questions to expect, the random
 * draw must return exactly that many distinct questions, and a QuizHistory built for golfer 1 is
 * then submitted and echoed back with an id.
 */
package com.prisavia.chs.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.enumtype.QuestionType;
import com.prisavia.chs.json.Advertisement;
import com.prisavia.chs.json.Announcement;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.MediaResource;
import com.prisavia.chs.json.Questions;
import com.prisavia.chs.json.Quiz;
import com.prisavia.chs.json.QuizHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AnnouncementHandler, AdvertisementHandler, MediaResourceHandler, QuizHandler and QuestionHandler
 * against the replacement server; image and link paths of stubs/server/data.json are served under
 * the server's own address, the app's AppUrlConstants.URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCallsTest {

    @Test
    public void activeAnnouncementsNewestFirst() {
        String token = ServerSession.logIn();
        List<String> titles = new ArrayList<>();
        // The titles are compared as an ordered list, so the handler must keep the server's
        // newest-first order.
        List<Announcement> announcements = new AnnouncementHandler(token).doGetAllAnnouncement();
        for (Announcement announcement : announcements) {
            titles.add(announcement.getTitle());
        }
        // started 3 and 9 days ago; the seminar has ended and the draft is inactive
        assertEquals(Arrays.asList("Course maintenance", "Inter-club team event"), titles);
        // The stored path is relative; the handler's result must carry it prefixed with the base
        // URL, so a base change shows up here.
        assertEquals(AppUrlConstants.URL + "img/maintenance.png", announcements.get(0).getImageUrl());
    }

    @Test
    public void currentBannerAndMediaResource() {
        String token = ServerSession.logIn();
        String base = AppUrlConstants.URL;
        // banner 1 runs now; banner 2 ended 40 days ago
        Advertisement banner = new AdvertisementHandler(token).doGetAdvertisement();
        assertEquals(base + "img/banner.png", banner.getMobileBannerUrl());
        assertEquals(base + "pages/promotion", banner.getExternalUrl());

        MediaResource media = new MediaResourceHandler(token).doGetMediaResource();
        assertEquals(base + "img/emagazine.png", media.getBannerUrl());
        assertEquals(base + "pages/emagazine", media.getEmagUrl());
        assertEquals(base + "pages/video", media.getVideoUrl());
    }

    @Test
    public void quizDrawsExactlyItsQuestionsAndTakesTheResult() {
        String token = ServerSession.logIn();
        Quiz quiz = new QuizHandler(token).doGetActiveQuiz();
        assertEquals(Integer.valueOf(7), quiz.getPassingScore());
        assertEquals(false, quiz.isQuizDisabled());

        List<Questions> questions = new QuestionHandler(token).doGetRandomQuestions();
        // The expected total is read from the quiz, and the next line ties it to the draw: 10
        // expected, 10 returned.
        assertEquals(Integer.valueOf(10), quiz.getTotalQuestions());
        assertEquals(10, questions.size());
        Set<Long> ids = new HashSet<>();
        int etiquette = 0;
        for (Questions question : questions) {
            ids.add(question.getId());
            etiquette += question.getQuestionType() == QuestionType.E ? 1 : 0;
        }
        // Collecting the ids into a set catches repeats: 10 questions with 10 distinct ids means
        // none was drawn twice.
        assertEquals(questions.size(), ids.size());
        // Question 17 must never be part of the draw.
        assertEquals(false, ids.contains(17L));
        // Exactly 4 of the 10 drawn questions must be of type E, so the test expects a fixed mix
        // in the draw.
        assertEquals(4, etiquette);

        // Only the golfer id is set; the submission is expected to succeed with no other golfer
        // fields.
        GolferManagement alex = new GolferManagement();
        alex.setId(1L);
        QuizHistory result = new QuizHistory();
        result.setGolfer(alex);
        result.setQuizScore(8);
        result.setQuizDate(new Date());
        // A fresh QuizHandler is used; the same login token authorises the submission.
        QuizHistory saved = new QuizHandler(token).submitQuizResult(result);
        // A non-null id shows the result was stored. The score 8, above the passing score of 7,
        // must come back unchanged.
        assertNotNull(saved.getId());
        assertEquals(Integer.valueOf(8), saved.getQuizScore());
    }
}
