/*
 * Records one quiz attempt: the golfer, the score obtained and the date it was taken, all stored
 * as given.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuizHistory extends TrackEntity {

    private GolferManagement golfer;
    /**
     * Declared as Integer, so a missing score stays null and can be told apart from a real score
     * of 0.
     */
    private Integer quizScore;
    private Date quizDate;

    public GolferManagement getGolfer() {
        return golfer;
    }

    public void setGolfer(GolferManagement golfer) {
        this.golfer = golfer;
    }

    public Integer getQuizScore() {
        return quizScore;
    }

    public void setQuizScore(Integer quizScore) {
        this.quizScore = quizScore;
    }

    public Date getQuizDate() {
        return quizDate;
    }

    public void setQuizDate(Date quizDate) {
        this.quizDate = quizDate;
    }
}
