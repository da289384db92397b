package com.zendanor.AudysseyMultEq.interfaces;

/**
 * Interface to listen rename button click event in curve grid adapter
 *
 */
public interface iCurveRenameClickListener {
    /**
     *
     * @param position position of the selected view in grid
     * @param name new name of the curve to be updated
     */
    void onRenameClick(int position, String name);
}
