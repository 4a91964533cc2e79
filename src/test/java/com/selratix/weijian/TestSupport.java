package com.selratix.weijian;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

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
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		server.Server.start(port);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** What a request answered: the ret code and the parsed body. */
	public static class Reply<T> {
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
		waitFor(() -> reply.done);
		return reply;
	}
}
