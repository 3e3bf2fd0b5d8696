package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors of the plug-ins to the platform log, each with the id of the plug-in it comes from.
 */
public class MCULoggerPlugin {

	private MCULoggerPlugin() {
	}

	public static void logException(String pluginId, Throwable exception, String message) {
		Platform.getLog(MCULoggerPlugin.class).log(new Status(IStatus.ERROR, pluginId, message, exception));
	}

	public static void logErrorMessage(String pluginId, String message) {
		logException(pluginId, null, message);
	}
}
