/*
 * Checks the registry against the sample sources folder. A version with no folder gives no
 * packages. The sample version's descriptors come back sorted by file name, with their kinds,
 * resolved source folders, optional settings and make targets.
 */
package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SourceInfoRegistryTest {

	@Test
	void readsTheInstalledPackages() {
		// The registry reads this property again on each call, so setting it here is enough;
		// getSourcesRoot makes the relative path absolute against the working directory, which is
		// why the expected source path is made absolute too.
		System.setProperty(SourceInfoRegistry.SOURCES_PROPERTY, "stubs/sample/sources");
		SourceInfoRegistry registry = SourceInfoRegistry.getInstance();
		String version = "openstlinux-6.6-v25.06";
		assertTrue(registry.getSourceInfos("No version available").isEmpty());

		List<ISourceInfo> infos = registry.getSourceInfos(version);
		// Descriptors are listed sorted by path, so linux.properties comes before
		// u-boot.properties.
		ISourceInfo linux = infos.get(0);
		ISourceInfo uboot = infos.get(1);
		assertEquals(ISourceInfo.SourceInfoKind.UBOOT, uboot.getType());
		assertEquals(Paths.get("stubs/sample/sources", version, "u-boot").toAbsolutePath(), uboot.getSourcePath());
		assertEquals(Optional.empty(), uboot.getMakeArgument());
		assertEquals(Optional.empty(), uboot.getBuildDirectory());
		assertEquals(Optional.of("ARCH=arm"), linux.getMakeArgument());
		assertEquals(Optional.of("/build"), linux.getBuildDirectory());

		List<BuildTarget> targets = linux.getBuildTargets();
		// Targets are ordered by the number in their key, and a target with no .name key has a
		// null label.
		assertEquals(Arrays.asList("Kernel image", null, "Device tree EXT_DTS_DTB_TARGET", null),
				targets.stream().map(BuildTarget::getTargetName).collect(Collectors.toList()));
		assertEquals(List.of("zImage", "modules", "EXT_DTS_DTB_TARGET", "EXT_DTS_BASENAME_TARGET.dtbo"),
				targets.stream().map(t -> t.getTargetCommand().get()).collect(Collectors.toList()));
	}
}
