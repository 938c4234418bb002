/*
 * Creates the world and HUD orthographic cameras, each with a viewport that stretches an 800 by
 * 480 virtual area to the screen; GameManager keeps the instance in its viewports field.
 */
package com.taltavik.engine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public final class CameraSetup
{
	
	public OrthographicCamera worldCamera;
	public OrthographicCamera hudCamera;
	public StretchViewport worldViewport;
	public StretchViewport hudViewport;
	private float zoom;
	private float rotation;
	private Vector2 origin;
	private Batch batch;
	
	/**
	 * Each camera gets its own StretchViewport; only the world camera is then configured from
	 * zoom, origin and rotation.
	 */
	public CameraSetup(Batch batch)
	{
		this.batch=batch;
		zoom = 1;
		rotation = 0;
		origin = Vector2.Zero;
		
		worldCamera = new OrthographicCamera();
		// true flips the y axis so 0 is the top edge and y grows downward, matching the 800 by 480
		// size GameManager uses.
		worldCamera.setToOrtho(true, 800, 480);
		
		hudCamera=new OrthographicCamera();
		hudCamera.setToOrtho(true, 800, 480);
	
		worldViewport = new StretchViewport(800, 480, worldCamera);
		hudViewport=new StretchViewport(800, 480, hudCamera);
		
		// zoom is treated as a magnification, hence the inverse: zoom 2 would give camera zoom 0.5
		// and show a 400 by 240 area.
		worldCamera.zoom = 1 / zoom; //Zoom the Camera
		worldCamera.translate(origin.x, origin.y, 0);
		worldCamera.rotate(worldCamera.direction, rotation);
		// update(false) rebuilds the projection and view matrices but skips the frustum.
		worldCamera.update(false);
		
	}
	
	
}
