// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls. Handle of a running request: cancel() marks it
// cancelled; whoever runs the request checks isCancelled() before it delivers an event.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
