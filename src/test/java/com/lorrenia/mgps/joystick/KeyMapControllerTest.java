package com.lorrenia.mgps.joystick;

import static com.ixbevo.controller.core.Pads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;
import com.ixbevo.controller.core.Pads;
import com.lorrenia.mgps.joystick.map.KeyCodes;
import com.lorrenia.mgps.joystick.map.KeyMap;
import com.lorrenia.mgps.joystick.map.KeyMapEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gamepad.GamepadStandIn;

@RunWith(RobolectricTestRunner.class)
public class KeyMapControllerTest {

    private static final String USB_PAD = "USB Pad";
    private static final int BUTTON_A_BIT = 16;

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<Integer> inputs = new CopyOnWriteArrayList<>();
    private KeyMapController controller;
    private GamepadStandIn pad;

    @Before
    public void setUp() {
        KeyMapController.instance = null;
        controller = KeyMapController.getInstance();
        controller.setOnKeyMapListener(new KeyMapController.OnKeyMapListener() {
            @Override
            public void onVirtualKeyboard(boolean enable) {
                calls.add("keyboard:" + enable);
            }

            @Override
            public void onKeyMap(int[] curInputData, KeyMapEvent mapEvent, KeyEvent event) {
                inputs.add(curInputData[0]);
            }

            @Override
            public void onGenericMotionEvent(int keyCode, float absoluteX, float absoluteY) {
                calls.add("motion:" + keyCode + ":" + absoluteX + "," + absoluteY);
            }
        });
    }

    @After
    public void tearDown() {
        controller.unregister();
        if (pad != null) {
            pad.close();
        }
    }

    private int key(int action, int keyCode) {
        controller.dispatchKeyEvent(Pads.key(USB_PAD, action, keyCode));
        return inputs.get(inputs.size() - 1);
    }

    @Test
    public void buttonsAndArrowsSetAndClearTheirBits() {
        controller.register(RuntimeEnvironment.getApplication(), KeyMap.EmuMap.FBA);

        assertEquals(BUTTON_A_BIT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(BUTTON_A_BIT | KeyCodes.KEY_UP.value(),
                key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(KeyCodes.KEY_UP.value(), key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(0, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
    }

    @Test
    public void leftStickPressesAndReleasesArrowsAndRightStickGoesAsMotion() {
        controller.register(RuntimeEnvironment.getApplication(), KeyMap.EmuMap.FBA);

        controller.dispatchGenericMotionEvent(Pads.stick(USB_PAD, -1f, 0f, 0.5f, 0f));
        assertEquals(KeyCodes.KEY_LEFT.value(), (int) inputs.get(inputs.size() - 1));
        assertTrue(calls.contains("motion:201:0.5,0.0"));

        controller.dispatchGenericMotionEvent(Pads.stick(USB_PAD, 0f, 0f, 0f, 0f));
        assertEquals(0, (int) inputs.get(inputs.size() - 1));
    }

    @Test
    public void pspTakesTheSecondArrowsAndItsLeftStickAsMotion() {
        controller.register(RuntimeEnvironment.getApplication(), KeyMap.EmuMap.PSP);

        assertEquals(KeyCodes.KEY_UP1.value(), key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        controller.dispatchGenericMotionEvent(Pads.stick(USB_PAD, -1f, 0.5f, 0f, 0f));
        assertTrue(calls.contains("motion:200:-1.0,0.5"));
        assertEquals(1, inputs.size());
    }

    @Test
    public void wscTakesTheDpadAsButtonsNotArrows() {
        controller.register(RuntimeEnvironment.getApplication(), KeyMap.EmuMap.WSC);

        assertEquals(16, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
    }

    @Test
    public void blacklistedDeviceChangesNothing() {
        controller.register(RuntimeEnvironment.getApplication(), KeyMap.EmuMap.FBA);

        controller.dispatchKeyEvent(Pads.key("gpio-keys", KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(inputs.isEmpty());
    }

    @Test
    public void padBesideABlacklistedDeviceIsAnnouncedOnConnectAndDisconnect() {
        BluetoothDevice pad = Pads.device();
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("BT headset");
        controller.register(RuntimeEnvironment.getApplication(), KeyMap.EmuMap.FBA);

        Pads.broadcast(headset, true);
        Pads.broadcast(pad, true);
        assertEquals("手柄已连接", ShadowToast.getTextOfLatestToast());
        assertEquals("keyboard:true", calls.get(calls.size() - 1));
        Pads.broadcast(pad, false);
        assertEquals("手柄已断开", ShadowToast.getTextOfLatestToast());
        assertEquals("keyboard:false", calls.get(calls.size() - 1));
    }

    @Test
    public void sppPadConnectsPlaysVibratesAndIsClosedOnUnregister() throws Exception {
        BluetoothDevice device = Pads.device();
        pad = Pads.attach(device, false);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothSPP.UUID_SPP);
        controller.register(RuntimeEnvironment.getApplication(), KeyMap.EmuMap.FBA);

        Pads.broadcast(device, true);
        assertEquals("手柄已连接", ShadowToast.getTextOfLatestToast());
        assertEquals("[keyboard:true]", calls.toString());
        waitFor("input switched on", pad::isInputOn);

        pad.setInput(GamepadStandIn.A, 255);
        waitFor("A mapped", () -> inputs.contains(BUTTON_A_BIT));

        controller.startVibrate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        waitFor("breath ends", () -> pad.getVibrations().size() > 10
                && pad.getVibrations().get(pad.getVibrations().size() - 1)[0] < 20);
        List<int[]> strengths = pad.getVibrations();
        int peak = 0;
        for (int i = 0; i < strengths.size(); i++) {
            assertEquals(strengths.get(i)[0], strengths.get(i)[1]);
            peak = strengths.get(i)[0] > strengths.get(peak)[0] ? i : peak;
        }
        for (int i = 1; i < strengths.size(); i++) {
            int change = strengths.get(i)[0] - strengths.get(i - 1)[0];
            assertTrue("rises then falls", i <= peak ? change >= 0 : change <= 0);
        }
        assertTrue(strengths.get(peak)[0] > 240);
        assertTrue(strengths.get(0)[0] < 20 && peak > 0 && peak < strengths.size() - 1);

        controller.pullConnectionState();
        assertEquals("[keyboard:true, keyboard:true]", calls.toString());
        Pads.broadcast(device, false);
        assertEquals("手柄已断开", ShadowToast.getTextOfLatestToast());
        assertEquals("keyboard:false", calls.get(calls.size() - 1));

        assertTrue(socket.isConnected());
        controller.unregister();
        assertFalse(socket.isConnected());
    }
}
