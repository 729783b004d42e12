package com.obsavo.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.obsavo.android.R;
import com.obsavo.android.host.AppHost;
import com.obsavo.android.host.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The main screen: four tabs switched by the bottom buttons; back twice within 3 s leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void bottomButtonsSwitchTabsAndBackTwiceLeaves() {
		StandIns.ensureRunning();
		TabActivity main = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		// The KTV tab is selected when the screen opens, before any button is touched.
		assertEquals(KtvActivity.class, main.getCurrentActivity().getClass());
		int[] buttons = { R.id.radio_btn_find, R.id.radio_btn_experience, R.id.radio_btn_me, R.id.radio_btn_ktv };
		Class<?>[] screens = { FindActivity.class, ExperienceActivity.class, MeActivity.class, KtvActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) main.findViewById(buttons[i])).setChecked(true);
			// Switching tabs is posted, so the looper runs once before the current screen is
			// checked.
			AppHost.run(0);
			assertEquals(screens[i], main.getCurrentActivity().getClass());
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back only warns; a second back within 3 s calls System.exit.
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.prompt_exit_yiqichang), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		SecurityManager previous = System.getSecurityManager();
		// This security manager turns System.exit into an exception so the test JVM survives.
		// checkPermission allows everything else, including setting the manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			fail("the app did not leave");
		} catch (SecurityException e) {
			// An exit status of 0 is expected.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even on failure, so later tests can exit normally.
			System.setSecurityManager(previous);
		}
		assertTrue(main.isFinishing());
	}
}
