/*
 * Abstract Legend subclass that keeps the parent's movement step and leaves pattern swapping to
 * subclasses.
 */
package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

abstract class Map extends Legend {

	Map (float sx, float sy, float tx, float ty) {
		super(sx, sy, tx, ty);
	}

	/** 諸星移動 */
	@Override
	void speed() {
		super.speed();
	}

	/** パターン(表示図像・座標)交換 */
	abstract void pict();

}
