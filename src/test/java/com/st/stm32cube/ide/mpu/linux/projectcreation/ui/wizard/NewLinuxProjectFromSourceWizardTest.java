/*
 * Drives the new-project-from-source wizard through its dialog, with the platform started once on
 * the sample release. The page lists the installed versions and packages. It takes its version,
 * location and device tree folder from a selected board project's manifest, and blocks finishing
 * when that version is not installed. On finish it creates the package's project inside the board
 * folder. The fields are found by position among the page's children, so these tests depend on the
 * page's layout order.
 */
package com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard;

import static com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard.TestPlatform.VERSION;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.common.services.adapted.core.devicetree.DeviceTreeSetupRcpServiceProcess;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NewLinuxProjectFromSourceWizardTest {
	private WizardDialog dialog;
	private NewLinuxProjectFromSourceWizard wizard;
	private NewLinuxProjectFromSourceWizardPage page;
	/**
	 * Set by open() from the page's children; each test opens a fresh dialog, so these are
	 * reassigned every time.
	 */
	private Combo versions;
	private Combo packages;
	private Text location;

	@BeforeAll
	static void start() throws Exception {
		TestPlatform.start();
	}

	/** Opens the wizard as the workbench does, and finds the page's fields. */
	private void open(IStructuredSelection selection) {
		wizard = new NewLinuxProjectFromSourceWizard();
		wizard.init(null, selection);
		// A null parent shell needs no workbench window, and create() builds the page controls
		// without entering the blocking loop that open() would.
		dialog = new WizardDialog(null, wizard);
		dialog.create();
		page = (NewLinuxProjectFromSourceWizardPage) dialog.getCurrentPage();
		Control[] fields = ((Composite) page.getControl()).getChildren();
		// Only the children at 1, 3 and 5 are used; a change in the page's child order breaks
		// these casts.
		versions = (Combo) fields[1];
		packages = (Combo) fields[3];
		location = (Text) fields[5];
	}

	private void selectPackage(int index) {
		packages.select(index);
		// SWT's select() sends no Selection event, so the page's listeners are notified by hand;
		// without this the page would not see the new choice.
		packages.notifyListeners(SWT.Selection, new Event());
	}

	@AfterEach
	void close() {
		dialog.close();
	}

	@Test
	void listsTheInstalledVersionsAndPackages() {
		open(StructuredSelection.EMPTY);
		assertArrayEquals(new String[] { VERSION }, versions.getItems());
		assertArrayEquals(new String[] { "linux", "u-boot" }, packages.getItems());
		// With an empty selection, the location defaults to the workspace root folder.
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString(), location.getText());
		assertTrue(page.isPageComplete());
		selectPackage(1);
		assertEquals("u-boot", page.getPackage().get().getName());
		assertTrue(wizard.canFinish());
	}

	@Test
	void presetsFromTheSelectedProject() throws Exception {
		// Each board is copied to its own temporary folder under a distinct name, so the tests
		// share no workspace project.
		IProject board = TestPlatform.board("preset");
		open(new StructuredSelection(board));
		assertEquals(VERSION, versions.getText());
		// A manifest in the selected project fixes the version and location, so both fields are
		// disabled.
		assertFalse(versions.isEnabled());
		assertEquals(board.getLocation().toOSString(), location.getText());
		assertFalse(location.isEnabled());
		// The external device tree folder comes from the manifest's kernel.dt entry, resolved
		// against the board folder; choosing u-boot at index 1 clears it.
		assertEquals(board.getLocation().append("kernel"), page.getExternalDts());
		assertTrue(wizard.canFinish());
		selectPackage(1);
		assertNull(page.getExternalDts());
	}

	@Test
	void versionNotInstalledOrNoManifest() throws Exception {
		IProject board = TestPlatform.board("other");
		Path manifest = board.getLocation().append(DeviceTreeSetupRcpServiceProcess.MANIFEST_FILE).toFile().toPath();
		// Names a version with no installed sources, which puts the page in a warning state,
		// disables both choices and keeps the wizard from finishing.
		Files.writeString(manifest, "version=openstlinux-0.1\nkernel.dt=kernel\n");
		open(new StructuredSelection(board));
		assertEquals(IMessageProvider.WARNING, page.getMessageType());
		assertFalse(versions.isEnabled());
		assertFalse(packages.isEnabled());
		assertFalse(wizard.canFinish());
		// Closed here before reopening; the close after the test then acts on the second dialog.
		close();

		// Without a manifest, the selection still gives the location, and the fields stay
		// editable.
		Files.delete(manifest);
		open(new StructuredSelection(board));
		assertTrue(versions.isEnabled());
		assertTrue(location.isEnabled());
		assertEquals(board.getLocation().toOSString(), location.getText());
		assertNull(page.getExternalDts());
	}

	@Test
	void finishCopiesTheSourcesAndSetsUpTheProject() throws Exception {
		IProject board = TestPlatform.board("finish");
		open(new StructuredSelection(board));
		// Finishing with the first package, linux, names the project after the board plus the
		// package and places it in a linux subfolder of the board.
		assertTrue(wizard.performFinish());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("finish_linux");
		assertTrue(project.isOpen());
		assertEquals(board.getLocation().append("linux"), project.getLocation());
		assertTrue(project.getFile("board-a.dts").exists());
		// The descriptor's EXT_DTS_BASENAME_TARGET.dtbo template is expanded once per device tree,
		// giving board-b.dtbo here.
		assertTrue(Files.readString(project.getFile(".cproject").getLocation().toFile().toPath())
				.contains("target.board-b.dtbo=board-b.dtbo"));
	}
}
