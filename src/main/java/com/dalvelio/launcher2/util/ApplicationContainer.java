/*
 * Maps a key type to either a ready object or a Factory. getComponent returns the object, or a new
 * product each time the key maps to a factory. The class-based registration methods create their
 * object at registration time through its no-argument constructor. The map is static, so every
 * container shares the same registrations, and a later registration for a type replaces the
 * earlier one.
 */
package com.dalvelio.launcher2.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Application container for application scope objects.
 */
public class ApplicationContainer implements Container {

	/**
	 * Static, so every ApplicationContainer instance reads and writes this same map.
	 */
	private static final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	public <T> void registerClass(Class<T> type, Class<? extends T> implementationType) {
		// The object is created here, once, and every lookup of this type returns it.
		Object implementation = instantiate(implementationType);
		instances.put(type, implementation);
	}

	public <T> void registerInstance(Class<T> type, T implementation) {
		instances.put(type, implementation);
	}

	public <T> void registerFactoryClass(Class<T> type, Class<? extends Factory<? extends T>> factoryType) {
		Object factory = instantiate(factoryType);
		instances.put(type, factory);
	}

	public <T> void registerFactoryInstance(Class<T> type, Factory<? extends T> factoryInstance) {
		instances.put(type, factoryInstance);
	}

	public <T> T getComponent(Class<T> type) {
		Object instance = instances.get(type);
		if (instance == null) {
			// An unregistered type throws rather than returning null.
			throw new IllegalStateException("No instance for " + type + " was registered");
		}
		// Any stored object that implements Factory is treated as a factory, even one passed to
		// registerInstance.
		if (instance instanceof Factory) {
			return (T) ((Factory<?>) instance).newInstance();
		}
		return (T) instance;
	}

	private <T> T instantiate(Class<T> type) {
		try {
			// Needs an accessible no-argument constructor; the reflective checked exceptions are
			// rethrown as RuntimeException.
			return type.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> boolean isRegistered(Class<T> type) {
		return instances.containsKey(type);
	}

	public interface Factory<T> {
		T newInstance();
	}

}
