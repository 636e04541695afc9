/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.snmp;

import java.util.List;

import net.percederberg.mibble.value.ObjectIdentifierValue;

public class SnmpNotificationGroup extends SnmpType {
	private final List<ObjectIdentifierValue> notifications;

	public SnmpNotificationGroup(String description, List<ObjectIdentifierValue> notifications) {
		super(description);
		this.notifications = notifications;
	}

	public List<ObjectIdentifierValue> getNotifications() {
		return notifications;
	}
}
