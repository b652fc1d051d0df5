/*
 * Holds the server endpoint strings used by network calls, plus the key names read from response
 * bodies. Every endpoint is BASE_URL followed by an m= module parameter, and some add an a= action
 * parameter.
 */
package com.dralalix.examapp.api;

public class Api {

    /**
     * Server root shared by every endpoint, so changing the host only needs this constant.
     */
    public static final String IDN="https://203.0.113.10/";
    /**
     * Ends with "&", so each endpoint appends its parameters directly. For example,
     * MESSAGE_DELETE_URL becomes IDN + "index.php?g=app&m=message&a=delete".
     */
    public static final String BASE_URL=IDN+"index.php?g=app&";

    //返回数据节点
    public static final String RESULT="result";
    /**
     * CODE and MSG sit beside RESULT as the key names looked up in a server reply.
     */
    public static final String CODE="code";
    public static final String MSG="msg";

    //轮播图片
    public static final String BANNER_URL=BASE_URL+"m=banner";
    //新闻列表
    public static final String HOME_NEWS_URL=BASE_URL+"m=news";
    //项目分类
    public static final String PROJECT_URL=BASE_URL+"m=project_item";
    //商城分类
    public static final String MALL_CLASSIFY_URL=BASE_URL+"m=book_item&a=show_all";
    //商城分类下的书籍
    public static final String MALL_LIST_URL=BASE_URL+"m=book";
    //专业分类
    public static final String MAJOR_URL=BASE_URL+"m=major_item";
    //科目
    public static final String SUBJECT_URL=BASE_URL+"m=subject_item";
    //考试起始页以及剩余页
    public static final String EXAM_URL=BASE_URL+"m=questions_answers";
    //考试起始页右侧的试题分类
    public static final String EXAM_TITLE_URL=BASE_URL+"m=examination";
    //获取最后一次设置
    public static final String GLOBE_SETTING_URL=BASE_URL+"m=setting";
    //考试分类
    public static final String EXAM_TYPE_URL=BASE_URL+"m=system_item&a=show_all";
    //提交试题的正确与否
    public static final String WRITED_READ_URL=BASE_URL+"m=writeread&a=writeread";
    //获取指定科目下的所有考试内容
    public static final String EXAM_HISTORY_LIST_URL=BASE_URL+"m=writeread&a=examination_list";
    //查看具体的某一场考试
    public static final String SINGLE_EXAM_HISTORY_URL=BASE_URL+"m=writeread&a=examination_show";
    //消息列表
    public static final String MESSAGE_LIST_URL=BASE_URL+"m=message";
    //删除指定的一条消息
    public static final String MESSAGE_DELETE_URL=BASE_URL+"m=message&a=delete";
    //消息个数
    public static final String MESSAGE_COUNT_URL=BASE_URL+"m=message&a=count";
    //用户注册
    public static final String REGISTER_URL=BASE_URL+"m=user&a=user_register";
    //忘记密码
    public static final String FORGET_PASSWORD=BASE_URL+"m=user&a=forget_password";
    //获取验证码
    public static final String VERIFY_SEND_UEL=BASE_URL+"m=user&a=verify_send";
    //校验验证码
    public static final String CHECK_VERIFY_CODE_URL=BASE_URL+"m=user&a=check_verify";
    //登录返回
    public static final String LOGIN_URL=BASE_URL+"m=user&a=login";
    //修改用户个人信息
    public static final String EDIT_USER_URL=BASE_URL+"m=user&a=user_edit";
    //修改用户手机号码
    public static final String CHANGE_PHONE=BASE_URL+"m=user&a=change_username";
    //修改用户头像
    public static final String UPLOAD_AVATAR_URL=BASE_URL+"m=user&a=up_img_avatar";
    //意见反馈
    public static final String ADVISE_URL=BASE_URL+"m=feedback&a=add";
    //帮助
    public static final String HELP_URL=BASE_URL+"m=help";
    //用户协议
    public static final String USER_AGREEMENT=BASE_URL+"m=agreement&a=show";
    //关于我们
    public static final String ABOUT_URL=BASE_URL+"m=about";
    //更新
    public static final String UPDATE_URL=BASE_URL+"m=andriod";
    //获取科目Code
    public static final String CHECK_SUBJECT_CODE_URL=BASE_URL+"m=subject_item&a=code";

}
