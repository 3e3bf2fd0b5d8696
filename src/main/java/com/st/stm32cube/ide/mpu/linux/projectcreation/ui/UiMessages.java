/*
 * Declares the message strings shown by the Linux project-from-source wizard and its page. Each
 * public static field is filled from a resource bundle entry whose key matches the field name.
 */
package com.st.stm32cube.ide.mpu.linux.projectcreation.ui;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {
	
    static {
		// The bundle base name is this class's canonical name, so the properties file must sit
		// beside this class with the same base name, and its keys must equal the field names.
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}
	private UiMessages() {} 

	public static String NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_title;
	public static String NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_description;
	public static String NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_versionnotinstalled;
	public static String NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_resolveddirexist;
	public static String NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizardPage_invalidlocation;
	public static String NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizard_sourceinstallfailed;
	public static String NewLinuxProjectFromSourceWizard_NewLinuxProjectFromSourceWizard_projectsetupfailed;

}
