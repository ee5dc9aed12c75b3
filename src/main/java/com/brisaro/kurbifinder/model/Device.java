/*
 * Holds one beacon's identity (major and minor), its last ranged distance, its alarm distance, an
 * image name and a sighting count. The ranging service builds throwaway instances for each scan
 * and also keeps database-loaded ones whose sightings it carries between scans. Equality and
 * hashing use only the minor value, so list lookups match on minor alone. Ordering, by contrast,
 * uses distance.
 */
package com.brisaro.kurbifinder.model;

public class Device implements Comparable<Device> {
	
	private static final String default_name = "iBeacon";
	
	private String name;
	private int minor;
	private int major;
	private double distance;
	/**
	 * Alarm distance in metres; the service raises an alarm only when this is above 0 and the
	 * ranged distance exceeds it.
	 */
	private int alarm;
	private String image;
	/**
	 * Counts sightings during ranging; reset to 0 when a missing-device alarm fires.
	 */
	private int sightings=0;
	
	public Device() {
	}

	public void setName(String name) { this.name = name; }
	
	//If there is no device name, the default name is returned.
	public String getName() { 
		if(name == null || name.length() == 0) return default_name;
		return this.name; 
	}

	
	public void setMinor(int minor) { this.minor = minor; }
	public int getMinor() { return this.minor; }
	
	public void setDistance(double distance) { this.distance = distance; }
	public double getDistance() { return this.distance; }

	public void setAlarm(int alarm) { this.alarm = alarm; }
	public int getAlarm() { return this.alarm; }
	
	@Override
	public boolean equals(Object that) {
	    // Major is ignored, so devices with minor 7 and majors 1 and 2 are equal in contains,
	    // remove and indexOf.
	    return (that instanceof Device && this.getMinor() == ((Device) that).getMinor());
	}

	@Override
	public int hashCode() { return this.minor; }
	
	@Override
	public int compareTo(Device d) {
		// Sorts nearest first, e.g. 1.2 m before 3.5 m; equal distances give 0 even when minors
		// differ.
		if (getDistance() < d.getDistance())
	          return -1;
	      else if (getDistance() > d.getDistance())
	          return 1;
	      else
	          return 0;
	}

	/**
	 * @return the major
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * @param major the major to set
	 */
	public void setMajor(int major) {
		this.major = major;
	}



	public String getImage() {
		return image;
	}



	public void setImage(String image) {
		this.image = image;
	}



	public int getSightings() {
		return sightings;
	}



	public void setSightings(int sightings) {
		this.sightings = sightings;
	}
	
	@Override
	public String toString() {
		// Yields e.g. "Minor:7, Distance:1.2346 m" for 1.23456; String.format uses the default
		// locale's decimal separator.
		StringBuilder sb = new StringBuilder(1024);
		sb.append("Minor:").append(getMinor())
		.append(", Distance:").append(String.format("%.4f m", getDistance()));
		return sb.toString();
	}
}
