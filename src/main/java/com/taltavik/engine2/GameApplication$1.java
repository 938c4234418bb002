package com.taltavik.engine2;

import com.taltavik.engine.GameManager;

final class GameApplication$1 extends Thread {
	final GameApplication owner;

	GameApplication$1(GameApplication app) {
		super();
		owner = app;
	}

	@Override
	public final void run() {
		// Calls GameManager.update back to back with no pause until owner.loading turns false;
		// meanwhile b() skips that update.
		while (owner.loading) {
			GameManager.update();
		}
	}
}
