// Stands in for the host's DirectoryService: named in-memory directories, made on first use.
package org.renterio.ecm.directory.api;

import java.util.HashMap;
import java.util.Map;

import org.renterio.ecm.directory.Session;

public class DirectoryService {

	private final Map<String, Session> directories = new HashMap<String, Session>();

	/**
	 * The directory of that name: its entries are identified by username in userDirectory, by
	 * groupname in groupDirectory and by id elsewhere.
	 */
	public synchronized Session open(String directoryName) {
		Session directory = this.directories.get(directoryName);
		if (directory == null) {
			String idField = "userDirectory".equals(directoryName) ? "username" : "groupDirectory".equals(directoryName) ? "groupname" : "id";
			directory = new Session(idField);
			this.directories.put(directoryName, directory);
		}
		return directory;
	}
}
