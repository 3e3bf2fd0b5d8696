package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The OpenSTLinux sources installed on this host. The folder named by the system property
 * {@value #SOURCES_PROPERTY} holds one subfolder per version, and each holds one descriptor
 * {@code <package>.properties} per source package:
 *
 * <pre>
 * kind=LINUX                  (a SourceInfoKind)
 * sources=linux               (the sources folder, relative to the descriptor)
 * copytool=copy-sources.sh    (the copy tool, relative to the descriptor)
 * make.argument=ARCH=arm      (optional)
 * build.directory=/build      (optional)
 * target.1=zImage             (the make command of each target, in the order of the numbers)
 * target.1.name=Kernel image  (optional label of target 1)
 * </pre>
 *
 * The folders are read again on each call, so newly installed sources show at once.
 */
public class SourceInfoRegistry {

	public static final String SOURCES_PROPERTY = "openstlinux.sources";

	private static final SourceInfoRegistry INSTANCE = new SourceInfoRegistry();

	private SourceInfoRegistry() {
	}

	public static SourceInfoRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the installed versions, sorted; empty when the sources folder is not set or missing
	 */
	public Set<String> getSourceVersions() {
		Set<String> versions = new TreeSet<>();
		for (Path dir : list(getSourcesRoot(), Files::isDirectory)) {
			versions.add(dir.getFileName().toString());
		}
		return versions;
	}

	/**
	 * @return the packages of the version, sorted by name; empty when the version is not installed
	 */
	public List<ISourceInfo> getSourceInfos(String version) {
		List<ISourceInfo> infos = new ArrayList<>();
		Path root = getSourcesRoot();
		if (root != null && version != null) {
			for (Path descriptor : list(root.resolve(version), p -> p.toString().endsWith(".properties"))) {
				infos.add(new SourceInfo(descriptor));
			}
		}
		return infos;
	}

	private static Path getSourcesRoot() {
		String root = System.getProperty(SOURCES_PROPERTY);
		return root == null ? null : Paths.get(root).toAbsolutePath();
	}

	private static List<Path> list(Path dir, Predicate<Path> filter) {
		if (dir == null || !Files.isDirectory(dir)) {
			return Collections.emptyList();
		}
		try (Stream<Path> files = Files.list(dir)) {
			return files.filter(filter).sorted().collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static class SourceInfo implements ISourceInfo {
		private final Path descriptor;
		private final Properties props = new Properties();

		SourceInfo(Path descriptor) {
			this.descriptor = descriptor;
			try (Reader reader = Files.newBufferedReader(descriptor)) {
				props.load(reader);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public String getName() {
			String fileName = descriptor.getFileName().toString();
			return fileName.substring(0, fileName.length() - ".properties".length());
		}

		@Override
		public SourceInfoKind getType() {
			return SourceInfoKind.valueOf(props.getProperty("kind"));
		}

		@Override
		public Path getSourcePath() {
			return descriptor.resolveSibling(props.getProperty("sources"));
		}

		@Override
		public Path getScriptPath() {
			return descriptor.resolveSibling(props.getProperty("copytool"));
		}

		@Override
		public Optional<String> getMakeArgument() {
			return Optional.ofNullable(props.getProperty("make.argument"));
		}

		@Override
		public Optional<String> getBuildDirectory() {
			return Optional.ofNullable(props.getProperty("build.directory"));
		}

		@Override
		public List<BuildTarget> getBuildTargets() {
			TreeMap<Integer, BuildTarget> targets = new TreeMap<>();
			for (String key : props.stringPropertyNames()) {
				if (key.matches("target\\.\\d+")) {
					targets.put(Integer.valueOf(key.substring("target.".length())),
							new BuildTarget(props.getProperty(key + ".name"), props.getProperty(key)));
				}
			}
			return new ArrayList<>(targets.values());
		}
	}
}
