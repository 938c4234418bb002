/*
 * Abstract base for game objects, holding shared position, velocity, hit-box and animation state;
 * subclasses supply per-tick update, drawing, collision tests and the animation-end callback.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Actor
{
	public Point position;
	public Point velocity;
	public int shrinkY;
	public int id;
	public int shrinkX;
	public Rect hitBox;
	public float rotation = 0;
	public float scaleY = 1; 
	public AnimationController animation;
	
	public abstract void update();
	public abstract void paint(PolygonSpriteBatch spriteBatch);
	public abstract boolean collidesWith(Actor other);
	public abstract void onAnimationEnd(int animationId);
	
}
