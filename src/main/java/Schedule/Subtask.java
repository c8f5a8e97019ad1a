/*
 * Wraps a data subtask for scheduling: ID, name, BCET and WCET are read from the wrapped object on
 * each call, while graph period, task priority and the parent and child links belong to this
 * wrapper and are set separately.
 */
package Schedule;

import java.util.ArrayList;

public class Subtask 
{
    protected final Data.Subtask data;
    
    public ArrayList<Subtask> parentSubtasks;
    public ArrayList<Subtask> childSubtasks;
    
    public int getID()
    {
        return data.ID;
    }
    
    public String getName()
    {
        return data.Name;
    }
    
    public long getBCET()
    {
        return data.BCET;
    }
    
    public long getWCET()
    {
        return data.WCET;
    }
    
    private long graphPeriod;
    public long getGraphPeriod()
    {
        return graphPeriod;
    }
    
    private int taskPriority;
    public int getTaskPriority()
    {
        return taskPriority;
    }
    
    public void setGraphPeriod(long period)
    {
        graphPeriod = period;
    }
    
    public void setTaskPriority(int priority)
    {
        taskPriority = priority;
    }
    
    public Subtask(Data.Subtask Data)
    {
        data = Data;
        // These links start empty and are not filled from the wrapped subtask's own links.
        parentSubtasks = new ArrayList<>();
        childSubtasks = new ArrayList<>();
    }
}
