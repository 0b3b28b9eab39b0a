// Stands in for the ksoap2 library class of the same name, which no registry serves.
package org.ksoap2;

/** A SOAP envelope: the object sent in bodyOut and the reply body read into bodyIn. */
public class SoapEnvelope {

    /**
     * ksoap2 also defines VER10 and VER12.
     */
    public static final int VER11 = 110;

    public int version;
    public Object bodyIn;
    public Object bodyOut;
    public String encodingStyle;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
