/*
 * Checks which DeviceInfoDpi bucket DeviceInfo reports for each Android density qualifier.
 */
package com.alvolor.sharedlibraries.kaUtils;

import static org.junit.Assert.assertEquals;

import com.alvolor.sharedlibraries.kaUtils.DeviceInfo.DeviceInfoDpi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void aDensityBetweenBucketsTakesTheHigherOneAndDenserScreensTheDensest() {
        // tvdpi (213) lies between mdpi (160) and hdpi (240), so it maps up to HDPI. xxxhdpi is
        // denser than any bucket here and maps to XXDPI.
        String[] qualifiers = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "tvdpi", "xxxhdpi"};
        DeviceInfoDpi[] buckets = {DeviceInfoDpi.LDPI, DeviceInfoDpi.MDPI, DeviceInfoDpi.HDPI, DeviceInfoDpi.XHDPI,
                DeviceInfoDpi.XXDPI, DeviceInfoDpi.HDPI, DeviceInfoDpi.XXDPI};
        for (int i = 0; i < qualifiers.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            assertEquals(qualifiers[i], buckets[i], DeviceInfo.getDeviceDpi(RuntimeEnvironment.getApplication()));
        }
    }
}
