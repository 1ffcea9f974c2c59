/*
 * Opens CaptureOptionsDlg on the event thread and, for each bad frame rate, types it, presses Save
 * and answers the error message from the test thread. The dialog must stay open and the settings
 * must keep their default rate.
 */
package edu.renmefen.jlibx.ui.capture;

import static edu.renmefen.jlibx.ui.capture.CaptureToolBarTest.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The options dialog keeps the settings, shows the error and stays open unless the frame rate is a
 * positive whole number.
 */
@Timeout(60)
class CaptureOptionsDlgTest {

	@Test
	void rejectsFrameRatesThatAreNotPositiveIntegers() throws Exception {
		CaptureSettings settings = new CaptureSettings();
		CaptureOptionsDlg[] dlg = new CaptureOptionsDlg[1];
		// A one-element array carries the dialog out of the lambda that builds it on the event
		// thread.
		onEdt(() -> dlg[0] = new CaptureOptionsDlg(null, false, settings));
		for (String rate : new String[] { "abc", "0", "12.5" }) {
			// invokeLater rather than a blocking call, because Save shows a modal message that
			// holds the event thread until answer() dismisses it.
			SwingUtilities.invokeLater(() -> {
				find(dlg[0], JTextField.class, f -> true).setText(rate);
				find(dlg[0], JButton.class, b -> "Save".equals(b.getText())).doClick();
			});
			assertEquals("Frame Rate: Please enter only positive integers.", answer(), rate);
			// An empty task on the event thread waits until the click's handling has finished
			// before the dialog is checked.
			onEdt(() -> {});
			assertTrue(dlg[0].isDisplayable(), rate);
			// No rejected value may reach the settings.
			assertEquals(CaptureSettings.DEFAULT_FRAME_RATE, settings.getFrameRate());
		}
		onEdt(dlg[0]::dispose);
	}
}
