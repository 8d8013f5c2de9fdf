package com.tallarix.common.connection.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host program's file watcher: watches directories with a java.nio WatchService
 * on its own daemon thread and tells the listeners which files were created or modified.
 */
public class FileWatcher {

	public interface FileChangeListener {
		void fileChanged(File directory, File[] changedFiles);
	}

	private static final Map<File, FileWatcher> watchers = new HashMap<File, FileWatcher>();

	private final Map<Path, List<FileChangeListener>> listeners = new HashMap<Path, List<FileChangeListener>>();
	private WatchService service;

	public static synchronized FileWatcher getFor(File directory) {
		return watchers.computeIfAbsent(directory.getAbsoluteFile(), d -> new FileWatcher());
	}

	public synchronized void watchFile(File directory, FileChangeListener listener) throws IOException {
		if (service == null) {
			service = FileSystems.getDefault().newWatchService();
			Thread thread = new Thread(this::run, "FileWatcher");
			thread.setDaemon(true);
			thread.start();
		}
		Path path = directory.getAbsoluteFile().toPath();
		path.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
		listeners.computeIfAbsent(path, p -> new CopyOnWriteArrayList<FileChangeListener>()).add(listener);
	}

	public synchronized void removeListener(FileChangeListener listener) {
		for (List<FileChangeListener> list : listeners.values())
			list.remove(listener);
	}

	private void run() {
		try {
			while (true) {
				WatchKey key = service.take();
				Path dir = (Path) key.watchable();
				Set<File> changed = new LinkedHashSet<File>();
				for (WatchEvent<?> event : key.pollEvents()) {
					if (event.context() instanceof Path)
						changed.add(dir.resolve((Path) event.context()).toFile());
				}
				key.reset();
				List<FileChangeListener> toCall;
				synchronized (this) {
					toCall = listeners.get(dir);
				}
				if (toCall != null && !changed.isEmpty()) {
					for (FileChangeListener listener : toCall)
						listener.fileChanged(dir.toFile(), changed.toArray(new File[0]));
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
