package com.ObdeVio;

/** Unity's callback for network changes: 0 no network, 1 mobile data, 2 Wi-Fi. */
public interface INetChange {
    void netChangeNotify(int type);
}
