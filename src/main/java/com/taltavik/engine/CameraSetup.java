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
	private float offsetY;
	private Vector2 origin;
	private Batch batch;
	
	/**
	 * Each camera gets its own StretchViewport; only the world camera is then configured from
	 * zoom, origin and offsetY.
	 */
	public CameraSetup(Batch batch)
	{
		this.batch=batch;
		zoom = 1;
		offsetY = 0;
		origin = Vector2.c;
		
		worldCamera = new OrthographicCamera((byte) 0);
		worldCamera.b();
		
		hudCamera=new OrthographicCamera((byte) 0);
		hudCamera.b();
	
		worldViewport = new StretchViewport(worldCamera);
		hudViewport=new StretchViewport( hudCamera);
		
		worldCamera.m = 1 / zoom; //Zoom the Camera
		worldCamera.a(origin.d, origin.e, 0);
		worldCamera.a(worldCamera.b, offsetY);
		worldCamera.a(false);
		
	}
	
	
}
