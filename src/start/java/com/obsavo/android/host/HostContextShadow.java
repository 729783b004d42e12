package com.obsavo.android.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The host's part for the app's own services, as Android does it: a service is created when it is first started or
 * bound, a start reaches onStartCommand, a bind hands the connection the binder that onBind returns, and the service
 * is destroyed when it is neither started nor bound. Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextShadow extends ShadowContextImpl {

	private static final Map<ComponentName, ServiceController<? extends Service>> RUNNING = new HashMap<>();
	private static final Set<ComponentName> STARTED = new HashSet<>();
	private static final Map<ServiceConnection, ComponentName> BOUND = new HashMap<>();
	private static int startId;
	/** The application that the services above belong to: each test has a new one. */
	private static Object servicesApp;

	@Implementation
	@Override
	protected ComponentName startService(Intent intent) {
		// super records the start as Robolectric does; the service itself is driven here.
		ComponentName name = super.startService(intent);
		ServiceController<? extends Service> controller = running(intent);
		if (controller != null) {
			// The service counts as started until stopService, whatever its bindings.
			STARTED.add(intent.getComponent());
			// Each start gets a new id, counted from 1 across all services and never reset.
			controller.withIntent(intent).startCommand(0, ++startId);
		}
		return name;
	}

	@Implementation
	@Override
	protected boolean stopService(Intent intent) {
		boolean stopped = super.stopService(intent);
		// Only a service that was started is considered for destroying.
		if (intent.getComponent() != null && STARTED.remove(intent.getComponent())) {
			destroyIfIdle(intent.getComponent());
		}
		return stopped;
	}

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		ServiceController<? extends Service> controller = running(intent);
		if (controller != null) {
			// onBind runs on every bind, also for a service that is already bound. The binder is
			// registered so that super hands it to the connection.
			IBinder binder = controller.get().onBind(intent);
			Shadows.shadowOf(RuntimeEnvironment.getApplication())
					.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
			BOUND.put(connection, intent.getComponent());
		}
		return super.bindService(intent, connection, flags);
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection connection) {
		super.unbindService(connection);
		ComponentName name = BOUND.remove(connection);
		// onUnbind runs only when the last connection to the service goes away.
		if (name != null && !BOUND.containsValue(name)) {
			RUNNING.get(name).get().onUnbind(new Intent().setComponent(name));
			destroyIfIdle(name);
		}
	}

	/** The running service of an explicit intent to one of the app's services, created when needed; else null. */
	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> running(Intent intent) {
		// The static maps outlive a test; a new application clears them.
		if (servicesApp != RuntimeEnvironment.getApplication()) {
			forgetServices();
			servicesApp = RuntimeEnvironment.getApplication();
		}
		ComponentName name = intent.getComponent();
		// Intents without a component, or to other packages, are left to Robolectric alone.
		if (name == null || !name.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return null;
		}
		ServiceController<? extends Service> controller = RUNNING.get(name);
		if (controller == null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(name.getClassName());
				// create runs onCreate once, on the first start or bind.
				controller = Robolectric.buildService(type, intent).create();
			} catch (ClassNotFoundException e) {
				return null;
			}
			RUNNING.put(name, controller);
		}
		return controller;
	}

	private static void destroyIfIdle(ComponentName name) {
		// A service stays while it is started or any connection is bound to it, as in Android.
		if (!STARTED.contains(name) && !BOUND.containsValue(name)) {
			ServiceController<? extends Service> controller = RUNNING.remove(name);
			if (controller != null) {
				controller.destroy();
			}
		}
	}

	/** Forgets the services of a finished test: the next one starts a new application. */
	private static void forgetServices() {
		RUNNING.clear();
		STARTED.clear();
		BOUND.clear();
	}
}
