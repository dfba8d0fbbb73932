// Stand-in for EazeGraph (not served by the registries here): the bar chart view of the traffic
// screen.
package org.eazegraph.lib.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarChart extends View {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
