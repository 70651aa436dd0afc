/*
 * Builds a backend by reflection: it loads the named class, checks that it is of the requested
 * type and calls its public (String, HashMap) constructor. Every failure is logged and returns
 * null.
 */
package com.hg.framework;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Makes a manager's backend from its class name through its (String, HashMap) constructor.
 */
final class BackendFactory {

	static <T> T createBackend(Class<T> backendType, String moduleIdentifier, String backendClassName, HashMap<String, String> backendData) {
		try {
			return Class.forName(backendClassName).asSubclass(backendType)
					.getConstructor(String.class, HashMap.class)
					.newInstance(moduleIdentifier, backendData);
		} catch (InvocationTargetException e) {
			FrameworkWrapper.logError("Failed to create backend " + backendClassName + " for module " + moduleIdentifier + ": " + e.getCause());
		} catch (ReflectiveOperationException | ClassCastException e) {
			FrameworkWrapper.logError("Failed to create backend " + backendClassName + " for module " + moduleIdentifier + ": " + e);
		}
		return null;
	}
}
