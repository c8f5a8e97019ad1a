/*
 * Holds a parsed XML description, with its processing elements and graphs. JAXB reads it either
 * from a file path or from a string that holds the whole document.
 */
package Data;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement (name = "Description")
public class Description
{
    @XmlElement (name = "ProcessingElement")
    public ArrayList<ProcessingElement> PEList = new ArrayList<>();
    @XmlElement (name = "Graph")
    public ArrayList<Graph> GraphList = new ArrayList<>();

    public static Description load(String path)
    {
        // JAXB.unmarshal reports read and parse failures by throwing an unchecked
        // DataBindingException. It does not return null.
        return JAXB.unmarshal(new File(path), Description.class);
    }

    public static Description loadfromInputString(String docString)
    {
        return JAXB.unmarshal(new StringReader(docString), Description.class);
    }
}
