/*
 * Keeps, for each service name, ordered sets of listeners for two kinds of incoming messages,
 * those with a map payload and those with a byte payload, and hands each message to the listeners
 * of its head's service. It also builds message heads and sends messages through UserAgentProxy.
 * Registration, removal and lookup are synchronized on this object. Dispatch loops over a copy
 * returned by the get methods, so listeners run without the lock and may unregister themselves
 * meanwhile. A listener returning false is removed after that message, and a throwing listener is
 * skipped.
 */
package com.solrofen.im;

import com.solrofen.im.generic.BytesMessageListener;
import com.solrofen.im.generic.GenericMessageListener;
import com.solrofen.im.generic.MapMessageListener;
import com.solrofen.im.generic.MessageHead;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GenericMessageManager implements GenericMessageListener {
	/**
	 * LinkedHashSet keeps registration order, which is also the order listeners are called in, and
	 * an emptied set stays in the map.
	 */
	private Map<String, Set<MapMessageListener>> mapMessageListenerMap = new HashMap<String, Set<MapMessageListener>>();
	private Map<String, Set<BytesMessageListener>> bytesMessageListenerMap = new HashMap<String, Set<BytesMessageListener>>();
	private final UserAgentProxy proxy;

	public GenericMessageManager(final UserAgentProxy proxy) {
		this.proxy = proxy;
	}
	
	/**
	 * Registering a listener already present for that service changes nothing, including its
	 * position in the order.
	 */
	public synchronized void register(final String service, final MapMessageListener mapMessageListener) {
		Set<MapMessageListener> set = this.mapMessageListenerMap.get(service);
		if (set == null) {
			set = new LinkedHashSet<MapMessageListener>();
			this.mapMessageListenerMap.put(service, set);
		}
	
		if (!set.contains(mapMessageListener)) {
			set.add(mapMessageListener);
		}
	}
	
	public synchronized void register(final String service, final BytesMessageListener bytesMessageListener) {
		Set<BytesMessageListener> set = this.bytesMessageListenerMap.get(service);
		if (set == null) {
			set = new LinkedHashSet<BytesMessageListener>();
			this.bytesMessageListenerMap.put(service, set);
		}
		if (!set.contains(bytesMessageListener)) {
			set.add(bytesMessageListener);
		}
	}
	
	/**
	 * Removes by identity (==) and stops at the first match, and an unknown service or listener
	 * leaves everything as it was.
	 */
	public synchronized void unregister(final String service, final MapMessageListener mapMessageListener) {	
		Set<MapMessageListener> set = this.mapMessageListenerMap.get(service);
		Iterator<MapMessageListener> iter;
		if (set == null) {
			// With an empty iterator the loop below needs no separate null branch.
			iter = Collections.<MapMessageListener> emptySet().iterator();
		} else {
			iter = set.iterator();
		}
		while (iter.hasNext()) {
			MapMessageListener item = iter.next();
			if (item == mapMessageListener) {
				iter.remove();
				break;
			}
		}
	}
	
	public synchronized void unregister(final String service, final BytesMessageListener bytesMessageListener) {
		Set<BytesMessageListener> set = this.bytesMessageListenerMap.get(service);
		Iterator<BytesMessageListener> iter;
		if (set == null) {
			iter = Collections.<BytesMessageListener> emptySet().iterator();
		} else {
			iter = set.iterator();
		}
		while (iter.hasNext()) {
			BytesMessageListener item = iter.next();
			if (item == bytesMessageListener) {
				iter.remove();
				break;
			}
		}
	}
	
	/**
	 * Returns a fresh set, so callers may iterate or change it without the lock and without
	 * affecting registrations.
	 */
	public synchronized Set<MapMessageListener> getMapMessageListeners(
			final String service) {
		Set<MapMessageListener> res = new LinkedHashSet<MapMessageListener>();
		Set<MapMessageListener> set = this.mapMessageListenerMap.get(service);
		if (set != null) {
			res.addAll(set);
		}
		return res;
	}
	
	public synchronized Set<BytesMessageListener> getBytesMessageListeners(final String service) {
		Set<BytesMessageListener> res = new LinkedHashSet<BytesMessageListener>();
		Set<BytesMessageListener> set = this.bytesMessageListenerMap.get(service);
		if (set != null) {
			res.addAll(set);
		}
		return res;
	}
	
	@Override
	public boolean onMessage(final MessageHead head, final byte[] body) {
		// The copy is taken once, so a listener added during this dispatch does not get this
		// message.
		Set<BytesMessageListener> set = this.getBytesMessageListeners(head.getService());
		int count = 0;
		boolean res = false;
		Iterator<BytesMessageListener> iter = set.iterator();
		while(iter.hasNext()) {
			BytesMessageListener bytesMessageListener = iter.next();
			try {
				res = bytesMessageListener.onMessage(head, body);
				// Returning false unregisters the listener. Example: with A returning true and B
				// returning false, both get this message, and the next message reaches only A.
				if(!res) {
					this.unregister(head.getService(), bytesMessageListener);
				}
				count++;
			} catch (Throwable e) {}
		}
		
		// Returns true whatever the listeners returned, including when the service has none.
		return true;
	}

	@Override
	public boolean onMessage(final MessageHead head, final Map maps) {
		// Same dispatch rules as the byte version: a copied set, removal on false, and exceptions
		// swallowed.
		Set<MapMessageListener> set = this.getMapMessageListeners(head.getService());
		int count = 0;
		boolean res = false;
		Iterator<MapMessageListener> iter = set.iterator();
		while(iter.hasNext()) {
			MapMessageListener messageListener = iter.next();
			try {
				res = messageListener.onMessage(head, maps);
				if(!res) {
					this.unregister(head.getService(), messageListener);
				}
				count++;
			} catch (Throwable e) {}
		}
		return true;
	}

	
	public boolean send(final MessageHead head, final Map maps) {
		return this.proxy.send(this.proxy.getUserAgentPtr(), head, maps);
	}
	
	public boolean send(final MessageHead head, final byte[] body) {
		return this.proxy.send(this.proxy.getUserAgentPtr(), head, body);
	}
	
	/**
	 * Builds a head from the target, its region and the service, and every message sent this way
	 * also carries the header entry test=test_value.
	 */
	public boolean send(final String service, final String to, final String toRegion, final Map maps) {
		MessageHead head = new MessageHead();
		head.setTo(to);
		head.setToRegion(toRegion);
		head.setService(service);
		head.getHeadMap().put("test", "test_value");
		
		return send(head, maps);
	}
	
	public boolean send(final String service, final String to, final String toRegion, final byte[] body) {
		MessageHead head = new MessageHead();
		head.setTo(to);
		head.setToRegion(toRegion);
		head.setService(service);
		head.getHeadMap().put("test", "test_value");
		
		return send(head, body);
	}
}
