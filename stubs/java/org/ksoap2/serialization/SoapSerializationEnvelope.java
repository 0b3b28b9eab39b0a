// Stands in for the ksoap2 library class of the same name, which no registry serves.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** The envelope callers fill: the request SoapObject goes out as the Body's only element. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
