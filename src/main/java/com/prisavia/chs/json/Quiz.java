/*
 * Holds the settings of one quiz: its title, passing score, question counts in total and for
 * etiquette and rules, active and disabled flags, and the message for when it is disabled. Values
 * are stored as given. Nothing checks that the etiquette and rules counts add up to the total, or
 * that the passing score fits within it.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Quiz extends TrackEntity {

    private String title;
    /**
     * These Integer fields stay null when the JSON omits them, unlike the boolean flags, which
     * default to false.
     */
    private Integer passingScore;
    private Integer totalQuestions;
    private Integer etiquetteQuestions;
    private Integer rulesQuestions;
    private boolean isActive;
    /**
     * Jackson names this property "quizDisabled", after isQuizDisabled() and setQuizDisabled().
     */
    private boolean isQuizDisabled;
    private String disableMessage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getPassingScore() {
        return passingScore;
    }

    public void setPassingScore(Integer passingScore) {
        this.passingScore = passingScore;
    }

    public Integer getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(Integer totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public Integer getEtiquetteQuestions() {
        return etiquetteQuestions;
    }

    public void setEtiquetteQuestions(Integer etiquetteQuestions) {
        this.etiquetteQuestions = etiquetteQuestions;
    }

    public Integer getRulesQuestions() {
        return rulesQuestions;
    }

    public void setRulesQuestions(Integer rulesQuestions) {
        this.rulesQuestions = rulesQuestions;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isQuizDisabled() {
        return isQuizDisabled;
    }

    public void setQuizDisabled(boolean quizDisabled) {
        isQuizDisabled = quizDisabled;
    }

    public String getDisableMessage() {
        return disableMessage;
    }

    public void setDisableMessage(String disableMessage) {
        this.disableMessage = disableMessage;
    }
}
