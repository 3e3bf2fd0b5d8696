package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import java.util.Optional;

/**
 * A make target of a source package: the command passed to make and an optional label.
 */
public class BuildTarget {
	private final String targetName;
	private final String targetCommand;

	public BuildTarget(String targetName, String targetCommand) {
		this.targetName = targetName;
		this.targetCommand = targetCommand;
	}

	/**
	 * @return the label shown to the user, or null when the target has none
	 */
	public String getTargetName() {
		return targetName;
	}

	public Optional<String> getTargetCommand() {
		return Optional.ofNullable(targetCommand);
	}
}
