package com.renrilia.android.tvfood.util;

import com.renrilia.android.tvfood.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AutoCastMapTest extends AppTestCase {

    @Test
    public void convertsWhatTheServerSends() {
        AutoCastMap map = new AutoCastMap();
        map.put("int", 7);
        map.put("double", 8.5);
        map.put("intText", " 12 ");
        map.put("floatText", "4.5");
        map.put("empty", "");
        map.putParam("null", null);
        map.putParam("jsonNull", "null");
        map.putParam("text", "맛집");
        assertEquals("", map.getString("missing"));
        assertEquals("7", map.getString("int"));
        assertEquals(7, map.getInt("int"));
        assertEquals(8, map.getInt("double"));
        assertEquals(12, map.getInt("intText"));
        assertEquals(4, map.getInt("floatText"));
        assertEquals(0, map.getInt("empty"));
        assertEquals(8.5f, map.getFloat("double"), 0);
        assertEquals(4.5f, map.getFloat("floatText"), 0);
        assertEquals(0f, map.getFloat("missing"), 0);
        assertEquals("", map.getString("null"));
        assertEquals("", map.getString("jsonNull"));
        assertEquals("맛집", map.getString("text"));
    }
}
