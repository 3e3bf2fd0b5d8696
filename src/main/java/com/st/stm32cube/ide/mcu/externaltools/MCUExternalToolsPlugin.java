package com.st.stm32cube.ide.mcu.externaltools;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * The external tools installed beside the IDE. The OpenSTLinux SDKs live in the folder named by
 * the system property {@value #SDK_PROPERTY}, one subfolder per version.
 */
public class MCUExternalToolsPlugin {

	public static final String SDK_PROPERTY = "openstlinux.sdk";

	private MCUExternalToolsPlugin() {
	}

	/**
	 * @return the folder of the SDK installed for the OpenSTLinux version
	 * @throws IOException when no SDK is installed for that version
	 */
	public static String getOpenSTLinuxSDKLocation(String version)
			throws IOException, InterruptedException, URISyntaxException {
		String root = System.getProperty(SDK_PROPERTY);
		if (root == null || version == null || !new File(root, version).isDirectory()) {
			throw new IOException("No OpenSTLinux SDK installed for version " + version);
		}
		return new File(root, version).getAbsolutePath();
	}
}
