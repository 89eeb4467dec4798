/*
 * Static helpers for torch control through the legacy android.hardware.Camera API, plus checks for
 * camera rotation support. A caller opens the camera with openCameraService, or with openCamera,
 * which also switches the torch on at once. It toggles the flash mode with openFlashLight and
 * closeFlashLight, then releases the camera with closeCameraService. isCameraFrontState reads a
 * proc file only when the shared static flag isSupportCameraRotate is true, and FlashLightActivity
 * sets that flag in onCreate.
 */
package com.oppo.flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public class CameraTool {
    @SuppressLint("NewApi")
    public final static String CAMERA_DIRECTION_FILE_PATH = "/proc/m9mo_v4l2";
	
    /**
     * Returns null when isAllow is false or when Camera.open(0) throws a RuntimeException, for
     * example when the camera is in use, so callers must null-check the result.
     */
    public static Camera openCameraService(boolean isAllow) {
        Camera camera = null; 
        Log.w("CameraTool:", "isAllowOpenCamera = " + isAllow);
        if(isAllow){        	
	        try {
	        	camera = Camera.open(0);
	        } catch (RuntimeException e) {
	        	e.printStackTrace();
	        }
	        Log.w("CameraTool:", "camera = "+ camera);
        }
        return camera;
    }
    /**
     * Always returns null, so a caller can write camera = closeCameraService(camera) and drop the
     * released reference in one step.
     */
    public static Camera closeCameraService(Camera camera) {
        if (camera != null) {
            Log.v("CameraTool", "closeCameraService");
            camera.release();
        }
        return null;
    }

    /**
     * Writes parameters only when the mode is not already "torch", which avoids a redundant
     * setParameters call. A RuntimeException on setting the mode is printed and swallowed.
     */
    public static void openFlashLight(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if ((parameters != null) && (!"torch".equals(parameters.getFlashMode())))
                try {
                    parameters.setFlashMode("torch");
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Unlike openFlashLight, a RuntimeException from setParameters here propagates to the caller.
     */
    public static void closeFlashLight(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if ((parameters != null) && (!"off".equals(parameters.getFlashMode())))
            {
                parameters.setFlashMode("off");
                camera.setParameters(parameters);
            }
        }
    }
    
    /**
     * Returns null when the camera or its parameters are null; otherwise returns getFlashMode,
     * which is null on devices without a flash.
     */
    public static String getFalshLightState(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if(parameters != null) {
                return parameters.getFlashMode();
            }
        }
        return null;
    }


	/**
	 * read() returns the first character's code, or -1 for an empty file, and only a code equal to
	 * 2 yields true. The method returns false when rotation is unsupported or the read throws.
	 */
	public static boolean isCameraFrontState(){
			BufferedReader buf = null;
			int direction = -1;		
		    boolean isCameraFront = false;
		    if(isSupportCameraRotate) {		   
				try {
				  FileReader reader = new FileReader(CAMERA_DIRECTION_FILE_PATH);
				  buf = new BufferedReader(reader, 1024);
				  direction = buf.read();			  			
				  buf.close();
				  reader.close();
				  
				  // a value of 2 means the camera faces front
				  if(2 == direction){
					  isCameraFront=true;
					Log.w("CameraTool:", "DirectionState = " + direction +", Front!!!!!");
				  }else{
					Log.w("CameraTool:", "DirectionState = " + direction +", Back!!!!!!");
				  }
				}catch(Exception e) {
				  Log.e("error:","CAMERA_DIRECTION_FILE read error");
				}
			}
			return isCameraFront;
	}	
	
	/**
	 * Defaults to false, so isCameraFrontState returns false until FlashLightActivity.onCreate
	 * sets this flag.
	 */
	public static boolean isSupportCameraRotate = false;
	
	public static boolean checkIsSupportCameraRotate(Context context) {
		return context.getPackageManager().hasSystemFeature("oppo.camera.rotate.support");
	}
	
	public static boolean checkIsSupportCameraAutoRotate(Context context) {
		return context.getPackageManager().hasSystemFeature("oppo.is.rotate.camera.supported");
	}
	
	/**
	 * Camera.open() opens the first back-facing camera and sets torch mode straight away. There is
	 * no exception handling, so an open or parameter failure reaches the caller.
	 */
	public static Camera	openCamera() {
		    				
			Camera	camRef = Camera.open();
	    	Camera.Parameters camPara = camRef.getParameters();
	    
	    	camPara.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	    	camRef.setParameters(camPara);
	    	
	    	return camRef;
	}
}
