package com.obsavo.android.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obsavo.android.R;
import com.obsavo.android.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 解码线程上的 Handler：用 zxing 识别一帧预览中取景框内的二维码，把结果发回 {@link CaptureActivityHandler}
 */
final class DecodeHandler extends Handler {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(looper);
		this.resultHandler = resultHandler;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// 未指定格式时只识别二维码
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		// The crop is the framing rect, so only codes inside the viewfinder are found.
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		try {
			result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有二维码
		} finally {
			// Reset after every frame, found or not, so no state carries into the next one.
			multiFormatReader.reset();
		}
		if (result != null) {
			Message message = Message.obtain(resultHandler, R.id.decode_succeeded, result);
			Bundle bundle = new Bundle();
			// A thumbnail of the cropped area goes with the result under BARCODE_BITMAP.
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			// A failure makes the result handler ask for another frame.
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
