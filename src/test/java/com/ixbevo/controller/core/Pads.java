package com.ixbevo.controller.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowInputDevice;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import gamepad.GamepadStandIn;

/** A Bluetooth pad for the tests: the device, the stand-in at the socket's far end, and what the app reports. */
public class Pads {

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String PAD_NAME = "Arcade Pad";

    /** The paired device, with Bluetooth on and the app allowed to connect. */
    public static BluetoothDevice device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("BT " + PAD_NAME);
        return device;
    }

    /** A pad at the far end of the device's RFCOMM socket. */
    public static GamepadStandIn attach(BluetoothDevice device, boolean silent) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothSPP.UUID_SPP);
        ShadowBluetoothSocket end = shadowOf(socket);
        GamepadStandIn pad = new GamepadStandIn(end.getOutputStreamSink(), end.getInputStreamFeeder(),
                PAD_NAME, new byte[]{0x04, 0x5e}, new byte[]{0x02, (byte) 0x8e},
                new byte[]{1, 2, 3, 4, 5, 6}, silent);
        pad.start();
        return pad;
    }

    public static void broadcast(BluetoothDevice device, boolean connected) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(connected
                ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    public static <T extends InputEvent> T from(String deviceName, T event) {
        shadowOf(event).setDevice(ShadowInputDevice.makeInputDeviceNamed(deviceName));
        return event;
    }

    public static KeyEvent key(String deviceName, int action, int keyCode) {
        return from(deviceName, new KeyEvent(action, keyCode));
    }

    /** A joystick move: left stick x, y and right stick z, rz. */
    public static MotionEvent stick(String deviceName, float x, float y, float z, float rz) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_Z, z);
        coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
        return from(deviceName, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    /** Keeps what the app reports, as "down:96", "left:1.0,0.0", "state:0" and the like. */
    public static class Recorder extends Handler implements ControllerListener {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<Message> messages = new CopyOnWriteArrayList<>();
        public volatile PadKeyEvent lastKey;

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        public boolean has(String event) {
            return events.contains(event);
        }

        @Override
        public void onKeyDown(int keyCode, PadKeyEvent event) {
            events.add("down:" + keyCode);
            lastKey = event;
        }

        @Override
        public void onKeyUp(int keyCode, PadKeyEvent event) {
            events.add("up:" + keyCode);
            lastKey = event;
        }

        @Override
        public void onKeyPressure(int keyCode, float pressure, PadKeyEvent event) {
            events.add("pressure:" + keyCode + "=" + pressure);
        }

        @Override
        public void onLeftStick(float x, float y, PadMotionEvent event) {
            events.add("left:" + x + "," + y);
        }

        @Override
        public void onRightStick(float x, float y, PadMotionEvent event) {
            events.add("right:" + x + "," + y);
        }

        @Override
        public void onStateEvent(PadStateEvent state) {
            events.add("state:" + state.getState());
        }
    }
}
