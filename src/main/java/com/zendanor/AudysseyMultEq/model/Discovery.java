package com.zendanor.AudysseyMultEq.model;

import java.util.ArrayList;

/**
 * Holds the discovery IP and the discovery scheme as a binary value 
 *
 */
public class Discovery {

	/**	Represents Discovery type	 */
	public enum SCHEME{
		UPNP,
		BONJOUR_HEOS_AUDIO,
		BONJOUR_AIRPLAY,
		MANUAL_IP
	}
	
	/**	Default discovery status	 */
	private static final String DISC_STAT_DEFAULT = "00000000";
	
	/**	Discovery status for UPnP	 */
	private static final String DISC_STAT_UPNP = "00001000";
	
	/**	Discovery status for Bonjour HEOS Audio	 */
	private static final String DISC_STAT_HEOS_AUDIO = "00000100";
	
	/**	Discovery status for Bonjour Airplay	 */
	private static final String DISC_STAT_AIRPLAY = "00000010";
	
	/**	Discovery status for Manual IP	 */
	private static final String DISC_STAT_MANUAL_IP = "00000001";
	
	/**	Invalid position for list	 */
	private static final int NOT_EXIST = -1;

	/**	IPs of the discovered devices	 */
	private ArrayList<String> discoveredIpList;
	
	/**	Discovery status of each discovered device	 */
	private ArrayList<String> discoveryStatus;
	
	/**
	 * Index i of the IP list and index i of the status list describe the same device, so both
	 * lists must always grow together.
	 */
	public Discovery(){
		discoveredIpList = new ArrayList<String>();
		discoveryStatus = new ArrayList<String>();
	}

	/**
	 * Add/Update device IP with SCHEME
	 * 
	 * @param ip IP of the device
	 * @param scheme Discovery SCHEME of the device
	 */
	public void addDeviceStatus(String ip,SCHEME scheme){

		// A known IP has the new scheme bit merged into its existing status. A new IP starts from
		// all zeros with only this scheme's bit set.
		int position = isExist(ip);
		if(position == NOT_EXIST){
			discoveredIpList.add(ip);
			discoveryStatus.add(getStatusValue(scheme, DISC_STAT_DEFAULT));
		}else if (position < discoveryStatus.size()){
			updateStatus(ip, getStatusValue(scheme,discoveryStatus.get(position)));
		}
	}
	
	/**
	 * Get the discovery SCHEME based on the bit 
	 * 
	 * @param ip IP of the device
	 * @return Discovery status as hexa value if exist
	 */
	public String getDiscoveryStatusHex(String ip){
		String discStat = "";
		for(int i=0;i<discoveredIpList.size();i++){
			if(discoveredIpList.get(i).equalsIgnoreCase(ip)){
				// The binary string is read base 2 and written base 16. Example: UPnP plus manual
				// IP, "00001001", becomes "9", padded to "09". An unknown IP returns "" and is not
				// padded.
				discStat = Integer.toString(Integer.parseInt(discoveryStatus.get(i),2), 16);
			}
		}
		if (discStat.length() == 1){
			discStat = "0"+discStat;
		}
		return discStat;
	}

	/**
	 * Checks whether the IP of the device exist in list
	 * 
	 * @param ip IP of the particular device
	 * @return index if Exist else -1
	 */
	private int isExist(String ip){
		for(int i=0;i<discoveredIpList.size();i++){
			if(discoveredIpList.get(i)!= null){
				// IPs match case-insensitively; null entries are skipped.
				if(discoveredIpList.get(i).equalsIgnoreCase(ip)){
					return i;
				}
			}
		}
		return -1;
	}
	
	
	/**
	 * Update Discovery Status
	 * 
	 * @param ip IP of the particular device
	 * @param status Discovery status
	 */
	private void updateStatus(String ip,String status){
		for(int i=0;i<discoveredIpList.size();i++){
			if(discoveredIpList.get(i)!= null){
				if(discoveredIpList.get(i).equalsIgnoreCase(ip)){
					discoveryStatus.set(i,status);
					break;
				}
			}
		}	
	}
	
	/**
	 * Returns Binary base status string
	 * 
	 * @param scheme Discovery Scheme
	 * @param status Discovery status 
	 * @return new status
	 */
	private String getStatusValue(SCHEME scheme,String status){
		// Each scheme ORs in its own bit: UPnP 8, HEOS Audio 4, AirPlay 2, manual IP 1. A null
		// scheme throws NullPointerException at the switch.
		switch(scheme){
		case UPNP:
			return sum(status,DISC_STAT_UPNP);
		case BONJOUR_HEOS_AUDIO:
			return sum(status,DISC_STAT_HEOS_AUDIO);
		case BONJOUR_AIRPLAY:
			return sum(status,DISC_STAT_AIRPLAY);
		case MANUAL_IP:
			return sum(status,DISC_STAT_MANUAL_IP);
		default:
			return "00000000";
		}
	}
	
	/**
	 * Returns Binary base status for given two input string 
	 * 
	 * @param s1 Discovery Scheme 1
	 * @param s2 Discovery Scheme 2 
	 * @return new status string
	 */
	private String sum(String s1,String s2) {
		// Character-wise OR of two 8-character binary strings. If either is null the result is all
		// zeros. A string shorter than 8 throws StringIndexOutOfBoundsException.
		char[] sum = new char[8];
		for(int i=0;i<8;i++){
			if((s1==null)||(s2==null)){
				sum[i] ='0';
			}else{
				sum[i] = (s1.charAt(i) == '1') || (s2.charAt(i)== '1') ? '1' : '0';
			}
		}
		return String.valueOf(sum);
	}
}
