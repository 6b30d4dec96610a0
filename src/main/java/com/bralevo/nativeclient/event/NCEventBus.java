package com.bralevo.nativeclient.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Event bus of one native game session. Handlers are registered under their handler interface
 * and events are fired to every handler of that interface, in registration order.
 */
public class NCEventBus {

	private final Map<Class<?>, List<Object>> handlers = new LinkedHashMap<>();

	/**
	 * Delivers one event to one handler.
	 */
	public interface Dispatcher<H> {

		void dispatch(H handler);
	}

	public synchronized <H> HandlerRegistration addHandler(final Class<H> type, final H handler) {
		List<Object> list = handlers.get(type);
		if (list == null) {
			list = new ArrayList<>();
			handlers.put(type, list);
		}
		list.add(handler);
		return new HandlerRegistration() {
			@Override
			public void removeHandler() {
				NCEventBus.this.removeHandler(type, handler);
			}
		};
	}

	/**
	 * Removes the handler from every interface it was registered under.
	 */
	public synchronized void removeHandler(Object handler) {
		for (List<Object> list : handlers.values()) {
			list.remove(handler);
		}
	}

	public synchronized <H> void removeHandler(Class<H> type, H handler) {
		List<Object> list = handlers.get(type);
		if (list != null) {
			list.remove(handler);
		}
	}

	public synchronized <H> List<H> getHandlers(Class<H> type) {
		List<H> result = new ArrayList<>();
		List<Object> list = handlers.get(type);
		if (list != null) {
			for (Object handler : list) {
				result.add(type.cast(handler));
			}
		}
		return result;
	}

	/**
	 * The handlers are copied first, so a handler may add or remove handlers while it runs.
	 */
	public <H> void fire(Class<H> type, Dispatcher<H> dispatcher) {
		for (H handler : getHandlers(type)) {
			dispatcher.dispatch(handler);
		}
	}
}
