/* Stand-in for CDT's core plug-in (CDT is not served by any registry): only the default indexer id. */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.model.ICProject;

public class CCorePlugin {
	private static final IndexManager INDEX_MANAGER = new IndexManager();

	public static IndexManager getIndexManager() {
		return INDEX_MANAGER;
	}

	/** Keeps the default indexer id; a project's own is not kept, as nothing reads it. */
	public static class IndexManager {
		private String defaultIndexerId = "org.eclipse.cdt.core.fastIndexer";

		public String getDefaultIndexerId() {
			return defaultIndexerId;
		}

		public void setDefaultIndexerId(String indexerId) {
			defaultIndexerId = indexerId;
		}

		public void setIndexerId(ICProject project, String indexerId) {
		}
	}
}
