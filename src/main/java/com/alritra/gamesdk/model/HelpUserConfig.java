package com.alritra.gamesdk.model;

/**
 * Argument of the help desk SDK (SDKHelp); none is registered here.
 */
public class HelpUserConfig {
}
