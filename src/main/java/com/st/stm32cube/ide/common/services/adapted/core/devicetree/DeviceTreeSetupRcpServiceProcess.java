package com.st.stm32cube.ide.common.services.adapted.core.devicetree;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

/**
 * Reads the device tree manifest of a project: the file {@value #MANIFEST_FILE} at the project's
 * root, with the keys version, kernel.dt, uboot.dt and tfa.dt. The device tree folders are relative
 * to the project's folder.
 */
public class DeviceTreeSetupRcpServiceProcess {

	public static final String MANIFEST_FILE = "DeviceTreeManifest.properties";

	private DeviceTreeSetupRcpServiceProcess() {
	}

	public static String getDeviceTreeManifestVersion(IProject project) {
		return getManifestEntry(project, "version");
	}

	public static String getDeviceTreeManifestKernelDt(IProject project) {
		return getManifestEntry(project, "kernel.dt");
	}

	public static String getDeviceTreeManifestUbootDt(IProject project) {
		return getManifestEntry(project, "uboot.dt");
	}

	public static String getDeviceTreeManifestTfaDt(IProject project) {
		return getManifestEntry(project, "tfa.dt");
	}

	/**
	 * @return the entry's value, or null when the project has no manifest or the entry is missing
	 */
	private static String getManifestEntry(IProject project, String key) {
		Path manifest = project.getLocation().append(MANIFEST_FILE).toFile().toPath();
		if (!Files.isRegularFile(manifest)) {
			return null;
		}
		Properties props = new Properties();
		try (Reader reader = Files.newBufferedReader(manifest)) {
			props.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props.getProperty(key);
	}
}
