// Stands in for the host's Seam StatusMessage: a message for the user, with its severity.
package org.jboss.seam.international;

public class StatusMessage {

	public enum Severity {
		INFO, WARN
	}

	public final Severity severity;

	public final String summary;

	public StatusMessage(Severity severity, String summary) {
		this.severity = severity;
		this.summary = summary;
	}
}
