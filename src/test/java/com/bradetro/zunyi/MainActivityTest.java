package com.bradetro.zunyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetro.zunyi.utils.SPUtils;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void loginStoresTheUser() {
        login("zhangsan", "123456");
        assertEquals("zhangsan", SPUtils.getUsername());
        assertTrue(SPUtils.isVolunteer());
    }
}
