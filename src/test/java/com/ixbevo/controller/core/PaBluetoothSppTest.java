package com.ixbevo.controller.core;

import static com.ixbevo.controller.core.Pads.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;
import com.ixbevo.controller.core.hardware.GamepadBase;
import com.ixbevo.controller.core.hardware.GamepadHardwareInfo;
import com.ixbevo.controller.core.hardware.GamepadInput;

import gamepad.GamepadStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaBluetoothSppTest {

    private final Pads.Recorder recorder = new Pads.Recorder();
    private BluetoothDevice device;
    private GamepadStandIn pad;
    private PaBluetoothSpp spp;

    @Before
    public void setUp() {
        device = Pads.device();
        spp = new PaBluetoothSpp(RuntimeEnvironment.getApplication(), Pads.ADDRESS, device.getName());
        spp.setHandler(recorder);
        spp.setControllerListener(recorder);
    }

    @After
    public void tearDown() {
        if (pad != null) {
            pad.close();
        }
    }

    private Message identified() throws InterruptedException {
        spp.connect();
        waitFor("message 10000", () -> !recorder.messages.isEmpty());
        Message message = recorder.messages.get(0);
        assertEquals(10000, message.what);
        return message;
    }

    @Test
    public void padIsIdentifiedThenReportsKeysSticksAndTakesVibration() throws Exception {
        pad = Pads.attach(device, false);
        Message message = identified();

        assertEquals(1, message.arg1);
        ControllerInfo info = (ControllerInfo) message.obj;
        assertEquals(Pads.PAD_NAME, info.getName());
        assertEquals("2.3", info.getVersion());
        assertEquals("045e", info.getVendorId());
        assertEquals("028e", info.getProductId());
        assertEquals(Pads.ADDRESS, info.getMac());
        assertTrue(recorder.has("state:1"));
        waitFor("hardware id", () -> "010203040506".equals(spp.getControllerInfo().getId()));
        waitFor("input switched on", pad::isInputOn);

        pad.setInput(GamepadStandIn.A, 255);
        waitFor("A down", () -> recorder.has("down:" + KeyEvent.KEYCODE_BUTTON_A));
        pad.setInput(GamepadStandIn.A, 0);
        waitFor("A up", () -> recorder.has("up:" + KeyEvent.KEYCODE_BUTTON_A));
        pad.setInput(GamepadStandIn.KEYS, 0x1);
        waitFor("d-pad up", () -> recorder.has("down:" + KeyEvent.KEYCODE_DPAD_UP));
        pad.setInput(GamepadStandIn.LEFT_X, 255);
        waitFor("left stick", () -> recorder.has("left:1.0,0.0"));

        spp.setVibrate(10, 200);
        waitFor("vibration", () -> !pad.getVibrations().isEmpty());
        assertArrayEquals(new int[]{10, 200}, pad.getVibrations().get(0));

        spp.disconnect();
        waitFor("disconnected", () -> recorder.has("state:0"));
    }

    @Test
    public void deviceThatNeverAnswersIsDroppedAfterThreeSeconds() throws Exception {
        pad = Pads.attach(device, true);
        long start = System.currentTimeMillis();
        Message message = identified();

        assertEquals(0, message.arg1);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertFalse(spp.isPapaGamepad());
        waitFor("dropped", () -> recorder.has("state:0"));
        assertFalse(pad.isInputOn());
    }

    @Test
    public void checkInfoModeDisconnectsOnceIdentifiedAndAReconnectIsCheckedAgain() throws Exception {
        pad = Pads.attach(device, false);
        spp.setSpp4CheckInfo(true);

        assertEquals(1, identified().arg1);
        waitFor("disconnected", () -> recorder.has("state:0"));

        recorder.messages.clear();
        assertEquals(0, identified().arg1);
        assertTrue(recorder.has("state:8"));
        assertFalse(spp.isPapaGamepad());
    }

    @Test
    public void failedConnectionIsReportedAndTheServiceListensAgain() throws Exception {
        device.createRfcommSocketToServiceRecord(BluetoothSPP.UUID_SPP).close();
        spp.connect();

        waitFor("failure", () -> recorder.has("state:8"));
        assertEquals(1, spp.getmBluetoothSPP().getServiceState());
    }

    private static GamepadInput input(int a, int rightX) {
        byte[] packet = new byte[23];
        packet[0] = 'G';
        packet[1] = 'B';
        packet[3] = 23;
        packet[4] = 0x01;
        packet[7] = (byte) a;
        for (int stick = 15; stick < 23; stick++) {
            packet[stick] = (byte) (stick == 19 ? rightX : 128);
        }
        return new GamepadInput(packet);
    }

    @Test
    public void heldKeyReportsPressureAndOnlyMovedSticksReport() {
        PadInfo info = new PadInfo();
        info.dispatchPadKeyEvent(recorder, input(100, 0));
        info.dispatchPadKeyEvent(recorder, input(200, 0));
        info.dispatchPadKeyEvent(recorder, input(0, 0));

        int a = KeyEvent.KEYCODE_BUTTON_A;
        assertEquals("[down:" + a + ", right:-1.0,0.0, pressure:" + a + "=" + 200 / 255f
                + ", up:" + a + "]", recorder.events.toString());
    }

    @Test
    public void fiveBytePacketIsParsed() {
        GamepadBase command = new GamepadBase(new GamepadHardwareInfo().getCommand());

        assertEquals("GB", command.getHeader());
        assertEquals(16, command.getVersion());
        assertEquals(GamepadBase.TYPE_GET_HARDWARE_INFO, command.getType());
    }
}
