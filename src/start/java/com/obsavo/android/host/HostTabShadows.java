package com.obsavo.android.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part for tabbed screens, as Android does it. Robolectric's own shadows of TabActivity, ActivityGroup,
 * TabHost and TabSpec keep fake tabs that start nothing; the shadows here implement nothing, so the framework's code
 * runs (the content's TabHost, its tabs and their indicators). LocalActivityManager, whose real code needs a full
 * ActivityThread, starts each tab's activity as the host starts the others (created, started and resumed, its window
 * shown in the tab's content) and passes the group's pause, resume, stop and destroy on to them, as Android does.
 * Registered in robolectric.properties.
 */
public final class HostTabShadows {

	private HostTabShadows() {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Local {

		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		private ActivityController<? extends Activity> current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> next = started.get(id);
			// Switching tabs pauses the one shown; choosing the same tab again pauses nothing.
			if (current != null && current != next) {
				current.pause();
			}
			if (next == null) {
				try {
					Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
					// A tab's activity is created once per id and kept; later calls reuse it.
					next = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				started.put(id, next);
			}
			// Resumes only on a switch, so the current tab is not resumed twice.
			if (current != next) {
				next.resume();
			}
			current = next;
			// TabHost puts this window in the tab content.
			return next.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// Only the shown tab is paused; the others were paused when they were left.
			if (current != null) {
				current.pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
			if (current != null) {
				current.stop();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Every started tab is destroyed, not just the shown one, and the manager starts empty
			// afterwards.
			for (ActivityController<? extends Activity> controller : started.values()) {
				controller.destroy();
			}
			started.clear();
			current = null;
		}
	}
}
