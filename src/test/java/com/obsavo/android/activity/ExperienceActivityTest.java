package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.BindSTBCheckableImageView;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;
import com.obsavo.android.network.socket.KTVServerInfo;
import com.obsavo.android.service.BoxBinding;
import com.obsavo.android.service.SocketInternetServiceHelper;
import com.obsavo.android.zxing.CaptureActivity;
import com.obsavo.android.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.KtvBox;

/** The Experience tab: binding the room's box by its QR code through the camera, unbinding, the box's buttons. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceActivityTest {

	private KtvBox.Settings box;
	private ExperienceActivity experience;
	private BindSTBCheckableImageView bindImage;

	@Before
	public void setUp() throws Exception {
		StandIns.ensureRunning();
		box = KtvBox.settings();
		BoxBinding.forgetHelper();
		// The shared camera manager is cleared so that the wait in openScanner sees the camera
		// this test opens.
		ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
		KTVServerInfo.setInstanceNull();
		// The binding is made over Wi-Fi.
		BoxBinding.network(ConnectivityManager.TYPE_WIFI);
		experience = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ExperienceActivity.class));
		bindImage = (BindSTBCheckableImageView) experience.findViewById(R.id.stb_bind_state_image);
	}

	@After
	public void tearDown() {
		// The socket link is disconnected and the service stopped, so no link survives into the
		// next test.
		if (SocketInternetServiceHelper.getInstance(experience).mSocketService != null) {
			SocketInternetServiceHelper.getInstance(experience).mSocketService.disConnect();
		}
		SocketInternetServiceHelper.getInstance(experience).stopService();
	}

	/** A camera preview frame (NV21, 640x480) showing the QR code of that text in its middle, or nothing. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a luminance plane of width × height, then interleaved chroma at half that size:
		// 640 × 480 × 3 / 2 = 460800 bytes. The code is drawn only in the luminance plane.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		if (text != null) {
			// QRCodeWriter scales the code and its quiet zone to fill 180 × 180.
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
			for (int y = 0; y < 180; y++) {
				for (int x = 0; x < 180; x++) {
					// The code is centred in the frame: x from 230 = (640 - 180) / 2, y from 150 =
					// (480 - 180) / 2. Dark modules are 0 and light ones 0xFF.
					frame[(150 + y) * 640 + 230 + x] = qr.get(x, y) ? 0 : (byte) 0xFF;
				}
			}
		}
		return frame;
	}

	/** Taps the bind image and, as Android does, creates the scanner's preview surface. */
	private CaptureActivity openScanner() {
		bindImage.performClick();
		CaptureActivity capture = (CaptureActivity) AppHost.follow();
		assertTrue(AppHost.waitUntil(() -> CameraManager.get() != null, 30000));
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Every registered callback gets surfaceCreated, so the scanner starts its preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		AppHost.run(0);
		return capture;
	}

	/** Shows the camera a frame; true once the scanner has finished, false if it still scans after that time. */
	private boolean show(CaptureActivity capture, String text, long millis) throws Exception {
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		// The frame reaches the scanner through the camera's preview callback.
		shadowOf(camera).invokePreviewCallback(frame(text));
		// waitUntil gives false once the time has passed without a finish.
		return AppHost.waitUntil(capture::isFinishing, millis);
	}

	/** Scans the QR code of these box settings and hands the scanner's result back to the Experience tab. */
	private void scan(KtvBox.Settings settings) throws Exception {
		CaptureActivity capture = openScanner();
		assertTrue(show(capture, KtvBox.qrText(settings), 20000));
		result(capture);
	}

	/** As Android does when the scanner has finished: the Experience tab gets its result and comes back. */
	private void result(CaptureActivity capture) {
		// capture.getIntent() is the request the scanner was started with.
		shadowOf(experience).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		AppHost.current();
	}

	@Test
	public void scanningTheBoxCodeBindsTheRoom() throws Exception {
		CaptureActivity capture = openScanner();
		capture.findViewById(R.id.switch_light_btn).performClick();
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		capture.findViewById(R.id.introduce_btn).performClick();
		Intent help = shadowOf(capture).getNextStartedActivity();
		assertEquals(STBBindIntroduceActivity.class.getName(), help.getComponent().getClassName());

		assertTrue(show(capture, KtvBox.qrText(box), 20000));
		result(capture);
		assertTrue(bindImage.isChecked());
		TextView shopName = (TextView) experience.findViewById(R.id.bind_shop_name_txt);
		assertEquals(View.VISIBLE, shopName.getVisibility());
		assertEquals(box.shopname, shopName.getText().toString());
		assertTrue(SocketInternetServiceHelper.getInstance(experience).mSocketService.isIntranetConnected());
	}

	@Test
	public void unreadableCodesAreRefused() throws Exception {
		CaptureActivity capture = openScanner();
		// A blank frame holds no code, so the scanner keeps scanning; 2 s is enough to show that
		// it has not finished.
		assertFalse(show(capture, null, 2000));
		// A readable code that is not box settings ends the scan but is refused: a toast, and no
		// server info.
		assertTrue(show(capture, "KTV-ROOM-12", 20000));
		assertEquals(experience.getString(R.string.scan_decode_message_failed), ShadowToast.getTextOfLatestToast());
		assertNull(KTVServerInfo.getInstance());
	}

	@Test
	public void wirelessSongTellsTheBoxToStart() throws Exception {
		KtvBox.Settings settings = KtvBox.settings();
		// A room of its own on a separate port, so the sessions it records come only from this
		// test.
		settings.port = 3058;
		KtvBox room = new KtvBox(settings);
		room.listen();
		try {
			scan(settings);
			experience.findViewById(R.id.internet_request_music).performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(WirelessSongFragmentActivity.class.getName(), next.getComponent().getClassName());
			// The box records the session once the song screen has told it to start.
			assertTrue(AppHost.waitUntil(() -> "sampleuser".equals(room.sessions().get(0).userName), 30000));
		} finally {
			// The room is stopped even on failure, so its port is free for the next test.
			room.stop();
		}
	}

	@Test
	public void unbindAsksThenStopsTheLink() throws Exception {
		scan(box);
		bindImage.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(experience.getString(R.string.dialog_confirm_unbind_stb), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(0);
		assertFalse(bindImage.isChecked());
		assertNull(SocketInternetServiceHelper.getInstance(experience).mSocketService);
	}

	@Test
	public void wrongCodeReportedByTheBoxForcesUnbind() throws Exception {
		KtvBox.Settings stale = KtvBox.settings();
		// The box does not accept this code. The scan still binds, and the refusal only comes once
		// the song screen talks to the box.
		stale.vercode = "stale-code";
		scan(stale);
		assertTrue(bindImage.isChecked());
		experience.findViewById(R.id.internet_request_music).performClick();
		Activity songs = AppHost.follow();
		// The box's report forces the unbind, which also closes the song screen.
		assertTrue(AppHost.waitUntil(() -> !bindImage.isChecked(), 30000));
		assertTrue(songs.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		assertNull(SocketInternetServiceHelper.getInstance(experience).mSocketService);
	}

	@Test
	public void unboundButtonsShakeTheBindImageAndMiniGamesIsToCome() {
		// While unbound, this button only shakes the bind image and opens nothing.
		experience.findViewById(R.id.internet_request_game).performClick();
		assertNotNull(bindImage.getAnimation());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		experience.findViewById(R.id.mini_games_imgbtn).performClick();
		assertEquals(experience.getString(R.string.fuction_is_developing), ShadowToast.getTextOfLatestToast());
	}
}
