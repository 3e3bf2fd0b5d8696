/*
 * Supplies the wizard's work for creating OpenSTLinux projects: one task runs an external script
 * that installs a source package, and another builds a CDT make project around those sources. The
 * factory methods at the bottom build both tasks from an ISourceInfo, and the registry lookups
 * list the versions and source infos a wizard can offer. Project setup uses the source kind to
 * pick a project nature. It also applies the source's make argument and build directory, and
 * registers its build targets, turning external device tree placeholders into one make target per
 * .dts file. Each task signals failure by throwing InvocationTargetException.
 */
package com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.BuildTarget;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.SourceInfoRegistry;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * This UI utility class contains methods and tasks to be used for linux projects creation
 */
public class OpenSTLinuxUtils {
	/*
	 * Option used to store the SDK version.
	 */
	public static final String SDK_VERSION_OPTION_ID = "com.st.stm32cube.ide.mpu.option.sdkversion";

	/*
	 * Option used to store the target sysroot location.
	 */
	public static final String SDK_TARGET_SYSROOT_OPTION_ID = "com.st.stm32cube.ide.mpu.option.sdktargetsysroot";

	/*
	 * The MPU toolchain definition
	 */
	public static final String SDK_TOOLCHAIN_ID = "com.st.stm32cube.ide.mpu.gnu.managedbuild.toolchain.base";

	/*
	 * The EXE project type definition
	 */
	public static final String SDK_PROJECT_TYPE_EXE_OPTION_ID = "com.st.stm32cube.ide.mpu.gnu.managedbuild.projecttype.exe";

	/**
	 * Variable to manage user provided External DTS - Device tree file basename for dtb, dtbo targets
	 */
	public static final String EXT_DTS_BASENAME_TARGET_VAR = "EXT_DTS_BASENAME_TARGET";

	/**
	 * Variable to manage user provided External DTS - Complete device tree file name for dtb, dtbo targets
	 */
	public static final String EXT_DTS_DTB_TARGET_VAR = "EXT_DTS_DTB_TARGET";

	/**
	 * Filled once by the static block; a source kind with no entry makes get return null, and
	 * setup then adds no OpenSTLinux nature.
	 */
	private static Map<ISourceInfo.SourceInfoKind, String> natureMap = new HashMap<>();

	static {
		natureMap.put(ISourceInfo.SourceInfoKind.LINUX, "com.st.stm32cube.ide.mpu.linux.OSTL_LinuxProjectNature");
		natureMap.put(ISourceInfo.SourceInfoKind.OPTEE, "com.st.stm32cube.ide.mpu.linux.OSTL_OpteeProjectNature");
		natureMap.put(ISourceInfo.SourceInfoKind.TFA, "com.st.stm32cube.ide.mpu.linux.OSTL_TfaProjectNature");
		natureMap.put(ISourceInfo.SourceInfoKind.UBOOT, "com.st.stm32cube.ide.mpu.linux.OSTL_UbootProjectNature");
	}

	/**
	 * Runnable task to install the selected kind of sources into #dest folder
	 */
	public static class SourceInstallTask implements IRunnableWithProgress {
		/**
		 * Executable launched as the subprocess; src, dest and the optional external DTS directory
		 * become its three positional arguments, in that order.
		 */
		private Path copyTool;
		private Path src;
		private IPath dest;
		private String sdkPath;
		private IPath extDts;

		public SourceInstallTask(Path copyTool, Path src, IPath dest, String sdkPath, IPath extDts) {
			this.copyTool = copyTool;
			this.src = src;
			this.dest = dest;
			this.sdkPath = sdkPath;
			this.extDts = extDts;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			// A null external DTS becomes an empty argument, so the script always receives three
			// arguments after its own path.
			String extDtsStr = extDts == null ? "" : extDts.toOSString();
			ProcessBuilder pb = new ProcessBuilder(copyTool.toString(), src.toString(), dest.toOSString(), extDtsStr);
			// The environment starts as a copy of this process's environment; the ProcessBuilder
			// map rejects null values, so a null sdkPath throws NullPointerException here.
			pb.environment().put("SDKPATH", sdkPath);
			// The script's output goes to the IDE process's own streams rather than to the
			// monitor, and no pipe is left unread that could stall the child.
			pb.inheritIO(); // Pass our output streams to the subprocess
			if (monitor != null) {
				monitor.beginTask("Installing sources", 1);
			}
			try {
				Process process = pb.start();
				// Blocks the calling thread until the script exits, with no timeout.
				int exitCode = process.waitFor();
				if (exitCode != 0) {
					// A non-zero exit is reported with an empty cause, so the caller learns
					// neither the exit code nor a message.
					throw new InvocationTargetException(new Exception());
				}
			} catch (IOException | InterruptedException e) {
				// An interrupt is wrapped like an I/O failure rather than rethrown as
				// InterruptedException.
				throw new InvocationTargetException(e);
			}
			if (monitor != null) {
				monitor.worked(1);
			}
		}
	}

	/**
	 * The task to set up the project
	 */
	public static class ProjectSetupTask implements IRunnableWithProgress {
		private final IPath location;
		private final String projectName;
		private final String sdkVersion;
		private final String targetSysRoot;
		private final ISourceInfo sourceInfo;
		/**
		 * Directory scanned for top-level .dts files when expanding the external device tree
		 * placeholders in build target commands.
		 */
		private IPath extDts;

		public ProjectSetupTask(IPath location, String projectName, ISourceInfo sourceInfo, String sdkVersion,
				String targetSysRoot, IPath extDts) {
			this.location = location;
			this.projectName = projectName;
			this.sdkVersion = sdkVersion;
			this.targetSysRoot = targetSysRoot;
			this.sourceInfo = sourceInfo;
			this.extDts = extDts;
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			if (monitor != null) {
				monitor.beginTask("Setup project", 1);
			}
			// A null result is the only failure signal; the reason is found only in the log.
			if (setupOpenSTLinuxProject() == null) {
				throw new InvocationTargetException(new Exception());
			}
			if (monitor != null) {
				monitor.worked(1);
			}
		}

		/**
		 * Returns the project only when every step succeeds; each failing branch logs an error and
		 * leaves the result null. It requires a location with at least one segment.
		 */
		private IProject setupOpenSTLinuxProject() {
			IProject retVal = null;
			if (location == null || location.lastSegment() == null) {
				return retVal;
			}
			try {
				// Called with false to look up the project without creating it, so an existing
				// project is never reconfigured.
				IProject project = ProjectUtilities.getProject(location.toOSString(), projectName, false);
				if (!project.exists()) {
					// The default indexer is switched to the null indexer while the project is
					// created and is restored in the finally block, even when a step throws.
					String defaultIndexId = CCorePlugin.getIndexManager().getDefaultIndexerId();
					CCorePlugin.getIndexManager().setDefaultIndexerId("org.eclipse.cdt.core.nullindexer");
					try {
						// The same lookup with true creates the project at the given location.
						project = ProjectUtilities.getProject(location.toOSString(), projectName, true);
						if (project != null) {
							project = ProjectUtilities.convertToCDTProject(project, null);
							ICProject cProject = CoreModel.getDefault().create(project);
							if (cProject != null) {
								// Unlike the default indexer, this per-project setting is not
								// restored, so the new project keeps the null indexer.
								CCorePlugin.getIndexManager().setIndexerId(cProject,
										"org.eclipse.cdt.core.nullindexer");
							}

							ICProjectDescriptionManager mngr = CoreModel.getDefault()
									.getProjectDescriptionManager();
							// Passing false asks for a fresh description instead of loading any
							// stored one.
							ICProjectDescription description = mngr.createProjectDescription(project, false);

							final ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);

							final IToolChain toolChain = ManagedBuildManager.getExtensionToolChain(SDK_TOOLCHAIN_ID);
							final IProjectType projType = ManagedBuildManager
									.getExtensionProjectType(SDK_PROJECT_TYPE_EXE_OPTION_ID);

							String ostlNature = natureMap.get(sourceInfo.getType());
							if (ostlNature != null) {
								ProjectUtilities.setProjectNature(project, ostlNature);
							}

							if (toolChain != null && projType != null) {
								final ManagedProject mProj = new ManagedProject(project, projType);
								info.setManagedProject(mProj);

								final IConfiguration[] configs = ManagedBuildManager
										.getExtensionConfigurations(toolChain, projType);
								if (configs.length > 0) {
									// The first extension configuration is the base;
									// calculateChildId derives a new id from its id so the copy
									// gets an id of its own.
									IConfiguration baseConfig = configs[0];
									Configuration config = new Configuration(mProj, (Configuration) baseConfig,
											ManagedBuildManager.calculateChildId(baseConfig.getId(), null), false,
											true);
									// Binds a CDT configuration description to the managed build
									// data of the new configuration.
									ICConfigurationDescription cfgDes = description.createConfiguration(
											"org.eclipse.cdt.managedbuilder.core.configurationDataProvider",
											config.getConfigurationData());
									config.setConfigurationDescription(cfgDes);

									config.exportArtifactInfo();
									IBuilder builder = config.getEditableBuilder();
									if (builder != null) {
										// Turns off makefile generation, so builds run the make
										// files shipped with the installed sources.
										builder.setManagedBuildOn(false);

										String makeArgument = sourceInfo.getMakeArgument().orElse(null);
										if (makeArgument != null) {
											builder.setArguments(makeArgument);
										}
										String buildDirectory = sourceInfo.getBuildDirectory().orElse(null);
										if (buildDirectory != null) {
											String currBuildPath = builder.getBuildPath();
											// The two strings are joined with no separator. For
											// example, build path "/ws/proj" plus "/out" gives
											// "/ws/proj/out", but plus "out" gives "/ws/projout".
											builder.setBuildAttribute(
													"org.eclipse.cdt.make.core.build.location",
													currBuildPath + buildDirectory);
										}

										config.setName("Default");
										config.setArtifactName(project.getName());

										// Apply the project description with the new configuration
										mngr.setProjectDescription(project, description);

										// Create a build target for each known Target name / command pair
										final IMakeTargetManager targetManager = MakeCorePlugin.getDefault()
												.getTargetManager();
										if (targetManager != null) {
											// Empty when extDts is null or not a directory, and
											// then placeholder targets produce no make target at
											// all.
											File[] dtss = getDeviceTreeSources(extDts);
											for (BuildTarget buildTarget : sourceInfo.getBuildTargets()) {
												String targetName = buildTarget.getTargetName();
												String targetCommand = buildTarget.getTargetCommand().orElse(null);
												// With this fallback, targetName is non-null
												// whenever targetCommand is, so the replaceAll calls
												// below cannot hit a null name.
												if (targetName == null) {
													targetName = targetCommand;
												}
												// The basename placeholder is tested first, so a
												// command holding both placeholders only gets this
												// one replaced. Example: with board.dts the command
												// "EXT_DTS_BASENAME_TARGET" becomes "board".
												if (targetCommand != null
														&& targetCommand.contains(EXT_DTS_BASENAME_TARGET_VAR)) {
													for (File dts : dtss) {
														// The filter guarantees a ".dts" suffix, so a dot is
														// always found; "a.b.dts" gives "a.b".
														String baseName = dts.getName().substring(0,
																dts.getName().lastIndexOf('.'));
														setupBuildTarget(targetManager, project,
																targetName.replaceAll(EXT_DTS_BASENAME_TARGET_VAR,
																		baseName),
																targetCommand.replaceAll(EXT_DTS_BASENAME_TARGET_VAR,
																		baseName));
													}
												} else if (targetCommand != null
														&& targetCommand.contains(EXT_DTS_DTB_TARGET_VAR)) {
													for (File dts : dtss) {
														String baseName = dts.getName().substring(0,
																dts.getName().lastIndexOf('.'));
														// Same expansion with the .dtb suffix added:
														// board.dts turns the placeholder into "board.dtb".
														setupBuildTarget(targetManager, project,
																targetName.replaceAll(EXT_DTS_DTB_TARGET_VAR,
																		baseName + ".dtb"),
																targetCommand.replaceAll(EXT_DTS_DTB_TARGET_VAR,
																		baseName + ".dtb"));
													}
												} else {
													// Also reached when targetCommand is null, which
													// registers a target whose build attribute is null.
													setupBuildTarget(targetManager, project, targetName, targetCommand);
												}
											}
										} else {
											MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.projectcreation",
													"setupOpenSTLinuxProject, No target manager");
										}

										// Finally set options value for SDK version and target sysroot
										final IToolChain configToolchain = config.getToolChain();
										// Both options are looked up on the new configuration's
										// toolchain by superclass id and then given the wizard's
										// SDK values.
										IOption sdkVersionOption = configToolchain
												.getOptionBySuperClassId(SDK_VERSION_OPTION_ID);
										IOption targetSysRootOption = configToolchain
												.getOptionBySuperClassId(SDK_TARGET_SYSROOT_OPTION_ID);
										ManagedBuildManager.setOption(config, configToolchain, sdkVersionOption,
												sdkVersion);
										ManagedBuildManager.setOption(config, configToolchain, targetSysRootOption,
												targetSysRoot);

										// Writes the managed build settings to disk, forcing the
										// save.
										ManagedBuildManager.saveBuildInfo(project, true);

										// Only this line sets a non-null result, after every step
										// above has passed.
										retVal = project;
									} else {
										MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.projectcreation",
												"setupOpenSTLinuxProject, No builder");
									}
								} else {
									MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.projectcreation",
											"setupOpenSTLinuxProject, No base config");
								}
							} else {
								MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.projectcreation",
										"setupOpenSTLinuxProject, Toolchain not found");
							}
						} else {
							MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.projectcreation",
									"setupOpenSTLinuxProject, Project creation failed");
						}
					} finally {
						// Restores the global default indexer whatever happened during creation.
						CCorePlugin.getIndexManager().setDefaultIndexerId(defaultIndexId);
					}
				} else {
					// An existing project is left untouched and the task fails.
					MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.projectcreation",
							"setupOpenSTLinuxProject, Project already exists: " + projectName);
				}
			} catch (CoreException e) {
				// Any CoreException ends setup with a null result, including one thrown while
				// adding make targets; steps already applied stay in place.
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.projectcreation", e,
						"setupOpenSTLinuxProject, Project setup failed for " + projectName);
			}
			return retVal;
		}

		/**
		 * Creates a target run by the CDT make target builder; the BUILD_TARGET attribute holds
		 * what make is asked to build, and addTarget registers the target with the project.
		 */
		private void setupBuildTarget(final IMakeTargetManager targetManager, IProject project, String targetName,
				String targetCommand) throws CoreException {
			IMakeTarget target = targetManager.createTarget(project, targetName,
					"org.eclipse.cdt.build.MakeTargetBuilder");
			if (target != null) {
				target.setBuildAttribute(IMakeTarget.BUILD_TARGET, targetCommand);
				targetManager.addTarget(target);
			} else {
				MCULoggerPlugin.logErrorMessage("com.st.stm32cube.ide.mpu.linux.projectcreation",
						"setupOpenSTLinuxProject, Unable to create make target " + targetName);
			}
		}

		/**
		 * Never returns null for a missing or non-directory path. It lists only direct children
		 * whose names end in ".dts", case-sensitive, in the order listFiles returns them.
		 */
		private static File[] getDeviceTreeSources(IPath dir) {
			if (dir != null) {
				File file = dir.toFile();
				if (file.isDirectory() && file.exists()) {
					File[] dtss = file.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return name.endsWith(".dts");
						}
					});
					return dtss;
				}
			}
			return new File[] {};
		}
	}

	/**
	 * @return the List of source information relative to the OpenSTLinux version provided as input
	 */
	public static List<ISourceInfo> getSourceInfo(String version) {
		// Delegates to the registry singleton; the version string selects which source infos are
		// returned.
		return SourceInfoRegistry.getInstance().getSourceInfos(version);
	}

	/**
	 * @return the Set of OpenSTLinux versions currently supported
	 */
	public static Set<String> getSourceVersions() {
		return SourceInfoRegistry.getInstance().getSourceVersions();
	}

	/**
	 * Creates a suitable IRunnableWithProgress for the source information provided as input
	 */
	public static IRunnableWithProgress createSourceCopyTask(ISourceInfo info, IPath location, String sdkPath,
			IPath extDts) {
		// The source info gives both the install script and the source package; location becomes
		// the script's destination argument.
		return new SourceInstallTask(info.getScriptPath(), info.getSourcePath(), location, sdkPath, extDts);
	}

	/**
	 * Creates a suitable IRunnableWithProgress for the source information provided as input
	 */
	public static IRunnableWithProgress createProjectSetupTask(IPath location, String projectName,
			ISourceInfo sourceInfo, String sdkVersion, String targetSysRoot, IPath extDts) {
		// sourceInfo must be non-null, because setup reads its type, make argument, build
		// directory and build targets.
		return new ProjectSetupTask(location, projectName, sourceInfo, sdkVersion, targetSysRoot, extDts);
	}

}
