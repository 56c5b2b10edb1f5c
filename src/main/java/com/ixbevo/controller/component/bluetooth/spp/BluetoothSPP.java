package com.ixbevo.controller.component.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * A serial (SPP) link to one Bluetooth device over an RFCOMM socket. Packets read from it are
 * GB packets: "GB", version, total size, type, payload.
 *
 * <p>Service states: 0 none, 1 listen (service started, no link), 2 connecting, 3 connected.
 * Listeners are called on the link's own threads.
 */
public class BluetoothSPP {

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    /** The Serial Port Profile's service UUID. */
    public static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int HEADER_SIZE = 4;
    private static final int MIN_PACKET_SIZE = 5;

    private final BluetoothAdapter mAdapter;
    private BluetoothStateListener mStateListener;
    private OnDataReceivedListener mDataReceivedListener;
    private BluetoothConnectionListener mConnectionListener;

    private boolean mServiceAvailable;
    private boolean mServiceStarted;
    private volatile int mState = STATE_NONE;
    /** The socket of the link being made or held; null when there is none. */
    private volatile BluetoothSocket mSocket;

    public BluetoothSPP(Context context) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public void setupService() {
        mServiceAvailable = true;
    }

    public boolean isServiceAvailable() {
        return mServiceAvailable;
    }

    /**
     * Starts the service set up before, ready for a link.
     *
     * @param isAndroid whether the peer is an Android device; the peers here are SPP devices, and
     *                  both kinds are reached by the SPP UUID.
     */
    public synchronized void startService(boolean isAndroid) {
        if (mServiceAvailable) {
            mServiceStarted = true;
            if (mState == STATE_NONE) {
                setState(STATE_LISTEN);
            }
        }
    }

    public synchronized void stopService() {
        mServiceStarted = false;
        mServiceAvailable = false;
        disconnect();
        setState(STATE_NONE);
    }

    public int getServiceState() {
        return mState;
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            if (mStateListener != null) {
                mStateListener.onServiceStateChanged(state);
            }
        }
    }

    private int idleState() {
        return mServiceStarted ? STATE_LISTEN : STATE_NONE;
    }

    /** Connects on a thread of its own; a link held before is dropped first. */
    public void connect(String address) {
        disconnect();
        final BluetoothDevice device = mAdapter.getRemoteDevice(address);
        final BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(UUID_SPP);
        } catch (IOException e) {
            if (mConnectionListener != null) {
                mConnectionListener.onDeviceConnectionFailed();
            }
            return;
        }
        synchronized (this) {
            mSocket = socket;
            setState(STATE_CONNECTING);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(socket, device);
            }
        }, "spp-" + address).start();
    }

    private void open(BluetoothSocket socket, BluetoothDevice device) {
        DataInputStream in;
        try {
            socket.connect();
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            synchronized (this) {
                if (mSocket == socket) {
                    mSocket = null;
                    if (mConnectionListener != null) {
                        mConnectionListener.onDeviceConnectionFailed();
                    }
                    setState(idleState());
                }
            }
            return;
        }
        synchronized (this) {
            if (mSocket != socket) {
                return;
            }
            setState(STATE_CONNECTED);
            if (mConnectionListener != null) {
                mConnectionListener.onDeviceConnected(device.getName(), device.getAddress());
            }
        }
        read(socket, in);
    }

    /** Hands each GB packet to the data listener until the link ends. */
    private void read(BluetoothSocket socket, DataInputStream in) {
        try {
            while (mSocket == socket) {
                if (in.readUnsignedByte() != 'G' || in.readUnsignedByte() != 'B') {
                    continue;
                }
                int version = in.readUnsignedByte();
                int size = in.readUnsignedByte();
                if (size < MIN_PACKET_SIZE) {
                    continue;
                }
                byte[] packet = new byte[size];
                packet[0] = 'G';
                packet[1] = 'B';
                packet[2] = (byte) version;
                packet[3] = (byte) size;
                in.readFully(packet, HEADER_SIZE, size - HEADER_SIZE);
                if (mSocket == socket && mDataReceivedListener != null) {
                    mDataReceivedListener.onDataReceived(packet, new String(packet));
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (mSocket == socket) {
                    lose();
                }
            }
        }
    }

    private void lose() {
        BluetoothSocket socket = mSocket;
        mSocket = null;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean wasConnected = mState == STATE_CONNECTED;
        if (wasConnected && mConnectionListener != null) {
            mConnectionListener.onDeviceDisconnected();
        }
        setState(idleState());
    }

    /** Closes the link being made or held. */
    public synchronized void disconnect() {
        if (mSocket != null) {
            lose();
        }
    }

    /** Sends data, followed by CR LF when crlf is set; only while connected. */
    public synchronized void send(byte[] data, boolean crlf) {
        if (mState != STATE_CONNECTED || mSocket == null || data == null) {
            return;
        }
        try {
            OutputStream out = mSocket.getOutputStream();
            out.write(data);
            if (crlf) {
                out.write(new byte[]{'\r', '\n'});
            }
            out.flush();
        } catch (IOException e) {
            lose();
        }
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        mStateListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mDataReceivedListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        mConnectionListener = listener;
    }
}
