// Stands in for the ksoap2 library class of the same name, which no registry serves.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault read from a reply body. */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
