package com.alritra.gamesdk.model;

/**
 * Event kinds of the help desk SDK (SDKHelp); none is registered here.
 */
public class HelpEventType {
}
