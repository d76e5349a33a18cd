package com.elsavia.hedantou.utils;

import android.content.Context;

import com.elsavia.hedantou.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The channel version packed into the APK as META-INF/gamechannel_<x>_<y>. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void channelVersionFromApkEntry() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("", Utils.getChannelVersion(app));
        MainActivityTest.apkWith(app, "META-INF/gamechannel_abc_1", "");
        assertEquals("abc", Utils.getChannelVersion(app));
    }
}
