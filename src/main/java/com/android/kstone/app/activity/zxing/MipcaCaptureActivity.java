/*
 * Scans a QR code from the camera preview and returns its text to the caller. onResume asks for
 * camera permission and opens the camera. The preview starts once both the camera and the surface
 * exist, whichever comes second. One preview frame at a time is decoded with zxing on the thread
 * pool. A hit sets RESULT_OK with extra "result" and finishes; a miss asks for the next frame.
 * Permission denial, a camera that will not open and a preview failure all show 无法打开相机 and close
 * the screen. onPause stops and releases the camera, and onResume opens it again.
 */
package com.android.kstone.app.activity.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.android.kstone.app.R;
import com.android.kstone.app.activity.base.ThreadBaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * @Description:扫描二维码。相机预览帧逐帧用zxing解码，解出后以extra "result"返回。
 */
public class MipcaCaptureActivity extends ThreadBaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Lets onRequestPermissionsResult pick out this screen's permission request.
	 */
	private static final int REQUEST_CAMERA = 1;

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	/**
	 * Makes sure the permission dialog is shown only once per instance. The answer is then handled
	 * in onRequestPermissionsResult.
	 */
	private boolean permissionAsked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);
		initCustomTrainActionBar("扫一扫");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The dialog pauses this activity; onResume runs again once it is answered.
			if (!permissionAsked) {
				permissionAsked = true;
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			}
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("MipcaCaptureActivity", "open camera", e);
			camera = null;
		}
		if (camera == null) {
			cameraFailed();
			return;
		}
		// Rotates the on-screen preview 90 degrees; the frames handed to the decoder keep the
		// camera's own orientation.
		camera.setDisplayOrientation(90);
		// Cached so onPreviewFrame knows the frame size.
		previewSize = camera.getParameters().getPreviewSize();
		// Only the next frame is delivered. Later frames are asked for one by one after each
		// failed decode.
		camera.setOneShotPreviewCallback(this);
		// If the surface is not ready yet, surfaceCreated starts the preview later.
		if (surfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			cameraFailed();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release, and camera is set to null so a decode still
			// running cannot re-arm a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void cameraFailed() {
		Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		finish();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("MipcaCaptureActivity", "start preview", e);
			cameraFailed();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Covers the case where the camera opened before the surface was ready.
		surfaceHolder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With no holder, the next onResume opens the camera but waits for surfaceCreated before
		// starting the preview.
		surfaceHolder = null;
	}

	/**
	 * One frame at a time: it is decoded off the UI thread, and the next frame is asked for only
	 * when this one held no code.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is read on the calling thread, before the work moves to the pool.
		final int width = previewSize.width;
		final int height = previewSize.height;
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							// The decoded text goes back to the caller under the extra "result".
							setResult(RESULT_OK, new Intent().putExtra("result", text));
							finish();
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(MipcaCaptureActivity.this);
						}
					}
				});
			}
		});
	}

	/**
	 * The luminance (Y) plane comes first in an NV21 preview frame, which is all zxing needs.
	 */
	private static String decode(byte[] data, int width, int height) {
		// The crop covers the whole frame, from 0,0 to width×height, and is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// A frame with no readable code gives null, which leads to asking for the next frame.
			return null;
		}
	}

}
