/*
 * Wizard that copies OpenSTLinux sources for a chosen version and package into a folder, then sets
 * up a project on them. init reads the workbench selection: a location, plus, for a project with a
 * device tree manifest, its version, per-kind device tree paths and a name prefix. addPages passes
 * these to the single page, so init must run first. performFinish reads the page's choices and
 * runs a source copy task followed by a project setup task. Each task runs in the wizard container
 * with a progress monitor.
 */
package com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.devicetree.DeviceTreeSetupRcpServiceProcess;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo.SourceInfoKind;
import com.st.stm32cube.ide.mpu.linux.projectcreation.ui.UiMessages;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NewLinuxProjectFromSourceWizard extends Wizard implements INewWizard {

	/**
	 * Stays null unless the selected project's device tree manifest reports a version; the page
	 * then locks its version combo to it.
	 */
	private String versionInput = null; 
	private IPath locationInput = null; 
	/**
	 * Maps a version to device tree paths per source kind; init adds at most one entry, keyed by
	 * versionInput.
	 */
	private Map<String, Map<SourceInfoKind, IPath>> dtInput = new HashMap<>(); 
	private NewLinuxProjectFromSourceWizardPage wizardPage;
	/**
	 * Stays empty unless a project is selected; performFinish joins a non-empty prefix to the
	 * package name.
	 */
	private String projectNamePrefix = ""; 

	public NewLinuxProjectFromSourceWizard() {
		// Needed so getContainer().run can show progress for the forked copy and setup tasks.
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

		// On any other OS, the error dialog is queued on the UI thread and the exception aborts
		// init.
		if (!Platform.getOS().equals("linux")) { 
			Display.getDefault().asyncExec(() -> {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Setup error", "This operation is only supported on Linux !");
			});
			throw new RuntimeException("This operation is only supported on Linux !");
		}
		Object element = selection.getFirstElement();

		if (element instanceof IContainer) {
			IContainer container = (IContainer) element;
			locationInput = container.getLocation();

			// Attempt to retrieve & save data from device tree manifest file 
			if (element instanceof IProject) { 
				IProject project = (IProject) element;
				versionInput = DeviceTreeSetupRcpServiceProcess.getDeviceTreeManifestVersion(project);
				// Device tree paths are read only when the manifest has a version. Each relative
				// path is resolved against the project location, e.g. project /work/p with kernel
				// path dts/a.dts gives /work/p/dts/a.dts.
				if (versionInput != null) {
					Map<SourceInfoKind, IPath> verDt = new HashMap<>();
					String relPath = DeviceTreeSetupRcpServiceProcess.getDeviceTreeManifestKernelDt(project);
					if (relPath != null) {
						verDt.put(SourceInfoKind.LINUX, project.getLocation().append(relPath));
					}
					relPath = DeviceTreeSetupRcpServiceProcess.getDeviceTreeManifestUbootDt(project);
					if (relPath != null) {
						verDt.put(SourceInfoKind.UBOOT, project.getLocation().append(relPath));
					}
					relPath = DeviceTreeSetupRcpServiceProcess.getDeviceTreeManifestTfaDt(project);
					if (relPath != null) {
						verDt.put(SourceInfoKind.TFA, project.getLocation().append(relPath));
					}
					dtInput.put(versionInput, verDt);
				}
				// The prefix is set even when the manifest has no version.
				projectNamePrefix = project.getName();
			}
		}
		else {
			// With no container selected, the workspace root becomes the default location.
			locationInput =  ResourcesPlugin.getWorkspace().getRoot().getLocation();
		}
	}

	@Override
	public boolean performFinish() {

		// When the page is invalid nothing is fetched, and the method still returns true.
		if (wizardPage.isValid()) { 
			try {
				// Use version & package to generate path
				String version = wizardPage.getVersion();
				ISourceInfo sourceInfo = wizardPage.getPackage().orElse(null);
				IPath location = wizardPage.getLocation();
				// The destination is the chosen folder plus the package name, e.g. /work and pkgA
				// give /work/pkgA, the same folder the page checks does not exist yet.
				location = location.append(sourceInfo.getName());

				// The SDK location for the version is passed to the copy task as its build source
				// path.
				String sdkPath = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(version);
				
				String projectName = sourceInfo.getName();
				IPath extDts = wizardPage.getExternalDts();
				if (projectNamePrefix != null && !projectNamePrefix.isEmpty()) {
					// e.g. prefix proj and package pkgA give the project name proj_pkgA.
					projectName = projectNamePrefix + "_" + projectName;
				}
				// Start import process
				if (fetchSources(sourceInfo, location, sdkPath, extDts)) {
					if (!setupOpenSTLinuxProject(location, projectName, version, sourceInfo, extDts)) {
						MessageDialog.openError(getShell(), UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_title, 
								UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizard_projectsetupfailed);
					}
				}
				else {
					MessageDialog.openError(getShell(), UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_title, 
							UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizard_sourceinstallfailed);
				}
				
			}
			catch (IOException | OperationCanceledException | IllegalArgumentException | InterruptedException | URISyntaxException e) {
				// These exceptions are only logged, under one message for all of them, with no
				// dialog.
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.projectcreation", e, "Failed to get SDK path"); //$NON-NLS-1$
			}
		}
		// Every path returns true, so the wizard closes whether or not the steps succeeded.
		return true; 
	}

	@Override
	public boolean canFinish() {
		// The page's isValid also updates the page message as a side effect.
		return wizardPage.isValid();
	}

	/**
	 * Set up the OpenSTLinux project on the fetched sources
	 * @param location
	 * @param projectName
	 * @param sdkVersion
	 * @param sourceInfo
	 * @param extDts
	 * @return true on success
	 */
	private boolean setupOpenSTLinuxProject(final IPath location, 
			final String projectName, final String sdkVersion,
			final ISourceInfo sourceInfo, final IPath extDts) {
		boolean res = true;
		try {
			// run with fork and cancelable set blocks until the task ends; a task failure arrives
			// wrapped in InvocationTargetException.
			getContainer().run(true, true, OpenSTLinuxUtils.createProjectSetupTask(location, projectName, sourceInfo, sdkVersion, "", extDts));
		}
		catch (InvocationTargetException | InterruptedException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.projectcreation", e, "Failed to setup project"); //$NON-NLS-1$
			res = false;
		}
		return res;
	}

	/**
	 * Proceed with fetching the sources for the project
	 * @param sourceInfo
	 * @param projectPath
	 * @param buildSourcePath
	 * @param extDts
	 * @return true on success
	 */
	private boolean fetchSources(final ISourceInfo sourceInfo, final IPath projectPath, final String buildSourcePath, final IPath extDts) {
		boolean res = true;
		try {
			getContainer().run(true, true, OpenSTLinuxUtils.createSourceCopyTask(sourceInfo,projectPath, buildSourcePath, extDts));
		}
		catch (InvocationTargetException | InterruptedException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.projectcreation", e, "Failed to fetch sources"); //$NON-NLS-1$
			res = false;
		}
		return res;
	}

	@Override
	public void addPages() {
		// The page gets the values init gathered, so init must have been called before pages are
		// added.
		wizardPage = new NewLinuxProjectFromSourceWizardPage(versionInput, dtInput, locationInput);
		addPage(wizardPage);
	}
}
