/*
 * Describes a task from the XML: its name, its priority, the name of the processing element it
 * runs on, and its subtasks.
 */
package Data;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Task
{
    @XmlAttribute (name = "Name")
    public String Name = "";
    @XmlAttribute (name = "Priority")
    public int Priority = 0;
    @XmlAttribute (name = "PE")
    public String PE = "";
    @XmlElement (name = "Subtask")
    public ArrayList<Subtask> SubtaskList = new ArrayList<>();
}
