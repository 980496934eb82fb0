/*
 * Holds the ids of one CDMA base station plus a label and coordinates, and renders them as text
 * through a class-wide format string. CellCollector fills it through the setters and keeps its
 * toString result as the CDMA record text.
 */
package cn.jpush.android.location;

public final class CellRecord
{
  private int baseStationId;
  private int networkId;
  private int systemId;
  private int mcc;
  private String label;
  /**
   * No member of this class assigns latitude or longitude, so they remain 0.0 when formatted.
   */
  private double latitude;
  private double longitude;
  private static final String format;
  
  
  public final int getBaseStationId() {
    return baseStationId;
  }
  
  public final void setBaseStationId(int baseStationId) {
	  this.baseStationId = baseStationId;
  }
  
  public final void setLabel(String label) {
	  this.label = label;
  }
  
  public final int getMcc() { return mcc; }
  
  public final void setMcc(int mcc) {
	  this.mcc = mcc;
  }
  
  public final int getSystemId() { return systemId; }
  
  public final void setSystemId(int systemId) {
	  this.systemId = systemId;
  }
  
  public final int getNetworkId() { return networkId; }
  
  public final void setNetworkId(int networkId) {
	  this.networkId = networkId;
  }
  
  public final String getLabel() { return label; }
  
  @Override
  public final String toString() {
    try {
      // Arguments go to the format in the order station id, mcc, network id, system id, label,
      // latitude, longitude; if formatting throws, an empty string is returned instead.
      return String.format(format, new Object[] { Integer.valueOf(baseStationId), Integer.valueOf(mcc), Integer.valueOf(networkId), Integer.valueOf(systemId), label, Double.valueOf(latitude), Double.valueOf(longitude) });
    }catch (Exception e) {}
    return "";
  }
  
  // Decodes the obfuscated format string (XOR with a five-value rotating key).
  static {
    // Each character is XORed with the key chosen by index % 5 before the result is interned into
    // format.
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      int key;
      switch (index % 5) {
        case 0:
          key = 98;
          break;
        case 1:
          key = 73;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 16;
          break;
        default:
          key = 70;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    format = new String(chars).intern();
  }
}
