package com.galvavel.seetao.model.entities;

import com.google.gson.annotations.SerializedName;

public class Activity extends Entity {

    /**
     * Values of status. They are the same numbers as Entity's TIME_STATUS constants.
     */
    public static final int STATUS_NOT_STARTED = 1;

    public static final int STATUS_IN_PROGRESS = 2;

    public static final int STATUS_ENDED = 3;

    public int pv;
    /**
     * true false, 如果是否是全屏活动
     */
    public boolean isFullScreen;
    /**
     * 开始时间戳
     */
    public long startTime;
    /**
     * 结束时间戳
     */
    public long endTime;
    /**
     * 活动名称
     */
    public String title;
    /**
     * 活动图片 url
     */
    public String imageUrl;
    /**
     * h5 for app
     */
    public String url;
    /**
     * 活动类型 1 program, 2 play item
     */
    public int targetType;
    /**
     * 活动跳转的 id
     */
    public String targetId;
    /**
     * 推荐标签的名字
     */
    @SerializedName("tagName")
    public String recommendTag;

    /**
     * web url
     */
    public String targetUrl;

    /**
     * The JSON key timeType is read as a boolean.
     */
    @SerializedName("timeType")
    public boolean hasTimeLimit;

    /**
     * 状态 1 未开始，2 进行中，3 已过期
     */
    public int status;

    /**
     * Read from the JSON key nowTime.
     */
    @SerializedName("nowTime")
    public long serverTime;
}
