package app.locator;

import bank.payments.address.PostalAddress;
import bank.payments.schedule.Identified;
import e.g.f.l.ids.Identifier;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/** Branch */
public class Branch implements Serializable {

  /** Branch Type */
  public static enum BranchType implements Identified, Serializable {
    /**
     * Each constant's lowercase string becomes its Identifier, and getId returns it.
     */
    BRANCH("branch"),
    ATM("atm"),
    BOTH("both");

    /**
     * Set once per constant, so every caller shares the same Identifier instance, whether it reads
     * the field directly or goes through getId.
     */
    public final Identifier id;

    // Constructor/s
    BranchType(String id) {
      this.id = new Identifier(id);
    }

    @Override
    public Identifier getId() {
      return this.id;
    }
  }


  // Properties

  /** Branch Id */
  public Identifier id;

  /** Branch Type */
  public BranchType type;

  /** Branch Name */
  public CharSequence name;

  /** Branch Address */
  public String address;

  /** Latitude */
  public double latitude;

  /** Longitude */
  public double longitude;

  public PostalAddress schedule;

  /** Contact Groups */
  public List<ContactGroup> contactGroups;

  /** Featured Branch */
  public boolean featured;

  /** Accessible */
  public boolean accessible;

  /** Distance */
  public double distance;


  // Computed Properties

  /**
   * Returns {@code this} Branch's position as a {@link LatLng}.
   *
   * @return {@code LatLng}
   */
  public LatLng toLatLng() { return new LatLng(this.latitude, this.longitude); }

  /** Distance setter. */
  public void setDistance(double distance) { this.distance = distance; }

  /** Distance getter. */
  public double getDistance() { return this.distance; }
}
