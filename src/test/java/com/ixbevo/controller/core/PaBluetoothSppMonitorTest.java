package com.ixbevo.controller.core;

import static com.ixbevo.controller.core.Pads.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.KeyEvent;

import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gamepad.GamepadStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaBluetoothSppMonitorTest {

    private final Pads.Recorder recorder = new Pads.Recorder();
    private PaBluetoothSppMonitor monitor;
    private BluetoothDevice device;
    private GamepadStandIn pad;

    /** A pad whose connection broadcast has reached the monitor and whose link is up. */
    @Before
    public void setUp() throws Exception {
        device = Pads.device();
        pad = Pads.attach(device, false);
        monitor = new PaBluetoothSppMonitor(RuntimeEnvironment.getApplication());
        monitor.setListener(recorder, recorder);
        Pads.broadcast(device, true);
        waitFor("connected", () -> recorder.has("state:1"));
    }

    @After
    public void tearDown() {
        pad.close();
    }

    @Test
    public void connectionBroadcastOpensAnSppLinkThatCarriesThePad() throws Exception {
        waitFor("switched to SPP input", pad::isInputOn);
        waitFor("identified", () -> "2.3".equals(monitor.getControllerInfos().get(0).getVersion()));
        List<ControllerInfo> infos = monitor.getControllerInfos();
        assertEquals(1, infos.size());
        assertEquals(Pads.PAD_NAME, infos.get(0).getName());
        assertEquals(Pads.ADDRESS, infos.get(0).getMac());

        pad.setInput(GamepadStandIn.B, 255);
        waitFor("B down", () -> recorder.has("down:" + KeyEvent.KEYCODE_BUTTON_B));

        monitor.setVibrate(5, 250);
        waitFor("vibration", () -> !pad.getVibrations().isEmpty());
        assertArrayEquals(new int[]{5, 250}, pad.getVibrations().get(0));

        monitor.stopMonitor();
        waitFor("link closed", () -> recorder.has("state:0"));
    }

    @Test
    public void restartKeepsItsLinksAndAReconnectStopsTheOldOne() {
        BluetoothSPP first = monitor.mControllers.get(Pads.ADDRESS).mBluetoothSPP;
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();

        monitor.setListener(recorder, recorder);
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        assertSame(first, monitor.mControllers.get(Pads.ADDRESS).mBluetoothSPP);

        Pads.broadcast(device, false);
        Pads.broadcast(device, true);
        assertNotSame(first, monitor.mControllers.get(Pads.ADDRESS).mBluetoothSPP);
        assertFalse(first.isServiceAvailable());
        monitor.stopMonitor();
    }
}
