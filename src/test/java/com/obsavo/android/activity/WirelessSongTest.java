package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsavo.android.R;
import com.obsavo.android.adapter.HaveSongInfoListAdapter;
import com.obsavo.android.adapter.SongInfoListAdapter;
import com.obsavo.android.common.custom.view.PullToRefreshListView;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.structure.SingerInfo;
import com.obsavo.android.common.structure.SongInfo;
import com.obsavo.android.db.SongHaveOrderAndSingDB;
import com.obsavo.android.db.SongHaveService;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;
import com.obsavo.android.network.socket.CommonRequestUtil;
import com.obsavo.android.network.socket.KTVServerInfo;
import com.obsavo.android.service.BoxBinding;
import com.obsavo.android.service.SocketInternetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.KtvBox;

/**
 * Ordering songs from the phone: the catalogue of the box stand-in over HTTP (songlist.example:2222 while
 * no link is up, the address of the 90003 reply once it is), and the box's queue over the TCP link that the socket
 * service opens on Wi-Fi, as the Experience tab binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class WirelessSongTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private KtvBox.Settings box;
	private SocketInternetService service;
	private WirelessSongFragmentActivity song;

	@Before
	public void setUp() throws Exception {
		StandIns.ensureRunning();
		box = KtvBox.settings();
		// Clears the shared helper, the database singleton and the server info. Each test then
		// starts unbound, with an empty local queue, pointed at the box.
		BoxBinding.forgetHelper();
		SongHaveOrderAndSingDB.setInstanceNull();
		KTVServerInfo.createInstance(box.ip, box.port, box.vercode);
	}

	@After
	public void tearDown() {
		// Only tests that bound the service unbind it.
		if (service != null) {
			BoxBinding.unbind(service);
		}
	}

	private void bind() {
		bind(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Binds the socket service to the box and says `start`, as the Experience tab does: on Wi-Fi over TCP, which
	 * also learns the catalogue's address, on mobile data through the relay.
	 */
	private void bind(int network) {
		BoxBinding.network(network);
		service = BoxBinding.bindService();
		BoxBinding.connect(service, box.ip, box.port, box.vercode, box.outer_net_identify);
		if (network == ConnectivityManager.TYPE_WIFI) {
			// On Wi-Fi the link is up once the intranet address is known. Over the relay it is up
			// once from_uid is set. Only then is the box confirmed.
			await(() -> KTVServerInfo.getInstance().getIntranet_server().length() > 0);
		} else {
			await(() -> KTVServerInfo.getInstance().getFrom_uid() != null);
		}
		CommonRequestUtil.confirmConnectedKTVSTB(app);
	}

	private static void await(BooleanSupplier condition) {
		assertTrue(AppHost.waitUntil(condition, 30000));
	}

	private WirelessSongFragmentActivity open() {
		song = AppHost.start(new Intent(app, WirelessSongFragmentActivity.class));
		return song;
	}

	private static void click(View view) {
		view.performClick();
		// Runs posted tasks so that the click's effects can be seen by the next line.
		AppHost.run(0);
	}

	/** A row's view, as its adapter makes it, with the adapter's own listeners. */
	private static View row(Adapter adapter, int position) {
		// With no convertView a new row is made on every call. State such as a checkbox is
		// therefore read from a row made again after the change, which shows the adapter's model,
		// not an earlier view.
		return adapter.getView(position, null, null);
	}

	private void menu(int cell) {
		AbsListView grid = (AbsListView) song.findViewById(R.id.wireless_song_menu_gridview);
		click(row(grid.getAdapter(), cell).findViewById(R.id.menu_img_btn));
	}

	private View screen() {
		return song.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	/** Taps row n of a category list (singer areas, languages, rankings). */
	private void category(int listId, int n) {
		AbsListView list = (AbsListView) screen().findViewById(listId);
		click(row(list.getAdapter(), n).findViewById(R.id.song_classify_rel));
	}

	private static ListAdapter wrapped(AbsListView list) {
		ListAdapter adapter = list.getAdapter();
		// Pull-to-refresh lists wrap their adapter with header and footer views. Unwrapping gives
		// the songs' own adapter, where row 0 is the first item.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The songs of the song list in a screen, once loaded. */
	private static SongInfoListAdapter songs(View screen) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.song_list);
		// The adapter may be swapped in when the first page loads, so its type is awaited along
		// with at least one song.
		await(() -> wrapped(list) instanceof SongInfoListAdapter && ((SongInfoListAdapter) wrapped(list)).mSongInfoList.size() > 0);
		return (SongInfoListAdapter) wrapped(list);
	}

	private static List<String> names(List<SongInfo> songs) {
		List<String> names = new ArrayList<String>();
		for (SongInfo info : songs) {
			names.add(info.song_name);
		}
		return names;
	}

	private static List<String> serials(List<SongInfo> songs) {
		List<String> serials = new ArrayList<String>();
		for (SongInfo info : songs) {
			serials.add(info.serial_id);
		}
		return serials;
	}

	private List<String> queue() {
		return serials(new SongHaveService(app).getAllHaveOrderSongList());
	}

	private List<String> sung() {
		return serials(new SongHaveService(app).getAllHaveSingSongList());
	}

	/** Sends a `song` or `play` command through the service, as the screens do. */
	private void send(String function, String action, String serialid) {
		RequestMessageInfo info = new RequestMessageInfo();
		info.setFunction(function);
		HashMap<String, Object> content = new HashMap<String, Object>();
		content.put("function", action);
		if (serialid != null) {
			content.put("serialid", serialid);
		}
		info.setContentMap(content);
		service.sendRequestMessageInfo(info.getJsonString());
	}

	private JsonObject player() throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + box.catalog_port + "/standin/songs").openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** The song control bar's checkboxes and buttons answer within 800 ms a message. */
	private void awaitPlayer(String key, String value) {
		await(() -> {
			try {
				// A failed request or a missing key counts as not yet and is polled again.
				return player().get(key).getAsString().equals(value);
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void newestSongs() {
		open();
		menu(0);
		assertEquals(Arrays.asList("出发", "首尔之夜", "River Road"), names(songs(screen()).mSongInfoList).subList(0, 3));
		assertEquals("最新歌曲", ((TextView) screen().findViewById(R.id.title_bar_title_txt)).getText().toString());
		// The newest list hides the place column that rankings show.
		assertEquals(View.GONE, row(songs(screen()), 0).findViewById(R.id.position_lin).getVisibility());
	}

	/** The singer lists' requests that the app has sent: it logs each one. */
	private static long singerRequests() {
		// Counting log lines before and after a tap gives how many singer requests the tap sent.
		return ShadowLog.getLogsForTag("WirelessSingerInfoListFragment").stream()
				.filter(log -> log.msg.startsWith("mParamSearchSingerName:")).count();
	}

	@Test
	public void singersByAreaHotListLetterAndTheirSongsWithAvatar() {
		open();
		menu(1);
		category(R.id.song_classify_list, 1);
		PullToRefreshListView singers = (PullToRefreshListView) screen().findViewById(R.id.singer_list);
		await(() -> wrapped(singers) != null && wrapped(singers).getCount() == 2);
		assertEquals("热门", ((TextView) screen().findViewById(R.id.head_txt)).getText().toString());

		// a letter chosen while the hot list is shown: the screen is drawn again before the letter's singers come
		long asked = singerRequests();
		click(screen().findViewById(R.id.title_bar_letter_filter));
		AbsListView letters = (AbsListView) popup().findViewById(R.id.letter_gridview);
		// Cell 25 of the letter grid is the 26th cell, and the header then reads "Z".
		click(row(letters.getAdapter(), 25).findViewById(R.id.letter_imgbtn));
		AppHost.run(100);
		await(() -> wrapped(singers).getCount() != 2);
		assertEquals(1, wrapped(singers).getCount());
		// Exactly one request: redrawing the screen must not ask for the letter's singers a second
		// time.
		assertEquals(1, singerRequests() - asked);
		assertEquals("Z", ((TextView) screen().findViewById(R.id.head_txt)).getText().toString());
		SingerInfo singer = (SingerInfo) wrapped(singers).getItem(0);
		assertEquals("周雪", singer.singer_name);

		// Position 1 on the outer list is the first singer, because position 0 is the list's
		// header.
		singers.performItemClick(null, 1, 0);
		AppHost.run(0);
		SongInfoListAdapter songs = songs(screen());
		assertEquals(Arrays.asList("樱花", "首尔之夜", "小兔子"), names(songs.mSongInfoList));
		await(() -> {
			// The avatar loads asynchronously. Row 0 of the song list is the singer header, and
			// its background turns into a bitmap once loaded.
			View header = row(wrapped((PullToRefreshListView) screen().findViewById(R.id.song_list)), 0);
			return header.findViewById(R.id.singer_avatar_rel).getBackground() instanceof BitmapDrawable;
		});
		View header = row(wrapped((PullToRefreshListView) screen().findViewById(R.id.song_list)), 0);
		assertEquals("周雪", ((TextView) header.findViewById(R.id.avatar_singer_name_txt)).getText().toString());
		// The count in the header matches the three songs listed above.
		assertEquals("共3首", ((TextView) header.findViewById(R.id.avatar_singer_song_num_txt)).getText().toString());
	}

	@Test
	public void songsByLanguage() {
		open();
		menu(2);
		category(R.id.song_classify_list, 4);
		assertEquals(Arrays.asList("城市之光", "夜色", "月下"), names(songs(screen()).mSongInfoList));
	}

	@Test
	public void songsByCategory() {
		open();
		menu(3);
		click(screen().findViewById(R.id.song_classify_birthday_imgbtn));
		assertEquals(Arrays.asList("生日快乐", "Happy Birthday Song"), names(songs(screen()).mSongInfoList));
	}

	@Test
	public void rankingsShowTheirPlaces() {
		open();
		menu(4);
		category(R.id.song_rank_list, 0);
		SongInfoListAdapter songs = songs(screen());
		assertEquals("朋友的路", songs.mSongInfoList.get(0).song_name);
		assertEquals(View.VISIBLE, row(songs, 0).findViewById(R.id.position_lin).getVisibility());
		// Places are 1-based: row 3 shows "4".
		assertEquals("4", ((TextView) row(songs, 3).findViewById(R.id.position_txt)).getText().toString());
	}

	@Test
	public void songListStripMoreAndAList() {
		open();
		menu(4);
		AbsListView strip = (AbsListView) screen().findViewById(R.id.rank_fm_gridview);
		// The strip shows 8 lists. "More" opens a grid of all 10, where position 2 has no header
		// before it.
		await(() -> strip.getAdapter() != null && strip.getAdapter().getCount() == 8);
		click(screen().findViewById(R.id.fm_more_txt));
		AbsListView all = (AbsListView) screen().findViewById(R.id.fm_gridview);
		assertEquals(10, all.getAdapter().getCount());
		assertEquals("生日派对", ((TextView) row(all.getAdapter(), 2).findViewById(R.id.fm_song_title_txt)).getText().toString());
		all.performItemClick(null, 2, 0);
		AppHost.run(0);
		assertEquals(Arrays.asList("生日快乐", "Happy Birthday Song", "跳舞吧"), names(songs(screen()).mSongInfoList));
	}

	private WirelessSongSearchFragmentActivity search(String keyword) {
		open();
		click(song.findViewById(R.id.title_bar_search_btn));
		WirelessSongSearchFragmentActivity search = (WirelessSongSearchFragmentActivity) AppHost.follow();
		((EditText) search.findViewById(R.id.search_edittxt)).setText(keyword);
		click(search.findViewById(R.id.search_btn));
		return search;
	}

	@Test
	public void searchSongsThenSingersAndShowTheChosenSingersSongs() {
		WirelessSongSearchFragmentActivity search = search("夜");
		View result = search.getSupportFragmentManager().findFragmentById(R.id.seach_result_fragment_container).getView();
		assertEquals(Arrays.asList("夜空", "夜色", "首尔之夜"), names(songs(result).mSongInfoList));
		assertEquals("共搜索到3个结果", ((TextView) result.findViewById(R.id.search_num_txt)).getText().toString());

		((EditText) search.findViewById(R.id.search_edittxt)).setText("zx");
		click(search.findViewById(R.id.search_singer_radiobtn));
		Fragment singers = search.getSupportFragmentManager().findFragmentById(R.id.seach_result_fragment_container);
		PullToRefreshListView list = (PullToRefreshListView) singers.getView().findViewById(R.id.singer_list);
		await(() -> wrapped(list) != null && wrapped(list).getCount() == 1);
		list.performItemClick(null, 1, 0);
		assertTrue(search.isFinishing());
		// Robolectric does not pass the result back on its own, so the search's result code 100
		// and its intent are handed to the song screen.
		assertEquals(100, shadowOf(search).getResultCode());
		shadowOf(song).receiveResult(new Intent(song, WirelessSongSearchFragmentActivity.class), 100,
				shadowOf(search).getResultIntent());
		AppHost.run(0);
		assertEquals(Arrays.asList("樱花", "首尔之夜", "小兔子"), names(songs(screen()).mSongInfoList));
	}

	@Test
	public void emptyKeywordIsRefusedAndNoMatchShowsNone() {
		// A keyword of only spaces is refused with a toast, and no result fragment is added.
		WirelessSongSearchFragmentActivity search = search("  ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertEquals(null, search.getSupportFragmentManager().findFragmentById(R.id.seach_result_fragment_container));

		((EditText) search.findViewById(R.id.search_edittxt)).setText("没有这首歌");
		click(search.findViewById(R.id.search_btn));
		View result = search.getSupportFragmentManager().findFragmentById(R.id.seach_result_fragment_container).getView();
		TextView count = (TextView) result.findViewById(R.id.search_num_txt);
		await(() -> "共搜索到0个结果".equals(count.getText().toString()));
		assertEquals(0, wrapped((PullToRefreshListView) result.findViewById(R.id.song_list)).getCount());
	}

	@Test
	public void lastPageEndsLoadingMore() {
		open();
		menu(2);
		category(R.id.song_classify_list, 3);
		PullToRefreshListView list = (PullToRefreshListView) screen().findViewById(R.id.song_list);
		// A full first page is 20 songs. Loading more brings the total to 31: the second page has
		// 11, fewer than a page, so loading more ends.
		assertEquals(20, songs(screen()).mSongInfoList.size());
		assertTrue(list.getCanloadMore());
		ListAdapter all = list.getAdapter();
		// The last row of the outer adapter is the load-more footer.
		click(all.getView(all.getCount() - 1, null, list));
		await(() -> songs(screen()).mSongInfoList.size() == 31);
		assertFalse(list.getCanloadMore());
	}

	@Test
	public void orderTopAndRemoveASong() throws Exception {
		bind();
		open();
		menu(0);
		SongInfoListAdapter songs = songs(screen());
		String ordered = songs.mSongInfoList.get(4).serial_id;
		String topped = songs.mSongInfoList.get(5).serial_id;

		click(row(songs, 4).findViewById(R.id.bespeak_or_delete_check_img));
		await(() -> queue().contains(ordered));
		// A second tap within two seconds is refused (see secondTapWithinTwoSecondsIsRefused), so
		// each tap here waits 2.1 s.
		Thread.sleep(2100);
		click(row(songs, 5).findViewById(R.id.first_imgbtn));
		// A topped song goes to index 1, just behind index 0. In a queue of one song that index is
		// 0.
		await(() -> queue().indexOf(topped) == Math.min(1, queue().size() - 1));
		assertTrue(songs.mSongInfoList.get(5).is_add);
		Thread.sleep(2100);
		// The new row shows the ordered song as checked, and clicking it again removes the song.
		CheckBox remove = (CheckBox) row(songs, 4).findViewById(R.id.bespeak_or_delete_check_img);
		assertTrue(remove.isChecked());
		click(remove);
		await(() -> !queue().contains(ordered));
	}

	@Test
	public void secondTapWithinTwoSecondsIsRefused() {
		bind();
		open();
		menu(0);
		SongInfoListAdapter songs = songs(screen());
		click(row(songs, 6).findViewById(R.id.bespeak_or_delete_check_img));
		CheckBox second = (CheckBox) row(songs, 7).findViewById(R.id.bespeak_or_delete_check_img);
		// The refusal counts for taps on any row, not only the same one. Neither the checkbox nor
		// is_add of row 7 changes, and row 6 stays ordered.
		click(second);
		assertEquals("操作太快了，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isChecked());
		assertFalse(songs.mSongInfoList.get(7).is_add);
		assertTrue(songs.mSongInfoList.get(6).is_add);
	}

	/** Over the relay here: its `message` pushes reach the local queue too. */
	@Test
	public void queuePushReplacesTheLocalQueueThatMarksTheRows() {
		ArrayList<SongInfo> stale = new ArrayList<SongInfo>();
		SongInfo first = new SongInfo();
		first.serial_id = "100035";
		first.song_name = "出发";
		first.singer_name = "星光乐队";
		stale.add(first);
		// A stale local queue marks row 0 as ordered. The push that follows adding 100007 must
		// replace it, so 100035 leaves the queue.
		new SongHaveService(app).addAllHaveOrderSongList(stale);
		open();
		menu(0);
		assertTrue(songs(screen()).mSongInfoList.get(0).is_add);

		bind(ConnectivityManager.TYPE_MOBILE);
		send("song", "add", "100007");
		await(() -> queue().contains("100007") && !queue().contains("100035"));
	}

	private WirelessSongHaveTabFragmentActivity haveTab() {
		click(song.findViewById(R.id.control_have_order_radio_btn));
		return (WirelessSongHaveTabFragmentActivity) AppHost.follow();
	}

	private static HaveSongInfoListAdapter haveList(Activity tab) {
		return (HaveSongInfoListAdapter) ((AbsListView) tab.findViewById(R.id.have_order_song_list)).getAdapter();
	}

	@Test
	public void orderedQueueTopRemoveAndShuffle() throws Exception {
		bind();
		for (String serial : new String[] { "100004", "100005", "100006" }) {
			// Songs are added through the service, not by tapping rows.
			send("song", "add", serial);
		}
		await(() -> queue().containsAll(Arrays.asList("100004", "100005", "100006")));
		open();
		WirelessSongHaveTabFragmentActivity tab = haveTab();
		// The tab lists the local queue in the same order.
		assertEquals(queue(), serials(haveList(tab).mSongInfoList));
		assertEquals("共" + queue().size() + "首", ((TextView) tab.findViewById(R.id.song_num_txt)).getText().toString());

		int last = haveList(tab).getCount() - 1;
		String topped = haveList(tab).mSongInfoList.get(last).serial_id;
		click(row(haveList(tab), last).findViewById(R.id.first_imgbtn));
		await(() -> serials(haveList(tab).mSongInfoList).indexOf(topped) == 1);

		click(row(haveList(tab), 1).findViewById(R.id.bespeak_or_delete_check_img));
		await(() -> !serials(haveList(tab).mSongInfoList).contains(topped));

		// The count sits in an array so that the anonymous receiver can increase it.
		final int[] pushes = { 0 };
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pushes[0]++;
			}
		}, new IntentFilter("broadcast.msg.have.order.song.change"));
		// A shuffle can give back the same order, so only the change broadcast is checked, not the
		// new order.
		click(tab.findViewById(R.id.upset_sort_txt));
		await(() -> pushes[0] > 0);
	}

	@Test
	public void sungHistoryShowsTheSongThatEnded() throws Exception {
		bind();
		send("song", "add", "100010");
		await(() -> queue().contains("100010"));
		// The playing song is read before the change. After the change it must be first in the
		// sung history.
		String playing = player().get("playing").getAsString();
		send("play", "change", null);
		await(() -> sung().indexOf(playing) == 0);
		open();
		WirelessSongHaveTabFragmentActivity tab = haveTab();
		click(tab.findViewById(R.id.have_sing_radiobtn));
		assertEquals("已唱", ((TextView) tab.findViewById(R.id.have_title)).getText().toString());
		assertEquals(playing, haveList(tab).mSongInfoList.get(0).serial_id);
		View first = row(haveList(tab), 0);
		// Sung rows have no top button but keep the check image.
		assertEquals(View.GONE, first.findViewById(R.id.first_imgbtn).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.bespeak_or_delete_check_img).getVisibility());
	}

	@Test
	public void playbackControlsReachTheBox() throws Exception {
		bind();
		send("song", "add", "100011");
		await(() -> queue().contains("100011"));
		open();
		click(song.findViewById(R.id.control_play_radio_btn));
		View bar = popup();
		click(bar.findViewById(R.id.play_singging_mode_checkbox));
		// Each checkbox is clicked twice. The box goes through both states and ends as it began.
		awaitPlayer("mode", "original");
		click(bar.findViewById(R.id.play_singging_mode_checkbox));
		awaitPlayer("mode", "accompany");
		click(bar.findViewById(R.id.play_mode_checkbox));
		awaitPlayer("paused", "true");
		click(bar.findViewById(R.id.play_mode_checkbox));
		awaitPlayer("paused", "false");
		click(bar.findViewById(R.id.play_voice_mode_checkbox));
		awaitPlayer("muted", "true");
		click(bar.findViewById(R.id.play_voice_mode_checkbox));
		awaitPlayer("muted", "false");

		String playing = player().get("playing").getAsString();
		click(bar.findViewById(R.id.play_change_sing_imgbtn));
		await(() -> sung().indexOf(playing) == 0);
	}

	@Test
	public void volumeButtonsReachTheBox() throws Exception {
		bind();
		open();
		JsonObject before = player();
		click(song.findViewById(R.id.control_voice_radio_btn));
		click(popup().findViewById(R.id.microphone_add));
		click(popup().findViewById(R.id.music_reduce));
		// The expected values keep the same bounds, mic at most 10 and music at least 0, so the
		// test also holds when a level starts at its limit.
		awaitPlayer("mic", String.valueOf(Math.min(10, before.get("mic").getAsInt() + 1)));
		awaitPlayer("music", String.valueOf(Math.max(0, before.get("music").getAsInt() - 1)));
	}

	@Test
	public void callingTheWaiterIsConfirmedByTheBox() {
		bind();
		open();
		click(song.findViewById(R.id.control_call_radio_btn));
		// The call dialog's neutral button sends the call. The box's confirmation then comes as a
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.run(0);
		await(() -> "已呼叫服务员，请稍候".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentTabsSwitch() {
		open();
		click(song.findViewById(R.id.control_comments_radio_btn));
		WirelessCommentFragmentActivity comments = (WirelessCommentFragmentActivity) AppHost.follow();
		TabHost tabs = (TabHost) comments.findViewById(android.R.id.tabhost);
		// The comments open on the text tab, and the painter radio button switches to the painter
		// tab.
		assertEquals("tab_text", tabs.getCurrentTabTag());
		click(comments.findViewById(R.id.painter_radiobtn));
		assertEquals("tab_painter", tabs.getCurrentTabTag());
		assertNotNull(comments.findViewById(R.id.tab_painter));
		assertEquals(View.VISIBLE, comments.findViewById(R.id.tab_painter).getVisibility());
	}
}
