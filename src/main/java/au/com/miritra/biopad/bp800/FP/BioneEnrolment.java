/*
 * Data holder for one enrolment: two IDs plus a template field as Base64 text and one as raw
 * bytes.
 */
package au.com.miritra.biopad.bp800.FP;

public class BioneEnrolment {
  public int ID;
  public int ContactID;

  public String Base64EncodedTemplate;

  public byte[] TemplateRawData;
}
