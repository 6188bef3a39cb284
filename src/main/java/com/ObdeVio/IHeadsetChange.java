package com.ObdeVio;

/** Unity's callback for headset changes: a wired plug's state (0/1) or a Bluetooth headset's. */
public interface IHeadsetChange {
    void headsetChange(int type);
}
