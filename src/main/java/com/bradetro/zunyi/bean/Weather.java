/*
 * Holds one city's current weather text and temperature as plain Strings, set and read through
 * accessors.
 */
package com.bradetro.zunyi.bean;

public class Weather {
    String city;//当前天气城市
    String weather1;//当前天气
    /**
     * Stored as a String, so its units and number format come from whoever set it.
     */
    String temp1;//当前温度

    public String getCity() {
        return city;
    }

    public String getWeather1() {
        return weather1;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public void setWeather1(String weather1) {
        this.weather1 = weather1;
    }




}
