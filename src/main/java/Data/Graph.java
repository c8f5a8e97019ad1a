/*
 * Describes one periodic graph from the XML: its name, its period, its tasks with their subtasks,
 * and the edges between subtasks by name.
 */
package Data;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class Graph
{
    @XmlAttribute (name = "Name")
    public String Name = "";
    @XmlAttribute (name = "Period")
    public long Period = 0;
    /**
     * Not read from XML. DescriptionOptimizer sets it to the graph's index in GraphList.
     */
    @XmlTransient
    public int ID = 0;
    @XmlElement (name = "Task")
    public ArrayList<Task> TaskList = new ArrayList<>();
    @XmlElement (name = "Edge")
    public ArrayList<Edge> EdgeList = new ArrayList<>();
}
