package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * One installed OpenSTLinux source package: where its sources and copy tool are, and how it is
 * built.
 */
public interface ISourceInfo {

	/**
	 * The kinds of source package, each set up as its own kind of project.
	 */
	enum SourceInfoKind {
		LINUX, OPTEE, TFA, UBOOT
	}

	String getName();

	SourceInfoKind getType();

	/**
	 * @return the folder holding the package's sources
	 */
	Path getSourcePath();

	/**
	 * @return the tool that copies the sources into a new folder
	 */
	Path getScriptPath();

	Optional<String> getMakeArgument();

	Optional<String> getBuildDirectory();

	/**
	 * @return the package's make targets, in their declared order
	 */
	List<BuildTarget> getBuildTargets();
}
