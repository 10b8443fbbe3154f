/*
 * Holds a quiz's name, question count and id as strings; only name and id have getters, while
 * toString also prints the count.
 */
package br.com.valvoza.mobistar.model;

public class QuizInfo {

    private String name;

    private String total_questions;

    private String id;

    public QuizInfo(String name, String totalQuestions, String id) {
        super();
        this.name = name;
        this.total_questions = totalQuestions;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ClassPojo [name = " + name + ", total_question = " + total_questions + ", id = " + id + "]";
    }
}
