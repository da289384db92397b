package com.zendanor.AudysseyMultEq.model;

import java.io.File;
import java.io.Serializable;

/**
 * 
 * @description : holds the details about a imported curve .ady file, mainly about file reference
 *			and curve name, an icon resource is optional
 *
 */
public class CurveDataFile implements Serializable {

	/**
	 * No constructor: file and name stay null, and the image resource 0, until set. File and
	 * String are both Serializable, so the whole object can be serialized.
	 */
	File curveFile;
	String curveName;
	int imageResource;


	public File getCurveFile() {
		return curveFile;
	}
	public void setCurveFile(File curveFile) {
		this.curveFile = curveFile;
	}
	public String getCurveName() {
		return curveName;
	}
	public void setCurveName(String curveName) {
		this.curveName = curveName;
	}


	public int getImageResource() {
		return imageResource;
	}
	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

}
