package com.zalbevo.smartlock.utils;

import com.zalbevo.smartlock.beans.KeyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyDataSaveTest {

    @Test
    public void savingOneListKeepsTheOther() {
        KeyDataSave save = new KeyDataSave(RuntimeEnvironment.getApplication(), "keys");
        KeyBean own = new KeyBean(1, "东区", "/1/1", "1号门", true, false, true, "d", "a", "m", "s", false, 0, 0, 0);
        KeyBean shared = new KeyBean(2, "西区", "/2/1", "2号门", true, false, true, "d", "a", "m", "s", true, 3, 0, 0);
        save.setDataList("KeyBeanalice", Collections.singletonList(own));
        save.setDataList("sharekeylistalice", Collections.singletonList(shared));
        assertEquals(Collections.singletonList(own), save.getDataList("KeyBeanalice"));
        assertEquals(Collections.singletonList(shared), save.getDataList("sharekeylistalice"));
    }
}
