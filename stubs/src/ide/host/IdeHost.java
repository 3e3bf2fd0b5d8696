/*
 * Stand-in for the Eclipse IDE that hosts this plug-in (no registry serves the IDE with CDT). It
 * starts the platform in this process, with every class loaded from the ordinary classpath, and opens
 * the wizard as the workbench does for File > New. Arguments: the folder of a project to select
 * (optional). The workspace folder is the system property "workspace" (default target/workspace).
 */
package ide.host;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

import com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard.NewLinuxProjectFromSourceWizard;

public class IdeHost {
	/** Started in this order: lazy activation never fires when classes come from the classpath. */
	private static final List<String> STARTED = List.of("org.apache.felix.scr", "org.eclipse.equinox.common",
			"org.eclipse.core.jobs", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
			"org.eclipse.core.filesystem", "org.eclipse.core.expressions", "org.eclipse.core.resources");
	private static final List<String> INSTALLED = List.of("org.osgi.service.prefs", "org.osgi.service.component",
			"org.osgi.util.promise", "org.osgi.util.function", "com.st.stm32cube.ide.mpu.linux.projectcreation");
	/** The bundle installed from each classpath entry. */
	private static final Map<Path, Bundle> BUNDLES = new ConcurrentHashMap<>();
	private static Framework framework;

	public static void main(String[] args) throws Exception {
		startPlatform(Paths.get(System.getProperty("workspace", "target/workspace")));
		try {
			IStructuredSelection selection = args.length > 0 ? new StructuredSelection(openProject(Paths.get(args[0])))
					: StructuredSelection.EMPTY;
			Display.getDefault();
			NewLinuxProjectFromSourceWizard wizard = new NewLinuxProjectFromSourceWizard();
			wizard.init(null, selection);
			new WizardDialog(null, wizard).open();
		} finally {
			stopPlatform();
		}
	}

	/** Starts the platform once in this process, with its workspace in the folder. */
	public static synchronized void startPlatform(Path workspace) throws Exception {
		if (framework != null) {
			return;
		}
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.bootdelegation", "*");
		config.put("osgi.parentClassloader", "fwk");
		config.put("osgi.instance.area", workspace.toAbsolutePath().toUri().toString());
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		Map<String, Bundle> byName = new HashMap<>();
		Enumeration<URL> manifests = IdeHost.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
		while (manifests.hasMoreElements()) {
			URL url = manifests.nextElement();
			String name;
			try (InputStream in = url.openStream()) {
				name = String.valueOf(new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME));
			}
			name = name.split(";")[0].trim();
			if (STARTED.contains(name) || INSTALLED.contains(name)) {
				String root = url.toString().replaceFirst("^jar:", "").replaceFirst("!?/META-INF/MANIFEST.MF$", "");
				Path entry = Paths.get(new URI(root));
				Bundle bundle = context.installBundle("reference:" + entry.toUri());
				BUNDLES.put(entry, bundle);
				byName.put(name, bundle);
			}
		}
		// Resolve all first: a bundle resolved after core.resources starts changes the content types,
		// and the job that then flushes the workspace's content cache may run before it is open.
		framework.adapt(FrameworkWiring.class).resolveBundles(null);
		for (String name : STARTED) {
			byName.get(name).start();
		}
	}

	/** Saves the workspace, lets the auto-build end, and stops the platform. */
	public static synchronized void stopPlatform() throws Exception {
		ResourcesPlugin.getWorkspace().save(true, null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		framework.stop();
		framework.waitForStop(10000);
		framework = null;
		BUNDLES.clear();
	}

	/** Opens the project of the folder (one holding a .project) in the workspace. */
	public static IProject openProject(Path folder) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = workspace.loadProjectDescription(
				org.eclipse.core.runtime.Path.fromOSString(folder.toAbsolutePath().resolve(".project").toString()));
		IProject project = workspace.getRoot().getProject(description.getName());
		if (!project.exists()) {
			project.create(description, null);
		}
		project.open(null);
		return project;
	}

	/** Tells the framework which installed bundle a classpath class belongs to. */
	public static class ClasspathBundles implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			try {
				URL location = classFromBundle.getProtectionDomain().getCodeSource().getLocation();
				return Optional.ofNullable(BUNDLES.get(Paths.get(location.toURI())));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
	}
}
