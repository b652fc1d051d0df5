/*
 * One question with up to seven option texts (a to g), the correct answers, the analysis text and
 * the user's own answer state. load fills every field from a JSON object. After that, only
 * myAnswers and isAnswer change, through their setters, as the user answers.
 */
package com.dralalix.examapp.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 一道试题及作答情况。load 读取的键与各 getter 经 fastjson 写出的键相同，提交后的试卷可原样读回
 */
public class ExaminationPager implements Serializable {

    private String type;

    private String questions;

    private String analysis;

    private String a;

    private String b;

    private String c;

    private String d;

    private String e;

    private String f;

    private String g;

    private String answers;

    private String myAnswers;

    private boolean isAnswer;

    public void load(JSONObject object) {
        type = object.getString("type");
        questions = object.getString("questions");
        analysis = object.getString("analysis");
        // Each option is read separately, so a question with fewer options leaves the rest null.
        a = object.getString("a");
        b = object.getString("b");
        c = object.getString("c");
        d = object.getString("d");
        e = object.getString("e");
        f = object.getString("f");
        g = object.getString("g");
        answers = object.getString("answers");
        // A fresh question has no such key, so myAnswers starts as null until it is set.
        myAnswers = object.getString("myAnswers");
        // getBooleanValue turns a missing key into false, so "not answered" is the default.
        isAnswer = object.getBooleanValue("isAnswer");
    }

    public String getType() {
        return type;
    }

    public String getQuestions() {
        return questions;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public String getE() {
        return e;
    }

    public String getF() {
        return f;
    }

    public String getG() {
        return g;
    }

    public String getAnswers() {
        return answers;
    }

    public String getMyAnswers() {
        return myAnswers;
    }

    public void setMyAnswers(String myAnswers) {
        this.myAnswers = myAnswers;
    }

    public boolean getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }
}
