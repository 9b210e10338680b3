/*
 * Carries one service category with its icon, common-use flag and channel entries, plus a news
 * list that is attached later through its setter. Both lists are declared as ArrayList, and
 * ChannelInfo and BianMinNews implement Serializable, so a whole instance can be written with Java
 * serialization.
 */
package com.bradetro.zunyi.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BianMinInfo implements Serializable{
    String appid;
    String itemname;
    String showico;
    String commonuse;
    ArrayList<ChannelInfo> channelList;
    /**
     * The constructor does not set this list, so it stays null until setBianMinNewsList is called.
     */
    ArrayList<BianMinNews> bianMinNewsList;

    /**
     * Every argument except the list is a String, so swapping two of them still compiles.
     */
    public BianMinInfo(String appid, String itemname, String showico, String commonuse, ArrayList<ChannelInfo> channelList) {
        this.appid = appid;
        this.itemname = itemname;
        this.showico = showico;
        this.commonuse = commonuse;
        this.channelList = channelList;
    }

    public ArrayList<BianMinNews> getBianMinNewsList() {
        return bianMinNewsList;
    }

    public void setBianMinNewsList(ArrayList<BianMinNews> bianMinNewsList) {
        this.bianMinNewsList = bianMinNewsList;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getShowico() {
        return showico;
    }

    public void setShowico(String showico) {
        this.showico = showico;
    }

    public String getCommonuse() {
        return commonuse;
    }

    public void setCommonuse(String commonuse) {
        this.commonuse = commonuse;
    }

    public ArrayList<ChannelInfo> getChannelList() {
        return channelList;
    }

    public void setChannelList(ArrayList<ChannelInfo> channelList) {
        this.channelList = channelList;
    }
}
