package com.obsavo.android.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obsavo.android.R;
import com.obsavo.android.zxing.CaptureActivity;
import com.obsavo.android.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * 扫描界面的消息处理：开始预览，把预览帧交给解码线程，解码成功后回调 {@link CaptureActivity#handleDecode}，
 * 失败则再取一帧
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
		// Starting in SUCCESS lets restartPreviewAndDecode pass its check and ask for the first
		// frame.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// 预览中才继续对焦
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			// Leaves PREVIEW, so neither a further frame nor a further focus is asked for after a
			// success.
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP));
			break;
		case R.id.decode_failed:
			// 没有识别出二维码，再取一帧
			state = State.PREVIEW;
			// Each failed frame asks for one new frame, so decoding loops until a success or
			// quitSynchronously.
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			break;
		default:
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		// The preview stops before the decode thread quits, so no new frame is queued to it.
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most half a second; any result posted in the meantime is removed below.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
