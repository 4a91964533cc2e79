package com.selratix.weijian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.selratix.weijian.network.core.callback.WebCallback;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * What the tests and the start run share: the backend's stand-in on the port of the app's own
 * server setting, and a wait that keeps the main looper running while replies come in.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts (once per process) the backend's stand-in where R.string.server_url points. */
	public static void startServer() {
		// Uri.getPort gives -1 when server_url names no explicit port.
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		server.Server.start(port);
	}

	/** Waits for the next activity the app starts and gives its Intent. */
	public static Intent nextStarted() {
		// An array, because the lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * The system's part of bindService, which Robolectric leaves out: creates the service and hands
	 * its binder to whoever binds it (as BIND_AUTO_CREATE would). Returns the service.
	 */
	public static <S extends Service> S bindable(Class<S> c) {
		// Only onCreate is run; no start command is delivered.
		S service = Robolectric.buildService(c).create().get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		// The binder from this single onBind call is handed to every later bind of this intent.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), service.onBind(intent));
		return service;
	}

	/** Runs the main looper until the condition holds (a condition that throws is tried again); fails after a minute. */
	public static void waitFor(Callable<Boolean> condition) {
		// Wall-clock time, not the looper's clock, since the replies come from real threads.
		long end = System.currentTimeMillis() + 60000;
		Exception last = null;
		while (true) {
			try {
				if (condition.call())
					return;
				// Cleared, so a timeout reports only an exception from the most recent try.
				last = null;
			} catch (Exception e) {
				// state still being loaded (e.g. a list refilled by a reply): try again
				last = e;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting", last);
			// Runs what is due on the main looper without moving its clock; this is where replies
			// posted back to the main thread get delivered.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Gives the server and HTTP threads time to work between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What a request answered: the ret code and the parsed body. */
	public static class Reply<T> {
		/**
		 * onCompleted may run on another thread. ret and data are written before done, so once
		 * done reads true they are visible.
		 */
		public volatile boolean done;
		public int ret;
		public T data;
	}

	/** Makes one call through the app's own controllers and waits for its reply. */
	public static <T> Reply<T> await(Consumer<WebCallback<T>> call) {
		final Reply<T> reply = new Reply<T>();
		call.accept(new WebCallback<T>() {
			@Override
			public void onConnect(AsyncHttpResponse resp) {
			}

			@Override
			public void onProgress(AsyncHttpResponse resp, long downloaded, long total) {
			}

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse resp, int ret, T data) {
				reply.ret = ret;
				reply.data = data;
				reply.done = true;
			}
		});
		// Returns on any reply, including a non-zero ret; callers assert it themselves.
		waitFor(() -> reply.done);
		return reply;
	}
}
