package alpha.xtractorxm360.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.afree.chart.AFreeChart;
import org.afree.graphics.geom.RectShape;

/**
 * A view that draws an AFreeChart over its whole area. The chart is laid out in density-independent
 * units, so its fonts and lines keep their size on every screen.
 */
public class GraphView extends View {

	private AFreeChart chart;

	public GraphView(Context context) {
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setChart(AFreeChart chart) {
		this.chart = chart;
	}

	/**
	 * Schedules a redraw; safe from any thread.
	 */
	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chart == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		canvas.save();
		canvas.scale(density, density);
		chart.draw(canvas, new RectShape(0, 0, getWidth() / density, getHeight() / density));
		canvas.restore();
	}
}
