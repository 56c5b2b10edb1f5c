/*
 * Manages one Bluetooth SPP link to a gamepad at a fixed address. It turns the link's
 * service-state changes into PadStateEvent callbacks and its received packets into PadInfo updates
 * or key events. connect starts the SPP service if needed, dials the address and starts a
 * background check. When the listener reports the connected state, getPadInfo sends hardware-info,
 * state and hardware-id queries, and handleSppReceive routes each reply by its type. A
 * hardware-info reply sets isPapaGamepad, which the check polls; within three seconds it either
 * opens input and posts a success message or posts a failure and disconnects.
 */
package com.ixbevo.controller.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixbevo.controller.component.bluetooth.spp.BluetoothSPP;
import com.ixbevo.controller.core.hardware.GamepadBase;
import com.ixbevo.controller.core.hardware.GamepadHardwareId;
import com.ixbevo.controller.core.hardware.GamepadHardwareInfo;
import com.ixbevo.controller.core.hardware.GamepadInput;
import com.ixbevo.controller.core.hardware.GamepadSppSwitch;
import com.ixbevo.controller.core.hardware.GamepadState;
import com.ixbevo.controller.core.hardware.GamepadVibrate;
import com.ixbevo.controller.core.util.ByteUtility;

public class PaBluetoothSpp {
    private Context mContext;
    private PadInfo mPadInfo;
    BluetoothSPP mBluetoothSPP;
    String address;
    String name;
    ControllerListener mControllerListener;
    Handler mHandler;
    /**
     * Written by receiveHardwareInfo on the SPP receive callback and read by the polling thread of
     * startSppValid; volatile makes that write visible to the loop.
     */
    volatile boolean isPapaGamepad = false;
    /**
     * Set true when the check in startSppValid ends by timeout or by success, so it marks that the
     * check finished, not that it passed.
     */
    boolean validated = false;
    /**
     * When true, the link is dropped right after a successful check, so the connection only
     * gathers PadInfo.
     */
    boolean spp4CheckInfo;

    /**
     * With a null context no BluetoothSPP or PadInfo is built, so connect, send and listener setup
     * do nothing and getControllerInfo falls back to the name and address given here.
     */
    public PaBluetoothSpp(Context context, String address, String name)
    {
        mContext = context;
        this.address = address;
        this.name = name;
        if (context != null) {
            mBluetoothSPP = new BluetoothSPP(context);
            this.mPadInfo = new PadInfo();
            this.mPadInfo.setName(name);
            this.mPadInfo.setMac(address);
        }
        this.setBluetoothSppListener();
    }

    /**
     * Does nothing on a blank address, a missing SPP object or an unavailable adapter, or when the
     * service is already connecting or connected, so a repeat call on a live link neither redials
     * nor starts a second check.
     */
    private void connect(String address)
    {
        if (address != null && !address.trim().isEmpty() && mBluetoothSPP != null)
        {
            this.address = address;
            if (mBluetoothSPP.isBluetoothAvailable())
            {
                //服务状态既不是连接中(2)也不是已连接(3)
                if (mBluetoothSPP.getServiceState() != 2
                 && mBluetoothSPP.getServiceState() != 3)
                {
                    // startSppService throws when Bluetooth is off; that is only printed here and
                    // the connect is still attempted.
                    try {
                        //先开启蓝牙服务
                        startSppService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //再连接蓝牙服务
                    isPapaGamepad = false;
                    mBluetoothSPP.connect(address);

                    //启动有效性超时检测
                    this.startSppValid();
                }
            }
        }
    }
    /**
     * Only asks the SPP layer to disconnect while it is connecting or connected; the address is
     * checked for being non-blank but is not compared with the stored one.
     */
    private void disconnect(String address)
    {
        if (mBluetoothSPP != null && address != null && !address.trim().isEmpty())
        {
            //服务状态是已连接(3)或连接中(2)
            if (mBluetoothSPP.getServiceState() == 3 ||
                    mBluetoothSPP.getServiceState() == 2) {

                mBluetoothSPP.disconnect();
            }
        }
    }
    /**
     * 分发手柄输入事件
     */
    private void dispatchPadKeyEvent(String address, GamepadInput state)
    {
        // Exceptions from PadInfo's dispatch are printed so a bad input packet does not reach the
        // receive callback.
        try {
            if(mControllerListener != null) {
                mPadInfo.dispatchPadKeyEvent(
                        mControllerListener,
                        state
                );
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds a ControllerInfo from whatever replies have arrived so far. Without PadInfo, id,
     * version, vendor, product and format are empty strings, and name and mac come from the
     * fields.
     */
    final ControllerInfo getControllerInfo()
    {
        String id = "";
        String name = this.name;
        String version = "";
        String mac = address;
        String vendorId = "";
        String productId = "";
        String format = "";
        if (mPadInfo != null)
        {
            id = mPadInfo.getID();
            name = mPadInfo.getName();
            version = mPadInfo.getVersion();
            mac = mPadInfo.getMac();
            vendorId = mPadInfo.getVenderID();
            productId = mPadInfo.getProductID();
            format = mPadInfo.getExtra();
        }
        return new ControllerInfo(
                id,
                name,
                version,
                mac,
                vendorId,
                productId,
                format);
    }
    /**
     * Each of the three replies is handled on its own by handleSppReceive, by type, and fills a
     * different part of PadInfo.
     */
    final void getPadInfo()
    {
        if (mBluetoothSPP != null)
        {
            //硬件信息
            GamepadHardwareInfo gHWInfo = new GamepadHardwareInfo();
            mBluetoothSPP.send(gHWInfo.getCommand(), false);
            //取电量 等杂项信息
            GamepadState gPadState = new GamepadState();
            mBluetoothSPP.send(gPadState.getCommand(), false);
            //硬件ID
            GamepadHardwareId gHWID = new GamepadHardwareId();
            mBluetoothSPP.send(gHWID.getCommand(), false);
        }
    }
    final void handleSppReceive(String address, byte[] data)
    {
        // GamepadBase is built only to read the type; the matching class parses the same bytes
        // again. Types other than the four cases are ignored.
        GamepadBase gPad = new GamepadBase(data);
        switch (gPad.getType())
        {
            case GamepadBase.TYPE_RET_HARDWARE_INFO: {
                GamepadHardwareInfo hardwareInfo = new GamepadHardwareInfo(data);
                receiveHardwareInfo(address, hardwareInfo);
            }
            break;
            case GamepadBase.TYPE_RET_HARDWARE_ID: {
                GamepadHardwareId hardwareId = new GamepadHardwareId(data);
                receiveHardwareId(address, hardwareId);
            }
            break;
            case GamepadBase.TYPE_RET_STATE: {
                GamepadState state = new GamepadState(data);
                receiveState(address, state);
            }
            break;
            case GamepadBase.TYPE_RET_INPUT: {
                GamepadInput input = new GamepadInput(data);
                dispatchPadKeyEvent(address, input);
            }
            break;
        }
    }
    private void receiveHardwareId(String address, GamepadHardwareId data)
    {
        try {
            byte[] hardwareId = data.getHardwareId();
            this.mPadInfo.setHardwareID(ByteUtility.bytesToHexString(hardwareId));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void receiveHardwareInfo(String address, GamepadHardwareInfo data)
    {
        try {
            int rawVersion = data.getVersion();
            // The low four bits are the minor part and the bits above them are the major part,
            // kept to eight bits: raw 0x23 gives "2.3", and raw 0x123 gives "18.3".
            String version = ((rawVersion >> 4) & 0xff)+"."+ (rawVersion & 0x0f);
            String name = data.getProductName();
            byte[] venderId = data.getVendorID();
            byte[] productId = data.getProductID();
            boolean hasMotor = (data.getHasMotor() == 1);
            boolean hasSensor = (data.getHasSensor() == 1);
            // The device's product name replaces the name given to the constructor, so
            // getControllerInfo reports it from now on.
            this.mPadInfo.setName(name);
            this.mPadInfo.setProductName(name);
            this.mPadInfo.setVenderID(ByteUtility.bytesToHexString(venderId));
            this.mPadInfo.setProductID(ByteUtility.bytesToHexString(productId));
            this.mPadInfo.setVersion(version);
            this.mPadInfo.setMac(address);
            this.mPadInfo.setHasMotor(hasMotor);
            this.mPadInfo.setHasSensor(hasSensor);
            // Set after the PadInfo fields are filled, so the check thread that sees true and then
            // calls getControllerInfo reads the completed values.
            this.isPapaGamepad = true;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void receiveState(String address, GamepadState data)
    {
        try {
            int battery = data.getBattery();
            // Only the value 1 counts as on; any other value is stored as off.
            boolean sensorOn = (data.getIsSensorOn() == 1);
            boolean virbrateOn = (data.getIsVirbrateOn() == 1);
            this.mPadInfo.setBattery(battery);
            this.mPadInfo.setSensorOn(sensorOn);
            this.mPadInfo.setVirbrateOn(virbrateOn);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 设置Bluetooth Spp的监听器
     */
    private void setBluetoothSppListener()
    {
        if (this.mBluetoothSPP != null) {
            //绑定新的数据接收器
            this.mBluetoothSPP.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {

                @Override
                public void onDataReceived(byte[] data, String message) {
                    try {
                        // Reads the address field at the time of each packet.
                        handleSppReceive(address,
                                data);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            mBluetoothSPP.setBluetoothStateListener(new BluetoothSPP.BluetoothStateListener()
            {

                @Override
                public void onServiceStateChanged(int state) {
                    PadStateEvent event = null;
                    if(state == 2){
                        //连接中
                        event = new PadStateEvent(System.currentTimeMillis(), -1,
                                name,
                                2,
                                2,
                                address);

                    }
                    else if(state == 3) {
                        //已连接
                        event = new PadStateEvent(System.currentTimeMillis(), -1,
                                name,
                                1,
                                1,
                                address);

                        // This is what starts identification: without these queries no
                        // hardware-info reply arrives, isPapaGamepad stays false and the check
                        // always times out.
                        getPadInfo();

                    }

                    // Service states other than 2 and 3 produce no event.
                    if(mControllerListener != null && event != null) {
                        mControllerListener.onStateEvent(event);
                    }
                }
            });

            mBluetoothSPP.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener()
            {

                @Override
                public void onDeviceConnected(String name, String address) {
                }

                @Override
                public void onDeviceConnectionFailed() {
                    // A failure is reported only when the service is in neither state 3 nor state
                    // 1; otherwise the failure is silent.
                    if(mBluetoothSPP.getServiceState() != 3
                            && mBluetoothSPP.getServiceState() != 1) {
                        PadStateEvent state = new PadStateEvent(System.currentTimeMillis(), -1,
                                name,
                                8,
                                2,
                                address);
                        if(mControllerListener != null) {
                            mControllerListener.onStateEvent(state);
                        }
                    }
                }

                @Override
                public void onDeviceDisconnected() {
                    // Every disconnect is reported, including the one the timeout path of the
                    // check triggers.
                    PadStateEvent state = new PadStateEvent(System.currentTimeMillis(), -1,
                            name,
                            0,
                            0,
                            address);
                    if(mControllerListener != null) {
                        mControllerListener.onStateEvent(state);
                    }
                }
            });
        }
    }

    /**
     * 开启有效性检测
     */
    private void startSppValid()
    {
        // Taken before the thread starts so the three-second window counts from the connect call.
        final long currentTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Polls until isPapaGamepad turns true, which connect clears and only
                    // receiveHardwareInfo sets, after the 0xf6 reply to the query sent by
                    // getPadInfo once the link reaches state 3.
                    while (true) {
                        //3秒内未识别为手柄则判定失败并断开
                        if ((System.currentTimeMillis() - currentTime) >= 1000 * 3) {
                            // Timeout path: after 3000 ms with no hardware-info reply, it posts
                            // arg1 0 with the current ControllerInfo and then drops the link.
                            validated = true;
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage(
                                        10000,
                                        0,
                                        0,
                                        getControllerInfo()
                                );
                                msg.sendToTarget();
                            }
                            disconnect();
                            return;
                        }
                        if (isPapaGamepad)
                        {
                            break;
                        }
                    }

                    // Success path: it opens input with switch value 0x01, then posts arg1 1 so
                    // the Handler can tell this apart from the timeout.
                    openSppInput(0x01);
                    validated = true;
                    if (mHandler != null) {
                        Message msg1 = mHandler.obtainMessage(
                                10000,
                                1,
                                0,
                                getControllerInfo()
                        );
                        msg1.sendToTarget();
                    }
                    // The link is dropped only after the success message is posted, so the
                    // receiver still gets the full ControllerInfo.
                    if (spp4CheckInfo)
                    {
                        disconnect();
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void connect()
    {
        // A null or empty stored address makes this a no-op.
        if (this.address != null && !this.address.equals(""))
        {
            this.connect(this.address);
        }
    }

    public void disconnect()
    {
        if (this.address != null && !this.address.equals(""))
        {
            this.disconnect(this.address);
        }
    }

    public String getAddress() {
        return address;
    }

    public ControllerListener getControllerListener() {
        return mControllerListener;
    }

    public BluetoothSPP getmBluetoothSPP() {
        return mBluetoothSPP;
    }

    public PadInfo getmPadInfo() {
        return mPadInfo;
    }

    /**
     * True once a hardware-info reply has arrived since the last connect.
     */
    public boolean isPapaGamepad() {
        return isPapaGamepad;
    }

    public boolean isValidated() {
        return validated;
    }


    /**
     * Sends the given switch value as is; unlike setVibrate it does not check isServiceAvailable
     * first.
     */
    public void openSppInput(int sw)
    {
        if (mBluetoothSPP != null)
        {
            GamepadSppSwitch subSwitch = new GamepadSppSwitch();
            mBluetoothSPP.send(subSwitch.getCommand(sw), false);
        }
    }

    /**
     * Events that arrive while no listener is set are dropped, not queued.
     */
    public void setControllerListener(ControllerListener controllerListener) {
        this.mControllerListener = controllerListener;
    }

    /**
     * Receives the check result; with no Handler the result can only be read through isValidated
     * and isPapaGamepad.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setSpp4CheckInfo(boolean spp4CheckInfo) {
        this.spp4CheckInfo = spp4CheckInfo;
    }

    public void setVibrate(int left, int right)
    {
        // Vibration is dropped silently unless the SPP service is available.
        if (mBluetoothSPP != null && mBluetoothSPP.isServiceAvailable()) {
            GamepadVibrate vibrate = new GamepadVibrate();
            mBluetoothSPP.send(vibrate.getCommand(left,right), false);
        }
    }

    /**
     * 开启blue tooth service
     */
    public void startSppService() throws Exception
    {
        // Sets up and starts the service only if it is not already available, so repeat calls do
        // nothing. A disabled adapter throws, and a missing SPP object does nothing.
        if (mBluetoothSPP != null) {
            if (mBluetoothSPP.isBluetoothEnabled()) {
                if (!mBluetoothSPP.isServiceAvailable()) {
                    mBluetoothSPP.setupService();
                    mBluetoothSPP.startService(false);
                }
            } else {
                throw new Exception("Bluetooth is not enable!");
            }
        }
    }

    public void stopSppService()
    {
        if (mBluetoothSPP != null) {
            // Errors from stopService are printed, not passed to the caller.
            try {
                mBluetoothSPP.stopService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
