package com.oppo.flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public class CameraTool {
    @SuppressLint("NewApi")
    public final static String CAMERA_DIRECTION_FILE_PATH = "/proc/m9mo_v4l2";
	
    public static Camera openCameraService(boolean isAllow) {
        Camera localCamera = null; 
        Log.w("CameraTool:", "isAllowOpenCamera = " + isAllow);
        if(isAllow){        	
	        try {
	        	localCamera = Camera.open(0);
	        } catch (RuntimeException localRuntimeException) {
	        	localRuntimeException.printStackTrace();
	        }
	        Log.w("CameraTool:", "camera = "+ localCamera);
        }
        return localCamera;
    }
    public static Camera closeCameraService(Camera localCamera) {
        if (localCamera != null) {
            Log.v("CameraTool", "closeCameraService");
            localCamera.release();
        }
        return null;
    }

    public static void openFlashLight(Camera localCamera) {
        if (localCamera != null) {
            Camera.Parameters localParameters = localCamera.getParameters();
            if ((localParameters != null) && (!"torch".equals(localParameters.getFlashMode())))
                try {
                    localParameters.setFlashMode("torch");
                    localCamera.setParameters(localParameters);
                } catch (RuntimeException localRuntimeException) {
                    localRuntimeException.printStackTrace();
                }
        }
    }

    public static void closeFlashLight(Camera localCamera) {
        if (localCamera != null) {
            Camera.Parameters localParameters = localCamera.getParameters();
            if ((localParameters != null) && (!"off".equals(localParameters.getFlashMode())))
            {
                localParameters.setFlashMode("off");
                localCamera.setParameters(localParameters);
            }
        }
    }
    
    public static String getFalshLightState(Camera localCamera) {
        if (localCamera != null) {
            Camera.Parameters localParameters = localCamera.getParameters();
            if(localParameters != null) {
                return localParameters.getFlashMode();
            }
        }
        return null;
    }


	public static boolean isCameraFrontState(){
			BufferedReader buf = null;
			int direction = -1;		
		    boolean isCameraFront = false;
		    if(isSupportCameraRotate) {		   
				try {
				  FileReader reader_v = new FileReader(CAMERA_DIRECTION_FILE_PATH);
				  buf = new BufferedReader(reader_v, 1024);
				  direction = buf.read();			  			
				  buf.close();
				  reader_v.close();
				  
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
	
	public static boolean isSupportCameraRotate = false;
	
	public static boolean checkIsSupportCameraRotate(Context context) {
		final PackageManager localPackageManager = context.getPackageManager();
		return localPackageManager.hasSystemFeature("oppo.camera.rotate.support");
	}
	
	public static boolean checkIsSupportCameraAutoRotate(Context context) {
		final PackageManager localPackageManager = context.getPackageManager();
		return localPackageManager.hasSystemFeature("oppo.is.rotate.camera.supported");
	}
	
	public static Camera	openCamera() {
		    				
			Camera	camRef = Camera.open();
	    	Camera.Parameters camPara = camRef.getParameters();
	    
	    	camPara.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	    	camRef.setParameters(camPara);
	    	
	    	return camRef;
	}
}
