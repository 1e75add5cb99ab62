// Stands in for the host's PageProvider: the results of a named query.
package org.renterio.ecm.platform.query.api;

import java.util.List;

public class PageProvider<T> {

	private final List<T> currentPage;

	public PageProvider(List<T> currentPage) {
		this.currentPage = currentPage;
	}

	public List<T> getCurrentPage() {
		return this.currentPage;
	}
}
