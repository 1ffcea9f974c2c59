package edu.renmefen.jlibx.examples;

import edu.renmefen.jlibx.simulation.capture.CaptureEntity;
import edu.renmefen.jlibx.ui.capture.CaptureToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Video capture: a window with two components and the capture toolbar. A timer stands for the
 * simulation loop and updates a CaptureEntity once per time step (1 frame = 1 time step).
 */
public class CaptureExample {
	private static int step = 0;

	/** Opens the window; closing it ends the program. */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			JLabel stepLabel = new JLabel("Step 0", JLabel.CENTER);
			JPanel ball = new JPanel() {
				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					g.setColor(Color.RED);
					g.fillOval(step * 8 % Math.max(1, getWidth() - 40), getHeight() / 2 - 20, 40, 40);
				}
			};
			ball.setPreferredSize(new Dimension(320, 240));
			Hashtable<String, Component> components = new Hashtable<>();
			components.put("Ball", ball);
			components.put("Step", stepLabel);
			CaptureToolBar toolBar = new CaptureToolBar(components);
			CaptureEntity captureEntity = new CaptureEntity("capture", null, toolBar.getVideoCapture());

			JFrame frame = new JFrame("Capture example");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(toolBar, BorderLayout.NORTH);
			frame.add(ball, BorderLayout.CENTER);
			frame.add(stepLabel, BorderLayout.SOUTH);
			frame.pack();
			frame.setVisible(true);

			new Timer(250, e -> {
				step++;
				stepLabel.setText("Step " + step);
				ball.repaint();
				captureEntity.update();
			}).start();
		});
	}
}
