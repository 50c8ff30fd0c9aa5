/*
 * Ties the camera's lifecycle to the screen. The camera is opened on resume and released on pause.
 * The preview starts once both the camera and the surface exist, whichever comes second, with
 * hasSurface tracking the surface. Frames then arrive in onPreviewFrame until one decodes.
 */
package com.selnevo.app88.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;

import java.io.IOException;

/**
 * 扫描二维码：相机预览的每一帧（NV21）交给 zxing 解码，解出来就带着 "result" 以 RESULT_OK 返回。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;

	SurfaceHolder mSurfaceHolder;

	boolean hasSurface = false;

	QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_layout);
		mSurfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		MoFangApplication.getGaTracker().set("&cd", "扫描二维码页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on every resume because onPause releases it. The preview callback is attached
		// before the preview starts so no frame is missed.
		camera = Camera.open();
		// Rotates only the on-screen preview; frames passed to onPreviewFrame stay in the sensor's
		// orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}

	void startPreview() {
		try {
			camera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	void releaseCamera() {
		// The null check turns a second call, from onDestroy after onPause, into a no-op.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The first width*height bytes of an NV21 frame are the luminance plane, which is all this
		// source reads. The crop is the whole frame, and the frame is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Removes the callback so no further frames are decoded while the screen finishes.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		} finally {
			// The reader is reset after every attempt so state from one frame does not carry into
			// the next.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
