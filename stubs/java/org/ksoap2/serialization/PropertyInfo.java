// Stands in for the ksoap2 library class of the same name, which no registry serves.
package org.ksoap2.serialization;

/** One named parameter of a SOAP request. */
public class PropertyInfo {

    public String name;
    public String namespace;
    public Object value;
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }
}
