package com.nokia.maps.routing;

import unnamed.LinkFlagNames;

/**
 * Holds the totals for one route. Numbers start at zero and the flag list starts empty until the
 * setters are called.
 */
public class RouteSummary {
  // Summary
  private double      distance = 0.0;
  private long        trafficTime = 0l;
  private long        baseTime = 0l;
  private String []   linkFlags = new String[0];

  public double getDistance()
  {
    return distance;
  }

  public void setDistance(double distance)
  {
    // Only negative distances are rejected; zero is allowed.
    if (distance < 0) throw new IllegalArgumentException();
    this.distance = distance;
  }

  public long getTrafficTime()
  {
    return trafficTime;
  }

  public void setTrafficTime(long trafficTime)
  {
    // Zero is accepted; only a negative value throws.
    if (trafficTime < 0) throw new IllegalArgumentException();
    this.trafficTime = trafficTime;
  }

  public long getBaseTime()
  {
    return baseTime;
  }

  public void setBaseTime(long baseTime)
  {
    if (baseTime < 0) throw new IllegalArgumentException();
    this.baseTime = baseTime;
  }

  public String[] getLinkFlags()
  {
    return linkFlags;
  }

  public void setLinkFlags(String [] linkFlags)
  {
    if (linkFlags == null) throw new IllegalArgumentException("linkFlags is null");
    // flags that are not in the known list are not rejected,
    // they are replaced with "unknown" instead
    for (int i = 0; i < linkFlags.length; i++) {
      boolean equals = false;
      for (int j = 0; j < LinkFlagNames.names.length && !equals; j++) {
        // Flags are matched by their text, so a flag read from an answer counts as known.
        if (LinkFlagNames.names[j].equals(linkFlags[i])) {
          equals = true;
        }
      }
      if (!equals) {
        // we could not find value in the list so use unknown as value
        linkFlags[i] = "unknown";
      }
    }
    // The caller's array is changed in place and stored without a copy, so later changes by the
    // caller show through getLinkFlags().
    this.linkFlags = linkFlags;
  }

}
