package com.ixbevo.controller.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ixbevo.controller.component.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of connected Bluetooth devices that may be gamepads, from Android's Bluetooth
 * connection broadcasts, and tells its listeners of each one added or removed.
 */
public class ControllerManager {

    public static class ControllerDevice {
        private final BluetoothDevice device;
        private final String name;

        ControllerDevice(BluetoothDevice device, String name) {
            this.device = device;
            this.name = name;
        }

        public Object getDevice() {
            return device;
        }

        public String getName() {
            return name;
        }
    }

    public interface ControllerDeviceListener {
        void onControllerDeviceAdded(ControllerDevice device);

        void onControllerDeviceRemoved(ControllerDevice device);
    }

    private final BluetoothManager mBluetoothManager;
    private final List<ControllerDeviceListener> mListeners = new ArrayList<>();
    private final List<ControllerDevice> mDevices = new ArrayList<>();

    public ControllerManager(Context context) {
        mBluetoothManager = new BluetoothManager(context);
        mBluetoothManager.setBluetoothConnectionListener(new BluetoothManager.BluetoothDeviceListener() {
            @Override
            public void onBluetoothDeviceConnected(BluetoothDevice device) {
                if (find(device) == null) {
                    ControllerDevice added = new ControllerDevice(device, device.getName());
                    mDevices.add(added);
                    for (ControllerDeviceListener listener : new ArrayList<>(mListeners)) {
                        listener.onControllerDeviceAdded(added);
                    }
                }
            }

            @Override
            public void onBluetoothDeviceDisconnected(BluetoothDevice device) {
                ControllerDevice removed = find(device);
                if (removed != null) {
                    mDevices.remove(removed);
                    for (ControllerDeviceListener listener : new ArrayList<>(mListeners)) {
                        listener.onControllerDeviceRemoved(removed);
                    }
                }
            }
        });
    }

    private ControllerDevice find(BluetoothDevice device) {
        for (ControllerDevice known : mDevices) {
            if (known.device.equals(device)) {
                return known;
            }
        }
        return null;
    }

    public void addListener(ControllerDeviceListener listener) {
        mListeners.add(listener);
    }

    public void startManager() {
        mBluetoothManager.startManager();
    }

    /** Stops listening; the devices known so far are forgotten. */
    public void stopManager() {
        mBluetoothManager.stopManager();
        mDevices.clear();
    }

    public int getControllerDeviceCount() {
        return mDevices.size();
    }

    public List<ControllerDevice> getControllerDevices() {
        return new ArrayList<>(mDevices);
    }
}
