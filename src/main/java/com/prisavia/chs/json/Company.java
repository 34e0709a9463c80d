package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;

/**
 * A club. The prefix is put in front of a member's typed username to give the server username.
 * Member clubs have a non-null SGA membership type. Jackson names the isActive()/setActive() pair
 * "active".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Company extends TrackEntity {

    private String name;
    private String shortName;
    private String prefix;
    private boolean isActive;
    private LkupType sgaMembershipType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public LkupType getSgaMembershipType() {
        return sgaMembershipType;
    }

    public void setSgaMembershipType(LkupType sgaMembershipType) {
        this.sgaMembershipType = sgaMembershipType;
    }

    // Sort by club name
    public static Comparator<Company> ClubNameComparator = new Comparator<Company>() {
        @Override
        public int compare(Company lhs, Company rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };
}
