package com.selvavik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.utility.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PipelineTest {

    @Test
    public void nativeKeyAndAppResourcesLoad() {
        assertFalse(EncryptUtil.getKey().isEmpty());
        assertEquals(EncryptUtil.getKey(), EncryptUtil.getKey());
        assertEquals("酒店预订", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
