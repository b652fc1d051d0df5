/*
 * Immutable, Serializable triple of title, typeId and id. All three are set once in the
 * constructor and read through getters.
 */
package com.dralalix.examapp.model;

import java.io.Serializable;

/**
 * 考试页选中的考试种类：typeId 为 120（免费）或 130（需验证），id 为种类编号
 */
public class ExtraExam implements Serializable {

    private String title;

    private int typeId;

    private int id;

    public ExtraExam(String title, int typeId, int id) {
        this.title = title;
        this.typeId = typeId;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getId() {
        return id;
    }
}
