package com.zendanor.AudysseyMultEq.model;

/**
 * Keeps reference of Grid Item view size and column count that required to paint one grid view
 * 
 *
 */
public class GridItemProperties {
	/**
	 * Plain holder of grid layout sizes; every value is 0 until set.
	 */
	float gridItemWidth;
	float gridItemHeight;
	/**
	 * The column count is a float, so dividing a width by it stays in floating point without a
	 * cast.
	 */
	float gridViewColumnCount;
	float gridViewSpacing;
	/**
	 * The image view size is kept apart from the grid item size, since the image sits inside the
	 * item.
	 */
	float imageViewWidth,imageViewHeight;
	

	public float getImageViewWidth() {
		return imageViewWidth;
	}
	public void setImageViewWidth(float imageViewWidth) {
		this.imageViewWidth = imageViewWidth;
	}
	public float getImageViewHeight() {
		return imageViewHeight;
	}
	public void setImageViewHeight(float imageViewHeight) {
		this.imageViewHeight = imageViewHeight;
	}
	public float getGridViewSpacing() {
		return gridViewSpacing;
	}
	/** Ignores the given value; the spacing is not stored */
	public void setGridViewSpacing(float gridViewSpacing) {
	}
	public float getGridItemWidth() {
		return gridItemWidth;
	}
	public void setGridItemWidth(float gridItemWidth) {
		this.gridItemWidth = gridItemWidth;
	}
	public float getGridItemHeight() {
		return gridItemHeight;
	}
	public void setGridItemHeight(float gridItemHeight) {
		this.gridItemHeight = gridItemHeight;
	}
	public float getGridViewColumnCount() {
		return gridViewColumnCount;
	}
	public void setGridViewColumnCount(float gridViewColumnCount) {
		this.gridViewColumnCount = gridViewColumnCount;
	}
}
