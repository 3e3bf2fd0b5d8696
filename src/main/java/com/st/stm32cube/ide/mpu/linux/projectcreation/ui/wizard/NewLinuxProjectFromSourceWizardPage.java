/*
 * Wizard page where the user picks an installed OpenSTLinux version, one of its source packages
 * and a destination folder. Widget events copy choices into the selected fields. A version change
 * reloads the package list, and a package change looks up the external device tree for that
 * version and package kind. Each change recomputes page completion through isValid, which requires
 * a version, a package and an existing folder that has no entry named after the package. A version
 * preset by the wizard locks the version combo, and with a preset location it also locks the
 * location fields.
 */
package com.st.stm32cube.ide.mpu.linux.projectcreation.ui.wizard;

import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo.SourceInfoKind;
import com.st.stm32cube.ide.mpu.linux.projectcreation.ui.UiMessages;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewLinuxProjectFromSourceWizardPage  extends WizardPage {

	/**
	 * Placeholder entries shown in an empty combo; the placeholder text is what getText then
	 * returns.
	 */
	private static final String NO_PACKAGE_AVAIL  = "No packages available";
	private static final String	NO_VERSIONS_AVAIL = "No version available";
	private Composite pageContainer;
	private Combo comboVersions;
	private Combo comboPackage;
	private String selectedVersion;
	private String selectedPackage;
	/**
	 * Null whenever the location text is not an existing directory.
	 */
	private IPath  selectedLocation;
	private IPath  selectedExtDts;
	private Text txtLocation;
	private Button btnBrowse;
	/**
	 * Device tree paths per version and source kind, as supplied by the wizard.
	 */
	private Map<String, Map<SourceInfoKind,IPath>> dtInfo;	

	public NewLinuxProjectFromSourceWizardPage(String version,  Map<String, Map<SourceInfoKind,IPath>> dtInfo, IPath location) {
		super("");
		setTitle(UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_title);
		setDescription(UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_description);

		selectedVersion = version;
		selectedLocation = location;
		this.dtInfo = dtInfo;
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	@Override
	public void createControl(Composite parent) {
		pageContainer = new Composite(parent, SWT.NONE);
		// Three columns: each label, then its field spanning two, except the location text, which
		// shares the row with Browse.
		pageContainer.setLayout(new GridLayout(3, false));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pageContainer);

		Label lblVersion = new Label(pageContainer, SWT.NONE);
		lblVersion.setText("Version:");

		comboVersions = new Combo(pageContainer, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false)
		.span(2, 1).applyTo(comboVersions);
		comboVersions.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selectedVersion = comboVersions.getText();
				versionChanged();
			}
		});

		Label lblPackage = new Label(pageContainer, SWT.NONE);
		lblPackage.setText("Package:");

		comboPackage = new Combo(pageContainer, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false)
		.span(2, 1).applyTo(comboPackage);
		comboPackage.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selectedPackage = comboPackage.getText();
				packageChanged();
			}
		});

		Label lblLocation = new Label(pageContainer, SWT.NONE);
		lblLocation.setText("Location:");

		txtLocation = new Text(pageContainer, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false)
		.span(1, 1).applyTo(txtLocation);
		txtLocation.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				selectedLocation = checkGetValidLocation(txtLocation.getText());
				setPageComplete(isValid());
			}
		});

		btnBrowse = new Button(pageContainer, SWT.NONE);
		btnBrowse.setText("Browse...");
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				String loc = dialog.open();
				if (loc != null) {
					// setText fires the modify listener, which revalidates the new location.
					txtLocation.setText(loc);
				}
			}
		});

		// Must run after every widget exists, since it fills the combos and location text.
		initPage(); 

		setControl(pageContainer);
	}
    private IPath checkGetValidLocation(String pathStr) {
      	IPath tmpPath = Path.fromOSString(pathStr);
      	if (tmpPath != null) {
      		File tmpFile = tmpPath.toFile(); //We want to check the dir exists
      		// Only an existing directory is accepted; a file or a missing path yields null.
      		if (tmpFile.isDirectory()) {
      			return tmpPath;
      		}
      	}
      	return null; 
    }

    private String[] getPackages(String version) {
    	List<ISourceInfo> info = OpenSTLinuxUtils.getSourceInfo(version); 
    	return info.stream().map(ISourceInfo::getName).toArray(String[]::new);
    }
    
	/**
	 * @return the pageContainer
	 */
	public Control getControl() {
		return pageContainer;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return selectedVersion;
	}

	/**
	 * @return the package
	 */
	public Optional<ISourceInfo> getPackage() {
		List<ISourceInfo> info = OpenSTLinuxUtils.getSourceInfo(selectedVersion);
		// Looks the package up by name on every call; the Optional is empty when selectedPackage
		// is null or has no match.
		return info.stream().filter(s -> s.getName().equals(selectedPackage)).findFirst();		
	}

	/**
	 * @return the location
	 */
	public IPath getLocation() {
		// Built from the raw text, not from the validated selectedLocation.
		return new Path(txtLocation.getText());
	}

	/**
	 * @return the DeviceTree location
	 */
	public IPath getExternalDts() {
		return selectedExtDts;		
	}

	/**
	 * Check the whole page configuration is valid
	 * @return true is yes
	 */
	public boolean isValid() {
		// Short-circuiting means validLocation runs only with a non-null package, so the append
		// below never gets null. The error message is cleared only when the page is valid.
		boolean valid = ((selectedVersion != null) && (selectedPackage != null) && validLocation());
		if (valid) { 
			setMessage(null, IMessageProvider.ERROR);
		}
		return valid; 
	}
	
	/**
	 * Check the whole package args are valid before creation
	 * @return true is yes
	 */
	private boolean validLocation() {
		if (selectedLocation != null) {
			// e.g. location /work and package pkgA check /work/pkgA; the page is valid only if
			// nothing exists there.
			IPath tmpPath = selectedLocation.append(selectedPackage);
      		File tmpFile = tmpPath.toFile();
			if (!tmpFile.exists()){
				return true; //Nothing at that location yet
			}
			setMessage(NLS.bind(UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_resolveddirexist, tmpFile), IMessageProvider.ERROR);
		}
		else {
			setMessage( UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_invalidlocation, IMessageProvider.ERROR);
		}
		return false;
	}
	
	/**
	 * Initialise page to enabled state
	 */
	private void initPage() {
		Set<String> srcs = OpenSTLinuxUtils.getSourceVersions();
		if (!srcs.isEmpty()) {
			comboVersions.setItems(srcs.toArray(new String[0]));	
		}
		else { 
			comboVersions.setItems(new String[] { NO_VERSIONS_AVAIL });
		}
		
		// The location fields stay editable unless both a version and a location were preset.
		boolean locBrowseEn = (selectedVersion == null) || (selectedLocation == null);
		txtLocation.setEnabled(locBrowseEn);
		btnBrowse.setEnabled(locBrowseEn);
		if (selectedVersion != null) {
			// An installed preset version is shown and locked. Otherwise both combos are disabled,
			// the version list holds one empty entry, and a warning names the missing version.
			if (-1 != comboVersions.indexOf(selectedVersion))  {
				comboVersions.setText(selectedVersion);
				comboVersions.setEnabled(false);
			}
			else {
				comboVersions.setItems(new String[] {""});
				comboVersions.setEnabled(false);
				comboPackage.setEnabled(false);				
				setMessage(NLS.bind(UiMessages.NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_versionnotinstalled, selectedVersion), IMessageProvider.WARNING);
			}
		}
		else {
			// With no preset, the first entry is selected, which may be the placeholder.
			comboVersions.select(0);
		}
		// Re-reading the combo keeps selectedVersion equal to the displayed text before packages
		// are loaded.
		selectedVersion = comboVersions.getText();
		versionChanged();
		if (selectedLocation != null) {
			txtLocation.setText(selectedLocation.toOSString());
		}
	}
	
	/**
	 * Refresh the package list for the selected version
	 */
	private void versionChanged() {	
		String[] packages = getPackages(selectedVersion);
		// With packages, the first is selected. Otherwise the placeholder is shown and
		// selectedPackage becomes null, which keeps the page invalid.
		if (packages.length > 0) {
			comboPackage.setItems(packages);
			comboPackage.select(0);
			selectedPackage = comboPackage.getText();
		}
		else {
			comboPackage.setItems(new String[] { NO_PACKAGE_AVAIL });
			comboPackage.select(0);
			selectedPackage = null;
		}
		packageChanged();
		setPageComplete(isValid());
	}
	
	/**
	 * Update the external device tree for the selected package
	 */
	private void packageChanged() {
		// Cleared first so a device tree from the previously selected package never carries over.
		selectedExtDts = null; 
		ISourceInfo sourceInfo = getPackage().orElse(null);
		if (sourceInfo != null) {
			Map<SourceInfoKind, IPath> verDtInfo = dtInfo.get(selectedVersion);
			if (verDtInfo != null) {
				// Chosen by the package's kind; e.g. a LINUX package under the manifest version
				// gets the kernel path, or null if the manifest had none.
				selectedExtDts = verDtInfo.get(sourceInfo.getType());
			}
		}
		setPageComplete(isValid());

	}

}
