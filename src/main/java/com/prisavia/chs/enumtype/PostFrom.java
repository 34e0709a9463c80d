package com.prisavia.chs.enumtype;

/**
 * WEB = new post from web site
 * MOB = new post from mobile app
 * KSK = Import from Kiosk
 * NHB = Import from NHB
 * UPL = Uploaded Scorecard
 *
 */
public enum PostFrom {
    /**
     * Each constant is a three-letter code; valueOf rejects anything else with an exception.
     */
    WEB, MOB, KSK, NHB, UPL
}
