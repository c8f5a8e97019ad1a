/*
 * Names one edge by its source and destination subtask names, both read as XML attributes.
 */
package Data;

import javax.xml.bind.annotation.XmlAttribute;

public class Edge
{
    @XmlAttribute (name = "Source")
    public String Source = "";
    @XmlAttribute (name = "Destination")
    public String Destination = "";
}
