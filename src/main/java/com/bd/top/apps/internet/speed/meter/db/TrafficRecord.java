/*
 * Serializable holder for one Traffic row, whose public fields TrafficDao copies to and from
 * columns directly. Fields stay 0 when a record is made for a day with no stored data.
 */
package com.bd.top.apps.internet.speed.meter.db;

import java.io.Serializable;

public class TrafficRecord implements Serializable
{
     public long id;
     
     public long date;
     
     public long mobileBytesReceived;
     
     public long mobileBytesTransmitted;
     
     public long totalBytesReceived;
     
     public long totalBytesTransmitted;

	 @Override
	public String toString() {
		// date is not part of this text.
		return "id " + id + " mmobilebytesreceived " + mobileBytesReceived + " mmobilebytestransmitted " + mobileBytesTransmitted
				+ " mtotalbytesreceived " + totalBytesReceived+ " mtotalbytestransmitted " + totalBytesTransmitted;
	}
}
