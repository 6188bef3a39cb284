package com.alritra.gamesdk.model;

/**
 * Listener of the help desk SDK (SDKHelp); none is registered here.
 */
public interface HelpAsyncEventListener {
}
