package com.ixbevo.controller.component.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener of each Bluetooth device that connects to or disconnects from this phone,
 * from Android's ACL connection broadcasts, between startManager and stopManager.
 */
public class BluetoothManager {

    public interface BluetoothDeviceListener {
        void onBluetoothDeviceConnected(BluetoothDevice device);

        void onBluetoothDeviceDisconnected(BluetoothDevice device);
    }

    private final Context mContext;
    private BluetoothDeviceListener mListener;
    private boolean mStarted;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (mListener == null || device == null) {
                return;
            }
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                mListener.onBluetoothDeviceConnected(device);
            } else {
                mListener.onBluetoothDeviceDisconnected(device);
            }
        }
    };

    public BluetoothManager(Context context) {
        mContext = context;
    }

    public boolean isBluetoothAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void setBluetoothConnectionListener(BluetoothDeviceListener listener) {
        mListener = listener;
    }

    public void startManager() {
        if (!mStarted) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            mContext.registerReceiver(mReceiver, filter);
            mStarted = true;
        }
    }

    public void stopManager() {
        if (mStarted) {
            mContext.unregisterReceiver(mReceiver);
            mStarted = false;
        }
    }
}
