/*
 * Represents one subtask as a scheduled task, carrying its graph ID and mapped processing element.
 * It exposes the inherited parent and child lists as Task iterators. It also holds the jitter,
 * jitter count and globalW values, which callers read and overwrite through the setters. Blocking
 * between two tasks on one shared FIFO element is priced at the queued task's WCET.
 */
package Schedule;

import java.util.Iterator;

// one job of a subtask, linked to the tasks of the same graph instance
public class Task extends Subtask
{
    private final int graphID;
    private final ProcessingElement mappedPE;
    /**
     * Integer.MAX_VALUE is widened to long, so the starting value is far below Long.MAX_VALUE.
     */
    private long jitter = Integer.MAX_VALUE; // not known yet
    private int jitterCount = 0;
    private long globalW = 0;

    public int getGraphID()
    {
        return graphID;
    }

    public ProcessingElement getMappedPE()
    {
        return mappedPE;
    }

    /**
     * A task with no parents starts its graph, and one with no children ends it.
     */
    public boolean isSource()
    {
        return parentSubtasks.isEmpty();
    }

    public boolean isSink()
    {
        return childSubtasks.isEmpty();
    }

    public int getParentCount()
    {
        return parentSubtasks.size();
    }

    public Iterator<Task> getParentIterator()
    {
        // The cast holds because Schedule.Graph fills these lists only with Task objects.
        return parentSubtasks.stream().map(s -> (Task) s).iterator();
    }

    public Iterator<Task> getChildIterator()
    {
        return childSubtasks.stream().map(s -> (Task) s).iterator();
    }

    public long getJitter()
    {
        return jitter;
    }

    public void setJitter(long jitter)
    {
        this.jitter = jitter;
    }

    public int getJitterCount()
    {
        return jitterCount;
    }

    public void setJitterCount(int jitterCount)
    {
        this.jitterCount = jitterCount;
    }

    public long getGlobalW()
    {
        return globalW;
    }

    public void setGlobalW(long globalW)
    {
        this.globalW = globalW;
    }

    // what one job of this task queued ahead of the target adds to it on their FIFO PE
    public long getBlockingOnFIFO(Task target) throws IllegalAccessException
    {
        // The PEs are compared by reference, which works because Schedule_2 creates one
        // ProcessingElement per name.
        if (mappedPE != target.mappedPE || !mappedPE.getSchedulingMethod().equalsIgnoreCase("FIFO"))
        {
            throw new IllegalAccessException(getName() + " and " + target.getName() + " share no FIFO PE");
        }
        // The blocking is this task's whole WCET, whatever the target is. For example, a queued
        // job with WCET 3 adds 3.
        return getWCET();
    }

    public Task(Data.Subtask Data, int graphID, ProcessingElement mappedPE)
    {
        super(Data);
        this.graphID = graphID;
        this.mappedPE = mappedPE;
    }
}
