package com.zendanor.AudysseyMultEq.interfaces;

import android.view.View;

/**
 * Interface to listen flipping of view in viewpager in correction file result activity
 *
 */
public interface iCorrectionResultPagerFlipListener {
    /**
     *
     * @param position position of the started view to display in viewpager
     * @param graphContainer parent reference to add sub graph views
     */
    void onLoadGraph(int position, View graphContainer);
}
