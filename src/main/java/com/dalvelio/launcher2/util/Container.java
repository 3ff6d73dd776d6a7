/*
 * Declares a registry that maps a type to an instance, an implementation class or a factory, and
 * later resolves or checks components by that type.
 */
package com.dalvelio.launcher2.util;

public interface Container
{
	public <T> void registerInstance(Class<T> type, T instance);
	public <T> void registerClass(Class<T> type, Class<? extends T> implementation);
	<T> void registerFactoryClass(Class<T> type, Class<? extends ApplicationContainer.Factory<? extends T>> factoryClass);
	<T> void registerFactoryInstance(Class<T> type, ApplicationContainer.Factory<? extends T> factory);
	<T> T getComponent(Class<T> type);
	public <T> boolean isRegistered(Class<T> type);
}
