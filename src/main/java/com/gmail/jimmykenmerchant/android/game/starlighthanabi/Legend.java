package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

/**
 * Base of every item on the screens: position x, y and speed sx, sy per frame.
 */
abstract class Legend {
	float x, y;
	float sx, sy;

	Legend (float x, float y, float sx, float sy) {
		this.x = x;
		this.y = y;
		this.sx = sx;
		this.sy = sy;
	}

	/** 一コマ分移動 */
	void speed() {
		x += sx;
		y += sy;
	}

}
