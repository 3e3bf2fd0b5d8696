/* Stand-in for CDT's core plug-in (CDT is not served by any registry): only the indexer ids. */
package org.eclipse.cdt.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ICProject;

public class CCorePlugin {
	private static final IndexManager INDEX_MANAGER = new IndexManager();

	public static IndexManager getIndexManager() {
		return INDEX_MANAGER;
	}

	/** Keeps the default indexer id and each project's own. */
	public static class IndexManager {
		private String defaultIndexerId = "org.eclipse.cdt.core.fastIndexer";
		private final Map<String, String> projectIndexerIds = new HashMap<>();

		public String getDefaultIndexerId() {
			return defaultIndexerId;
		}

		public void setDefaultIndexerId(String indexerId) {
			defaultIndexerId = indexerId;
		}

		public void setIndexerId(ICProject project, String indexerId) {
			projectIndexerIds.put(project.getProject().getName(), indexerId);
		}
	}
}
