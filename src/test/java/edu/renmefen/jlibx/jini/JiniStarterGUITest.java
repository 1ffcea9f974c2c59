/*
 * Drives JiniStarterGUI by clicking the Swing controls it contains, located by type and by trimmed
 * button text. One test starts a real lookup service for typed groups, checks the lookup service's
 * groups and checks that Reset Jini destroys it. The other replaces JiniStarter with a subclass
 * that starts nothing and records the groups the GUI passes to startupLUS. Values are read inside
 * try and asserted only after finally, so a failed assertion cannot skip the clean-up.
 */
package edu.renmefen.jlibx.jini;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import net.jini.core.lookup.ServiceRegistrar;

import org.junit.jupiter.api.Test;

/**
 * JiniStarterGUI's buttons and its groups field (needs a display).
 */
class JiniStarterGUITest {

	/** The first component of that type (and button text, unless null) in the container. */
	static <T extends Component> T find(Container in, Class<T> type, String text) {
		// Depth-first: each child is tested before its own children are searched, and the first
		// match in that order wins.
		for (Component c : in.getComponents()) {
			// The cast to AbstractButton happens only when text is given, so text must be null for
			// non-button types such as the JTextField.
			if (type.isInstance(c) && (text == null || ((AbstractButton) c).getText().trim().equals(text))) return type.cast(c);
			T inner = c instanceof Container ? find((Container) c, type, text) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	@Test
	void startsLookupServiceOfTypedGroupsAndResets() throws Exception {
		// A real starter, so clicking Start LUS launches an actual lookup service.
		JiniStarterGUI gui = new JiniStarterGUI(new JiniStarter());
		Container pane = gui.getContentPane();
		JButton browser = find(pane, JButton.class, "Start Browser");
		ServiceRegistrar registrar = null;
		String[] groups;
		boolean browserEnabled, destroyed;
		try {
			// The box starts checked (the other test shows the field disabled until it is
			// clicked), so this click turns it off and lets the typed groups apply.
			find(pane, JCheckBox.class, "All groups").doClick();
			find(pane, JTextField.class, null).setText("a b");
			find(pane, JButton.class, "Start LUS").doClick();
			// Captured here and checked later: starting the lookup service is expected to enable
			// the browser button.
			browserEnabled = browser.isEnabled();
			registrar = JiniStarterTest.discover();
			groups = registrar.getGroups();
		} finally {
			find(pane, JButton.class, "Reset Jini").doClick();
			gui.dispose();
			// The lookup service is polled until it stops answering only if one was discovered;
			// otherwise the test fails on destroyed being false.
			destroyed = registrar != null && JiniStarterTest.gone(registrar);
			JiniStarterTest.endLookupService();
		}
		assertTrue(browserEnabled);
		// The lookup service may report its groups in any order, so they are sorted before
		// comparison.
		Arrays.sort(groups);
		assertArrayEquals(new String[] {"a", "b"}, groups);
		assertFalse(browser.isEnabled());
		assertTrue(destroyed);
	}

	@Test
	void passesAllOrTypedGroups() throws Exception {
		List<String[]> started = new ArrayList<>();
		// Overrides every start and shutdown call the GUI makes, so no process starts and only the
		// groups passed in are recorded.
		JiniStarterGUI gui = new JiniStarterGUI(new JiniStarter() {
			public void startupRMID() {}
			public void startupHTTPServer() {}
			public void startupLUS(String[] groups) {
				started.add(groups);
			}
			public void shutdownJini() {}
		});
		Container pane = gui.getContentPane();
		JButton lus = find(pane, JButton.class, "Start LUS");
		JTextField field = find(pane, JTextField.class, null);
		field.setText("x");
		// With All groups checked, the GUI passes null, which Jini uses to mean all groups
		// (checked below as started.get(0)).
		lus.doClick();
		assertFalse(field.isEnabled());
		find(pane, JCheckBox.class, "All groups").doClick();
		assertTrue(field.isEnabled());
		// Runs of spaces and tabs, including leading and trailing ones, are expected to split into
		// exactly "a", "b" and "c".
		field.setText(" a  b\tc ");
		lus.doClick();
		// Blank input is expected to give a one-element array holding the empty string, not null
		// as All groups does.
		field.setText("  ");
		lus.doClick();
		gui.dispose();
		assertNull(started.get(0));
		assertArrayEquals(new String[] {"a", "b", "c"}, started.get(1));
		assertArrayEquals(new String[] {""}, started.get(2));
	}
}
