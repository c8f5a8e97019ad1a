/*
 * Describes one subtask of a task graph: its name and best- and worst-case execution times map to
 * XML attributes, and its parent and child lists link it to other subtasks.
 */
package Data;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class Subtask
{
    @XmlAttribute (name = "Name")
    public String Name = "";
    @XmlAttribute (name = "BCET")
    public long BCET = 0;
    @XmlAttribute (name = "WCET")
    public long WCET = 0;
    /**
     * Skipped by the XML mapping, so it stays 0 after unmarshalling unless code sets it.
     */
    @XmlTransient
    public int ID = 0;
    public ArrayList<Subtask> parentSubtasks;
    public ArrayList<Subtask> childSubtasks;

    public Subtask()
    {
        parentSubtasks = new ArrayList<>();
        childSubtasks = new ArrayList<>();
    }
    
    @Override
    public Subtask clone()
    {
        Subtask clone = new Subtask();
        clone.Name = Name;
        clone.BCET = BCET;
        clone.WCET = WCET;
        clone.ID = ID;
        // The copy gets new lists that hold the same neighbour objects, so the neighbours
        // themselves are not copied.
        clone.parentSubtasks.addAll(parentSubtasks);
        clone.childSubtasks.addAll(childSubtasks);
        
        return clone;
    }
}
