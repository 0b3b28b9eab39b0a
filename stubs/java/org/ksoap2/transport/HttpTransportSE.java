// Stands in for the ksoap2 library class of the same name, which no registry serves.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends a SOAP 1.1 request over HTTP and reads the reply into envelope.bodyIn: the Body's element
 * as a SoapObject, or a SoapFault when the Body holds a Fault.
 */
public class HttpTransportSE {

    static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String INSTANCE_NS = "http://www.w3.org/2001/XMLSchema-instance";

    static final int TIMEOUT = 20000;

    public String url;
    /**
     * debug is ignored here: unlike ksoap2, this stub keeps no requestDump or responseDump of the
     * exchange.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeEnvelope(envelope).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (status == HttpURLConnection.HTTP_OK) {
                envelope.bodyIn = readBody(reply);
                return;
            }
            Object body = null;
            try {
                body = readBody(reply);
            } catch (XmlPullParserException e) {
                // not a SOAP reply: reported below as an HTTP failure
            }
            if (!(body instanceof SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.bodyIn = body;
        } finally {
            connection.disconnect();
        }
    }

    private static String writeEnvelope(SoapEnvelope envelope) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"").append(INSTANCE_NS)
                .append("\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:v=\"").append(ENVELOPE_NS).append("\"><v:Header /><v:Body>");
        if (envelope.bodyOut instanceof SoapObject) {
            writeObject(xml, (SoapObject) envelope.bodyOut);
        }
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    private static void writeObject(StringBuilder xml, SoapObject object) {
        String namespace = object.getNamespace() == null ? "" : object.getNamespace();
        xml.append('<').append(object.getName()).append(" xmlns=\"").append(escape(namespace)).append("\">");
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo property = object.getPropertyInfo(i);
            String propertyNamespace = property.namespace == null ? "" : property.namespace;
            xml.append('<').append(property.getName());
            if (!propertyNamespace.equals(namespace)) {
                xml.append(" xmlns=\"").append(escape(propertyNamespace)).append('"');
            }
            Object value = property.getValue();
            if (value == null) {
                xml.append(" i:nil=\"true\" />");
            } else if (value instanceof SoapObject) {
                xml.append('>');
                writeObject(xml, (SoapObject) value);
                xml.append("</").append(property.getName()).append('>');
            } else {
                xml.append('>').append(escape(value.toString())).append("</").append(property.getName()).append('>');
            }
        }
        xml.append("</").append(object.getName()).append('>');
    }

    private static Object readBody(byte[] reply) throws XmlPullParserException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
        } catch (Exception e) {
            throw new XmlPullParserException("Unreadable SOAP reply: " + e.getMessage());
        }
        // The reply's Header is skipped; ksoap2 reads its elements into envelope.headerIn.
        Element body = child(root, "Body");
        Element content = body == null ? null : firstElement(body);
        if (content == null) {
            throw new XmlPullParserException("SOAP reply without a Body element");
        }
        if ("Fault".equals(content.getLocalName())) {
            // Only faultcode and faultstring are read; ksoap2's SoapFault also gets faultactor and
            // detail.
            Element code = child(content, "faultcode");
            Element text = child(content, "faultstring");
            return new SoapFault(code == null ? null : code.getTextContent(), text == null ? null : text.getTextContent());
        }
        return toSoapObject(content);
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            if (firstElement(child) != null) {
                object.addProperty(child.getLocalName(), toSoapObject(child));
            } else if ("true".equals(child.getAttributeNS(INSTANCE_NS, "nil"))) {
                object.addProperty(child.getLocalName(), null);
            } else {
                // Text children become plain Strings in this stub, where ksoap2 gives a
                // SoapPrimitive whose toString is that text.
                object.addProperty(child.getLocalName(), child.getTextContent());
            }
        }
        return object;
    }

    private static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) node;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
