package com.alritra.gamesdk.config;

/**
 * The platform the game is published on, as AlriTra.getPf() tells it to the game.
 */
public class Platform {
	private static final Platform sIns = new Platform();

	private Platform() {
	}

	public static Platform getIns() {
		return sIns;
	}

	/** Games of the SheDiao platform log in with its user and game ids; this build is not one. */
	public boolean isSheDiao() {
		return false;
	}
}
