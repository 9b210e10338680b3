package com.bradetro.zunyi.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks that WeatherUtils.getCityIdByName maps two known names to their ids and gives a fallback
 * id for an unknown name.
 */
public class WeatherUtilsTest {

    @Test
    public void cityIdComesFromTheTableAndUnknownCitiesFallBackToBeijing() {
        assertEquals("101260201", WeatherUtils.getCityIdByName("遵义"));
        assertEquals("101010300", WeatherUtils.getCityIdByName("朝阳"));
        assertEquals("101010100", WeatherUtils.getCityIdByName("火星"));
    }
}
