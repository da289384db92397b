package com.zendanor.AudysseyMultEq.model;

/**
 * An AVR entered by IP address: its address and product name. The checked flag is only the
 * selection state in the list screen and is not stored.
 */
public class DeviceDetails {

	private String deviceIPAddress;
	private String productName;
	private boolean checked = false;

	public DeviceDetails(String deviceIPAddress, String productName) {
		this.deviceIPAddress = deviceIPAddress;
		this.productName = productName;
	}

	public String getDeviceIPAddress() {
		return deviceIPAddress;
	}

	public String getProductName() {
		return productName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
