/*
 * Groups a conversation between a sender and a receiver under one topic id, with its list of Talk
 * replies, an icon and a time string. Unlike most of the beans here, it does not implement
 * Serializable.
 */
package com.bradetro.zunyi.bean;

import java.util.List;

public class Topic {
    String topicid;//折叠以后的topic的id
    String from;//topic的发起人
    String to;//topic的被发起人
    /**
     * Null until setInfo runs, after which it holds the list reference exactly as passed.
     */
    List<Talk> info;//具体的信息，是一个回复列表
    String usericon;
    String datetime;

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public List<Talk> getInfo() {
        return info;
    }

    public void setInfo(List<Talk> info) {
        this.info = info;
    }
}
