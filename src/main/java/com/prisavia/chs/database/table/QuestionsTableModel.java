/*
 * Plain holder for one quiz question row. Each field has a getter and setter and nothing else,
 * with no checks or defaults beyond Java's zero, false and null.
 */
package com.prisavia.chs.database.table;

/**
 * A row of questions_list: a quiz question (refId is its server id) with the correct answer and
 * the user's answer.
 */
public class QuestionsTableModel {
    /**
     * id is the row's own key, kept apart from refId.
     */
    long id;
    long refId;
    String question;
    boolean answer;
    String questionType;
    /**
     * active is stored as given; nothing here filters on it.
     */
    boolean active;
    /**
     * myAnswer reads false until it is set, so on its own it cannot tell a false answer from no
     * answer; answered carries that difference.
     */
    boolean myAnswer;
    boolean answered;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRefId() {
        return refId;
    }

    public void setRefId(long refId) {
        this.refId = refId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(boolean myAnswer) {
        this.myAnswer = myAnswer;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
