/*
 * Tracks gamepads over Bluetooth serial (SPP) links, keeping one Controller per device address;
 * each holds its own BluetoothSPP link and a PadInfo filled from the pad's packets. startMonitor,
 * run by setListener, creates the map and starts a BluetoothManager. Its device callbacks call
 * connect and disconnect, and while autoStartSpp is true it also restarts services of controllers
 * already known. connect opens a link and wires three listeners: received bytes go to
 * handleSppReceive, which parses the packet type and either updates PadInfo or forwards input,
 * while service and connection changes become PadStateEvents for the ControllerListener. When a
 * link reports state 3, switchToSppInput sends the opening commands, and removeListener clears the
 * listener and stops everything through stopMonitor.
 */
package com.ixbevo.controller.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixbevo.controller.component.bluetooth.BluetoothManager;
import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;
import com.ixbevo.controller.core.hardware.GamepadBase;
import com.ixbevo.controller.core.hardware.GamepadHardwareId;
import com.ixbevo.controller.core.hardware.GamepadHardwareInfo;
import com.ixbevo.controller.core.hardware.GamepadInput;
import com.ixbevo.controller.core.hardware.GamepadSppSwitch;
import com.ixbevo.controller.core.hardware.GamepadState;
import com.ixbevo.controller.core.hardware.GamepadVibrate;
import com.ixbevo.controller.core.util.ByteUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared through getInstance, which creates one instance on its first call and returns that same
 * instance afterwards, whatever Context later calls pass; the public constructor still allows
 * separate instances.
 */
public class PaBluetoothSppMonitor {

    private final String TAG = getClass().getSimpleName();

    /**
     * Receives PadStateEvents from the link callbacks and key events through PadInfo; it is null
     * until setListener and after removeListener, and events raised meanwhile are dropped.
     */
    ControllerListener mControllerListener;
    /**
     * Keyed by device address. dispatchPadKeyEvent and the receive methods look up the entry for
     * the address; when none exists the lookup throws inside their try and is only printed.
     */
    Map<String, Controller> mControllers;

    /**
     * Last controller id handed out; -1 means none has been assigned since construction or the
     * last removeListener.
     */
    private int mControllerCount = -1;
    private Handler mHandler;

    /**
     * Created on the first startMonitor that has a Context and reused by later starts; stopMonitor
     * stops it but keeps the reference.
     */
    BluetoothManager mBluetoothManager;
    BluetoothManager.BluetoothDeviceListener mBluetoothConnectionListener;

    /**
     * When true, a newly connected Bluetooth device opens an SPP link on its own and startMonitor
     * restarts existing services; nothing in this class changes it.
     */
    boolean autoStartSpp = true;

    /**
     * Builds a new Controller and SPP link for the address and registers it in the map. Listeners
     * are attached before spp.connect, so callbacks from the attempt reach them; a null address
     * does nothing. The name is captured only for the state events.
     */
    final void connect(final String address, final String name) {
        if (address != null && address.trim() != "") {

            if (mControllers == null) {
                mControllers = new HashMap<String, Controller>();
            }
            Controller controller = new Controller();
            final BluetoothSPP spp = new BluetoothSPP(mContext);
            spp.setupService();
            spp.startService(false);
            controller.mBluetoothSPP = spp;
            controller.mPadInfo = new PadInfo();
            // Pre-increment raises the count first, so with the count starting at -1 the first
            // controller gets id 0, the next 1, and so on; removeListener resets it to -1.
            controller.mPadInfo.setControllerId(++mControllerCount);
            // A second connect for the same address replaces the map entry, and the earlier
            // Controller's SPP service is stopped.
            Controller previous = mControllers.put(address, controller);
            if (previous != null) {
                previous.mBluetoothSPP.stopService();
            }

            // When Bluetooth is unavailable, the controller stays in the map with a started
            // service, but it has no listeners and no connection attempt.
            if(spp.isBluetoothAvailable()) {
                spp.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
                    // Exceptions from parsing a packet are caught here, so they are printed rather
                    // than thrown back into BluetoothSPP.
                    public void onDataReceived(byte[] data, String message) {
                        try {
                            handleSppReceive(address, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                spp.setBluetoothStateListener(new BluetoothSPP.BluetoothStateListener() {
                    @Override
                    public void onServiceStateChanged(int i) {
                        // Any service state other than 2 or 3 leaves event null, and nothing is
                        // reported. Each event carries -1 where the others below also do, not the
                        // PadInfo controller id.
                        PadStateEvent event = null;
                        // 2: connecting, 3: connected
                        if(i == 2) {
                            event = new PadStateEvent(
                                    System.currentTimeMillis(),
                                    -1,
                                    name,
                                    2,
                                    2,
                                    address);
                        }
                        else if(i == 3) {
                            // switchToSppInput runs after the event is built but before it is
                            // dispatched, so the opening commands go out before the listener hears
                            // of the connection.
                            event = new PadStateEvent(
                                    System.currentTimeMillis(),
                                    -1,
                                    name,
                                    1,
                                    1,
                                    address);

                            //when connection established, input by Papad as default.
                            switchToSppInput(spp);
                        }
                        if(mControllerListener != null && event != null) {
                            mControllerListener.onStateEvent(event);
                        }
                    }
                });

                spp.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
                    // Left empty; the connected event comes from service state 3 in the state
                    // listener instead.
                    public void onDeviceConnected(String name, String address) {

                    }

                    // Raised for each disconnect, whether started by disconnect, disconnectSPP or
                    // the remote side. The Controller and its service stay in the map.
                    public void onDeviceDisconnected() {
                        PadStateEvent event = new PadStateEvent(
                                System.currentTimeMillis(),
                                -1,
                                name,
                                0,
                                0,
                                address);
                        if(mControllerListener != null) {
                            mControllerListener.onStateEvent(event);
                        }
                    }

                    public void onDeviceConnectionFailed() {
                        // A failure is reported only while the link is in neither state 3 nor
                        // state 1, so a failure callback arriving in either of those states
                        // produces no event.
                        if(spp.getServiceState() != 3
                                && spp.getServiceState() != 1) {
                            PadStateEvent event = new PadStateEvent(
                                    System.currentTimeMillis(),
                                    -1,
                                    name,
                                    8,
                                    2,
                                    address);
                            if(mControllerListener != null) {
                                mControllerListener.onStateEvent(event);
                            }
                        }
                    }
                });

                spp.connect(address);
            }
        }
    }

    /**
     * Drops only the link of a known address that is in state 3; in other states it does nothing.
     * The Controller remains in the map, so a later connect for the same address replaces it and
     * stops its service.
     */
    final void disconnect(final String address) {
        if (address != null && address.trim() != "") {
            if (mControllers != null && mControllers.size() != 0) {
                if (mControllers.containsKey(address)) {
                    Controller controller = mControllers.get(address);
                    BluetoothSPP spp = controller.mBluetoothSPP;
                    if (spp.getServiceState() == 3) {
                        spp.disconnect();
                    }
                }
            }
        }
    }

    /**
     * Does for every controller what disconnect does for one: links in state 3 are dropped, and
     * entries and services are kept.
     */
    private void disconnectSPP() {
        if (mControllers != null && mControllers.size() != 0) {
            for (Controller controller : mControllers.values()) {
                BluetoothSPP spp = controller.mBluetoothSPP;
                if (spp.getServiceState() == 3) {
                    spp.disconnect();
                }
            }
        }
    }

    /**
     * Input is forwarded to the pad's PadInfo together with the listener; without a listener it is
     * discarded.
     */
    private void dispatchPadKeyEvent(String address, GamepadInput data) {
        try {
            if(mControllerListener != null) {
                Controller controller = mControllers.get(address);
                PadInfo padInfo = controller.mPadInfo;
                padInfo.dispatchPadKeyEvent(mControllerListener, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PaBluetoothSppMonitor instance;

    private Context mContext;

    public PaBluetoothSppMonitor(Context context) {
        mContext = context;
    }

    /**
     * Not synchronized; the check and the creation are separate steps.
     */
    public static PaBluetoothSppMonitor getInstance(Context context) {
        if(instance == null) {
            instance = new PaBluetoothSppMonitor(context);
            return instance;
        }
        else {
            return instance;
        }
    }

    /**
     * GamepadBase reads only the packet type from the raw bytes; the same array is then parsed
     * again by the class for that type.
     */
    final void handleSppReceive(final String address, final byte[] data) {
        GamepadBase padBase = new GamepadBase(data);
        // Packet types other than input, state, hardware id and hardware info are ignored
        // without any event.
        switch(padBase.getType()) {
            case GamepadBase.TYPE_RET_INPUT:
                GamepadInput input = new GamepadInput(data);
                dispatchPadKeyEvent(address, input);
                break;
            case GamepadBase.TYPE_RET_STATE:
                GamepadState state = new GamepadState(data);
                receiveState(address, state);
                break;
            case GamepadBase.TYPE_RET_HARDWARE_ID:
                GamepadHardwareId id = new GamepadHardwareId(data);
                receiveHardwareId(address, id);
                break;
            case GamepadBase.TYPE_RET_HARDWARE_INFO:
                GamepadHardwareInfo hardwareInfo = new GamepadHardwareInfo(data);
                receiveHardwareInfo(address, hardwareInfo);
                break;
        }
    }

    /**
     * Reuses an existing manager but builds and registers a new device listener on every run
     * before startManager. Without a Context nothing happens, and exceptions from the manager are
     * only printed.
     */
    private void initBluetoothManager() {
        if (mContext != null) {
            if (mBluetoothManager == null) {
                mBluetoothManager = new BluetoothManager(mContext);
            }
            try {
                if (mBluetoothManager != null && mBluetoothManager.isBluetoothAvailable()) {
                    mBluetoothConnectionListener = new BluetoothManager.BluetoothDeviceListener() {
                        @Override
                        public void onBluetoothDeviceConnected(BluetoothDevice device) {
                            if (device != null) {
                                if (autoStartSpp) {
                                    // Each device connection runs connect, which creates a fresh
                                    // link and replaces any Controller already held for that
                                    // address.
                                    connect(device.getAddress(), device.getName());
                                }
                            }
                        }

                        @Override
                        public void onBluetoothDeviceDisconnected(BluetoothDevice device) {
                            if (device != null) {
                                disconnect(device.getAddress());
                            }
                        }
                    };
                    mBluetoothManager.setBluetoothConnectionListener(mBluetoothConnectionListener);
                    mBluetoothManager.startManager();
                } else {
                    Log.d(TAG, "mobile device not support Bluetooth.");
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    private void initBluetoothSpp() {
        // The map is kept across starts, so controllers from an earlier start are still tracked
        // and stopped by stopSppService.
        if (mControllers == null) {
            mControllers = new HashMap<String, Controller>();
        }
    }

    /**
     * Stores the id bytes as a hex string in the pad's PadInfo; an unknown address ends in the
     * catch.
     */
    private void receiveHardwareId(String address, GamepadHardwareId id) {
        try {
            Controller controller = mControllers.get(address);
            PadInfo padInfo = controller.mPadInfo;

            String hardwareId = ByteUtility.bytesToHexString(id.getHardwareId());
            padInfo.setHardwareID(hardwareId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the hardware info reply into PadInfo. The version is split into a low nibble and the
     * next eight bits and then written as "high.sub".
     */
    private void receiveHardwareInfo(String address, GamepadHardwareInfo hardwareInfo) {
        try {
            Controller controller = mControllers.get(address);
            PadInfo padInfo = controller.mPadInfo;

            int version = hardwareInfo.getVersion();
            // For example, version 0x23 gives sub 3 and high 2, so "2.3"; version 0x1A gives sub
            // 10, so "1.10", since the nibble is not padded or limited to one digit.
            int sub = version & 0x0F;
            int high = (version >> 4) & 0xFF;
            String sppVersion = high + "." + sub;
            String productName = hardwareInfo.getProductName();
            byte[] vendorId = hardwareInfo.getVendorID();
            byte[] productId = hardwareInfo.getProductID();
            // Only a flag value of exactly 1 counts as true; any other value is false.
            boolean hasMotor = hardwareInfo.getHasMotor() == 1;
            boolean hasSensor = hardwareInfo.getHasSensor() == 1;

            // Name and product name both take the reported product name, and the MAC is taken from
            // the link address, not from the packet.
            padInfo.setName(productName);
            padInfo.setProductName(productName);
            padInfo.setVenderID(ByteUtility.bytesToHexString(vendorId));
            padInfo.setProductID(ByteUtility.bytesToHexString(productId));
            padInfo.setVersion(sppVersion);
            padInfo.setMac(address);
            padInfo.setHasMotor(hasMotor);
            padInfo.setHasSensor(hasSensor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies battery, sensor and vibration flags into PadInfo; as above, only a flag of exactly 1
     * is true.
     */
    private void receiveState(String address, GamepadState state) {
        try {
            Controller controller = mControllers.get(address);
            PadInfo padInfo = controller.mPadInfo;
            int battery = state.getBattery();
            boolean isSensorOn = state.getIsSensorOn() == 1;
            boolean isVirbrateOn = state.getIsVirbrateOn() == 1;

            padInfo.setBattery(battery);
            padInfo.setSensorOn(isSensorOn);
            padInfo.setVirbrateOn(isVirbrateOn);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws at the first controller whose Bluetooth is off, leaving later controllers unstarted;
     * startMonitor catches this and only prints it. A service is set up and started again only
     * when it is not already available.
     */
    private void startSppService() throws Exception {
        if(mControllers != null && mControllers.size() != 0) {
            for (Controller controller : mControllers.values()) {
                BluetoothSPP spp = controller.mBluetoothSPP;
                if (!spp.isBluetoothEnabled()) { // 判断蓝牙是否开启
                    throw new Exception("Bluetooth is not enable!");
                }
                if (!spp.isServiceAvailable()) {
                    spp.setupService();
                    spp.startService(false);
                }
            }
        }
    }

    /**
     * Stops every service but keeps the controllers in the map, so startSppService can later set
     * them up again.
     */
    private void stopSppService() {
        if(mControllers != null && mControllers.size() != 0) {
            for (Controller controller : mControllers.values()) {
                BluetoothSPP spp = controller.mBluetoothSPP;
                spp.stopService();
            }
        }
    }

    /**
     * The input switch goes first, then hardware info, state and hardware id are requested;
     * replies arrive as hardware info, state and hardware id and are routed by handleSppReceive.
     */
    final void switchToSppInput(BluetoothSPP spp) {
        // All four commands are sent back to back, without waiting for any reply.
        byte[] bytesKbmToggle = new GamepadSppSwitch().getCommand(1);
        spp.send(bytesKbmToggle, false);

        byte[] bytesHardwareInfo = new GamepadHardwareInfo().getCommand();
        spp.send(bytesHardwareInfo, false);

        byte[] bytesState = new GamepadState().getCommand();
        spp.send(bytesState, false);

        byte[] bytesHardwareId = new GamepadHardwareId().getCommand();
        spp.send(bytesHardwareId, false);
    }

    // region Public API

    public List<ControllerInfo> getControllerInfos() {
        List<ControllerInfo> result = new ArrayList<ControllerInfo>();

        if(mControllers != null && mControllers.size() != 0) {
            for (Controller controller : mControllers.values()) {
                if(controller.mPadInfo != null) {
                    PadInfo padInfo = controller.mPadInfo;
                    int id = padInfo.getControllerId();
                    String name = padInfo.getName();
                    String version = padInfo.getVersion();
                    String mac = padInfo.getMac();
                    ControllerInfo controllerInfo = new ControllerInfo(
                            String.valueOf(id), name, version, mac, "", "", padInfo.getExtra());
                    result.add(controllerInfo);
                }
            }
        }

        return result;
    }

    /**
     * Resetting the count lets the next connect get id 0 again, while controllers still in the map
     * keep their earlier ids, so ids can repeat.
     */
    public void removeListener(){
        mControllerListener = null;
        mHandler  = null;
        mControllerCount = -1;
        stopMonitor();
    }

    /**
     * Starting the monitor here means each setListener call re-runs initialisation, which keeps
     * the controller map and manager of an earlier start.
     */
    public void setListener(ControllerListener listener,Handler handler) {
        mControllerListener = listener;
        mHandler  = handler;
        startMonitor();
    }

    /**
     * Builds one vibrate command per controller and sends it whatever the link state is. The map
     * must already exist, since it is iterated without a null check.
     */
    public void setVibrate(int small, int big) {
        for (Controller controller : mControllers.values()) {
            BluetoothSPP spp = controller.mBluetoothSPP;
            byte[] bytesGamePadVib = new GamepadVibrate().getCommand(small, big);
            spp.send(bytesGamePadVib, false);
        }
    }

    /**
     * The map is created before the manager starts, so device callbacks and startSppService find
     * it. Any exception is caught and printed, and the remaining steps are skipped.
     */
    public void startMonitor() {
        try {
            initBluetoothSpp();
            initBluetoothManager();
            // if supported autoStartSpp, start spp service.
            if(autoStartSpp) {
                startSppService();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Services stop before the manager, and the map is kept, so a later startMonitor restarts the
     * same controllers.
     */
    public void stopMonitor() {
        stopSppService();
        if (mBluetoothManager != null) {
            mBluetoothManager.stopManager();
        }
    }

    // endregion

    class Controller {
        /**
         * Set together in connect and never reassigned; the link and the PadInfo for one address
         * always stay paired.
         */
        public BluetoothSPP mBluetoothSPP;
        public PadInfo mPadInfo;

        public Controller() {
        }
    }
}
