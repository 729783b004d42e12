package com.obsavo.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.RoundedImageView;
import com.obsavo.android.common.structure.GameTipOffPlayerInfo;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.fragment.GameWesternOdysseyPrepareFragment;
import com.obsavo.android.fragment.GameWesternOdysseyPunishmentFragment;
import com.obsavo.android.fragment.GameWesternOdysseyStartFragment;
import com.obsavo.android.fragment.GameWesternOdysseyWinnerFragment;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;
import com.obsavo.android.network.socket.InfoDataRequest;
import com.obsavo.android.network.socket.Packet;
import com.obsavo.android.network.socket.PacketHeadDefaultParam;
import com.obsavo.android.service.BoxBinding;
import com.obsavo.android.service.SocketInternetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import standin.KtvBox;

/** The party games with the box, bound to the box stand-in through the app's socket service. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	/**
	 * Each test binds the app's socket service to the box afresh and unbinds it after.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private SocketInternetService service;
	private KtvBox.Settings box;

	@Before
	public void bindToTheBox() throws Exception {
		StandIns.ensureRunning();
		box = KtvBox.settings();
		// Forgotten first so that each binding starts without state left from an earlier test.
		BoxBinding.forgetHelper();
		BoxBinding.network(ConnectivityManager.TYPE_WIFI);
		service = BoxBinding.bindService();
		BoxBinding.connect(service, box.ip, box.port, box.vercode, box.outer_net_identify);
		// Nothing below can reach the box until the intranet link is up. Up to 30 s are allowed.
		assertTrue(AppHost.waitUntil(service::isIntranetConnected, 30000));
	}

	@After
	public void unbind() throws Exception {
		// Lifts the mutes that some tests set, for tip-off (342) and western odyssey (4), so the
		// next test finds the box answering. Unmuting a type that was not muted is harmless to the
		// sequence.
		control("unmute=342");
		control("unmute=4");
		while (AppHost.current() != null) {
			AppHost.current().finish();
		}
		// Unbound only after every screen is finished.
		BoxBinding.unbind(service);
	}

	/** The box stand-in's switches for tests (BoxGames): mute=<type>, unmute=<type>, quit=<type>. */
	private static void control(String query) throws IOException {
		// The port comes from the system property standin.http.port, or 80. Opening the stream
		// sends the request; the body is not read.
		new URL("http://localhost:" + Integer.getInteger("standin.http.port", 80) + "/standin/games?" + query).openStream().close();
	}

	private static boolean shown(Activity activity, int id) {
		// The view can be absent while a fragment or step is not yet shown, so null counts as not
		// shown.
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppHost.run(0);
	}

	private static String avatar() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 140 × 140 JPEG at quality 90. The 140 matches the crop size asserted in
		// pickPicture.
		Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Base64.DEFAULT adds line breaks. It is decoded with the same flag throughout.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	private <T extends Activity> T startGame(Class<T> game) {
		return AppHost.start(new Intent(app, game).putExtra("str_avatar", avatar()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Fragment shownFragment(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container_fram);
	}

	private static boolean tipOffPlayersShown(Activity game) {
		GridView grid = (GridView) game.findViewById(R.id.player_grid);
		// Three players: this phone and two from the box.
		return shown(game, R.id.player_grid) && grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
	}

	/** The media store's part in handing a camera a file to write: the file's own address. */
	public static class MediaStand extends EmptyProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// The path the app asks about comes back as a file URI under EXTRA_STREAM. That gives
			// the camera a real file to write to.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
	}

	/** Writes the picture where the other app (camera, crop) is told to. */
	private static void writeOutput(Intent request, byte[] photo) throws IOException {
		File file = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The target folder may not exist yet, so it is made before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), photo);
	}

	/** Taps the player's picture, picks camera (0) or album (1), and answers the camera or gallery and the crop. */
	private byte[] pickPicture(Activity activity, View avatar, int source) throws IOException {
		// Set before the tap, so the app can place the camera's file. Setting it later would be
		// too late for that tap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		avatar.performClick();
		ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.fill_list);
		// Position 0 is the camera and 1 the album, as in the list the popup shows.
		choices.performItemClick(choices.getChildAt(source), source, 0);
		AppHost.run(0);
		// The same bytes as the avatar JPEG, so callers can compare them with what the box sends
		// back.
		byte[] photo = Base64.decode(avatar(), Base64.DEFAULT);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		if (source == 0) {
			writeOutput(pick, photo);
			// The camera's answer is RESULT_CANCELED with no data. The app still goes on to the
			// crop, taking the file written at EXTRA_OUTPUT.
			shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		} else {
			File picture = new File(app.getCacheDir(), "album.jpg");
			Files.write(picture.toPath(), photo);
			// The album answers with the picked file's URI as the result's data.
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is asked for 140 px wide, the size of the avatar.
		assertEquals(140, crop.getIntExtra("outputX", 0));
		writeOutput(crop, photo);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		return photo;
	}

	@Test
	public void menuJoinsEachGameWithTheAvatarTheBoxGives() {
		Activity menu = AppHost.start(new Intent(app, OnlineGameMenuActivity.class));
		int[] entries = { R.id.game_tip_off_entry_img, R.id.game_western_odyssey_entry_img };
		Class<?>[] games = { GameTipOffActivity.class, GameWesternOdysseyFragmentActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(menu, entries[i]);
			// The game is started only once the box has answered the join. peek leaves the intent
			// in the queue for the next line.
			assertTrue(AppHost.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
			Intent game = shadowOf(app).getNextStartedActivity();
			assertEquals(games[i].getName(), game.getComponent().getClassName());
			// The avatar reaching the game must decode to at least one byte.
			assertTrue(Base64.decode(game.getStringExtra("str_avatar"), Base64.DEFAULT).length > 0);
		}
	}

	@Test
	public void joinFailsWhenTheBoxDoesNotAnswerInEightSeconds() throws Exception {
		// With tip-off (342) muted, the join goes unanswered.
		control("mute=342");
		Activity menu = AppHost.start(new Intent(app, OnlineGameMenuActivity.class));
		long asked = System.currentTimeMillis();
		click(menu, R.id.game_tip_off_entry_img);
		assertTrue(AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null, 30000));
		// Real time, not the test clock: the failure must take at least 8000 ms.
		assertTrue(System.currentTimeMillis() - asked >= 8000);
		assertEquals(app.getString(R.string.prompt_join_tip_off_failed), ShadowToast.getTextOfLatestToast());
		// A failed join starts no game.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tipOffGoesFromReadyThroughTheVoteToTheResultAndAgain() throws Exception {
		Activity game = startGame(GameTipOffActivity.class);
		// The album path; the returned bytes must come back in this phone's player entry.
		byte[] photo = pickPicture(game, game.findViewById(R.id.player_avatar_img), 1);
		((TextView) game.findViewById(R.id.player_name_edittxt)).setText("阿伟");
		click(game, R.id.ready_btn);
		assertTrue(AppHost.waitUntil(() -> shown(game, R.id.tips_wait_txt), 30000));
		assertEquals("阿伟", text(game, R.id.name_txt));

		// the box counts down, then sends each player: this phone, then two of its own
		assertTrue(AppHost.waitUntil(() -> tipOffPlayersShown(game), 30000));
		GridView grid = (GridView) game.findViewById(R.id.player_grid);
		GameTipOffPlayerInfo me = (GameTipOffPlayerInfo) grid.getAdapter().getItem(0);
		assertEquals(String.valueOf(PacketHeadDefaultParam.defaultRetStatus), me.device_id);
		assertArrayEquals(photo, Base64.decode(me.avatar_str, Base64.DEFAULT));

		// this phone votes for the box's first player; the box's players voted for this phone
		grid.performItemClick(null, 1, 0);
		assertTrue(AppHost.waitUntil(() -> shown(game, R.id.result_step_lin), 30000));
		// This phone had the most votes, so it is the one punished.
		assertEquals(app.getString(R.string.win_greeting_to_oneself_punish_player), text(game, R.id.win_greeting_txt));
		assertTrue(text(game, R.id.punishment_txt).matches("惩罚：.+"));
		assertEquals(1, ((GridView) game.findViewById(R.id.punish_player_grid)).getAdapter().getCount());

		click(game, R.id.again_ready_btn);
		assertTrue(AppHost.waitUntil(() -> tipOffPlayersShown(game), 30000));

		click(game, R.id.help_btn);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		click(game, R.id.help_btn);
		assertTrue(!shadowOf(app).getLatestPopupWindow().isShowing());
		click(game, R.id.quit_btn);
		// The neutral button confirms the quit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.run(0);
		assertTrue(game.isFinishing());
	}

	@Test
	public void tipOffRefusesAReadyWhileAGameRunsAndAVoteForOneself() throws Exception {
		// another phone of the room, through the app's own TCP client, gets ready and starts a game
		InfoDataRequest other = new InfoDataRequest(box.ip, box.port);
		RequestMessageInfo ready = new RequestMessageInfo();
		ready.setmType(342);
		ready.setFunction("2");
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("name", "别人");
		ready.setContentMap(content);
		assertTrue(other.sendInfo(ready.getJsonString(), false));
		String received;
		// Reads packets until one contains the quoted 14. The loop has no time limit of its own.
		do {
			received = ((Packet) other.receiveOnePacket()).getPacketContentDataString();
		} while (!received.contains("\"14\""));

		Activity game = startGame(GameTipOffActivity.class);
		((TextView) game.findViewById(R.id.player_name_edittxt)).setText("阿伟");
		click(game, R.id.ready_btn);
		// The box refuses this ready while the other phone's game runs. The ready button stays, so
		// it can be tapped again.
		assertTrue(AppHost.waitUntil(() -> app.getString(R.string.prompt_game_is_start).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertTrue(shown(game, R.id.ready_btn));

		// once the other phone has left, its game is over
		other.disConnect();
		click(game, R.id.ready_btn);
		assertTrue(AppHost.waitUntil(() -> tipOffPlayersShown(game), 30000));
		GridView grid = (GridView) game.findViewById(R.id.player_grid);
		// Position 0 is this phone: a vote for oneself.
		grid.performItemClick(null, 0, 0);
		// The wait text shows at once, before the box answers.
		assertEquals(app.getString(R.string.tips_wait_tip_off_game_result), text(game, R.id.player_select_tipx_txt));
		assertTrue(AppHost.waitUntil(() -> app.getString(R.string.game_tip_off_vote_faied).equals(ShadowToast.getTextOfLatestToast()), 30000));
		assertEquals(app.getString(R.string.tips_game_tip_off_select_person), text(game, R.id.player_select_tipx_txt));
		// After the refused vote, the text is back to choosing and the grid takes taps again.
		assertTrue(grid.isEnabled());
	}

	@Test
	public void westernOdysseyRoundsEndInThePunishmentOrTheWinnersShake() throws Exception {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before the game starts, so the screen finds an accelerometer when it registers for
		// shakes.
		shadowOf(sensors).addSensor(accelerometer);
		FragmentActivity game = startGame(GameWesternOdysseyFragmentActivity.class);
		pickPicture(game, game.findViewById(R.id.player_avatar_img), 0);
		((TextView) game.findViewById(R.id.player_name_edittxt)).setText("悟空");
		click(game, R.id.ready_btn);

		// all are ready: the round begins, and the box's first player sends a Tang monk
		assertTrue(AppHost.waitUntil(() -> shownFragment(game) instanceof GameWesternOdysseyStartFragment, 30000));
		assertTrue(AppHost.waitUntil(() -> shown(game, R.id.add_tangseng_text), 30000));
		assertTrue(text(game, R.id.add_tangseng_text).startsWith("小明"));
		// no demon hit: this phone has the lowest score and is punished
		AppHost.run(4000 + 21000);
		assertTrue(AppHost.waitUntil(() -> shownFragment(game) instanceof GameWesternOdysseyPunishmentFragment, 30000));
		assertEquals("悟空", text(game, R.id.punish_player_name_txt));
		assertTrue(text(game, R.id.punish_content_txt).matches("惩罚：.+"));

		// done and ready again: the next round
		click(game, R.id.punish_complete_and_ready_btn);
		assertTrue(AppHost.waitUntil(() -> shownFragment(game) instanceof GameWesternOdysseyPrepareFragment, 30000));
		assertTrue(AppHost.waitUntil(() -> shownFragment(game) instanceof GameWesternOdysseyStartFragment, 30000));
		// five demons hit, and the demons earned every twenty pictures spent
		AppHost.run(4000);
		int hits = 0;
		int demonsSpent = 0;
		// 20 s in 100 ms steps. Only cells with a click listener that are not a Tang monk count as
		// demons, and at most five are hit.
		for (int ms = 0; ms < 20000; ms += 100) {
			AppHost.run(100);
			for (int id : new int[] { R.id.imageview1, R.id.imageview2, R.id.imageview3, R.id.imageview4, R.id.imageview5,
					R.id.imageview6, R.id.imageview7, R.id.imageview8, R.id.imageview9 }) {
				RoundedImageView cell = (RoundedImageView) game.findViewById(id);
				if (hits < 5 && cell.hasOnClickListeners() && !cell.isTang()) {
					cell.performClick();
					hits++;
				}
			}
			// One demon is spent each step it shows.
			if (shown(game, R.id.demon_lin)) {
				int demons = Integer.parseInt(text(game, R.id.demon_count_txt));
				click(game, R.id.demon_lin);
				demonsSpent++;
				// After each spend, the count drops by one, and the view hides once the last is
				// gone.
				assertTrue(demons == 1 ? !shown(game, R.id.demon_lin) : text(game, R.id.demon_count_txt).equals(String.valueOf(demons - 1)));
			}
		}
		// Five hits give a score of 5.
		assertEquals(app.getString(R.string.game_werstern_odyssey_score_format2, 5), text(game, R.id.score_text));
		assertTrue(demonsSpent > 0);

		// the highest score wins: the winner's shake picks the punishment of the lowest
		AppHost.run(1000);
		assertTrue(AppHost.waitUntil(() -> shownFragment(game) instanceof GameWesternOdysseyWinnerFragment, 30000));
		// A reading of 17 on y with gravity on z is the winner's shake.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 17f, 9.8f }).setTimestamp(1).build());
		assertTrue(AppHost.waitUntil(() -> shownFragment(game) instanceof GameWesternOdysseyPunishmentFragment, 30000));
		// 小明 had the lowest score, so the shake punishes him.
		assertEquals("小明", text(game, R.id.punish_player_name_txt));

		// the box quits the game
		control("quit=4");
		// The box's quit for type 4 finishes the screen.
		assertTrue(AppHost.waitUntil(game::isFinishing, 30000));
	}

	/** The screen's clock (System.currentTimeMillis) runs on Robolectric's clock: the activity's package is instrumented. */
	@Test
	@Config(instrumentedPackages = "com.obsavo.android.activity")
	public void westernOdysseyQuitsWhenHeartbeatsGoUnansweredForOverThirtySeconds() throws Exception {
		Activity game = startGame(GameWesternOdysseyFragmentActivity.class);
		for (int i = 0; i < 4; i++) {
			// Each 10 s the box must answer a heartbeat, which shows as a new
			// mLastHeartBeatReceivedTime, four times in a row.
			final long before = ReflectionHelpers.getField(game, "mLastHeartBeatReceivedTime");
			AppHost.run(10000);
			assertTrue(AppHost.waitUntil(() -> (long) ReflectionHelpers.getField(game, "mLastHeartBeatReceivedTime") != before, 30000));
		}
		assertTrue(!game.isFinishing());
		control("mute=4");
		// Thirty silent seconds are not yet enough to quit.
		AppHost.run(30000);
		assertTrue(!game.isFinishing());
		// Forty silent seconds are.
		AppHost.run(10000);
		assertTrue(game.isFinishing());
	}
}
