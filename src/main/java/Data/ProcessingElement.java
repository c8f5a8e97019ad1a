/*
 * Describes a processing element by its name and scheduling method. Tasks refer to it by that
 * name.
 */
package Data;

import javax.xml.bind.annotation.XmlAttribute;

public class ProcessingElement
{
    @XmlAttribute (name = "Name")
    public String Name = "";
    @XmlAttribute (name = "SchedulingMethod")
    public String SchedulingMethod = "";
}
