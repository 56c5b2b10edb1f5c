/*
 * Turns gamepad input from ControllerMonitor into emulator input and reports it to one
 * OnKeyMapListener. Key callbacks are checked against the blacklist, rebuilt as Android KeyEvents
 * and mapped through KeyMapManager into a bitmask held in curInputData[0]. For non-PSP maps,
 * left-stick motion becomes synthetic d-pad press and release events; the right stick, and the
 * left stick for PSP, goes out as raw coordinates. Device add and remove events drive the connect
 * and disconnect toasts and the virtual keyboard flag. register must run first to set the context
 * and emulator type; it loads the map and starts the monitor, and unregister stops it.
 */
package com.lorrenia.mgps.joystick;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lorrenia.mgps.joystick.map.BlackListManager;
import com.lorrenia.mgps.joystick.map.KeyCodes;
import com.lorrenia.mgps.joystick.map.KeyMap;
import com.lorrenia.mgps.joystick.map.KeyMapEvent;
import com.lorrenia.mgps.joystick.map.KeyMapManager;
import com.ixbevo.controller.core.ControllerListener;
import com.ixbevo.controller.core.ControllerManager;
import com.ixbevo.controller.core.ControllerMonitor;
import com.ixbevo.controller.core.PadInfo;
import com.ixbevo.controller.core.PadKeyEvent;
import com.ixbevo.controller.core.PadMotionEvent;
import com.ixbevo.controller.core.PadStateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * getInstance creates the shared instance lazily and without synchronization. At that point
 * emuType is still null, so the constructor does no setup and register performs it instead.
 */
public class KeyMapController {

    /**
     * Created by the first startMonitor call and reused after that. The dispatch methods return
     * false while it is null.
     */
    ControllerMonitor mControllerMonitor;
    /**
     * The device list that handleChanged last stored, used by validDeviceChanged as the previous
     * state. validDeviceChanged may remove entries from it, but handleChanged clears and refills
     * it straight afterwards.
     */
    List<ControllerManager.ControllerDevice> mGameControllers;

    /**
     * Only index 0 is written: the bits of the emulator keys currently held. The whole array is
     * passed to onKeyMap on every dispatched key.
     */
    protected int[] curInputData = {0, 0, 0, 0};

    protected KeyMap.EmuMap emuType;
    private Context mContext;

    /**
     * Emulator key strings taken from emuType.keysKey after the map is loaded. processButtons sets
     * a bit only for keys found here.
     */
    protected List<String> mappedKeyValue;

    private OnKeyMapListener mOnKeyMapListener = null;

    public interface OnKeyMapListener {
        void onVirtualKeyboard(boolean enable);

        void onKeyMap(int[] curInputData, KeyMapEvent mapEvent, KeyEvent event);

        void onGenericMotionEvent(int keyCode, float absoluteX, float absoluteY);
    }

    public void setOnKeyMapListener(OnKeyMapListener onKeyMapListener) {
        mOnKeyMapListener = onKeyMapListener;
    }

    public static KeyMapController instance = null;

    public static KeyMapController getInstance() {
        if (instance == null) {
            instance = new KeyMapController();
        }
        return instance;
    }

    /**
     * Down, up and pressure callbacks all go to onKeyEvent, which reads press or release from the
     * event's own action. Both sticks go to onStickEvent, and state events are ignored.
     */
    private ControllerListener createControllerListener() {
        return new ControllerListener() {
            @Override
            public void onLeftStick(float x, float y, PadMotionEvent event) {
                onStickEvent(event);
            }

            @Override
            public void onRightStick(float x, float y, PadMotionEvent event) {
                onStickEvent(event);
            }

            @Override
            public void onStateEvent(PadStateEvent state) {
            }

            @Override
            public void onKeyDown(int keyCode, PadKeyEvent event) {
                onKeyEvent(keyCode, event);
            }

            @Override
            public void onKeyUp(int keyCode, PadKeyEvent event) {
                onKeyEvent(keyCode, event);
            }

            @Override
            public void onKeyPressure(int keyCode, float pressure, PadKeyEvent event) {
                onKeyEvent(keyCode, event);
            }
        };
    }

    /**
     * Returns a new list, never null, holding the devices whose names are not blacklisted. A null
     * or empty input gives an empty list.
     */
    private List<ControllerManager.ControllerDevice> getValidDevice(List<ControllerManager.ControllerDevice> devices) {
        List<ControllerManager.ControllerDevice> tmpList = new ArrayList<>();
        if (devices == null || devices.size() == 0) {
            return tmpList;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (!inBlackList(devices.get(i).getName())) {
                tmpList.add(devices.get(i));
            }
        }
        return tmpList;
    }

    private int getValidDeviceCount(List<ControllerManager.ControllerDevice> devices) {
        return getValidDevice(devices).size();
    }

    /**
     * A toast is shown only for a count of 0 or 1, and only when validDeviceChanged reports a real
     * change. The stored list is then replaced, and the virtual keyboard is enabled only if
     * KeyMapManager allows it for index 0 and at least one non-blacklisted device remains.
     * Exceptions are printed and swallowed.
     */
    final void handleChanged(int count, List<ControllerManager.ControllerDevice> devices) {
        try {
            if ((count == 1 || count == 0) && validDeviceChanged(devices)) {
                toast(count == 1);
            }
            if (mGameControllers == null) {
                mGameControllers = new ArrayList<>();
            }
            mGameControllers.clear();
            mGameControllers.addAll(devices);
            boolean virtualKeyboard = KeyMapManager.virtualKeyboard(0);
            virtualKeyboard &= (getValidDeviceCount(devices) > 0);
            if (mOnKeyMapListener != null) {
                mOnKeyMapListener.onVirtualKeyboard(virtualKeyboard);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The map must be loaded before keysKey is read. If load throws, mappedKeyValue is left as it
     * was and the monitor is not started.
     */
    private void init() {
        try {
            KeyMapManager.load(emuType);
            mappedKeyValue = Arrays.asList(emuType.keysKey);
            startMonitor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isUseDpad1() {
        return (emuType != null && emuType == KeyMap.EmuMap.PSP);
    }

    /**
     * Maps d-pad key codes to direction bits, using the "1" variants for PSP. Any other key leaves
     * tmpCode at 0, so the OR and AND-NOT below change nothing. For example, DPAD_LEFT down sets
     * the KEY_LEFT bit and DPAD_LEFT up clears it.
     */
    private void processAnalog(KeyEvent event, KeyMapEvent mapEvent) {
        if (skipAnalogProcess()) return;
        int tmpCode = 0;
        if (isUseDpad1()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                tmpCode = KeyCodes.KEY_LEFT1.value();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                tmpCode = KeyCodes.KEY_UP1.value();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                tmpCode = KeyCodes.KEY_RIGHT1.value();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                tmpCode = KeyCodes.KEY_DOWN1.value();
            }
        } else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                tmpCode = KeyCodes.KEY_LEFT.value();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                tmpCode = KeyCodes.KEY_UP.value();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                tmpCode = KeyCodes.KEY_RIGHT.value();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                tmpCode = KeyCodes.KEY_DOWN.value();
            }
        }

        // Any action other than ACTION_DOWN, not just ACTION_UP, clears the bit.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            curInputData[0] |= tmpCode;
        } else {
            curInputData[0] &= ~tmpCode;
        }
    }

    /**
     * An emuKey listed in mappedKeyValue is parsed as the bit value itself: "16" sets bit value 16
     * on down and clears it on any other action. Unlisted keys give 0 and change nothing. A
     * non-numeric listed key throws, and onKeyDispatcher catches the exception.
     */
    private void processButtons(KeyEvent event, KeyMapEvent mapEvent) {
        if (mapEvent != null) {
            String emuKey = mapEvent.getEmuKey();
            int tmpCode = 0;
            if ((mappedKeyValue != null) && mappedKeyValue.contains(emuKey)) {
                tmpCode = Integer.parseInt(emuKey);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                curInputData[0] |= tmpCode;
            } else {
                curInputData[0] &= ~tmpCode;
            }
        }
    }

    private boolean skipAnalogProcess() {
        return null != emuType && emuType == KeyMap.EmuMap.WSC;
    }


    /**
     * Nothing is shown until register has supplied a context.
     */
    private void toast(boolean connected) {
        if (mContext != null) {
            if (connected) {
                Toast.makeText(mContext, "手柄已连接", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "手柄已断开", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With no previous list, a change means the new list holds at least one non-blacklisted
     * device. If the list grew, only the added devices are checked; otherwise only the removed
     * ones are. For example, previous [A] and new [A, B] with B blacklisted leaves [B], which has
     * no valid devices, so the result is false and no toast is shown.
     */
    private boolean validDeviceChanged(List<ControllerManager.ControllerDevice> devices) {
        boolean changed = true;
        List<ControllerManager.ControllerDevice> newDevices = new ArrayList<>();
        if (devices != null) {
            newDevices.addAll(devices);
        }
        if (mGameControllers == null) {
            if (newDevices == null || newDevices.size() == 0) {
                changed = false;
            } else {
                changed = (getValidDeviceCount(newDevices) > 0);
            }
        } else {
            int newCount = newDevices != null ? newDevices.size() : 0;
            if (mGameControllers.size() < newCount) {
                newDevices.removeAll(mGameControllers);
                changed = (getValidDeviceCount(newDevices) > 0);
            } else {
                mGameControllers.removeAll(newDevices);
                changed = (getValidDeviceCount(mGameControllers) > 0);
            }
        }
        return changed;
    }

    /**
     * The monitor turns the motion event into the listener callbacks built by
     * createControllerListener.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        boolean handled = false;
        if (mControllerMonitor != null) {
            handled |= mControllerMonitor.dispatchGenericMotionEvent(event);
        }
        return handled;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (mControllerMonitor != null) {
            handled |= mControllerMonitor.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Looks the name up in the shared BlackListManager.
     */
    public boolean inBlackList(String name) {
        return BlackListManager.getInstance().isInBlackList(name);
    }

    /**
     * Returns false only when the event's device is blacklisted. It returns true otherwise,
     * including after an exception, and the listener is not called in that case. processAnalog
     * runs before processButtons, so both can change curInputData[0] before onKeyMap sees it.
     */
    @Deprecated
    public boolean onKeyDispatcher(KeyEvent event) {
        try {
            boolean inBlackList = false;
            boolean processed = true;
            if (event.getDevice() != null) {
                inBlackList = inBlackList(event.getDevice().getName());
            }
            if (!inBlackList) {
                KeyMapEvent mapEvent = KeyMapManager.getKeyMapEvent(0, event);
                processAnalog(event, mapEvent);
                processButtons(event, mapEvent);
                if (mOnKeyMapListener != null) {
                    mOnKeyMapListener.onKeyMap(curInputData, mapEvent, event);
                }
            } else {
                processed = false;
            }
            return processed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Drops blacklisted pads and always returns false, even when the key was dispatched.
     */
    boolean onKeyEvent(int keyCode, PadKeyEvent event) {
        if (inBlackList(event.getName())) {
            //黑名单
            return false;
        }
        onKeyDispatcher(padEvent2KeyEvent(event));
        return false;
    }

    /**
     * The left-stick position from the previous event, kept so that dispatchStickLeftEvent can
     * detect a direction crossing zero.
     */
    float stickLeftLastX;
    float stickLeftLastY;

    /**
     * The left stick is forwarded raw only for PSP. Other maps turn it into d-pad keys. Unknown
     * stick codes are ignored.
     */
    boolean onStickEvent(PadMotionEvent event) {
        if (inBlackList(event.getName())) {
            return false;
        }

        if (event.getKeyCode() == PadInfo.LEFT_STICK) {
            if (isUseDpad1()) {
                return dispatchStickMotionEvent(event);
            } else {
                return dispatchStickLeftEvent(event);
            }
        } else if (event.getKeyCode() == PadInfo.RIGHT_STICK) {
            return dispatchStickMotionEvent(event);
        }
        return false;
    }

    /**
     * Works each axis from the sign of last × current. Negative means the stick crossed over:
     * lastX=-0.5 and x=0.7 releases LEFT, then presses RIGHT. Zero covers leaving or returning to
     * centre: 0 → 0.3 presses RIGHT, and 0.3 → 0 releases RIGHT. Same-sign movement sends nothing,
     * so a held direction stays held.
     */
    boolean dispatchStickLeftEvent(PadMotionEvent event) {
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();
        if (stickLeftLastX * x < 0) {
            onKeyDispatcher(getStickLeftXEvent(stickLeftLastX, KeyEvent.ACTION_UP));
            onKeyDispatcher(getStickLeftXEvent(x, KeyEvent.ACTION_DOWN));
            handled = true;
        } else if (stickLeftLastX * x == 0) {
            if (x != 0 && stickLeftLastX == 0) {
                onKeyDispatcher(getStickLeftXEvent(x, KeyEvent.ACTION_DOWN));
                handled = true;
            } else if (x == 0 && stickLeftLastX != 0) {
                onKeyDispatcher(getStickLeftXEvent(stickLeftLastX, KeyEvent.ACTION_UP));
                handled = true;
            }
        }

        if (stickLeftLastY * y < 0) {
            onKeyDispatcher(getStickLeftYEvent(stickLeftLastY, KeyEvent.ACTION_UP));
            onKeyDispatcher(getStickLeftYEvent(y, KeyEvent.ACTION_DOWN));
            handled = true;
        } else if (stickLeftLastY * y == 0) {
            if (y != 0 && stickLeftLastY == 0) {
                onKeyDispatcher(getStickLeftYEvent(y, KeyEvent.ACTION_DOWN));
                handled = true;
            } else if (y == 0 && stickLeftLastY != 0) {
                onKeyDispatcher(getStickLeftYEvent(stickLeftLastY, KeyEvent.ACTION_UP));
                handled = true;
            }
        }
        // Stored only after both axes are handled, so the next event compares against this one.
        stickLeftLastX = x;
        stickLeftLastY = y;

        return handled;
    }

    /**
     * The listener gets the stick code and raw x and y. The method always returns false.
     */
    boolean dispatchStickMotionEvent(PadMotionEvent event) {
        boolean handled = false;
        int keyCode = event.getKeyCode();
        float x = event.getX();
        float y = event.getY();
        try {
            if (mOnKeyMapListener != null) {
                mOnKeyMapListener.onGenericMotionEvent(keyCode, x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    /**
     * Negative x maps to left and positive x to right. Zero gives KEYCODE_UNKNOWN, which
     * processAnalog maps to no bit.
     */
    KeyEvent getStickLeftXEvent(float x, int action) {
        int keyCode = KeyEvent.KEYCODE_UNKNOWN;
        if (x < 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (x > 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        return new KeyEvent(action, keyCode);
    }

    /**
     * Negative y is treated as up and positive y as down.
     */
    KeyEvent getStickLeftYEvent(float y, int action) {
        int keyCode = KeyEvent.KEYCODE_UNKNOWN;
        if (y < 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_UP;
        } else if (y > 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
        }
        return new KeyEvent(action, keyCode);
    }

    /**
     * Only the action and key code are carried over into the new KeyEvent.
     */
    KeyEvent padEvent2KeyEvent(PadKeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        return new KeyEvent(action, keyCode);
    }

    void setControllerDeviceListener() {
        if (mControllerMonitor != null) {
            mControllerMonitor.setControllerDeviceListener(new ControllerManager.ControllerDeviceListener() {
                @Override
                public void onControllerDeviceAdded(ControllerManager.ControllerDevice deviceEvent) {
                    // Changes are reported only on the first connect and the last disconnect of a
                    // device not on the blacklist; adding or removing a second one is silent.
                    List<ControllerManager.ControllerDevice> devices = mControllerMonitor.getControllerDevices();
                    if (getValidDeviceCount(devices) == 1) {
                        handleChanged(1, devices);
                    }
                }

                @Override
                public void onControllerDeviceRemoved(ControllerManager.ControllerDevice deviceEvent) {
                    List<ControllerManager.ControllerDevice> devices = mControllerMonitor.getControllerDevices();
                    if (getValidDeviceCount(devices) == 0) {
                        handleChanged(0, devices);
                    }
                }
            });
        }
    }

    /**
     * Counts all monitored devices, blacklisted ones included: exactly one gives 1, any other
     * number gives 0. Without a monitor it only starts one and reports nothing.
     */
    @Deprecated
    public void pullConnectionState() {
        if (mControllerMonitor != null) {
            int count = mControllerMonitor.getControllerDeviceCount() == 1 ? 1 : 0;
            handleChanged(count, mControllerMonitor.getControllerDevices());
        } else {
            startMonitor();
        }
    }

    protected KeyMapController() {
        if (emuType != null) {
            init();
        }
    }

    /**
     * Must run before input is handled. Calling it again reloads the map, but the monitor created
     * on the first call keeps its original context.
     */
    public void register(Context context, KeyMap.EmuMap emuType) {
        mContext = context;
        this.emuType = emuType;
        init();
    }

    public void unregister() {
        stopMonitor();
    }

    void stopMonitor() {
        if (mControllerMonitor != null) {
            mControllerMonitor.stopMonitor();
        }
    }

    /**
     * The monitor and its listeners are created once. new Handler() binds the callbacks to the
     * calling thread's Looper and throws on a thread without one; that exception is caught here.
     */
    void startMonitor() {
        try {
            if (mControllerMonitor == null) {
                mControllerMonitor = new ControllerMonitor(mContext);
                mControllerMonitor.setListener(createControllerListener(), new Handler());
                setControllerDeviceListener();
            }
            if (mControllerMonitor != null) {
                mControllerMonitor.startMonitor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the left and right motor strengths to the monitor. It does nothing until a monitor
     * exists.
     */
    public void setVibrate(int left, int right) {
        if (mControllerMonitor != null) {
            mControllerMonitor.setVibrate(left, right);
        }
    }

    /**
     * Animates from 0 to 255 over 1200 ms, shaped by EaseBreathInterpolator. Each frame sets both
     * motors to the same value through setVibrate.
     */
    public void startVibrate() {

        EaseBreathInterpolator breathInterpolator = new EaseBreathInterpolator();
        ValueAnimator vibrateAnim = ValueAnimator.ofInt(0, 255);
        vibrateAnim.setDuration(1200);
        vibrateAnim.setInterpolator(breathInterpolator);
        vibrateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer i = (Integer) animation.getAnimatedValue();
                setVibrate(i, i);
            }
        });
        vibrateAnim.start();
    }
}
