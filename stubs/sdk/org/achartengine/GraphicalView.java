/*
 * Draws no axes, grid, legend, y labels, point markers or series annotations and offers no zoom or
 * pan, all of which the library's view provides.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Stand-in for the chart library's GraphicalView (org.achartengine): a plain view that draws the
 * data it was given as it is now (a pie of the categories, or bars or lines of the XY series in
 * their renderers' colours, with the title and x text labels) and tells which slice or point the
 * last touch fell on.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final CategorySeries pie;
	private final DefaultRenderer renderer;
	private final boolean bars;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF area = new RectF();
	private double[] range;
	private float touchX = -1, touchY = -1;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, CategorySeries pie, DefaultRenderer renderer,
			boolean bars) {
		super(context);
		this.dataset = dataset;
		this.pie = pie;
		this.renderer = renderer;
		this.bars = bars;
		// Text size is fixed at 24 pixels, and the renderer's text size settings are ignored,
		// unlike in the library.
		paint.setTextSize(24);
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** The slice or point under the last touch, or null. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		if (touchX < 0 || !area.contains(touchX, touchY)) {
			return null;
		}
		if (pie != null) {
			double angle = Math.toDegrees(Math.atan2(touchY - area.centerY(), touchX - area.centerX()));
			double at = (angle + 360) % 360, sum = 0, total = pieTotal();
			for (int i = 0; i < pie.getItemCount(); i++) {
				sum += pie.getValue(i) / total * 360;
				if (at < sum) {
					return new SeriesSelection(0, i);
				}
			}
			return null;
		}
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				// Matches a point by its x position alone, within 20 pixels and whatever the y.
				// The library instead tests a clickable area around each point. The first series
				// in order wins.
				if (Math.abs(x(series.getX(i)) - touchX) < 20) {
					return new SeriesSelection(s, i);
				}
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.getBackgroundColor() != 0) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		paint.setColor(renderer.getLabelsColor());
		canvas.drawText(renderer.getChartTitle(), 10, 30, paint);
		area.set(40, 50, getWidth() - 20, getHeight() - 40);
		if (pie != null) {
			float r = Math.min(area.width(), area.height()) / 2;
			area.set(area.centerX() - r, area.centerY() - r, area.centerX() + r, area.centerY() + r);
			float start = 0;
			for (int i = 0; i < pie.getItemCount(); i++) {
				float sweep = (float) (pie.getValue(i) / pieTotal() * 360);
				paint.setColor(color(i));
				canvas.drawArc(area, start, sweep, true, paint);
				start += sweep;
			}
			return;
		}
		range = range();
		for (Map.Entry<Double, String> label : ((XYMultipleSeriesRenderer) renderer).getXTextLabels().entrySet()) {
			canvas.drawText(label.getValue(), x(label.getKey()), area.bottom + 30, paint);
		}
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.setColor(color(s));
			for (int i = 0; i < series.getItemCount(); i++) {
				float px = x(series.getX(i)), py = y(series.getY(i));
				if (bars) {
					canvas.drawRect(px - 10, py, px + 10, y(Math.max(range[2], 0)), paint);
				} else if (i > 0) {
					canvas.drawLine(x(series.getX(i - 1)), y(series.getY(i - 1)), px, py, paint);
				}
			}
		}
	}

	private int color(int index) {
		int c = index < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(index).getColor() : 0xFF808080;
		return index < renderer.getSeriesRendererCount() && renderer.getSeriesRendererAt(index).isHighlighted()
				? c & 0x80FFFFFF : c;
	}

	private double pieTotal() {
		double total = 0;
		for (int i = 0; i < pie.getItemCount(); i++) {
			total += pie.getValue(i);
		}
		return total == 0 ? 1 : total;
	}

	/** The renderer's axis range, with the data's bounds where it sets none. */
	private double[] range() {
		double[] r = ((XYMultipleSeriesRenderer) renderer).getRange();
		double[] d = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				d[0] = Math.min(d[0], series.getX(i));
				d[1] = Math.max(d[1], series.getX(i));
				d[2] = Math.min(d[2], series.getY(i));
				d[3] = Math.max(d[3], series.getY(i));
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(r[i])) {
				r[i] = d[i] == Double.MAX_VALUE || d[i] == -Double.MAX_VALUE ? i % 2 : d[i];
			}
		}
		return r;
	}

	private float x(double v) {
		if (range == null) {
			range = range();
		}
		return (float) (area.left + (v - range[0]) / Math.max(range[1] - range[0], 1e-9) * area.width());
	}

	private float y(double v) {
		return (float) (area.bottom - (v - range[2]) / Math.max(range[3] - range[2], 1e-9) * area.height());
	}
}
