package com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard;

import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo;

import ide.host.IdeHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;

/**
 * Starts the platform once, on a temporary workspace and the sample release in stubs/sample.
 */
final class TestPlatform {
	static final Path SAMPLE = Paths.get("stubs/sample").toAbsolutePath();
	static final String VERSION = "openstlinux-6.6-v25.06";

	static void start() throws Exception {
		System.setProperty("openstlinux.sources", SAMPLE.resolve("sources").toString());
		System.setProperty("openstlinux.sdk", SAMPLE.resolve("sdk").toString());
		IdeHost.startPlatform(Files.createTempDirectory("workspace"));
		// The natures of the created projects are defined by plug-ins that are not here.
		InstanceScope.INSTANCE.getNode(ResourcesPlugin.PI_RESOURCES)
				.putInt(ResourcesPlugin.PREF_MISSING_NATURE_MARKER_SEVERITY, -1);
		Display.getDefault();
	}

	static ISourceInfo sourceInfo(String name) {
		return OpenSTLinuxUtils.getSourceInfo(VERSION).stream().filter(s -> s.getName().equals(name)).findFirst()
				.get();
	}

	/** A copy of the sample device tree project, opened in the workspace under the name. */
	static IProject board(String name) throws Exception {
		Path dir = Files.createTempDirectory("board").resolve(name);
		new ProcessBuilder("cp", "-r", SAMPLE.resolve("board").toString(), dir.toString()).start().waitFor();
		Path description = dir.resolve(".project");
		Files.writeString(description, Files.readString(description).replace("board</name>", name + "</name>"));
		return IdeHost.openProject(dir);
	}
}
