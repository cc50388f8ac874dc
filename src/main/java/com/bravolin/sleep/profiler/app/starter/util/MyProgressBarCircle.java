package com.bravolin.sleep.profiler.app.starter.util;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Progress bar drawn as a circle. While indeterminate, an arc turns around the circle, moved by the
 * bar's own indeterminate animation; otherwise the arc covers the completed share of the circle.
 */
public class MyProgressBarCircle extends JProgressBar {

	private static final long serialVersionUID = 1L;

	public MyProgressBarCircle(int min, int max) {
		super(min, max);
		setBorderPainted(false);
		setUI(new CircleProgressBarUI());
	}

	/**
	 * Stops the turning arc.
	 */
	public void stopProgressBar() {
		setIndeterminate(false);
	}

	private static class CircleProgressBarUI extends BasicProgressBarUI {

		@Override
		protected void paintIndeterminate(Graphics g, JComponent c) {
			// One full turn for every run through the animation's frames
			int start = 360 * getAnimationIndex() / Math.max(1, getFrameCount());
			paintArc(g, c, -start, 90);
		}

		@Override
		protected void paintDeterminate(Graphics g, JComponent c) {
			paintArc(g, c, 90, (int) (-360 * progressBar.getPercentComplete()));
		}

		private void paintArc(Graphics g, JComponent c, int startAngle, int arcAngle) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(6, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			int size = Math.min(c.getWidth(), c.getHeight()) - 12;
			int x = (c.getWidth() - size) / 2;
			int y = (c.getHeight() - size) / 2;
			g2.setColor(progressBar.getForeground());
			g2.drawArc(x, y, size, size, startAngle, arcAngle);
			g2.dispose();
		}
	}
}
