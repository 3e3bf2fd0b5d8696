/*
 * Runs the two project setup tasks directly, outside the wizard. The copy task runs the package's
 * copy tool with an SDK folder and a device tree folder. The setup task turns a folder into an
 * open CDT project and writes its build settings to a .cproject file, which the tests read back as
 * a set of key=value lines. Failures of either task surface from run as InvocationTargetException.
 */
package com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard;

import static com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard.TestPlatform.SAMPLE;
import static com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard.TestPlatform.VERSION;
import static com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard.TestPlatform.sourceInfo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.BuildTarget;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenSTLinuxUtilsTest {
	/**
	 * The sample board's kernel device trees, used as the external device tree folder.
	 */
	private static final IPath KERNEL_DT = IPath.fromOSString(SAMPLE.resolve("board/kernel").toString());
	/**
	 * The sample version's SDK folder, in the same layout MCUExternalToolsPlugin resolves from the
	 * openstlinux.sdk property.
	 */
	private static final String SDK = SAMPLE.resolve("sdk").resolve(VERSION).toString();

	/**
	 * A fresh folder per test; project names must still differ across tests, since the workspace
	 * is shared.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		TestPlatform.start();
	}

	private IPath folder(String name) {
		return IPath.fromOSString(dir.resolve(name).toString());
	}

	private Set<String> setUp(String name, IPath extDts) throws Exception {
		return setUp(name, sourceInfo("linux"), extDts);
	}

	private Set<String> setUp(String name, ISourceInfo source, IPath extDts) throws Exception {
		IPath location = folder(name);
		location.toFile().mkdirs();
		// run(null) executes the task on this thread with no progress monitor.
		OpenSTLinuxUtils.createProjectSetupTask(location, name, source, VERSION, "", extDts).run(null);
		// Read as a set, so the checks do not depend on the order of the written lines.
		return new HashSet<>(Files.readAllLines(dir.resolve(name).resolve(".cproject")));
	}

	@Test
	void copyToolCopiesTheSourcesAndDeviceTrees() throws Exception {
		// The device tree folder is copied along with the sources, so board-b.dts lands beside the
		// Makefile.
		OpenSTLinuxUtils.createSourceCopyTask(sourceInfo("linux"), folder("linux"), SDK, KERNEL_DT).run(null);
		assertTrue(Files.isRegularFile(dir.resolve("linux/Makefile")));
		assertTrue(Files.isRegularFile(dir.resolve("linux/board-b.dts")));
	}

	@Test
	void failingCopyToolIsReported() {
		// With a missing SDK folder the copy tool fails, and the task throws rather than
		// returning.
		assertThrows(InvocationTargetException.class, () -> OpenSTLinuxUtils
				.createSourceCopyTask(sourceInfo("u-boot"), folder("u-boot"), dir.resolve("no-sdk").toString(), null)
				.run(null));
	}

	@Test
	void setupMakesTheCdtProject() throws Exception {
		Set<String> cproject = setUp("setup", KERNEL_DT);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("setup");
		assertTrue(project.isOpen());
		assertEquals(folder("setup"), project.getLocation());
		assertTrue(project.hasNature("org.eclipse.cdt.core.cnature"));
		assertTrue(project.hasNature("com.st.stm32cube.ide.mpu.linux.OSTL_LinuxProjectNature"));
		// buildLocation joins the project folder with the descriptor's /build. Each of the two
		// device trees gives one Device tree dtb target and one dtbo target from the descriptor's
		// templates.
		assertEquals(Set.of("configuration=Default", "artifactName=setup", "managedBuildOn=false", "arguments=ARCH=arm",
				"buildLocation=" + folder("setup") + "/build",
				"option." + OpenSTLinuxUtils.SDK_VERSION_OPTION_ID + "=" + VERSION,
				"option." + OpenSTLinuxUtils.SDK_TARGET_SYSROOT_OPTION_ID + "=", "target.Kernel image=zImage",
				"target.modules=modules", "target.Device tree board-a.dtb=board-a.dtb",
				"target.Device tree board-b.dtb=board-b.dtb", "target.board-a.dtbo=board-a.dtbo",
				"target.board-b.dtbo=board-b.dtbo"), cproject);
	}

	@Test
	void setupBranches() throws Exception {
		// With no device tree folder, every dtb and dtbo target is dropped, while plain targets
		// such as modules stay.
		Set<String> cproject = setUp("nodts", null);
		assertTrue(cproject.contains("target.modules=modules"));
		assertTrue(cproject.stream().noneMatch(line -> line.contains(".dtb")));

		// A second setup under the same name fails, as that project now exists.
		assertThrows(InvocationTargetException.class, () -> setUp("nodts", null));
		// The filesystem root as location also fails, and no project is left behind.
		assertThrows(InvocationTargetException.class, () -> OpenSTLinuxUtils
				.createProjectSetupTask(IPath.ROOT, "root", sourceInfo("linux"), VERSION, "", null).run(null));
		assertTrue(!ResourcesPlugin.getWorkspace().getRoot().getProject("root").exists());

		// A target with no command runs make's default goal.
		ISourceInfo linux = sourceInfo("linux");
		// The proxy forwards every call to the linux package except getBuildTargets, which returns
		// one target with a null command.
		ISourceInfo noCommand = (ISourceInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISourceInfo.class }, (proxy, method, args) -> method.getName().equals("getBuildTargets")
						? List.of(new BuildTarget("Build all", null)) : method.invoke(linux, args));
		cproject = setUp("nocommand", noCommand, KERNEL_DT);
		// A null command leaves an empty value after the label.
		assertTrue(cproject.contains("target.Build all="));
		assertTrue(cproject.contains("option." + OpenSTLinuxUtils.SDK_VERSION_OPTION_ID + "=" + VERSION));
	}
}
