/*
 * Mapsforge map view that can be told to fit a bounding box, centring on the box at the zoom that
 * makes it fill the view. A box set before the first layout is stored and applied from onLayout;
 * after that it is applied at once. The box is kept, so every later layout fits it again.
 */
package com.jalvodex.maps.ui.view.mapsforge;

import android.content.Context;
import android.util.AttributeSet;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.view.MapView;

public class MyMapView extends MapView{


    private boolean laidOut = false;
    private BoundingBox box;

    public MyMapView(Context context) {
        super(context);
    }

    public MyMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Set before setBounds so later setBoundingBox calls know layout has already happened.
        laidOut = true;
        setBounds();
    }


    public void setBounds() {
        if (box != null) {
            // zoomForBounds uses the view's current dimension and the tile size to pick the zoom
            // at which box fits.
            Dimension dimension = getModel().mapViewDimension.getDimension();

            getModel().mapViewPosition.setMapPosition(
                            new MapPosition(box.getCenterPoint(),
                    LatLongUtils.zoomForBounds(
                            dimension,
                            box,
                            getModel().displayModel.getTileSize())
                    )
            );
        }
    }

    public void setBoundingBox(BoundingBox boundingBox){
        this.box = boundingBox;
        // Before the first layout only the box is stored, and onLayout applies it.
        if (laidOut) {
            setBounds();
        }
    }
}
