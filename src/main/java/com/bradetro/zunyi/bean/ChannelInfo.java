/*
 * Serializable description of one channel in flat form: id, display name, interface URL, outbound
 * link, icon and common-use marker, all as Strings. The only constructor supplies all values
 * together, and setters can replace them later. Unlike Channel, it holds no nested list.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;

public class ChannelInfo implements Serializable {
    String channel_cid;     //系统编号
    String channel_itemname;      //显示名称
    String channel_itemurl;       //接口地址
    String channel_outlink;     //跳转链接
    String channel_showico;         //分类图标
    /**
     * This is a String, not a boolean, so callers must compare its text. No format is enforced
     * here.
     */
    String channel_commonuse;   //是否为常用频道

    /**
     * There is no no-argument constructor, so every instance starts with all six values exactly as
     * passed, including any nulls.
     */
    public ChannelInfo(String channel_cid, String channel_itemname, String channel_itemurl, String channel_outlink, String channel_showico, String channel_commonuse) {
        this.channel_cid = channel_cid;
        this.channel_itemname = channel_itemname;
        this.channel_itemurl = channel_itemurl;
        this.channel_outlink = channel_outlink;
        this.channel_showico = channel_showico;
        this.channel_commonuse = channel_commonuse;
    }

    /**
     * The accessor names keep the underscores of the fields.
     */
    public String getChannel_cid() {
        return channel_cid;
    }

    public void setChannel_cid(String channel_cid) {
        this.channel_cid = channel_cid;
    }

    public String getChannel_itemname() {
        return channel_itemname;
    }

    public void setChannel_itemname(String channel_itemname) {
        this.channel_itemname = channel_itemname;
    }

    public String getChannel_itemurl() {
        return channel_itemurl;
    }

    public void setChannel_itemurl(String channel_itemurl) {
        this.channel_itemurl = channel_itemurl;
    }

    public String getChannel_outlink() {
        return channel_outlink;
    }

    public void setChannel_outlink(String channel_outlink) {
        this.channel_outlink = channel_outlink;
    }

    public String getChannel_showico() {
        return channel_showico;
    }

    public void setChannel_showico(String channel_showico) {
        this.channel_showico = channel_showico;
    }

    public String getChannel_commonuse() {
        return channel_commonuse;
    }

    public void setChannel_commonuse(String channel_commonuse) {
        this.channel_commonuse = channel_commonuse;
    }
}
