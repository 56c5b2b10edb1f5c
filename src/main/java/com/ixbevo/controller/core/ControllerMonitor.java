/*
 * Bridges Android input events and Bluetooth gamepads to one ControllerListener. startMonitor
 * builds a ControllerManager once and registers a device listener. For each added Bluetooth
 * device, that listener opens or reuses a PaBluetoothSpp keyed by address. It also forwards add
 * and remove notifications to an optional ControllerDeviceListener through a Handler.
 * dispatchKeyEvent and dispatchGenericMotionEvent turn Android key and joystick events into
 * PadKeyEvent and PadMotionEvent callbacks. stopMonitor stops the manager and disconnects every
 * SPP entry, but keeps the entries in the map for the next start.
 */
package com.ixbevo.controller.core;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixbevo.controller.core.ControllerManager.ControllerDevice;
import com.ixbevo.controller.core.ControllerManager.ControllerDeviceListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 设备管理类，包括：设备连接、设备断开、指令控制等功能
 * </p>
 *
 */
public class ControllerMonitor {
    /**
     * A process-wide monitor that starts and stops a ControllerManager and keeps one
     * PaBluetoothSpp per Bluetooth address. Call setListener first, then startMonitor; stopMonitor
     * stops both layers.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Created on the first getInstance call and never cleared, so only the first caller's Context
     * is kept and later Context arguments are ignored.
     */
    static private ControllerMonitor instance = null;
    Context mContext;
    Handler mHandler;
    ControllerManager.ControllerDeviceListener mControllerDeviceListener;
    ControllerListener mControllerListener;
    /**
     * Set by startMonitor and cleared by stopMonitor; device-added callbacks open an SPP link only
     * while this is true.
     */
    boolean isMonitoring = false;
    boolean autoStartSpp = true;
    /**
     * Copied into each PaBluetoothSpp when it is created, so changing it later does not affect
     * entries already in the map.
     */
    boolean spp4CheckInfo = false;

    /**
     * Created lazily by startControllerManager and keyed by Bluetooth address; entries are added
     * but never removed here, so a device that comes back reuses its entry.
     */
    Map<String, PaBluetoothSpp> mPaBluetoothSpps;


    /**
     * 获取共享实例
     */
    static public ControllerMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ControllerMonitor(context);
        }
        return instance;
    }

    public ControllerMonitor(Context context) {
        this.mContext = context;
    }

    /**
     * Stamps the event with the current wall-clock time; if construction throws, the trace is
     * printed and null is returned, so stick listeners may receive a null event.
     */
    private PadMotionEvent getMotionEvent(int deviceId, String name, int keyCode, float x, float y) {
        PadMotionEvent pme = null;
        try {
            pme = new PadMotionEvent(System.currentTimeMillis(),
                    deviceId,
                    name,
                    keyCode,
                    x,
                    y
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pme;

    }


    private void setVibrate(String address, int lcontrol, int rcontrol) {
        // Addresses with no entry are ignored without any error.
        if (mPaBluetoothSpps.containsKey(address)) {
            mPaBluetoothSpps.get(address).setVibrate(lcontrol, rcontrol);
        }
    }


    // --------------------------------------------------
    private void startControllerManager() {
        if (mPaBluetoothSpps == null) {
            mPaBluetoothSpps = new HashMap<String, PaBluetoothSpp>();
        }
        if (mContext != null) {
            // The manager, its handler and the device listener are built only on the first start;
            // later starts reuse them, so the listener is registered with the manager once.
            if (mControllerManager == null) {
                mControllerManager = new ControllerManager(mContext);
                // The no-argument Handler binds to the Looper of the thread calling startMonitor,
                // so that thread needs a Looper; device notifications are re-posted onto it.
                mControllerManagerHandler = new Handler() {

                    void autoStartSpp(ControllerDevice device) {
                        if (device != null && device.getDevice() != null && autoStartSpp && isMonitoring) {
                            Object obj = device.getDevice();
                            if (obj instanceof BluetoothDevice) {
                                String address = ((BluetoothDevice) obj).getAddress();
                                String name = ((BluetoothDevice) obj).getName();
                                if (mPaBluetoothSpps.containsKey(address)) {
                                    mPaBluetoothSpps.get(address).connect();
                                } else {
                                    PaBluetoothSpp pbSpp = new PaBluetoothSpp(mContext, address, name);
                                    pbSpp.setControllerListener(mControllerListener);
                                    mPaBluetoothSpps.put(address, pbSpp);
                                    startPaSpp(pbSpp);
                                }
                            }
                        }
                    }

                    void autoStopSpp(ControllerDevice device) {
                        if (device != null && device.getDevice() != null) {
                            Object obj = device.getDevice();
                            if (obj instanceof BluetoothDevice) {
                                String address = ((BluetoothDevice) obj).getAddress();
                                if (mPaBluetoothSpps.containsKey(address)) {
                                    PaBluetoothSpp pbSpp = mPaBluetoothSpps.get(address);
                                    stopPaSpp(pbSpp);
                                }
                            }
                        }
                    }

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The two ON_ cases read mControllerDeviceListener at delivery time, so a
                        // listener set after the message was posted still receives it.
                        switch (msg.what) {
                            case START_PA_SPP:
                                if (msg.obj != null) {
                                    autoStartSpp((ControllerDevice) msg.obj);
                                }
                                break;
                            case STOP_PA_SPP:
                                if (msg.obj != null) {
                                    autoStopSpp((ControllerDevice) msg.obj);
                                }
                                break;
                            case ON_CONTROLLER_DEVICE_ADDED:
                                if (mControllerDeviceListener != null) {
                                    mControllerDeviceListener.onControllerDeviceAdded((ControllerDevice) msg.obj);
                                }
                                break;
                            case ON_CONTROLLER_DEVICE_REMOVED:
                                if (mControllerDeviceListener != null) {
                                    mControllerDeviceListener.onControllerDeviceRemoved((ControllerDevice) msg.obj);
                                }
                                break;
                        }
                    }
                };
                // Receives ControllerManager device callbacks: an added device gets its SPP link
                // right away on the calling thread, while the external notification goes through
                // the handler.
                ControllerDeviceListener listener = new ControllerDeviceListener() {

                    void autoStartSpp(ControllerDevice device) {
                        if (device != null && device.getDevice() != null && autoStartSpp && isMonitoring) {
                            Object obj = device.getDevice();
                            if (obj instanceof BluetoothDevice) {
                                String address = ((BluetoothDevice) obj).getAddress();
                                String name = ((BluetoothDevice) obj).getName();
                                // A known address is reconnected with its existing entry, which
                                // keeps the listener and handler it was created with; a new
                                // address gets a fresh entry wired to the current listener,
                                // handler and spp4CheckInfo.
                                if (mPaBluetoothSpps.containsKey(address)) {
                                    mPaBluetoothSpps.get(address).connect();
                                } else {
                                    PaBluetoothSpp pbSpp = new PaBluetoothSpp(mContext, address, name);
                                    pbSpp.setControllerListener(mControllerListener);
                                    pbSpp.setHandler(mHandler);

                                    pbSpp.setSpp4CheckInfo(spp4CheckInfo);

                                    mPaBluetoothSpps.put(address, pbSpp);
                                    startPaSpp(pbSpp);
                                }
                            }
                        }
                    }

                    @Override
                    public void onControllerDeviceAdded(ControllerDevice device) {
                        if (mControllerManagerHandler != null) {
                            mControllerManagerHandler.obtainMessage(ON_CONTROLLER_DEVICE_ADDED
                                    , -1, -1, device).sendToTarget();
                        }
                        // Runs right after posting, so the SPP connect starts before the handler
                        // delivers onControllerDeviceAdded to the external listener.
                        autoStartSpp(device);
                    }

                    @Override
                    public void onControllerDeviceRemoved(ControllerDevice device) {
                        if (mControllerManagerHandler != null) {
                            mControllerManagerHandler.obtainMessage(ON_CONTROLLER_DEVICE_REMOVED
                                    , -1, -1, device).sendToTarget();
                        }
                    }
                };
                mControllerManager.addListener(listener);
            }
            // Called on every start, including restarts, and is followed by reconnecting entries
            // kept from earlier sessions.
            mControllerManager.startManager();
            startPaSpp();
        }

    }

    private void startPaSpp() {
        if (mPaBluetoothSpps != null) {
            for (PaBluetoothSpp pbSpp : mPaBluetoothSpps.values()) {
                // Entries not yet validated are retried; validated ones are retried only if
                // isPapaGamepad returns true, so a device that validated as another kind stays
                // disconnected.
                if (!pbSpp.isValidated()) {//没检测验证过
                    startPaSpp(pbSpp);
                } else {//检测验证过，看是否是有效的
                    if (pbSpp.isPapaGamepad()) {//类型一样
                        startPaSpp(pbSpp);
                    }
                }
            }
        }
    }

    final void startPaSpp(PaBluetoothSpp pbSpp) {
        if (pbSpp != null) {
            // Exceptions from connect are caught and printed so that one failing entry does not
            // stop the loop in startPaSpp().
            try {
                pbSpp.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopControllerManager() {
        if (mControllerManager != null) {
            mControllerManager.stopManager();
        }
        stopPaSpp();
    }

    private void stopPaSpp() {
        if (mPaBluetoothSpps != null) {
            // Entries stay in the map after stopping, so the next startMonitor can reconnect them
            // through startPaSpp().
            for (PaBluetoothSpp pbSpp : mPaBluetoothSpps.values()) {
                stopPaSpp(pbSpp);
            }
        }
    }

    final void stopPaSpp(PaBluetoothSpp pbSpp) {
        if (pbSpp != null) {
            try {
                // The link is disconnected before the service is stopped; an exception from either
                // is printed and swallowed, so the loop still stops the remaining entries.
                pbSpp.disconnect();
                pbSpp.stopSppService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts a sequence of joystick movements that are SOURCE_DPAD into a DPAD key direction code.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    int getJoystickDpadCode(MotionEvent event) {
        int code = 0;
        // Hat axes are compared with exactly -1 and 1; any other value, such as a centred 0, adds
        // nothing, so a centred hat yields 0.
        float axisX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float axisY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        if (axisX == -1.0f) {
            code |= KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (axisX == 1.0f) {
            code |= KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        if (axisY == -1.0f) {
            code |= KeyEvent.KEYCODE_DPAD_UP;
        } else if (axisY == 1.0f) {
            code |= KeyEvent.KEYCODE_DPAD_DOWN;
        }
        return code;
    }


    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        boolean isDown = false;

        if (action == KeyEvent.ACTION_DOWN) {
            isDown = true;
        }

        long eventid = System.currentTimeMillis();
        int deviceid = event.getDeviceId();
        // getDevice() can return null, for example for synthetic key events; the name is then null.
        InputDevice device = event.getDevice();
        String devicename = device != null ? device.getName() : null;
        int keycode = event.getKeyCode();
        // ACTION_DOWN maps to type 0 and value 1.0; every other action, including ACTION_UP, maps
        // to type 1 and value 0.0 and is delivered as onKeyUp.
        int keytype = isDown ? 0 : 1;
        float keyValue = isDown ? 1.0F : 0.0F;

        PadKeyEvent pked = new PadKeyEvent(eventid, deviceid, devicename,
                keycode,
                keytype,
                keyValue
        );
        if (mControllerListener != null) {
            if (isDown) {
                mControllerListener.onKeyDown(keycode, pked);
            } else {
                mControllerListener.onKeyUp(keycode, pked);
            }
        }
        // Returns true for every key event, even when no listener is set.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean dispatchGenericMotionEvent(MotionEvent event) {

        boolean consumed = false;

        // Axes: left stick is X/Y, right stick is Z/RZ. The listener gets the ids LEFT_STICK and
        // RIGHT_STICK of PadInfo.
        int deviceid = event.getDeviceId();
        if (event != null && event.getDevice() != null) {

            String devicename = event.getDevice().getName();

            float leftx = event.getAxisValue(MotionEvent.AXIS_X);
            float lefty = event.getAxisValue(MotionEvent.AXIS_Y);

            float rightx = event.getAxisValue(MotionEvent.AXIS_Z);
            float righty = event.getAxisValue(MotionEvent.AXIS_RZ);

            int eventCode = event.getAction();
            // Only ACTION_MOVE is handled; any other action leaves consumed false.
            switch (eventCode & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:

                if (mControllerListener != null) {
                    // Both sticks are reported on every move, even when only one of them changed.
                    mControllerListener.onLeftStick(leftx, lefty,
                            getMotionEvent(deviceid, devicename, PadInfo.LEFT_STICK, leftx, lefty));
                    mControllerListener.onRightStick(rightx, righty,
                            getMotionEvent(deviceid, devicename, PadInfo.RIGHT_STICK, rightx, righty));
                }

                // For example, AXIS_HAT_X at -1 gives a nonzero code, so false is returned and the
                // system can still handle the hat; with the hat centred the code is 0 and the move
                // is returned as consumed.
                int dpadCode = getJoystickDpadCode(event);
                //没有方向键时消费事件，有方向键时不消费

                consumed = dpadCode == 0;
                break;
            }
        }
        return consumed;
    }


    public int getControllerDeviceCount() {
        if (mControllerManager != null) {
            // Returns 0 until startMonitor has created the manager.
            return mControllerManager.getControllerDeviceCount();
        } else {
            return 0;
        }
    }

    public List<ControllerDevice> getControllerDevices() {
        // Returns null rather than an empty list until startMonitor has created the manager.
        return mControllerManager != null ?
                mControllerManager.getControllerDevices() : null;
    }

    /**
     * 清空listener，隐藏界面时调用
     */
    public void removeListener() {
        // Affects only entries created afterwards; existing PaBluetoothSpp objects keep the
        // listener and handler they were given at creation.
        mControllerListener = null;
        mHandler = null;
    }

    /**
     * sets listener
     *
     * @param listener:监听接口
     */
    public void setControllerDeviceListener(ControllerDeviceListener listener) {
        mControllerDeviceListener = listener;
    }


    /**
     * Should be called before startMonitor, so that entries created for devices found at start get
     * this listener and handler.
     */
    public void setListener(ControllerListener listener, Handler handler) {
        mControllerListener = listener;
        mHandler = handler;
    }

    public void setSpp4CheckInfo(boolean spp4CheckInfo) {
        this.spp4CheckInfo = spp4CheckInfo;
    }

    /**
     * 设置手柄震动
     */
    public void setVibrate(int lvalueAll, int rvalueAll) {
        // Iterates the address map, which startMonitor creates; every entry gets the same left and
        // right values.
        for (PaBluetoothSpp pbSpp : mPaBluetoothSpps.values()) {
            setVibrate(pbSpp.getAddress(), lvalueAll, rvalueAll);
        }
    }

    /**
     * 需要主动调用的方法，1、构建->listener,handler 2、startMonitor
     */
    public void startMonitor() {
        // The flag is set before starting so that device-added callbacks raised during startup can
        // open SPP links.
        isMonitoring = true;
        startControllerManager();
    }

    /**
     * 需要主动调用的方法
     */
    public void stopMonitor() {
        // The flag is cleared first so that device-added callbacks arriving during shutdown no
        // longer open links.
        isMonitoring = false;
        stopControllerManager();
    }

    private ControllerManager mControllerManager = null;
    Handler mControllerManagerHandler = null;
    /**
     * Message codes matched in mControllerManagerHandler's switch; each value only needs to differ
     * from the others.
     */
    final private int START_PA_SPP = 0x01;
    final private int STOP_PA_SPP = 0x02;
    final private int ON_CONTROLLER_DEVICE_ADDED = 0x03;
    final private int ON_CONTROLLER_DEVICE_REMOVED = 0x04;


}
