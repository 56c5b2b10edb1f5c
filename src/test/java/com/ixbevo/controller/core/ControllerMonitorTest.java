/*
 * Robolectric tests for ControllerMonitor. One recorder serves as both listeners given to
 * setListener, and a device listener logs the names of added and removed devices. The Bluetooth
 * test attaches a pad through the Pads helpers and broadcasts its connection. It then checks the
 * device list, an identification message and a vibration reaching the pad, and broadcasts the
 * disconnection. The other two tests feed Android key and motion events straight to the dispatch
 * methods and check the recorded calls, device id and name.
 */
package com.ixbevo.controller.core;

import static com.ixbevo.controller.core.Pads.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gamepad.GamepadStandIn;

@RunWith(RobolectricTestRunner.class)
public class ControllerMonitorTest {

    private final Pads.Recorder recorder = new Pads.Recorder();
    /**
     * A copy-on-write list lets the test read the log while device callbacks append to it without
     * a ConcurrentModificationException.
     */
    private final List<String> devices = new CopyOnWriteArrayList<>();
    private ControllerMonitor monitor;
    private GamepadStandIn pad;

    @Before
    public void setUp() {
        monitor = new ControllerMonitor(RuntimeEnvironment.getApplication());
        monitor.setListener(recorder, recorder);
        monitor.setControllerDeviceListener(new ControllerManager.ControllerDeviceListener() {
            @Override
            public void onControllerDeviceAdded(ControllerManager.ControllerDevice device) {
                devices.add("added:" + device.getName());
            }

            @Override
            public void onControllerDeviceRemoved(ControllerManager.ControllerDevice device) {
                devices.add("removed:" + device.getName());
            }
        });
        monitor.startMonitor();
    }

    @After
    public void tearDown() {
        monitor.stopMonitor();
        if (pad != null) {
            pad.close();
        }
    }

    @Test
    public void bluetoothPadIsAddedLinkedAndRemoved() throws Exception {
        BluetoothDevice device = Pads.device();
        pad = Pads.attach(device, false);

        // The connect broadcast updates the device list before it returns, so the added entry and
        // the count are checked with no wait. Identification messages come later and are polled.
        Pads.broadcast(device, true);
        assertEquals("[added:" + device.getName() + "]", devices.toString());
        assertEquals(1, monitor.getControllerDeviceCount());
        assertEquals(device, monitor.getControllerDevices().get(0).getDevice());
        waitFor("pad identified", () -> !recorder.messages.isEmpty());
        assertEquals(1, recorder.messages.get(0).arg1);

        // The two values given to setVibrate reach the pad together as the array {1, 2}.
        monitor.setVibrate(1, 2);
        waitFor("vibration", () -> !pad.getVibrations().isEmpty());
        assertArrayEquals(new int[]{1, 2}, pad.getVibrations().get(0));

        Pads.broadcast(device, false);
        assertTrue(devices.contains("removed:" + device.getName()));
        assertEquals(0, monitor.getControllerDeviceCount());
    }

    @Test
    public void androidKeysAndJoystickBecomeListenerCalls() {
        // A handled pad key returns true. Down and up each become one recorded entry carrying the
        // key code.
        assertTrue(monitor.dispatchKeyEvent(Pads.key("USB Pad", KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X)));
        monitor.dispatchKeyEvent(Pads.key("USB Pad", KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
        // One motion event carries both sticks: 0.5,0 is recorded as left and -0.25,1 as right.
        assertTrue(monitor.dispatchGenericMotionEvent(Pads.stick("USB Pad", 0.5f, 0f, -0.25f, 1f)));

        assertEquals("[down:" + KeyEvent.KEYCODE_BUTTON_X + ", up:" + KeyEvent.KEYCODE_BUTTON_X
                + ", left:0.5,0.0, right:-0.25,1.0]", recorder.events.toString());
    }

    @Test
    public void keysCarryTheirDeviceIdAndNeedNoInputDevice() {
        // The KeyEvent's device id argument of 7 comes through as the recorded device id, and the
        // name given to Pads.from as its name.
        monitor.dispatchKeyEvent(Pads.from("USB Pad",
                new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y, 0, 0, 7, 0)));
        assertEquals(7, recorder.lastKey.getDeviceId());
        assertEquals("USB Pad", recorder.lastKey.getName());

        // A KeyEvent built with no device is still handled, and its recorded name is null, so
        // dispatch does not depend on an InputDevice.
        assertTrue(monitor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y)));
        assertTrue(recorder.has("up:" + KeyEvent.KEYCODE_BUTTON_Y));
        assertNull(recorder.lastKey.getName());
    }
}
