/*
 * Declares shared compile-time constants: string keys, numeric ids, and the check and cross marks.
 * Because they are static final primitives and strings, Java inlines them into the code that uses
 * them, so after changing a value every dependent class must be recompiled.
 */
package com.dralalix.examapp;

/**
 * intent搭载常量值
 */
public class Contacts {
    /**
     * Evaluates to 120000, which is well inside int range.
     */
    public static final int VERIFY_TIME = 60000 *2;
    public static final String USERPHONE = "username";
    public static final String PASSWORD = "password";
    public static final String KEFU = "GCJYKF";
    public static final int FREEITEM = 120;
    public static final int VERIFYITEM = 130;//模拟测试的id是123,预测试是121
    public static final int YEAR_EXAM_ID = 128;
    public static final String TITLE = "title";
    public static final String POSITION = "position";
    public static final String KEY_WORD = "keyWord";
    public static final String ClEARACTION = "ClearCache";
    public static final String EXAMINATION_PAGER = "examinationPager";
    public static final String YES = "√";
    public static final String NO = "×";
    public static final int YUCE_EXAM_ID = 121;
    public static final int SIM_EXAM_ID = 123;
    public static final int JMI_EXAM_ID = 129;
    public static final int JZHUN_EXAM_ID = 125;
    public static final String ACTION = "update";
    public static final String APK_URL = "apk_url";
    public static final String IS_GUIDE = "isGuide";
}
