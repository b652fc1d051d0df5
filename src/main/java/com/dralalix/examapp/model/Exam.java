/*
 * Serializable carrier of one exam's settings, filled only through setters, so it can be put into
 * an Intent or Bundle as a whole. It holds data and no logic. The ids are strings except the int
 * exam type, and hour, standard and rule are kept as unparsed text.
 */
package com.dralalix.examapp.model;

import java.io.Serializable;

/**
 * 一场考试：从分类页一路带到考场的信息
 */
public class Exam implements Serializable {

    private String title;

    private String examId;

    /**
     * An int, so an unset type reads as 0, while the unset String ids read as null.
     */
    private int examTypeId;

    private String majorId;

    private String subjectId;

    private String subjectName;

    private int exam_limit;

    private String hour;

    private String standard;

    private String rule;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public int getExamTypeId() {
        return examTypeId;
    }

    public void setExamTypeId(int examTypeId) {
        this.examTypeId = examTypeId;
    }

    public String getMajorId() {
        return majorId;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setExam_limit(int exam_limit) {
        this.exam_limit = exam_limit;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
