/* Stand-in for CDT's managed build manager (CDT is not served by any registry). Every toolchain and
 * project type asked for exists, with one base configuration; saveBuildInfo writes the project's
 * configurations and make targets to its .cproject, one "key=value" entry a line. */
package org.eclipse.cdt.managedbuilder.core;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Fakes CDT's build manager: each lookup builds fresh objects, and saveBuildInfo writes the
 * project's described configurations and shared make targets to .cproject as key=value lines,
 * where CDT writes XML.
 */
public class ManagedBuildManager {
	private static final AtomicInteger childIds = new AtomicInteger();

	public static ManagedBuildInfo createBuildInfo(IProject project) {
		return new ManagedBuildInfo();
	}

	/**
	 * Any id yields a new empty toolchain here, whereas CDT returns the registered extension, or
	 * null for an unknown id.
	 */
	public static IToolChain getExtensionToolChain(String id) {
		return new IToolChain();
	}

	public static IProjectType getExtensionProjectType(String id) {
		return new IProjectType(id);
	}

	public static IConfiguration[] getExtensionConfigurations(IToolChain toolChain, IProjectType projectType) {
		return new IConfiguration[] { new Configuration(projectType.getId() + ".base") };
	}

	public static String calculateChildId(String superId, String suffix) {
		return superId + "." + (suffix != null ? suffix : String.valueOf(childIds.incrementAndGet()));
	}

	public static IOption setOption(IConfiguration config, IToolChain holder, IOption option, String value) {
		option.setValue(value);
		return option;
	}

	public static boolean saveBuildInfo(IProject project, boolean force) throws CoreException {
		StringBuilder text = new StringBuilder();
		ICProjectDescription description = CoreModel.getDefault().getProjectDescriptionManager()
				.getProjectDescription(project);
		for (ICConfigurationDescription cfgDes : description != null ? description.getConfigurations()
				: List.<ICConfigurationDescription>of()) {
			Configuration config = (Configuration) cfgDes.getConfigurationData();
			IBuilder builder = config.getEditableBuilder();
			line(text, "configuration", config.getName());
			line(text, "artifactName", config.getArtifactName());
			line(text, "managedBuildOn", String.valueOf(builder.isManagedBuildOn()));
			line(text, "arguments", builder.getArguments());
			line(text, "buildLocation", builder.getBuildPath());
			for (IOption option : config.getToolChain().getOptions()) {
				line(text, "option." + option.getId(), option.getValue());
			}
		}
		for (IMakeTarget target : MakeCorePlugin.getDefault().getTargetManager().getTargets(project)) {
			line(text, "target." + target.getName(), target.getBuildAttribute(IMakeTarget.BUILD_TARGET));
		}
		IFile file = project.getFile(".cproject");
		ByteArrayInputStream contents = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(contents, true, false, null);
		} else {
			file.create(contents, true, null);
		}
		return true;
	}

	private static void line(StringBuilder text, String key, String value) {
		text.append(key).append('=').append(value == null ? "" : value).append('\n');
	}
}
