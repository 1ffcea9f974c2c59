/*
 * Stand-in for the Jini example browser (jini-examples.jar) that JiniStarter starts: not the
 * original browser, only a plain window that discovers lookup services of all groups and lists
 * each with its groups and registered services. The build packs it into
 * target/classes/jini-examples.jar. Closing the window ends the program.
 */
package com.sun.jini.example.browser;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.entry.Name;

/**
 * The browser window.
 */
public class Browser extends JFrame implements DiscoveryListener {

	private final JTextArea text = new JTextArea(20, 60);
	private LookupDiscovery discovery;

	public Browser() throws java.io.IOException {
		super("Jini Lookup Services");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
		pack();
		discovery = new LookupDiscovery(DiscoveryGroupManagement.ALL_GROUPS);
		discovery.addDiscoveryListener(this);
		new Timer(2000, (ActionEvent e) -> refresh()).start();
	}

	public void discovered(DiscoveryEvent e) {
		refresh();
	}

	public void discarded(DiscoveryEvent e) {
		refresh();
	}

	/** Lists every known lookup service with its groups and services, off the event thread. */
	private void refresh() {
		new Thread(() -> {
			StringBuilder list = new StringBuilder();
			for (ServiceRegistrar registrar : discovery.getRegistrars()) {
				try {
					list.append("Lookup service ").append(registrar.getLocator())
						.append(" groups ").append(String.join(",", registrar.getGroups())).append('\n');
					ServiceMatches matches = registrar.lookup(new ServiceTemplate(null, null, null), 1000);
					for (ServiceItem item : matches.items) {
						list.append("  ").append(item.serviceID).append(' ').append(name(item)).append('\n');
					}
				} catch (RemoteException re) {
					discovery.discard(registrar);
				}
			}
			String shown = list.toString();
			SwingUtilities.invokeLater(() -> {
				if (!shown.equals(text.getText())) {
					text.setText(shown);
					System.out.print(shown);
				}
			});
		}).start();
	}

	private static String name(ServiceItem item) {
		for (Entry entry : item.attributeSets) {
			if (entry instanceof Name) return ((Name) entry).name;
		}
		return item.service == null ? "(no proxy)" : item.service.getClass().getName();
	}

	public static void main(String[] args) throws Exception {
		if (System.getSecurityManager() == null) System.setSecurityManager(new SecurityManager());
		new Browser().setVisible(true);
	}
}
