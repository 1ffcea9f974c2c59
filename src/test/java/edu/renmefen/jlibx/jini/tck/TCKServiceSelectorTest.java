/*
 * Tests the text menu of TCKServiceSelector by replacing System.in with prepared input and giving
 * it a ServiceDiscoveryManager whose lookup is overridden to count calls and always answer the
 * same two items. Typed numbers select items in the order typed, 0 refreshes the list, a negative
 * number ends, and a non-number makes the menu ask again. System.in is restored and the manager
 * terminated in finally.
 */
package edu.renmefen.jlibx.jini.tck;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lookup.ServiceDiscoveryManager;
import net.jini.lookup.ServiceItemFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The answers of TCKServiceSelector's menu.
 */
class TCKServiceSelectorTest {

	/** Makes standard input give the lines one read at a time, as typed at a terminal. */
	static void type(String... lines) {
		List<InputStream> typed = new ArrayList<>();
		// One stream per line: SequenceInputStream's array read draws from only the current
		// stream, so a buffered reader cannot take more than one line per read.
		for (String line : lines) typed.add(new ByteArrayInputStream((line + "\n").getBytes()));
		System.setIn(new SequenceInputStream(Collections.enumeration(typed)));
	}

	private final ServiceItem[] items = new ServiceItem[2];
	private final int[] lookups = {0};

	/** A manager whose lookups count and answer the two items. */
	private ServiceDiscoveryManager manager() throws Exception {
		// Distinct IDs, so the two items can be told apart in the result.
		for (int i = 0; i < 2; i++) items[i] = new ServiceItem(new ServiceID(0, i), "service " + i, new Entry[0]);
		// No groups and no locators, so the real manager discovers nothing and every answer comes
		// from the overridden lookup.
		return new ServiceDiscoveryManager(new LookupDiscoveryManager(LookupDiscoveryManager.NO_GROUPS, null, null), null) {
			public ServiceItem[] lookup(ServiceTemplate template, int max, ServiceItemFilter filter) {
				lookups[0]++;
				return items;
			}
		};
	}

	@Test
	void picksTypedNumbersRefreshesOnZeroEndsOnNegative() throws Exception {
		ServiceDiscoveryManager manager = manager();
		InputStream in = System.in;
		try {
			// "2" selects the second item, "0" refreshes, "3" names no item and adds nothing, "1"
			// selects the first, "-1" ends; the result keeps the order picked.
			type("2", "0", "3", "1", "-1");
			assertArrayEquals(new ServiceItem[] {items[1], items[0]}, new TCKServiceSelector(manager).getSelectedServiceItems());
			assertEquals(4, lookups[0]);
		} finally {
			System.setIn(in);
			manager.terminate();
		}
	}

	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void asksAgainAfterANonNumberAndEndsWithTheInputTypedAhead() throws Exception {
		ServiceDiscoveryManager manager = manager();
		InputStream in = System.in;
		try {
			// Both lines in one stream, so a buffered reader can receive "1" in the same read as
			// "one"; the selector must still use that typed-ahead line.
			System.setIn(new ByteArrayInputStream("one\n1\n".getBytes()));
			assertArrayEquals(new ServiceItem[] {items[0]}, new TCKServiceSelector(manager).getSelectedServiceItems());
		} finally {
			System.setIn(in);
			manager.terminate();
		}
	}
}
