/*
 * Checks the VoIP helpers. Resampler must convert 16-bit audio in direct buffers between 48 kHz
 * and 44.1 kHz. VoIPServerConfig must return typed values with their fallbacks and cope with
 * unparsable JSON.
 */
package com.welrivia.messenger.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class VoipTest {

    private static ByteBuffer ramp(int samples) {
        // Two bytes per 16-bit sample, in native order. The absolute putShort leaves the position
        // at 0, and sample i holds i * 10, so an output value shows the input position it came
        // from.
        ByteBuffer buffer = ByteBuffer.allocateDirect(samples * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < samples; i++) {
            buffer.putShort(2 * i, (short) (i * 10));
        }
        return buffer;
    }

    @Test
    public void resamplesBetween48And44Kilohertz() {
        ByteBuffer to44 = ByteBuffer.allocateDirect(960 * 2).order(ByteOrder.nativeOrder());
        // 960 input samples at 48 kHz make 960 * 44100 / 48000 = 882 output samples.
        assertEquals(882, Resampler.convert48to44(ramp(960), to44));
        // Output sample 441 lies at input sample 441 * 48000 / 44100 = 480.
        assertEquals(4800, to44.getShort(2 * 441));

        ByteBuffer to48 = ByteBuffer.allocateDirect(960 * 2).order(ByteOrder.nativeOrder());
        assertEquals(960, Resampler.convert44to48(ramp(882), to48));
        // The 882 samples grow back to 960; output sample 480 lies at input 480 * 44100 / 48000 =
        // 441, whose value is 4410.
        assertEquals(4410, to48.getShort(2 * 480));
    }

    @Test
    public void configIsKeptWithItsFallbacksAndBadJsonIsLogged() {
        VoIPServerConfig.setConfig("{\"audio_max_bitrate\": 20000, \"use_tcp\": true, \"jitter\": 0.5, \"relay\": \"r1\"}");

        assertEquals(20000, VoIPServerConfig.getInt("audio_max_bitrate", 0));
        assertTrue(VoIPServerConfig.getBoolean("use_tcp", false));
        assertEquals(0.5, VoIPServerConfig.getDouble("jitter", 1), 0);
        assertEquals("r1", VoIPServerConfig.getString("relay", ""));
        // A key absent from the config returns the fallback given.
        assertEquals(7, VoIPServerConfig.getInt("missing", 7));

        VoIPServerConfig.setConfig("{not json");

        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Error parsing VoIP config")));
        // After the bad JSON is logged, the config set before it is still in effect.
        assertEquals(20000, VoIPServerConfig.getInt("audio_max_bitrate", 0));
    }
}
