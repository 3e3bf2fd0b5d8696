/* Stand-in for CDT's make target manager (CDT is not served by any registry): keeps each project's
 * targets in the order they are added. */
package org.eclipse.cdt.make.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

public class IMakeTargetManager {
	private final Map<String, List<IMakeTarget>> targets = new ConcurrentHashMap<>();

	public IMakeTarget createTarget(IProject project, String name, String targetBuilderId) {
		return new IMakeTarget(project, name);
	}

	public void addTarget(IMakeTarget target) {
		targets.computeIfAbsent(target.getProject().getName(), k -> new ArrayList<>()).add(target);
	}

	public List<IMakeTarget> getTargets(IProject project) {
		return targets.getOrDefault(project.getName(), List.of());
	}
}
