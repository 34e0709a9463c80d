package com.prisavia.chs.json;

import com.prisavia.chs.enumtype.QuestionType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A true/false quiz question. answer is the correct answer. myAnswer and answered hold what the
 * user chose on this device; the server does not send them, so they start false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Questions extends TrackEntity {

    private String question;
    private QuestionType questionType;
    private boolean isActive;
    private boolean isAnswer;
    private boolean isMyAnswer;
    private boolean isAnswered;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setAnswer(boolean answer) {
        isAnswer = answer;
    }

    public boolean isMyAnswer() {
        return isMyAnswer;
    }

    public void setMyAnswer(boolean myAnswer) {
        isMyAnswer = myAnswer;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }
}
