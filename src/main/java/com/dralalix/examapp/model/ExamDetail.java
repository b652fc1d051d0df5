/*
 * Holds the setup of one exam, read from a fastjson object by load. It keeps the identifiers, the
 * question counts for four question kinds, a limit value and several descriptive texts. The fields
 * are only readable through getters after load has run.
 */
package com.dralalix.examapp.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ExamDetail implements Serializable {

    private String title;

    private String id;

    private String typeId;

    private String sid;

    private String pid;

    private String mid;

    private String syid;

    private int sigleCount;

    private int multiCount;

    private int judgeCount;

    private int caseCount;

    private int exam_limit;

    private String subject;

    private String hour;

    private String standard;

    private String rule;

    public int getExam_limit() {
        return exam_limit;
    }

    public String getSubject() {
        return subject;
    }

    public String getHour() {
        return hour;
    }

    public String getStandard() {
        return standard;
    }

    public String getRule() {
        return rule;
    }

    /**
     * title is read from the "name" key, not "title". Each count is read from a nested object: for
     * example {"type1":{"count":20}} gives sigleCount 20. Objects type1 to type4 must all be
     * present, otherwise the call on the null nested object throws. An absent "count" or
     * "exam_limit" yields 0 through getIntValue.
     */
    public void load(JSONObject object) {
        title = object.getString("name");
        id = object.getString("id");
        typeId = object.getString("typeid");
        sid = object.getString("sid");
        pid = object.getString("pid");
        mid = object.getString("mid");
        syid = object.getString("syid");
        sigleCount = object.getJSONObject("type1").getIntValue("count");
        multiCount = object.getJSONObject("type2").getIntValue("count");
        judgeCount = object.getJSONObject("type3").getIntValue("count");
        caseCount = object.getJSONObject("type4").getIntValue("count");
        exam_limit = object.getIntValue("exam_limit");
        subject = object.getString("subject");
        hour = object.getString("hour");
        standard = object.getString("standard");
        rule = object.getString("rule");
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getSid() {
        return sid;
    }

    public String getPid() {
        return pid;
    }

    public String getMid() {
        return mid;
    }

    public String getSyid() {
        return syid;
    }

    public int getSigleCount() {
        return sigleCount;
    }

    public int getMultiCount() {
        return multiCount;
    }

    public int getJudgeCount() {
        return judgeCount;
    }

    public int getCaseCount() {
        return caseCount;
    }
}
